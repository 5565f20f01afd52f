/*
 * Draws a 270-degree arc whose start angle a ValueAnimator turns from 0 to 360 once a second,
 * repeating without end. Each animation frame invalidates the view so onDraw repaints the arc at
 * the new angle. updateAnimation starts the animator only while the view is attached and shown and
 * cancels it otherwise. Attach and visibility changes call updateAnimation, and detach cancels the
 * animator directly, so no animation keeps running for a hidden or removed view.
 */
package com.teltazo.driver.support.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.teltazo.driver.R;

/**
 * 圆形加载动画: an arc that keeps turning while the view is shown.
 */
public class CircularProgressView extends View {
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private ValueAnimator animator;
    private float startAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 2.5 dp converted to pixels: on a screen of density 3 it is 7.5 px wide.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2.5f);
        paint.setColor(ContextCompat.getColor(context, R.color.progress_color));

        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame stores the angle and requests a redraw; 500 ms into a cycle, the arc starts
        // at 180 degrees.
        animator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc is inset by half the stroke width so the whole stroke stays inside the view: a
        // 7.5 px stroke on a 48 px view with no padding gives bounds from 3.75 to 44.25.
        float inset = paint.getStrokeWidth() / 2f;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(arcBounds, startAngle, SWEEP_ANGLE, false, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view still counts as attached during this call, so the animation is stopped here.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /**
     * Runs the animation only while the view is attached and shown.
     */
    private void updateAnimation() {
        // Called from the super constructor before the animator exists.
        if (animator == null) {
            return;
        }
        // isShown needs this view and all of its ancestors to be visible, so hiding a parent also
        // stops the animation.
        boolean shown = isAttachedToWindow() && isShown();
        if (shown && !animator.isStarted()) {
            animator.start();
        } else if (!shown && animator.isStarted()) {
            animator.cancel();
        }
    }
}

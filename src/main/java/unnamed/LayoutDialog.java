/*
 * Abstract base for dialogs whose content is a subclass layout. The constructor inflates
 * getLayoutId() and sets it as the content. Because this happens inside the super constructor,
 * getLayoutId runs before subclass fields are assigned, so it must not depend on them.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 自定义布局内容的Dialog
 */
public abstract class LayoutDialog extends Dialog {
    protected LayoutDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        View container = View.inflate(getContext(), getLayoutId(), null);
        setContentView(container);
    }

    protected abstract int getLayoutId();
}

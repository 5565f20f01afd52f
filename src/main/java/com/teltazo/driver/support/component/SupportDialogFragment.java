/*
 * Base dialog fragment that gives subclasses a public presenter field of type T.
 */
package com.teltazo.driver.support.component;

import android.support.v4.app.DialogFragment;

import com.teltazo.driver.support.mvp.BasePresenter;

public abstract class SupportDialogFragment<T extends BasePresenter> extends DialogFragment {
    public T presenter;
}

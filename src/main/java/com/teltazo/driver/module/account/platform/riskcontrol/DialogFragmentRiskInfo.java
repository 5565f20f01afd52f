/*
 * A dialog with no title whose text comes from message() and whose only button dismisses it. The
 * base class reads the text from the ARG_MESSAGE argument. Subclasses override message() to build
 * other text, as DialogFragmentRiskMSM does, and keep the same layout and close button.
 */
package com.teltazo.driver.module.account.platform.riskcontrol;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltazo.driver.R;
import com.teltazo.driver.support.component.SupportDialogFragment;
import com.teltazo.driver.support.mvp.BasePresenter;

/**
 * 风控提示: shows the server's risk-control message (argument ARG_MESSAGE) with one button that
 * closes it.
 */
public class DialogFragmentRiskInfo extends SupportDialogFragment<BasePresenter<?>> {
    public static final String ARG_MESSAGE = "message";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set in onCreate, before the dialog window is built, so the window has no title
        // bar; a theme of 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_risk, container, false);
        TextView messageView = view.findViewById(R.id.risk_message);
        messageView.setText(message());
        view.findViewById(R.id.risk_confirm).setOnClickListener(v -> dismiss());
        return view;
    }

    protected String message() {
        // Precondition: the fragment must be given an arguments Bundle before it is shown, because
        // both this class and its subclass read their text from it.
        return getArguments().getString(ARG_MESSAGE);
    }
}

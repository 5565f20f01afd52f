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
 * 风控短信验证提示: tells the user that the account (argument "account") must pass SMS
 * verification before going on; the arguments also carry "smsType" and "sceneType". One button
 * closes it.
 */
public class DialogFragmentRiskMSM extends SupportDialogFragment<BasePresenter<?>> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_risk, container, false);
        String account = getArguments().getString("account");
        TextView messageView = view.findViewById(R.id.risk_message);
        messageView.setText(getString(R.string.risk_sms_verify_message, account));
        view.findViewById(R.id.risk_confirm).setOnClickListener(v -> dismiss());
        return view;
    }
}

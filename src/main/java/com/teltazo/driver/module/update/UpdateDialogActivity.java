package com.teltazo.driver.module.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.teltazo.driver.R;
import com.teltazo.driver.support.component.SupportDialogActivity;

/**
 * The update dialog: shows what is new and opens the download url. A forced update can't be
 * dismissed: it has no later button, and back and outside touches do nothing.
 */
@Route(path = "/update/dialog")
public class UpdateDialogActivity extends SupportDialogActivity {
    private boolean forceUpdate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        forceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
        final String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.update_content)).setText(getIntent().getStringExtra("content"));
        findViewById(R.id.update_confirm).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        View later = findViewById(R.id.update_later);
        later.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> finish());
        setFinishOnTouchOutside(!forceUpdate);
    }

    @Override
    public void onBackPressed() {
        if (!forceUpdate) {
            super.onBackPressed();
        }
    }
}

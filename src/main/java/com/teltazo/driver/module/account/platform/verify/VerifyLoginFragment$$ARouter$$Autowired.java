/*
 * Copies the "account" string from the fragment's arguments bundle into its mAccount field.
 * VerifyLoginFragment triggers this through ARouter's inject call in onCreateView, so the
 * arguments must be set before the view is created.
 */
package com.teltazo.driver.module.account.platform.verify;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VerifyLoginFragment$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        VerifyLoginFragment substitute = (VerifyLoginFragment)target;
        substitute.mAccount = substitute.getArguments().getString("account");
    }
}

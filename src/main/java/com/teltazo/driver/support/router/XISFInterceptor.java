/*
 * Router interceptor that clears SecureStorage before every route and then lets the route go on.
 * init must have stored the context before process runs.
 */
package com.teltazo.driver.support.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import unnamed.SecureStorage;

@Interceptor(name = "ifs", priority = 0)
public class XISFInterceptor implements IInterceptor {
    private Context context;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // The storage is cleared on each route that passes through this interceptor, before the
        // callback lets routing continue.
        SecureStorage.clear(context);
        callback.onContinue(postcard);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}

/*
 * Router degrade service registered under the path /common/degrade. Both callbacks have empty
 * bodies, so a lost route gets no handling here.
 */
package com.teltazo.driver.support.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;

@Route(path = "/common/degrade")
public class XDegradeService implements DegradeService {
    @Override
    public void onLost(Context context, Postcard postcard) {

    }

    @Override
    public void init(Context context) {

    }
}

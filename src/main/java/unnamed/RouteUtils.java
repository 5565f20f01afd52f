/*
 * Builds ARouter navigation targets from URL strings and checks URL schemes. An empty or
 * unparsable URL falls back to the "/common/unknown" path, so buildPostcard never receives a null
 * URI.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 路由跳转帮助类
 */
public class RouteUtils {
    public static Postcard buildPostcard(String url) {
        Uri uri;
        try {
            uri = Uri.parse(TextUtils.isEmpty(url) ? "/common/unknown" : url);
        } catch (Exception exception) {
            uri = Uri.parse("/common/unknown");
        }
        return ARouter.getInstance().build(uri);
    }

    /**
     * LogisticsCenter.completion fills in the destination class and extras for the route. Any
     * failure, such as an unknown route, returns null, so callers must check the result.
     */
    public static Intent buildIntent(@NonNull Context context, String url) {
        try {
            Postcard postcard = buildPostcard(url);
            LogisticsCenter.completion(postcard);
            Intent intent = new Intent(context, postcard.getDestination());
            intent.putExtras(postcard.getExtras());
            return intent;
        } catch (Exception exception) {
            return null;
        }
    }

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) &&
                (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
    }

    /**
     * Same null-safe, case-insensitive prefix check, for the app's own URL scheme.
     */
    public static boolean isYpDriverUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("ypdriver://");
    }
}

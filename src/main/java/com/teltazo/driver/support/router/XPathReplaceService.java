package com.teltazo.driver.support.router;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.utils.TextUtils;

import unnamed.RouteUtils;

@Route(path = "/common/pathreplace")
public class XPathReplaceService implements PathReplaceService {
    @Override
    public Uri forUri(Uri uri) {
        try {
            final String urlString = uri.toString();
            final String path = uri.getPath();

            if (RouteUtils.isHttpUrl(urlString)) {
                // Example: a URL accepted by RouteUtils.isHttpUrl becomes /trip/h5?url=<encoded
                // URL>.
                return Uri.parse("/trip/h5").buildUpon()
                        .appendQueryParameter("url", urlString).build();
            }

            if (RouteUtils.isYpDriverUrl(urlString)) {
                // Keep the leading "/" of the path after the scheme
                return Uri.parse(urlString.substring("ypdriver://".length() - 1));
            }

            if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
                return Uri.parse("/common/unknown");
            }

            // If the path has no second slash, indexOf returns -1 and substring throws. Example:
            // "/trip" falls to the catch and comes back unchanged.
            final String group = path.substring(1, path.indexOf("/", 1));
            // Example: "//x" gives an empty group here.
            if (TextUtils.isEmpty(group)) {
                return Uri.parse("/common/unknown");
            }

        } catch (Exception e) {
            return uri;
        }

        return uri;
    }

    @Override
    public String forString(String path) {
        return path;
    }

    @Override
    public void init(Context context) {

    }
}

/*
 * Reports whether the device has a usable network. It is a lazily created singleton, and its
 * ConnectivityManager is looked up once from the application context.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltazo.driver.YPTripApplication;

public class NetworkMonitor {
    private ConnectivityManager connectivityManager;
    private Context appContext;

    private NetworkMonitor() {
        appContext = YPTripApplication.getContext();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkMonitor getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when an active network exists and is both available and connected.
        // With no active network the result is false.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    static class SingletonHolder {
        private static final NetworkMonitor instance = new NetworkMonitor();
    }
}

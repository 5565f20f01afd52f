/*
 * Builds a Retrofit service whose base URL is looked up by key in settings.properties; one Gson
 * and one OkHttpClient are shared by every service. The Gson reads ResultModel and Provision
 * through AutoValueAdapterFactory. The client's interceptor adds the stored access and refresh
 * tokens as headers, and it reads them when each request is sent, so a token saved after a service
 * was built is still included.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teltazo.driver.base.http.response.AutoValueAdapterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services. The base URL is the value that settings.properties gives for the key;
 * every request carries the stored access and refresh tokens so the server can authorise it.
 */
public class ApiFactory {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(AutoValueAdapterFactory.create())
            .create();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                String accessToken = SecureStorage.get("accessToken");
                // A header is added only when a token is stored, so requests made before login go
                // out without it.
                if (accessToken != null) {
                    request.header("accessToken", accessToken);
                }
                String refreshToken = SecureStorage.get("refreshToken");
                if (refreshToken != null) {
                    request.header("refreshToken", refreshToken);
                }
                return chain.proceed(request.build());
            })
            .build();
    private static Properties settings;

    /**
     * A new Retrofit instance is built on each call; AccountHomeActivity, for example, creates its
     * service anew for each send.
     */
    public static <T> T create(String key, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(setting(key))
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * A value of settings.properties (a class path resource), loaded on first use.
     */
    static synchronized String setting(String key) {
        // The file is loaded once, under the class lock, and later calls reuse the same
        // Properties; a key that is not in the file gives null.
        if (settings == null) {
            Properties properties = new Properties();
            try (InputStream in = ApiFactory.class.getClassLoader().getResourceAsStream("settings.properties")) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("settings.properties cannot be read", e);
            }
            // settings is assigned only after a complete load, so a failed read leaves it null and
            // the next call tries again.
            settings = properties;
        }
        return settings.getProperty(key);
    }
}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session's secrets (tokens, MQTT account), kept in the app's own private preferences file,
 * and the decryption of the server's encrypted token payload. Readable once init has run.
 */
public class SecureStorage {
    private static final String FILE = "secure_storage";
    private static volatile SharedPreferences preferences;

    /**
     * Opens the storage file; YPTripApplication calls it in onCreate.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isReady() {
        return preferences != null;
    }

    /**
     * Removes every stored value.
     */
    public static void clear(Context context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Reverses the server's encryption: Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding
     * cipher text, under the settings key secure.key. Returns the UTF-8 text.
     */
    public static String decrypt(String data) throws GeneralSecurityException {
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(ApiFactory.setting("secure.key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(bytes, 0, 16)));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    public static void put(String[] keys, String[] values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        editor.apply();
    }

    public static void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The stored value, or null when absent or before init.
     */
    public static String get(String key) {
        SharedPreferences current = preferences;
        return current == null ? null : current.getString(key, null);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

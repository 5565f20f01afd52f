/*
 * Single-method callback that receives a non-null Toast.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.widget.Toast;

public interface ToastCallback {
    void onToastReady(@NonNull Toast toast);
}

package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory {
    /**
     * Only creates the toast; the caller must call show for it to appear.
     */
    public static Toast create(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}

/*
 * Callback for text edits, with the same start, before and count arguments as
 * TextWatcher.onTextChanged.
 */
package unnamed;

/**
 * 类功能描述:文本变化回调
 */
public interface TextChangeListener {

    void onTextChanged(CharSequence charSequence, int start, int before, int count);
}

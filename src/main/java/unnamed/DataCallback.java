/*
 * A callback that receives one value of type T.
 */
package unnamed;

public interface DataCallback<T> {
    void onResult(T result);
}

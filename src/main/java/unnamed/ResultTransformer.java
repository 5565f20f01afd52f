/*
 * Converts a stream of ResultModel into a stream of its data. Errors are first recovered or
 * translated, then every model goes through ResultModelMapper. An HTTP error response with a
 * non-empty body is parsed as a ResultModel, so server error codes sent with a failing status
 * reach the same code mapping as successful responses. Connection, unknown-host and timeout
 * failures become a ServiceException with a network message. All other errors pass through
 * unchanged.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.teltazo.driver.base.http.response.AutoValueAdapterFactory;
import com.teltazo.driver.support.http.response.ResultModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ResultTransformer<T>
        implements ObservableTransformer<ResultModel<T>, T> {
    @Override
    public ObservableSource<T> apply(Observable<ResultModel<T>> observable) {
        return observable.onErrorResumeNext(
                new Function<Throwable, ObservableSource<ResultModel<T>>>() {
                    @Override
                    public ObservableSource<ResultModel<T>> apply(Throwable throwable) throws Exception {
                        return resolveError(throwable);
                    }

                    public ObservableSource<ResultModel<T>> resolveError(Throwable error) throws Exception {
                        if (error instanceof HttpException) {
                            HttpException exception = (HttpException) error;
                            // errorBody is read with string(), which consumes it, so the body can
                            // be parsed only once here.
                            if (!exception.response().isSuccessful()) {
                                ResponseBody body = exception.response().errorBody();
                                if (body != null) {
                                    String errorBody = body.string();
                                    if (!TextUtils.isEmpty(errorBody)) {
                                        // The Gson instance registers the AutoValue adapter
                                        // factory so ResultModel can be built from JSON.
                                        ResultModel<T> resultModel = new GsonBuilder()
                                                .registerTypeAdapterFactory(AutoValueAdapterFactory.create())
                                                .create()
                                                .fromJson(errorBody,
                                                        new TypeToken<ResultModel<T>>() {
                                                        }.getType());
                                        // Example: a 401 whose body parses to code 12010101 is
                                        // emitted as a normal model. The flatMap then turns it
                                        // into an AuthException.
                                        return Observable.just(resultModel);
                                    }
                                }
                            }
                            // Reached when the body is null or empty. The original HttpException
                            // is kept.
                            return Observable.error(error);
                        }
                        if (error instanceof ConnectException
                                || error instanceof UnknownHostException
                                || error instanceof SocketTimeoutException) {
                            return Observable.error(new ServiceException("网络未连接，请检查你的网络"));
                        }

                        return Observable.error(error);
                    }
                }).flatMap(new ResultModelMapper<T>());
    }
}

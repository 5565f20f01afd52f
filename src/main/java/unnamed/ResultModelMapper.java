/*
 * Turns a ResultModel into a stream of its data for use inside flatMap. A null model becomes a
 * ServiceException error. A code other than 200 becomes an error whose exception type depends on
 * the code. Code 200 emits the data, or completes with no items when the data is null.
 */
package unnamed;

import com.teltazo.driver.support.http.response.ResultModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class ResultModelMapper<T>
        implements Function<ResultModel<T>, ObservableSource<T>> {
    @Override
    public ObservableSource<T> apply(ResultModel<T> tResultModel) throws Exception {
        return toObservable(tResultModel);
    }

    public ObservableSource<T> toObservable(ResultModel<T> model) throws Exception {
        if (model == null) {
            return Observable.error(new ServiceException("服务端开小差，请稍后重试"));
        }
        int code = model.code();
        if (code != 200) {
            // Example: 12010104 gives an AuthException carrying the server message, and
            // TokenRetryFunction reacts to that type. An unlisted code such as 500 gives an
            // ApiErrorException that keeps both the code and the message.
            switch (code) {
                case 12010001:
                case 12010002:
                case 12010003:
                    return Observable.error(new BusinessException(model.msg()));
                case 12010100:
                    return Observable.error(new ServiceException(model.msg()));
                case 12010101:
                case 12010102:
                case 12010103:
                case 12010104:
                case 12010105:
                case 12010106:
                    return Observable.error(new AuthException(model.msg()));
                case 12010201:
                case 12010202:
                case 12010203:
                case 12010204:
                case 12010205:
                case 12010206:
                    return Observable.error(new ParamException(model.msg()));
                default:
                    return Observable.error(
                            new ApiErrorException(model.code(), model.msg()));
            }
        }

        // Null data with code 200 completes with no item, so subscribers get onComplete and never
        // onNext.
        return model.data() != null ? Observable.just(model.data()) : Observable.<T>empty();
    }
}

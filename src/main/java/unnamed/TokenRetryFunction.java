/*
 * Handler for retryWhen. Each upstream error is mapped to a token refresh request. When the
 * refresh emits a value, the original source is subscribed again. An AuthException or
 * ParamException starts a refresh. Any other error, or a failed refresh, ends the stream with that
 * error.
 */
package unnamed;

import com.google.common.collect.Maps;
import com.teltazo.driver.module.account.data.model.TokenModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class TokenRetryFunction implements Function<Observable<Throwable>, ObservableSource<TokenModel>> {
    private AccountApiService tokenApi;

    public TokenRetryFunction(AccountApiService tokenApi) {
        this.tokenApi = tokenApi;
    }

    @Override
    public ObservableSource<TokenModel> apply(Observable<Throwable> observable) throws Exception {
        return retryOnAuthError(observable);
    }

    public ObservableSource<TokenModel> retryOnAuthError(Observable<Throwable> error) throws Exception {
        return error.flatMap(throwable -> refreshToken(throwable));
    }

    private Observable refreshToken(Throwable error) throws Exception {
        if (!(error instanceof AuthException) && !(error instanceof ParamException)) {
            return Observable.error(error);
        }

        return tokenApi
                .refreshToken(Maps.newHashMap())
                .compose(new ResultTransformer<TokenModel>());
    }
}

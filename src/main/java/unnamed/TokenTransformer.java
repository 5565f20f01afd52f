/*
 * Applies TokenResponseMapper to each TokenModel through flatMap, so every emitted token is
 * decrypted and stored first, then replaced by the parsed model.
 */
package unnamed;

import com.teltazo.driver.module.account.data.model.TokenModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class TokenTransformer
        implements ObservableTransformer<TokenModel, TokenModel> {
    @Override
    public ObservableSource<TokenModel> apply(Observable<TokenModel> observable) {
        return observable.flatMap(new TokenResponseMapper());
    }
}

/*
 * Handles a token response whose sData holds an encrypted payload. It decrypts sData with
 * SecureStorage, parses the result into a new TokenModel, gives its uid to the account service,
 * stores the access and refresh tokens, and starts an MQTT connection when an account is present.
 * All of this happens before the parsed model is emitted.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teltazo.driver.base.http.response.AutoValueAdapterFactory;
import com.teltazo.driver.module.account.data.model.TokenModel;
import com.teltazo.driver.module.account.session.IAccountService;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class TokenResponseMapper
        implements Function<TokenModel, Observable<TokenModel>> {
    @Override
    public Observable<TokenModel> apply(TokenModel tokenModel) throws Exception {
        return parseTokenModel(tokenModel);
    }

    public Observable<TokenModel> parseTokenModel(TokenModel model) throws Exception {
        // Null or empty sData becomes a ServiceException with the generic server error message,
        // and nothing is stored.
        if (TextUtils.isEmpty(model.sData())) {
            return Observable.error(new ServiceException("服务端开小差，请稍后重试"));
        }
        String tokenStr = SecureStorage.decrypt(model.sData());
        // The AutoValue adapter factory is registered so Gson can build the TokenModel.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(AutoValueAdapterFactory.create())
                .create();
        TokenModel result = gson.fromJson(tokenStr, TokenModel.class);
        IAccountService accountService = (IAccountService) ARouter.getInstance()
                .build("/account/service")
                .navigation();
        accountService.setUserId(result.uid());

        // Keys and values are paired by position: accessToken gets result.accessToken() and
        // refreshToken gets result.refreshToken().
        SecureStorage.put(
                new String[]{
                        "accessToken",
                        "refreshToken",
                },
                new String[]{
                        result.accessToken(),
                        result.refreshToken(),
                });

        if (result.mqttAccount() != null) {
            // Saves the MQTT credentials and connects with connecting set to manual, so offline
            // logout messages are not posted for this connection.
            MqttChannelManager.connect(result.uid(), result.mqttAccount());
        }
        return Observable.just(result);
    }
}

package unnamed;

import com.teltazo.driver.module.account.data.model.AuthCode;
import com.teltazo.driver.module.account.data.model.TokenModel;
import com.teltazo.driver.module.account.data.model.ValidationModel;
import com.teltazo.driver.support.http.response.ResultModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The account API: SMS code login, tokens, auth codes for the host SDK and captcha validation.
 */
public interface AccountApiService {
    @POST("account/v1/sms/send")
    Observable<ResultModel<String>> sendSmsCode(@Body Map<String, String> params);

    @POST("account/v1/sms/verify")
    Observable<ResultModel<String>> verifySmsCode(@Body Map<String, String> params);

    @POST("account/v1/token")
    Observable<ResultModel<TokenModel>> getToken(@Body Map<String, String> params);

    /**
     * Authorised by the stored refresh token, which ApiFactory sends as a header.
     */
    @POST("account/v1/token/refresh")
    Observable<ResultModel<TokenModel>> refreshToken(@Body Map<String, String> params);

    /**
     * Authorised by the stored access token, which ApiFactory sends as a header.
     */
    @POST("account/v1/authcode")
    Observable<ResultModel<AuthCode>> getAuthCode(@Body Map<String, String> params);

    @POST("account/v1/captcha/validate")
    Observable<ResultModel<ValidationModel>> validateCaptcha(@Body Map<String, String> params);
}

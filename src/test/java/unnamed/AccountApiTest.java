/*
 * Robolectric tests for the account API client against a backend stub, covering the reactive
 * pipeline wrapped around each call. ResultTransformer turns a ResultModel response into its data
 * or a typed exception, TokenTransformer stores a returned session, and TokenRetryFunction
 * refreshes an expired token and retries the call. login chains SMS send, verify and token fetch
 * through them. The tests also check how ApiErrorHandler routes each exception type to a callback
 * or a toast, and that the app's Gson setup reads a generic ResultModel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.teltazo.driver.base.http.response.AutoValueAdapterFactory;
import com.teltazo.driver.module.account.data.model.AuthCode;
import com.teltazo.driver.module.account.data.model.TokenModel;
import com.teltazo.driver.module.account.session.IAccountService;
import com.teltazo.driver.module.secure.bean.Provision;
import com.teltazo.driver.stub.BackendStub;
import com.teltazo.driver.support.http.response.ResultModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    private final AccountApiService api = ApiFactory.create("JSON_REQUEST", AccountApiService.class);
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        AppTestSupport.idle();
    }

    @After
    public void tearDown() {
        // The network-error test stops the stub itself and nulls it, so this guards against a
        // second stop.
        if (stub != null) {
            stub.stop();
        }
        AppTestSupport.reset();
    }

    private TokenModel login(String mobile) {
        // Sending first makes the stub put a code in the outbox for this number, which verify then
        // submits.
        api.sendSmsCode(mobile(mobile)).blockingFirst();
        Map<String, String> verify = mobile(mobile);
        verify.put("code", stub.outbox(mobile));
        // Verify completes without a value on success, so only completion is asserted; the token
        // call after it yields the session.
        api.verifySmsCode(verify).compose(new ResultTransformer<>()).test().assertNoValues().assertComplete();
        return api.getToken(mobile(mobile)).compose(new ResultTransformer<>()).compose(new TokenTransformer())
                .blockingFirst();
    }

    private static Map<String, String> mobile(String mobile) {
        return ParamsBuilder.create().put("mobile", mobile).build();
    }

    /**
     * Runs the call through ResultTransformer and returns its first error; if the call succeeds,
     * get(0) throws.
     */
    private static <T> Throwable error(Observable<ResultModel<T>> call) {
        return call.compose(new ResultTransformer<T>()).test().errors().get(0);
    }

    /**
     * A token-protected call with TokenRetryFunction attached, so an expiry error triggers a
     * refresh and a retry.
     */
    private Observable<AuthCode> authCode() {
        return api.getAuthCode(new HashMap<>()).compose(new ResultTransformer<>())
                .retryWhen(new TokenRetryFunction(api));
    }

    @Test
    public void verifyThenTokenStoresTheDecryptedSession() throws Exception {
        TokenModel token = login("13800000001");
        assertNotNull(token.accessToken());
        assertEquals(token.accessToken(), SecureStorage.get("accessToken"));
        assertEquals(token.refreshToken(), SecureStorage.get("refreshToken"));
        // The uid is stored both as a plain preference and in secure storage under m_k_u_u.
        assertEquals(String.valueOf(token.uid()), PreferenceUtils.getString("userId", null));
        assertEquals(String.valueOf(token.uid()), SecureStorage.get("m_k_u_u"));
        assertTrue(((IAccountService) ARouter.getInstance().build("/account/service").navigation()).isLoggedIn());

        // A token model with no fields is rejected as a ServiceException instead of being stored.
        new TokenResponseMapper().apply(new TokenModel()).test().assertError(ServiceException.class);
    }

    @Test
    public void expiredAccessTokenIsRefreshedOnceAndTheCallRetried() {
        login("13800000002");
        stub.expireAccessTokens();
        // After forced expiry the call still yields a code, so the refresh and retry succeeded.
        assertNotNull(authCode().blockingFirst().code());

        stub.expireAccessTokens();
        // When the refresh itself fails, the retry gives up with an AuthException carrying the
        // server message.
        stub.failNext("account/v1/token/refresh", 12010102, "no");
        authCode().test().assertError(e -> e instanceof AuthException && e.getMessage().equals("no"));

        // A failure that is not about the token is not retried and arrives as a ServiceException.
        stub.failNext("account/v1/authcode", 12010100, "down");
        authCode().test().assertError(ServiceException.class);
    }

    @Test
    public void serverCodesReachTheCallerAsTypedExceptions() {
        // Without a prior verify the token call fails as BusinessException, and without a token
        // the auth-code call fails as AuthException; another status arrives as ApiErrorException
        // with its code and message.
        assertEquals(BusinessException.class, error(api.getToken(mobile("13800000003"))).getClass());
        assertEquals(AuthException.class, error(api.getAuthCode(new HashMap<>())).getClass());
        stub.failNext("account/v1/sms/send", 12040101, "captcha");
        ApiErrorException apiError = (ApiErrorException) error(api.sendSmsCode(new HashMap<>()));
        assertEquals(12040101, apiError.getCode());
        assertEquals("captcha", apiError.getMessage());
    }

    @Test
    public void resultTransformerMapsHttpAndNetworkErrors() {
        // A malformed number is rejected as ParamException.
        assertEquals(ParamException.class, error(api.sendSmsCode(mobile("123"))).getClass());

        HttpException empty = new HttpException(Response.error(500, ResponseBody.create(null, "")));
        // An HTTP error passes through as the same instance, not wrapped.
        assertEquals(empty, error(Observable.<ResultModel<String>>error(empty)));

        // With the stub down the call cannot connect and becomes a ServiceException with the fixed
        // offline message.
        stub.stop();
        stub = null;
        Throwable offline = error(api.sendSmsCode(new HashMap<>()));
        assertEquals(ServiceException.class, offline.getClass());
        assertEquals("网络未连接，请检查你的网络", offline.getMessage());
    }

    @Test
    public void apiErrorHandlerDispatchesByType() {
        List<String> calls = new ArrayList<>();
        ApiErrorHandler.Callback callback = new ApiErrorHandler.Callback() {
            @Override
            public void onApiError(ApiErrorException e) {
                calls.add("api" + e.getCode());
            }

            @Override
            public void onBusinessError(BusinessException e) {
                calls.add("business");
            }

            @Override
            public void onParamError(ParamException e) {
                calls.add("param");
            }

            @Override
            public void onServiceError(ServiceException e) {
                calls.add("service");
            }

            @Override
            public void onError(Throwable e) {
                calls.add("other");
            }
        };
        // Each of the five types reaches exactly one callback, in order; the IllegalStateException
        // lands in onError.
        for (Throwable e : new Throwable[]{new ApiErrorException(7, ""), new BusinessException(""),
                new ParamException(""), new ServiceException(""), new IllegalStateException()}) {
            ApiErrorHandler.handle(e, callback);
        }
        assertEquals(Arrays.asList("api7", "business", "param", "service", "other"), calls);
        // Auth and unknown errors bypass the callback and toast their message, so calls stays at
        // five.
        ApiErrorHandler.handle(new AuthException("auth"), callback);
        assertEquals("auth", AppTestSupport.latestToast());
        ApiErrorHandler.handle(new UnknownException("unknown"), callback);
        assertEquals("unknown", AppTestSupport.latestToast());
        assertEquals(5, calls.size());
    }

    @Test
    public void appGsonReadsTypedResultModelWithProvisions() {
        // AutoValueAdapterFactory lets Gson build the value types, and the TypeToken keeps the
        // nested List of Provision so data items come back typed.
        ResultModel<List<Provision>> model = new GsonBuilder()
                .registerTypeAdapterFactory(AutoValueAdapterFactory.create()).create()
                .fromJson("{\"code\":200,\"more\":1,\"data\":[{\"value\":\"v\"}]}",
                        new TypeToken<ResultModel<List<Provision>>>() {
                        }.getType());
        assertEquals(200, model.code());
        assertEquals("v", model.data().get(0).getValue());
    }
}

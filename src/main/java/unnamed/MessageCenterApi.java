/*
 * Retrofit interface to the message center. sendReceipt posts a string map as the JSON body, and
 * fetchOfflineMessages reads pending offline messages. Both return RxJava Observables of
 * ResultModel.
 */
package unnamed;

import com.teltazo.driver.module.account.data.model.OfflineMessage;
import com.teltazo.driver.support.http.response.ResultModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface MessageCenterApi {
    @POST("msgcenter/v1/receipt")
    Observable<ResultModel<String>> sendReceipt(@Body Map<String, String> params);

    @GET("/msgcenter/v1/offlineMsgList")
    Observable<ResultModel<OfflineMessage>> fetchOfflineMessages();
}

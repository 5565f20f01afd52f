package unnamed;

import com.teltazo.driver.module.config.platform.ConfigBean;
import com.teltazo.driver.support.http.response.ResultModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

/**
 * The remote config list: every entry is a key and a JSON value.
 */
public interface ConfigRequest {
    @GET("config/v1/list")
    Observable<ResultModel<List<ConfigBean>>> request();
}

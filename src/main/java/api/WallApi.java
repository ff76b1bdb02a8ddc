/*
 * Declares the offers-wall HTTP endpoints as a Retrofit interface. Every call is a GET whose
 * parameters travel in a query map. Each reply arrives as an RxJava Observable of the c/m/d
 * envelope. Each path begins with a slash, so Retrofit resolves it from the root of the base URL's
 * host.
 */
package api;

import io.reactivex.Observable;

import java.util.HashMap;

import net.youmi.overseas.android.mvp.model.LocalStepEntity;
import net.youmi.overseas.android.mvp.model.SdkRegisterEntity;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;
import net.youmi.overseas.android.mvp.model.TaskListEntity;
import net.youmi.overseas.android.mvp.model.TaskRecordListEntity;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface WallApi {
    @GET("/v1/sdk_register")
    Observable<ApiResponse<SdkRegisterEntity>> registerSdk(@QueryMap HashMap<String, String> params);

    @GET("/v1/locale_setup")
    Observable<ApiResponse<LocalStepEntity>> fetchConfig(@QueryMap HashMap<String, String> params);

    /**
     * encoded = true makes Retrofit send these keys and values exactly as given, so the caller
     * must percent-encode them first; the other endpoints let Retrofit do the encoding.
     */
    @GET("/v1/ads")
    Observable<ApiResponse<TaskListEntity>> getTaskList(@QueryMap(encoded = true) HashMap<String, String> params);

    @GET("/v1/ads/detail")
    Observable<ApiResponse<TaskDetailEntity>> getTaskDetail(@QueryMap HashMap<String, String> params);

    /**
     * The raw ApiResponse type gives Gson no model class for the d payload, so only the code and
     * message are typed here.
     */
    @GET("/v1/ads/steps/start")
    Observable<ApiResponse> submitStep(@QueryMap HashMap<String, String> params);

    @GET("/v1/ads/steps/finish")
    Observable<ApiResponse> completeTaskStep(@QueryMap HashMap<String, String> params);

    @GET("/v1/task_records")
    Observable<ApiResponse<TaskRecordListEntity>> getTaskRecords(@QueryMap HashMap<String, String> params);

    /**
     * The comma-joined package names (xpkgs) of this device.
     */
    @GET("/v1/p")
    Observable<ApiResponse> uploadPackages(@QueryMap HashMap<String, String> params);

    @GET("/v1/yy")
    Observable<ApiResponse> reportSdk(@QueryMap HashMap<String, String> params);

    @GET("/v1/app_dau")
    Observable<ApiResponse> postAppDau(@QueryMap HashMap<String, String> params);
}

/*
 * Drives SDK startup through the API client. register() sends device details and stored identity
 * values. A 0 result code stores the returned app id, hashed sign key, token and user id in shared
 * preferences, then starts loadConfig, reportSdk and uploadPackages. loadConfig saves the two
 * currency names and passes three config strings to the view. Every request runs on the io
 * scheduler and reports back on the main thread, and network failures show the error dialog,
 * except in uploadPackages, where they are only printed.
 */
package app.mvp.offers;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import api.ApiClient;
import api.ApiResponse;
import app.mvp.MvpPresenter;
import app.mvp.contract.PresenterContract;
import app.mvp.contract.SdkInitView;
import app.prefs.PackageUtils;
import app.prefs.PrefsHolder;
import app.prefs.SignUtils;

import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.mvp.model.LocalStepEntity;
import net.youmi.overseas.android.mvp.model.SdkRegisterEntity;

/**
 * Registers the device, then stores the returned values and starts config, report and package
 * upload; the one composite field holds all of these requests, so release() cancels each one.
 */
public class SdkInitPresenterImpl extends MvpPresenter<SdkInitView> implements PresenterContract {
    /**
     * Because release() calls clear() rather than dispose(), the container stays open, so requests
     * started after release() are still added and run normally.
     */
    public final CompositeDisposable disposable = new CompositeDisposable();
    
	/**
	 * Once clear() has disposed the held requests, their callbacks no longer fire, so none of them
	 * reaches the nulled view.
	 */
	@Override
    public void release() {
        view = null;
        disposable.clear();
    }

    @Override
    public void loadConfig() {
        cancelPending();
        // 获取参数
        HashMap<String, String> map = new HashMap<>();
        // The aid is read from preferences, and an empty string is sent when none is stored; this
        // map is sent without SignUtils.signParams.
        map.put("aid", PrefsHolder.getInstance().preferences.getString("youmi_aid", ""));
        // An exception thrown inside handleConfigResponse is routed by RxJava's lambda subscriber
        // to the error consumer below, so it also opens the network error dialog.
        disposable.add(ApiClient.getService()
                .fetchConfig(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleConfigResponse,
                        throwable -> {
                            throwable.printStackTrace();
                            view.showNetErrDialog();
                        }));
    }

    //region 注册SDK接口逻辑
    /**
     * 向服务端请求注册并获取相关数据, 注册成功后再请求SDK配置、上报SDK并上传安装包
     */
    @Override
	public void register() {
        cancelPending();
        // 获取参数
        HashMap<String, String> map = new HashMap<>();
        // Fields come from three stored preference values (empty when missing), the Build
        // constants and the Android id from system settings; like loadConfig, the map goes out
        // unsigned.
        map.put("aid", PrefsHolder.getInstance().preferences.getString("youmi_aid", ""));
        map.put("osv", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        map.put("brand", Build.BRAND);
        map.put("device_name", Build.DEVICE);
        map.put("gaid", PrefsHolder.getInstance().preferences.getString("youmi_gaid", ""));
        map.put("android_id", Settings.System.getString(YoumiOffersWallSdk.getInstance().getContentResolver(),
                Settings.System.ANDROID_ID));
        map.put("package", PackageUtils.getAppPackage(YoumiOffersWallSdk.getInstance()));
        map.put("third_uid", PrefsHolder.getInstance().preferences.getString("youmi_third_uid",""));
        // 发起请求
        disposable.add(ApiClient.getService()
                .registerSdk(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleRegisterResponse,
                        throwable -> {
                            throwable.printStackTrace();
                            view.showNetErrDialog();
                        }));
    }

    /**
     * 成功则保存数据, 并刷新配置, 上报SDK, 上传安装包, 失败则显示错误
     *
     * @param response 注册接口返回数据
     * @throws Exception 异常
     */
    private void handleRegisterResponse(ApiResponse<SdkRegisterEntity> response) throws Exception {
        // Only a 0 code stores values and starts the follow-up requests; any other code goes
        // straight to the view.
        if (response.getCode() == 0) {
            try {
                // Each value gets its own editor and apply(); apply() updates the in-memory
                // preferences at once and writes to disk later, so a read made right after already
                // sees the new value.
                SharedPreferences.Editor appIdEditor = PrefsHolder.getInstance().preferences.edit();
                appIdEditor.putString("youmi_app_id", response.getData().getAppId());
                appIdEditor.apply();
                SharedPreferences.Editor signKeyEditor = PrefsHolder.getInstance().preferences.edit();
                // The sign key is kept as its MD5 digest, not as received.
                signKeyEditor.putString("youmi_sign_key", SignUtils.md5(response.getData().getSignKey()));
                signKeyEditor.apply();
                SharedPreferences.Editor tokenEditor = PrefsHolder.getInstance().preferences.edit();
                tokenEditor.putString("youmi_token", response.getData().getToken());
                tokenEditor.apply();
                SharedPreferences.Editor userIdEditor = PrefsHolder.getInstance().preferences.edit();
                userIdEditor.putString("youmi_user_id", String.valueOf(response.getData().getUserId()));
                userIdEditor.apply();
                // 获取配置
                loadConfig();
                // 上报SDK
                reportSdk();
                // 上传安装包列表
                uploadPackages();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            view.showRegisterError(response.getCode());
        }
    }
    //endregion

    /**
     * 处理SDK配置接口返回数据
     * @param response 配置返回数据
     */
    private void handleConfigResponse(ApiResponse<LocalStepEntity> response) throws Exception{
        if (response.getCode() == 0) {
            SharedPreferences.Editor currencyNameEditor = PrefsHolder.getInstance().preferences.edit();
            currencyNameEditor.putString("youmi_currency_name", response.getData().getCurrencyName());
            currencyNameEditor.apply();
            SharedPreferences.Editor currencyNameSingleEditor = PrefsHolder.getInstance().preferences.edit();
            currencyNameSingleEditor.putString("youmi_currency_name_single", response.getData().getCurrencyNameSingle());
            currencyNameSingleEditor.apply();
            // 获取成功
            view.showCurrencyName(response.getData().getCurrencyName());
            view.showCustomerServiceUrl(response.getData().getCustomerServiceUrl());
            view.showUserAgreementUrl(response.getData().getUserAgreementUrl());
        } else {
            // 获取失败
            view.showConfigError(response.getCode());
        }
    }

    /**
     * 上传应用安装包, 用于拉取任务列表时过滤任务
     */
    public void uploadPackages() {
        HashMap<String, String> map = new HashMap<>();
        List<String> packageNames = PackageUtils.getPackageNames(YoumiOffersWallSdk.getInstance());
        StringBuilder packageArray = new StringBuilder();
        // The names are joined with commas and no trailing separator, e.g. [a, b, c] gives
        // "a,b,c"; an empty list sends an empty xpkgs value.
        for (int i = 0, len = packageNames.size(); i < len; i ++) {
            if (i != len - 1) {
                packageArray.append(packageNames.get(i)).append(",");
            } else {
                packageArray.append(packageNames.get(i));
            }
        }
        map.put("xpkgs", packageArray.toString());

        // The map is signed before sending. The reply is ignored and a failure is only printed, so
        // the view never hears of this request.
        disposable.add(ApiClient.getService()
                .uploadPackages(SignUtils.signParams(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {

                }, Throwable::printStackTrace));
    }

    /**
     * 上报SDK嵌入状态
     */
    public void reportSdk() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sdk", "1");

        // The reply is ignored, but unlike uploadPackages, a failure here opens the network error
        // dialog.
        disposable.add(ApiClient.getService()
                .reportSdk(SignUtils.signParams(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                     @Override
                     public void accept(ApiResponse response) throws Exception {

                     }
                 },
                        throwable -> {
                            throwable.printStackTrace();
                            view.showNetErrDialog();
                        }));
    }
}

package net.youmi.overseas.android.mvp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the register answer: the values every later request is signed with.
 */
public class SdkRegisterEntity {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("sign_key")
    private String signKey;

    @SerializedName("token")
    private String token;

    @SerializedName("user_id")
    private long userId;

    public String getAppId() {
        return appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }
}

package net.youmi.overseas.android.mvp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one offer in the offer list. recordStatus 1 marks an offer the user has started.
 */
public class TaskEntity {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("conversion_flow")
    private String conversionFlow;

    /**
     * Kept as the string the server sends, like the payouts of TaskDetailEntity.
     */
    @SerializedName("payout")
    private String payout;

    @SerializedName("record_status")
    private int recordStatus;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getConversionFlow() {
        return conversionFlow;
    }

    public String getPayout() {
        return payout;
    }

    public int getRecordStatus() {
        return recordStatus;
    }
}

/*
 * Gson model of one row in a user's task record: the task oid and name, the step's title and
 * number, the points earned, a status code with its display name, and a time string. Fields come
 * from the JSON keys in the SerializedName annotations. Keys missing from the JSON leave strings
 * null and numbers zero. The two status constants have the same values as Constants.ONGOING and
 * Constants.REWARDED.
 */
package net.youmi.overseas.android.mvp.model;

import com.google.gson.annotations.SerializedName;

public class TaskRecordEntity {

    /**
     * Codes stored in status; the server's own label for the code is kept in statusName.
     */
    public static final int STATUS_ONGOING = 1;
    public static final int STATUS_REWARDED = 2;

    @SerializedName("oid")
    private long oid;

    @SerializedName("name")
    private String name;

    /**
     * The JSON key "title" is read into stepTitle.
     */
    @SerializedName("title")
    private String stepTitle;

    @SerializedName("step")
    private int step;

    /**
     * A long, so large point totals do not overflow an int.
     */
    @SerializedName("points")
    private long points;

    @SerializedName("status")
    private int status;

    @SerializedName("status_name")
    private String statusName;

    /**
     * Kept as the server's string; it is never parsed into a date here.
     */
    @SerializedName("time")
    private String time;

    public long getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public String getStepTitle() {
        return stepTitle;
    }

    public int getStep() {
        return step;
    }

    public long getPoints() {
        return points;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getTime() {
        return time;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStepTitle(String stepTitle) {
        this.stepTitle = stepTitle;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

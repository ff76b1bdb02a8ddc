/*
 * Gson model of one task as the server describes it: its icon, name, app package, total payout,
 * oid, current step and an ordered list of steps. Each step is a nested TaskStep with its own id,
 * title, description, payout and action link. Gson fills every field through the key in its
 * SerializedName annotation. Keys missing from the JSON leave objects and strings null and numbers
 * zero, so an absent "steps" array gives a null list, not an empty one. The setters let callers
 * build or change an instance by hand.
 */
package net.youmi.overseas.android.mvp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskDetailEntity {

    @SerializedName("icon")
    private String icon;

    @SerializedName("name")
    private String name;

    /**
     * "package" is a Java keyword, so the JSON key is mapped onto a field with a different name.
     */
    @SerializedName("package")
    private String packageName;

    /**
     * Stored as text exactly as received and never parsed here, so any formatting or currency sign
     * sent by the server is kept as is.
     */
    @SerializedName("tot_payout")
    private String totPayout;

    @SerializedName("oid")
    private long oid;

    /**
     * A plain number from the server; nothing in this class checks it against the step values in
     * taskStepList.
     */
    @SerializedName("current_step")
    private int currentStep;

    /**
     * Keeps the order of the JSON array. Null when the key is absent.
     */
    @SerializedName("steps")
    private List<TaskStep> taskStepList;


    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTotPayout() {
        return totPayout;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public List<TaskStep> getTaskStepList() {
        return taskStepList;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTotPayout(String totPayout) {
        this.totPayout = totPayout;
    }

    public void setTaskStepList(List<TaskStep> taskStepList) {
        this.taskStepList = taskStepList;
    }

    /**
     * One step of a task, decoded by Gson in the same way as the outer class.
     */
    public static class TaskStep {

        /**
         * The three type codes 1, 2 and 3; no field in this class is checked against them here.
         */
        public static final int TYPE_POSTBACK = 1;
        public static final int TYPE_APP_INSTALL = 2;
        public static final int TYPE_APP_EXPERIENCE = 3;

        @SerializedName("id")
        private long id;

        /**
         * A long, so large values from the server do not overflow; zero when the key is absent.
         */
        @SerializedName("remain_click_interval")
        private long remainClickInterval;

        @SerializedName("payout_type")
        private int payoutType;

        @SerializedName("step")
        private int step;

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        /**
         * An int as sent by the server; no unit conversion happens here.
         */
        @SerializedName("experience_duration")
        private int experienceDuration;

        /**
         * Text as received, like the outer totPayout.
         */
        @SerializedName("payout")
        private String payout;

        @SerializedName("action_link")
        private String actionLink;

        /**
         * An int status code from the server, stored without being checked against any constants.
         */
        @SerializedName("record_status")
        private int recordStatus;


        public long getId() {
            return id;
        }

        public long getRemainClickInterval() {
            return remainClickInterval;
        }

        public int getPayoutType() {
            return payoutType;
        }

        public int getStep() {
            return step;
        }

        public int getRecordStatus() {
            return recordStatus;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getExperienceDuration() {
            return experienceDuration;
        }

        public String getPayout() {
            return payout;
        }

        public String getActionLink() {
            return actionLink;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setRemainClickInterval(long remainClickInterval) {
            this.remainClickInterval = remainClickInterval;
        }

        public void setPayoutType(int payoutType) {
            this.payoutType = payoutType;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setExperienceDuration(int experienceDuration) {
            this.experienceDuration = experienceDuration;
        }

        public void setPayout(String payout) {
            this.payout = payout;
        }

        public void setActionLink(String actionLink) {
            this.actionLink = actionLink;
        }

        public void setRecordStatus(int recordStatus) {
            this.recordStatus = recordStatus;
        }
    }


}

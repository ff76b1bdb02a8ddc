/*
 * Holds the SDK version string and number, a page size of 20, and two status codes.
 */
package net.youmi.overseas.android.mvp.model;

public class Constants {

    public static final String SDK_VERSION = "1.4.0";
    public static final int SDK_VERSION_NUM = 7;

    public static final int PAGE_SIZE = 20;
    /**
     * Same values as TaskRecordEntity.STATUS_ONGOING and STATUS_REWARDED.
     */
    public static final int ONGOING = 1;
    public static final int REWARDED = 2;
}

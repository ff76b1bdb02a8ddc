/*
 * Gson-mapped holder for an app's package name, version name and click id, with JSON keys pinned
 * by SerializedName so renaming the fields does not change the wire format; versionName has a
 * setter but no getter.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class AppRecord {

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("clickId")
    private String clickId;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

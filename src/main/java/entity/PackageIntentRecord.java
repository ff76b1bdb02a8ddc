package entity;

/**
 * One row of youmi_package_intent: a package to open once it is installed.
 */
public class PackageIntentRecord {
    public String userId;
    public String packageName;
    public String intent;
    public String reportId;
    public long taskId;
    public long adId;
    public long stepId;
    public int step;
}

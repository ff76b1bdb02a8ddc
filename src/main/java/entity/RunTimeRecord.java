package entity;

/**
 * One row of youmi_app_running_time: how long a package has run (ms) toward its step's target.
 */
public class RunTimeRecord {
    public String userId;
    public String packageName;
    public long ranTime;
    public long targetTime;
    public String reportId;
    public long taskId;
    public long adId;
    public long stepId;
    public int step;
}

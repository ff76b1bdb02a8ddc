package entity;

/**
 * One row of youmi_install_task_info: an install step waiting for its package.
 */
public class InstallTaskRecord {
    public String userId;
    public String packageName;
    public String reportId;
    public long taskId;
    public long adId;
    public long stepId;
    public int step;
}

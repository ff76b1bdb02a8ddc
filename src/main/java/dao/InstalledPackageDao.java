package dao;

import java.util.List;

/**
 * Reads youmi_installed_packages, whose one row per user holds the reported packages as JSON.
 */
public class InstalledPackageDao {

    /**
     * The user's JSON list of AppRecord, or null when nothing is stored for the user.
     */
    public String getPackagesJson(String userId) {
        List<String> rows = DaoSupport.query("youmi_installed_packages", "userId=?", new String[]{userId},
                cursor -> DaoSupport.string(cursor, "packages"));
        return rows.isEmpty() ? null : rows.get(0);
    }
}

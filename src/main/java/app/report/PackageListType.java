/*
 * Gson type token for ArrayList<AppRecord>, used by markPackagesReported to deserialize typed
 * elements.
 */
package app.report;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import model.AppRecord;

public class PackageListType extends TypeToken<ArrayList<AppRecord>> {
    public PackageListType(InstalledPackageReporter reporter) {
    }
}

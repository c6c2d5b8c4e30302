/*
 * Supplies the Angular CLI version choices and their validation for a project data model. Versions
 * from the shared AngularCLIVersionProvider arrive in doUpdateVersions. It narrows them with
 * getRecentCLIVersions to the newest entry plus releases from the next few minor lines, turns them
 * into property descriptors and notifies the host provider. getPropertyDescriptor and validate
 * read the chosen value back from the host's data model, so both need that model to exist.
 */
package com.privavik.eclipse.modernweb.startup.angular;

import com.privavik.eclipse.modernweb.startup.AbstractVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;
import com.privavik.eclipse.modernweb.startup.util.ValidationUtil;
import com.privavik.eclipse.modernweb.startup.versions.VersionComparator;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class AngularCLIVersionPropertyProvider
        extends AbstractVersionPropertyProvider {
    /**
     * Lowest version that validate accepts; AngularCLIVersionsObtainJob also starts collecting
     * registry versions at this exact key.
     */
    public static final String FIRST_SUPPORTED_VER = "1.0.0-rc.0";
    private static final String[] DEFAULT_CLI_VERSIONS = new String[] {};

    public AngularCLIVersionPropertyProvider(
            IAngularProjectDataModelProvider hostProvider) {
        super(hostProvider);
    }

    @Override
    protected String[] getDefaultVersions() {
        return DEFAULT_CLI_VERSIONS;
    }

    @Override
    public String getPropertyName() {
        return IAngular2ProjectDataModelProperties.CLI_VERSION;
    }

    @Override
    protected VersionProvider getVersionProvider() {
        return AngularCLIVersionProvider.getInstance();
    }

    @Override
    protected void doUpdateVersions(String[] versions) {
        // The list is replaced, not appended to, so each update keeps only the latest picks.
        this.versions.clear();
        List<String> resultList = getRecentCLIVersions(versions, 3, 2, 1);
        this.versions.addAll(createPropDescriptors(resultList,
                Arrays.equals(versions, DEFAULT_CLI_VERSIONS)));
        if (hostProvider.getDataModel() != null && resultList.size() > 0) {
            hostProvider.fireModelChange(getPropertyName(), 2);
        }
    }

    /**
     * Sorts the caller's array in place and keeps the newest entry. It then walks backwards
     * collecting up to l1Count, l2Count and l3Count releases from three successive minor numbers;
     * an empty array gives an empty list. Example with counts 3, 2, 1 and newest 1.3.0: the
     * targets are minors 3, 2 and 1, so it takes at most two more 1.3.x, two 1.2.x and one 1.1.x,
     * six in all.
     */
    protected List<String> getRecentCLIVersions(String versions[], int l1Count,
            int l2Count, int l3Count) {
        List<String> resList = new ArrayList<>();
        if (versions.length > 0) {
            // sort so that the latest versions come last
            Arrays.sort(versions, new VersionComparator());
            int l1 = 0;
            int l2 = 0;
            int l3 = 0;
            int totalCount = l1Count + l2Count + l3Count;
            // the latest version could be a pre-release,
            // e.g. 1.3.0-beta.8
            String latest = versions[versions.length - 1];
            int minorVer = extractMinorVersion(latest);
            resList.add(latest);
            // A pre-release newest entry fills no group slot: the total grows by one and the first
            // group moves to the previous minor. For 1.3.0-beta.8 the groups become minors 2, 1
            // and 0, and up to seven entries are returned.
            if (latest.indexOf('-') > 0) {
                totalCount++;
                minorVer--;
            } else {
                l1++;
            }
            int minor2 = minorVer - 1;
            // A negative minor is wrapped: it becomes 7 when the newest major is 6, otherwise 10
            // is added; minor3 below wraps the same way by adding 10.
            if (minor2 < 0) {
                int majorVer = extractMajorVersion(latest);
                if (majorVer == 6) {
                    minor2 = 7;
                } else {
                    minor2 += 10;
                }
            }
            int minor3 = minor2 - 1;
            if (minor3 < 0) {
                minor3 += 10;
            }
            // the following loop goes from the end of the list
            // as we know it is sorted, we can assume that
            // new and not too old
            // versions will appear soon
            for (int i = versions.length - 2; i >= 0
                    && resList.size() < totalCount; i--) {
                // skip pre-release versions
                if (versions[i].indexOf('-') < 0) {
                    int curMinorVer = extractMinorVersion(versions[i]);
                    // Groups fill in order, and taking an entry for a lower group closes the
                    // groups above it. Only the minor number is compared, and the loop ends once
                    // totalCount entries are collected or the array start is reached.
                    if (l1 < l1Count && curMinorVer == minorVer) {
                        resList.add(versions[i]);
                        l1++;
                    } else if (l2 < l2Count && curMinorVer == minor2) {
                        resList.add(versions[i]);
                        l1 = l1Count;
                        l2++;
                    } else if (l3 < l3Count && curMinorVer == minor3) {
                        resList.add(versions[i]);
                        l2 = l2Count;
                        l3++;
                    }
                }
            }
        }
        return resList;
    }

    @Override
    public DataModelPropertyDescriptor getPropertyDescriptor() {
        // Until the data model holds a non-empty version, a loading placeholder is returned
        // instead of the real list.
        if (ValidationUtil.isNullOrEmpty(hostProvider.getDataModel()
                .getStringProperty(getPropertyName()))) {
            return LOADING_ITEM_LIST_DESCRIPTOR;
        } else {
            return this.hostProvider.findDescriptor(getPropertyName(),
                    this.versions);
        }
    }

    @Override
    public IStatus validate() {
        // The stale-cache warning comes first and hides the checks below, so a missing or invalid
        // version is not reported while cached versions are in use.
        if (isCachedVersionsUsed()) {
            return ModernWebStartupPlugin
                    .createWarningStatus(String.format(
                            "Could not update %s version list. Please check your network connection.", //$NON-NLS-1$
                            getLabel()));
        }
        String version = hostProvider.getDataModel()
                .getStringProperty(getPropertyName());
        if (ValidationUtil.isNullOrEmpty(version)) {
            return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.startup",
                    "Angular CLI version should be specified");
        }
        try {
            // Parsed with npm rules so pre-release tags compare correctly: 1.0.0-beta.30 is lower
            // than 1.0.0-rc.0 and is rejected, while 1.0.0-rc.0 itself passes.
            Semver semver = new Semver(version, Semver.SemverType.NPM);
            if (semver.isLowerThan(FIRST_SUPPORTED_VER)) {
                return new Status(IStatus.ERROR,
                        "com.privavik.eclipse.modernweb.startup",
                        "Angular CLI versions before 1.0.0-rc.0 are not supported");
            }
        } catch (SemverException e) {
            return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.startup",
                    new StringBuilder().append(
                            "Invalid Angular CLI version: ").append(version)
                            .toString());
        }
        return Status.OK_STATUS;
    }

    @Override
    protected String getLabel() {
        return "Angular CLI"; //$NON-NLS-1$
    }
}

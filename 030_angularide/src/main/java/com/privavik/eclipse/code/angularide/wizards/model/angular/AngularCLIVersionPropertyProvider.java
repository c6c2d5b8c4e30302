/*
 * Supplies the Angular CLI version choices and validation for the project wizard's data model.
 * Versions come from the singleton AngularCLIVersionProvider into doUpdateVersions. That method
 * trims them to a short list of recent releases grouped by minor version and turns them into
 * property descriptors. It then tells the host provider that CLI_VERSION changed, but only when
 * the host has a data model and the list is not empty. getPropertyDescriptor shows a loading
 * placeholder while the property is empty, and validate checks the chosen value.
 */
package com.privavik.eclipse.code.angularide.wizards.model.angular;

import com.privavik.eclipse.code.angularide.wizards.model.version.AbstractVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionComparator;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;
import com.privavik.eclipse.core.ui.util.StatusUtil;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class AngularCLIVersionPropertyProvider extends AbstractVersionPropertyProvider {
  /**
   * AngularCLIVersionsObtainJob also uses this value as the first registry entry to keep, so
   * changing it affects both the offered list and validation.
   */
  public static final String FIRST_SUPPORTED_VER = "1.0.0-rc.0";
  /**
   * doUpdateVersions compares against this with Arrays.equals, so any empty input array counts as
   * the default list.
   */
  private static final String[] DEFAULT_CLI_VERSIONS = new String[] {};

  public AngularCLIVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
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

  protected void doUpdateVersions(String[] versions) {
    this.versions.clear();
    // Asks for up to 3 releases of the newest minor version, 2 of the minor before it and 1 of the
    // minor before that.
    List<String> resultList = getRecentCLIVersions(versions, 3, 2, 1);
    this.versions.addAll(
        createPropDescriptors(resultList, Arrays.equals(versions, DEFAULT_CLI_VERSIONS)));
    // The host is notified only when it has a data model and at least one version was kept.
    if (hostProvider.getDataModel() != null && resultList.size() > 0) {
      hostProvider.fireModelChange(getPropertyName(), 2);
    }
  }

  /**
   * Sorts the caller's array in place, oldest first, and walks it from the newest entry backward.
   * Each group is closed once a later group starts filling. For example, with latest 1.7.2 it
   * keeps 1.7.2, 1.7.1 and 1.7.0, then two 1.6.x releases, then one 1.5.x.
   */
  protected List<String> getRecentCLIVersions(
      String[] versions, int l1Count, int l2Count, int l3Count) {
    List<String> resList = new ArrayList<String>();
    if (versions.length > 0) {
      Arrays.sort(versions, new VersionComparator());
      int l1 = 0;
      int l2 = 0;
      int l3 = 0;
      int totalCount = l1Count + l2Count + l3Count;
      String latest = versions[versions.length - 1];
      int minorVer = extractMinorVersion(latest);
      resList.add(latest);
      // A pre-release latest, such as 1.7.0-rc.0, is shown as an extra entry. The three stable
      // picks then come from minor 6, with groups 5 and 4 after it.
      if (latest.indexOf('-') > 0) {
        totalCount++;
        minorVer--;
      } else {
        l1++;
      }
      int minor2 = minorVer - 1;
      // A negative minor wraps: to 7 when the major is 6, otherwise by adding 10.
      if (minor2 < 0) {
        int majorVer = extractMajorVersion(latest);
        if (majorVer == 6) {
          minor2 = 7;
        } else {
          minor2 += 10;
        }
      }
      int minor3 = minor2 - 1;
      if (minor3 < 0) minor3 += 10;
      for (int i = versions.length - 2; i >= 0 && resList.size() < totalCount; i--) {
        // Pre-releases are skipped in the backward walk, so only the latest entry can be a
        // pre-release.
        if (versions[i].indexOf('-') >= 0) continue;
        int curMinorVer = extractMinorVersion(versions[i]);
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
    return resList;
  }

  public DataModelPropertyDescriptor getPropertyDescriptor() {
    // Expects the host's data model to be non-null here.
    if (StringUtils.isEmpty(hostProvider.getDataModel().getStringProperty(getPropertyName()))) {
      return LOADING_ITEM_LIST_DESCRIPTOR;
    }
    return hostProvider.findDescriptor(getPropertyName(), versions);
  }

  /**
   * Checks run in order, and the first problem found is the only one returned. A warning from
   * isCachedVersionsUsed even hides an empty or invalid value.
   */
  public IStatus validate() {
    if (isCachedVersionsUsed()) {
      return StatusUtil.createWarningStatus(
          String.format(
              "Could not update %s version list. Please check your network connection.",
              getLabel()));
    }
    String version = hostProvider.getDataModel().getStringProperty(getPropertyName());
    if (StringUtils.isEmpty(version)) {
      return new Status(
          IStatus.ERROR, "com.privavik.eclipse.code.angularide", "Angular CLI version should be specified");
    }
    try {
      // NPM parsing accepts tags such as -rc.0, so 1.0.0-beta.5 compares lower than 1.0.0-rc.0 and
      // is rejected. Unparsable text throws and becomes the error below.
      Semver semver = new Semver(version, Semver.SemverType.NPM);
      if (semver.isLowerThan(FIRST_SUPPORTED_VER)) {
        return new Status(
            IStatus.ERROR,
            "com.privavik.eclipse.code.angularide",
            "Angular CLI versions before " + FIRST_SUPPORTED_VER + " are not supported");
      }
    } catch (SemverException sve) {
      return new Status(
          IStatus.ERROR,
          "com.privavik.eclipse.code.angularide",
          "Invalid Angular CLI version: " + version);
    }
    return Status.OK_STATUS;
  }

  protected String getLabel() {
    return "Angular CLI";
  }
}

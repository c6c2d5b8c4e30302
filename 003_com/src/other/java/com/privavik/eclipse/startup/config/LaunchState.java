/*
 * Tracks how many times the IDE and each installed feature have been launched, and whether a
 * feature's version changed, keeping both in the preference node passed to the constructor. The
 * constructor raises the stored global count in memory. It then builds the feature map by matching
 * stored JSON entries against the feature groups in the current p2 profile and writes that map
 * back at once. If no stored entries could be parsed, it compares older p2 profiles to detect an
 * upgrade. Counts read before persistUpdatedLaunchCounts already include the current launch, and
 * that method writes the raised values once per instance.
 */
package com.privavik.eclipse.startup.config;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.P2Utils;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.ui.common.platform.updates.UpdatesManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public class LaunchState implements ILaunchState {

    /**
     * Preference key for the global launch count, stored as an int.
     */
    private final static String LAUNCHES_PREF = "launchCount";

    /**
     * Preference key for the JSON array written by saveFeatureEntries.
     */
    private final static String FEATURES_PREF = "features";

    private IProfile p2Profile;
    /**
     * Keyed by feature id without the feature-group suffix, and holding only features found in the
     * current profile, since loadAndSyncFeatureEntries adds no others.
     */
    private Map<String,PrivavikFeatureEntry> featureEntries;
    private IEclipsePreferences startupPrefsNode;
    /**
     * Already includes the current launch: the stored value plus one, and one more if an
     * older-profile upgrade is found on a first launch.
     */
    private int globalLaunchCount;
    private WorkspaceSelectionState workspaceSelectionState;
    private int welcomeFlowVersion;
    /**
     * Set by persistUpdatedLaunchCounts; until then getLaunchCount(feature) adds one for the
     * current launch.
     */
    private boolean hasIncremented = false;

    private static final String FEATURE_GROUP_SUFFIX = ".feature.group";

    public LaunchState(IProfile p2Profile,
            IEclipsePreferences startupPrefsNode, WorkspaceSelectionState workspaceSelectionState) {
        this.p2Profile = p2Profile;
        this.startupPrefsNode = startupPrefsNode;
        this.workspaceSelectionState = workspaceSelectionState;
        // the global launch count is kept separately from the per-feature launch counts
        globalLaunchCount = startupPrefsNode.getInt(LAUNCHES_PREF, 0);
        // Counts this launch before it is persisted, so a first launch with no stored value
        // reports 1.
        globalLaunchCount++;
        // Must run after the increment, because the older-profile search checks globalLaunchCount
        // == 1 and may raise it to 2.
        featureEntries = loadAndSyncFeatureEntries();
        // stores the installed features and their versions
        saveFeatureEntries(featureEntries);
        welcomeFlowVersion = StartupPlugin.getWelcomeFlowVersionShown();
    }

    @Override
    public int getLaunchCount() {
        return globalLaunchCount;
    }

    @Override
    public InstallState getInstallState() {
        // Only the exact property value "true" forces a new install; otherwise a global count of 1
        // or a first DARKEST_DARK launch outside preview mode does.
        if ("true".equals(System.getProperty("devstyle.assume.newinstall")) || getLaunchCount() == 1
                || isFirstDevStyleInstall()) {
            return InstallState.NEW_INSTALL;
        }
        // A product with no basic feature (the default branch) can't be detected as updated, so it
        // reports NO_CHANGE once the new-install checks fail.
        PrivavikFeature feature = getBasicFeature();
        if (feature == null || !isUpdated(feature)) {
            return InstallState.NO_CHANGE;
        }
        return InstallState.UPDATE;
    }

    private boolean isFirstDevStyleInstall() {
        PrivavikFeature feature = getBasicFeature();
        // True only when the basic feature is DARKEST_DARK, its count including this launch is 1,
        // and the previewDevStyleMode flag is off.
        if (feature != PrivavikFeature.DARKEST_DARK || getLaunchCount(feature) != 1
                || getPreviewDevstylePrefs()) {
            return false;
        }

        return true;
    }

    private boolean getPreviewDevstylePrefs() {
        // The flag is read from configuration scope and is false when absent.
        IEclipsePreferences themingPreferences = ConfigurationScope.INSTANCE
                .getNode("com.privavik.eclipse.theming.ui");
        return themingPreferences.getBoolean("previewDevStyleMode", false);
    }

    public boolean isInstalled(PrivavikFeature feature) {
        return featureEntries.containsKey(feature.id);
    }

    public int getLaunchCount(PrivavikFeature feature) {
        PrivavikFeatureEntry featureEntry = featureEntries.get(feature.id);
        if (featureEntry != null) {
            // Before persisting, the stored count plus one is reported; afterwards the stored
            // count already includes this launch. For example, a stored 2 reads as 3 both before
            // and after persistUpdatedLaunchCounts.
            return !hasIncremented && featureEntry.isInstalled()
                    ? featureEntry.getLaunchCount() + 1
                    : featureEntry.getLaunchCount();
        } else {
            return 0;
        }
    }

    public boolean isUpdated(PrivavikFeature feature) {
        PrivavikFeatureEntry featureEntry = featureEntries.get(feature.id);
        // Mirrors isFirstDevStyleInstall with preview mode on, so when the global count is above
        // 1, getInstallState returns UPDATE rather than NEW_INSTALL.
        if (feature == PrivavikFeature.DARKEST_DARK && getLaunchCount(feature) == 1
                && getPreviewDevstylePrefs()) {
            return true;
        }
        if (featureEntry != null) {
            return featureEntry.isUpdated();
        }
        return false;
    }

    @Override
    public boolean hasReleaseNotes() {
        return UpdatesManager.getInstance().hasUpdates();
    }

    @Override
    public WorkspaceSelectionState getWorkspaceSelectionState() {
        return workspaceSelectionState;
    }

    private Map<String, PrivavikFeatureEntry> loadAndSyncFeatureEntries() {
        Map<String, PrivavikFeatureEntry> result;
        // An absent key reads as an empty string, which skips parsing and leaves
        // loadedPreviousFeatureVersions false, enabling the older-profile search.
        String value = startupPrefsNode.get(FEATURES_PREF, "").trim();
        result = new HashMap<>();
        boolean loadedPreviousFeatureVersions = false;
        Map<String, String> installedFeatures = getInstalledFeaturesWithVersions(p2Profile);
        Set<String> featureIds = installedFeatures.keySet();
        if (!"".equals(value)) {
            try {
                JSONParser parser = new JSONParser();
                // A parse or cast failure is logged, keeps the entries added before it, and leaves
                // loadedPreviousFeatureVersions false.
                JSONArray arr = (JSONArray) parser.parse(value);
                PrivavikFeatureEntry[] items = new PrivavikFeatureEntry[arr.size()];
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject value2 = (JSONObject) arr.get(i);
                    PrivavikFeatureEntry featureEntry = new PrivavikFeatureEntry(value2);
                    items[i] = featureEntry;
                    // Stored entries whose feature is missing from the current profile are
                    // dropped.
                    if (featureIds.contains(featureEntry.getId())) {
                        featureEntry.setInstalled(true);
                        result.put(featureEntry.getId(), featureEntry);
                    }

                }
                loadedPreviousFeatureVersions = true;
            } catch (Exception e) {
                StartupPlugin.log(e);
            }
        }
        // Unseen features get fresh entries. When a stored version differs from the installed one,
        // the entry is replaced at the installed version, marked updated, and given one
        // increaseLaunchCount call per stored launch. For example, a stored 1.0 with count 4 and
        // installed 1.1 give a 1.1 entry with 4 increments.
        for (String id : featureIds) {
            PrivavikFeatureEntry featureEntry = result.get(id);
            if (featureEntry == null) {
                featureEntry = new PrivavikFeatureEntry(id,
                        installedFeatures.get(id));
                featureEntry.setInstalled(true);
                result.put(id, featureEntry);
            } else if (!featureEntry.getVersion()
                    .equals(installedFeatures.get(id))) {
                PrivavikFeatureEntry updatedEntry = new PrivavikFeatureEntry(id,
                        installedFeatures.get(id));
                for (int i = 0; i < featureEntry.getLaunchCount(); i++) {
                    updatedEntry.increaseLaunchCount();
                }
                updatedEntry.setInstalled(true);
                updatedEntry.setUpdated(true);
                result.put(id, updatedEntry);
            }
        }
        
        // Without stored feature versions, look through earlier p2 profiles for an upgrade.
        if (!loadedPreviousFeatureVersions) {
            try {
                IProfileRegistry profiles = P2Utils.getProfileRegistry();
                // Walking backward through older profiles, the first one yielding no matching
                // feature groups ends the search and returns the current result.
                long[] profileList = profiles.listProfileTimestamps("_SELF_");
                for (int i = profileList.length - 2; i >= 0; i--) { // skip the latest, it is the current profile
                    IProfile oldProfile = profiles.getProfile("_SELF_", profileList[i]);
                    Map<String, String> prevFeatures = getInstalledFeaturesWithVersions(oldProfile);
                    if (prevFeatures == null || prevFeatures.isEmpty()) {
                        return result;
                    }

                    // Every differing version is marked updated, but only an entry with zero
                    // launches is bumped and counts as an upgrade. A found upgrade saves and
                    // returns; otherwise the next older profile is checked.
                    boolean foundUpgrade = false;
                    for (Iterator<Entry<String, String>> iterator = prevFeatures.entrySet().iterator(); iterator.hasNext();) {
                        Entry<String, String> entry = iterator.next();
                        PrivavikFeatureEntry featureEntry = result.get(entry.getKey());
                        if (featureEntry != null) {
                            if (!featureEntry.getVersion().equals(entry.getValue())) {
                                featureEntry.setUpdated(true);
                                if (featureEntry.getLaunchCount() == 0) {
                                    featureEntry.increaseLaunchCount();
                                    foundUpgrade = true;
                                }
                            }
                        }
                    }
                    if (foundUpgrade) {
                        // an upgrade was found, so this is not the first launch
                        if (globalLaunchCount == 1) {
                            // Lifting a first-launch count to 2 stops getInstallState from
                            // reporting NEW_INSTALL on the global count alone.
                            globalLaunchCount++;
                        }
                        saveFeatureEntries(result);
                        return result;
                    }
                }
            }
            catch (Exception e)
            {
                // Failures here are printed rather than logged, and the map built so far is
                // returned.
                e.printStackTrace();
            }
        }
        return result;
    }

    private void saveFeatureEntries(Map<String,PrivavikFeatureEntry> result) {
        // Sorting by the entries' natural ordering keeps the stored JSON in a consistent order
        // between saves.
        PrivavikFeatureEntry[] array = result.values().stream().sorted()
                .toArray(size -> new PrivavikFeatureEntry[size]);
        try {
            JSONArray arr = new JSONArray();
            for (PrivavikFeatureEntry next : array) {
                arr.add(next.toJSONObject());
            }
            String json = arr.toJSONString();
            startupPrefsNode.put(FEATURES_PREF, json);
            startupPrefsNode.flush();
        } catch (Exception e) {
            StartupPlugin.log(e);
        }
    }

    public void persistUpdatedLaunchCounts() {
        // launch counts are persisted at most once per session
        if (hasIncremented) {
            return;
        }
        hasIncremented = true;
        // Only installed entries are incremented; the global count was raised at construction and
        // is written as it stands.
        for (PrivavikFeatureEntry next : featureEntries.values()) {
            if (next.isInstalled()) {
                next.increaseLaunchCount();
            }
        }
        saveFeatureEntries(featureEntries);
        startupPrefsNode.putInt(LAUNCHES_PREF, globalLaunchCount);
        try {
            startupPrefsNode.flush();
        } catch (BackingStoreException e) {
            StartupPlugin.log(e);
        }
    }

    /**
     * Matches each PrivavikFeature id plus ".feature.group", for example id "x" as "x.id ==
     * 'x.feature.group'". The suffix is stripped from the returned keys. A null profile gives an
     * empty map.
     */
    private Map<String, String> getInstalledFeaturesWithVersions(IProfile profile) {
        if (profile == null) {
            return Collections.emptyMap();
        }
        // One id-equality test per PrivavikFeature value, joined with ||, so features absent from
        // the profile simply yield no entry.
        String featureFilter = Arrays.asList(PrivavikFeature.values()).stream()
                .map(x -> "x.id == '" + x.id + FEATURE_GROUP_SUFFIX + "'")
                .collect(Collectors.joining("||"));
        IQuery<IInstallableUnit> query = QueryUtil.createQuery(
                "everything.select(x | " + featureFilter + ")");
        IQueryResult<IInstallableUnit> availableCur = profile.available(query,
                null);
        Map<String, String> idsToVersions = new HashMap<>();
        Iterator<IInstallableUnit> iterator = availableCur.iterator();
        while (iterator.hasNext()) {
            IInstallableUnit unit = iterator.next();
            // Every selected unit's id ends with the suffix, so cutting that many characters off
            // the end cannot run past the start.
            String id = unit.getId().substring(0,
                    unit.getId().length() - FEATURE_GROUP_SUFFIX.length());
            // Should the same id match twice, the later version overwrites the earlier.
            idsToVersions.put(id, unit.getVersion().toString());
        }
        return idsToVersions;
    }

    @Override
    public PrivavikProduct getProduct() {
        return PrivavikProduct.getCurrentProduct();
    }

    @Override
    public boolean isStandalone() {
        return PrivavikProduct.isStandaloneIDE();
    }

    public PrivavikFeature getBasicFeature() {
        // The basic feature's counts and update flag decide getInstallState; products not listed
        // give null.
        PrivavikProduct currentProduct = PrivavikProduct.getCurrentProduct();
        switch (currentProduct) {
            case CODEMIX:
                return PrivavikFeature.CODEMIX;
            case DEVSTYLE:
                return PrivavikFeature.DARKEST_DARK;
            case ANGULAR_IDE:
                return PrivavikFeature.ANGULAR;
            case WEBCLIPSE:
                return PrivavikFeature.WEBCLIPSE;
            default:
                return null;
        }
    }

    /**
     * StartupDialogConfig reads this through the getter on each call, so a later change affects
     * its page choices.
     */
    public void setWorkspaceSelectionState(WorkspaceSelectionState workspaceSelectionState) {
        this.workspaceSelectionState = workspaceSelectionState;
    }

    @Override
    public boolean isEnhancedStartupEnabled() {
        return StartupPlugin.isUseDevStartup();
    }


    @Override
    public int getWelcomeFlowVersionShown() {
        // Captured once at construction from StartupPlugin.
        return welcomeFlowVersion;
    }
}

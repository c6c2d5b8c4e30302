/*
 * Tracks how often the application and each known feature have been launched, and decides whether
 * this launch is a new install, an update or no change. The constructor reads the stored global
 * count from the startup preferences node and adds one for the current launch. It then reconciles
 * the saved per-feature JSON with the feature versions in the p2 profile and writes the result
 * back. Per-feature counters are only raised and stored by persistUpdatedLaunchCounts, which acts
 * once per instance. Until that call, getLaunchCount(feature) adds the current launch on the fly,
 * so results stay the same before and after persisting.
 */
package com.privavik.eclipse.startup.config;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.ui.common.platform.updates.UpdatesManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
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

/**
 * Collects the initial state of the launch of the application. Can be
 * referenced for the duration of IDE lifecycle. Future calls to persist current
 * launch information can be done via
 * {@link ILaunchState#persistUpdatedLaunchCounts()} .
 *
 */
public class LaunchState implements ILaunchState {
    /**
     * p2 appends this to a feature id to name its feature-group unit;
     * getInstalledFeaturesWithVersions adds it to build the query and strips it from the results.
     */
    private static final String FEATURE_GROUP_SUFFIX = ".feature.group";
    /**
     * Preference key holding the JSON array written by saveFeatureEntries.
     */
    private static final String FEATURES_PREF = "features";
    /**
     * Preference key for the global count as of the last persist, so the stored value excludes the
     * launch in progress.
     */
    private static final String LAUNCHES_PREF = "launchCount";

    /**
     * Keyed by feature id, and filled only with ids found in the current p2 profile, so
     * isInstalled is a presence check.
     */
    private Map<String, PrivavikFeatureEntry> featureEntries;
    /**
     * Stored count plus one for this launch, plus one more if loadAndSyncFeatureEntries finds an
     * upgrade in profile history while the count is 1.
     */
    private int globalLaunchCount;

    private IProfile p2Profile;
    private IEclipsePreferences startupPrefsNode;
    private WorkspaceSelectionState workspaceSelectionState;
    private int welcomeFlowVersion;
    /**
     * Set by persistUpdatedLaunchCounts so it cannot double-count, and read by
     * getLaunchCount(feature) to stop adding the implicit current launch.
     */
    private boolean hasIncremented = false;

    public LaunchState(
            IProfile p2Profile, IEclipsePreferences startupPrefsNode,
            WorkspaceSelectionState workspaceSelectionState
    ) {
        this.p2Profile = p2Profile;
        this.startupPrefsNode = startupPrefsNode;
        this.workspaceSelectionState = workspaceSelectionState;
        // Missing key reads as 0, so a first launch ends with globalLaunchCount 1; a stored 4
        // becomes 5.
        globalLaunchCount = startupPrefsNode.getInt(LAUNCHES_PREF, 0);
        globalLaunchCount++;

        // loadAndSyncFeatureEntries may raise globalLaunchCount, so it must run after the
        // increment above.
        this.featureEntries = loadAndSyncFeatureEntries();
        // Written back at once so the next launch compares installed versions against this
        // launch's versions, before any counter is raised.
        saveFeatureEntries(featureEntries);

        this.welcomeFlowVersion = StartupPlugin.getWelcomeFlowVersionShown();
    }

    @Override
    public int getLaunchCount() {
        return globalLaunchCount;
    }

    @Override
    public InstallState getInstallState() {
        // The system property only counts when it is exactly "true"; any global count of 1 is a
        // new install regardless of features.
        if ("true".equals(System.getProperty("devstyle.assume.newinstall")) || getLaunchCount() == 1
        		|| isFirstDevStyleInstall()) {
            return InstallState.NEW_INSTALL;
        }
        // Products with no basic feature (getBasicFeature returns null) can only be NEW_INSTALL or
        // NO_CHANGE.
        if (getBasicFeature() != null && isUpdated(getBasicFeature())) {
            return InstallState.UPDATE;
        }
        return InstallState.NO_CHANGE;
    }

    /**
     * True only for a DARKEST_DARK product whose feature count, including this launch, is 1 while
     * the preview preference is off; isUpdated treats the same case with the preference on as an
     * update.
     */
    private boolean isFirstDevStyleInstall() {
    	PrivavikFeature feature = getBasicFeature();
    	  // See if it is the first DevStyle launch without preview dev style mode enabled
    	if(feature == PrivavikFeature.DARKEST_DARK && getLaunchCount(feature) == 1 && !getPreviewDevstylePrefs()) {
	        return true;
	    }
    	return false;
    }

	private boolean getPreviewDevstylePrefs() {
		// Reads the configuration-scope node of the theming plugin and defaults to false when the
		// key is absent.
		return ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui").getBoolean("previewDevStyleMode", false);
	}

    @Override
    public boolean isInstalled(PrivavikFeature feature) {
        return featureEntries.containsKey(feature.id);
    }

    @Override
    public int getLaunchCount(PrivavikFeature feature) {
        // Example: a stored count of 2 yields 3 before persisting; persisting raises the entry to
        // 3 and sets hasIncremented, so it still yields 3 afterwards.
        PrivavikFeatureEntry featureEntry = featureEntries.get(feature.id);
        if (featureEntry != null) {
            // until the counters are persisted, count the current launch
            // for installed features
            return (!hasIncremented && featureEntry.isInstalled())
                    ? featureEntry.getLaunchCount() + 1
                    : featureEntry.getLaunchCount();
        } else {
            // Features not in the current profile report 0, which also keeps the DARKEST_DARK
            // checks false for them.
            return 0;
        }
    }

    @Override
    public boolean isUpdated(PrivavikFeature feature) {
        PrivavikFeatureEntry featureEntry = featureEntries.get(feature.id);
        // first DevStyle launch with preview dev style mode enabled counts as an update
        if (feature == PrivavikFeature.DARKEST_DARK && getLaunchCount(feature) == 1 && getPreviewDevstylePrefs()) {
         	return true;
         }
        
        if (featureEntry != null) {
            return featureEntry.isUpdated();
        } else {
            return false;
        }
    }

    @Override
    public boolean hasReleaseNotes() {
        return UpdatesManager.getInstance().hasUpdates();
    }

    @Override
    public WorkspaceSelectionState getWorkspaceSelectionState() {
        return workspaceSelectionState;
    }

    /**
     * Builds the feature map in three steps: load saved entries for features still installed, add
     * or replace entries to match installed versions, and, only when nothing could be loaded,
     * search older p2 profiles for an upgrade.
     */
    private Map<String, PrivavikFeatureEntry> loadAndSyncFeatureEntries() {
        // An absent key reads as the empty string, which skips parsing entirely.
        String value = startupPrefsNode.get(FEATURES_PREF, "").trim();
        Map<String, PrivavikFeatureEntry> result = new HashMap<>();

        Map<String, String> installedFeatures = getInstalledFeaturesWithVersions(
                p2Profile);
        Set<String> featureIds = installedFeatures.keySet();
        boolean loadedPreviousFeatureVersions = false;

        // A parse or cast failure is logged and leaves loadedPreviousFeatureVersions false, so the
        // profile-history search runs as if nothing had been saved.
        if (!"".equals(value)) {
            try {
                JSONParser parser = new JSONParser();
                JSONArray arr = (JSONArray) parser.parse(value);
                PrivavikFeatureEntry[] items = new PrivavikFeatureEntry[arr
                        .size()];
                for (int i = 0; i < arr.size(); i++) {
                    PrivavikFeatureEntry featureEntry = new PrivavikFeatureEntry(
                            (JSONObject) arr.get(i));
                    items[i] = featureEntry;
                    // Saved entries for features no longer installed are dropped here and vanish
                    // from the next save.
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

        for (String id : featureIds) {
            PrivavikFeatureEntry featureEntry = result.get(id);
            // An installed feature with no saved entry starts as a fresh entry at the installed
            // version.
            if (featureEntry == null) {
                featureEntry = new PrivavikFeatureEntry(id,
                        installedFeatures.get(id));
                featureEntry.setInstalled(true);
                result.put(id, featureEntry);
            } else {
                // Example: saved version 1.0 with count 5 and installed 2.0 gives a new 2.0 entry
                // with count 5, marked updated.
                if (!featureEntry.getVersion()
                        .equals(installedFeatures.get(id))) {
                    PrivavikFeatureEntry updatedEntry = new PrivavikFeatureEntry(
                            id, installedFeatures.get(id));
                    // The count is copied by repeated increments, so the new entry keeps the old
                    // launch history.
                    for (int i = 0; i < featureEntry.getLaunchCount(); i++) {
                        updatedEntry.increaseLaunchCount();
                    }
                    updatedEntry.setInstalled(true);
                    updatedEntry.setUpdated(true);
                    result.put(id, updatedEntry);
                }
            }
        }

        // if we are missing saved feature entries, look through the previous
        // profile versions
        if (!loadedPreviousFeatureVersions) { // don't load previous versions if
                                              // we have saved features
            try {
                IProfileRegistry profileRegistry = P2Utils
                        .getProfileRegistry();
                long[] timestamps = profileRegistry
                        .listProfileTimestamps(IProfileRegistry.SELF);
                // Skips the last timestamp in the array and walks back toward index 0.
                for (int i = timestamps.length - 2; i >= 0; i--) {
                    IProfile profile = profileRegistry
                            .getProfile(IProfileRegistry.SELF, timestamps[i]);
                    Map<String, String> prevVers = getInstalledFeaturesWithVersions(
                            profile);
                    // Stops at the first older profile holding none of the tracked features.
                    if (prevVers == null || prevVers.isEmpty()) {
                        // a profile without any of the features installed
                        break;
                    }
                    boolean foundUpgrade = false;
                    for (Map.Entry<String, String> next : prevVers.entrySet()) {
                        PrivavikFeatureEntry featureEntry = result
                                .get(next.getKey());
                        // A version differing from the older profile marks the feature updated;
                        // its count is raised only from 0, so an update is never reported as a
                        // first feature launch.
                        if (featureEntry != null && !featureEntry.getVersion()
                                .equals(next.getValue())) {
                            featureEntry.setUpdated(true);
                            // only increase the counter if the feature has
                            // not been counted yet
                            if (featureEntry.getLaunchCount() == 0) {
                                featureEntry.increaseLaunchCount();
                                foundUpgrade = true;
                            }
                        }
                    }
                    // foundUpgrade is set only when some counter was raised, so entries that were
                    // only marked updated do not end the search.
                    if (foundUpgrade) {
                        // Lifts 1 to 2 so getInstallState reports UPDATE rather than NEW_INSTALL
                        // for this launch.
                        if (globalLaunchCount == 1) {
                            // an upgrade is not a first launch
                            globalLaunchCount++;
                        }
                        // Saves the marked entries and stops at the newest older profile that
                        // shows an upgrade.
                        saveFeatureEntries(result);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any registry failure ends the search and keeps the entries built so far.
                e.printStackTrace();
            }
        }

        return result;
    }

    private void saveFeatureEntries(
            Map<String, PrivavikFeatureEntry> result) {
        // Sorted by the entries' natural order, so the same set of entries always produces the
        // same JSON.
        PrivavikFeatureEntry[] array = result.values().stream().sorted()
                .toArray(size -> new PrivavikFeatureEntry[size]);
        try {
            JSONArray arr = new JSONArray();
            for (PrivavikFeatureEntry next : array) {
                arr.add(next.toJSONObject());
            }
            String json = arr.toJSONString();
            startupPrefsNode.put(FEATURES_PREF, json);
            // Flush writes the node to its backing store; failures are logged and never reach the
            // caller.
            startupPrefsNode.flush();
        } catch (Exception e) {
            StartupPlugin.log(e);
        }
    }

    @Override
    public void persistUpdatedLaunchCounts() {
        // Repeated calls do nothing, so counts rise at most once per LaunchState.
        if (hasIncremented) {
            // the counters were already incremented
            return;
        }
        hasIncremented = true;

        for (PrivavikFeatureEntry next : featureEntries.values()) {
            if (next.isInstalled()) {
                next.increaseLaunchCount();
            }
        }

        saveFeatureEntries(featureEntries);
        // Stores the global count that includes this launch; the next constructor adds one to it.
        startupPrefsNode.putInt(LAUNCHES_PREF, globalLaunchCount);
        try {
            startupPrefsNode.flush();
        } catch (BackingStoreException e) {
            StartupPlugin.log(e);
        }
    }

    /**
     * Queries the profile for feature-group units of every PrivavikFeature and maps each stripped
     * id to its version string; a null profile gives an empty map.
     */
    private Map<String, String> getInstalledFeaturesWithVersions(
            IProfile profile) {
        if (profile == null) {
            return Collections.emptyMap();
        }
        // For ids a and b this yields "x.id == 'a.feature.group'||x.id == 'b.feature.group'".
        String str = Arrays.asList(PrivavikFeature.values()).stream()
                .map(featue -> "x.id == '" + featue.id + FEATURE_GROUP_SUFFIX
                        + "'")
                .collect(Collectors.joining("||"));
        IQuery<IInstallableUnit> query = QueryUtil
                .createQuery("everything.select(x | " + str + ")");

        // A null progress monitor is passed.
        IQueryResult<IInstallableUnit> availableCur = profile.available(query,
                null);
        Map<String, String> idsToVersions = new HashMap<>();

        for (IInstallableUnit unit : availableCur) {
            // Every matched id ends with the suffix because of the query, so cutting its length
            // leaves the feature id.
            String id = unit.getId().substring(0,
                    unit.getId().length() - FEATURE_GROUP_SUFFIX.length());
            // If one id appears in several units, the last one iterated wins.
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

    /**
     * Maps the current product to the feature whose counts drive getInstallState; MYECLIPSE and
     * unlisted products return null.
     */
    public PrivavikFeature getBasicFeature() {
        PrivavikProduct currentProduct = PrivavikProduct.getCurrentProduct();
        switch (currentProduct) {
            case ANGULAR_IDE:
                return PrivavikFeature.ANGULAR;
            case CODEMIX:
                return PrivavikFeature.CODEMIX;
            case DEVSTYLE:
                return PrivavikFeature.DARKEST_DARK;
            case WEBCLIPSE:
                return PrivavikFeature.WEBCLIPSE;
            case MYECLIPSE:
            default:
                break;
        }
        return null;
    }

    /**
     * Lets later startup code replace the state given to the constructor;
     * getWorkspaceSelectionState returns the latest value.
     */
    public void setWorkspaceSelectionState(
            WorkspaceSelectionState workspaceSelectionState) {
        this.workspaceSelectionState = workspaceSelectionState;
    }

    @Override
    public boolean isEnhancedStartupEnabled() {
        return StartupPlugin.isUseDevStartup();
    }

    @Override
    public int getWelcomeFlowVersionShown() {
        return welcomeFlowVersion;
    }

}

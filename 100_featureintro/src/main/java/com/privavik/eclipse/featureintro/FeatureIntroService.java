/*
 * Decides which registered feature intros are still to be shown and records what has been shown,
 * using Eclipse preferences. Features come from the extension point, keyed by their id attribute;
 * getNewFeatures removes IDs already stored as shown, then filters by the new-install and upgrade
 * attributes, marking dropped ones as shown. The shown list is a '|'-joined string kept in both
 * configuration and instance scope; reading merges the two and writes the union back to a scope
 * missing entries. The notify.new.features system property overrides this: "always" skips
 * filtering and the weekly check, "never" yields an empty map. shownLastWeek compares a stored
 * last-shown timestamp against seven days.
 */
package com.privavik.eclipse.featureintro;

import com.privavik.eclipse.core.ui.util.InstallInfoUtil;
import com.privavik.eclipse.featureintro.internal.Activator;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class FeatureIntroService {

    /**
     * System property read by getNewFeatures and shownLastWeek; only the values "always" and
     * "never" change behaviour.
     */
    private static final String NOTIFY_NEW_FEATURES_KEY = "notify.new.features";
    private static final String NEVER = "never";
    private static final String ALWAYS = "always";
    /**
     * 86,400,000 ms per day, so a week is 604,800,000 ms.
     */
    private static final long DAY_MILLIS = 1000L * 60L * 60L * 24L;
    private static final long WEEK_MILLIS = DAY_MILLIS * 7L;
    private static final String LAST_SHOWN = "LAST_SHOWN";

    private static final String PREFERENCES_NODE = "com.privavik.eclipse.featureintro";
    private static final String FEATUREINTRO_EXT_ID = "com.privavik.eclipse.featureintro.feature";
    private static final String SHOWN_FEATURES = "features.shown";
    private static final String ACTUALLY_DISPLAYED = "features.actually_displayed";

    /**
     * Each call gets a freshly built TreeMap from getAllFeatures, so removing entries here never
     * touches shared state.
     */
    public static SortedMap<String, IConfigurationElement> getNewFeatures() {
	SortedMap<String, IConfigurationElement> features = getAllFeatures();
	String marketFeatures = System.getProperty(NOTIFY_NEW_FEATURES_KEY);
	// With "always", already-shown features are kept, so every registered feature comes back each
	// time.
	if (!ALWAYS.equals(marketFeatures)) {
	    features.keySet().removeAll(getShownFeatureIDs());
	}

	if (NEVER.equals(marketFeatures)) {
	    features.clear();
	}

	// Example: on a new install, a feature with only-on-upgrade="true" is marked shown and
	// removed, so after a later upgrade it is filtered out as already shown.
	if (!features.isEmpty() && (!ALWAYS.equals(marketFeatures))) {
	    // new installs and upgrades are special cases: features restricted to the other case are dropped and marked as shown
	    boolean isNewInstall = isConsideredNewInstall();
	    Iterator<Map.Entry<String, IConfigurationElement>> iter = features.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry<String, IConfigurationElement> next = iter.next();
		if (isNewInstall) {
		    if ("true".equals(next.getValue().getAttribute("only-on-upgrade"))) {
			// don't show on first install
			markFeatureShown(next.getKey());
			iter.remove();
		    }
		} else {
		    // regular running mode
		    if ("true".equals(next.getValue().getAttribute("only-on-new-install"))) {
			// don't show on regular runs
			markFeatureShown(next.getKey());
			iter.remove();
		    }
		}
	    }

	    return features;
	}

	return features;
    }

    /**
     * A prior real display in either scope outranks InstallInfoUtil's answer.
     */
    private static boolean isConsideredNewInstall() {
	Preferences node = ConfigurationScope.INSTANCE.getNode(PREFERENCES_NODE);
	Preferences instanceNode = InstanceScope.INSTANCE.getNode(PREFERENCES_NODE);
	// if a feature was actually displayed before, this is never treated as a new install
	boolean shownBefore = node.getBoolean(ACTUALLY_DISPLAYED, false) || instanceNode.getBoolean(ACTUALLY_DISPLAYED, false);
	if (shownBefore) {
	    return false;
	}
	return InstallInfoUtil.isConsideredNewInstall();
    }

    protected static SortedMap<String, IConfigurationElement> getAllFeatures() {
	SortedMap<String, IConfigurationElement> features = new TreeMap<String, IConfigurationElement>();
	IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
	IConfigurationElement[] ces = extensionRegistry.getConfigurationElementsFor(FEATUREINTRO_EXT_ID);
	if (ces != null) {
	    for (IConfigurationElement next : ces) {
		// Two elements with the same id leave only the later one in the map.
		features.put(next.getAttribute("id"), next);
	    }
	    return features;
	}
	return features;
    }

    /**
     * Example: configuration holds "a|b" and instance "b|c"; ids becomes {a,b,c} and both scopes
     * are rewritten as "a|b|c".
     */
    protected static SortedSet<String> getShownFeatureIDs() {
	SortedSet<String> ids = new TreeSet<String>();
	Collection<String> configurationFeatures = getShownFeatures(ConfigurationScope.INSTANCE);
	Collection<String> instanceFeatures = getShownFeatures(InstanceScope.INSTANCE);
	ids.addAll(configurationFeatures);
	ids.addAll(instanceFeatures);
	// keep the configuration and instance scopes in sync
	if (!configurationFeatures.containsAll(instanceFeatures)) {
	    markAllShown(ids, ConfigurationScope.INSTANCE);
	}
	if (!instanceFeatures.containsAll(configurationFeatures)) {
	    markAllShown(ids, InstanceScope.INSTANCE);
	}
	return ids;
    }

    protected static Collection<String> getShownFeatures(IScopeContext scopeContext) {
	Preferences node = scopeContext.getNode(PREFERENCES_NODE);
	String shownBefore = node.get(SHOWN_FEATURES, "");
	if (shownBefore.length() > 0) {
	    // An unset or empty value returns an empty list rather than a list holding one empty
	    // string.
	    return Arrays.asList(shownBefore.split("\\|")); //$NON-NLS-1$
	}
	return Collections.emptyList();
    }

    protected static void markFeatureShown(String id) {
	markFeatureShown(id, ConfigurationScope.INSTANCE);
	markFeatureShown(id, InstanceScope.INSTANCE);
    }

    protected static void markFeatureShown(String id, IScopeContext scopeContext) {
	Preferences node = scopeContext.getNode(PREFERENCES_NODE);
	String shownBefore = node.get(SHOWN_FEATURES, "");
	// An ID already in the list leaves the store untouched and skips the flush.
	if (Arrays.asList(shownBefore.split("\\|")).contains(id)) { //$NON-NLS-1$
	    return;
	}
	if (shownBefore.length() == 0) {
	    shownBefore = id;
	} else {
	    shownBefore = shownBefore + "|" + id; //$NON-NLS-1$
	}
	node.put(SHOWN_FEATURES, shownBefore);
	try {
	    // Flush failures are only printed; the value set on the node is not rolled back.
	    node.flush();
	} catch (BackingStoreException e) {
	    e.printStackTrace();
	}
    }

    protected static void markAllShown(Collection<String> ids, IScopeContext scopeContext) {
	Preferences node = scopeContext.getNode(PREFERENCES_NODE);
	// Replaces the whole stored list; with a SortedSet the joined IDs come out in sorted order.
	String shownBefore = Joiner.on('|').join(ids);
	node.put(SHOWN_FEATURES, shownBefore);
	try {
	    node.flush();
	} catch (BackingStoreException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Setting ACTUALLY_DISPLAYED in both scopes makes isConsideredNewInstall return false from
     * then on.
     */
    public static void markActuallyDisplayed(String featureID) {
	markFeatureShown(featureID);
	markActuallyDisplayed(ConfigurationScope.INSTANCE);
	markActuallyDisplayed(InstanceScope.INSTANCE);
    }

    public static void markActuallyDisplayed(IScopeContext scopeContext) {
	Preferences node = scopeContext.getNode(PREFERENCES_NODE);
	node.putBoolean(ACTUALLY_DISPLAYED, true);
	try {
	    node.flush();
	} catch (BackingStoreException e) {
	    Activator.getDefault().log(e);
	}
    }

    public static boolean shownLastWeek() {
	String marketFeatures = System.getProperty(NOTIFY_NEW_FEATURES_KEY);
	// With "always" this reports not shown, so the weekly limit never blocks the intro.
	if (ALWAYS.equals(marketFeatures)) {
	    return false;
	}
	long cur = System.currentTimeMillis();
	Preferences node = ConfigurationScope.INSTANCE.getNode(PREFERENCES_NODE);
	long lastShown = node.getLong(LAST_SHOWN, 0);
	// Zero means the configuration scope has no timestamp; the preference store also returns zero
	// when unset.
	if (lastShown == 0) {
	    // fall back to the plugin preference store
	    lastShown = Activator.getDefault().getPreferenceStore().getLong(LAST_SHOWN);
	}
	if (lastShown == 0) {
	    return false;
	}
	// Example: shown three days ago gives 259,200,000 < 604,800,000, so true; exactly seven days
	// gives false.
	if (cur - lastShown < WEEK_MILLIS) {
	    return true;
	}
	return false;
    }

    /**
     * Writes the same timestamp to configuration scope and the plugin preference store, the two
     * places shownLastWeek reads.
     */
    public static void rememberIntroShown() {
	long cur = System.currentTimeMillis();
	Preferences node = ConfigurationScope.INSTANCE.getNode(PREFERENCES_NODE);
	node.putLong(LAST_SHOWN, cur);
	try {
	    node.flush();
	} catch (BackingStoreException e) {
	    Activator.getDefault().log(e);
	}
	// also store the same value in the plugin preference store
	IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
	preferenceStore.setValue(LAST_SHOWN, cur);
	// Only a persistent store is saved; otherwise the value lives in memory only.
	if (preferenceStore instanceof IPersistentPreferenceStore) {
	    try {
		((IPersistentPreferenceStore) preferenceStore).save();
	    } catch (IOException e) {
		Activator.getDefault().log(e);
	    }
	}
    }
}

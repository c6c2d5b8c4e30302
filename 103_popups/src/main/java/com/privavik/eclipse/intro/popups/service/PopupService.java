package com.privavik.eclipse.intro.popups.service;

import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.internal.PopupsPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Provides a service for displaying popups.
 *
 */
public class PopupService {

	/**
	 * One popup contributed through the extension point; all fields are filled by
	 * retrieveInfoPopups.
	 */
	public static class PopupDefinition {
		
		String id;
		IConfigurationElement ce;
		ShowPopupMode showPopup;
		ShowInHistoryMode showInHistory;

		public String getID(){
			return id;
		}
		
		
		/**
		 * Creates a new content instance on every call; any failure is rethrown unchecked.
		 */
		public IPopupContent createContentProvider(){
			try {
				return (IPopupContent) ce.createExecutableExtension("class");
			} catch( Exception e){
				throw new RuntimeException(e);
			}
		}

	}
	
	
	private enum ShowInHistoryMode {
		ALWAYS, WHEN_SHOWN, NEVER;
	}
	
	private enum ShowPopupMode {
		ALWAYS, ONCE;
	}
	
	// name of the preference that tracks which popups are acknowledged as seen
	private static final String PREF_ACKNOWLEDGED_TIPS = "acknowledgedTips";
	
	private static final String PREF_DONT_SHOW_AGAIN = "dontShowAgainTips";
	
	/**
	 * Read once when the class loads. When set, popups shown only once appear again after being
	 * acknowledged, but not ones marked don't-show-again.
	 */
	private static final boolean showAllPopups = Boolean
			.getBoolean("codemix.all.popups");

	private static PopupService instance;

	/**
	 * A TreeMap keeps definitions sorted by ID, so the history lists ALWAYS entries in ID order. A
	 * duplicate ID replaces the earlier definition.
	 */
	private Map<String, PopupDefinition> availablePopups = new TreeMap<String, PopupDefinition>();

	private Map<String, Popup> activePopups = new HashMap<String, Popup>();

	private Map<String, PopupTarget> targets = new HashMap<String, PopupTarget>();

	/**
	 * Maps each target ID to the popup last requested for it, even when no target is registered
	 * under that ID yet.
	 */
	private Map<String, String> targetToPopup = new HashMap<String, String>();

	private Set<String> acknowledgedTips = new HashSet<String>();

	private Set<String> dontShowAgain = new HashSet<String>();
	
	private List<IPopupHistoryContributor> historyContributors = new ArrayList<IPopupHistoryContributor>();
	
	// configuration scope preferences
	private IEclipsePreferences confScopePrefs = ConfigurationScope.INSTANCE
			.getNode("com.privavik.eclipse.intro.popups");
	
	// instance scope preferences
	private IEclipsePreferences instanceScopePrefs = InstanceScope.INSTANCE
			.getNode("com.privavik.eclipse.intro.popups");

	private PopupService() {

	}

	/**
	 * Lazily creates the single instance and loads definitions and both preference lists once.
	 */
	public static synchronized PopupService getInstance() {
		if (instance == null) {
			instance = new PopupService();
			instance.retrieveInfoPopups();
			instance.retrieveAcknowledgedTips();
			instance.retrieveDontShowAgain();
		}
		return instance;
	}

	public void registerTarget(String targetId, PopupTarget target) {
		targets.put(targetId, target);
	}

	/**
	 * Closes the popup currently shown for this target before recording the new one. The new popup
	 * only opens if the target is already registered.
	 */
	public void showPopup(String popupId, String targetId, boolean forceShow) {
		PopupTarget target = targets.get(targetId);
		// dismiss old popup if there is any
		String activePopup = targetToPopup.get(targetId);
		if (activePopup != null) {
			Popup popup = activePopups.get(activePopup);
			if (popup != null) {
				if (!popup.isDisposed() && popup.isVisible()) {
					popup.acknowledgeAndClose();
				}
			}
		}
		// record that we want this popup used in conjunction with this target
		targetToPopup.put(targetId, popupId);
		// if we have a target ready, bring up the popup
		if (target != null) {
			showPopup(popupId, target, forceShow);
		}
	}

	/**
	 * Show the specified popup in the specified target without forcing it.
	 * 
	 * @param id
	 * @param target
	 */

	public void showPopup(String id, PopupTarget target) {
		showPopup(id, target, false);
	}

	
	public void dismissPopup( String id ) {
		Popup popup = activePopups.get(id);
		if ( popup != null ) {
			popup.acknowledgeAndClose();
		}
		
	}
	
	/**
	 * Dismisses a popup.
	 * @param id The ID of the popup
	 * @param animate whether to animate the dismissal
	 */
	public void dismissPopup( String id, boolean animate ) {
		Popup popup = activePopups.get(id);
		if ( popup != null ) {
			if (animate) popup.acknowledgeAndClose();
			else popup.acknowledgeAndCloseWOAnimation();
		}
	}
	
	/**
	 * Show the specified popup in the specified target.
	 * 
	 * @param id
	 * @param target
	 * @param forceShow
	 */
	public void showPopup(String id, PopupTarget target, boolean forceShow) {
		// popups can be suppressed completely via a system property
		if( Boolean.getBoolean("skip.codemix.show.popups") ){
			return;
		}
		
		PopupDefinition def = availablePopups.get(id);
		if (def == null) {
			PopupsPlugin
					.getDefault()
					.
					log(
							"Unable to open requested popup with ID "
									+ id);
			return;
		}
		if (target == null)
			return;

		// ONCE popups that were acknowledged before stay hidden unless forced or
		// codemix.all.popups is set.
		if (!forceShow && def.showPopup != ShowPopupMode.ALWAYS && acknowledgedTips.contains(id)
				&& !showAllPopups) {
			return;
		}

		// Don't-show-again is bypassed only by forceShow, not by codemix.all.popups.
		if (!forceShow && dontShowAgain.contains(id)){
			return;
		}

		// At most one live popup per ID. A disposed one is dropped and rebuilt.
		Popup popup = activePopups.get(id);
		// the existing popup has been disposed, remove it
		if (popup != null) {
			if (popup.isDisposed()) {
				popup = null;
			}
		}
		// if we have no popup, time to make a new one
		if (popup == null) {
			// we have to pass the target parent shell in.
			if (target.getParentShell() == null)
				return;
			// Without a parent shell nothing is created or recorded.
			popup = new Popup(id, def.createContentProvider(), target);
			activePopups.put(id, popup);
		}
		if (popup != null) {
			popup.setVisible(true);
		}
	}

	/**
	 * ALWAYS entries come first in ID order, then acknowledged WHEN_SHOWN entries in set order.
	 * Contributors get the list last and may change it.
	 */
	public List<PopupDefinition> getPopupHistory() {
		List<PopupDefinition> history = new ArrayList<PopupDefinition>();
		for (PopupDefinition next : availablePopups.values()) {
			if (next.showInHistory == ShowInHistoryMode.ALWAYS) {
				history.add(next);
			}
		}
		for (String next : acknowledgedTips) {
			PopupDefinition match = availablePopups.get(next);
			// found an acknowledged popup def?
			if (match != null) {
				// does it want to be shown in the history once seen?
				if (match.showInHistory == ShowInHistoryMode.WHEN_SHOWN) {
					// is it already in the history list?
					if (!history.contains(match)) {
						// no, we add it.
						history.add(match);
					}
				}
			}
		}
		
		for( IPopupHistoryContributor contributor : historyContributors ) {
			contributor.contributeToHistory(history);
		}
		
		return history;
	}

	public void addHistoryContributor(IPopupHistoryContributor contributor) {
		historyContributors.add(contributor);
	}
	
	/**
	 * Stores the IDs comma-joined with a trailing comma, e.g. {a, b} gives "a,b,". The value goes
	 * into both configuration and instance scope. Flush failures are ignored, so the value may
	 * only be held in memory.
	 */
	private void saveAcknowledgedTips() {
		StringBuilder sb = new StringBuilder();
		for (String id : acknowledgedTips) {
			sb.append(id);
			sb.append(",");
		}
		confScopePrefs.put(PREF_ACKNOWLEDGED_TIPS, sb.toString());
		try {
			confScopePrefs.flush();
		} catch (BackingStoreException e) {
			// NOP
		}
		instanceScopePrefs.put(PREF_ACKNOWLEDGED_TIPS, sb.toString());
		
		try {
			instanceScopePrefs.flush();
		} catch (BackingStoreException e) {
			// NOP
		}
	}
	
	private void saveDontShowAgain() {
		StringBuilder sb = new StringBuilder();
		for (String id : dontShowAgain) {
			sb.append(id);
			sb.append(",");
		}
		confScopePrefs.put(PREF_DONT_SHOW_AGAIN, sb.toString());
		try {
			confScopePrefs.flush();
		} catch (BackingStoreException e) {
			// NOP
		}
		instanceScopePrefs.put(PREF_DONT_SHOW_AGAIN, sb.toString());
		
		try {
			instanceScopePrefs.flush();
		} catch (BackingStoreException e) {
			// NOP
		}		
	}
	
	/**
	 * Loads the union of both scopes. StringTokenizer skips empty tokens, so the trailing comma
	 * and an empty value add nothing. The instance value is parsed only when it differs from the
	 * configuration value.
	 */
	private void retrieveAcknowledgedTips() {
		acknowledgedTips = new HashSet<String>();
		String fromConfDisplayed = confScopePrefs.get(PREF_ACKNOWLEDGED_TIPS, null);
		if( fromConfDisplayed != null ){
			StringTokenizer st = new StringTokenizer(fromConfDisplayed, ",");
			while( st.hasMoreTokens() ){
				acknowledgedTips.add(st.nextToken());
			}
		}
		
		String fromInstanceDisplayed = instanceScopePrefs.get(PREF_ACKNOWLEDGED_TIPS, null);
		if( fromInstanceDisplayed != null && ! fromInstanceDisplayed.equals(fromConfDisplayed)){
			StringTokenizer st = new StringTokenizer(fromInstanceDisplayed, ",");
			while( st.hasMoreTokens() ){
				acknowledgedTips.add(st.nextToken());
			}
		}
	}

	/**
	 * Same format and merge rules as retrieveAcknowledgedTips.
	 */
	private void retrieveDontShowAgain() {
		dontShowAgain = new HashSet<String>();
		String fromConfDontShow = confScopePrefs.get(PREF_DONT_SHOW_AGAIN, null);
		if( fromConfDontShow != null ){
			StringTokenizer st = new StringTokenizer(fromConfDontShow, ",");
			while( st.hasMoreTokens() ){
				dontShowAgain.add(st.nextToken());
			}
		}
		
		String fromInstanceDontShow = instanceScopePrefs.get(PREF_DONT_SHOW_AGAIN, null);
		if( fromInstanceDontShow != null && ! fromInstanceDontShow.equals(fromConfDontShow) ){
			StringTokenizer st = new StringTokenizer(fromInstanceDontShow, ",");
			while( st.hasMoreTokens() ){
				dontShowAgain.add(st.nextToken());
			}
		}
	}
	
	/**
	 * An element that fails to load, or lacks the show-popup or show-in-history attribute or has
	 * an unknown value, is logged and skipped. Hyphens map to underscores, e.g. "when-shown"
	 * becomes WHEN_SHOWN.
	 */
	private void retrieveInfoPopups() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = reg
				.getConfigurationElementsFor("com.privavik.eclipse.intro.popups.infopopup");
		for (IConfigurationElement nextElement : elements) {
			PopupDefinition def = new PopupDefinition();
			def.id = nextElement.getAttribute("id");
			try {
				// Instantiated once here only to check that the class loads; the instance is
				// discarded.
				IPopupContent content = (IPopupContent) nextElement
						.createExecutableExtension("class");
				def.ce = nextElement;
				def.showPopup = ShowPopupMode.valueOf(nextElement.getAttribute("show-popup").toUpperCase().replace('-', '_' ));
				def.showInHistory = ShowInHistoryMode.valueOf(nextElement.getAttribute("show-in-history").toUpperCase().replace('-', '_' ));
			} catch (CoreException | RuntimeException e) {
				PopupsPlugin.getDefault().log(
						"Unable to prepare popup for " + def.id, e);
				continue;
			}
			availablePopups.put(def.id, def);
		}
	
	}

	/**
	 * Records and saves only the first acknowledgement of a known ID. Popups whose history mode is
	 * ALWAYS are recorded only when they are shown once.
	 */
	void trackAcknowledgedPopup(String id) {
		PopupDefinition def = availablePopups.get(id);
		// if it is not meant to be shown all the time and we haven't seen it
		// yet, the current close is the first acknowledge
		// we keep track of this and remember it in preferences
		if (def != null && !acknowledgedTips.contains(id)) {
			if( def.showInHistory != ShowInHistoryMode.ALWAYS || def.showPopup == ShowPopupMode.ONCE ){
				acknowledgedTips.add(id);
				saveAcknowledgedTips();
			}
		}
	}
	
	public boolean hasBeenacknowledgedBefore(String id) {
		return acknowledgedTips.contains(id);
	}
	
	/**
	 * Persisted immediately to both preference scopes.
	 */
	public void dontShowAgain(String id) {
		dontShowAgain.add(id);
		saveDontShowAgain();
	}
}

package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Helper class to manage the status of ControlPanel elements
 * Takes care of saving status, separating primary and secondary 
 * elements.
 *
 */
public class PanelsManager {

	/**
	 * Panel ID to weight. Weights set the display order in the getters. setPrimary moves an ID
	 * from one map to the other, so an ID sits in one map at a time.
	 */
	private Map<String, Double> primaryPanels;
	private Map<String, Double> secondaryPanels;
	private static final String PREF_PRIMARY_SUFIX = "primary-panels";
	private static final String PREF_SECONDARY_SUFIX = "secondary-panels";
	private IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
	private String primaryPanelsPref = PREF_PRIMARY_SUFIX;
	private String secondaryPanelsPref = PREF_SECONDARY_SUFIX;

	public PanelsManager() {
		init();
	}

	/**
	 * Saved JSON maps take priority. Defaults then add only panels that appear in neither saved
	 * map.
	 */
	private void init() {
		// retrieve the saved status
		String primaryJson = prefs.get(primaryPanelsPref, null);
		if (primaryJson != null)
			primaryPanels = JsonUtil.GSON.fromJson(primaryJson, new TypeToken<HashMap<String, Double>>() {
			}.getType());
		else
			primaryPanels = new HashMap<String, Double>();

		String secondaryJson = prefs.get(secondaryPanelsPref, null);
		if (secondaryJson != null)
			secondaryPanels = JsonUtil.GSON.fromJson(secondaryJson, new TypeToken<HashMap<String, Double>>() {
			}.getType());
		else
			secondaryPanels = new HashMap<String, Double>();

		loadDefaults(false);
	}

	/**
	 * With override true, saved state is discarded and both maps are rebuilt from factory
	 * defaults. With false, existing placements and weights are kept.
	 */
	private void loadDefaults(boolean override) {
		if (override) {
			primaryPanels = new HashMap<String, Double>();
			secondaryPanels = new HashMap<String, Double>();
		}
		// take care or other new panels not present in the main list
		Set<String> defaultPrimaryPanels = ControlPanelFactory.getInstance().getDefaultPrimaryPanels();
		for (IPanelElement element : ControlPanelFactory.getInstance().getAvailablePanels().values()) {
			if (!override && (primaryPanels.containsKey(element.getID()) || secondaryPanels.containsKey(element.getID())))
				continue;
			if (defaultPrimaryPanels.contains(element.getID())) {
				primaryPanels.put(element.getID(),
						ControlPanelFactory.getInstance().getDefaultWeightFor(element.getID()));
			} else {
				secondaryPanels.put(element.getID(),
						ControlPanelFactory.getInstance().getDefaultWeightFor(element.getID()));
			}
		}
	}

	/**
	 * return the list of the primary (visible) panels
	 * 
	 * @return
	 */
	public Set<IPanelElement> getPrimaryPanels() {
		// The TreeSet treats a comparator result of 0 as a duplicate. Weights must therefore
		// differ within a map, or panels with equal weight collapse into one entry.
		Set<IPanelElement> panels = new TreeSet<IPanelElement>(new Comparator<IPanelElement>() {
			@Override
			public int compare(IPanelElement e1, IPanelElement e2) {
				return primaryPanels.get(e1.getID()).compareTo(primaryPanels.get(e2.getID()));
			}
		});
		// Driving the loop from available panels skips saved IDs that no longer have a panel.
		for (IPanelElement element : ControlPanelFactory.getInstance().getAvailablePanels().values()) {
			if (primaryPanels.containsKey(element.getID()))
				panels.add(element);
		}
		return panels;
	}

	/**
	 * return the list of the secondary (hidden and accessible through the 'more'
	 * button) panels
	 * 
	 * @return
	 */
	public Set<IPanelElement> getSecondaryPanels() {
		Set<IPanelElement> panels = new TreeSet<IPanelElement>(new Comparator<IPanelElement>() {
			@Override
			public int compare(IPanelElement e1, IPanelElement e2) {
				return secondaryPanels.get(e1.getID()).compareTo(secondaryPanels.get(e2.getID()));
			}
		});
		for (IPanelElement element : ControlPanelFactory.getInstance().getAvailablePanels().values()) {
			if (secondaryPanels.containsKey(element.getID()))
				panels.add(element);
		}
		return panels;
	}

	/**
	 * set the panel weight. This is used to recreate the same layout. During
	 * modifications use the setPrimary() methods.
	 * 
	 * @param id
	 * @param weight
	 */
	public void setPanelWeight(String id, double weight) {
		// An ID not already primary is stored as secondary, even if it is in neither map.
		if (primaryPanels.containsKey(id))
			primaryPanels.put(id, weight);
		else
			secondaryPanels.put(id, weight);

	}

	public double getPanelWeight(String id) {
		Double weight = primaryPanels.get(id);
		if (weight != null)
			return weight;
		// Unboxing throws NullPointerException when the ID is in neither map.
		return secondaryPanels.get(id);
	}

	/**
	 * set a panel as primiary or secondary
	 * 
	 * @param id
	 * @param primary
	 */
	public void setPrimary(String id, boolean primary) {
		// Moving a panel carries its weight from the other map.
		if (primary) {
			if (!primaryPanels.containsKey(id))
				primaryPanels.put(id, secondaryPanels.remove(id));
		} else {
			if (!secondaryPanels.containsKey(id))
				secondaryPanels.put(id, primaryPanels.remove(id));
		}
	}

	/**
	 * return true if the panel is a primary panel
	 * 
	 * @param id
	 * @return
	 */
	public boolean isPrimary(String id) {
		return primaryPanels.containsKey(id);
	}

	/**
	 * save the panels to the persistent store
	 */
	public void persist() {
		// Both maps are saved as JSON. A failed flush is ignored, so the values stay in the
		// preference node but may not be written to disk.
		prefs.put(primaryPanelsPref, JsonUtil.GSON.toJson(primaryPanels));
		prefs.put(secondaryPanelsPref, JsonUtil.GSON.toJson(secondaryPanels));
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	/**
	 * Defaults are written out immediately, replacing any saved layout.
	 */
	public void restoreDefaults() {
		loadDefaults(true);
		persist();
	}

}

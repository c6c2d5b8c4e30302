package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.j2eedt.ui.J2EEUICore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Allows for selection of an specific facet version in a combo-box filtering
 * the invalid combinations.
 * 
 */
public class FacetConfigurationCombo extends FacetConfigurationControl {

	/**
	 * Null until createSelectionControl runs; every method that reads it checks for null first.
	 */
	protected Combo combo;
	/**
	 * Maps a position in the combo to an index into comboItems and facetVersions, because only
	 * enabled entries are listed. Example: if only entries 0 and 2 are enabled, itemsMap starts
	 * {0, 2}.
	 */
	protected int[] itemsMap;
	private String comboItems[];
	protected IProjectFacetVersion facetVersions[];
	/**
	 * An index into comboItems, not into the combo. It changes only when the user picks an entry,
	 * so a choice hidden by one refresh comes back once it is enabled again.
	 */
	protected int lastSelected;
	/**
	 * Scratch list for the visible captions, reused on every refresh.
	 */
	private ArrayList<String> visibleCaptions;

	/**
	 * Creates a combo box for the facet version selection.
	 * 
	 * @param caption
	 *            the label for the combo box
	 * @param dataModelFacetId
	 *            the facet Id corresponding to the data model used for the
	 *            version string or null if not needed
	 * @param comboItems
	 *            the entries for the combo box
	 * @param facetVersions
	 *            the versions that correspond to the same position in the combo
	 *            box
	 * @param defaultSelection
	 *            the default combo box selection
	 */
	public FacetConfigurationCombo(String caption, String dataModelFacetId,
			String comboItems[], IProjectFacetVersion[] facetVersions,
			int defaultSelection) {
		super(caption, dataModelFacetId);
		this.comboItems = comboItems;
		this.facetVersions = facetVersions;
		this.lastSelected = defaultSelection;
	}

	/**
	 * Creates a combo box for the facet version selection for the given facet.
	 * 
	 * @param caption
	 *            the label for the combo box
	 * @param facet
	 *            the facet whose versions will populate the combo box
	 * @param notSelectedCaption
	 *            the first entry in the combo box if it accepts null to be
	 *            selected (when facet is not selected) or null if not optional
	 * @param selectDefault
	 *            if the default (recommended) version of the facet must be
	 *            selected
	 */
	public FacetConfigurationCombo(String caption, IProjectFacet facet,
			String notSelectedCaption, boolean selectDefault) {
		// When a not-selected caption is given, no data model facet id is passed, so updateModel
		// never writes this version.
		super(caption,
				notSelectedCaption != null ? null : facet.getId());
		try {
			this.lastSelected = 0;
			boolean optional = notSelectedCaption != null;
			IProjectFacetVersion defaultFacet = facet.getDefaultVersion();
			List<IProjectFacetVersion> versions = facet.getSortedVersions(true);
			int shift = 0;
			if (optional) {
				shift = 1;
			}
			// The optional entry takes slot 0 and moves every version one place right. Example:
			// three versions plus a caption give arrays of length four, with the versions at 1 to
			// 3.
			facetVersions = new IProjectFacetVersion[versions.size() + shift];
			comboItems = new String[facetVersions.length];
			if (optional) {
				facetVersions[0] = null;
				comboItems[0] = notSelectedCaption;
			}
			for (int i = shift; i < comboItems.length; i++) {
				IProjectFacetVersion pf = versions.get(i - shift);
				facetVersions[i] = pf;
				comboItems[i] = pf.getVersionString();
				// Compared by identity against the facet's default version; without a match
				// lastSelected stays 0.
				if (selectDefault && defaultFacet == pf) {
					lastSelected = i;
				}
			}
		} catch (CoreException e) {
			J2EEUICore.getDefault().log(e.getStatus());
			// Both arrays are left empty, so the combo shows no entries and
			// getSelectedFacetVersion returns null.
			facetVersions = new IProjectFacetVersion[0];
			comboItems = new String[0];
		}
	}

	@Override
	protected void createSelectionControl(Composite parent) {
		combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		combo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (FacetConfigurationCombo.this.combo.getSelectionIndex() >= 0) {
					// Stores the original index, translated through itemsMap.
					lastSelected = itemsMap[FacetConfigurationCombo.this.combo
							.getSelectionIndex()];
					FacetConfigurationCombo.this.modified();
				}
			}

			// A default selection is handled the same as a normal selection.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		// Sized for the case where every entry is enabled; after a refresh only the first
		// visibleCaptions.size() slots are valid.
		itemsMap = new int[comboItems.length];
		visibleCaptions = new ArrayList<String>(comboItems.length);
	}

	@Override
	public IProjectFacetVersion getSelectedFacetVersion() {
		// Null before the control exists, when nothing is selected, or when the not-selected entry
		// (a null version) is chosen.
		return combo != null && combo.getSelectionIndex() >= 0 ? facetVersions[itemsMap[combo
				.getSelectionIndex()]]
				: null;
	}

	@Override
	public void updateSelectionEnablement(Set<IProjectFacetVersion> configuredFacets) {
		if (combo != null) {
			int j = 0;
			int bestCandidate = -1;
			int bestCandidateMapped = -1;
			visibleCaptions.clear();
			for (int i = 0; i < comboItems.length; i++) {
				IProjectFacetVersion fv = facetVersions[i];
				// The null not-selected entry is always enabled. A real version needs an install
				// action for the configured facets and must not conflict with any of them. With a
				// null set, only the null entry is enabled.
				boolean enable = fv == null;
				if (configuredFacets != null && !enable) {
					try {
						enable = fv.getActionDefinition(configuredFacets,
								IFacetedProject.Action.Type.INSTALL) != null;
						for (Iterator<IProjectFacetVersion> it = configuredFacets
								.iterator(); it.hasNext() && enable;) {
							enable = !it.next().conflictsWith(fv);
						}
					} catch (CoreException e) {
					}
				}
				if (enable) {
					visibleCaptions.add(comboItems[i]);
					// Moves forward until it reaches or passes lastSelected. The result is
					// lastSelected if it is enabled, else the next enabled entry after it, else
					// the last enabled one. Example: with 0, 2 and 5 enabled and lastSelected 3,
					// the result is 5.
					if (bestCandidate < lastSelected) {
						bestCandidate = i;
						bestCandidateMapped = j;
					}
					itemsMap[j++] = i;
				}
			}
			combo.setItems(visibleCaptions.toArray(new String[visibleCaptions.size()]));
			// With no enabled entry the combo stays empty and unselected.
			if (bestCandidateMapped >= 0) {
				combo.select(bestCandidateMapped);
			}
		}
	}
}

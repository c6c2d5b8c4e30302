package com.privavik.eclipse.j2eedt.facet.ui;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Allows for selection of an specific facet version in a group of radio buttons
 * filtering the invalid combinations.
 * 
 */
public class FacetConfigurationRadioGroup extends FacetConfigurationControl {

	/**
	 * Created in createSelectionControl and null before that; every method checks for null first.
	 */
	private MESelectionButtonDialogFieldGroup versionSelection;
	private String radioCaptions[];
	private IProjectFacetVersion facetVersions[];
	/**
	 * An index into radioCaptions and facetVersions. Buttons map one to one to entries, unlike the
	 * combo, which drops disabled entries.
	 */
	private int lastSelected;

	/**
	 * Creates a group of radio buttons for the facet version selection.
	 * 
	 * @param caption
	 *            the label for the group
	 * @param dataModelFacetId
	 *            the facet Id corresponding to the data model used for the
	 *            version string or null if not needed
	 * @param radioCaptions
	 *            the labels of each button
	 * @param facetVersions
	 *            valid facet versions
	 * @param defaultSelection
	 *            the button selected by default
	 */
	public FacetConfigurationRadioGroup(String caption, String dataModelFacetId,
			String radioCaptions[], IProjectFacetVersion[] facetVersions,
			int defaultSelection) {
		super(caption, dataModelFacetId);
		this.radioCaptions = radioCaptions;
		this.facetVersions = facetVersions;
		this.lastSelected = defaultSelection;
	}

	/**
	 * Creates a group of radio button for the fixed selection of the version of
	 * the facet. The first button can be used for offering a selection with the
	 * label {@code notSelectedCaption}
	 * 
	 * @param caption
	 *            the label for the configuration
	 * @param facet
	 *            the facet that populates the version selection
	 * @param notSelectedCaption
	 *            the caption of the first option to select in case no facet is
	 *            selected or null if not desired
	 * @param selectDefault
	 *            if the recommended facet version should be automatically
	 *            selected
	 */
	public FacetConfigurationRadioGroup(String caption, IProjectFacet facet,
			String notSelectedCaption, boolean selectDefault) {
		// When a not-selected caption is given, no data model facet id is passed, so updateModel
		// never writes this version.
		super(caption, notSelectedCaption != null ? null : facet.getId());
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
			// two versions plus a caption give arrays of length three.
			facetVersions = new IProjectFacetVersion[versions.size() + shift];
			radioCaptions = new String[facetVersions.length];
			if (optional) {
				facetVersions[0] = null;
				radioCaptions[0] = notSelectedCaption;
			}
			for (int i = shift; i < radioCaptions.length; i++) {
				IProjectFacetVersion pf = versions.get(i - shift);
				facetVersions[i] = pf;
				// Captions come from the version's toString, not from getVersionString as in the
				// combo.
				radioCaptions[i] = pf.toString();
				// Compared by identity against the default version; without a match lastSelected
				// stays 0.
				if (selectDefault && defaultFacet == pf) {
					lastSelected = i;
				}
			}
		} catch (CoreException e) {
			J2EEUICore.getDefault().log(e.getStatus());
			// Empty arrays produce no buttons, and getSelectedFacetVersion then returns null.
			facetVersions = new IProjectFacetVersion[0];
			radioCaptions = new String[0];
		}
	}

	@Override
	public IProjectFacetVersion getSelectedFacetVersion() {
		return versionSelection != null
				&& versionSelection.getSelectedIndex() >= 0 ? facetVersions[versionSelection
				.getSelectedIndex()]
				: null;
	}

	@Override
	protected void createSelectionControl(Composite parent) {
		versionSelection = new MESelectionButtonDialogFieldGroup(SWT.RADIO,
				radioCaptions, radioCaptions.length);
		// The wrapper keeps all buttons inside a single cell of the group's two-column grid.
		Composite wrapper = new Composite(parent, SWT.NONE);
		wrapper.setLayout(new GridLayout(3, false));
		wrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		versionSelection.doFillIntoGrid(wrapper, 3);
		versionSelection.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				// Events that leave no button selected are ignored, so lastSelected keeps the last
				// real choice.
				if (versionSelection.getSelectedIndex() >= 0) {
					lastSelected = versionSelection.getSelectedIndex();
					modified();
				}
			}
		});
	}

	@Override
	public void updateSelectionEnablement(Set<IProjectFacetVersion> configuredFacets) {
		if (versionSelection != null) {
			int bestCandidate = -1;
			for (int i = 0; i < radioCaptions.length; i++) {
				// Every button is cleared first, so at most bestCandidate ends up selected; if
				// none is enabled, none stays selected.
				versionSelection.setSelection(i, false);
				IProjectFacetVersion fv = facetVersions[i];
				// The null entry is always enabled. A real version needs an install action and no
				// conflict with the configured facets.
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
				versionSelection.enableSelectionButton(i, enable);
				// Keeps lastSelected if it is enabled, else the next enabled button after it, else
				// the last enabled one. Example: with 1 and 4 enabled and lastSelected 2, button 4
				// is selected.
				if (enable && bestCandidate < lastSelected) {
					bestCandidate = i;
				}
			}
			if (bestCandidate >= 0) {
				versionSelection.setSelection(bestCandidate, true);
			}
		}
	}
}

/*
 * Builds the Tern validation page, which lists one severity combo per parser option, grouped into
 * a "syntax" twistie and an "HTML/JSP" twistie inside a scrolled body. Combo creation, the fCombos
 * and fExpandables lists and the ComboData values come from the superclass. A saved severity is
 * the global preference value, overridden by the matching entry in the working copy's
 * parse-options JSON when one exists. storeValues writes either to the first global scope, then
 * flushes and disposes all servers, or to the working copy's parse options, then saves and
 * disposes the project's server. Twistie expansion states are kept in a dialog-settings section
 * between openings of the page.
 */
package com.privavik.eclipse.javascript.tern.preferences;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.util.Iterator;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.wst.jsdt.internal.ui.preferences.ScrolledPageContent;
import org.osgi.service.prefs.BackingStoreException;

import tern.ParserOption;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.IWorkingCopy;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.ui.TernUIPlugin;

public class TernValidationPreferencesPage extends
		AbstractValidationSettingsPage {

	public static final String PROPERTY_PAGE_ID = "tern.eclipse.ide.ui.properties.validation";
	public static final String PREFERENCE_PAGE_ID = "tern.eclipse.ide.ui.preferences.validation";

	/**
	 * Section that dispose writes the expansion states into and createCommonContents reads them
	 * back from.
	 */
	private static final String SETTINGS_SECTION_NAME = "TernValidationSeverities"; //$NON-NLS-1$

	private PixelConverter fPixelConverter;

	@Override
	protected Control createCommonContents(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		page.setLayout(layout);
		fPixelConverter = new PixelConverter(parent);

		Composite content = createValidationSection(page);

		IDialogSettings dialogSettings = getDialogSettings();
		// Has to come after createValidationSection, because the states are restored onto the
		// twisties that it added to fExpandables.
		restoreSectionExpansionStates(dialogSettings
				.getSection(SETTINGS_SECTION_NAME));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Height hint of 20 character rows in the parent's font, applied to the composite returned
		// by createValidationSection.
		gridData.heightHint = fPixelConverter.convertHeightInCharsToPixels(20);
		content.setLayoutData(gridData);

		return page;
	}

	protected Composite createValidationSection(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		ScrolledPageContent pageContent = new ScrolledPageContent(parent);
		pageContent.setLayoutData(new GridData(GridData.FILL_BOTH));
		pageContent.setExpandHorizontal(true);
		pageContent.setExpandVertical(true);
		final Composite body = pageContent.getBody();
		body.setLayout(layout);
		// The description label spans both columns of the body grid.
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1);
		gd.horizontalIndent = 0;
		Label description = new Label(body, SWT.NONE);
		description
				.setText("Select the severity level for the following validation problems:"); //$NON-NLS-1$
		description.setFont(pageContent.getFont());
		description.setLayoutData(gd);
		// Three columns so that each option row fills the grid: its label spans 2 and its combo
		// takes the third.
		int columns = 3;
		ExpandableComposite twistie = createTwistie(body, "Parser Options", columns);
		ParserOption[] values = ParserOption.values();
		// The inner grid lives inside the twistie; the parent argument only supplies the font.
		Composite inner = createInnerComposite(parent, twistie, columns);
		// Only SYNTAX options go into this group; options from other groups get no combo here.
		if (values != null) {
			for (ParserOption parserOption : values) {
				if (parserOption.getGroup() == ParserOption.Group.SYNTAX) {
					createCombo(inner, parserOption);
				}
			}
		}
		twistie = createTwistie(body, "JavaScript in HTML Options", columns);
		inner = createInnerComposite(parent, twistie, columns);
		if (values != null) {
			for (ParserOption parserOption : values) {
				if (parserOption.getGroup() == ParserOption.Group.HTML_JSP) {
					createCombo(inner, parserOption);
				}
			}
		}
		return parent;
	}

	private Composite createInnerComposite(Composite parent,
			ExpandableComposite twistie, int columns) {
		Composite inner = new Composite(twistie, SWT.NONE);
		inner.setFont(parent.getFont());
		inner.setLayout(new GridLayout(columns, false));
		twistie.setClient(inner);
		return inner;
	}

	protected Combo createCombo(Composite parent, ParserOption parserOption) {
		return addComboBox(parent, parserOption, 0);
	}

	protected Combo addComboBox(Composite parent, ParserOption parserOption,
			int indent) {
		// Spans 2 of the inner grid's 3 columns, leaving the third for the combo.
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1);
		gd.horizontalIndent = indent;

		Label labelControl = new Label(parent, SWT.LEFT);
		labelControl.setFont(JFaceResources.getDialogFont());
		labelControl.setText(parserOption.getLabel());
		labelControl.setToolTipText(parserOption.getDescription());
		labelControl.setLayoutData(gd);

		// The key name is the one later passed back to getDefaultSeverity, which looks up its
		// ParserOption by that name.
		Combo comboBox = newComboControl(parent, parserOption.getKeyName(),
				parserOption.getSeverityLevels(), parserOption
						.getSeverityNames());
		comboBox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		return comboBox;
	}

	/*
	 * Creates an expanded twistie section spanning the given number of
	 * columns and registers it for expansion-state persistence and scrolling.
	 */
	protected ExpandableComposite createTwistie(Composite parent, String label,
			int nColumns) {
		ExpandableComposite excomposite = new ExpandableComposite(parent, 0,
				ExpandableComposite.TWISTIE
						| ExpandableComposite.CLIENT_INDENT);
		excomposite.setText(label);
		excomposite.setExpanded(true);
		excomposite.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT));

		excomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, nColumns, 1));
		excomposite.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				expandedStateChanged((ExpandableComposite) e.getSource());
			}
		});
		fExpandables.add(excomposite);

		makeScrollableCompositeAware(excomposite);
		return excomposite;
	}

	@Override
	protected int getSavedSeverity(String key) {
		// Example: the global scopes hold 1 for a key and the working copy's parse options hold 2,
		// giving 2; if the key is missing from the JSON, 1 is kept.
		IWorkingCopy wc = getWorkingCopy();
		IScopeContext[] contexts = createGlobalScopes();
		int severity = fPreferencesService.getInt(getPreferenceNodeQualifier(),
				key, getDefaultSeverity(key), contexts);
		if (wc != null) {
			JsonObject parseOptions = wc.getParseOptions();
			if (parseOptions != null) {
				severity = parseOptions.getInt(key, severity);
			}
		}
		return severity;
	}

	@Override
	public void dispose() {
		// Stored before super.dispose(), while the twisties still exist, in a fresh section under
		// the same name.
		IDialogSettings dialogSettings = getDialogSettings();
		IDialogSettings section = dialogSettings
				.addNewSection(SETTINGS_SECTION_NAME);
		storeSectionExpansionStates(section);
		super.dispose();
	}

	@Override
	protected String getPreferenceNodeQualifier() {
		return TernCorePlugin.getDefault().getBundle().getSymbolicName();
	}

	@Override
	protected String getPreferencePageID() {
		return PREFERENCE_PAGE_ID;
	}

	@Override
	protected String getProjectSettingsKey() {
		return "validation-use-project-settings";
	}

	@Override
	protected String getPropertyPageID() {
		return PROPERTY_PAGE_ID;
	}

	protected IDialogSettings getDialogSettings() {
		return TernUIPlugin.getDefault().getDialogSettings();
	}

	@Override
	public void init(IWorkbench workbencsh) {
	}

	@Override
	protected int getDefaultSeverity(String key) {
		// The default comes from the ParserOption whose key name matches.
		return ParserOption.findByKeyName(key).getDefaultSeverity();
	}

	@Override
	protected void updateProjectSettingsEnabled() {
	}

	@Override
	protected boolean isProjectSettingsEnabled() {
		// Project settings count as enabled exactly when the working copy has parse options, which
		// storeValues clears when element settings are off.
		IWorkingCopy wc = getWorkingCopy();
		// XXX - what about default settings: e.g. from index.htm's
		if (wc != null && wc.getParseOptions() != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void storeValues() {
		// With no combos there is nothing to write, so neither the servers nor the working copy
		// are touched.
		if (fCombos == null || fCombos.size() == 0) {
			return;
		}
		try {
			Iterator it = fCombos.iterator();
			IWorkingCopy wc = getWorkingCopy();
			if (wc == null) {
				IScopeContext[] contexts = createGlobalScopes();
				while (it.hasNext()) {
					Combo combo = (Combo) it.next();
					ComboData data = (ComboData) combo.getData();
					// Updating originalSeverity after the write makes the combo's saved baseline
					// match what was just stored.
					if (data.getKey() != null) {
						contexts[0].getNode(getPreferenceNodeQualifier())
								.putInt(data.getKey(), data.getSeverity());
						data.originalSeverity = data.getSeverity();
					}
				}
				// Each scope is flushed separately and a BackingStoreException is swallowed, so
				// one failing scope does not stop the others.
				for (int i = 0; i < contexts.length; i++) {
					try {
						contexts[i].getNode(getPreferenceNodeQualifier())
								.flush();
					} catch (BackingStoreException e) {
					}
				}
				// Global values apply to every project, so all servers are disposed rather than a
				// single project's.
				TernResourcesManager.disposeAllServers();
				return;
			}
			// With element settings on, severities go into the working copy's JSON, which is
			// created first if absent. With them off, the parse options are cleared so reads fall
			// back to the global scopes.
			if (isElementSettingsEnabled()) {
				JsonObject options = wc.getParseOptions();
				if (options == null) {
					options = new JsonObject();
					wc.setParseOptions(options);
				}
				while (it.hasNext()) {
					Combo combo = (Combo) it.next();
					ComboData data = (ComboData) combo.getData();
					if (data.getKey() != null) {
						options.set(data.getKey(), data.getSeverity());
						data.originalSeverity = data.getSeverity();
					}
				}
			} else {
				wc.setParseOptions(null);
			}
			saveWorkingCopy();
			getTernProject().disposeServer();
		} catch (Exception ex) {
			JSPlugin.getDefault().log(ex);
		}
	}

	@Override
	protected void performDefaults() {
		// Severities are reset before the superclass default handling runs.
		resetSeverities();
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		boolean result = super.performOk();
		// Stores after the superclass OK handling, and the superclass result is returned whatever
		// storeValues does.
		this.storeValues();
		return result;
	}

}

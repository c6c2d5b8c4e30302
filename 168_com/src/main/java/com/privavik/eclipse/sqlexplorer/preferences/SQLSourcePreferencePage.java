/*
 * Builds a preference page with one formatting group: two radio buttons choose tab or space
 * indentation, and a read-only spinner sets the indentation size from 0 to 16. The widgets are
 * filled from the plugin preference store keys "indentationChar" and "indentationSize", either
 * from current values or from store defaults. On OK they are written back and the plugin
 * preferences are saved. The grammar-constraint hooks are empty, so only the formatting group
 * takes part.
 */
package com.privavik.eclipse.sqlexplorer.preferences;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.wst.sse.ui.internal.preferences.ui.AbstractPreferencePage;

/**
 * Registers itself as the spinner's ModifyListener, so spinner edits reach the listener methods
 * inherited from the superclass.
 */
public class SQLSourcePreferencePage extends AbstractPreferencePage
		implements ModifyListener, SelectionListener, IWorkbenchPreferencePage {
	protected Button fIndentUsingTabs;
	private Button fIndentUsingSpaces;
	private Spinner fIndentationSize;
	/**
	 * Upper spinner bound; the spinner cannot show a value above 16.
	 */
	private final int MAX_INDENTATION_SIZE = 16;
	/**
	 * Lower spinner bound, so zero indentation is allowed.
	 */
	private final int MIN_INDENTATION_SIZE = 0;

	protected Preferences getModelPreferences() {
		return SQLExplorerPlugin.getDefault().getPluginPreferences();
	}

	protected Control createContents(Composite parent) {
		// The superclass builds the container, and the cast relies on it returning a Composite.
		Composite composite = (Composite) super.createContents(parent);

		// The group is built before loadPreferences runs, so the radio button and spinner fields
		// are set by then.
		createContentsForFormattingGroup(composite);

		setSize(composite);
		loadPreferences();

		return composite;
	}

	/**
	 * The widgets are reset to the store defaults first, then validated and enabled, and only then
	 * does the superclass reset run.
	 */
	protected void performDefaults() {
		performDefaultsForFormattingGroup();
		validateValues();
		enableValues();

		super.performDefaults();
	}

	protected void initializeValues() {
		initializeValuesForFormattingGroup();
	}

	protected void storeValues() {
		storeValuesForFormattingGroup();
	}

	protected IPreferenceStore doGetPreferenceStore() {
		return SQLExplorerPlugin.getDefault().getPreferenceStore();
	}

	protected void doSavePreferenceStore() {
		SQLExplorerPlugin.getDefault().savePluginPreferences();
	}

	protected void createContentsForFormattingGroup(Composite parent) {
		// Two columns: each radio button spans both, so it gets its own row, while the label and
		// spinner share the third row.
		Group formattingGroup = createGroup(parent, 2);
		formattingGroup.setText(Messages.SQLSourcePreferencePage_formatting);

		fIndentUsingTabs = createRadioButton(formattingGroup,
				Messages.SQLSourcePreferencePage_radio_indent_tabs);
		((GridData) fIndentUsingTabs.getLayoutData()).horizontalSpan = 2;

		fIndentUsingSpaces = createRadioButton(formattingGroup,
				Messages.SQLSourcePreferencePage_radio_indent_spaces);
		((GridData) fIndentUsingSpaces.getLayoutData()).horizontalSpan = 2;

		createLabel(formattingGroup, Messages.SQLSourcePreferencePage_label_indentation_size);
		// READ_ONLY stops typed input, so the value only changes through the arrows or
		// setSelection.
		fIndentationSize = new Spinner(formattingGroup, SWT.BORDER | SWT.READ_ONLY);

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		fIndentationSize.setLayoutData(gd);
		fIndentationSize.setMinimum(MIN_INDENTATION_SIZE);
		fIndentationSize.setMaximum(MAX_INDENTATION_SIZE);
		fIndentationSize.setIncrement(1);
		// Page up or page down moves by 4; for example, from 2 a page up gives 6, and values stop
		// at 16.
		fIndentationSize.setPageIncrement(4);
		fIndentationSize.addModifyListener(this);

	}

	protected void performDefaultsForFormattingGroup() {
		// Any default other than exactly "tab", including a missing one, selects spaces; exactly
		// one radio button ends up selected.
		if ("tab".equals(getPreferenceStore().getDefaultString("indentationChar"))) {
			fIndentUsingTabs.setSelection(true);
			fIndentUsingSpaces.setSelection(false);
		} else {
			fIndentUsingSpaces.setSelection(true);
			fIndentUsingTabs.setSelection(false);
		}
		// SWT clamps a value outside 0 to 16 into range, so a default of 20 would show as 16.
		fIndentationSize.setSelection(getPreferenceStore().getDefaultInt("indentationSize"));
	}

	protected void initializeValuesForFormattingGroup() {
		// The same tab-or-space rule as the defaults, applied to the current stored value.
		if ("tab".equals(getPreferenceStore().getString("indentationChar"))) {
			fIndentUsingTabs.setSelection(true);
			fIndentUsingSpaces.setSelection(false);
		} else {
			fIndentUsingSpaces.setSelection(true);
			fIndentUsingTabs.setSelection(false);
		}

		fIndentationSize.setSelection(getPreferenceStore().getInt("indentationSize"));
	}

	protected void storeValuesForFormattingGroup() {
		// Only two strings are ever written: "tab" when that button is selected, otherwise
		// "space".
		if (fIndentUsingTabs.getSelection()) {
			getPreferenceStore().setValue("indentationChar", "tab"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			getPreferenceStore().setValue("indentationChar", "space"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		getPreferenceStore().setValue("indentationSize", fIndentationSize.getSelection());

	}

	/**
	 * None of the four grammar-constraint hooks creates, resets, loads or stores anything.
	 */
	protected void createContentsForGrammarConstraintsGroup(Composite parent) {
	}

	protected void performDefaultsForGrammarConstraintsGroup() {
	}

	protected void initializeValuesForGrammarConstraintsGroup() {
	}

	protected void storeValuesForGrammarConstraintsGroup() {
	}

	/**
	 * @see IWorkbenchPreferencePage
	 */
	public boolean performOk() {
		// The superclass OK handling runs first, so the plugin preferences are saved after it; its
		// result is returned whatever the save does.
		boolean result = super.performOk();
		doSavePreferenceStore();
		return result;
	}

}

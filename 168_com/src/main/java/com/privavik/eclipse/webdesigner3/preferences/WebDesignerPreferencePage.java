/*
 * Preference page that binds WebDesigner3Plugin's preference store to field editors for six keys.
 * The constructor attaches the store first, and createFieldEditors then builds two titled groups,
 * synchronization and preview, each wrapping a one-column composite that parents its editors. A
 * final radio editor sits directly on the page below both groups. Through addField the page loads
 * each editor from the store and writes it back on OK.
 */
package com.privavik.eclipse.webdesigner3.preferences;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class WebDesignerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public WebDesignerPreferencePage() {
		// GRID layout makes the page lay out the field editor parent as a grid sized to the
		// editors' column counts.
		super(FieldEditorPreferencePage.GRID);

		// Set the preference store (settings are saved in this store) for the
		// FieldEditorPreferenceStore class related to this preference page
		setPreferenceStore(WebDesigner3Plugin.getDefault().getPreferenceStore());
	}

	/**
	 * Layout objects are created one per control; gridData2 is reassigned to a fresh GridData for
	 * the preview composite, not shared.
	 */
	public void createFieldEditors() {
		Group syncGroup;
		GridData gridData1;
		GridLayout gridLayout1;
		Composite syncGroupContent;
		GridData gridData2;
		GridData gridData3;
		Composite previewGroupContent;

		syncGroup = new Group(getFieldEditorParent(), SWT.NONE);
		syncGroup.setText(Messages.WebDesignerPreferencePage_groupbox_design_synchronization);
		gridLayout1 = new GridLayout();
		syncGroup.setLayout(gridLayout1);
		gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		syncGroup.setLayoutData(gridData1);
		// The inner one-column composite, not the group itself, is what the synchronization
		// editors are parented to, so they lay out inside the group's border.
		syncGroupContent = new Composite(syncGroup, SWT.NONE);
		syncGroupContent.setLayout(new GridLayout(1, true));
		gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		syncGroupContent.setLayoutData(gridData2);
		// Stores its choice under HEAD_CHANGE_MSG_KEY, whose default is set to "prompt" by
		// WebDesignerPreferenceInitializer.
		addField(new AlwaysNeverFieldEditor(WebDesignerPreferences.HEAD_CHANGE_MSG_KEY, Messages.WebDesignerPreferencePage_radio_show_warning_message_for_design_refresh, syncGroupContent));
		// Checkbox bound to RESYNC_MANUALLY, which defaults to false in
		// WebDesignerPreferenceInitializer.
		addField(new BooleanFieldEditor(WebDesignerPreferences.RESYNC_MANUALLY, Messages.WebDesignerPreferencePage_check_refresh_manually, syncGroupContent));

		// Second group, built the same way as the synchronization group, holding the three preview
		// checkboxes.
		final Group g = new Group(getFieldEditorParent(), SWT.NONE);
		g.setText(Messages.WebDesignerPreferencePage_groupbox_preview_mode);
		g.setLayout(new GridLayout());
		gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		g.setLayoutData(gridData3);
		previewGroupContent = new Composite(g, SWT.NONE);
		previewGroupContent.setLayout(new GridLayout(1, true));
		gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		previewGroupContent.setLayoutData(gridData2);
		// The initializer sets no defaults for the three preview keys, so the store's default of
		// false for a boolean applies to each.
		addField(new BooleanFieldEditor(WebDesignerPreferences.PREVIEW_IE_KEY, Messages.WebDesignerPreferencePage_check_ie_preview, previewGroupContent));
		addField(new BooleanFieldEditor(WebDesignerPreferences.PREVIEW_MOZILLA_KEY, Messages.WebDesignerPreferencePage_check_mozilla_preview, previewGroupContent));
		addField(new BooleanFieldEditor(WebDesignerPreferences.PREVIEW_SAFARI_KEY, Messages.WebDesignerPreferencePage_check_safari_preview, previewGroupContent));
		// Parented to the page's own field editor parent rather than a group, so it appears after
		// both groups; its key defaults to "prompt".
		addField(new AlwaysNeverFieldEditor(WebDesignerPreferences.SHOW_DESIGN_UNAVAILABLE_WARNING, Messages.WebDesignerPreferencePage_radio_show_warning_when_design_not_available, getFieldEditorParent()));
	}

	/**
	 * Nothing to set up here, because the constructor already attaches the preference store.
	 */
	public void init(IWorkbench workbench) {
		
	}
}

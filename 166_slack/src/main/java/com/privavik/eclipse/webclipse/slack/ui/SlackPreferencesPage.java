/*
 * Preference page with a checkbox for the post-share confirmation dialog, a button that clears the
 * preferred channels of all projects, and a link that starts authorization. init reads the stored
 * confirmation setting, and createContents then uses it to set the checkbox. Apply, OK and Restore
 * Defaults write the checkbox back through SlackUtil. This is the same setting ConfirmationDialog
 * writes when its box is checked.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.webclipse.slack.SlackUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SlackPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
	private static final String SHOW_CONFIRMATION = "Show Confirmation Dialog when Snippet is shared";
	private static final String AUTH_TEXT = "Give Eclipse Code Sharing permission to share code: ";
	private static final String LINK_TEXT = "<a>Click here!</a>";
    /**
     * Filled by init, which the workbench calls before createContents, so the checkbox starts from
     * the stored value.
     */
    private boolean shouldShowConfirmation;
    private Button showConfirmation;
	
	public SlackPreferencesPage() {
		super();
	}

	public SlackPreferencesPage(String title) {
		super(title);
	}

	public SlackPreferencesPage(String title, ImageDescriptor image) {
		super(title, image);
	}
	
    protected Control createContents(Composite parent) {
        Composite body = new Composite(parent, SWT.NONE);
        // The body fills the page horizontally and keeps its natural height at the top.
        body.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false));
        GridLayout layout = new GridLayout();
        body.setLayout(layout);
        
        GridData data = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false);
        showConfirmation = new Button(body, SWT.CHECK);
        showConfirmation.setText(SHOW_CONFIRMATION);
        showConfirmation.setSelection(shouldShowConfirmation);
        showConfirmation.setLayoutData(data);
        
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        Group resetChannelsGroup = new Group(body, SWT.SHADOW_ETCHED_IN);
        resetChannelsGroup.setText("Preferred Channels");
        resetChannelsGroup.setLayoutData(data);
        resetChannelsGroup.setLayout(new GridLayout(2, false));
        
        Label label = new Label(resetChannelsGroup, SWT.NONE);
        label.setText("Clear all project's preferred channels");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button resetChannels = new Button(resetChannelsGroup, SWT.PUSH);
        resetChannels.setText("Clear");
        resetChannels.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
        resetChannels.addSelectionListener(new ResetChannelsListener());
        
        Group tokenGroup = new Group(body, SWT.SHADOW_ETCHED_IN);
        tokenGroup.setText("Authentication");
        tokenGroup.setLayout(new GridLayout(2, false));
        tokenGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        data = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        label = new Label(tokenGroup, SWT.NONE);
        label.setText(AUTH_TEXT);
        label.setLayoutData(data);
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
        // The anchor markup makes "Click here!" the clickable part. Selecting it fires the
        // AddToSlackListener, built with the page's shell as it is at build time.
        Link link = new Link(tokenGroup, SWT.WRAP);
		link.setText(LINK_TEXT);
        link.addSelectionListener(new AddToSlackListener(getShell(), true));

        body.pack();
        return body;
    }
    
    
	@Override
	public void init(IWorkbench workbench) {
        shouldShowConfirmation = SlackUtil.showConfirmation();
	}
	
	@Override
	protected void performApply() {
		storePreferences();
		super.performApply();
	}
	
	@Override
	public boolean performOk() {
		storePreferences();
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		// Restore Defaults checks the box and stores it at once, so the setting is already saved
		// if the page is then cancelled.
		showConfirmation.setSelection(true);
		storePreferences();
		super.performDefaults();
	}
	
	/**
	 * Writes the checkbox state itself, not shouldShowConfirmation, which is read only once in
	 * init.
	 */
	private void storePreferences() {
		SlackUtil.storeConfirmationPreference(showConfirmation.getSelection());
	}
	
	/**
	 * Clears on press, without waiting for Apply or OK, then confirms with an information dialog.
	 */
	private final class ResetChannelsListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			SlackUtil.clearPreferredChannels();
			MessageDialog.openInformation(getShell(), "Clear Slack Preferred Channels", "All project's preferred slack channels have been cleared.");
		}
	}

}

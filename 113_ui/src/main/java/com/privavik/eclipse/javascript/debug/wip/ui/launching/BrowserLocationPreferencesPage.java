/*
 * Preference page for viewing and changing the Chrome executable path held by
 * ChromeBrowserManager. The text field starts with the manager's current location. Every edit
 * re-runs validate, which sets the page's valid flag and error message. performOk writes the text
 * back to the manager only while the page is valid. The Browse button fills the same field, so its
 * choice goes through the same validation.
 */
package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import com.privavik.eclipse.javascript.debug.wip.core.launching.ChromeBrowserManager;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BrowserLocationPreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Text locationText;
	/**
	 * Id the launch tab uses to open a preference dialog that shows only this page.
	 */
	public final static String PAGE_ID = "com.privavik.eclipse.javascript.wip.launching.browserlocationpreference";

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		// The outer container uses zero margins; the group inside it has two columns, the text
		// field and then the Browse button.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;

		layout.marginHeight = 0;
		layout.marginWidth = 0;

		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group chromeGroup = new Group(container, SWT.NONE);
		chromeGroup.setText("Chrome Browser Location");
		chromeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 5;
		chromeGroup.setLayout(layout);

		createGroupContents(chromeGroup);

		return container;
	}

	private void createGroupContents(Group chromeGroup) {

		locationText = new Text(chromeGroup, SWT.BORDER);
		locationText
				.setText(ChromeBrowserManager.getInstance().getChromeBrowserLocation());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, false).applyTo(locationText);
		locationText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				validate();
			}
		});

		Button browseButton = new Button(chromeGroup, SWT.PUSH);
		browseButton.setText("Browse...");
		GridDataFactory.fillDefaults().grab(false, false)
				.applyTo(browseButton);
		browseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setText("Select Chrome browser executable location");
				String pathSelected = dialog.open();
				// FileDialog.open returns null on cancel, which leaves the field unchanged;
				// otherwise setText fires the modify listener and so runs validate.
				if (pathSelected != null)
				{
					locationText.setText(pathSelected);
				}
			}
		});
	}

	/**
	 * Empty text is rejected with a prompt to enter a location; otherwise the path must exist on
	 * disk, so "/opt/chrome" fails with "does not exist" when nothing is there. File.exists also
	 * accepts a directory.
	 */
	protected void validate() {
		String path = locationText.getText();
		if (path == null || path.isEmpty()) {
			setValid(false);
			setErrorMessage("Enter Chrome Browser location");
			return;
		}
		File chromeExe = new File(path);
		if (chromeExe.exists()) {
			setValid(true);
			setErrorMessage(null);
		} else {
			setValid(false);
			setErrorMessage("Chrome Browser path does not exist");
		}
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
	@Override
	public boolean performOk() {
		// Returning false keeps the preference dialog open while the path is rejected.
		if (!isValid()){
			return false;
		}
		
		if (locationText.getText() != null){
			ChromeBrowserManager.getInstance().setChromeBrowserLocation(locationText.getText());
		}
		
		return true;
	}
}

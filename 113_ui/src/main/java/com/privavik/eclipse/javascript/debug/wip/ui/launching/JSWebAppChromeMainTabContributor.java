/*
 * Adds the Chrome browser options to the main tab of the web application launch configuration.
 * Controls are built once in internalCreateContents, loaded from a configuration in
 * internalInitializeFrom and written back in internalPerformApply. Loading and saving use the same
 * "browser.chrome.*" attribute keys, and every control reports changes through the inherited
 * updateDialogListener. The browser location cannot be edited here: the field is read-only, is
 * loaded from ChromeBrowserManager and changes only through the preference page opened by
 * Configure. On apply it is copied into the "chrome.exe" attribute, which validate checks.
 */
package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import com.privavik.eclipse.javascript.debug.ui.launching.AbstractJSAppMainTabContributor;
import com.privavik.eclipse.javascript.debug.wip.core.launching.ChromeBrowserManager;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Main tab contributor for Generic Web Application Launch Configuration: WIP
 * related part
 * 
 */
public class JSWebAppChromeMainTabContributor extends
		AbstractJSAppMainTabContributor {

	private Button enableSourceMaps;
	private Button enableHotSync;

	private Button enableProcessConsoleCheckBox;
	private Button enableConnectionConsoleCheckBox;
	private Button disableBrowserCacheCheckBox;

	private Text browserLocText;
	private Text customArguments;
	

	@Override
	public void internalCreateContents(Composite parent) {
		createConnecionStrategySection(parent);
	}

	private void createConnecionStrategySection(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Three columns: the label, location field and Configure button fill the first row. The
		// custom arguments field spans two columns after its label, and each check box spans all
		// three.
		group.setLayout(new GridLayout(3, false));
		group.setText("Browser options");
		
		Label browserLocLabel = new Label(group, SWT.NONE);
		browserLocLabel.setText("Location:");
		
		browserLocText = new Text(group, SWT.BORDER);
		// The field is read-only, so the path changes only through the preference page and stays
		// in step with ChromeBrowserManager.
		browserLocText.setEditable(false);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(browserLocText);
		browserLocText.addModifyListener(updateDialogListener);
		
		Button configureButton = new Button(group, SWT.PUSH);
		configureButton.setText("Configure...");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.FILL).applyTo(configureButton);
		configureButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The page id is passed both as the page to select and as the only page shown, so
				// the dialog holds just the browser location page.
				PreferenceDialog dialog = PreferencesUtil
						.createPreferenceDialogOn(Display.getDefault()
								.getActiveShell(), BrowserLocationPreferencesPage.PAGE_ID,
								new String[] { BrowserLocationPreferencesPage.PAGE_ID },
								null);
				
				dialog.open();
				
				// Runs after the dialog closes and refreshes the field from the manager, so a
				// newly saved location appears here and the modify listener fires.
				browserLocText.setText(ChromeBrowserManager.getInstance().getChromeBrowserLocation());
			}
		});
		
		Label customArgsLabel = new Label(group, SWT.NONE);
		customArgsLabel.setText("Custom arguments:");
		
		customArguments = new Text(group, SWT.BORDER);
		customArguments.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		customArguments.addModifyListener(updateDialogListener);
				

		enableSourceMaps = new Button(group, SWT.CHECK);
		enableSourceMaps.addSelectionListener(updateDialogListener);
		enableSourceMaps.setText("Enable source maps support");
		enableSourceMaps.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,false,false,3,1));

		enableHotSync = new Button(group, SWT.CHECK);
		enableHotSync.addSelectionListener(updateDialogListener);
		enableHotSync.setText("Hot-swap JavaScript code to browser");
		enableHotSync
				.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,false,false,3,1));
		
		disableBrowserCacheCheckBox = new Button(group, SWT.CHECK);
		disableBrowserCacheCheckBox.addSelectionListener(updateDialogListener);
		disableBrowserCacheCheckBox.setText("Disable browser cache");
		disableBrowserCacheCheckBox
				.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,false,false,3,1));
		
		enableProcessConsoleCheckBox = new Button(group, SWT.CHECK);
		enableProcessConsoleCheckBox.addSelectionListener(updateDialogListener);
		enableProcessConsoleCheckBox.setText("Show Chrome process console");
		enableProcessConsoleCheckBox
				.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,false,false,3,1));

		enableConnectionConsoleCheckBox = new Button(group, SWT.CHECK);
		enableConnectionConsoleCheckBox.addSelectionListener(updateDialogListener);
		enableConnectionConsoleCheckBox.setText("Show remote debugger connection console");
		enableConnectionConsoleCheckBox
				.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,false,false,3,1));
	}

	@Override
	protected void internalInitializeFrom(ILaunchConfiguration configuration)
			throws CoreException {
		// Defaults for a configuration that lacks the keys: source maps, hot sync and cache
		// disabling are on, both consoles are off, and there are no custom arguments.
		enableSourceMaps.setSelection(configuration.getAttribute(
				"browser.chrome.enableSourceMaps", true));

		enableHotSync.setSelection(configuration.getAttribute(
				"browser.chrome.enableHotSync", true));
		
		enableProcessConsoleCheckBox.setSelection(configuration.getAttribute(
				"browser.chrome.showProcessConsole", false));

		enableConnectionConsoleCheckBox.setSelection(configuration
				.getAttribute("browser.chrome.showConsole", false));
		
        disableBrowserCacheCheckBox.setSelection(configuration
                .getAttribute("browser.chrome.disableCache", true));

        customArguments.setText(configuration.getAttribute("browser.chrome.customArguments", ""));

        // The location ignores any "chrome.exe" value already stored and always shows the
        // manager's current path.
        browserLocText.setText(ChromeBrowserManager.getInstance().getChromeBrowserLocation());
	}

	@Override
	protected void internalPerformApply(
			ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("browser.chrome.enableSourceMaps",
				enableSourceMaps.getSelection());

		configuration.setAttribute("browser.chrome.enableHotSync",
				enableHotSync.getSelection());
		
		// "showConsole" holds the connection console and "showProcessConsole" the Chrome process
		// console; these keys must match the ones read in internalInitializeFrom.
		configuration.setAttribute("browser.chrome.showConsole",
				enableConnectionConsoleCheckBox.getSelection());

		configuration.setAttribute("browser.chrome.showProcessConsole",
				enableProcessConsoleCheckBox.getSelection());

        configuration.setAttribute("browser.chrome.disableCache",
                disableBrowserCacheCheckBox.getSelection());

        configuration.setAttribute("browser.chrome.customArguments",
                customArguments.getText());
        
        // Copies the displayed location into the configuration, so each apply stores whatever path
        // the manager held when the tab was last loaded or configured.
        configuration.setAttribute("chrome.exe", 
            browserLocText.getText());
	}

    @Override
    public String validate(ILaunchConfiguration launchConfig) {
        String path = null;
        try {
            // When "chrome.exe" is unset, the manager's current location is used instead, so a
            // configuration never applied from this tab is still validated against the global
            // setting.
            path = launchConfig.getAttribute("chrome.exe",
                        ChromeBrowserManager.getInstance().getChromeBrowserLocation());
        } catch (CoreException e) {
            // A failure to read the attribute is reported as an invalid location rather than
            // rethrown.
            return "Chrome browser location is not valid";
        }
        if (path == null){
            return "Chrome browser location is empty";
        }
        
        File chromeExec = new File(path);
        if (!chromeExec.exists()){
            return "Chrome browser location does not exist";
        }
        
        // null means valid; each failure returns its own message.
        return null;
    }

}

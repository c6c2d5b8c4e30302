/*
 * Builds the WebSphere CE launcher preference page. Unless PlatformUtil.isBlueEdition() is true,
 * an upgrade notice with an icon label and a clickable link comes first. Field editors for the
 * home directory, admin user, admin password and optional program arguments follow. When the home
 * directory editor reports a change, a temp directory path is derived from it and written to the
 * store.
 */
package com.privavik.eclipse.easie.websphere.wasce.preference;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.URLImageRegistry;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.PasswordFieldEditor;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.websphere.wasce.WebsphereCE;
import com.privavik.eclipse.easie.websphere.wasce.WebsphereLauncherPlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Link;

/**
 * Preference page providing configuration for the WebSphere CE launcher.
 */
public class WebsphereLauncherPreferencePage extends LauncherPreferencePage {

	public WebsphereLauncherPreferencePage() {
		super();
	}
	
	/**
	 * Adds only the notice label and link to the field editor parent; it registers no field
	 * editors.
	 */
	protected void superInternalCreateFieldEditors(){
		URL installURL = WebsphereLauncherPlugin.getDefault().getDescriptor()
		.getInstallURL();    	

        // If the URL cannot be built, the error is logged and imageURL stays null when passed to
        // URLImageRegistry.
        URL imageURL = null;
        try {
        	imageURL = new URL(installURL, "icons/info_icon-2.gif");
        } catch(MalformedURLException ex) {
        	WebsphereLauncherPlugin.getDefault().log("Error initializing default image descriptor."+ex);
        }

        Image smallImage = URLImageRegistry.getImage(imageURL);
    	//add label and link
		CLabel label = new CLabel(getFieldEditorParent(), SWT.WRAP);

		label.setImage(smallImage);
		label.setText(WebsphereLauncherPlugin.getInstance().getResourceString("WebsphereLauncherPreferencePage_Upgrade_Icon_Text"));
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// The label keeps its natural size, with an 8-pixel gap above it.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace=false;
		gd.grabExcessVerticalSpace=false;
		gd.verticalIndent=8;
		label.setLayoutData(gd);
			
		Link link = new Link(getFieldEditorParent(), SWT.WRAP);
    	link.setText(WebsphereLauncherPlugin.getInstance().getResourceString("WebsphereLauncherPreferencePage_Upgrade_Link_Text"));        		    	

    	// The link spans two grid columns and is pulled 40 pixels left by the negative indent. The
    	// 500-pixel width hint gives SWT.WRAP a width to wrap against.
    	gd = new GridData();        	        	
    	gd.grabExcessHorizontalSpace=true;
    	gd.horizontalSpan=2;
    	gd.verticalIndent=6;
    	gd.horizontalIndent=-40;
    	gd.widthHint=500;
    	link.setLayoutData(gd);  
    	
    	// Clicking the link opens a fixed page in the external browser.
    	link.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			UIUtil.openInExternalBrowser("http://www.ide-vendor.example/module-htmlpages-display-pid-378.html");    							
    		}
    	});    	

	}
	
	protected void internalCreateFieldEditors() {
		
		// On the blue edition the upgrade notice is left out, and the page starts directly with
		// the field editors.
		if (!PlatformUtil.isBlueEdition()) {
			superInternalCreateFieldEditors();
		}
	
		WebsphereLauncherPlugin plugin = WebsphereLauncherPlugin.getInstance();

		// Kept in a field so that propertyChange can recognise events coming from this editor.
		wasceHomeDir = new ValidatingDirectoryFieldEditor(
				"WASCE_HOME",
				plugin.getResourceString("prompt.webspherehome"),
				getFieldEditorParent());
		addField(wasceHomeDir);

		// Each editor is bound to its store key, so its value is loaded and saved under that key.
		addField(new StringFieldEditor("ADMIN_USER",
				plugin.getResourceString("prompt.adminuser"),
				getFieldEditorParent()));

		addField(new PasswordFieldEditor(
				"ADMIN_PASSWORD", plugin
						.getResourceString("prompt.adminpassword"),
				getFieldEditorParent()));
		
		StringFieldEditor optProgArgsField = new StringFieldEditor(
				"OPT_PROGRAM_ARGS", 
				Messages.Prompt_Opt_Program_Args, getFieldEditorParent());
		addField(optProgArgsField);

		
	}

	/**
	 * Stays null until internalCreateFieldEditors runs; propertyChange checks for this before
	 * comparing.
	 */
	private DirectoryFieldEditor wasceHomeDir;	
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// if server home dir changed, update default temp dir
		if (wasceHomeDir != null 
				&& wasceHomeDir.equals(event.getSource())) {
			// For example, a home of "/opt/wasce" on a system using "/" gives
			// "/opt/wasce/var/temp". getAbsolutePath resolves a relative home against the working
			// directory.
			File tempdir = new File(wasceHomeDir.getStringValue(), "var" + File.separator + "temp");
			getPreferenceStore().setValue("WEBSPHERE_TEMPDIR", tempdir.getAbsolutePath());
		}
		// Runs for every event, including home-directory changes, so the base page's handling
		// always follows the temp-dir update.
		super.propertyChange(event);
	}

	@Override
	protected IAppServer getServer() {
		// Gives the base page the WebsphereCE default instance.
		return WebsphereCE.getDefault();
	}

}

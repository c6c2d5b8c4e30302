/*
 * Builds a preference page with no settings of its own that leads to the per-version server pages.
 * createContents stacks everything in one column. First comes a note built from bundle strings,
 * which holds an info icon, a bold upgrade caption and an upgrade link. Then come a spacer, five
 * links that each open a preferences dialog on another page id, and a separator. The texts come
 * from two sources: the plugin resource bundle through WebsphereConstant keys, and the Messages
 * fields.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.URLImageRegistry;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.websphere.Messages;
import com.privavik.eclipse.easie.websphere.WebsphereConstant;
import com.privavik.eclipse.easie.websphere.WebsphereLauncherPlugin;
import com.privavik.eclipse.easie.websphere4.Websphere4LauncherPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class WebsphereFamilyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Constructor for WebsphereFamilyPreferencePage.
	 */
	public WebsphereFamilyPreferencePage() {
		super();
		// The page stores nothing, so the Restore Defaults and Apply buttons are removed. This
		// call has to come before the page's controls and button bar are created.
		noDefaultAndApplyButton();
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
    // Resource strings come from the instance that Websphere4LauncherPlugin returns, which is
    // assignable to WebsphereLauncherPlugin. The icon below is resolved through
    // WebsphereLauncherPlugin.getDefault() instead.
    WebsphereLauncherPlugin plugin = Websphere4LauncherPlugin.getInstance();
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// A single column with zero margins stacks the note and the links directly under each
		// other.
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		String label = plugin.getResourceString(WebsphereConstant.WEBSPHERE_FAMILY_PAGE_LABEL);
		String text = plugin.getResourceString(WebsphereConstant.WEBSPHERE_FAMILY_PAGE_TEXT);
		// The note takes the parent's font. The info label and upgrade link below are added to
		// this note composite, not to the outer one, so they appear inside the note.
		Composite noteComposite = createNoteComposite(parent.getFont(), composite, label, text);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		noteComposite.setLayoutData(gd);

		createSpacer(composite);
		
	    URL installURL = WebsphereLauncherPlugin.getDefault().getDescriptor().getInstallURL();
	    URL imageURL = null;
	    // If the URL cannot be built, the error is logged and imageURL is still null when it is
	    // passed to URLImageRegistry.
	    try {
	    	imageURL = new URL(installURL, "icons/info_icon-2.gif");
	    } catch (MalformedURLException ex) {
	    	WebsphereLauncherPlugin.getDefault().log("Error initializing default image descriptor." + ex);
	    }
	    Image smallImage = URLImageRegistry.getImage(imageURL);

	    CLabel infoLabel = new CLabel(noteComposite, SWT.WRAP);
	    infoLabel.setImage(smallImage);
	    infoLabel.setText(Messages.WebsphereLauncherPreferencePage_Upgrade_Icon_Text);
	    // The bold font comes from the JFace font registry, which owns it, so the label must not
	    // dispose it.
	    infoLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
	    GridData infoData = new GridData();
	    infoData.grabExcessHorizontalSpace = false;
	    infoData.grabExcessVerticalSpace = true;
	    infoLabel.setLayoutData(infoData);

	    Link upgradeLink = new Link(noteComposite, SWT.NONE);
	    upgradeLink.setText(Messages.WebsphereLauncherPreferencePage_Upgrade_Link_Text);
	    gd = new GridData(GridData.FILL_HORIZONTAL);
	    upgradeLink.setLayoutData(gd);
	    // Selecting the upgrade link hands a fixed web address to UIUtil.openInExternalBrowser.
	    upgradeLink.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e) {
	        UIUtil.openInExternalBrowser("http://www.vendor.example/module-htmlpages-display-pid-378.html");
	      }
	    });
	    
		// Each of the five links follows one pattern: it fills the row, takes its text from a
		// resource key, and on selection opens a new preferences dialog focused on one hard-coded
		// page id. The ids are plain strings, so renaming a target page's id means changing it
		// here too.
		Link link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString(WebsphereConstant.WEBSPHERE_FAMILY_LINK_WEBSPHERE4));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.websphere.preferencepage";
				// The two nulls pass no list of displayed page ids and no data to the page.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});

		// Reusing the link variable is harmless, since each listener holds its own id string.
		link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString(WebsphereConstant.WEBSPHERE_FAMILY_LINK_WEBSPHERE5));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.websphere5.preferencepage";
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});

		link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString(WebsphereConstant.WEBSPHERE_FAMILY_LINK_WEBSPHERE6));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.websphere6.preferencepage";
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});

		link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString(WebsphereConstant.WEBSPHERE_FAMILY_LINK_WEBSPHERE61));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.websphere61.preferencepage";
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});
		
		// This link pairs the WEBSPHERE_FAMILY_LINK_WEBSPHERECE text with the wasce page id.
		link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString(WebsphereConstant.WEBSPHERE_FAMILY_LINK_WEBSPHERECE));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.wasce.preferencepage";
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});
		
		// A closing separator runs across the bottom of the list.
		Label separatorLabel = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);	
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		separatorLabel.setLayoutData(gd);
    
		return composite;
	}
	
	/**
	 * Utility method that creates a spacer between field editors.
	 */
	private void createSpacer(Composite composite) {
		// An empty label that only adds a blank row between the note and the links.
		Label spacer = new Label(composite, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		spacer.setLayoutData(gd);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// The workbench argument is ignored; the method only makes this call with two true flags.
		vU.B__111164asdlkfjw2asl_23(true, true);
	}

}

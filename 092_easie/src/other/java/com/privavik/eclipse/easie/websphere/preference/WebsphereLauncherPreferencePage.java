/*
 * Adds an upgrade notice below the launcher preference fields: an info icon with a bold caption,
 * then a wrapping link that opens a fixed web page. Both widgets go on getFieldEditorParent(), the
 * same composite the field editors use, so their GridData decides how they line up with those
 * editors.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.URLImageRegistry;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.websphere.Messages;
import com.privavik.eclipse.easie.websphere.WebsphereLauncherPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Link;

abstract public class WebsphereLauncherPreferencePage extends LauncherPreferencePage {

  protected void internalCreateFieldEditors() {
    URL installURL = WebsphereLauncherPlugin.getDefault().getDescriptor().getInstallURL();
    URL imageURL = null;
    try {
    	// A malformed URL is logged and leaves imageURL null for the registry lookup.
    	imageURL = new URL(installURL, "icons/info_icon-2.gif");
    } catch (MalformedURLException ex) {
    	WebsphereLauncherPlugin.getDefault().log("Error initializing default image descriptor." + ex);
    }
    Image smallImage = URLImageRegistry.getImage(imageURL);

    CLabel infoLabel = new CLabel(getFieldEditorParent(), SWT.WRAP);
    infoLabel.setImage(smallImage);
    infoLabel.setText(Messages.WebsphereLauncherPreferencePage_Upgrade_Icon_Text);
    infoLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    GridData infoData = new GridData();
    infoData.grabExcessHorizontalSpace = false;
    infoData.grabExcessVerticalSpace = false;
    // Leaves 8 pixels between the caption and the editors above it.
    infoData.verticalIndent = 8;
    infoLabel.setLayoutData(infoData);

    Link upgradeLink = new Link(getFieldEditorParent(), SWT.WRAP);
    upgradeLink.setText(Messages.WebsphereLauncherPreferencePage_Upgrade_Link_Text);
    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    // The link spans two grid columns, and the negative indent shifts it 40 pixels left. widthHint
    // 500 gives SWT.WRAP a width to wrap at; without it the text would be laid out on one line.
    gd.horizontalSpan = 2;
    gd.verticalIndent = 6;
    gd.horizontalIndent = -40;
    gd.widthHint = 500;
    upgradeLink.setLayoutData(gd);
    upgradeLink.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        UIUtil.openInExternalBrowser("http://www.vendor.example/module-htmlpages-display-pid-378.html");
      }
    });
  }
  
}

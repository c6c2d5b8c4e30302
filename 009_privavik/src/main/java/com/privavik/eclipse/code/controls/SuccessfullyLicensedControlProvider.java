/*
 * Confirmation page shown once licensing succeeds. It shows a wrapped message, a green 48-pixel
 * account icon, a link that opens a web page, and a link back to the expiration panel with no
 * status. The link fields are kept for the tab order.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.ui.ContentAction;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class SuccessfullyLicensedControlProvider extends AbstractControlProvider {
    private Link manageLink;
    private Link deliveryLogLink;

    @Override
    protected String getTitle() {
        return "Ready for Use!";
    }

    @Override
    protected void populateTabOrder(List<Control> result) {
        // Tab order is the manage link first, then the delivery log, the reverse of visual order;
        // both fields are null until createBody runs.
        result.add(manageLink);
        result.add(deliveryLogLink);
    }
    
    @Override
    protected void createBody(Composite parent) {
        Label label = LicensingUIUtil.createWrappedLabel(parent,
                "Congratulations! You can use everything that CodeMix brings to modern development.");
        label.setFont(getDialogFont());

        Label acctImage = new Label(parent, SWT.NONE);
        acctImage.setImage(WebIcon.lookupByID("materialdesign:account-check", false)
                .createImage(IconColor.green, 48));
        GridDataFactory
                .swtDefaults()
                .align(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .applyTo(acctImage);

        deliveryLogLink = doCreateLink(parent, new ContentAction(
                "Got a moment? Check what's new in CodeMix's <a>Delivery Log</a>.", null) {

            @Override
            public void execute() {
                PlatformUIUtil
                        .openLink("https://www.vendor.example/products/codemix/deliverylog/");
            }
            
        });
        
        manageLink = doCreateLink(parent, new ContentAction(
                "See <a>more options</a> to manage your license usage.", null) {

            @Override
            public void execute() {
                // Replaces this page in the same container; the null status makes the new panel's
                // isShowEvenIfOK false.
                SuccessfullyLicensedControlProvider.this.controlContainer.showContent(new ExpirationControlProvider(null));
            }
            
        });
    }

}

/*
 * Shows a license warning message box with an extra hyperlink row, opens it shifted by up to 79
 * pixels on each axis, and pauses for up to two seconds after one chosen button is pressed. The
 * link opens an FAQ address taken from the resource strings. When that address cannot be opened, a
 * URL dialog displays it instead. Shell close events are ignored, so the user leaves through the
 * buttons.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.util.Date;
import java.util.Random;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A message dialog that delays one button and opens at a randomly shifted position.
 */
public class LicenseWarningDialog extends MessageDialog  {

	private int delayButtonIndex;
	private Date expiryDate;
	
	public LicenseWarningDialog(Shell parentShell, String dialogTitle, Image image,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
			int defaultIndex, int delayButtonIndex, Date expirationDate) {
		super(parentShell, dialogTitle, image, dialogMessage, dialogImageType,
				dialogButtonLabels, defaultIndex);
		// XOR toggles the CLOSE bit, so a style that already carries it loses the window close
		// box; together with canHandleShellCloseEvent this stops closing without a button.
		setShellStyle(getShellStyle() ^ SWT.CLOSE);
		this.delayButtonIndex = delayButtonIndex;
		this.expiryDate = expirationDate;
	}

	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		final Hyperlink link = createLink(parent, dialogArea, ViperCore.getDefault().getResourceString("LicenseWarningDialog_link_lostsubscriptioncode"));
		link.addHyperlinkListener(new HyperlinkAdapter() {
			
			public void linkActivated(HyperlinkEvent e) {
				// openLink reports whether the address could be opened; on false the URL dialog
				// shows the same address for the user to copy.
				if(!PlatformUIUtil.openLink(ViperCore.getDefault().getResourceString("web.link.access.code.faq"))) {
					new URLMessageDialog(link.getShell(), ViperCore.getDefault().getResourceString("LicenseWarningDialog_dialog_subscriptionlink_title"), ViperCore.getDefault().getResourceString("LicenseWarningDialog_dialog_subscriptionlink_message"), MessageDialog.WARNING, 
						ViperCore.getDefault().getResourceString("web.link.access.code.faq")).open();
				}
			}
			
		});
		return dialogArea;
	}
	
	private Hyperlink createLink(Composite parent, Composite comp, String linkText) {
		Hyperlink link = new Hyperlink(comp, SWT.NONE);
		GridData data = new GridData(SWT.NONE);
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.BEGINNING;
		link.setLayoutData(data);
		// Colour and font come from the outer parent, while the link itself is placed in the
		// dialog area composite.
		link.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		link.setFont(parent.getFont());
		link.setText(linkText);
		link.setUnderlined(true);
		return link;
	}
	
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		// super.buttonPressed runs first, so the pause comes after the return code is handled. The
		// clock remainder by 3 picks 0, 1000 or 2000 ms; e.g. a remainder of 2 passes 2000.
		if (buttonId == delayButtonIndex) {
			PlatformUtil.sleep((System.currentTimeMillis() % 3) * 1000);
		}
	}
	
	protected void initializeBounds() {
		super.initializeBounds();
		
		// shift the dialog by a random offset
		Random randomSeed = new Random(System.currentTimeMillis());
		// nextLong() % 2 is -1, 0 or 1, so an odd value picks one sign and an even value the
		// other.
		long sign1 = randomSeed.nextLong() % 2 != 0 ? 1 : -1;
		long sign2 = randomSeed.nextLong() % 2 != 0 ? -1 : 1;
		// A long remainder by 80 lies in -79..79, so each axis moves at most 79 pixels; e.g. -37
		// with sign -1 gives +37.
		long offsetX = randomSeed.nextLong() % 80 * sign1;
		long offsetY = randomSeed.nextLong() % 80 * sign2;
		Rectangle bounds = getShell().getBounds();
		bounds.x += offsetX;
		bounds.y += offsetY;
		// The shift is applied only when both coordinates stay positive; otherwise the shell keeps
		// the position chosen by super.initializeBounds.
		if (bounds.x > 0 && bounds.y > 0) {
			getShell().setBounds(bounds);
		}
	}
	
	/**
	 * Returning false makes the JFace window ignore shell close events, leaving the buttons as the
	 * way to end the dialog.
	 */
	protected boolean canHandleShellCloseEvent() {
		return false;
	}
}

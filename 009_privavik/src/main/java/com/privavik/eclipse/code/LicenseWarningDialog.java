/*
 * A MessageDialog for license warnings that the window close control cannot dismiss. It adds a
 * hyperlink to the access-code FAQ page, which falls back to a message dialog when the link cannot
 * be opened. It also delays a chosen button by up to two seconds and opens at a randomly offset
 * position.
 */
package com.privavik.eclipse.code;

import com.privavik.eclipse.code.common.URLMessageDialog;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;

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

public class LicenseWarningDialog extends MessageDialog {

	/**
	 * Button id that triggers the delay in buttonPressed; MessageDialog passes a button's index as
	 * its id.
	 */
	private int sleepButtonIndex;
	private Date expirationDate;

	public LicenseWarningDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex, int sleepButtonIndex, Date expirationDate) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		
		// toggle off the close button of the dialog
		int style = getShellStyle();
		// XOR flips the SWT.CLOSE bit. It removes the close button only because the inherited
		// style has that bit set, as the default dialog trim does.
		style ^= SWT.CLOSE;
		setShellStyle(style);
		this.sleepButtonIndex = sleepButtonIndex;
		this.expirationDate = expirationDate;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		// The link is placed in the dialog area; parent only supplies the display colour and the
		// font.
		final Hyperlink link = createLostCodeLink(parent, dialogArea, ViperCore.getDefault().getResourceString( "LicenseWarningDialog_link_lostsubscriptioncode" )); //$NON-NLS-1$
		link.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
					// If openLink reports failure, the same FAQ URL is shown in a URLMessageDialog
					// instead.
					if ( !PlatformUIUtil.openLink( ViperCore.getDefault().getResourceString( CoreConstant.WEB_ACCESS_CODE_FAQ_LINK ))) {
						new URLMessageDialog(link.getShell(),
								 ViperCore.getDefault().getResourceString( "LicenseWarningDialog_dialog_subscriptionlink_title" ),  ViperCore.getDefault().getResourceString( "LicenseWarningDialog_dialog_subscriptionlink_message" ), //$NON-NLS-1$ //$NON-NLS-2$
								4, ViperCore.getDefault().getResourceString( CoreConstant.WEB_ACCESS_CODE_FAQ_LINK )).open();
					}
			}

		});
		return dialogArea;
	}
	
	private Hyperlink createLostCodeLink(Composite parent, Composite dialogArea, String title) {
		Hyperlink link = new Hyperlink(dialogArea, 0);
		// Spans two columns and is left-aligned, so the link sits on its own row under the
		// message.
		GridData gd = new GridData(SWT.NONE);
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.BEGINNING;
		link.setLayoutData(gd);
		// The blue foreground and the underline make the widget look like a link.
		link.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		link.setFont(parent.getFont());
		link.setText(title);
		link.setUnderlined(true);
		return link;
	}

	/**
	 * super.buttonPressed sets the return code and closes the dialog first, so the pause happens
	 * before open() returns. The pause is 1000 × (ms % 3): 0, 1000 or 2000 ms. For example, a time
	 * ending in 7 gives 7 % 3 = 1, so one second.
	 */
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		if (buttonId == sleepButtonIndex) {
			PlatformUtil.sleep(1000 * (System.currentTimeMillis() % 3) );
		}
	}

	protected void initializeBounds() {
		super.initializeBounds();
		
		// shift dialog by a somewhat random amount
		Random random = new Random(System.currentTimeMillis());
		// nextLong() can be negative and % keeps the sign, so % 2 gives -1, 0 or 1; any non-zero
		// value means the number is odd. sx and sy end up as ±1.
		long sx = random.nextLong() % 2 != 0 ? 1 : -1;
		long sy = random.nextLong() % 2 != 0 ? -1 : 1;
		// % 80 already gives -79..79, so the offset stays in that range. For example, 123 % 80 =
		// 43, and with sx = -1 that gives dx = -43.
		long dx = ((random.nextLong() % 80) * sx);
		long dy = ((random.nextLong() % 80) * sy);
		
		Rectangle originalDimensions = getShell().getBounds();
		originalDimensions.x += dx;
		originalDimensions.y += dy;
		// The shift is applied only if both coordinates stay positive; otherwise the dialog keeps
		// its computed position.
		if ( originalDimensions.x > 0 && originalDimensions.y > 0 )
			getShell().setBounds( originalDimensions );
	}

	/**
	 * Returning false makes the dialog ignore shell close requests, so only a button press closes
	 * it.
	 */
	protected boolean canHandleShellCloseEvent() {
		return false;
	}
	
}

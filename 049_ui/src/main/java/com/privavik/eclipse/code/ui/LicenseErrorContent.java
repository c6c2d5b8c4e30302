/*
 * Popup content telling the user that access has expired or is about to expire, with an Update
 * License link. The no-arg constructor yields the expired message. The Date constructor stores an
 * expiration date, from which createBody picks a day-count wording before adding the link.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class LicenseErrorContent extends TitledContent implements IPopupContent {

	private static final String LICENSE_ERROR_MESSAGE = "Your CodeMix access has expired. To continue using CodeMix, please update your license.";
	private static final String LICENSE_EXPIRES_SOON = "Your CodeMix access will expire in {0} days. Avoid interruption of your work and update your license now.";
	private static final String LICENSE_EXPIRES_IN_1_DAY = "Your CodeMix access will expire in 1 day. Avoid interruption of your work and update your license now.";
	private static final String LICENSE_EXPIRES_TODAY = "Your CodeMix access expires today. Avoid interruption of your work and update your license now.";
	
	/**
	 * This is null when the no-arg constructor is used, and that is what selects the expired text
	 * in createBody.
	 */
	private Date expirationDate;

	public LicenseErrorContent() {
		super("No License Available");
	}
	
	public LicenseErrorContent(Date expirationDate) {
		super("Access Expiring Soon");
		this.expirationDate = expirationDate;
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		if(expirationDate != null) {
			int daysLeft = getDaysLeft();
			// getDaysLeft truncates, so 1 means between 24 and 48 hours remain and 0 means under
			// 24 hours. Other counts go through MessageFormat; for example, 5 gives "expire in 5
			// days".
			if(daysLeft == 1) {
				descriptionLabel.setText(LICENSE_EXPIRES_IN_1_DAY);
			} else if(daysLeft == 0) {
				descriptionLabel.setText(LICENSE_EXPIRES_TODAY);
			} else {
				descriptionLabel.setText(
						MessageFormat.format(LICENSE_EXPIRES_SOON, daysLeft));
			}
		} else {
			descriptionLabel.setText(LICENSE_ERROR_MESSAGE);
		}
		descriptionLabel.setFont(helper.getSmallFont());
		GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);
		
		Link link = new Link(contentComposite, SWT.NO_FOCUS);
		link.setText("<a>Update License</a>");
		link.setFont(helper.getSmallFont());		
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The popup is acknowledged and closed before the follow-up call runs.
				popupCallback.acknowledgeAndClose();
				vU.AC_m2n52kh24hj2414();
			}
		});
	}

	private int getDaysLeft() {
		// calculate days left
		Date now = new Date();
		// Whole days come from integer division of the millisecond difference by 86,400,000; for
		// example, 2.9 days left yields 2.
		return (int) ((this.expirationDate.getTime() - now.getTime()) / (1000*60*60*24));
	}

}

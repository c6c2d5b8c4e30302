/*
 * Link action for license renewal. It is enabled for an expired license, or for an active one with
 * 30 or fewer days left. On click it opens a renew page that carries the current licensee and
 * code, or the buy page when either is missing.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.ILicenseValidator;
import com.privavik.eclipse.code.LicenseURLs;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;

public class RenewAction extends ContentAction {

	public RenewAction() {
		super("<a>Renew</a> your previous license to CodeMix", LinkIcon.Purchase);
	}

	@Override
	public boolean isEnabled() {
		if (ViperCore.getDefault().getLicenseState() == ILicenseValidator.LICENSE_STATE.EXPIRED_LICENSED) 
			return true;
		if (ViperCore.getDefault().getLicenseState() == ILicenseValidator.LICENSE_STATE.ACTIVE_LICENSED) {
			// The boundary is inclusive: 30 days remaining enables the link, while 31 does not.
			if (ViperCore.getDefault().getDaysRemaining() <= 30) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void execute() {
		String existingLicensee = LicenseUtil.getCurrentLicensee();
		String existingCode = LicenseUtil.getCurrentLicenseCode();
		String url = null;
		// Both values are needed to build the renew query; if either is null or empty, the generic
		// buy URL is used instead.
		if (PlatformUtil.isNullOrEmpty(existingLicensee) || PlatformUtil.isNullOrEmpty(existingCode))
			url=LicenseURLs.getBuyURL();
		else
			url = LicenseURLs.getRenewURL("subId="+existingLicensee+"&subCode="+existingCode);
		PlatformUIUtil.openLink(url);
	}
}

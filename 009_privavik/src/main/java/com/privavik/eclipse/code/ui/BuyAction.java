/*
 * Link action that opens the purchase URL through the platform link helper. It stays enabled for
 * every license state except expired-licensed and active-licensed, so holders of a current or
 * expired license are not offered it.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.ILicenseValidator;
import com.privavik.eclipse.code.LicenseURLs;
import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;

public class BuyAction extends ContentAction {

	public BuyAction() {
		super("<a>Buy</a> a license to CodeMix starting at $29/year or $5 for 30 days", LinkIcon.Purchase);
	}

	@Override
	public boolean isEnabled() {
	  ViperCore vcore = ViperCore.getDefault();
	  // Calls getLicenseState once for each comparison; any state other than these two enables the
	  // link.
	  return !((vcore.getLicenseState() == ILicenseValidator.LICENSE_STATE.EXPIRED_LICENSED)
        || (vcore.getLicenseState() == ILicenseValidator.LICENSE_STATE.ACTIVE_LICENSED));
	}

	@Override
	public void execute() {
		PlatformUIUtil.openLink(LicenseURLs.getBuyURL());
	}
}

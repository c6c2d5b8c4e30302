/*
 * Link action enabled only while logged in with too many systems; on click it opens the page for
 * reviewing authorized systems.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LicenseURLs;
import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;

public class ReviewAction extends ContentAction {

	public ReviewAction() {
		super("<a>Review</a> other systems authorized on your Personal License", LinkIcon.Review);
	}

	@Override
	public boolean isEnabled() {
		ViperCore viperCore = ViperCore.getDefault();
		// Both conditions must hold, so a signed-out user never sees this link.
		if (viperCore.isLoggedIn() && viperCore.isTooManySystems())
			return true;
		return false;
	}

	@Override
	public void execute() {
		PlatformUIUtil.openLink(LicenseURLs.getReviewSystemsURL());
	}
}

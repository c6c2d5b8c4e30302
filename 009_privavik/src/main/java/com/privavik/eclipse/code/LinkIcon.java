package com.privavik.eclipse.code;

import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.swt.graphics.Image;

/**
 * The small icon drawn before a licensing link. Each image is made once and kept for the session.
 */
public enum LinkIcon {
	Activate("materialdesign:lock-open-outline"),
	CheckAccess("materialdesign:account-check"),
	EnterKey("materialdesign:key"),
	Login("materialdesign:account-network"),
	Purchase("materialdesign:cart"),
	Review("materialdesign:comment-text"),
	SignOut("materialdesign:logout");

	private final String iconId;
	private Image image;

	private LinkIcon(String iconId) {
		this.iconId = iconId;
	}

	public synchronized Image image() {
		if (image == null || image.isDisposed()) {
			image = WebIcon.lookupByID(iconId, true).createImage(IconColor.blue, 16);
		}
		return image;
	}
}

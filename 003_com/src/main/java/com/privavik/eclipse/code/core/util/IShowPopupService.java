package com.privavik.eclipse.code.core.util;

public interface IShowPopupService {
	public void showPopup( final String title, final String html, final boolean complete);
}

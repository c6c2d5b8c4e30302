package com.privavik.eclipse.code.common.util;

import org.eclipse.core.runtime.Platform;

/**
 * The product this plug-in runs inside. Inside the full IDE product its licensing is delegated to
 * that product; on its own there is no coexistence.
 */
public enum PrivavikCoexistenceProduct {
	NO_COEXISTENCE("CodeMix", null, false),
	FULL_IDE("Full IDE", "com.privavik.myeclipse.perspective", true);

	private final String title;
	private final String markerBundle;
	private final boolean delegateLicensing;

	private PrivavikCoexistenceProduct(String title, String markerBundle, boolean delegateLicensing) {
		this.title = title;
		this.markerBundle = markerBundle;
		this.delegateLicensing = delegateLicensing;
	}

	public static PrivavikCoexistenceProduct getCurrentProduct() {
		for (PrivavikCoexistenceProduct product : values()) {
			if (product.markerBundle != null && Platform.getBundle(product.markerBundle) != null) {
				return product;
			}
		}
		return NO_COEXISTENCE;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDelegateLicensing() {
		return delegateLicensing;
	}
}

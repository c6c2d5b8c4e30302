package com.privavik.eclipse.core.util;

/**
 * The product this installation runs as, told by the running product's id.
 */
public enum PrivavikProduct {
	ANGULAR_IDE("Angular IDE", "angularide"),
	MYECLIPSE("MyEclipse", null);

	private final String title;
	private final String idPart;

	PrivavikProduct(String title, String idPart) {
		this.title = title;
		this.idPart = idPart;
	}

	public String getTitle() {
		return title;
	}

	public static PrivavikProduct getCurrentProduct() {
		String id = PlatformUtil.getProductId();
		if (id != null && id.contains(ANGULAR_IDE.idPart))
			return ANGULAR_IDE;
		return MYECLIPSE;
	}

	/** Whether the product runs as its own IDE rather than as plug-ins in another one. */
	public static boolean isStandaloneIDE() {
		String id = PlatformUtil.getProductId();
		return id != null && id.startsWith("com.privavik.");
	}
}

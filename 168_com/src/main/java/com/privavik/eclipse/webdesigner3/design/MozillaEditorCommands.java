package com.privavik.eclipse.webdesigner3.design;

/**
 * The values that the design page's format combos offer for the Mozilla editor commands. Entry 0 of
 * each list is "not set" (the combos show their default label there); each call gives a new array.
 */
public final class MozillaEditorCommands {

	private MozillaEditorCommands() {
	}

	/** The HTML font sizes (the size attribute, 1 to 7) that cmd_fontSize sets. */
	public static String[] getFontSizes() {
		return new String[] { "", "1", "2", "3", "4", "5", "6", "7" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	/** The block formats (the element names) that the HTML editor's paragraph format sets. */
	public static String[] getParagraphFormats() {
		return new String[] { "", "p", "h1", "h2", "h3", "h4", "h5", "h6", "address", "pre" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
	}
}

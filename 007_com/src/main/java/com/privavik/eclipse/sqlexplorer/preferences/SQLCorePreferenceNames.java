package com.privavik.eclipse.sqlexplorer.preferences;

/**
 * A collection of preference keys used to store SQLCore settings in
 * Preferences.
 */
public class SQLCorePreferenceNames {
	/**
	 * The size of indent used when indenting SQL statements. It must be an
	 * integer.
	 */
	public static final String INDENTATION_SIZE = "indentationSize"; //$NON-NLS-1$

	/**
	 * The char used when indenting SQL statements. It must be either
	 * {@link #TAB} or {@link #SPACE}.
	 */
	public static final String INDENTATION_CHAR = "indentationChar"; //$NON-NLS-1$

	/**
	 * A value for the {@link #INDENTATION_CHAR} preference key. Indicate that
	 * indent will use tabs.
	 */
	public static final String TAB = "tab"; //$NON-NLS-1$

	/**
	 * A value for the {@link #INDENTATION_CHAR} preference key. Indicate that
	 * indent will use spaces.
	 */
	public static final String SPACE = "space"; //$NON-NLS-1$

	/**
	 * This class is not intended to be instantiated.
	 */
	private SQLCorePreferenceNames() {
	}
}

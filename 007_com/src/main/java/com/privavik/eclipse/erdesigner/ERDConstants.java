/*
 * Holds shared diagram settings: the schema version stamped on new diagram files, the keys under
 * which preferences are stored, and the default colours, fonts, connection width and grid spacing.
 * These fields are non-final, so other code can read them and replace them at runtime.
 */
package com.privavik.eclipse.erdesigner;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class ERDConstants {
	//the current version of the ERD file schema
	public static final double version = 1.1; 
	
	/**
	 * These strings are the stored preference keys, so renaming one loses any value saved under
	 * the old key.
	 */
	public static final String TITLE_FONT_PREF = "Title Font"; //$NON-NLS-1$
	public static final String DETAIL_FONT_PREF = "Detail Font"; //$NON-NLS-1$
	public static final String CONNECTION_FONT_PREF = "Connection Font"; //$NON-NLS-1$
	public static final String TITLE_COLOR_PREF = "Title Color"; //$NON-NLS-1$
	public static final String DETAIL_COLOR_PREF = "Detail Color"; //$NON-NLS-1$
	public static final String CONNECTION_COLOR_PREF = "Connection Color"; //$NON-NLS-1$
	public static final String GRID_COLOR_PREF = "Grid Color"; //$NON-NLS-1$
	public static final String LABEL_VISIBILITY = "Labels Visible"; //$NON-NLS-1$
	public static final String CONNECTION_WIDTH_PREF = "Connection Width"; //$NON-NLS-1$
	public static final String GRID_SPACING_PREF = "Grid Spacing"; //$NON-NLS-1$
	
	public static Color DETAIL_COLOR = new Color(null, 250, 255, 220);
	public static Color TITLE_COLOR = new Color(null, 231, 194, 158);
	public static Color CONNECTION_COLOR = new Color(null, 0, 0, 255);
	public static Color SELECTED_COLOR = new Color(null, 239, 253, 153);
	public static Color GRID_COLOR = new Color(null, 230, 230, 230);
	public static final int GRID_SPACING_DEFAULT = 20;
	/**
	 * The fonts and CONNECTION_WIDTH have no initializer, so they stay null and 0 until assigned.
	 */
	public static Font TITLE_FONT;
	public static Font DETAIL_FONT;
	public static Font CONNECTION_FONT;
	public static int CONNECTION_WIDTH;
}

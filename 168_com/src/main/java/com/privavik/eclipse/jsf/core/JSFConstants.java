/*
 * Shared constants for the JSF tooling. They cover numeric codes for faces-config element types,
 * preference key names, and default values for color, grid, snap, designer and connection
 * settings.
 */
package com.privavik.eclipse.jsf.core;

public class JSFConstants {
	public static final double MEX_VERSION = 1.0;
	/**
	 * Each code is FACESCONFIG_ELEMENT_TYPE plus a fixed offset, so the values run from 1 to 16
	 * with no gaps; RENDERKIT_ELEMENT_TYPE is 1 + 15 = 16. JSFConfigUtil compares a root element's
	 * type against FACESCONFIG_ELEMENT_TYPE, and any new code needs an offset that is not already
	 * taken.
	 */
	public static final int FACESCONFIG_ELEMENT_TYPE = 1;
	public static final int APPLICATION_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +1;
	public static final int ATTRIBUTE_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +2;
	public static final int COMPONENT_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +3;
	public static final int CONVERTER_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +4;
	public static final int FACTORY_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +5;
	public static final int LISTENTRIES_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +6;
	public static final int LOCALECONFIG_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +7;
	public static final int MANAGEDBEAN_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +8;
	public static final int MANAGEDPROP_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +9;
	public static final int MAPENTRIES_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +10;
	public static final int NAVIGATIONCASE_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +11;
	public static final int NAVIGATIONRULE_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +12;
	public static final int PROPERTY_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +13;
	public static final int RENDERER_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +14;	
	public static final int RENDERKIT_ELEMENT_TYPE = FACESCONFIG_ELEMENT_TYPE +15;	

	/**
	 * Preference key names; each value is the literal key text, spaces included.
	 */
	public static final String TITLE_FONT_PREF = "Title Font";
	public static final String DETAIL_FONT_PREF = "Detail Font";
	public static final String CONNECTION_FONT_PREF = "Connection Font";	
	public static final String TITLE_COLOR_PREF = "Title Color";
	public static final String DETAIL_COLOR_PREF = "Detail Color";	
	public static final String CONNECTION_COLOR_PREF = "Connection Color";
	public static final String CONNECTION_SELECTED_COLOR_PREF = "Selected Connection Color";
	public static final String SELECTED_COLOR_PREF = "Selected Color";	
	public static final String GRID_COLOR_PREF = "Grid Color";
	public static final String CONNECTION_WIDTH_PREF = "Connection Width";
	public static final String GRID_SPACING_PREF = "Grid Spacing";
	public static final String DISABLE_DESIGNER_PREF = "Disable Designer";
	public static final String GRID_VISIBLE_PREF = "Grid Visible";
	public static final String SNAP_ON_PREF = "Snap On";
	public static final String START_MODE_PREF = "startmode";	
	
	/**
	 * Color defaults are strings of three comma-separated integers from 0 to 255. These and the
	 * defaults below are static but not final, so any code can reassign them at run time.
	 */
	public static String DEFAULT_DETAIL_COLOR = "250,255,220";
	public static String DEFAULT_TITLE_COLOR = "231,194,158";
	public static String DEFAULT_CONNECTION_COLOR = "0,0,255";
	public static String DEFAULT_SELECTED_COLOR = "239,253,153";
	public static String DEFAULT_CONNECTION_SELECTED_COLOR = "255,0,0";
	public static String DEFAULT_GRID_COLOR = "230,230,230";
	public static int GRID_SPACING = 20;
	public static boolean GRID_VISIBLE = true;
	public static boolean SNAP_ON = true;
	public static boolean DISABLE_DESIGNER = false;
	public static int CONNECTION_WIDTH = 0;
		
	public static String modelExtension = "mex";	
	public static String DEFAULT_NODE = "<default>";	
}

/*
 * Gathers constants shared by the JSF editor: integer codes for faces-config element kinds, the
 * key names for settings kept in a preference store, and default values for those settings. The
 * codes and keys are final. The defaults further down are plain public static fields, so any code
 * can reassign them and later readers see the new value.
 */
package com.privavik.eclipse.jsf.core;

public class JSFConstants {

    public static final double         MEX_VERSION = 1.0;
    
    /**
     * After FACESCONFIG at 1, the codes follow the alphabetical order of the constant names. They
     * differ from JSFTagsUtil's tag codes for the same elements: factory is 6 here but 3 there,
     * and managed-bean is 9 here but 6 there. The two numberings must not be mixed.
     */
    public static final int FACESCONFIG_ELEMENT_TYPE = 1;
    public static final int APPLICATION_ELEMENT_TYPE = 2;
    public static final int ATTRIBUTE_ELEMENT_TYPE   = 3;
    public static final int COMPONENT_ELEMENT_TYPE   = 4;
    public static final int CONVERTER_ELEMENT_TYPE   = 5;
    public static final int FACTORY_ELEMENT_TYPE     = 6;
    public static final int LISTENTRIES_ELEMENT_TYPE = 7;
    public static final int LOCALECONFIG_ELEMENT_TYPE=8;
    public static final int MANAGEDBEAN_ELEMENT_TYPE = 9;
    public static final int MANAGEDPROP_ELEMENT_TYPE = 10;
    public static final int MAPENTRIES_ELEMENT_TYPE  = 11;
    public static final int NAVIGATIONCASE_ELEMENT_TYPE=12;
    public static final int NAVIGATIONRULE_ELEMENT_TYPE=13;
    public static final int PROPERTY_ELEMENT_TYPE   = 14;
    public static final int RENDERER_ELEMENT_TYPE   = 15;
    public static final int RENDERKIT_ELEMENT_TYPE  = 16;
    
    //  Constants used for Preference names that are stored in Preference store.
    public static final String TITLE_FONT_PREF = "Title Font"; //$NON-NLS-1$
    public static final String DETAIL_FONT_PREF = "Detail Font"; //$NON-NLS-1$
    public static final String CONNECTION_FONT_PREF = "Connection Font"; //$NON-NLS-1$
    public static final String TITLE_COLOR_PREF = "Title Color"; //$NON-NLS-1$
    public static final String DETAIL_COLOR_PREF = "Detail Color"; //$NON-NLS-1$
    public static final String CONNECTION_COLOR_PREF = "Connection Color"; //$NON-NLS-1$
    public static final String CONNECTION_SELECTED_COLOR_PREF = "Selected Connection Color"; //$NON-NLS-1$
    public static final String SELECTED_COLOR_PREF = "Selected Color"; //$NON-NLS-1$

    public static final String GRID_COLOR_PREF = "Grid Color"; //$NON-NLS-1$
    public static final String CONNECTION_WIDTH_PREF = "Connection Width"; //$NON-NLS-1$
    public static final String GRID_SPACING_PREF = "Grid Spacing"; //$NON-NLS-1$
    public static final String DISABLE_DESIGNER_PREF = "Disable Designer"; //$NON-NLS-1$
    public static final String GRID_VISIBLE_PREF = "Grid Visible"; //$NON-NLS-1$
    public static final String SNAP_ON_PREF = "Snap On"; //$NON-NLS-1$

    //  Default values for preferences.  This a comma separated string of RGB values.
    public static String DEFAULT_DETAIL_COLOR = "250,255,220"; //$NON-NLS-1$  
    /**
     * Each default color is written as red, green and blue components from 0 to 255. For example,
     * DEFAULT_TITLE_COLOR is red 231, green 194, blue 158, and DEFAULT_CONNECTION_COLOR is pure
     * blue.
     */
    public static String DEFAULT_TITLE_COLOR = "231,194,158"; //$NON-NLS-1$
    public static String DEFAULT_CONNECTION_COLOR = "0,0,255"; //$NON-NLS-1$
    public static String DEFAULT_SELECTED_COLOR = "239,253,153"; //$NON-NLS-1$
    public static String DEFAULT_CONNECTION_SELECTED_COLOR = "255,0,0"; //$NON-NLS-1$
    public static String DEFAULT_GRID_COLOR = "230,230,230"; //$NON-NLS-1$
    
    /**
     * These numeric and boolean defaults match by name the GRID_SPACING_PREF, GRID_VISIBLE_PREF,
     * SNAP_ON_PREF, DISABLE_DESIGNER_PREF and CONNECTION_WIDTH_PREF keys above.
     */
    public static int GRID_SPACING = 20;
    public static boolean GRID_VISIBLE = true;
    public static boolean SNAP_ON = true;
    public static boolean DISABLE_DESIGNER = false;
    public static int CONNECTION_WIDTH = 0;
    
    /**
     * Like the defaults above, these two strings are not final and can be reassigned at run time.
     */
    public static String modelExtension = "mex"; //$NON-NLS-1$
    
    public static String DEFAULT_NODE = "<default>"; //$NON-NLS-1$
}

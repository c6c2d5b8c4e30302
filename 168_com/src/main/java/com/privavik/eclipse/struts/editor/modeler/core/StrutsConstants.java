package com.privavik.eclipse.struts.editor.modeler.core;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * The look of the Struts flow modeler: the colors, fonts and connection width of its nodes and
 * connections (a node's title color is the background of its title). The values here are the
 * defaults (StrutsPlugin makes them the preference defaults); ModelerPreferenceChangeListener
 * replaces them when the user changes the modeler preferences.
 */
public class StrutsConstants {

    public static Color GLOBAL_LABEL_COLOR = new Color(200, 200, 255);
    public static Color GLOBAL_DETAIL_COLOR = new Color(64, 64, 160);

    public static Color ACTION_LABEL_COLOR = new Color(255, 230, 180);
    public static Color ACTION_DETAIL_COLOR = new Color(64, 64, 64);

    public static Color ACTION_FORWARD_LABEL_COLOR = new Color(200, 240, 200);
    public static Color ACTION_FORWARD_DETAIL_COLOR = new Color(64, 128, 64);

    public static Color XML_LABEL_COLOR = new Color(240, 220, 200);
    public static Color XML_DETAIL_COLOR = new Color(160, 96, 32);

    public static Color JSP_LABEL_COLOR = new Color(200, 225, 250);
    public static Color JSP_DETAIL_COLOR = new Color(32, 96, 160);

    public static Color HTML_LABEL_COLOR = new Color(245, 210, 230);
    public static Color HTML_DETAIL_COLOR = new Color(160, 32, 96);

    public static Color PAGE_LABEL_COLOR = new Color(225, 225, 225);
    public static Color PAGE_DETAIL_COLOR = new Color(96, 96, 96);

    public static Color CONNECTION_COLOR = new Color(0, 0, 0);

    public static Color GRID_COLOR = new Color(230, 230, 230);

    public static int CONNECTION_WIDTH = 1;

    /** The distance (in pixels) under which an action and a page it forwards to are connected automatically. */
    public static final int DEFAULT_ACCONNECT_THRESHOLD = 100;

    /** The path shown for a forward whose page is missing. */
    public static String errorString = "<error>"; //$NON-NLS-1$

    /** The fonts of node titles, node details and connection labels; null is the default font. */
    public static Font titleFont;
    public static Font detailFont;
    public static Font connectionFont;
}

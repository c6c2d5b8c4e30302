/*
 * Builds plug-in relative icon paths by joining a root folder, a category subfolder and a file
 * name, and fixes two SWT icon sizes. Each folder constant ends with "/", so joining needs no
 * separator: SORT_ICON becomes "$nl$/icons/elcl16/alphab_sort_co.png". The leading $nl$ segment is
 * the Eclipse path variable that FileLocator can replace with locale-specific folders.
 */
package com.privavik.eclipse.typescript;

import org.eclipse.swt.graphics.Point;

/**
 * Icon paths and image sizes.
 */
public interface ImageConstants {
	// Folders 

	public final static String ICONS_FOLDER = "$nl$/icons/";
	public final static String OBJ_FOLDER = ICONS_FOLDER + "obj16/";
	public final static String OVERLAY_FOLDER = ICONS_FOLDER + "ovr16/";
	public final static String ELCL16_FOLDER = ICONS_FOLDER + "elcl16/";
	public final static String WIZBAN_FOLDER = ICONS_FOLDER + "wizban/";

	// Images 

	public final static String SORT_ICON = ELCL16_FOLDER + "alphab_sort_co.png";

	public final static String HIDE_STATC_ICON = ELCL16_FOLDER + "static_co.png";

	public final static String HIDE_FILEDS_ICON = ELCL16_FOLDER + "fields_co.png";

	public final static String HIDE_NON_PUBLIC_ICON = ELCL16_FOLDER + "public_co.png";

	public final static String INCLUDE_BUILD_PATH_ICON = ELCL16_FOLDER + "include_on_buildpath.png";

	public final static String EXCLUDE_BUILD_PATH_ICON = ELCL16_FOLDER + "exclude_from_buildpath.png";

	/**
	 * The only image here with a .gif extension, so it does not end with PNG_EXTENSION.
	 */
	public final static String VIEW_MENU_ICON = ELCL16_FOLDER + "view_menu.gif";

	public static final String TEMPLATE_ICON = OBJ_FOLDER + "template.png";

	public static final String NEW_FILE_WIZ_ICON = WIZBAN_FOLDER + "newfile_wiz.png";

	public static final String NEW_CLASS_WIZ_ICON = WIZBAN_FOLDER + "newclass_wiz.png";

	public static final String NEW_INT_WIZ_ICON = WIZBAN_FOLDER + "newint_wiz.png";

	public static final String NEW_ENUM_WIZ_ICON = WIZBAN_FOLDER + "newenum_wiz.png";

	public static final String FACET_WIZ_ICON = WIZBAN_FOLDER + "facet_wiz.png";

	public static final String WEBCLIPSE_LOGO = OBJ_FOLDER + "webclipse_logo.png";

	/**
	 * Sits directly under the root icons folder rather than in a category subfolder.
	 */
	public final static String DEBUG_ICON = ICONS_FOLDER + "debug_icon.png";

	public final static String PNG_EXTENSION = ".png";

	/**
	 * Point stores width in x and height in y; these shared instances have public fields, so
	 * callers must leave them unchanged. BIG_SIZE is 22 wide by 16 high.
	 */
	public final static Point SMALL_SIZE = new Point( 16, 16 );

	public final static Point BIG_SIZE = new Point( 22, 16 );

}

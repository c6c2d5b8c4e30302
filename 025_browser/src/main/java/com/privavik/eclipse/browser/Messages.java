/*
 * Holds the localized UI strings for the browser view, its actions and the favorites dialogs as
 * public static fields. Eclipse NLS fills each field from the properties bundle named by
 * BUNDLE_NAME when the class is first loaded, matching property keys to field names exactly, so
 * renaming a field requires renaming its key. A field with no matching key receives a placeholder
 * message rather than staying null. Callers read fields directly, e.g.
 * Messages.HTMLViewer_label_location for the address bar label.
 */
package com.privavik.eclipse.browser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name resolved to messages.properties and its locale variants in this package on the
	 * class path.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.browser.messages"; //$NON-NLS-1$
	public static String BackAction_text;
	public static String BackAction_tooltip;
	public static String ForwardAction_text;
	public static String ForwardAction_tooltip;
	/**
	 * HTMLViewer's default home when it is constructed without one.
	 */
	public static String HTMLViewer_URL_support_home;
	public static String RefreshAction_text;
	public static String RefreshAction_tooltip;
	public static String StopAction_text;
	public static String StopAction_tooltip;
	public static String HomeAction_text;
	public static String HomeAction_tooltip;
	public static String GoAction_text;
	public static String GoAction_tooltip;
	public static String EditFavoriteDialog_description;
	public static String EditFavoriteDialog_error_undefined_name_or_location;
	public static String EditFavoriteDialog_label_location;
	public static String EditFavoriteDialog_label_name;
	public static String EditFavoriteDialog_title;
	public static String FavoritesManagerDialog_button_edit;
	public static String FavoritesManagerDialog_button_move_down;
	public static String FavoritesManagerDialog_button_move_up;
	public static String FavoritesManagerDialog_button_remove;
	public static String FavoritesManagerDialog_button_set_home;
	public static String FavoritesManagerDialog_column_location;
	public static String FavoritesManagerDialog_column_name;
	public static String FavoritesManagerDialog_description;
	public static String FavoritesManagerDialog_label_favourites;
	public static String FavoritesManagerDialog_title;
	/**
	 * Title and body of the warning HTMLView shows when the SWT browser cannot be created.
	 */
	public static String HTMLView_title_unable_to_open_browser_warning_dialog;
	public static String HTMLView_warning_unable_to_open_browser;
	public static String HTMLViewer_label_location;
	public static String WebFavoritesDropdownAction_title_add_to_favorites_action;
	public static String WebFavoritesDropdownAction_title_manage_favorites_action;
	public static String WebFavoritesDropdownAction_tooltip_add_to_favorites_action;
	public static String WebFavoritesDropdownAction_tooltip_manage_favorites;
	public static String WebFavoritesDropdownAction_tooltip_manage_favorites_action;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}
}

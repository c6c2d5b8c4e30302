/*
 * Localized strings for the browser plugin's action labels, tooltips, dialogs and favorites
 * actions. When the class is first loaded, Eclipse's NLS fills each public static String field
 * from the properties bundle named by BUNDLE_NAME, matching keys to field names.
 */
package com.privavik.eclipse.browser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
   /**
    * Base name of the properties bundle, resolved through the class loader. Moving or renaming the
    * properties file means changing this too.
    */
   private static final String BUNDLE_NAME = "com.privavik.eclipse.browser.messages"; //$NON-NLS-1$
   /**
    * Each field name must equal a key in the bundle, because NLS binds by name. The action
    * constructors read these fields.
    */
   public static String BackAction_text;
   public static String BackAction_tooltip;
   public static String ForwardAction_text;
   public static String ForwardAction_tooltip;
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
   public static String HTMLView_title_unable_to_open_browser_warning_dialog;
   public static String HTMLView_warning_unable_to_open_browser;
   public static String HTMLViewer_label_location;
   public static String WebFavoritesDropdownAction_title_add_to_favorites_action;
   public static String WebFavoritesDropdownAction_title_manage_favorites_action;
   public static String WebFavoritesDropdownAction_tooltip_add_to_favorites_action;
   public static String WebFavoritesDropdownAction_tooltip_manage_favorites;
   public static String WebFavoritesDropdownAction_tooltip_manage_favorites_action;
   
   /**
    * This constructor should never be called.
    */
   private Messages() {
   }

   /**
    * Holds the class to initialize. The static block sets it to Messages.class if it is still
    * null.
    */
   static Class messagesClass;
   static { 
      // This runs once when the class loads, so every field is filled before any view, viewer or
      // action reads it.
      initializeMessages(BUNDLE_NAME, (messagesClass != null) ? messagesClass : (messagesClass=Messages.class)); 
   } 
}

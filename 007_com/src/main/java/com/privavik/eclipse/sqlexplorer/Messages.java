/*
 * Holds the plugin's user-visible strings as public static String fields and gives three helpers
 * that put arguments into a string with java.text.MessageFormat. The Eclipse NLS mechanism fills
 * the fields from a properties bundle. The first use of the class runs the static initializer,
 * which hands the class to NLS.initializeMessages. After that, reading a field is a plain static
 * field access with no lookup. The format overloads share no state with the fields: they take any
 * pattern string, so a field's value is simply passed in as the pattern.
 */
package com.privavik.eclipse.sqlexplorer;

import java.text.MessageFormat;

import org.eclipse.osgi.util.NLS;

/**
 * SuppressWarnings has source retention, so this token only quiets compile-time warnings and has
 * no effect at run time. The JVM runs class initialization, including the static block below, once
 * under its class-init lock. A thread that reads a field after touching the class therefore sees
 * the loaded values. If that initialization throws, the first access gets an
 * ExceptionInInitializerError and later accesses get NoClassDefFoundError, so the messages cannot
 * be read at all.
 */
@SuppressWarnings("restriction")
public class Messages extends NLS {

	/**
	 * Names the bundle by base name. NLS loads
	 * com/privavik/eclipse/sqlexplorer/messages.properties plus any locale variants such as
	 * messages_de.properties from the same package. The static block below runs
	 * NLS.initializeMessages once, during class initialization and before any field can be read.
	 * It binds each field to the key with exactly the same name. A field with no matching key gets
	 * a "missing message" placeholder and a logged warning instead of staying null. A key with no
	 * matching field is reported as unused.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.sqlexplorer.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops the class from being instantiated outside itself. Every member
	 * is static, so an instance would carry nothing, and NLS.initializeMessages is handed the
	 * Class object rather than an instance.
	 */
	private Messages() {
	}
	
	/**
	 * Fills placeholders {0} and {1} in message with arg0 and arg1. MessageFormat parses the
	 * pattern again on every call, and nothing is cached. Example: format("Copied {0} to {1}",
	 * "a.sql", "b.sql") returns "Copied a.sql to b.sql". A placeholder with no matching argument,
	 * such as {2}, stays in the output as the literal "{2}", and a null argument prints as "null".
	 * Two int arguments are autoboxed and land here, because no two-int overload exists.
	 */
	public static String format(String message, Object arg0, Object arg1) {
		// The array fixes the argument order: index 0 is arg0 and index 1 is arg1. A single
		// apostrophe in the pattern opens a quoted run, so "can't open {0}" prints "cant open {0}"
		// with no substitution. Patterns used here must write '' for a literal apostrophe. An
		// unmatched brace makes MessageFormat throw IllegalArgumentException.
		return MessageFormat.format(message, new Object[] { arg0, arg1 });
	}

	/**
	 * Single-argument form: only {0} is replaced. The argument's type decides how it is shown. A
	 * Number goes through the locale's NumberFormat, a Date through a short date-and-time
	 * DateFormat, a String as is, and anything else through toString. Example: format("Table {0}
	 * dropped", "ORDERS") returns "Table ORDERS dropped". If the pattern has no {0}, the argument
	 * is dropped without any error.
	 */
	public static String format(String message, Object arg) {
		// The static MessageFormat.format builds a new formatter with the default format locale on
		// each call. Number and date output therefore follow the locale current at call time,
		// while the field values stay as they were loaded when the class was initialized.
		return MessageFormat.format(message, new Object[] { arg });
	}

	/**
	 * Overload resolution picks this method for a primitive int, because an exact primitive match
	 * beats boxing into the Object overload. The number is shown with the locale's grouping, so
	 * format("{0} rows deleted", 1234) gives "1,234 rows deleted" under an English default locale.
	 * A pattern that needs plain digits must write {0,number,#}, which gives "1234 rows deleted".
	 */
	public static String format(String message, int arg) {
		// The int is boxed because MessageFormat only takes objects. The value is carried over
		// unchanged, negatives included, so -5 shows as "-5" and Integer.MIN_VALUE keeps its full
		// digits with grouping.
		return MessageFormat.format(message, new Object[] { new Integer(arg) });
	}
	
	// createdatabasewizard	
	public static String CreateDatabaseWizard_Create_database_error;
	/**
	 * Each field below starts as null and is assigned by NLS during class initialization. Its
	 * value comes from the properties key spelled exactly like the field, case included. The text
	 * before the first underscore is just part of the key and NLS gives it no meaning, so
	 * CreateDatabaseAction_Create_database can sit in this block and still bind normally.
	 */
	public static String CreateDatabaseWizard_title;
	public static String CreateDatabaseAction_Create_database;
	public static String CreateDatabaseWizardPage_Character_Set;
	public static String CreateDatabaseWizardPage_Collation;
	public static String CreateDatabaseWizardPage_Database_name;
	public static String CreateDatabaseWizardPage_The_Database_name_is_required;
	public static String CreateDatabaseWizardPage_page_description;
	public static String CreateDatabaseWizardPage_page_title;	
	
	/**
	 * Blank lines between blocks are layout only, and field order has no effect either, because
	 * NLS matches by name. Renaming a field needs the same rename of its key in every properties
	 * file, default and localized. A locale whose file keeps the old key falls back for that text
	 * and reports the old key as unused.
	 */
	public static String CreateERDWizardPage_description_select_tables;
	public static String CreateERDWizardPage_error_no_tables_found;
	public static String CreateERDWizardPage_error_no_tables_selected;
	public static String CreateERDWizardPage_label_schema;
	public static String CreateERDWizardPage_newerd_dialog_warning;
	public static String CreateERDWizardPage_title_ejb3_re;
	public static String CreateERDWizardPage_title_hibernate_mapping_app_generation;
	public static String CreateERDWizardPage_title_jpa_re;
	
	/**
	 * Keys are case-sensitive, so the Dali prefix here and the DALI prefix in the next block are
	 * different strings. A properties entry written with the other casing does not bind to these
	 * fields.
	 */
	public static String DaliConnectionProfile_message_Connection_question;
	public static String DaliConnectionProfile_title_Database_Connection_Required;
	public static String DaliConnectionProfile_toggle_Remember_my_decision;
	
	/**
	 * Two fields cannot share a name in one class, so each key feeds at most one field. Names that
	 * look alike, such as the Dali and DALI groups, still need their own keys.
	 */
	public static String DALIConnectPMDialog_button_disable_metadata;
	public static String DALIConnectPMDialog_label_cancel_warning;
	
	/**
	 * Use DaliProjectPropertiesPage_label_Shema as it stands. The field, its key and every
	 * reference must match character for character, because binding is a plain string comparison.
	 */
	public static String DaliProjectPropertiesPage_button_Connect;
	public static String DaliProjectPropertiesPage_label_Driver;
	public static String DaliProjectPropertiesPage_label_Driver_must_be_connected;
	public static String DaliProjectPropertiesPage_label_Shema;
	
	
	
	/**
	 * Nothing here checks a value for placeholders. Whether a text such as
	 * DatabaseActionGroup_Errors contains {0} is decided only by the properties file, and that
	 * decides what format does with it.
	 */
	public static String DatabaseActionGroup_Character_sets;
	public static String DatabaseActionGroup_Collations;
	public static String DatabaseActionGroup_Errors;
	public static String DatabaseActionGroup_Full_processlist;
	public static String DatabaseActionGroup_Global_status;
	public static String DatabaseActionGroup_mysql_show;
	public static String DatabaseActionGroup_Open_tables;
	public static String DatabaseActionGroup_Processlist;
	public static String DatabaseActionGroup_Status;
	public static String DatabaseActionGroup_Table_status;
	public static String DatabaseActionGroup_Tables_from_INFORMATION_SCHEMA;
	public static String DatabaseActionGroup_Warnings;
	/**
	 * CodeReformator_reformatFailed sits among the DatabaseActionGroup fields but binds the same
	 * way. Every field in the class reads from the single bundle named by BUNDLE_NAME, so grouping
	 * decides neither which file holds a key nor how it loads.
	 */
	public static String CodeReformator_reformatFailed;

	/**
	 * With a locale such as de_CH, NLS consults messages_de_CH, messages_de and the base messages
	 * file. The most specific file that defines a key wins, and the less specific ones fill in
	 * keys it lacks. An entry absent from the German files therefore shows the base text.
	 */
	public static String DatabaseDriversPreferencePage_Cannot_open_DB_Explorer_View;
	public static String DatabaseDriversPreferencePage_Drivers_may_be_configured_in_the_DB_Browser_view;
	public static String DatabaseDriversPreferencePage_Instructions_for_DB_Browser_link;
	public static String DatabaseDriverWizard_Copy_Database_Connection_Driver;
	public static String DatabaseDriverWizard_Copy_the_connection_driver;
	public static String DatabaseDriverWizard_Create_a_new_connection_driver;
	public static String DatabaseDriverWizard_Database_driver;
	public static String DatabaseDriverWizard_Edit_Database_Connection_Driver;
	public static String DatabaseDriverWizard_Edit_the_connection_driver;
	public static String DatabaseDriverWizard_New_Database_Connection_Driver;
	/**
	 * DatabaseDriverWizardMainPage fields and the CreateDriverDialog fields further down have
	 * overlapping meanings, such as an Add JARs label. They are separate keys, so editing the text
	 * of one does not reach the other.
	 */
	public static String DatabaseDriverWizardMainPage_A_profile_with_that_name_already_exists;
	public static String DatabaseDriverWizardMainPage_Add_JARs;
	public static String DatabaseDriverWizardMainPage_Driver_class_not_found;
	public static String DatabaseDriverWizardMainPage_Driver_classname;
	public static String DatabaseDriverWizardMainPage_Driver_JARs;
	public static String DatabaseDriverWizardMainPage_Driver_name;
	public static String DatabaseDriverWizardMainPage_Driver_template;
	public static String DatabaseDriverWizardMainPage_Invalid_data_set_on_connection_profile;
	public static String DatabaseDriverWizardMainPage_message_dialog_message;
	public static String DatabaseDriverWizardMainPage_message_dialog_title;
	public static String DatabaseDriverWizardMainPage_New_Database_Connection_Driver;
	public static String DatabaseDriverWizardMainPage_No_JDBC_url_specified;
	public static String DatabaseDriverWizardMainPage_No_profile_name_specified;
	public static String DatabaseDriverWizardMainPage_One_or_more_libraries_specified_below_do_not_exist;
	public static String DatabaseDriverWizardMainPage_Remove;
	public static String DatabaseDriverWizardMainPage_test_button_label;
	public static String DatabaseDriverWizardMainPage_URL;
	
	/**
	 * DeleteAllRowsAction keys are split between this block and a later one. NLS ignores where a
	 * field is declared, so a new key with that prefix can go in either place.
	 */
	public static String DeleteAllRowsAction_error_unable_generate_ddl;
	public static String DeleteAllRowsAction_error_unable_to_delete;
	
	/**
	 * The fields must stay static and non-final. NLS assigns them by reflection while loading,
	 * which reflection cannot do to a static final field, and an instance field would have nothing
	 * to read through the class.
	 */
	public static String DriverSchemaDialogFieldHelper_checkbox_copy_driver_jar;
	public static String DriverSchemaDialogFieldHelper_checkbox_not_specify_jpa_details;
	public static String DriverSchemaDialogFieldHelper_group_design_time_details;
	public static String DriverSchemaDialogFieldHelper_label_catalog;
	public static String DriverSchemaDialogFieldHelper_label_design_time_settings;
	public static String DriverSchemaDialogFieldHelper_label_schema;
	public static String DriverSchemaDialogFieldHelper_link_create_new_driver;
		
	/**
	 * A one-field block binds exactly like a large one. Loading is not done per prefix: the whole
	 * bundle is read at once during initialization, whichever fields a run later uses.
	 */
	public static String ERDesignerEditor_title_save_as;

	/**
	 * The button and message texts here are ordinary strings. Any ampersand or other marker in
	 * their text is kept as is, because neither NLS nor MessageFormat strips it.
	 */
	public static String ERDPartListener_button_close;
	public static String ERDPartListener_button_save;
	public static String ERDPartListener_message_file_deleted;
	public static String ERDPartListener_title_file_changed;
	
	/**
	 * Every read is a field access, so callers get the text fixed at class initialization.
	 * Changing the locale later does not reload these values, because the static block runs only
	 * once per class loader.
	 */
	public static String ExportDriverProfileAction_text;
	public static String ExportDriverProfileAction_tooltip;

	/**
	 * Use ExportDriverProfileWizard_error_dioalog_message, and
	 * ExportDriverProfileWizardPage_tiitle below, exactly as spelled. The properties key must have
	 * the same spelling for the text to load.
	 */
	public static String ExportDriverProfileWizard_error_dialog_title;
	public static String ExportDriverProfileWizard_error_dioalog_message;
	public static String ExportDriverProfileWizard_question_dialog_message;
	public static String ExportDriverProfileWizard_question_dialog_title;
	public static String ExportDriverProfileWizard_window_title;
	
	/**
	 * The select_all and deselect_all labels here are repeated on the Import page further down as
	 * distinct keys. Each page's label can differ, and each needs its own entry.
	 */
	public static String ExportDriverProfileWizardPage_description;
	public static String ExportDriverProfileWizardPage_deselect_all_button_label;
	public static String ExportDriverProfileWizardPage_destination_file_type_error_message;
	public static String ExportDriverProfileWizardPage_error_path_invalid;
	public static String ExportDriverProfileWizardPage_export_file_df_label;
	public static String ExportDriverProfileWizardPage_include_password_button_label;
	public static String ExportDriverProfileWizardPage_include_password_comment;
	public static String ExportDriverProfileWizardPage_name;
	public static String ExportDriverProfileWizardPage_no_destination_file_error_message;
	public static String ExportDriverProfileWizardPage_no_driver_selected_error_message;
	public static String ExportDriverProfileWizardPage_select_all_button_label;
	public static String ExportDriverProfileWizardPage_select_driver_label;
	public static String ExportDriverProfileWizardPage_select_file_dialog_title;
	public static String ExportDriverProfileWizardPage_tiitle;
	
	/**
	 * GeneralPreferencePage_GeneralPreferencePage_sqleditor_preferences repeats its prefix, and
	 * the whole name, repetition included, is the key that must exist in the file.
	 */
	public static String GeneralPreferencePage_GeneralPreferencePage_sqleditor_preferences;
	
	public static String ImportDriverProfileAction_text;
	
	/**
	 * ImportDriverProfileWizard and ImportDriverProfileWizardPage are different prefixes. For
	 * example, the wizard's window_title and the page's title_import_drivers_profiles come from
	 * unrelated keys.
	 */
	public static String ImportDriverProfileWizard_message_driver_exists;
	public static String ImportDriverProfileWizard_message_driver_invalid;
	public static String ImportDriverProfileWizard_title_driver_exists;
	public static String ImportDriverProfileWizard_title_error_importing_driver;
	public static String ImportDriverProfileWizard_window_title;
	
	public static String ImportDriverProfileWizardPage_button_browse;
	public static String ImportDriverProfileWizardPage_description;
	public static String ImportDriverProfileWizardPage_description_import_drivers_profiles;
	public static String ImportDriverProfileWizardPage_deselect_all_button_label;
	public static String ImportDriverProfileWizardPage_dialog_message_select_workspace;
	public static String ImportDriverProfileWizardPage_dialog_title_select_workspace;
	public static String ImportDriverProfileWizardPage_driver_list_label;
	public static String ImportDriverProfileWizardPage_driversFromFile_radio_label;
	public static String ImportDriverProfileWizardPage_driversFromWorkspace_label;
	public static String ImportDriverProfileWizardPage_error_dialog_title;
	public static String ImportDriverProfileWizardPage_error_directory_not_exist;
	public static String ImportDriverProfileWizardPage_error_file_not_exist;
	public static String ImportDriverProfileWizardPage_error_invalid_file;
	public static String ImportDriverProfileWizardPage_error_location_invalid;
	public static String ImportDriverProfileWizardPage_error_workspace_non_existent;
	public static String ImportDriverProfileWizardPage_label_workspace;
	public static String ImportDriverProfileWizardPage_monitor_task_name;
	public static String ImportDriverProfileWizardPage_select_all_button_label;
	public static String ImportDriverProfileWizardPage_select_file_dialog_title;
	public static String ImportDriverProfileWizardPage_text_directory;
	public static String ImportDriverProfileWizardPage_text_file;
	public static String ImportDriverProfileWizardPage_title_import_drivers_profiles;
	
	/**
	 * ImportExport_xml_comment binds like any other key. Its text reaches callers exactly as
	 * stored, because NLS does no escaping for XML or any other format.
	 */
	public static String ImportExport_xml_comment;
	
	
	public static String ImportExportUtils_error_message;
	
	public static String MySqlShowDatabaseInfo_Show_error;
	
	/**
	 * Reading any of these fields from another class's static initializer works. The first access
	 * triggers this class's initialization, and the JVM finishes it before returning the field's
	 * value.
	 */
	public static String OpenPasswordConnectDialogAction_message_md_analysis_disabled;
	
	/**
	 * The PersistencePropertiesPage radio labels are independent strings. Nothing here ties them
	 * into a set or checks that they are translated together, so a locale file may translate some
	 * and fall back for the rest.
	 */
	public static String PersistencePropertiesPage_button_rebuild_metadata;
	public static String PersistencePropertiesPage_button_update_list;
	public static String PersistencePropertiesPage_checkbox_enable_metadata_analysis;
	public static String PersistencePropertiesPage_error_please_select_driver;
	public static String PersistencePropertiesPage_error_select_catalog_schema;
	public static String PersistencePropertiesPage_group_connection_details;
	public static String PersistencePropertiesPage_group_connection_policy;
	public static String PersistencePropertiesPage_label_catalog_schema;
	public static String PersistencePropertiesPage_label_connection_required;
	public static String PersistencePropertiesPage_label_database_analysis_required;
	public static String PersistencePropertiesPage_label_driver;
	public static String PersistencePropertiesPage_label_driver_must_be_connected;
	public static String PersistencePropertiesPage_label_no_persistence_xml;
	public static String PersistencePropertiesPage_link_create_persistence_xml;
	public static String PersistencePropertiesPage_radio_ask_permission;
	public static String PersistencePropertiesPage_radio_automatically_connect;
	public static String PersistencePropertiesPage_radio_connect_in_bg;
	public static String PersistencePropertiesPage_radio_never_connect;

	/**
	 * A _message and _title pair such as these are two keys with two values. This class keeps no
	 * link between them, and each can be translated or left on its own.
	 */
	public static String RebuildDaliMetaDataActionDelegate_message_metadata_analysis_updated;
	public static String RebuildDaliMetaDataActionDelegate_title_jpa_metadata_rebuilt;

	/**
	 * SQLEditor keys are spread over this block, the next and a later run.
	 * SQLEditor_combo_text_connection and SQLEditor_combo_connection_tooltip are different keys
	 * despite their similar names.
	 */
	public static String SQLEditor_combo_text_connection;
	
	public static String SQLEditor_error_saveAs_title;
	public static String SQLEditor_error_saveAs_message;
	public static String SQLEditor_label_catalog;
	public static String SQLEditor_label_connection;
	public static String SQLEditor_label_separator;
	public static String SQLEditor_saveAs_overwrite_message;
	public static String SQLEditor_saveAs_overwrite_title;
	
	
	/**
	 * The ResultSetReader prefix appears in three places in this class. Where a field sits has no
	 * bearing on how it binds.
	 */
	public static String ResultSetReader_Unsupported;
	/**
	 * AbstractSchemaCatalogNode_Error_retreiving_table_types_for and _Error_retreiving_tables_for
	 * keep that spelling. The later AbstractSchemaCatalogNode_error_retrieving_table differs in
	 * case and spelling, so the three are separate keys.
	 */
	public static String AbstractSchemaCatalogNode_Error_retreiving_table_types_for;
	public static String AbstractSchemaCatalogNode_Error_retreiving_tables_for;
	public static String AbstractSchemaCatalogNode_Unknown;
	public static String AutoLayoutAction_action_Auto_Layout;
	/**
	 * ColumnDetailRow_label_NO, _Uknown and _YES bind as written. The upper-case tails are part of
	 * the key, so an entry named ColumnDetailRow_label_no would not bind.
	 */
	public static String ColumnDetailRow_label_NO;
	public static String ColumnDetailRow_label_Uknown;
	public static String ColumnDetailRow_label_YES;
	public static String ConnectionProfileWizardMainPage_Drivers;
	/**
	 * DatabaseActionGroup_0, and ParameterLabelProvider_7 further down, bind like any descriptive
	 * name. The numeric tail is just part of the key and NLS does not treat it as an index.
	 */
	public static String DatabaseActionGroup_0;
	public static String GeneralPreferencePage_Show_username_in_DB_Browser_connection;
	public static String METable_message_Column_message;
	public static String NewXMLObjectCache_error_Trying_to_load_object_that_doesnt_implement_HasIdentifier;
	public static String OpenConnectionDialog_error_could_not_save_password_message;
	public static String OrthogonalLayoutAction_action_Auto_alyout_expanded;
	public static String RefreshERDAction_action_Refresh_diagram;
	
	public static String ResultSetReader_Error;
	/**
	 * ResultSetReader_Error_reading_column_data and the later
	 * ResultSetReader_error_reading_column_data differ only in the case of one letter. Because
	 * keys are case-sensitive, they are two separate entries, and each needs its own line in every
	 * properties file.
	 */
	public static String ResultSetReader_Error_reading_column_data;
	public static String ResultSetReader_Unknown;

	public static String SpHelpAction_error_in_sp_help_title;
	public static String SQLExplorerPlugin_Drop_action;
	public static String SQLExplorerPlugin_Error_in_drop_action;
	public static String SQLPreferencePage_link_text;
	public static String SQLPreferencePage_separator_TAB;
	public static String SQLServerPreferencePage_Use_catalog_quote_for_Sybase;
	/**
	 * SqlTableModel and the later SqlExecProgress keep the casing Sql, while SQLEditor and others
	 * use SQL. Each properties key must copy the casing of its own field.
	 */
	public static String SqlTableModel_SimpleResultSetWarning;
	public static String SqlTableModel_MultipleResultWarning;
	public static String SpHelpAction_text;
	public static String NewTableWizardPage_warningLabel;
	public static String MESQLBuilderEditor_button_label_connect;
	public static String MESQLBuilderEditor_dialog_message_select_database;
	public static String MESQLBuilderEditor_dialog_title_database_association;
	public static String MESQLBuilderEditor_error_save_sql;
	public static String MESQLBuilderEditor_exception_select_driver;
	public static String MESQLBuilderEditor_text_select_database;
	public static String MESQLBuilderEditorInput_text_query_editor;
	public static String MESQLDialect_Error_generate_DDL;
	public static String SQLEditor_commandSeparator_tooltip;
	public static String ConnectionProfileWizardMainPage_label_warning;
	public static String ConnectionProfileWizardMainPage_group_warning;
	public static String TableDirectEditInView_error_open_view;
	public static String MESQLDialect_DDL_invalid_table_name;
	public static String DeleteAllRowsAction_editor_input_name;
	public static String DeleteAllRowsAction_error_generate_ddl_title;
	public static String DeleteAllRowsAction_text;
	/**
	 * EditDataView and EditorDialog have parallel names, such as _cell_updated_successfully and
	 * _error_cant_edit. Their keys differ, so changing one text leaves the other as it was.
	 */
	public static String EditDataView_cell_updated_successfully;
	public static String EditDataView_row_saved_successfully;
	public static String EditDataView_row_deleted_successfully;
	public static String EditDataView_error_cant_edit;
	public static String EditDataView_error_in_where_condition;
	public static String EditDataView_error_not_valid_sql_statement;
	public static String EditDataView_error_result_set_not_updatable;
	public static String EditDataView_error_updating;
	public static String EditDataView_error_saving;
	public static String EditDataView_error_deleting;
	public static String EditDataView_no_change;
	public static String EditDataView_add_action;
	public static String EditDataView_save_action;
	public static String EditDataView_delete_action;
	/**
	 * EditDataView_comfirm_delete_action_message and _title keep that spelling in both field and
	 * key, and a properties entry with another spelling would not bind.
	 */
	public static String EditDataView_comfirm_delete_action_message;
	public static String EditDataView_comfirm_delete_action_title;
	public static String EditTableAction_text;
	public static String EditDataView_error_opening_edit_dialog;
	public static String DeleteAllRowsAction_confirm_delete_all_rows_title;
	public static String DeleteAllRowsAction_confirm_delete_all_rows_message;
	public static String DeleteAllRowsAction_DeleteRows;
	public static String DeleteAllRowsAction_OpenInEditor;
	public static String DeleteAllRowsAction_RowsDeleted;
	public static String EditTableView_title;
	public static String InfoBuilder_column_property;
	public static String InfoBuilder_column_value;
	public static String MESQLDialect_DDL_no_implemented_for_type;
	public static String MESQLDialect_not_implemented;
	public static String MESQLDialect_object;
	public static String ParameterLabelProvider_7;
	public static String ParameterLabelProvider_return_value;
	/**
	 * Placeholders in a text come from its properties value, not from its field. If a value lacks
	 * {0}, format returns it unchanged apart from apostrophe handling and silently drops the
	 * argument. A stray single brace makes format throw instead of returning.
	 */
	public static String AbstractNode_error_unable_to_determine_DBMS_product_version;
	public static String AbstractSchemaCatalogNode_error_retrieving_table;
	public static String AutoLayoutAction_dialog_warning_message;
	public static String AutoLayoutAction_dialog_warning_title;
	public static String BaseContribution_class_name_not_be_null;
	public static String BaseContribution_unable_create_instance;
	public static String BrowserNodeContribution_unable_determine_database_name;
	public static String BrowserNodeContributionReader_no_implementation_class;
	public static String ClearTextAction_text;
	public static String ClearTextAction_tooltip;
	public static String CloseAllConnections_text;
	public static String CloseConnection_text;
	public static String ColumnEditTab_button_down;
	public static String ColumnEditTab_button_insert;
	public static String ColumnEditTab_button_new;
	public static String ColumnEditTab_button_remove;
	public static String ColumnEditTab_button_up;
	public static String ColumnEditTab_default_value;
	public static String ColumnEditTab_foreign_key;
	public static String ColumnEditTab_index;
	public static String ColumnEditTab_invalid_number;
	public static String ColumnEditTab_name;
	public static String ColumnEditTab_nullable;
	public static String ColumnEditTab_precision;
	public static String ColumnEditTab_primary_key;
	public static String ColumnEditTab_remarks;
	public static String ColumnEditTab_size;
	public static String ColumnEditTab_tab_columns;
	public static String ColumnEditTab_type;
	public static String ColumnEditTab_unique;
	/**
	 * ColumnsDetail fields overlap in meaning with ColumnEditTab and NewColumnTab fields, for
	 * example size, unique and default value. All of them are distinct keys that load
	 * independently.
	 */
	public static String ColumnsDetail_column_accept_null_value;
	public static String ColumnsDetail_column_column_name;
	public static String ColumnsDetail_column_comments;
	public static String ColumnsDetail_column_data_type;
	public static String ColumnsDetail_column_decimal_digits;
	public static String ColumnsDetail_column_default_value;
	public static String ColumnsDetail_column_size;
	public static String ColumnsDetail_column_unique;
	public static String ColumnsDetail_error_activating_columns_detail_view;
	public static String ColumnsDetail_error_cannot_get_indices;
	public static String Commit_text;
	/**
	 * ConnectionInfo_column_property and _column_value have the same tails as
	 * InfoBuilder_column_property and _column_value above. Identical tails under different
	 * prefixes are still different keys.
	 */
	public static String ConnectionInfo_column_property;
	public static String ConnectionInfo_column_value;
	public static String ConnectionInfo_dialog_no_database_metadata_message;
	public static String ConnectionInfo_dialog_no_database_metadata_title;
	public static String ConnectionInfo_error_getting_autocommit_mode;
	public static String ConnectionInfo_error_getting_database_metadata;
	public static String ConnectionInfo_error_getting_database_product_name;
	public static String ConnectionInfo_error_getting_database_product_version;
	public static String ConnectionInfo_error_getting_driver_major_version;
	public static String ConnectionInfo_error_getting_driver_minor_version;
	public static String ConnectionInfo_error_getting_driver_name;
	public static String ConnectionInfo_error_getting_driver_version;
	public static String ConnectionInfo_error_getting_URL;
	public static String ConnectionInfo_error_getting_user_name;
	/**
	 * The ConnectionInfo_item fields are plain labels bound one to one. A new item needs a field
	 * here and a key of the same name. A key added without its field is reported as unused and is
	 * not exposed anywhere.
	 */
	public static String ConnectionInfo_item_all_procedures_are_callable;
	public static String ConnectionInfo_item_all_tables_are_selectable;
	public static String ConnectionInfo_item_autocommit_mode;
	public static String ConnectionInfo_item_catalog_separator;
	public static String ConnectionInfo_item_catalog_term;
	public static String ConnectionInfo_item_data_definition_causes_transaction_commit;
	public static String ConnectionInfo_item_data_definition_ignored_in_transaction;
	public static String ConnectionInfo_item_database_major_version;
	public static String ConnectionInfo_item_database_minor_version;
	public static String ConnectionInfo_item_database_product_name;
	public static String ConnectionInfo_item_database_product_version;
	public static String ConnectionInfo_item_default_transaction_isolation;
	public static String ConnectionInfo_item_driver_major_version;
	public static String ConnectionInfo_item_driver_minor_version;
	public static String ConnectionInfo_item_driver_name;
	public static String ConnectionInfo_item_driver_version;
	public static String ConnectionInfo_item_extra_name_characters;
	public static String ConnectionInfo_item_identifier_quote;
	public static String ConnectionInfo_item_is_catalog_at_start;
	public static String ConnectionInfo_item_is_read_only;
	public static String ConnectionInfo_item_jdbc_major_version;
	public static String ConnectionInfo_item_jdbc_minor_version;
	public static String ConnectionInfo_item_locators_update_copy;
	public static String ConnectionInfo_item_max_binary_literal_length;
	public static String ConnectionInfo_item_max_catalog_name_length;
	public static String ConnectionInfo_item_max_char_literal_length;
	public static String ConnectionInfo_item_max_column_in_table;
	public static String ConnectionInfo_item_max_column_name_length;
	public static String ConnectionInfo_item_max_columns_in_group_by;
	public static String ConnectionInfo_item_max_columns_in_index;
	public static String ConnectionInfo_item_max_columns_in_order_by;
	public static String ConnectionInfo_item_max_columns_in_select;
	public static String ConnectionInfo_item_max_connections;
	public static String ConnectionInfo_item_max_cursor_name_length;
	public static String ConnectionInfo_item_max_index_length;
	public static String ConnectionInfo_item_max_procedure_name_length;
	public static String ConnectionInfo_item_max_row_size;
	public static String ConnectionInfo_item_max_row_size_include_blobs;
	public static String ConnectionInfo_item_max_schemas_name_length;
	public static String ConnectionInfo_item_max_statement_length;
	public static String ConnectionInfo_item_max_statements;
	public static String ConnectionInfo_item_max_table_name_length;
	public static String ConnectionInfo_item_max_tables_in_select;
	public static String ConnectionInfo_item_max_user_name_length;
	public static String ConnectionInfo_item_null_are_sorted_at_end;
	public static String ConnectionInfo_item_null_are_sorted_at_start;
	public static String ConnectionInfo_item_null_are_sorted_high;
	public static String ConnectionInfo_item_null_are_sorted_low;
	public static String ConnectionInfo_item_null_plus_non_null_is_null;
	public static String ConnectionInfo_item_procedure_term;
	public static String ConnectionInfo_item_result_set_holdability;
	public static String ConnectionInfo_item_schema_term;
	public static String ConnectionInfo_item_search_string_escape;
	public static String ConnectionInfo_item_sql_state_type;
	public static String ConnectionInfo_item_store_lower_case_identifiers;
	public static String ConnectionInfo_item_store_mixed_case_identifiers;
	public static String ConnectionInfo_item_store_upper_case_identifiers;
	public static String ConnectionInfo_item_stores_lower_case_quoted_identifiers;
	public static String ConnectionInfo_item_stores_mixed_case_quoted_identifiers;
	public static String ConnectionInfo_item_stores_upper_case_quoted_identifiers;
	public static String ConnectionInfo_item_support_mixed_case_identifiers;
	public static String ConnectionInfo_item_support_mixed_quoted_identifiers;
	public static String ConnectionInfo_item_support_union;
	public static String ConnectionInfo_item_support_union_all;
	public static String ConnectionInfo_item_supports_alter_table_with_add_column;
	public static String ConnectionInfo_item_supports_alter_table_with_drop_column;
	public static String ConnectionInfo_item_supports_ans92_full_sql;
	public static String ConnectionInfo_item_supports_ansi92_entry_level_sql;
	public static String ConnectionInfo_item_supports_ansi92_intermediate_sql;
	public static String ConnectionInfo_item_supports_batch_updates;
	public static String ConnectionInfo_item_supports_catalogs_in_data_manipulation;
	public static String ConnectionInfo_item_supports_catalogs_in_index_definitions;
	public static String ConnectionInfo_item_supports_catalogs_in_privilege_definitions;
	public static String ConnectionInfo_item_supports_catalogs_in_procedure_calls;
	public static String ConnectionInfo_item_supports_catalogs_in_table_definitions;
	public static String ConnectionInfo_item_supports_column_aliasing;
	public static String ConnectionInfo_item_supports_convert;
	public static String ConnectionInfo_item_supports_core_sql_grammar;
	public static String ConnectionInfo_item_supports_correlated_subqueries;
	public static String ConnectionInfo_item_supports_data_definition_and_data_manipulation_transaction;
	public static String ConnectionInfo_item_supports_data_manipulation_transaction_only;
	public static String ConnectionInfo_item_supports_different_table_correlation_names;
	public static String ConnectionInfo_item_supports_expressions_in_order_by;
	public static String ConnectionInfo_item_supports_extended_sql_grammar;
	public static String ConnectionInfo_item_supports_full_outer_joins;
	public static String ConnectionInfo_item_supports_get_generated_keys;
	public static String ConnectionInfo_item_supports_group_by;
	public static String ConnectionInfo_item_supports_group_by_beyond_select;
	public static String ConnectionInfo_item_supports_group_by_unrelated;
	public static String ConnectionInfo_item_supports_integrity_enhancement_facility;
	public static String ConnectionInfo_item_supports_like_escape_clause;
	public static String ConnectionInfo_item_supports_limited_outer_joins;
	public static String ConnectionInfo_item_supports_minimun_sql_grammar;
	public static String ConnectionInfo_item_supports_multiple_open_results;
	public static String ConnectionInfo_item_supports_multiple_result_sets;
	public static String ConnectionInfo_item_supports_multiple_transaction;
	public static String ConnectionInfo_item_supports_named_parameters;
	public static String ConnectionInfo_item_supports_non_nullable_column;
	public static String ConnectionInfo_item_supports_open_cursors_across_commit;
	public static String ConnectionInfo_item_supports_open_cursors_across_rollback;
	public static String ConnectionInfo_item_supports_open_statements_across_commit;
	public static String ConnectionInfo_item_supports_open_statements_across_rollback;
	public static String ConnectionInfo_item_supports_order_by_unrelated;
	public static String ConnectionInfo_item_supports_outer_joins;
	public static String ConnectionInfo_item_supports_positioned_delete;
	public static String ConnectionInfo_item_supports_positioned_update;
	public static String ConnectionInfo_item_supports_savepoints;
	public static String ConnectionInfo_item_supports_schemas_in_data_manipulation;
	public static String ConnectionInfo_item_supports_schemas_in_index_definitions;
	public static String ConnectionInfo_item_supports_schemas_in_privilege_definitions;
	public static String ConnectionInfo_item_supports_schemas_in_procedure_calls;
	public static String ConnectionInfo_item_supports_schemas_in_table_definitions;
	public static String ConnectionInfo_item_supports_statement_pooling;
	public static String ConnectionInfo_item_supports_stored_procedures;
	public static String ConnectionInfo_item_supports_subqueries_in_comparisons;
	public static String ConnectionInfo_item_supports_subqueries_in_exists;
	public static String ConnectionInfo_item_supports_subqueries_in_IN_statements;
	public static String ConnectionInfo_item_supports_subqueries_in_quantified_expressions;
	public static String ConnectionInfo_item_supports_table_correlation_names;
	public static String ConnectionInfo_item_supports_transactions;
	public static String ConnectionInfo_item_URL;
	public static String ConnectionInfo_item_user_name;
	public static String ConnectionInfo_item_uses_local_file_per_table;
	public static String ConnectionInfo_item_uses_local_files;
	/**
	 * ConnectionProfileWizard and ConnectionProfileWizardMainPage are different prefixes.
	 * ConnectionProfileWizard_error_profile_already_exists and
	 * ConnectionProfileWizardMainPage_error_name_already_exists come from unrelated keys.
	 */
	public static String ConnectionProfileWizard_copy_profile_message;
	public static String ConnectionProfileWizard_copy_profile_title;
	public static String ConnectionProfileWizard_edit_profile_message;
	public static String ConnectionProfileWizard_edit_profile_title;
	public static String ConnectionProfileWizard_error_profile_already_exists;
	public static String ConnectionProfileWizard_error_saving_profile;
	public static String ConnectionProfileWizard_new_profile_message;
	public static String ConnectionProfileWizard_new_profile_title;
	public static String ConnectionProfileWizard_schema_message;
	public static String ConnectionProfileWizard_schema_title;
	public static String ConnectionProfileWizard_title;
	public static String ConnectionProfileWizardMainPage_error_invalid_data_set_on_connection_profile;
	public static String ConnectionProfileWizardMainPage_error_invalid_driver;
	public static String ConnectionProfileWizardMainPage_error_name_already_exists;
	public static String ConnectionProfileWizardMainPage_error_no_driver_chosen;
	public static String ConnectionProfileWizardMainPage_error_no_jdbc_url_specified;
	public static String ConnectionProfileWizardMainPage_error_no_profile_name_specified;
	public static String ConnectionProfileWizardMainPage_label_driver;
	public static String ConnectionProfileWizardMainPage_label_open_on_startup;
	public static String ConnectionProfileWizardMainPage_label_password;
	public static String ConnectionProfileWizardMainPage_label_profile_name;
	public static String ConnectionProfileWizardMainPage_label_prompt_for_password;
	public static String ConnectionProfileWizardMainPage_label_save_password;
	public static String ConnectionProfileWizardMainPage_label_url;
	public static String ConnectionProfileWizardMainPage_label_user_name;
	public static String ConnectionProfileWizardMainPage_link_configure_driver;
	public static String ConnectionProfileWizardMainPage_link_repair_driver;
	public static String ConnectionProfileWizardMainPage_page_name;
	public static String ConnectionProfileWizardSchemaPage_button_add;
	public static String ConnectionProfileWizardSchemaPage_button_remove;
	public static String ConnectionProfileWizardSchemaPage_dialog_error_message;
	public static String ConnectionProfileWizardSchemaPage_dialog_error_title;
	public static String ConnectionProfileWizardSchemaPage_dialog_open_database_message;
	public static String ConnectionProfileWizardSchemaPage_dialog_open_database_title;
	public static String ConnectionProfileWizardSchemaPage_dialog_password_message;
	public static String ConnectionProfileWizardSchemaPage_dialog_password_title;
	public static String ConnectionProfileWizardSchemaPage_dialog_select_schema_message;
	public static String ConnectionProfileWizardSchemaPage_error_login_to_database;
	public static String ConnectionProfileWizardSchemaPage_error_unable_to_retrieve_database_metadata;
	public static String ConnectionProfileWizardSchemaPage_page_name;
	public static String ConnectionProfileWizardSchemaPage_radio_default_schema_only;
	public static String ConnectionProfileWizardSchemaPage_radio_display_all_schema;
	public static String ConnectionProfileWizardSchemaPage_radio_display_selected_schemas;
	/**
	 * ContributionManager_null_session has no error_ infix, unlike its neighbours. The infix means
	 * nothing to NLS, only the full name does.
	 */
	public static String ContributionManager_error_getImageDescriptorsMap;
	public static String ContributionManager_error_sessionEnding;
	public static String ContributionManager_error_sessionStarted;
	public static String ContributionManager_null_session;
	public static String CopyConnectionProfileAction_text;
	public static String CopyName_text;
	public static String CopyTableAction_error_exporting_clipboard;
	public static String CopyTableAction_text;
	/**
	 * The CreateDriverDialog fields overlap in meaning with the DatabaseDriverWizardMainPage
	 * fields above, both having driver name, classname and JAR labels. Each loads from its own
	 * key.
	 */
	public static String CreateDriverDialog_button_add_JARs;
	public static String CreateDriverDialog_button_down;
	public static String CreateDriverDialog_button_remove;
	public static String CreateDriverDialog_button_up;
	public static String CreateDriverDialog_desc_copy_driver;
	public static String CreateDriverDialog_desc_edit_driver;
	public static String CreateDriverDialog_desc_new_driver;
	public static String CreateDriverDialog_dialog_error_title;
	public static String CreateDriverDialog_error_cannot_initialize_driver;
	public static String CreateDriverDialog_error_driver_class_name_is_empty;
	public static String CreateDriverDialog_error_driver_class_not_found;
	public static String CreateDriverDialog_error_driver_name_already_exists;
	public static String CreateDriverDialog_error_driver_name_is_blank;
	public static String CreateDriverDialog_error_example_URL_is_blank;
	public static String CreateDriverDialog_error_exception_adding_driver;
	public static String CreateDriverDialog_error_libraries_do_not_exist;
	public static String CreateDriverDialog_error_name_is_empty;
	public static String CreateDriverDialog_error_unexpected;
	public static String CreateDriverDialog_error_unexpected_validation_error;
	public static String CreateDriverDialog_error_url_is_empty;
	public static String CreateDriverDialog_error_validation_exception;
	public static String CreateDriverDialog_label_connection_URL;
	public static String CreateDriverDialog_label_driver_classname;
	public static String CreateDriverDialog_label_driver_name;
	public static String CreateDriverDialog_label_driver_template;
	public static String CreateDriverDialog_tab_driver_JARs;
	public static String CreateDriverDialog_tab_java_classpath;
	public static String CreateDriverDialog_title_copy_driver;
	public static String CreateDriverDialog_title_edit_driver;
	public static String CreateDriverDialog_title_new_driver;
	/**
	 * CreateDriverDialog_unexpected_validation_error and the earlier
	 * CreateDriverDialog_error_unexpected_validation_error differ only by the error_ infix. Both
	 * must exist as keys for both fields to get text.
	 */
	public static String CreateDriverDialog_unexpected_validation_error;
	public static String CreateERD_description;
	public static String CreateERD_error_no_table_node_found;
	public static String CreateERD_job_creating_ERD;
	/**
	 * Use CreateERD_jod_description_fetching_info, and the later ERDiagram_jod_refreshing_ERD, as
	 * they stand. Their keys must have the same letters.
	 */
	public static String CreateERD_jod_description_fetching_info;
	public static String CreateERD_taskname_fetching_metadata_for_table;
	public static String CreateERD_taskname_fetching_tables;
	public static String CreateERD_text;
	public static String CreateERD_title;
	public static String CreateERDWizard_title_create;
	public static String CreateERDWizard_title_refresh;
	public static String CreateERDWizardPage_button_add;
	public static String CreateERDWizardPage_button_add_all;
	public static String CreateERDWizardPage_button_remove;
	public static String CreateERDWizardPage_button_remove_all;
	public static String CreateERDWizardPage_description;
	public static String CreateERDWizardPage_group_locate_tables;
	public static String CreateERDWizardPage_label_available_tables;
	public static String CreateERDWizardPage_label_selected_tables;
	public static String CreateERDWizardPage_label_table;
	public static String CreateERDWizardPage_title_create;
	public static String CreateERDWizardPage_title_refresh;
	public static String DatabaseActionGroup_menu_generate;
	public static String DatabaseActionGroup_open_another_connection;
	public static String DatabaseActionGroup_open_connection;
	public static String DatabaseModel_default_schema_not_found_message;
	public static String DatabaseModel_default_schema_not_found_title;
	public static String DatabaseModel_error_creating_model;
	public static String DatabaseTreeViewer_error_opening_connection_info_view;
	public static String DatabaseTreeViewer_error_opening_table_info_view;
	public static String DataCache_dialog_message;
	public static String DataCache_dialog_title;
	/**
	 * The DataCache names describe conditions such as null or empty strings and key length. This
	 * class only holds their text and performs none of the checks those names describe.
	 */
	public static String DataCache_encrypted_string_null_or_empty;
	public static String DataCache_encryption_scheme_not_supported;
	public static String DataCache_error_reading_password;
	public static String DataCache_less_than_24_characters_key;
	public static String DataCache_null_encription_key;
	public static String DataCache_unencryption_string_null_or_empty;
	public static String DDLGenerator_database_doesnt_support_auto_increment;
	public static String DDLGenerator_error_metable_cant_be_null;
	public static String DDLGenerator_table_is_null;
	public static String DeleteConnectionProfileAction_confirmation_dialog_message;
	public static String DeleteConnectionProfileAction_confirmation_dialog_title;
	public static String DeleteConnectionProfileAction_text;
	/**
	 * DetailManager has a _text and a _tooltip key for each detail. Each is a separate key, so a
	 * locale can translate one and fall back for the other.
	 */
	public static String DetailManager_columns_text;
	public static String DetailManager_columns_tooltip;
	public static String DetailManager_detail_table_structure;
	public static String DetailManager_error_activating_plugin;
	public static String DetailManager_error_activating_plugin_detail;
	public static String DetailManager_foreign_key_text;
	public static String DetailManager_foreign_key_tooltip;
	public static String DetailManager_exported_key_text;
	public static String DetailManager_exported_key_tooltip;
	public static String DetailManager_indexes_text;
	public static String DetailManager_indexes_tooltip;
	public static String DetailManager_preview_text;
	public static String DetailManager_preview_tooltip;
	public static String DetailManager_primary_key_text;
	public static String DetailManager_primary_key_tooltip;
	public static String DetailManager_row_count_text;
	public static String DetailManager_row_count_tooltip;
	public static String DriverContainerGroup_button_copy;
	public static String DriverContainerGroup_button_delete;
	public static String DriverContainerGroup_button_edit;
	public static String DriverContainerGroup_button_new;
	public static String DriverContainerGroup_copy_text;
	public static String DriverContainerGroup_copy_tooltip;
	public static String DriverContainerGroup_copyof;
	public static String DriverContainerGroup_delete_text;
	public static String DriverContainerGroup_delete_tooltip;
	public static String DriverContainerGroup_edit_text;
	public static String DriverContainerGroup_edit_tooltip;
	public static String DriverContainerGroup_error_validating_source_driver;
	public static String DriverContainerGroup_label_configure_drivers;
	public static String DriverContainerGroup_new_driver_text;
	public static String DriverContainerGroup_new_driver_tooltip;
	public static String DriversPreferencePage_error_loading_default_driver_file;
	public static String DriversPreferencePage_error_restoring_driver_settings;
	public static String DriversPreferencePage_revert_driver_management_message;
	public static String DriversPreferencePage_revert_driver_management_title;
	/**
	 * DropFKAction_confirme_drop_key_title and DropIndexAction_comfirm_drop_index_title are
	 * spelled as they stand. Their keys must match those spellings.
	 */
	public static String DropFKAction_confirm_drop_key_message;
	public static String DropFKAction_confirme_drop_key_title;
	public static String DropFKAction_drop_key_error_message;
	public static String DropFKAction_drop_key_error_title;
	public static String DropFKAction_error_drop_index_failed;
	public static String DropFKAction_error_key_could_not_be_dropped;
	public static String DropFKAction_text;
	public static String DropIndexAction_comfirm_drop_index_title;
	public static String DropIndexAction_confirm_drop_index_message;
	public static String DropIndexAction_error_index_could_not_be_dropped;
	public static String DropIndexAction_text;
	public static String DropTableAction_comfirm_drop_table_message;
	public static String DropTableAction_confirm_drop_table_title;
	public static String DropTableAction_error_checking_keys;
	public static String DropTableAction_error_generating_ddl;
	public static String DropTableAction_error_table_could_not_be_dropped;
	public static String DropTableAction_error_table_has_dependent_keys;
	public static String DropTableAction_task_name_drop_table;
	public static String DropTableAction_task_name_scanning_dependencies;
	public static String DropTableAction_text;
	public static String EditConnectionProfileAction_text;
	public static String EditFKAction_error_connection_message;
	public static String EditFKAction_error_connection_title;
	public static String EditFKAction_error_foreign_key_message;
	public static String EditFKAction_error_foreign_key_title;
	public static String EditFKAction_text;
	public static String EditIndexAction_error_message;
	public static String EditIndexAction_error_title;
	public static String EditIndexAction_text;
	/**
	 * Several EditorDialog fields match EditDataView fields above name for name after the prefix.
	 * They still load separately, and one being absent from a file does not affect the other.
	 */
	public static String EditorDialog_cell_updated_successfully;
	public static String EditorDialog_editing;
	public static String EditorDialog_error_cant_edit;
	public static String EditorDialog_error_in_where_condition;
	public static String EditorDialog_error_not_valid_sql_statement;
	public static String EditorDialog_error_opening_edit_dialog;
	public static String EditorDialog_error_result_set_not_updatable;
	public static String EditorDialog_error_updating;
	public static String EditorDialog_no_change;
	public static String TableDirectEditInViewAction_text;
	public static String ERDActionBarContributor_action_select_tables_title;
	public static String ERDActionBarContributor_action_select_tables_tooltip;
	public static String ERDActionBarContributor_menu_view;
	public static String ERDesignerEditor_dialog_invalid_input_message;
	public static String ERDesignerEditor_dialog_invalid_input_title;
	public static String ERDesignerEditor_error_opening_entity_resource_designer;
	public static String ERDesignerEditor_error_saving_mer;
	/**
	 * The digits in ERDesignerPreferencePage_width_1 to _width_3 are part of the key. NLS does not
	 * treat them as a list, so each must be declared and supplied on its own.
	 */
	public static String ERDesignerPreferencePage_color_body;
	public static String ERDesignerPreferencePage_color_color;
	public static String ERDesignerPreferencePage_color_grid;
	public static String ERDesignerPreferencePage_color_header;
	public static String ERDesignerPreferencePage_combo_width;
	public static String ERDesignerPreferencePage_font_body;
	public static String ERDesignerPreferencePage_font_font;
	public static String ERDesignerPreferencePage_font_header;
	public static String ERDesignerPreferencePage_group_connections;
	public static String ERDesignerPreferencePage_group_grid;
	public static String ERDesignerPreferencePage_group_nodes;
	public static String ERDesignerPreferencePage_integer_grid_spacing;
	public static String ERDesignerPreferencePage_width_1;
	public static String ERDesignerPreferencePage_width_2;
	public static String ERDesignerPreferencePage_width_3;
	public static String ERDiagram_adding_table;
	public static String ERDiagram_dialog_refresh_diagram_message;
	public static String ERDiagram_dialog_refresh_diagram_title;
	public static String ERDiagram_jod_refreshing_ERD;
	public static String ERDiagram_retrieving_tables;
	public static String ERDiagram_taskname_refreshing_metadata_for_tables;
	public static String ERDiagram_taskname_refreshing_tables;
	public static String ERDRefreshTableCommand_label;
	public static String ERDRefreshTableCommand_taskname;
	public static String ERDRootComponentEditPolicy_command_name;
	/**
	 * Use ERDRootComponentEditPolicy_dialog_error_mistmatch_message and _title as they stand.
	 * Field and key must agree exactly.
	 */
	public static String ERDRootComponentEditPolicy_dialog_error_mistmatch_message;
	public static String ERDRootComponentEditPolicy_dialog_error_mistmatch_title;
	public static String ERDRootComponentEditPolicy_taskname;
	public static String ERDTableCreationCommand_error_updating_tables;
	public static String ERDTableCreationCommand_label;
	public static String ERDTableCreationCommand_taskname_creating_table;
	public static String ERDTableCreationCommand_taskname_updating_table;
	public static String ERDUtils_dialog_error_profile_not_found_message;
	public static String ERDUtils_dialog_error_profile_not_found_title;
	public static String ERDUtils_dialog_error_title;
	public static String ERDUtils_error_cannot_open_connection;
	public static String ERDUtils_error_cannot_read_schemas;
	public static String ERDUtils_error_cannot_read_tables;
	public static String ERGraphLayoutManager_dialog_reset_node_sizes_message;
	public static String ERGraphLayoutManager_dialog_reset_node_sizes_title;
	/**
	 * The ERTableDetail keys hold one closing message and one retrieve message for each detail
	 * kind. Every one binds independently, and none is derived from another.
	 */
	public static String ERTableDetail_error_closing_column_result_set;
	public static String ERTableDetail_error_closing_exported_key_result_set;
	public static String ERTableDetail_error_closing_foreign_key_result_set;
	public static String ERTableDetail_error_closing_index_result_set;
	public static String ERTableDetail_error_closing_primary_key_result_set;
	public static String ERTableDetail_error_could_not_retrieve_column;
	public static String ERTableDetail_error_could_not_retrieve_exported_key;
	public static String ERTableDetail_error_could_not_retrieve_foreign_key;
	public static String ERTableDetail_error_could_not_retrieve_index;
	public static String ERTableDetail_error_could_not_retrieve_primary_key;
	public static String ExecSQLAction_error_dialog_title;
	public static String ExecSQLAction_error_executing_SQL;
	public static String ExecSQLAction_text;
	public static String ExecSQLAction_tooltip;
	public static String ExportImageAction_dialog_error_exporting_image;
	public static String ExportImageAction_dialog_error_exporting_image_message;
	public static String ExportImageAction_dialog_error_exporting_image_title;
	public static String ExportImageAction_dialog_error_reason;
	public static String ExportImageAction_error_saving_image;
	public static String ExportImageAction_text;
	public static String ExportTableScript_editor_input_name;
	public static String ExportTableScript_error_generate_ddl_message;
	public static String ExportTableScript_error_generate_ddl_title;
	public static String ExportTableScript_text;
	public static String ExportToClipboard_error_exporting_to_clipboard;
	public static String ExportToClipboard_text;
	public static String ExportToClipboard_tooltip;
	public static String FastRoutingAction_text;
	/**
	 * The FKDetail fields and the EKDetail fields after them share tails such as _column_on_delete
	 * and _column_order. The prefix alone keeps them apart as keys.
	 */
	public static String FKDetail_column_foreign_key;
	public static String FKDetail_column_on_delete;
	public static String FKDetail_column_on_update;
	public static String FKDetail_column_order;
	public static String FKDetail_column_primary_key;
	public static String FKDetail_column_table_name;
	public static String EKDetail_column_exported_key;
	public static String EKDetail_column_on_delete;
	public static String EKDetail_column_on_update;
	public static String EKDetail_column_order;
	public static String EKDetail_column_primary_key;
	public static String EKDetail_column_table_name;
	public static String FKDetail_error_activating_FK_view;
	public static String EKDetail_error_activating_EK_view;
	public static String FKDetailTableModel_error_getting_fk_data;
	public static String EKDetailTableModel_error_getting_ek_data;
	public static String FKWizard_error_drop_foreign_key_failed;
	public static String FKWizard_error_drop_index_failed;
	public static String FKWizard_error_foreign_key_not_created;
	public static String FKWizard_error_foreign_key_not_created_warning;
	public static String FKWizard_title1;
	public static String FKWizard_title2;
	public static String FKWizardPage_column_foreign_key;
	public static String FKWizardPage_column_referenced_key;
	public static String FKWizardPage_dialog_error_generation_message;
	public static String FKWizardPage_dialog_error_generation_title;
	public static String FKWizardPage_dialog_error_message;
	public static String FKWizardPage_dialog_error_title;
	public static String FKWizardPage_error_obtaining_primary_key_for_table;
	public static String FKWizardPage_group_advanced_properties;
	public static String FKWizardPage_group_foreign_key_for_table;
	public static String FKWizardPage_label_foreign_key_name;
	public static String FKWizardPage_label_on_delete;
	public static String FKWizardPage_label_on_update;
	public static String FKWizardPage_label_referenced_key_name;
	public static String FKWizardPage_label_referenced_tabel_name;
	public static String FKWizardPage_page_description;
	public static String FKWizardPage_page_title;
	/**
	 * These GeneralPreferencePage fields join two declared far above under the same prefix. A
	 * prefix may be split across the class with no effect on loading.
	 */
	public static String GeneralPreferencePage_misc_group;
	public static String GeneralPreferencePage_ddl_group;
	public static String GeneralPreferencePage_ui_group;
	public static String GeneralPreferencePage_performance_group;
	public static String GeneralPreferencePage_check_autocommit;
	public static String GeneralPreferencePage_check_commit_on_close;
	public static String GeneralPreferencePage_label_results_view_page_size;
	public static String GeneralPreferencePage_check_quote_names;
	/**
	 * The digits in GeneralPreferencePage_error_accepted_range_1_100 and _100_500 are only part of
	 * the key names. This class enforces no range.
	 */
	public static String GeneralPreferencePage_error_accepted_range_1_100;
	public static String GeneralPreferencePage_error_accepted_range_100_500;
	public static String GeneralPreferencePage_label_auto_reconnect;
	public static String GeneralPreferencePage_label_disabling_rows_fetched_limit;
	public static String GeneralPreferencePage_label_rows_fetched_SQL_Execution;
	public static String GeneralPreferencePage_label_unlimited_rows_SQL_Execution;
	public static String GeneralPreferencePage_label_rows_fetched_table_preview;
	public static String GeneralPreferencePage_label_use_only_with_fast_database_connection;
	public static String GeneralPreferencePage_radio_always_reconnect;
	public static String GeneralPreferencePage_radio_never_reconnect;
	public static String GeneralPreferencePage_radio_prompt;
	public static String GeneralPreferencePage_title;
	public static String GenerateFKDDLAction_editor_input_name;
	public static String GenerateFKDDLAction_error_creating_export_script;
	public static String GenerateFKDDLAction_error_generate_ddl_message;
	public static String GenerateFKDDLAction_error_generate_ddl_title;
	public static String GenerateFKDDLAction_text;
	public static String GenerateIndexDDLAction_editor_input_name;
	public static String GenerateIndexDDLAction_error_creating_export_script;
	public static String GenerateIndexDDLAction_text;
	/**
	 * GraphLayoutManager_dialog_reset_node_sizes_message and _title have the same tails as the
	 * ERGraphLayoutManager fields above but different keys.
	 */
	public static String GraphLayoutManager_dialog_reset_node_sizes_message;
	public static String GraphLayoutManager_dialog_reset_node_sizes_title;
	public static String GridLayoutAction_dialog_warning_relayout_message;
	public static String GridLayoutAction_dialog_warning_relayout_title;
	public static String IndexDetail_column_asc_or_desc;
	public static String IndexDetail_column_index_name;
	public static String IndexDetail_column_index_qualifier;
	public static String IndexDetail_column_order;
	public static String IndexDetail_column_type;
	public static String IndexDetail_column_unique;
	public static String IndexDetail_error_activating_index_detail_view;
	public static String IndexDetailRow_clustered;
	public static String IndexDetailRow_hashed;
	public static String IndexDetailRow_no;
	public static String IndexDetailRow_other;
	public static String IndexDetailRow_yes;
	public static String IndexDetailTableModel_error_getting_pk_data;
	public static String IndexWizard_error_generating_DDL;
	public static String IndexWizard_error_index_not_created;
	public static String IndexWizard_error_index_not_created_warning;
	public static String IndexWizard_title1;
	public static String IndexWizard_title2;
	public static String IndexWizardPage_button_add;
	public static String IndexWizardPage_button_remove;
	public static String IndexWizardPage_button_remove_all;
	public static String IndexWizardPage_column_index;
	public static String IndexWizardPage_column_order;
	public static String IndexWizardPage_description_ascending;
	public static String IndexWizardPage_description_descenting;
	public static String IndexWizardPage_group_index_for_table;
	public static String IndexWizardPage_label_index_identifier;
	public static String IndexWizardPage_label_index_name;
	public static String IndexWizardPage_label_unique;
	public static String IndexWizardPage_page_description;
	public static String IndexWizardPage_page_title;
	public static String LoginProgress_task_name;
	/**
	 * The MEColumn, MEImportedKey, MEIndex and METable names read like validation messages. This
	 * class performs none of those checks, it only holds their text.
	 */
	public static String MEColumn_name_is_required;
	public static String MEColumn_type_is_required;
	public static String MEImportedKey_key_columns_not_selected;
	public static String MEImportedKey_key_name_is_required;
	public static String MEImportedKey_key_table_not_specified;
	public static String MEImportedKey_referenced_table_not_selected;
	public static String MEImportedKey_table_must_have_primary_key;
	public static String MEIndex_index_must_have_one_column;
	public static String MEIndex_index_name_required;
	public static String MEIndex_table_name_required;
	public static String METable_table_must_have_one_columns;
	public static String METable_table_name_required;
	public static String MoreRowsAction_error_calling_MoreRows;
	public static String MoreRowsAction_text;
	public static String MoreRowsAction_tooltip;
	public static String MyURLClassLoader_task_name_searching_for_dialect_classes;
	/**
	 * NewColumnTab and NewColumnWizardPage both have labels for auto increment, default value and
	 * unique. Each label loads from its own key.
	 */
	public static String NewColumnTab_button_add;
	public static String NewColumnTab_button_edit;
	public static String NewColumnTab_button_remove;
	public static String NewColumnTab_column_auto_increment;
	public static String NewColumnTab_column_default_value;
	public static String NewColumnTab_column_name;
	public static String NewColumnTab_column_null;
	public static String NewColumnTab_column_primary;
	public static String NewColumnTab_column_type;
	public static String NewColumnTab_column_unique;
	public static String NewColumnTab_error_cannot_load_type_information;
	public static String NewColumnTab_tab_columns;
	public static String NewColumnWizard_title;
	public static String NewColumnWizardPage_error_column_exists;
	public static String NewColumnWizardPage_label_auto_increment;
	public static String NewColumnWizardPage_label_default_value;
	public static String NewColumnWizardPage_label_description;
	public static String NewColumnWizardPage_label_name;
	public static String NewColumnWizardPage_label_nullable;
	public static String NewColumnWizardPage_label_precision;
	public static String NewColumnWizardPage_label_primary_key;
	public static String NewColumnWizardPage_label_size;
	public static String NewColumnWizardPage_label_type;
	public static String NewColumnWizardPage_label_unique;
	public static String NewColumnWizardPage_page_edit_desc;
	public static String NewColumnWizardPage_page_edit_title;
	public static String NewColumnWizardPage_page_new_desc;
	public static String NewColumnWizardPage_page_new_title;
	public static String NewColumnWizardPage_warning_precision_is_denied;
	public static String NewColumnWizardPage_warning_precision_is_required;
	public static String NewColumnWizardPage_warning_size_is_denied;
	public static String NewColumnWizardPage_warning_size_is_required;
	public static String NewConnectionProfileAction_text;
	public static String NewFKAction_text;
	public static String NewIndexAction_text;
	public static String NewSQLEditor_editor_input_name;
	public static String NewSQLEditor_error_creating_sql_editor;
	public static String NewSQLEditor_text;
	public static String NewSQLEditorPage_description;
	public static String NewSQLEditorPage_page_name;
	public static String NewSQLEditorPage_title;
	public static String NewSQLEditorWizard_title;
	public static String NewTableAction_error_refresh_not_possible;
	public static String NewTableAction_text;
	public static String NewTableTab_label_description;
	public static String NewTableTab_label_primary_key_name;
	public static String NewTableTab_label_table_type;
	public static String NewTableTab_tab_table_info;
	public static String NewTableWizard_dialog_error_title;
	public static String NewTableWizard_dialog_table_created_with_warning;
	public static String NewTableWizard_error_generated_ddl;
	public static String NewTableWizard_error_in_comment;
	public static String NewTableWizard_error_object_exists;
	public static String NewTableWizard_error_reason;
	public static String NewTableWizard_error_table_could_not_be_created;
	public static String NewTableWizard_title;
	public static String NewTableWizardPage_label_catalog;
	public static String NewTableWizardPage_label_schema;
	public static String NewTableWizardPage_label_table_name;
	public static String NewTableWizardPage_page_description;
	public static String NewTableWizardPage_page_title;
	/**
	 * OpenConnectionDialog_save_password and the earlier
	 * OpenConnectionDialog_error_could_not_save_password_message share a prefix but load from
	 * separate keys.
	 */
	public static String OpenConnectionDialog_save_password;
	public static String OpenConnectionDialog_check_autocommit;
	public static String OpenConnectionDialog_check_commit_on_close;
	public static String OpenConnectionDialog_connection_message;
	public static String OpenConnectionDialog_connection_title;
	public static String OpenConnectionDialog_invalid_driver_error_message;
	public static String OpenConnectionDialog_label_connection_profile;
	public static String OpenConnectionDialog_label_driver;
	public static String OpenConnectionDialog_label_jdbc_url;
	public static String OpenConnectionDialog_label_password;
	public static String OpenConnectionDialog_label_username;
	public static String OpenFileAction_text;
	public static String OpenFileAction_tooltip;
	public static String OpenPasswordConnectDialogAction_error_dialog_message;
	public static String OpenPasswordConnectDialogAction_error_dialog_title;
	public static String OpenPasswordConnectDialogAction_error_login_database;
	public static String OpenPasswordConnectDialogAction_invalid_driver_dialog_message;
	public static String OpenPasswordConnectDialogAction_invalid_driver_dialog_title;
	public static String OpenPerspectiveAction_error_opening_jfacedbc_perspective;
	public static String OrthogonalLayoutAction_dialog_warning_relayout_message;
	public static String OrthogonalLayoutAction_dialog_warning_relayout_title;
	public static String PerformancePreferencePage_max_resultset_size_group;
	public static String PerformancePreferencePage_check_load_all_database_metadata;
	public static String PerformancePreferencePage_metadata_group;
	public static String PKDetail_column_order;
	public static String PKDetail_column_primary_key;
	public static String PKDetail_error_activating_pk_view;
	public static String PKDetailTableModel_error_getting_pk_data;
	public static String PreviewDetail_error_activating_preview;
	public static String ProgressCompoundCommand_error;
	public static String QuoteUtil_could_not_get_quote_string;
	public static String ReconnectConnection_text;
	public static String RefreshCatalog_text;
	public static String RefreshERDAction_text;
	public static String RefreshERDAction_tooltip;
	public static String RefreshSchema_text;
	public static String RefreshTable_text;
	public static String RefreshTableAction_dialog_error_refreshing_table_message;
	public static String RefreshTableAction_dialog_error_refreshing_table_title;
	public static String RefreshTableAction_error_refresh_tables_interrupted;
	public static String RefreshTableAction_error_refreshing_tables;
	public static String RefreshTableAction_taskname_refreshing_table;
	public static String RefreshTableAction_taskname_refreshing_tables;
	public static String RefreshTableAction_text;
	public static String RefreshTableAction_tooltip;
	public static String RefreshTableObjectType_text;
	public static String ResetRoutingAction_text;
	/**
	 * This lower-case ResultSetReader_error_reading_column_data is a different key from
	 * ResultSetReader_Error_reading_column_data above. Editing the text of one leaves the other
	 * unchanged.
	 */
	public static String ResultSetReader_error_reading_column_data;
	public static String ResultSetReader_error_resultSet_is_null;
	public static String RetrieveAllProgress_task_name;
	public static String RetrieveAllRowsAction_error_retrieving_rows;
	public static String RetrieveAllRowsAction_text;
	public static String RetrieveAllRowsAction_tooltip;
	public static String RetrievingTableDataProgress_task_name;
	public static String Rollback_text;
	/**
	 * RootSessionTreeNode_1_active_session, _active_sessions and _no_active_sessions are three
	 * independent strings. This class has no rule for choosing among them by count.
	 */
	public static String RootSessionTreeNode_1_active_session;
	public static String RootSessionTreeNode_active_sessions;
	public static String RootSessionTreeNode_no_active_sessions;
	public static String SaveFileAction_text;
	public static String SaveFileAction_tooltip;
	/**
	 * SessionTreeNode_connected_to and _connected_to_without_username are separate texts. Nothing
	 * in this class chooses between them.
	 */
	public static String SessionTreeNode_connected_to;
	public static String SessionTreeNode_connected_to_without_username;
	public static String SessionTreeNode_error_closing_database;
	public static String SessionTreeNode_error_commiting;
	public static String SessionTreeNode_error_getting_alias;
	public static String SessionTreeNode_error_rollbacking;
	public static String SessionTreeNode_operation_cancelled_by_user;
	public static String SessionTreeNode_retrieving_metadata;
	public static String SessionTreeNode_taskname_reading_metadata;
	public static String ShowTablesAction_dialog_select_table_message;
	public static String ShowTablesAction_dialog_select_table_title;
	public static String ShowTablesAction_title;
	public static String SQLCompletionProcessor_error_creating_images;
	public static String SQLCompletionProcessor_error_disposing_images;
	public static String SQLComposite_label_apply;
	public static String SQLComposite_label_where_condition;
	public static String SQLCompositeView_label_apply;
	public static String SQLCompositeView_label_where_condition;
	public static String SQLEditor_action_auto_completion_text;
	public static String SQLEditor_combo_catalog_tooltip;
	public static String SQLEditor_combo_connection_tooltip;
	public static String SQLEditor_error_changing_catalog;
	public static String SQLEditor_error_loading_document;
	public static String SQLEditor_error_selecting_table;
	public static String SQLEditor_text_open_ME_visualsql;
	public static String SQLEditorComboContributionItem_blank;
	public static String SqlExecProgress_could_not_close_statement;
	public static String SqlExecProgress_could_not_get_database_name;
	public static String SqlExecProgress_error_displaying_data;
	public static String SqlExecProgress_error_processing_query;
	/**
	 * SqlExecProgress_time_elapsed_mas_updated_rowcount keeps its name as written, and its key
	 * must match it exactly for the text to load.
	 */
	public static String SqlExecProgress_time_elapsed_mas_updated_rowcount;
	public static String SqlExecProgress_time_elapsed_ms;
	public static String SqlExecProgress_unable_to_open_error_view;
	public static String SQLExplorerUtil_error_cannot_restore_connection;
	public static String SQLExplorerUtil_error_dialog_message;
	public static String SQLExplorerUtil_error_dialog_name;
	public static String SQLExplorerUtil_error_reconnect_to_database;
	public static String SQLExplorerUtil_lost_connection_dialog_name;
	public static String SQLExplorerUtil_reconnect_message;
	public static String SQLHistoryView_column_previous_sql;
	public static String SQLHistoryView_copy_to_clipboard;
	public static String SQLHistoryView_editor_input_name;
	public static String SQLHistoryView_error_copying_to_clipboard;
	public static String SQLHistoryView_error_creating_sql_editor;
	public static String SQLHistoryView_error_removing_item_from_clipboard;
	public static String SQLHistoryView_open_in_editor;
	public static String SQLHistoryView_remove_from_history;
	/**
	 * The SQLPreferencePage fields include colour and font labels. This class holds only their
	 * text, not any colour or font setting.
	 */
	public static String SQLPreferencePage_button_change;
	public static String SQLPreferencePage_check_bold;
	public static String SQLPreferencePage_check_export_column_names;
	public static String SQLPreferencePage_color_column_name;
	public static String SQLPreferencePage_color_keyword;
	public static String SQLPreferencePage_color_multi_line_comment;
	public static String SQLPreferencePage_color_others;
	public static String SQLPreferencePage_color_single_line_comment;
	public static String SQLPreferencePage_color_string;
	public static String SQLPreferencePage_color_table_name;
	public static String SQLPreferencePage_export_to_clipboard;
	public static String SQLPreferencePage_font_properties;
	public static String SQLPreferencePage_label_color;
	public static String SQLPreferencePage_label_separator;
	public static String SQLPreferencePage_label_text_font;
	public static String SQLPreferencePage_preview;
	public static String SQLPreferencePage_text_properties;
	public static String SQLPreferencePage_title;
	public static String SQLPreferencePage_title2;
	public static String SQLResultsView_result;
	public static String SQLResultsView_selected_row;
	public static String SQLResultsView_row_limit_label;
	public static String SQLResultsView_row_limit_tooltip;
	public static String CompositeSQLResultsViewer_configure_link;
	public static String SQLSourcePreferencePage_formatting;
	public static String SQLSourcePreferencePage_label_indentation_size;
	public static String SQLSourcePreferencePage_radio_indent_spaces;
	public static String SQLSourcePreferencePage_radio_indent_tabs;
	public static String SQLTextViewer_error_unable_to_determine_name;
	public static String SQLTextViewer_hover;
	public static String TableDirectEdit_error_message;
	public static String TableDirectEdit_text;
	/**
	 * TableEditUtil_combo_Initially_deferrable and _Initialy_immediate keep their spellings.
	 * Entries in the properties file must match each one.
	 */
	public static String TableEditUtil_combo_Cascade;
	public static String TableEditUtil_combo_Initially_deferrable;
	public static String TableEditUtil_combo_Initialy_immediate;
	public static String TableEditUtil_combo_No_action;
	public static String TableEditUtil_combo_Non_deferrable;
	public static String TableEditUtil_combo_Restrict;
	public static String TableEditUtil_combo_Set_default;
	public static String TableEditUtil_combo_Set_null;
	public static String TableObjectTypeNode_could_not_retrieve_table_info;
	public static String TableObjectTypeNode_error_getting_table_information;
	public static String TableObjectTypeNode_error_getting_table_information_message;
	public static String TableObjectTypeNode_error_unable_to_determine_DBMS_name;
	public static String TableObjectTypeNode_error_unable_to_determine_DBMS_version;
	public static String TableSelectAll_editor_input_name;
	public static String TableSelectAll_error_creating_sql_editor;
	public static String TableSelectAll_text;
	public static String TableViewContribution_unable_determine_database_name;
	public static String TableViewContributionReader_no_implementation_class;
	public static String TableWizard_finished_editing;
	public static String TableWizard_title;
	public static String TableWizardPage_page_description;
	public static String TableWizardPage_page_title;
	public static String TableWizardPage_tab_foreign_keys;
	public static String TableWizardPage_tab_indices;
	public static String TableWizardPage_tab_unique_keys;
	/**
	 * ToggleLabelVisibilitAction_label_relationship_labels keeps that prefix exactly. NLS does no
	 * fuzzy matching, so a key spelled differently does not bind.
	 */
	public static String ToggleLabelVisibilitAction_label_relationship_labels;
	public static String ToggleRoutingTypeAction_text;
	public static String ToggleSnapToGridAction_text;
	public static String ToggleTableDetailAction_hide_detail;
	public static String ToggleTableDetailAction_show_detail;
	public static String ToggleTableDetailAction_text;
	public static String OpenDatabasePreferenceAction_tooltip;
	/**
	 * NewXMLBeanReader_Null_xmlFile_Name_passed and the earlier
	 * NewXMLObjectCache_error_Trying_to_load_object_that_doesnt_implement_HasIdentifier have
	 * distinct prefixes, and both load from this one bundle.
	 */
	public static String NewXMLBeanReader_Null_xmlFile_Name_passed;
	public static String SQLServerPreferencePage_max_rows;
	public static String SQLServerPreferencePage_max_rows_invalid;
	/**
	 * To add a message, declare another public static String here and add a key of the same name
	 * to messages.properties. No other step is needed, because the static block binds fields to
	 * keys by name.
	 */
	public static String WizardProjectsImportPage_SelectArchiveDialogTitle;

}

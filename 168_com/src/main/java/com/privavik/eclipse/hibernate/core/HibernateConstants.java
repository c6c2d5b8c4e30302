/*
 * Gathers the string constants shared by the plugin: Hibernate version labels, file names,
 * preference keys, template ids and icon paths. The class has no state or methods, so other code
 * reads these fields directly. Values saved as preference keys or looked up as ids only match
 * while the strings stay the same, so changing a value breaks anything stored under the old one.
 */
package com.privavik.eclipse.hibernate.core;

public class HibernateConstants
{
	//
	// Hibernate spec versions
	//
	public static final String SPEC_21 = "2.1";
	/**
	 * Version labels are dotted strings, so they must be compared with string equality rather than
	 * numeric ordering.
	 */
	public static final String SPEC_30 = "3.0";
	public static final String SPEC_31 = "3.1";
	public static final String SPEC_32 = "3.2";
	public static final String SPEC_33 = "3.3";
	public static final String SPEC_41 = "4.1";
	
	/**
	 * The leading dot makes this a hidden file name on Unix-like systems.
	 */
	public static final String PROPERTIES_FILENAME = ".myhibernatedata";
	public static final String HIBERNATE_CFG_XML_DEFAULT_FILENAME = "hibernate.cfg.xml";
	
	public static final String DEFAULT_SESSIONFACTORY_NAME = "HibernateSessionFactory";
	//
	// Library preference keys
	//
	public static final String PREF_COPYLIBS = "me.copyHibernateLibs";
	/**
	 * The version suffixes do not follow one pattern ("me.libpath" for 2.1, "me.libpath3" for 3.0,
	 * "me.libpath31" for 3.1), so refer to these keys through the constants rather than building
	 * the string from a version label.
	 */
	public static final String PREF_LIBPATH_21 = "me.libpath";
	public static final String PREF_LIBPATH_30 = "me.libpath3";
	public static final String PREF_LIBPATH_31= "me.libpath31";
	/**
	 * Unlike the short keys around it, this key is qualified by prefixing the plugin id constant,
	 * so its full value changes if that id changes.
	 */
	public static final String PREF_INSTALL_HIBTOOLS_NATURE = HibernateCore.PLUGIN_ID + ".installHTNature";    
	
	//
	// These are the library module category identifiers
	// that SHOULD match the HIBERNATE ECLIPSE SPEC 
	// exactly.    
	//
	public static final String LIBRARYMODULE_CATEGORY_SPEC21 = "2.1";
	/**
	 * These repeat the version labels above string for string but are separate constants, so
	 * either set can change without touching the other.
	 */
	public static final String LIBRARYMODULE_CATEGORY_SPEC30 = "3.0";
	public static final String LIBRARYMODULE_CATEGORY_SPEC31 = "3.1";
	public static final String LIBRARYMODULE_CATEGORY_SPEC32 = "3.2";
	public static final String LIBRARYMODULE_CATEGORY_SPEC33 = "3.3";
	public static final String LIBRARYMODULE_CATEGORY_SPEC41 = "4.1";
	
	//
	//	Preference Keys
	//
	/** Hibernate Configuration Wizard Settings **/
	public static final String PREF_CONFIG_WIZARD_OPEN_ON_CREATE = "openconfigoncreate";
	/**
	 * These configuration wizard keys are bare names with no plugin prefix.
	 */
	public static final String PREF_CONFIG_WIZARD_SET_ACTIVE_ON_CREATE = "setactiveconfigoncreate";
	
	/** Hibernate Preference Keys **/
	public static final String PREF_SHOW_CLASSPATH_WARNING = "classpathwarning";
	
	/** Startup ***/
	public static final String PREF_START_MODE = "startmode";
	
	/** Perspective Switch **/
	public static final String PREF_SWITCH_PERSPECTIVE = "switchperspective";
	/**
	 * Built by appending ".perspective.HibernatePerspective" to the plugin id, unlike the bare
	 * preference keys next to it.
	 */
	public static final String PERSPECTIVE_ID= HibernateCore.PLUGIN_ID + ".perspective.HibernatePerspective";
	/**
	 * The HQL and criteria switch settings have their own keys, so each keeps a value apart from
	 * the general switch key.
	 */
	public static final String PREF_SWITCH_PERSPECTIVE_HQL = "switchperspective_hql";
  public static final String PREF_SWITCH_PERSPECTIVE_CRITERIA = "switchperspective_criteria";         

	//
	// Templates
	//

	public static final String SESSION_FACTORY_TEMPLATE = "sessionfactoryjava2";
	
	/**
	 * Template ids are short names, not file paths, unlike the image constants below.
	 */
	public static final String HIBERNATE_CFG_XML_TEMPLATE = "hibernatecfgxml";
	public static final String HIBERNATE_MAPPING_XML_TEMPLATE = "mappingxml";
	public static final String HIBERNATE_MAPPED_OBJECT_TEMPLATE = "mappedobject";
  public static final String HIBERNATE_MAPPED_OBJECT_SUBCLASS_STUB_TEMPLATE = "mappedobjectsub";
  public static final String HIBERNATE_COMPOSITE_ID_CLASS_TEMPLATE = "compositeid";
	//
	// Image ids
	// 

	public static final String HIBERNATE_IMAGE = "icons/obj16/hibernate.gif";
	/**
	 * Image paths are relative and sit under icons/, with wizban holding wizard banner images and
	 * obj16 holding small object icons.
	 */
	public static final String HIBERNATE_ENABLE_WIZ_IMAGE = "icons/wizban/hibernate_enable_wizban.gif";
	public static final String HIBERNATE_MAPPING_WIZ_IMAGE = "icons/wizban/hibernate_mapping_wizban.gif";
	public static final String HIBERNATE_SUPPORT_PAGE2_IMAGE = "icons/wizban/Hibernate_Configuration_Wizban2 .gif";
	public static final String HIBERNATE_SUPPORT_PAGE3_IMAGE = "icons/wizban/Hibernate_Configuration_Wizban.gif";
	public static final String HIBERNATE_PROPDIALOG_WIZBAN_IMAGE = "icons/wizban/property_wizban.gif"; 
	
	public static final String JAVA_HIBERNATE_PROPERTY_IMAGE = "icons/obj16/Java_Hibernate_property.gif";
	public static final String JAVA_HIBERNATE_MAPPING_IMAGE = "icons/obj16/Java_Hibernate_mapping.gif";
	/**
	 * The project and error icons share the obj16 folder with the Hibernate object icons.
	 */
	public static final String JAVA_PRJ_IMAGE = "icons/obj16/jproject.gif";
	public static final String ERROR_IMAGE = "icons/obj16/error.gif";
	
	public static final String MAPPED_PACKAGE_IMAGE = "icons/obj16/package_obj.gif";
	public static final String MAPPED_IMPORTS_IMAGE = "icons/obj16/impc_obj.gif";
	public static final String MAPPED_IMPORT_IMAGE = "icons/obj16/imp_obj.gif";
	public static final String MAPPED_QUERIES_IMAGE = "icons/obj16/queries.gif";
	public static final String MAPPED_QUERY_IMAGE = "icons/obj16/query.gif";
  public static final String MAPPED_HQLQUERY_IMAGE = "icons/obj16/query_hql.gif";
	/**
	 * Packages, imports, queries and tables each have their own icon, with separate single and
	 * plural variants for imports and queries.
	 */
	public static final String MAPPED_TABLE_IMAGE = "icons/obj16/table_obj.gif";
	
	public static final String MAPPED_CLASS_IMAGE = "icons/obj16/class_obj.gif";
	public static final String MAPPED_COMPONENT_IMAGE = "icons/obj16/nested_class_obj.gif";
	public static final String MAPPED_FIELD_IMAGE = "icons/obj16/field_private_obj.gif";
	
	public static final String MAPPED_IDENTIFIER_IMAGE = "icons/obj16/identifier_private.gif";
  public static final String MAPPED_IDENTIFIER_CLASS_IMAGE = "icons/obj16/identifier_class.gif";
	/**
	 * Each mapping element kind has its own icon, and identifiers and collections also have
	 * separate class-level variants.
	 */
	public static final String MAPPED_MANY_TO_ONE_IMAGE = "icons/obj16/many_to_one.gif";
	public static final String MAPPED_COLLECTION_IMAGE = "icons/obj16/collection.gif";
  public static final String MAPPED_COLLECTION_CLASS_IMAGE = "icons/obj16/collection_class_obj.gif";
	public static final String MAPPED_DISCRIMINATOR_IMAGE = "icons/obj16/discriminator.gif";
	
	
}

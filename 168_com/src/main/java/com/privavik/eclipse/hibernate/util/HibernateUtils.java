/*
 * Static helpers for the Hibernate tooling of an Eclipse plugin. They cover tables of
 * configuration property names for each Hibernate version, dialect and JDBC-to-Java type mapping,
 * checks on a config file's content type, and lookups of Hibernate projects and Spring
 * session-factory beans. Most methods get a HibernateProject from
 * HibernateCore.getHibernateProject and branch on its version string. The rule is that "2.1" means
 * Hibernate 2, while any other value, and in most methods a missing project too, is treated as
 * Hibernate 3. The Class fields used by getJavaType start null and are filled when first needed.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.integration.Integrator;
import com.privavik.eclipse.sqlexplorer.utils.HibernateDialectUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;

/**
 * The class works with raw Iterator, List, Map and Class types, so unchecked warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public class HibernateUtils extends HibernateDialectUtils {

	// *********************************************************************
	// Hibernate property keys
	// *********************************************************************

	public final static String PROPERTY_CONN_DRIVER = "connection.driver_class";
	public final static String PROPERTY_CONN_URL = "connection.url";
	public final static String PROPERTY_CONN_USERNAME = "connection.username";
	public final static String PROPERTY_CONN_PASSWORD = "connection.password";
	public final static String PROPERTY_CONN_DATASOURCE = "connection.datasource";
	public final static String PROPERTY_CONN_PROFILE = "myeclipse.connection.profile";
	public final static String PROPERTY_JNDI_CLASS = "jndi.class";
	public final static String PROPERTY_JNDI_URL = "jndi.url";
	public final static String PROPERTY_DIALECT = "dialect";

	public final static String PROPERTY_DEFAULT_SCHEMA = "default_schema";
	public final static String PROPERTY_SESSION_FACTORY = "session_factory_name";
	public final static String PROPERTY_USE_OUTER_JOIN = "use_outer_join";

	public final static String PROPERTY_MAX_FETCH_DEPTH = "max_fetch_depth";
	public final static String PROPERTY_JDBC_FETCH_SIZE = "jdbc.fetch_size";
	public final static String PROPERTY_JDBC_BATCH_SIZE = "jdbc.batch_size";
	public final static String PROPERTY_USE_SCROLLABLE = "jdbc.use_scrollable_resultset";
	public final static String PROPERTY_USE_STREAMS = "jdbc.use_streams_for_binary";
	public final static String PROPERTY_USE_REFLECTION = "cglib.use_reflection_optimizer";

	public final static String PROPERTY_POOL_SIZE = "connection.pool_size";
	public final static String PROPERTY_ISOLATION = "connection.isolation";

	public final static String PROPERTY_CONN_PROVIDER = "connection.provider_class";
	public final static String PROPERTY_CACHE_PROVIDER = "cache.provider_class";
	public final static String PROPERTY_TX_FACTORY = "transaction.factory_class";
	public final static String PROPERTY_TX_MGR_LOOKUP = "transaction.manager_lookup_class";

	public final static String PROPERTY_QUERY_SUBST = "query.substitutions";
	public final static String PROPERTY_SHOW_SQL = "show_sql";
	public final static String PROPERTY_HBM2DDL_AUTO = "hbm2ddl.auto";

	/**
	 * Holds the optional settings among the keys above and leaves out the connection, JNDI and
	 * dialect keys; getHibernateProperties() with no argument hands out this array itself, not a
	 * copy.
	 */
	public final static String[] PROPERTIES = { PROPERTY_DEFAULT_SCHEMA,
			PROPERTY_SESSION_FACTORY, PROPERTY_USE_OUTER_JOIN,
			PROPERTY_MAX_FETCH_DEPTH, PROPERTY_JDBC_FETCH_SIZE,
			PROPERTY_JDBC_BATCH_SIZE, PROPERTY_USE_SCROLLABLE,
			PROPERTY_USE_STREAMS, PROPERTY_USE_REFLECTION, PROPERTY_POOL_SIZE,
			PROPERTY_ISOLATION, PROPERTY_CONN_PROVIDER, PROPERTY_CACHE_PROVIDER,
			PROPERTY_TX_FACTORY, PROPERTY_TX_MGR_LOOKUP, PROPERTY_QUERY_SUBST,
			PROPERTY_SHOW_SQL, PROPERTY_HBM2DDL_AUTO };

	public final static String[] IDENTIFIER_GENERATOR_TYPES = { "assigned",
			"foreign", "hilo", "hilo.long", "hilo.hex", "identity",
			"increment", "native", "sequence", "seqhilo", "seqhilo.long",
			"uuid.hex", "uuid.string", "vm.long", "vm.hex" };

	/**
	 * Spring LocalSessionFactoryBean class names for Hibernate 3 and Hibernate 2;
	 * getLocalSessionFactoryClassName chooses between them and isLocalSessionFactoryBean accepts
	 * either.
	 */
	public final static String HIBERNATE3_BEAN = "org.springframework.orm.hibernate3.LocalSessionFactoryBean";
	public final static String HIBERNATE_BEAN = "org.springframework.orm.hibernate.LocalSessionFactoryBean";

	/**
	 * Hibernate 2.1 names: this list has c3p0.validate, the dbcp.* keys and unprefixed
	 * sql_exception_converter, use_jdbc_batch and wrap_result_sets, which the 3.x lists lack.
	 */
	public static final String[] PROPERTIES_HIBERNATE_2 = {
			"c3p0.acquire_increment", "c3p0.idle_test_period",
			"c3p0.max_size", "c3p0.max_statements", "c3p0.min_size",
			"c3p0.timeout", "c3p0.validate", "cache.provider_class",
			"cache.query_cache_factory", "cache.use_minimal_puts",
			"cache.use_query_cache", "cglib.use_reflection_optimizer",
			"connection.isolation", "connection.pool_size",
			"connection.provider_class", "dbcp.maxActive", "dbcp.maxIdle",
			"dbcp.maxWait", "dbcp.ps.maxActive", "dbcp.ps.maxIdle",
			"dbcp.ps.maxWait", "dbcp.ps.whenExhaustedAction",
			"dbcp.testOnBorrow", "dbcp.testOnReturn", "dbcp.validationQuery",
			"dbcp.whenExhaustedAction", "default_schema", "hbm2ddl.auto",
			"jdbc.batch_size", "jdbc.batch_versioned_data", "jdbc.fetch_size",
			"jdbc.use_get_generated_keys", "jdbc.use_scrollable_resultset",
			"jdbc.use_streams_for_binary", "max_fetch_depth",
			"proxool.existing_pool", "proxool.pool_alias",
			"proxool.properties", "proxool.xml", "query.imports",
			"query.substitutions", "session_factory_name", "show_sql",
			"sql_exception_converter", "statement_cache.size",
			"transaction.factory_class", "transaction.manager_lookup_class",
			"use_jdbc_batch", "use_outer_join", "wrap_result_sets",
			"xml.output_stylesheet" };

	public static final String[] PROPERTIES_HIBERNATE_3 = {
			"c3p0.acquire_increment", "c3p0.idle_test_period",
			"c3p0.max_size", "c3p0.max_statements", "c3p0.min_size",
			"c3p0.timeout", "cache.jndi", "cache.provider_class",
			"cache.query_cache_factory", "cache.use_minimal_puts",
			"cache.use_query_cache", "cache.use_second_level_cache",
			"cache.use_structured_entries", "cglib.use_reflection_optimizer",
			"connection.autocommit", "connection.isolation",
			"connection.pool_size", "connection.provider_class",
			"connection.release_mode", "default_batch_fetch_size",
			"default_catalog", "default_entity_mode", "default_schema",
			"generate_statistics", "hbm2ddl.auto", "jdbc.batch_size",
			"jdbc.batch_versioned_data", "jdbc.factory_class",
			"jdbc.fetch_size", "jdbc.sql_exception_converter",
			"jdbc.use_get_generated_keys", "jdbc.use_scrollable_resultset",
			"jdbc.use_streams_for_binary", "jdbc.wrap_result_sets",
			"max_fetch_depth", "order_updates", "proxool.existing_pool",
			"proxool.pool_alias", "proxool.properties", "proxool.xml",
			"query.factory_class", "query.substitutions",
			"session_factory_name", "show_sql",
			"transaction.auto_close_session", "transaction.factory_class",
			"transaction.flush_before_completion",
			"transaction.manager_lookup_class", "use_identifier_rollback",
			"use_sql_comments", "xml.output_stylesheet" };

	/**
	 * Matches the 3.0 list except for three extra keys: current_session_context_class, format_sql
	 * and jacc_context_id.
	 */
	public static final String[] PROPERTIES_HIBERNATE_3_1 = {
			"c3p0.acquire_increment", "c3p0.idle_test_period", "c3p0.max_size",
			"c3p0.max_statements", "c3p0.min_size", "c3p0.timeout",
			"cache.jndi", "cache.provider_class", "cache.query_cache_factory",
			"cache.use_minimal_puts", "cache.use_query_cache",
			"cache.use_second_level_cache", "cache.use_structured_entries",
			"cglib.use_reflection_optimizer", "connection.autocommit",
			"connection.isolation", "connection.pool_size",
			"connection.provider_class", "connection.release_mode",
			"current_session_context_class", "default_batch_fetch_size",
			"default_catalog", "default_entity_mode", "default_schema",
			"format_sql", "generate_statistics", "hbm2ddl.auto",
			"jacc_context_id", "jdbc.batch_size", "jdbc.batch_versioned_data",
			"jdbc.factory_class", "jdbc.fetch_size",
			"jdbc.sql_exception_converter", "jdbc.use_get_generated_keys",
			"jdbc.use_scrollable_resultset", "jdbc.use_streams_for_binary",
			"jdbc.wrap_result_sets",
			"max_fetch_depth", "order_updates", "proxool.existing_pool",
			"proxool.pool_alias", "proxool.properties", "proxool.xml",
			"query.factory_class", "query.substitutions", "session_factory_name",
			"show_sql", "transaction.auto_close_session",
			"transaction.factory_class", "transaction.flush_before_completion",
			"transaction.manager_lookup_class", "use_identifier_rollback",
			"use_sql_comments", "xml.output_stylesheet" };

	/**
	 * Version strings "2.1", "3.0" and "3.1" each select their own list; an unknown version such
	 * as "3.2", or a project with no Hibernate project, falls through to the 3.1 list. Unlike
	 * isHibernate3, this method tells 3.0 apart from 3.1.
	 */
	public static String[] getHibernateProperties(IProject project) {
		HibernateProject hProject = HibernateCore.getHibernateProject(project);
		if (hProject != null) {
			String version = hProject.getVersion();
			if ("2.1".equals(version))
				return PROPERTIES_HIBERNATE_2;
			if ("3.0".equals(version))
				return PROPERTIES_HIBERNATE_3;
			if ("3.1".equals(version))
				return PROPERTIES_HIBERNATE_3_1;
		}
		return PROPERTIES_HIBERNATE_3_1;
	}

	/**
	 * Private so the class is used only through its static members.
	 */
	private HibernateUtils() {
	}

	/**
	 * DIALECTS_2 is returned only when a Hibernate project exists and its version is "2.1"; with
	 * no Hibernate project the inherited DIALECTS_3 is used.
	 */
	public static String[] getHibernateDialects(IProject project) {
		HibernateProject hProject = HibernateCore.getHibernateProject(project);
		if (hProject != null && !isHibernate3Project(hProject)) {
			return DIALECTS_2;
		}
		return DIALECTS_3;
	}

	/**
	 * The version string is reduced to a boolean by isHibernate3, so anything but "2.1", null
	 * included, picks the Hibernate 3 class name from the inherited overload.
	 */
	public static String getHibernateDialectClassName(String dialects,
			String version) {
		return getHibernateDialectClassName(dialects, isHibernate3(version));
	}

	/**
	 * Two steps: the inherited resolveDialect turns the driver into a dialect value, then that
	 * value is mapped to the class name for the version.
	 */
	public static String getDialectClassName(String driver, String version) {
		String temp = resolveDialect(driver);
		return getHibernateDialectClassName(temp, version);
	}

	/**
	 * A reverse lookup that scans the inherited map for an entry whose value equals dialect and
	 * returns that entry's key as the label. The first match in iteration order wins, and with no
	 * match the dialect comes back unchanged. Only "2.1" selects DIALECT_MAP_2; any other version,
	 * null included, searches DIALECT_MAP_3.
	 */
	public static String getHibernateDialectLabel(String dialect, String version) {
		if ("2.1".equals(version)) {
			for (Iterator iter = DIALECT_MAP_2.entrySet().iterator(); iter
					.hasNext();) {
				Map.Entry type = (Map.Entry) iter.next();
				if (type.getValue().equals(dialect))
					return (String) type.getKey();
			}
		} else {
			for (Iterator iter = DIALECT_MAP_3.entrySet().iterator(); iter
					.hasNext();) {
				Map.Entry type = (Map.Entry) iter.next();
				if (type.getValue().equals(dialect))
					return (String) type.getKey();
			}
		}
		return dialect;
	}

	public static String[] getHibernateProperties() {
		return PROPERTIES;
	}
	
	/**
	 * Maps a java.sql.Types code to a Hibernate type, and any code not listed, such as
	 * LONGVARCHAR, keeps the STRING default. size and decimal are read only for NUMERIC and
	 * DECIMAL.
	 */
	public static Type getHibernateType(int typeValue, int size, int decimal) {
		Type type = Hibernate.STRING;
		if (typeValue == java.sql.Types.CHAR
				|| typeValue == java.sql.Types.VARCHAR) {
			type = Hibernate.STRING;
		} else if (typeValue == java.sql.Types.REAL
				|| typeValue == java.sql.Types.FLOAT) {
			type = Hibernate.FLOAT;
		} else if (typeValue == java.sql.Types.INTEGER) {
			type = Hibernate.INTEGER;
		} else if (typeValue == java.sql.Types.DOUBLE) {
			type = Hibernate.DOUBLE;
		} else if (typeValue == java.sql.Types.DATE) {
			type = Hibernate.DATE;
		} else if (typeValue == java.sql.Types.TIMESTAMP) {
			type = Hibernate.TIMESTAMP;
		} else if (typeValue == java.sql.Types.TIME) {
			type = Hibernate.TIME;
		} else if (typeValue == java.sql.Types.BOOLEAN) {
			type = Hibernate.BOOLEAN;
		} else if (typeValue == java.sql.Types.SMALLINT
				|| typeValue == java.sql.Types.TINYINT) {
			type = Hibernate.SHORT;
		} else if (typeValue == java.sql.Types.BIT) {
			type = Hibernate.BYTE;
		} else if (typeValue == java.sql.Types.BIGINT) {
			type = Hibernate.LONG;
		} else if (typeValue == java.sql.Types.BLOB) {
			type = Hibernate.BLOB;
		} else if (typeValue == java.sql.Types.CLOB) {
			type = Hibernate.CLOB;
		} else if (typeValue == java.sql.Types.NUMERIC
				|| typeValue == java.sql.Types.DECIMAL) {
			// Whole numbers are sized by digit count: 1 gives BYTE, up to 4 gives SHORT, 5 to 9
			// gives INTEGER and 10 or more gives LONG. For example NUMERIC(7,0) becomes INTEGER,
			// and a size of 0 or less lands on SHORT.
			if (decimal == 0) {
				if (size == 1) {
					type = Hibernate.BYTE;
				} else if (size < 5) {
					type = Hibernate.SHORT;
				} else if (size < 10) {
					type = Hibernate.INTEGER;
				} else {
					type = Hibernate.LONG;
				}
			} else {
				// With decimal digits, a size under 9 gives FLOAT and a larger one DOUBLE; for
				// example DECIMAL(12,2) becomes DOUBLE.
				if (size < 9) {
					type = Hibernate.FLOAT;
				} else {
					type = Hibernate.DOUBLE;
				}
			}
		}
		return type;
	}

	/**
	 * Caches for getJavaType; each stays null until its type is first asked for and is then reused
	 * on later calls.
	 */
	static Class stringClass;
	static Class floatClass;
	static Class integerClass;
	static Class doubleClass;
	static Class dateClass;
	static Class booleanClass;
	static Class shortClass;
	static Class byteClass;
	static Class longClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the many call sites
	 * in getJavaType need no try blocks.
	 */
	private static Class getClassForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Gets the suitable Java type for the given JDBC type code, size, and
	 * decimal digits.
	 */
	public static Class getJavaType(int typeValue, int size, int decimal) {
		// String is loaded up front as the default, so any code without a branch below, such as
		// BINARY, returns String.
		Class type = stringClass != null ? stringClass
				: (stringClass = getClassForName("java.lang.String"));
		// LONGVARCHAR and CLOB are listed here explicitly; getHibernateType has no branch for
		// LONGVARCHAR.
		if (typeValue == java.sql.Types.CHAR
				|| typeValue == java.sql.Types.VARCHAR
				|| typeValue == java.sql.Types.LONGVARCHAR
				|| typeValue == java.sql.Types.CLOB) {
			type = stringClass != null ? stringClass
					: (stringClass = getClassForName("java.lang.String"));

		} else if (typeValue == java.sql.Types.REAL
				|| typeValue == java.sql.Types.FLOAT) {
			type = floatClass != null ? floatClass
					: (floatClass = getClassForName("java.lang.Float"));
		} else if (typeValue == java.sql.Types.INTEGER) {
			type = integerClass != null ? integerClass
					: (integerClass = getClassForName("java.lang.Integer"));
		} else if (typeValue == java.sql.Types.DOUBLE) {
			type = doubleClass != null ? doubleClass
					: (doubleClass = getClassForName("java.lang.Double"));
		} else if (typeValue == java.sql.Types.DATE) {
			// DATE, TIMESTAMP and TIME all share dateClass, which holds java.util.Date.
			type = dateClass != null ? dateClass
					: (dateClass = getClassForName("java.util.Date"));
		} else if (typeValue == java.sql.Types.TIMESTAMP) {
			type = dateClass != null ? dateClass
					: (dateClass = getClassForName("java.util.Date"));
		} else if (typeValue == java.sql.Types.TIME) {
			type = dateClass != null ? dateClass
					: (dateClass = getClassForName("java.util.Date"));
		} else if (typeValue == java.sql.Types.BOOLEAN) {
			type = booleanClass != null ? booleanClass
					: (booleanClass = getClassForName("java.lang.Boolean"));
		} else if (typeValue == java.sql.Types.SMALLINT
				|| typeValue == java.sql.Types.TINYINT) {
			type = shortClass != null ? shortClass
					: (shortClass = getClassForName("java.lang.Short"));
		} else if (typeValue == java.sql.Types.BIT) {
			type = byteClass != null ? byteClass
					: (byteClass = getClassForName("java.lang.Byte"));
		} else if (typeValue == java.sql.Types.BIGINT) {
			type = longClass != null ? longClass
					: (longClass = getClassForName("java.lang.Long"));
		} else if (typeValue == java.sql.Types.BLOB) {
			type = stringClass != null ? stringClass
					: (stringClass = getClassForName("java.lang.String"));
		} else if (typeValue == java.sql.Types.NUMERIC
				|| typeValue == java.sql.Types.DECIMAL) {
			// Uses the same digit thresholds as getHibernateType, so NUMERIC(7,0) gives Integer
			// here and DECIMAL(12,2) gives Double.
			if (decimal == 0) {
				if (size == 1) {
					type = byteClass != null ? byteClass
							: (byteClass = getClassForName("java.lang.Byte"));
				} else if (size < 5) {
					type = shortClass != null ? shortClass
							: (shortClass = getClassForName("java.lang.Short"));
				} else if (size < 10) {
					type = integerClass != null ? integerClass
							: (integerClass = getClassForName("java.lang.Integer"));
				} else {
					type = longClass != null ? longClass
							: (longClass = getClassForName("java.lang.Long"));
				}
			} else {
				if (size < 9) {
					type = floatClass != null ? floatClass
							: (floatClass = getClassForName("java.lang.Float"));
				} else {
					type = doubleClass != null ? doubleClass
							: (doubleClass = getClassForName("java.lang.Double"));
				}
			}
		}
		return type;
	}

	/**
	 * Accepts the file only if its content type is the Hibernate cfg.xml type (id passed through
	 * Integrator.decoratePluginId_3271) or, when allowBean is set, the Spring beans-config type.
	 * Any other case, including no content description or no type, shows an error dialog and
	 * returns false. A CoreException also returns false, but with no dialog or log.
	 */
	public static boolean validateConfigFile(Shell shell, IFile file,
			boolean allowBean) {
		try {
			IContentDescription descr = file.getContentDescription();
			IContentType type = null;
			if (descr != null) {
				type = descr.getContentType();
			}
			// The check rejects the file when the type is null, or when it is neither the cfg.xml
			// type nor (allowBean and the beans-config type).
			if (type == null
					|| !(type
							.getId()
							.equals(
									Integrator
											.decoratePluginId_3271("org.hibernate.eclipse.mapper.content-type.cfg.xml")) || (allowBean && type
							.getId().equals(
									"com.privavik.org.springframework.ide.eclipse.beans.ui.editor.beansConfig")))) {
				// The Spring-bean hint is put into the message only when beans are allowed;
				// otherwise an empty string fills the placeholder.
				MessageDialog
						.openError(
								shell,
								Messages.HibernateUtils_dialog_error_title,
								MessageFormat
										.format(
												Messages.HibernateUtils_dialog_error_message,
												allowBean ? Messages.HibernateUtils_dialog_error_message_spring_bean
														: ""));
				return false;
			}
		} catch (CoreException e) {
			return false;
		}
		return true;
	}

	/**
	 * True only for the beans-config content type. A missing description or type gives false with
	 * nothing logged, while a CoreException is logged and then gives false; no dialog is shown
	 * either way.
	 */
	public static boolean isSpringConfigFile(IFile file) {
		try {
			IContentDescription descr = file.getContentDescription();
			IContentType type = null;
			if (descr == null) {
				return false;
			}
			type = descr.getContentType();
			if (type == null
					|| !type
							.getId()
							.equals(
									"com.privavik.org.springframework.ide.eclipse.beans.ui.editor.beansConfig"))
				return false;
		} catch (CoreException e) {
			HibernateCore.getDefault().log(e);
			return false;
		}

		return true;
	}

	/**
	 * hProject is dereferenced directly, so it must not be null; every version except "2.1" yields
	 * the Hibernate 3 bean name.
	 */
	public static String getLocalSessionFactoryClassName(
			HibernateProject hProject) {
		return getLocalSessionFactoryClassName(!"2.1".equals(hProject
				.getVersion()));
	}

	public static String getLocalSessionFactoryClassName(boolean isHb3) {
		return isHb3 ? HIBERNATE3_BEAN : HIBERNATE_BEAN;
	}

	/**
	 * Keeps the workspace projects that HibernateCore reports as Hibernate projects, in the order
	 * the workspace returns them. The raw list holds IProject elements and is empty when none
	 * match.
	 */
	public static List getHibernateIProjects() {
		IProject[] projects = Util.getWorkspaceRoot().getProjects();
		List resultList = new ArrayList();
		for (int i = 0; i < projects.length; i++) {
			if (HibernateCore.isHibernateProject(projects[i])) {
				resultList.add(projects[i]);
			}
		}
		return resultList;
	}

	public static IFile getConfigFile(HibernateProject hProject) {
		String configPath = hProject.getConfigFile();
		// The stored config path is read as a workspace-relative path; the result is a handle that
		// is returned even if no file exists there.
		return Util.getWorkspace().getRoot().getFile(new Path(configPath));
	}

	/**
	 * When the project has no Hibernate project, the method logs the fact and answers true, so
	 * callers go down the Hibernate 3 path.
	 */
	public static boolean isHibernate3Project(IProject project) {
		HibernateProject hProject = HibernateCore.getHibernateProject(project);
		if (hProject != null) {
			return isHibernate3Project(hProject);
		} else {
			HibernateCore.getDefault().log(
					"Not a Hibernate project. Assuming Hibernate 3");
			return true;
		}
	}

	/**
	 * Same fallback as the one-argument form, but it warns the user with a dialog. The page's flag
	 * makes the warning show at most once per page, and configPage is used only when no Hibernate
	 * project is found.
	 */
	public static boolean isHibernate3Project(IProject project,
			HibernateConfigFormPage configPage) {
		HibernateProject hProject = HibernateCore.getHibernateProject(project);
		if (hProject != null)
			return isHibernate3Project(hProject);
		else {
			if (!configPage.notHProjectWarningShown()) {
				MessageDialog
						.openWarning(
								null,
								Messages.HibernateUtils_dialog_warning_title,
								Messages.HibernateUtils_dialog_warning_message_assuming_hibernate_3);
				configPage.setNotHProjectWarningShown(true);
			}
			return true;
		}
	}

	/**
	 * Carries the one version rule: only "2.1" counts as Hibernate 2, so a null version counts as
	 * Hibernate 3.
	 */
	public static boolean isHibernate3Project(HibernateProject hProject) {
		return !"2.1".equals(hProject.getVersion());
	}

	public static boolean isHibernate3(String Version) {
		return !"2.1".equals(Version);
	}

	public static boolean isLocalSessionFactoryBean(String className) {
		return HIBERNATE3_BEAN.equals(className)
				|| HIBERNATE_BEAN.equals(className);
	}

	/**
	 * Walks every config of the Spring project and collects the beans whose class is the
	 * LocalSessionFactoryBean for the chosen version. Each match adds a label to the returned list
	 * and records both directions in dataMap, label to bean name and bean name to label. For
	 * example, bean sessionFactory in config app.xml gives "sessionFactory - (app.xml)". If the
	 * same bean name appears in two configs, the later label replaces the earlier one under the
	 * bean-name key.
	 */
	public static List getSessionFactoryIds(BeansProject project,
			HashMap dataMap, boolean isHibernate3) {

		List suitableBeans = new ArrayList();
		Iterator iter = project.getConfigs().iterator();

		while (iter.hasNext()) {
			BeansConfig cf = ((BeansConfig) iter.next());
			String configName = cf.getElementName();
			if (cf != null) {
				// The class name depends only on isHibernate3, so it is the same on every pass
				// through the loop.
				String sfClassName = getLocalSessionFactoryClassName(isHibernate3);
				Iterator iterBeans = cf.getBeans().iterator();
				while (iterBeans.hasNext()) {
					Bean bean = (Bean) iterBeans.next();
					if (sfClassName.equals(bean.getClassName())) {
						String beanName = bean.getElementName();
						// String.valueOf turns a null bean name into the text "null" instead of
						// throwing.
						String display = String.valueOf(beanName) + " - (" + configName + ")";
						suitableBeans.add(display);
						dataMap.put(display, beanName);
						dataMap.put(beanName, display);
					}
				}
			}
		}
		return suitableBeans;
	}

	/**
	 * A Hibernate project with annotation support: a Hibernate 3 project whose build path holds
	 * Hibernate Annotations (its AnnotationConfiguration). False for no project or a closed one.
	 */
	public static boolean isHibernateAnnotProject(HibernateProject hProject) {
		// The checks go in order: no project, a HibernateProject without an Eclipse project, or a
		// 2.1 version all return false before the Java model is touched.
		if (hProject == null || !hProject.hasProject() || !isHibernate3Project(hProject)) {
			return false;
		}
		try {
			// JavaCore.create gives a handle, so exists() is needed to rule out non-Java projects
			// before findType searches the build path. A JavaModelException counts as no
			// annotation support.
			IJavaProject javaProject = org.eclipse.jdt.core.JavaCore.create(hProject.getProject());
			return javaProject.exists()
					&& javaProject.findType("org.hibernate.cfg.AnnotationConfiguration") != null; //$NON-NLS-1$
		} catch (org.eclipse.jdt.core.JavaModelException e) {
			return false;
		}
	}

	/**
	 * Reads the project's source compliance level, falling back to workspace defaults, and splits
	 * it on dots. For example "1.4" gives major 1 and minor 4, so false; "1.5" gives true; "11"
	 * gives major 11, so true.
	 */
	public static boolean isJava5OrGreater(IJavaProject javaProject) {
		String version = javaProject.getOption(
				CompilerOptions.OPTION_Source, true);
		StringTokenizer tokenizer = new StringTokenizer(version, ".", false);
		int major = Integer.parseInt(tokenizer.nextToken());
		// newer compliance levels are plain numbers such as "9" or "11"
		if (major > 1)
			return true;
		// Old-style levels have the form "1.x", so the minor part decides; 5 or more counts as
		// Java 5.
		if (major == 1) {
			int minor = Integer.parseInt(tokenizer.nextToken());
			if (minor >= 5)
				return true;
		}
		return false;
	}
}

/*
 * Reads database metadata into Hibernate mappings for the one schema or catalog that holds a
 * chosen table, using a connection profile and driver rather than the settings parsed from the
 * configuration XML. configure applies the XML, then overrideConfiguration replaces driver, URL,
 * user and password with the profile's values and drops any datasource. readFromJDBC builds a
 * binder whose schema reader reports each reverse-engineering sub-task to the progress monitor,
 * translated by getI18NTaskName, and stops on cancel. checkDialect fills in or rewrites the
 * dialect property, and buildMapping answers type lookups from the classes already mapped in this
 * configuration.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.sql.SQLException;
import java.text.MessageFormat;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Display;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.cfg.JDBCBinder;
import org.hibernate.cfg.JDBCMetaDataConfiguration;
import org.hibernate.cfg.JDBCReaderFactory;
import org.hibernate.cfg.Mappings;
import org.hibernate.cfg.Settings;
import org.hibernate.cfg.reveng.DatabaseCollector;
import org.hibernate.cfg.reveng.JDBCReader;
import org.hibernate.cfg.reveng.MappingsDatabaseCollector;
import org.hibernate.cfg.reveng.ProgressListener;
import org.hibernate.cfg.reveng.ReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.dialect.MetaDataDialect;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.type.Type;
import org.w3c.dom.Document;

public class MEJDBCMetaDataConfiguration extends JDBCMetaDataConfiguration {
	private static final long serialVersionUID = 1L;
	private TableNode tableNode;
	private ISQLDriver driver;
	private IConnectionProfile profile;
	private IProgressMonitor monitor;
	/**
	 * Static, so once the user ticks the "do not show again" toggle, the URL mismatch warning
	 * stays off for every later instance in the same JVM.
	 */
	static boolean suppressWarning = false;

	public MEJDBCMetaDataConfiguration(TableNode _node, IConnectionProfile profile, ISQLDriver driver,
			IProgressMonitor monitor) {
		this.tableNode = _node;
		this.profile = profile;
		this.driver = driver;
		this.monitor = monitor;
	}

	public void readFromJDBC() {
		// Autocommit is set before buildSettings so the settings and connection provider built
		// from them take it into account.
		setProperty(Environment.AUTOCOMMIT, "true");
		Settings settings = buildSettings();
		Mappings mappings = createMappings();
		ReverseEngineeringStrategy revengStrategy = getReverseEngineeringStrategy();
		JDBCBinder binder = new JDBCBinder(this, settings, mappings, revengStrategy) {
			public DatabaseCollector readDatabaseSchema(String catalog, String schema) throws SQLException {
				// A null catalog or schema falls back to the configured defaults before reading,
				// so the reader always gets the effective names.
				catalog = (catalog != null ? catalog : settings.getDefaultCatalogName());
				schema = (schema != null ? schema : settings.getDefaultSchemaName());
				MetaDataDialect mdd = JDBCReaderFactory.newMetaDataDialect(settings.getDialect(), getProperties());
				final String defaultCatalog = settings.getDefaultCatalogName();
				JDBCReader reader = new JDBCReader(mdd, settings.getConnectionProvider(), settings
						.getSQLExceptionConverter(), defaultCatalog, settings.getDefaultSchemaName(), revengStrategy) {
					// A catalog equal to the default catalog, or empty, becomes null, so tables in
					// the default catalog are stored in the model without a catalog qualifier.
					protected String getCatalogForModel(String catalog) {
						if (Util.isNullOrEmpty(catalog) || catalog.equals(defaultCatalog))
							return null;
						else
							return catalog;
					}
				};
				DatabaseCollector dbs = new MappingsDatabaseCollector(mappings);
				reader.readDatabaseSchema(dbs, catalog, schema, new ProgressListener() {
					public void startSubTask(String task) {
						// Each sub-task name shows on the monitor; cancelling throws
						// AbortArtifactGenerationException out of the reader, which ends the whole
						// schema read.
						String taskName = getI18NTaskName(task);
						monitor.subTask(taskName);
						if (monitor.isCanceled())
							throw new NewHibernateMappingWizard.AbortArtifactGenerationException();
						// Only foreign-key and column lookups advance the monitor by one unit
						// each, since those sub-tasks repeat once per table.
						if (task != null && (task.startsWith("Finding exported foreignkeys") || task.startsWith("Finding columns for")))
							monitor.worked(1);
					}
				});
				return dbs;
			}
		};

		IDatabaseModelElement schemaNode = tableNode.getSchemaOrCatalog();
		String catalog = null;
		String schema = null;

		if (schemaNode != null) {
			String name = ((AbstractSchemaCatalogNode) schemaNode).getName();
			if (schemaNode instanceof CatalogNode)
				catalog = name;
			else {
				schema = name;
				Object parentNode = schemaNode.getParent();
				if (parentNode instanceof CatalogNode)
					catalog = ((CatalogNode) parentNode).getName();
			}
		}
		// buildMapping(this) lets the binder resolve identifier and property types against classes
		// already bound into this configuration.
		binder.readFromDatabase(catalog, schema, buildMapping(this));
	}

	public Configuration configure(Document document) throws HibernateException {
		// The XML must be parsed first so the profile values set afterwards overwrite what it
		// contained.
		super.configure(document);
		overrideConfiguration();
		return this;
	}

	/**
	 * The driver class is always replaced. The warning appears only when the XML gave a non-empty
	 * URL that differs from the profile URL. The profile's URL, user and password are then written
	 * in either case, so the profile always wins.
	 */
	public void overrideConfiguration() {
		//force driver on the configuration from .cfg.xml
		String driverClass = driver.getDriverClassName();
		setProperty("hibernate.connection.driver_class", driverClass);
		
		//verify we work with the same connection url as the one of the connection profile
		String eURL = getProperty(Environment.URL);
		final String pURL = profile.getUrl();
		if (!suppressWarning && !Util.isNullOrEmpty(eURL) && !eURL.equals(pURL)) {
			// syncExec runs the dialog on the SWT UI thread and waits for it, so suppressWarning
			// is updated before the method continues.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialogWithToggle dialog = MessageDialogWithToggle.openWarning(null,
							Messages.MEJDBCMetaDataConfiguration_title_warning, MessageFormat.format(
									Messages.MEJDBCMetaDataConfiguration_dialog_warning_message, eURL, pURL),
							Messages.MEJDBCMetaDataConfiguration_dialog_question_do_not_show_again, false, null, null);
					suppressWarning = dialog.getToggleState();
				}
			});
		}

		//still force URL, username, password from the connection profile
		setProperty(Environment.URL, pURL);
		setProperty(Environment.USER, profile.getUserName());
		setProperty(Environment.PASS, profile.getCachedPassword());

		// Removing the datasource property makes Hibernate use the JDBC URL and credentials set
		// just above.
		getProperties().remove(Environment.DATASOURCE);
	}

	/**
	 * An empty dialect is derived from the driver class, falling back to the generic dialect,
	 * except for drivers whose class name contains "oracle". An old package prefix is rewritten,
	 * e.g. "net.sf.hibernate.dialect.MySQLDialect" becomes "org.hibernate.dialect.MySQLDialect".
	 */
	public void checkDialect() {
		String dialect = getProperty(Environment.DIALECT);
		if (Util.isNullOrEmpty(dialect)) {
			String driverClass = driver.getDriverClassName();
			//Oracle dialect is left unset here
			if (driverClass.indexOf("oracle") != -1)
				return;
			dialect = HibernateUtils.getDialectClassName(driverClass, "3.0");
			if (Util.isNullOrEmpty(dialect))
				dialect = HibernateUtils.getHibernateDialectClassName("Generic", "3.0");
			setProperty(Environment.DIALECT, dialect);
		} else if (dialect.indexOf("net.sf") != -1) {
			dialect = dialect.replaceFirst("net\\.sf", "org");
			setProperty(Environment.DIALECT, dialect);
		}

	}

	/**
	 * Each lookup goes through cfg.getClassMapping and throws MappingException for an unknown
	 * class or property. getIdentifierPropertyName returns null when the class has no identifier
	 * property.
	 */
	private static Mapping buildMapping(final Configuration cfg) {
		return new Mapping() {
			public org.hibernate.type.Type getIdentifierType(String persistentClass) throws MappingException {
				PersistentClass pc = cfg.getClassMapping(persistentClass);
				if (pc == null)
					throw new MappingException("persistent class not known: " + persistentClass);
				return pc.getIdentifier().getType();
			}

			public String getIdentifierPropertyName(String persistentClass) throws MappingException {
				PersistentClass pc = cfg.getClassMapping(persistentClass);
				if (pc == null)
					throw new MappingException("persistent class not known: " + persistentClass);
				if (!pc.hasIdentifierProperty())
					return null;
				return pc.getIdentifierProperty().getName();
			}

			public org.hibernate.type.Type getReferencedPropertyType(String persistentClass, String propertyName)
					throws MappingException {
				PersistentClass pc = cfg.getClassMapping(persistentClass);
				if (pc == null)
					throw new MappingException("persistent class not known: " + persistentClass);
				Property prop = pc.getProperty(propertyName);
				if (prop == null)
					throw new MappingException("property not known: " + persistentClass + '.' + propertyName);
				return prop.getType();
			}
		};
	}

	/**
	 * Known English progress messages are mapped to localized ones with the trailing name as
	 * argument; any other text is returned unchanged. Example: "Finding tables in PUBLIC" passes
	 * "PUBLIC" to the finding_tables message.
	 */
	private String getI18NTaskName(String task) {
		String temp = matchStart(task, "Finding exported foreignkeys on ");
		if (temp != null)
			return MessageFormat.format(Messages.MEJDBCMetaDataConfiguration_finding_exported_fks, new Object[] { temp });
		temp = matchStart(task, "Finding tables in ");
		if (temp != null)
			return MessageFormat.format(Messages.MEJDBCMetaDataConfiguration_finding_tables, new Object[] { temp });
		temp = matchStart(task, "Found ");
		if (temp != null)
			return MessageFormat.format(Messages.MEJDBCMetaDataConfiguration_found, new Object[] { temp });
		temp = matchStart(task, "Finding columns for ");
		if (temp != null)
			return MessageFormat.format(Messages.MEJDBCMetaDataConfiguration_finding_columns, new Object[] { temp });
		return task;
	}

	/**
	 * split treats match as a regular expression and returns only the part between the first and
	 * second occurrence. For "Found 12 tables" with "Found " it yields "12 tables". A prefix with
	 * nothing after it gives null.
	 */
	private String matchStart(String task, String match) {
		if (task.startsWith(match)) {
			String[] parts = task.split(match);
			if (parts != null && parts.length > 1)
				return parts[1];
		}
		return null;
	}

}

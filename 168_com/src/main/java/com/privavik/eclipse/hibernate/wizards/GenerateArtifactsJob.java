/*
 * Runs as a user job that reverse-engineers database tables into Hibernate mapping files, POJOs
 * and DAOs, using settings read from three wizard pages. willOverwrite must be called before run,
 * because it sets outputPackage, outputIFolder and outputFolder, which run and its inner command
 * read. run stores the page choices in the HibernateProject and commits them. It then chains
 * reverse-engineering strategies, builds a JDBC metadata Configuration through buildConfiguration,
 * and runs the mapping, POJO and DAO exporters in that order inside the console configuration's
 * execution context. Finally it refreshes the output folder and may switch to the Hibernate
 * perspective.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.tool.MESingleClassExporter;
import com.privavik.eclipse.hibernate.util.HTUtils;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.reveng.DefaultReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.DelegatingReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.OverrideRepository;
import org.hibernate.cfg.reveng.ReverseEngineeringSettings;
import org.hibernate.cfg.reveng.ReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.TableIdentifier;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.execution.ExecutionContext;

public class GenerateArtifactsJob extends Job {

	private NewHibernateArtifactWizardPage _reArtifactPage;

	private NewHibernateRETypeMappingWizardPage _reMappingPage;

	private NewHibernateREWizardPage _reSettingsPage;

	private HibernateProject hProject;

	/**
	 * The table node from which the connection profile and driver are looked up, and on which the
	 * metadata configuration is built.
	 */
	private TableNode _node;

	/**
	 * outputPackage, outputIFolder and outputFolder stay null until willOverwrite runs.
	 * outputFolder is the filesystem location of outputIFolder, and every exporter writes into it.
	 */
	private String outputPackage;

	private IContainer outputIFolder;

	private File outputFolder;

	/** the wizard's mode, e.g. NewHibernateMappingWizard.HIBERNATE_MODE */
	private int mode;

	public GenerateArtifactsJob(NewHibernateArtifactWizardPage _reArtifactPage,
			NewHibernateRETypeMappingWizardPage _reMappingPage,
			NewHibernateREWizardPage _reSettingsPage,
			HibernateProject hProject, TableNode _node, int mode) {
		super(
				Messages.GenerateArtifactsJob_title_generating_artifacts);
		this._reArtifactPage = _reArtifactPage;
		this._reMappingPage = _reMappingPage;
		this._reSettingsPage = _reSettingsPage;
		this.hProject = hProject;
		this._node = _node;
		this.mode = mode;

		// A user job is reported to the user as user-initiated, with progress feedback, rather
		// than running silently in the background.
		setUser(true);
	}

	/**
	 * Derives the package folder from the output folder's workspace path plus the package with
	 * dots turned into slashes. For example, /proj/src and com.a.dao give /proj/src/com/a/dao.
	 * Returns true only if that folder exists and already has at least one member. A CoreException
	 * from members() counts as empty.
	 */
	protected boolean willOverwrite() {
		outputPackage = _reArtifactPage.getPackage();

		outputIFolder = _reArtifactPage.getOutputFolder();

		outputFolder = outputIFolder.getLocation().toFile();

		// save the current page settings (project package)
		_reArtifactPage.savePageSettings();

		String finalPathString = new StringBuffer().append(
				outputIFolder.getFullPath())
				.append("/").append(outputPackage.replace('.', '/'))
				.toString();

		IContainer finalFolder;
		Path finalPath = new Path(finalPathString);
		// IWorkspaceRoot.getFolder needs at least two segments, so a one-segment path is resolved
		// as a project instead.
		if (finalPath.segmentCount() > 1)
			finalFolder = Util.getWorkspaceRoot().getFolder(finalPath);
		else
			finalFolder = Util.getWorkspaceRoot().getProject(finalPathString);

		if (finalFolder.exists()) {
			IResource[] members = (IResource[]) null;
			try {
				members = finalFolder.members();
			} catch (CoreException e) {
			}
			if (members != null && members.length > 0) {
				return true;
			}
		}
		return false;
	}

	protected IStatus run(IProgressMonitor monitor) {
		final boolean genHBM = _reArtifactPage.generateHBM();
		final boolean genPOJO = _reArtifactPage.generatePOJO();
		final boolean genAbstract = _reArtifactPage.generateAbstractClasses();
		final boolean genDAO = _reArtifactPage.getDAO();
		final boolean updateConfiguration = _reArtifactPage.updateConfiguration();

		final String jndiPath = _reArtifactPage.getJNDIPath();

		String baseDaoClass = _reArtifactPage.getBaseDaoClass();

		final IType existingBasicDAOIF = _reArtifactPage
				.getExistingBasicDAOIF();

		final IFile daoBeanFile = _reArtifactPage.getDaoBeanFile();

		final String daoSFId = _reArtifactPage.getSessionFactoryId();

		final boolean useJavaTypes = _reMappingPage.useJavaTypes();
		final String idGenerator = _reMappingPage.getIdGeneratorType();
		final String baseClass = _reArtifactPage.getBaseClass();

		final boolean preferBasic = _reMappingPage.getBasicTypeId();
		final boolean genVersion = _reMappingPage.generateVersionAndTimestamp();
		// Index 0 holds the table names to include, which drives both the table filter and the
		// progress total. Index 1 holds the names handed to each exporter as tables to skip.
		final HashSet[] tableSets = _reSettingsPage.getTableSetsForConfiguration();
		final HashSet configTableNames = tableSets[0];
		final HashSet skipTableNames = tableSets[1];

		IPath revengPath = _reMappingPage.getReverseEngineeringSettingsFile();
		File revengres = null;
		// With no settings file, revengres stays null and the override step below is skipped. A
		// file path is resolved to its raw filesystem location.
		if (revengPath != null) {
			IFile wFile = Util.getWorkspaceRoot().getFile(revengPath);
			if (wFile != null) {
				revengres = wFile.getRawLocation().toFile();
			}
		}

		List templatePathList = new ArrayList();
		String tPath = _reArtifactPage.getTemplatesPath();
		if (tPath != null)
			templatePathList.add(tPath);

		// Holds either no template path or exactly one, depending on whether the page returned a
		// path.
		String[] templatePaths = (String[]) templatePathList
				.toArray(new String[templatePathList.size()]);

		// One unit is for building the configuration, plus two for each enabled generator, plus
		// two for each configured table. For example, HBM and POJO with three tables gives 1 + 2 +
		// 2 + 6 = 11.
		int totalWork = 1;
		if (genHBM)
			totalWork += 2;
		if (genPOJO)
			totalWork += 2;
		if (genDAO)
			totalWork += 2;
		totalWork += configTableNames.size() * 2;
		monitor
				.beginTask(
						Messages.GenerateArtifactsJob_title_generating_artifacts,
						totalWork);

		// The choices are written into the project and committed before any generation starts, so
		// they persist even if the job is later cancelled.
		HibernateProject project = hProject;
		project.setKeyGenerator(idGenerator);
		project.setBasePersistenceClass(baseClass);
		project.setUseJavaTypes(useJavaTypes);
		if (revengPath != null) {
			project.setReSettingsFile(revengPath.toString());
		}

		project.setGenBasicCompId(preferBasic);
		project.setGenVersionTag(genVersion);
		project.setJndiPath(jndiPath);
		if (daoBeanFile != null) {
			project.setSpringDaoFile(daoBeanFile.getProjectRelativePath()
					.toString());
			project.setDaoSFId(daoSFId);
		} else {
			project.setSpringDaoFile(""); //$NON-NLS-1$
			project.setDaoSFId(""); //$NON-NLS-1$
		}
		boolean defaultDaoChosen = false;
		// The localized default-base-DAO label is replaced by the class name BaseHibernateDAO. The
		// flag records that this base class must be generated in the DAO step.
		if (baseDaoClass != null
				&& baseDaoClass
						.equals(Messages.NewHibernateArtifactWizardPage_text_default_base_dao)) {
			baseDaoClass = "BaseHibernateDAO"; //$NON-NLS-1$
			defaultDaoChosen = true;
		}
		project.setBaseDaoClass(baseDaoClass);
		project.commitChanges();
		// Final copies let the anonymous command below read the values chosen here.
		final boolean fDefaultDaoChosen = defaultDaoChosen;
		final String fBaseDaoClass = baseDaoClass;

		final String hibernateVersion = project.getVersion();

		final ConnectionProfile profile = HTUtils.getProfile(_node);
		final ISQLDriver driver = HTUtils.getDriver(profile);
		final ConsoleConfiguration cConfiguration = HTUtils
				.getConsoleConfiguration(hProject, driver);
		// Column types come from HibernateUtils, as Java or Hibernate types according to
		// useJavaTypes, and fall back to the default mapping when empty. The chosen id generator
		// replaces the default strategy unless it is empty. Optimistic-lock columns are used only
		// when version generation is on.
		final DefaultReverseEngineeringStrategy configurableNamingStrategy = new DefaultReverseEngineeringStrategy() {
			public String columnToHibernateTypeName(TableIdentifier table,
					String columnName, int sqlType, int length, int precision,
					int scale, boolean nullable, boolean generatedIdentifier) {
				String type = useJavaTypes ? HibernateUtils.getJavaType(sqlType,
						length, scale).getName() : HibernateUtils
						.getHibernateType(sqlType, length, scale).getName();
				if (Util.isNullOrEmpty(type)) {
					type = super.columnToHibernateTypeName(table, columnName,
							sqlType, length, precision, scale, nullable, generatedIdentifier);
				}
				return type;
			}

			public String getTableIdentifierStrategyName(
					TableIdentifier tableIdentifier) {
				if (Util.isNullOrEmpty(idGenerator)) {
					return super.getTableIdentifierStrategyName(tableIdentifier);
				} else {
					return idGenerator;
				}
			}

			public boolean useColumnForOptimisticLock(
					TableIdentifier identifier, String column) {
				return genVersion ? super.useColumnForOptimisticLock(
						identifier, column) : false;
			}

			protected String toUpperCamelCase(String s) {
				// Each '$' is replaced with '-' before the default camel-casing is applied.
				String name = s.replace('$', '-');
				return super.toUpperCamelCase(name);
			}
		};
		// The default package comes from outputPackage, which is set only by willOverwrite.
		configurableNamingStrategy.setSettings(new ReverseEngineeringSettings(
				configurableNamingStrategy).setDefaultPackageName(outputPackage));

		ReverseEngineeringStrategy res = configurableNamingStrategy;
		// An override file wraps the naming strategy. If reading it fails, the error is logged and
		// the unwrapped strategy is kept.
		if (revengres != null) {
			try {
				OverrideRepository repository = new OverrideRepository();
				repository.addFile(revengres);
				res = repository.getReverseEngineeringStrategy(res);
			} catch (Exception e) {
				HibernateCore
						.getDefault()
						.log(
								"Error processing rev-eng settings file", e); //$NON-NLS-1$
			}
		}
		// The outermost strategy drops every table whose name is not in the configured set. The
		// match is an exact HashSet lookup, so the name's case must agree.
		res = new DelegatingReverseEngineeringStrategy(res) {
			public boolean excludeTable(TableIdentifier ti) {
				if (!configTableNames.contains(ti.getName())) {
					return true;
				}
				return false;
			}
		};

		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		monitor
				.subTask(Messages.GenerateArtifactsJob_taskname_building_configuration);
		final Configuration cfg;
		try {
			cfg = buildConfiguration(cConfiguration, res, preferBasic, profile,
					driver, monitor);
		} catch (NewHibernateMappingWizard.AbortArtifactGenerationException e1) {
			return Status.CANCEL_STATUS;
		}
		monitor.worked(1);

		// need to use an implementation of an ExecutionContext.Command here.
		IStatus status = (IStatus) cConfiguration
				.execute(new ExecutionContext.Command() {
					// An empty property set passed only to the mapping exporter.
					Properties props = new Properties();

					// Every mode but plain Hibernate mappings generates annotated (JDK 5) classes.
					boolean ejb3 = mode != NewHibernateMappingWizard.HIBERNATE_MODE;

					// Each call creates a fresh exporter for the given mode. Abstract-class
					// generation runs two passes, mode 2 and then mode 1, and otherwise a single
					// mode-0 pass is made.
					private MEPOJOExporter getPOJOExporter(
							int mode) {
						// if ejb3 is enabled, we require jdk 5.0 in order to
						// use annotations.
						MEPOJOExporter javaExporter = new MEPOJOExporter(
								baseClass, mode, skipTableNames);
						javaExporter
								.setOutputDirectory(GenerateArtifactsJob.this.outputFolder);
						javaExporter.setConfiguration(cfg);
						javaExporter.setTemplatePath(templatePaths);
						javaExporter.setEjb3(ejb3);
						// Used in dealing with generics.
						javaExporter.setJdk5(ejb3);
						return javaExporter;
					}

					// Each step checks for cancellation before it starts. Returning CANCEL_STATUS
					// there leaves the files from earlier steps in place.
					public Object execute() {
						if (genHBM) {
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							monitor
									.subTask(Messages.GenerateArtifactsJob_taskname_generating_mapping_files);
							// The first argument is true whenever the project's Hibernate version
							// is not 3.
							MEHibernateMappingExporter hbmExporter = new MEHibernateMappingExporter(
									!HibernateUtils
											.isHibernate3(hibernateVersion),
									skipTableNames);
							hbmExporter.setProperties(props);
							hbmExporter
									.setOutputDirectory(GenerateArtifactsJob.this.outputFolder);
							hbmExporter.setConfiguration(cfg);
							hbmExporter.setTemplatePath(templatePaths);
							hbmExporter.start();
							if (updateConfiguration) {
								final List mappingFiles = hbmExporter
										.getMappingFiles();
								// The mapping update runs on the UI thread, and syncExec blocks
								// this job until it finishes.
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										HibernateConfigurationInstaller
												.updateMappings(
														hProject,
														mappingFiles, monitor);
									}
								});
							}
							monitor.worked(2);
						}
						if (genPOJO) {
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							monitor
									.subTask(Messages.GenerateArtifactsJob_taskname_generating_pojos);

							if (!genAbstract) {
								MEPOJOExporter javaExporter = getPOJOExporter(0);
								javaExporter.start();
							} else {
								MEPOJOExporter javaExporter = getPOJOExporter(2);
								javaExporter.start();
								javaExporter = getPOJOExporter(1);
								javaExporter.start();
							}
							monitor.worked(2);
						}
						if (genDAO) {
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							monitor
									.subTask(Messages.GenerateArtifactsJob_taskname_generating_daos);
							String sessionFactoryClass = null;
							// A session factory class is resolved only when a base DAO class is
							// set. Otherwise null is put into the base DAO context below.
							if (!Util
									.isNullOrEmpty(_reArtifactPage
											.getBaseDaoClass())) {
								sessionFactoryClass = generateSFIfNeeded(monitor, project);
							}
							if (fDefaultDaoChosen) {
								MESingleClassExporter scExplorer = new MESingleClassExporter();
								scExplorer
										.setOutputDirectory(GenerateArtifactsJob.this.outputFolder);
								scExplorer.setConfiguration(cfg);
								scExplorer.setEjb3(false);
								scExplorer.setJdk5(false);
								// The import is reset to empty so the template gets no import when
								// the interface is generated here. It is overwritten with an
								// import of the existing interface when one was chosen.
								scExplorer.addToContext("importDeclaration", "");
								// With no existing interface, this exporter runs twice: once for
								// IBaseHibernateDAO and then again, with new attributes, for the
								// base DAO class.
								if (existingBasicDAOIF == null) {
									scExplorer
											.setAttributes(
													"dao/IBaseHibernateDAO", "IBaseHibernateDAO", false); //$NON-NLS-1$ //$NON-NLS-2$
									scExplorer.start();
								} else {
									scExplorer
											.addToContext(
													"importDeclaration", //$NON-NLS-1$
													new StringBuffer()
															.append("import ") //$NON-NLS-1$
															.append(
																	existingBasicDAOIF
																			.getFullyQualifiedName())
															.append(";\n") //$NON-NLS-1$
															.toString());
								}
								scExplorer.setAttributes("dao/BaseHibernateDAO", //$NON-NLS-1$
										fBaseDaoClass, false);
								scExplorer.addToContext("sessionFactoryClass", //$NON-NLS-1$
										sessionFactoryClass);
								scExplorer.start();
							}
							MEDAOExporter daoExporter = new MEDAOExporter(
									!HibernateUtils
											.isHibernate3(hibernateVersion),
									skipTableNames);
							daoExporter
									.setOutputDirectory(GenerateArtifactsJob.this.outputFolder);
							daoExporter.setConfiguration(cfg);
							daoExporter.setSessionFactoryName(jndiPath);
							daoExporter
									.addToContext(
											"hibernateDaoSupport", GenerateArtifactsJob.this._reArtifactPage.getHibernateDaoImport()); //$NON-NLS-1$
							daoExporter
									.addToContext(
											"generatePreciseFindBy", GenerateArtifactsJob.this._reArtifactPage.getGeneratePreciseFindBy() ? //$NON-NLS-1$
													Boolean.TRUE : Boolean.FALSE);
							daoExporter.addToContext("baseDaoClass", //$NON-NLS-1$
									fBaseDaoClass);
							daoExporter.setDaoBeanFile(daoBeanFile);
							daoExporter.setSessionFactoryId(daoSFId);
							daoExporter.setTemplatePath(templatePaths);
							// The ejb3 flag is written as both the ejb3 and jdk5 properties.
							daoExporter.getProperties().setProperty("ejb3", String.valueOf(ejb3)); //$NON-NLS-1$
							daoExporter.getProperties().setProperty("jdk5", String.valueOf(ejb3)); //$NON-NLS-1$
							daoExporter.start();
							monitor.worked(2);
						}
						return Status.OK_STATUS;
					}

					// Uses the project's session factory name or, if that is empty, outputPackage
					// plus ".HibernateSessionFactory", for example
					// com.a.dao.HibernateSessionFactory, and stores that name back. A
					// JavaModelException during lookup counts as the class being absent, which
					// triggers generation.
					private String generateSFIfNeeded(IProgressMonitor monitor,
							HibernateProject project) {
						String sessionFactoryClass = hProject.getSessionFactoryName();
						if (Util.isNullOrEmpty(sessionFactoryClass)) {
							sessionFactoryClass = new StringBuffer()
									.append(outputPackage).append(
											".HibernateSessionFactory").toString(); //$NON-NLS-1$
							hProject.setSessionFactoryName(sessionFactoryClass);
						}

						// see if it exists
						boolean haveSF = false;
						try {
							IType sfType = Util.getJavaProject(
									hProject.getProject()).findType(
									sessionFactoryClass);
							haveSF = (sfType != null && sfType.exists());
						} catch (JavaModelException e) {
							haveSF = false;
						}
						if (!haveSF) {
							// generate a new SessionFactory
							try {
								// Refreshing makes files just written to disk by the exporters
								// visible to the workspace before the source root is looked up.
								outputIFolder
										.refreshLocal(IResource.DEPTH_INFINITE,
												monitor);
							} catch (CoreException e) {
								HibernateCore
										.getDefault()
										.log(
												"Error refreshing resources (SF)", e); //$NON-NLS-1$
							}
							// Null when no source root maps to the output folder.
							IPackageFragmentRoot root = findPackageFragmentRoot();
							boolean isJava2 = !HibernateUtils.isJava5OrGreater(JavaCore
									.create(project.getProject()));
							HibernateConfigurationInstaller
									.createSessionFactory(monitor, root,
											project, isJava2);
							hProject.enableLoadPolicy();
							hProject.commitChanges();
							final IFile sfFile = HibernateConfigurationInstaller
									.getSessionFactoryFile(project, root);
							Display display = PlatformUI.getWorkbench()
									.getDisplay();
							// Revealing the new file needs the UI thread. asyncExec queues it
							// without blocking the job.
							display.asyncExec(new Runnable() {
								public void run() {
									BasicNewResourceWizard.selectAndReveal(
											sfFile, PlatformUI.getWorkbench()
													.getActiveWorkbenchWindow());
								}
							});
						}
						return sessionFactoryClass;
					}

					// Returns the source root whose resource equals the output folder. It returns
					// null if there is none, or as soon as any root's resource lookup fails.
					private IPackageFragmentRoot findPackageFragmentRoot() {
						IPackageFragmentRoot[] roots = JavaMetaUtils
								.getSourcePackageFragmentRoots(Util
										.getJavaProject(hProject.getProject()));
						for (int i = 0; i < roots.length; i++) {
							IResource resource = null;
							try {
								resource = roots[i].getCorrespondingResource();
							} catch (JavaModelException e) {
								e.printStackTrace();
								return null;
							}
							if (outputIFolder.equals(resource)) {
								return roots[i];
							}
						}
						return null;
					}

				});

		try {
			// Refreshing after generation lets the workspace pick up the files the exporters wrote
			// to disk. The status returned is the command's, either OK or CANCEL.
			outputIFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			switchToMEPerspective();
		} catch (CoreException e1) {
			HibernateCore.getDefault().log("Error refreshing resources", e1); //$NON-NLS-1$
		}
		monitor.done();
		return status;
	}

	private Configuration buildConfiguration(ConsoleConfiguration cc, ReverseEngineeringStrategy revEngStrategy, boolean preferBasicCompositeids, ConnectionProfile profile, ISQLDriver driver, IProgressMonitor pm) {
		Configuration cfg = null;
		
		MEJDBCMetaDataConfiguration mejmdc = new MEJDBCMetaDataConfiguration(_node, profile, driver, pm);
		cfg = mejmdc;
		((MEConsoleConfiguration)cc).setSQLDriver(driver);
		boolean registerDriver = false;
		
		try {
			cc.buildWith(cfg, false);
		}
		catch(Exception e) {
			mejmdc.overrideConfiguration();			
			registerDriver = true;
		}
		
		mejmdc.checkDialect();
		
		mejmdc.setReverseEngineeringStrategy(revEngStrategy);
		mejmdc.setPreferBasicCompositeIds(preferBasicCompositeids);
		final boolean fRegisterDriver = registerDriver;
		final MEJDBCMetaDataConfiguration fcfg = mejmdc;
		cc.execute(new ExecutionContext.Command() {

			public Object execute() {
				if(fRegisterDriver) {
					cc.registerFakeDriver(fcfg.getProperty("hibernate.connection.driver_class"));
				}
				fcfg.readFromJDBC();
				fcfg.buildMappings();
				return null;
			}
			
		});
		return cfg;
	}

	/**
	 * The project's settings of the reverse-engineering wizards: the JPA plug-in's node in JPA
	 * mode, else the Hibernate plug-in's.
	 */
	public static IEclipsePreferences getProjectSettings(IProject project, boolean jpaMode) {
		return new ProjectScope(project).getNode(jpaMode ? "com.privavik.eclipse.persistence.jpa" //$NON-NLS-1$
				: HibernateCore.PLUGIN_ID);
	}

	/**
	 * Runs synchronously on the UI thread and does nothing if the Hibernate perspective is already
	 * active. The "switchperspective" preference decides the rest: "always" opens the perspective,
	 * "never" skips it, and any other value, including unset, asks the user.
	 */
	public void switchToMEPerspective() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IPerspectiveDescriptor cPerspective = Util.getActivePage()
						.getPerspective();
				if (cPerspective != null
						&& "com.privavik.eclipse.hibernate.perspective.HibernatePerspective" //$NON-NLS-1$
								.equals(cPerspective.getId())) {
					return;
				}
				IPreferenceStore store = HibernateCore
						.getDefault().getPreferenceStore();
				String value = store
						.getString("switchperspective"); //$NON-NLS-1$
				boolean openPerspective = false;
				if ("always".equals(value)) { //$NON-NLS-1$
					openPerspective = true;
				} else if ("never" //$NON-NLS-1$
						.equals(value)) {
					openPerspective = false;
				} else {
					MessageDialogWithToggle dialog = MessageDialogWithToggle
							.openYesNoQuestion(
									null,
									Messages.MEHQLEditor_dialog_title_open_me_hibernate_persepective,
									Messages.GenerateArtifactsJob_dialog_message_hbm_files_associated_hibernate_perspective,
									Messages.MEHQLEditor_dialog_question_remember_decision,
									false, null, null);
					String savedPreference = null;
					// Any result other than Yes, including closing the dialog, counts as no.
					if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
						openPerspective = true;
						savedPreference = "always"; //$NON-NLS-1$
					} else {
						openPerspective = false;
						savedPreference = "never"; //$NON-NLS-1$
					}
					// The answer is saved only when "remember decision" is ticked, so otherwise
					// the question is asked again next time.
					if (dialog.getToggleState()) {
						store.setValue(
								"switchperspective", //$NON-NLS-1$
								savedPreference);
					}
				}
				if (openPerspective) {
					try {
						Util
								.getWorkbench()
								.showPerspective(
										"com.privavik.eclipse.hibernate.perspective.HibernatePerspective", //$NON-NLS-1$
										Util.getWorkbench()
												.getActiveWorkbenchWindow());
					} catch (WorkbenchException e) {
						HibernateCore.getDefault().log(
								"Error switching perspective", e); //$NON-NLS-1$
					}
				}
			}
		});
	}
}

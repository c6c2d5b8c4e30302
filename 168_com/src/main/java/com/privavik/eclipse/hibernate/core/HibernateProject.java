package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Holds the Hibernate settings of one project and persists them as a java.util.Properties file
 * named HIBERNATE_PROPERTIES_FILENAME in the project root. Public getters load that file lazily on
 * first access. The basicXxx accessors never load, so they are safe to call while loading or
 * saving. Setters record pending changes through the dirty flag, which commitChanges clears.
 */
public class HibernateProject {
   public static final String HIBERNATE_PROPERTIES_FILENAME = ".myhibernatedata";

   public static final String DEFAULT_HIBERNATE_LIB_INSTALL_FOLDER = "lib";

   private IProject project;
   private String version;
   private String sessionFactoryId;
   private boolean createConfigFile;
   private String configFile;
   private String libInstallFolder;
   private boolean addLibs2Project;
   private boolean addLibs2Classpath;

   private boolean createSessionFactory;
   private String sessionFactoryName;
   private boolean enableLoadPolicy = true;
   private boolean isLoaded;
   private boolean isDirty;
   private String superClass;
   private String keyGenerator;
   private boolean useJavaTypes = true;
   private String reSettingsFile;
   private boolean genBasicCompId;
   private boolean genVersionTag;
   private String dbProfile;
   private String jndiPath;
   private String springDaoFile;
   private String daoSFId;
   private String baseDaoClass;

   /**
    * Create a new non-associated HibernateProject object
    */
   public HibernateProject() {
      this(null);
   }

   /**
    * Create a new HibernateProject object for the given project. Project
    * settings will be lazy-loaded (only when they are needed).
    * 
    * @param theProject
    */
   public HibernateProject(IProject theProject) {
      this.project = theProject;
      // Default used only until the properties are loaded; a "version" entry in the metadata file
      // replaces it.
      this.version = "2.1";

      // Runs from the constructor, so an override in a subclass executes before that subclass's
      // own field initializers.
      initialize();
   }

   /**
    * Get the project associated with this HibernateProject instance.
    * 
    * @return IProject or <code>null</code> if not associated with any
    *         project.
    */
   public IProject getProject() {
      loadPropertiesIfNeeded();
      return basicGetProject();
   }

   /**
    * Get the project associated with this HibernateProject instance.
    * 
    * @return IProject or <code>null</code> if not associated with any
    *         project.
    */
   protected IProject basicGetProject() {
      return project;
   }

   /**
    * Set the project associated with this HibernateProject instance. This
    * method also marks the internal dirty flag as true and defers reloading
    * project properties until the next attempt to access any data.
    * 
    * @param theNewProject
    * @return old Project
    */
   public IProject setProject(IProject theNewProject) {
      IProject oldProject = this.project;
      this.project = theNewProject;
      // Compared by reference; only a different project object forces a reload on the next data
      // access.
      if (this.project != oldProject) {
         setLoaded(false);
      }
      // These fields are reset even when the same project is passed in. Fields not listed here
      // (version, configFile, libInstallFolder, sessionFactoryId, profile and the library flags)
      // keep their values until a reload overwrites them.
      this.useJavaTypes = true;
      this.keyGenerator = "";
      this.superClass = "";
      this.reSettingsFile = "";
      this.genBasicCompId = false;
      this.genVersionTag = false;
      this.springDaoFile = "";
      this.baseDaoClass = "";
      this.sessionFactoryName = "";
      this.jndiPath = "";
      this.daoSFId = "";
      // Always marks dirty, so the next commitChanges writes the file even if nothing else
      // changed.
      markDirty();
      return oldProject;
   }

   /**
    * @return true iff the HibernateProject contains an IProject associated with
    *         it.
    */
   public boolean hasProject() {
      // Must use basicGetProject rather than getProject. This method is reached from
      // getMetaDataFile while loading and saving, which must never start a lazy load.
      if (basicGetProject() != null) {
         return true;
      }
      return false;
   }

   public boolean hasSpringConfiguration() {
      if (Util.isNullOrEmpty(getConfigFile())) {
         return false;
      }

      if (!hasProject()) {
         return false;
      }

      // The config file path is resolved relative to the project here.
      IFile file = getProject().getFile(getConfigFile());

      if (!file.exists()) {
         return false;
      }

      return HibernateUtils.isSpringConfigFile(file);
   }

   /**
    * @return name of the associated IProject or an empty string of no project
    *         association exists.
    */
   public String getName() {
      return (hasProject()) ? getProject().getName() : "";
   }

   /**
    * Get the library install folder.
    * 
    * @return Folder <code>String</code>
    */
   public String getLibInstallFolder() {
      loadPropertiesIfNeeded();
      return basicGetLibInstallFolder();
   }

   /**
    * Get the library install folder.
    * 
    * @return Folder <code>String</code>
    */
   protected String basicGetLibInstallFolder() {
      return libInstallFolder;
   }

   /**
    * Set the library install folder.
    * 
    * @param theLibInstallFolder
    */
   public void setLibInstallFolder(String theLibInstallFolder) {
      loadPropertiesIfNeeded();
      this.libInstallFolder = theLibInstallFolder;
      markDirty();
   }

   /**
    * Do we automatically add hibernate libraries to the classpath?
    * 
    * @return <code>boolean</code>
    */
   public boolean isAddLibs2Classpath() {
      loadPropertiesIfNeeded();
      return basicIsAddLibs2Classpath();
   }

   /**
    * Do we automatically add hibernate libraries to the classpath?
    * 
    * @return <code>boolean</code>
    */
   protected boolean basicIsAddLibs2Classpath() {
      return addLibs2Classpath;
   }

   public String getVersion() {
      loadPropertiesIfNeeded();
      return this.version;
   }

   public void setVersion(String version) {
      loadPropertiesIfNeeded();
      this.version = version;
      markDirty();
   }

   /**
    * Set whether hibernate libraries should be added to the classpath.
    * @param theAddLibs2Classpath
    */
   public void setAddLibs2Classpath(boolean theAddLibs2Classpath) {
      loadPropertiesIfNeeded();
      this.addLibs2Classpath = theAddLibs2Classpath;
      markDirty();
   }

   /**
    * Do we automatically add the hibernate libraries to the project?
    * @return <code>boolean</code>
    */
   public boolean isAddLibs2Project() {
      loadPropertiesIfNeeded();
      return basicIsAddLibs2Project();
   }

   /**
    * Do we automatically add the hibernate libraries to the project?
    * @return <code>boolean</code>
    */
   public boolean basicIsAddLibs2Project() {
      return addLibs2Project;
   }

   /**
    * Set whether hibernate libraries are added to the project.
    * @param theAddLibs2Project
    */
   public void setAddLibs2Project(boolean theAddLibs2Project) {
      loadPropertiesIfNeeded();
      this.addLibs2Project = theAddLibs2Project;
      markDirty();
   }

   /**
    * Should we create a configuration file for this project?
    * @return <code>boolean</code>
    */
   public boolean isCreateConfigFile() {
      loadPropertiesIfNeeded();
      return basicIsCreateConfigFile();
   }

   /**
    * Should we create a configuration file for this project?
    * @return <code>boolean</code>
    */
   protected boolean basicIsCreateConfigFile() {
      return createConfigFile;
   }

   /**
    * Set whether or not we create a configuration file for this project.
    * @param theCreateConfigFile
    */
   public void setCreateConfigFile(boolean theCreateConfigFile) {
      loadPropertiesIfNeeded();
      this.createConfigFile = theCreateConfigFile;
      markDirty();
   }

   /**
    * Get the name of the project Hibernate configuration file.
    * @return <code>String</code>
    */
   public String getConfigFile() {
      loadPropertiesIfNeeded();
      return basicGetConfigFile();
   }

   /**
    * Get the name of the local session factory bean id
    * @return <code>String</code>
    */
   public String getSessionFactoryId() {
      loadPropertiesIfNeeded();
      return basicGetSessionFactoryId();
   }

   /**
    * Get the name of the reverse engineering settings file.
    * @return <code>String</code>
    */
   public String getRESettingsFile() {
      loadPropertiesIfNeeded();
      return basicGetRESettingsFile();
   }

   /**
    * Get the whether to generate a basic composite key class.
    * @return <code>boolean</code>
    */
   public boolean getGenBasicCompId() {
      loadPropertiesIfNeeded();
      return basicGetGenBasicCompId();
   }

   public boolean getGenVersionTag() {
      loadPropertiesIfNeeded();
      return this.genVersionTag;
   }

   public String getProfile() {
      loadPropertiesIfNeeded();
      return basicGetProfile();
   }

   public String getJndiPath() {
      loadPropertiesIfNeeded();
      return this.jndiPath;
   }

   public String getSpringDaoFile() {
      loadPropertiesIfNeeded();
      return this.springDaoFile;
   }

   public String getBaseDaoClass() {
      loadPropertiesIfNeeded();
      return this.baseDaoClass;
   }

   public String getDaoSFId() {
      loadPropertiesIfNeeded();
      return this.daoSFId;
   }
   
   /**
    * Get the name of the project Hibernate configuration file.
    * @return <code>String</code>
    */
   protected String basicGetConfigFile() {
      return configFile;
   }

   /**
    * Get the name of the local session factory bean id
    * @return <code>String</code>
    */
   protected String basicGetSessionFactoryId() {
      return sessionFactoryId;
   }

   /**
    * Get the name of reverse engineering settings file.
    * @return <code>String</code>
    */
   protected String basicGetRESettingsFile() {
      return reSettingsFile;
   }

   /**
    * Get the whether to generate the basic composite key class.
    * @return <code>boolean</code>
    */
   protected boolean basicGetGenBasicCompId() {
      return genBasicCompId;
   }

   protected String basicGetProfile() {
      return dbProfile;
   }

   /**
    * Set the name of the project Hibernate configuration file.
    * @param theNewConfigFile
    */
   public void setConfigFile(String theNewConfigFile) {
      loadPropertiesIfNeeded();
      this.configFile = theNewConfigFile;
      markDirty();
   }

   /**
    * Set the local session factory id from Spring.
    * 
    * @param id
    */
   public void setSessionFactoryId(String id) {
      loadPropertiesIfNeeded();
      this.sessionFactoryId = id;
      markDirty();
   }

   /**
    * Set the path to the reverse engineering settings file.
    * @param file
    */
   public void setReSettingsFile(String file) {
      loadPropertiesIfNeeded();
      this.reSettingsFile = file;
      markDirty();
   }

   /**
    * Set whether to generate the basic composite key class.
    * @param gen
    */
   public void setGenBasicCompId(boolean gen) {
      loadPropertiesIfNeeded();
      this.genBasicCompId = gen;
      markDirty();
   }

   public void setGenVersionTag(boolean gen) {
      loadPropertiesIfNeeded();
      this.genVersionTag = gen;
      markDirty();
   }

   public void setProfile(String profile) {
      loadPropertiesIfNeeded();
      this.dbProfile = profile;
      markDirty();
   }

   public void setJndiPath(String path) {
      loadPropertiesIfNeeded();
      this.jndiPath = path;
      markDirty();
   }

   public void setSpringDaoFile(String file) {
      loadPropertiesIfNeeded();
      this.springDaoFile = file;
      markDirty();
   }

   public void setBaseDaoClass(String clazz) {
      loadPropertiesIfNeeded();
      this.baseDaoClass = clazz;
      markDirty();
   }

   public void setDaoSFId(String id) {
      loadPropertiesIfNeeded();
      this.daoSFId = id;
      markDirty();
   }
   
   /**
     * Should we create a session factory for this project?
     * @return <code>boolean</code>
     */
   public boolean isCreateSessionFactory() {
      loadPropertiesIfNeeded();
      return basicIsCreateSessionFactory();
   }

   /**
    * Should we create a session factory for this project?
    * @return <code>boolean</code>
    */
   public boolean basicIsCreateSessionFactory() {
      return createSessionFactory;
   }

   /**
    * Set whether or not we create a session factory for this project.
    * @param create
    */
   public void setCreateSessionFactory(boolean create) {
      // Does not mark the object dirty, and saveProperties never writes this flag, so the value is
      // lost once the object is reloaded.
      this.createSessionFactory = create;
   }

   /**
    * Get the qualified name of the project's session factory class.
    * @return String
    */
   public String getSessionFactoryName() {
      loadPropertiesIfNeeded();
      return basicGetSessionFactoryName();
   }

   /**
    * Get the qualified name of the project's session factory class.
    * @return String
    */
   public String basicGetSessionFactoryName() {
      return sessionFactoryName;
   }

   /**
    * Get the package name of the project's session factory class.
    * @return String
    */
   public String getSessionFactoryPackageName() {
      String qualifiedName = getSessionFactoryName();
      return JavaMetaUtils.getPackageName(qualifiedName);
   }

   /**
    * Set the name of the project Hibernate session factory class.
    * @param factoryName
    */
   public void setSessionFactoryName(String factoryName) {
      loadPropertiesIfNeeded();
      this.sessionFactoryName = factoryName;
      markDirty();
   }

   /**
    * Get the name of the class to use as the base persistence class.
    * @return <code>String</code>
    */
   public String getBasePersistenceClass() {
      loadPropertiesIfNeeded();
      return basicGetBasePersistenceClass();
   }

   /**
    * Get the name of the class to use as the base persistence class.
    * @return <code>String</code>
    */
   public String basicGetBasePersistenceClass() {
      return superClass;
   }

   /**
    * Set the name of the class to use as the base persistence class.
    * @param theSuperClass
    */
   public void setBasePersistenceClass(String theSuperClass) {
      loadPropertiesIfNeeded();
      this.superClass = theSuperClass;
      markDirty();
   }

   /**
    * Get the name of the key generator element to assign ids.
    * @return <code>String</code>
    */
   public String getKeyGenerator() {
      loadPropertiesIfNeeded();
      return basicGetKeyGenerator();
   }

   /**
    * Get the name of the key generator element to assign ids.
    * @return <code>String</code>
    */
   public String basicGetKeyGenerator() {
      return keyGenerator;
   }

   /**
     * Set the name of the key generator element to assign ids.
     * @param idGenerator
     */
   public void setKeyGenerator(String idGenerator) {
      loadPropertiesIfNeeded();
      this.keyGenerator = idGenerator;
      markDirty();
   }

   /**
    * Should we create java type fields?
    * @return <code>boolean</code>
    */
   public boolean isUseJavaTypes() {
      loadPropertiesIfNeeded();
      return basicIsUseJavaTypes();
   }

   /**
    * Should we create java type fields?
    * @return <code>boolean</code>
    */
   public boolean basicIsUseJavaTypes() {
      return useJavaTypes;
   }

   /**
    * Should we create java type fields?
    * @param useJava
    */
   public void setUseJavaTypes(boolean useJava) {
      loadPropertiesIfNeeded();
      this.useJavaTypes = useJava;
      markDirty();
   }

   /**
    * Does this object have pending changes that need to be commited?
    * @return <code>boolean</code>
    */
   public boolean isDirty() {
      // Reads the flag directly and never triggers a load.
      return this.isDirty;
   }

   /**
     * Has this object been loaded yet?
     * @return <code>boolean</code>
     */
   protected boolean isLoaded() {
      return this.isLoaded;
   }

   /**
    * Enable load policy. When enabled, this object will load project settings
    * when needed
    */
   public void enableLoadPolicy() {
      this.enableLoadPolicy = true;
   }

   /**
    * Disable load policy. When disabled, this object will never load project
    * settings lazily.
    */
   public void disableLoadPolicy() {
      this.enableLoadPolicy = false;
   }

   /**
    * Mark the object as having pending changes that need to be commited.
    */
   protected void markDirty() {
      this.isDirty = true;
   }

   /**
    * Mark the object as being free of pending changes that need to be commited.
    */
   protected void markClean() {
      this.isDirty = false;
   }

   /**
    * 
    * Save any pending changes to the project's metadata files.
    * @see #saveProperties()
    */
   public void commitChanges() {
      // The dirty flag is cleared only after a successful save, so a failed save leaves the
      // changes pending for the next call.
      if (isDirty() && saveProperties()) {
         markClean();
      }
   }

   /**
    * Set whether the library has been lazily loaded or not.
    * 
    * @param theBool
    */
   protected void setLoaded(boolean theBool) {
      this.isLoaded = theBool;
   }

   /**
    * Lazy load policy for delaying project properties loading until the first
    * data access method is called. Use enableLoadPolicy() to enable or
    * disableLoadPolicy() to temporarily disable to prevent recusion.
    */
   public void loadPropertiesIfNeeded() {
      // While the policy is disabled this returns without setting the loaded flag, so a load still
      // happens after enableLoadPolicy.
      if (!this.enableLoadPolicy)
         return;

      if (isLoaded())
         return;

      // Set before loading, so setters called while loading do not start it again, and kept even
      // when the file is missing or loading failed, so a load is attempted only once per
      // association. Use setLoaded(false) to force another attempt.
      setLoaded(true);

      basicLoadProperties();
   }

   /**
    * Override to initialize class local member variables.
    */
   protected void initialize() {
   }

   /**
    * Load HibernateProject properties metadata from file.
    */
   protected void basicLoadProperties() {
      // Each key in the file is copied through the matching bean setter, so the keys written by
      // saveProperties must equal the setter property names. For example, "reSettingsFile" maps to
      // setReSettingsFile and "basePersistenceClass" maps to setBasePersistenceClass.
      Properties props = null;
      IFile metaDataFile = getMetaDataFile();
      FileInputStream stream = null;

      if (metaDataFile != null && metaDataFile.exists()) {
         File file = metaDataFile.getLocation().toFile();
         try {
            stream = new FileInputStream(file);
            props = new Properties();

            props.load(stream);

            // use bean utils to copy properties from the generic Properties
            // object to this object we just created. No need for
            // error-prone individual assignments.
            BeanUtils.copyProperties(this, props);
            // Clean is required here because every setter called by copyProperties has just marked
            // the object dirty.
            markClean();
         } catch (Exception e) {
            // Errors are logged and not rethrown. The properties copied before the failure stay
            // applied, and the object stays dirty.
            HibernateCore.error("Error - unable to loadhibernate project metadata", e);
         } catch (Throwable e) {
            HibernateCore.error("Error - unable to loadhibernate project metadata" + e.getMessage(), e);
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (Exception e) {
                  // ignored
               }
            }
         }
      }
   }

   /**
    * Save project properties to project meta-data file.
    * @return <code>boolean</code> true if the file was saved successfully.
    */
   protected boolean saveProperties() {
      // Reads fields through the basic accessors or directly, so saving never triggers a lazy load
      // that would overwrite unsaved in-memory values.
      boolean result = false;
      Properties props = new Properties();

      // Properties.setProperty rejects null values, so a null version throws here, outside the try
      // block, and the exception reaches the caller of commitChanges.
      props.setProperty("version", this.version);
      props.setProperty("addLibs2Project", String.valueOf(basicIsAddLibs2Project()));
      props.setProperty("addLibs2Classpath", String.valueOf(basicIsAddLibs2Classpath()));
      props.setProperty("libInstallFolder", Util.trimString(basicGetLibInstallFolder()));
      props.setProperty("createConfigFile", String.valueOf(basicIsCreateConfigFile()));
      props.setProperty("configFile", Util.trimString(basicGetConfigFile()));
      props.setProperty("sessionFactoryId", Util.trimString(basicGetSessionFactoryId()));
      props.setProperty("reSettingsFile", Util.trimString(basicGetRESettingsFile()));
      props.setProperty("genBasicCompId", String.valueOf(basicGetGenBasicCompId()));
      props.setProperty("genVersionTag", String.valueOf(this.genVersionTag));
      // Null values are skipped because Properties rejects them; a skipped key keeps its current
      // value when the file is read back.
      if (this.jndiPath != null) {
         props.setProperty("jndiPath", this.jndiPath);
      }
      if (this.springDaoFile != null) {
         props.setProperty("springDaoFile", this.springDaoFile);
      }
      if (this.baseDaoClass != null) {
         props.setProperty("baseDaoClass", this.baseDaoClass);
      }
      if (this.daoSFId != null) {
         props.setProperty("daoSFId", this.daoSFId);
      }
      if (this.sessionFactoryName != null) {
         props.setProperty("sessionFactoryName", this.sessionFactoryName);
      }
      props.setProperty("profile", Util.trimString(basicGetProfile()));
      props.setProperty("basePersistenceClass", Util.trimString(basicGetBasePersistenceClass()));
      props.setProperty("keyGenerator", Util.trimString(basicGetKeyGenerator()));
      props.setProperty("useJavaTypes", String.valueOf(basicIsUseJavaTypes()));

      // Requires an associated project; without one getMetaDataFile returns null and the next line
      // throws.
      IFile metaDataFile = getMetaDataFile();
      File file = metaDataFile.getLocation().toFile();
      FileOutputStream stream = null;
      try {
         stream = new FileOutputStream(file);
         // Rewrites the whole file. Keys that are not set above disappear from it.
         props.store(stream, "");

         // The file was written with java.io, bypassing the workspace, so a depth-zero refresh
         // makes Eclipse notice the new contents.
         metaDataFile.refreshLocal(IResource.DEPTH_ZERO, null);
         result = true;
      } catch (Exception e) {
         HibernateCore.error("Error - unable to save hibernate project metadata", e);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e) {
               // ignored
            }
         }
      }

      return result;
   }

   /**
    * Proxy method to get the project meta-data file object.
    * @return IFile or <code>null</code> if there is no project.
    */
   protected IFile getMetaDataFile() {
      // Uses the basic accessor so that resolving the file never starts a lazy load.
      return (hasProject()) ? basicGetProject().getFile(HIBERNATE_PROPERTIES_FILENAME) : null;
   }

}

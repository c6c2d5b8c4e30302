package com.privavik.eclipse.persistence.jpa.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.hibernate.util.PersistenceFile;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.template.SimpleTemplateUtil;
import com.privavik.eclipse.persistence.jpa.core.JPACore;
import com.privavik.eclipse.persistence.jpa.core.Messages;
import com.privavik.eclipse.springframework.wizards.NewSpringSupportHibernateWizardPage;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.dali.orm.PersistenceProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.util.CoreUtility;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This class implements the New JPA Support wizard
 * 
 */
public class NewJPASupportCreationWizard extends NewCoreWizard
{

  /**
   * The project in which to add JPA capabilities
   */
  private IJavaProject javaProject;

  /**
   * The library configuration wizard pages
   */
  private NewJPASupportLibraryWizardPage libPage;

  /**
   * The jpa datasource wizard page
   */
  private NewJPADatasourceWizardPage dsPage;

  /**
   * Standard constructor
   * 
   * @param javaProject
   * The project in which to add JPA capabilities
   */
  public NewJPASupportCreationWizard( IJavaProject javaProject )
  {
    // The project is kept for both pages and for the finish steps that change its natures,
    // libraries and persistence files.
    this.javaProject = javaProject;
    setDefaultPageImageDescriptor( JPACore.getDefault( ).getImageDescriptor( "icons/wizban/jpa_new_project.gif" ) ); //$NON-NLS-1$
    setWindowTitle( Messages.NewJPASupportCreationWizard_title_add_jpa_capabilities );
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.privavik.eclipse.core.ui.wizard.NewCoreWizard#addPages()
   */
  public void addPages( )
  {
    libPage = new NewJPASupportLibraryWizardPage( javaProject );
    addPage( libPage );

    // The datasource page gets the library page so it can follow the chosen provider.
    dsPage = new NewJPADatasourceWizardPage( javaProject, false, libPage );
    addPage( dsPage );
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.ui.wizard.NewCoreWizard#finishPage(org.eclipse
   * .core.runtime.IProgressMonitor)
   */
  protected void finishPage( IProgressMonitor monitor ) throws InterruptedException,
      CoreException
  {
    // main task
    monitor.beginTask(
        Messages.NewJPASupportCreationWizard_task_adding_jpa_caps,
        4 );

    // This is true only when the library page built its Java 5 checkbox. Its validate() blocks
    // finishing until that box is checked.
    if ( libPage.convertToJ5( ) )
    {
      // convert to Java 5
      monitor.subTask( Messages.NewJPASupportCreationWizard_task_converting_java_5 );
      try
      {
        // On failure the method returns before any nature or library is added, so the project is
        // left as it was.
        J2EEProjectUtil.setCompilerCompatibility( javaProject, "1.5" ); //$NON-NLS-1$
      }
      catch ( CoreException e )
      {
        MessageDialog.openError(
            null,
            Messages.NewJPASupportCreationWizard_dialog_title_cap_addition_failed,
            Messages.NewJPASupportCreationWizard_dialog_message_unable_set_compliance );
        JPACore.getDefault( )
            .log(
                "Unable to set compiler compliance settings to 1.5. Aborting capability addition", //$NON-NLS-1$
                e );
        monitor.setCanceled( true );
        return;
      }
    }
    monitor.worked( 1 );

    // add nature
    monitor.subTask( Messages.NewJPASupportCreationWizard_task_adding_natures );
    IProject project = javaProject.getProject( );
    // The Dali nature must be added here, before the getNature lookup further down, which casts
    // its result without a null check.
    J2EEProjectUtil.addNatures( new String[]
    {
        "com.privavik.eclipse.persistence.jpa.jpanature",
        "org.eclipse.dali.core.persistenceNature"
    }, project, monitor );

    // In this wizard jndiDS stays null and useJTA stays false. propertyList is filled only when
    // connection details are specified.
    List propertyList = null;
    String jndiDS = null;
    String pProvider = null;

    // install libs if necessary
    monitor.subTask( Messages.NewJPASupportCreationWizard_task_installing_libraries );
    int provider = libPage.getProvider( );
    List libList = libPage.getInstallLibraries( );
    // Libraries already on the classpath were removed by getInstallLibraries, so an empty list
    // means nothing to install.
    if ( !libList.isEmpty( ) )
    {
      J2EEProjectUtil.installLibraryContainers( javaProject,
          libList,
          monitor );
    }
    monitor.worked( 1 );

    // Create persistence unit if needed
    String profile = dsPage.getProfile( );
    String schema = dsPage.getSchema( );
    String catalog = dsPage.getCatalog( );
    String puName = dsPage.getPUName( );

    pProvider = dsPage.getPersistenceProvider( provider );

    boolean useJTA = false;
    boolean specifyConnectionDetails = dsPage.specifyConnectionDetails( );
    if ( specifyConnectionDetails )
    {
      if ( dsPage.copyJdbcDrivers( ) )
      {
        DriverDetailsPage.installJdbcDriverLibs( null,
            project,
            profile,
            monitor );
      }

      propertyList = dsPage.createJPAPropertyList( provider );
    }
    monitor.worked( 1 );

    if ( dsPage.generatePU( ) )
    {
      // generate persistence unit
      monitor.subTask( Messages.NewJPASupportCreationWizard_task_creating_persistence_unit );

      IFile pFile = dsPage.getPersistenceFile( );

      // The persistence unit is written before the Spring runnable is queued, so that runnable can
      // find persistence.xml when the PU name is blank.
      generatePersistneceUnit( javaProject, pFile, monitor, puName , jndiDS , pProvider , useJTA , propertyList );
    }

    // The cast assumes the datasource page's next page is always the Spring page when it is not
    // null.
    NewSpringSupportHibernateWizardPage springPage = (NewSpringSupportHibernateWizardPage) dsPage.getNextPage( );
    if ( springPage == null )
    {
      // --> the next page was not even visited
    }
    else if ( springPage.createSessionFactory( ) )
    {

      // This runs later on the UI thread, after finishPage has returned.
      Display.getDefault( ).asyncExec( new Runnable( ) {

        public void run( )
        {
          String localPUName = puName;
          // With no PU name given, the name is read back from the project's persistence.xml. If
          // none is found, the name stays null or empty.
          if ( Util.isNullOrEmpty( puName ) )
          {
            IFile file = PersistenceFile.locatePersistenceFile( project );
            if ( file != null )
            {
              PersistenceFile pFile = new PersistenceFile( file, false );
              localPUName = pFile.getPUName( );
              // Releases the persistence file once its name has been read.
              pFile.release( );
            }
          }

          String configFilePath = springPage.getConfigFile( );
          IFile beansFile = project.getFile( configFilePath );
          SpringHibernateUtils.createNewEntityManagerFactory( beansFile,
              springPage.getSessionFactoryId( ),
              springPage.getTransactionManagerId( ),
              springPage.enableAnnotDrivenTxn( ),
              localPUName );

        }
      } );
    }

    if ( specifyConnectionDetails )
    {
      // set/unset connector info
      PersistenceProject pProject = (PersistenceProject) project.getNature( "org.eclipse.dali.core.persistenceNature" );
      pProject.setPersistenceProperties( true,
          profile,
          schema,
          catalog );
    }

    monitor.done( );
  }

  /**
   * Generates a persistence unit as a helper method
   * 
   * @param javaProject
   * The java project where the persistence unit should be created
   * @param pFile
   * Optional persistence file, null otherwise
   * @param monitor
   * A progress monitor showing the progress
   * @param puName
   * The name of the persistence unit, can be null
   * @param jndiDS
   * The JNDI name of the datasource, can be null
   * @param pProvider
   * The ORM provider to use, can be null
   * @param useJTA
   * true if the persistence unit should be configured as JTA,
   * false otherwise
   * @param propertyList
   * A list with vendor specific properties, can be null
   * @throws CoreException
   * if the folder or the persistence unit cannot be created
   */
  public static void generatePersistneceUnit( IJavaProject javaProject,
      IFile pFile,
      IProgressMonitor monitor,
      String puName,
      String jndiDS,
      String pProvider,
      boolean useJTA,
      List propertyList  ) throws CoreException
  {
    // Without a given file, the path defaults to META-INF/persistence.xml under the first source
    // root. For example, a root of "src" gives "src/META-INF/persistence.xml".
    String path;
    if ( pFile == null )
    {
      IPath srcPath;
      IPath[] paths = JavaMetaUtils.getSourcePackageFragmentRootPaths( javaProject );
      if ( paths.length > 0 )
      {
        srcPath = paths[0];
      }
      else
      {
        // With no source root, META-INF is created at the project root.
        srcPath = new Path( "" ); //$NON-NLS-1$
      }
      srcPath = srcPath.append( new Path( "META-INF" ) ); //$NON-NLS-1$
      IFolder folder = javaProject.getProject( ).getFolder( srcPath );
      // Creates the folder and any missing parents, so the template write does not fail on a
      // missing path.
      CoreUtility.createFolder( folder, true, true, monitor );
      path = folder.getProjectRelativePath( ).toString( )
          + "/persistence.xml"; //$NON-NLS-1$
    }
    else
    {
      path = pFile.getProjectRelativePath( ).toString( );
    }

    SimpleTemplateUtil.createPersistenceUnit( javaProject.getProject( ),
        path,
        puName,
        jndiDS,
        pProvider,
        useJTA,
        propertyList,
        monitor );
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#canFinish()
   */
  public boolean canFinish( )
  {
    if ( libPage.isPageComplete( ) && dsPage.isPageComplete( ) )
    {
      // The page after the datasource page only counts once it exists. When it does, it must be
      // complete too.
      if ( ( dsPage.getNextPage( ) == null )
          || dsPage.getNextPage( ).isPageComplete( ) )
      {
        return true;
      }
    }

    return false;
  }
}

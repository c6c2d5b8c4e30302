/*
 * Builds the first page of the JPA support wizard, where the user picks a persistence provider
 * (and a Hibernate version when Hibernate is chosen). For Spring 2+ projects it can also add
 * Spring modules, and when the compiler level is below 1.5 it shows a Java 5 checkbox.
 * initLibraryList fills five per-provider candidate lists and greyedList. Whenever the provider
 * group, the Hibernate version group or the Spring checkbox changes, dialogFieldChanged calls
 * doUpdateLibraryList, which points validLibList at one of those lists and re-lays out the page.
 * At finish the wizard reads getProvider, getInstallLibraries and convertToJ5.
 */
package com.privavik.eclipse.persistence.jpa.wizard;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage;
import com.privavik.eclipse.core.ui.wizard.dialogfield.LinkedSelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.persistence.jpa.core.Messages;
import com.privavik.eclipse.springframework.ProjectUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class implements the wizard page for configuring the library JPA
 * support.
 * 
 */
public class NewJPASupportLibraryWizardPage extends
    NewLibraryWizardPage
{

  /**
   * These values are button indices in the radio group built by createProviderDF, whose labels run
   * toplink, hibernate, openjpa, eclipselink; that is why HIBERNATE is 1 and OPENJPA is 2 despite
   * the declaration order.
   */
  public static final int TOPLINK = 0;
  public static final int OPENJPA = 2;
  public static final int HIBERNATE = 1;
  public static final int ECLIPSELINK = 3;
  
  private SelectionButtonDialogFieldGroup providerDF;
  /**
   * Candidate library lists, one per provider (two for Hibernate), rebuilt in initLibraryList;
   * doUpdateLibraryList assigns one of them to validLibList.
   */
  private ArrayList toplinkLibs;
  private ArrayList openJPALibs;
  private ArrayList hibernateLibs;
  private ArrayList hibernate33Libs;
  
  private SelectionButtonDialogField convertToJ5;
  private SelectionButtonDialogField addSpringDF;
  
  /**
   * A field initializer runs after the super constructor call returns, so it reads the inherited
   * javaProject and its value is ready when the constructor body tests it.
   */
  private boolean spring2Project = ProjectUtilities.isSpring2PlusProject( javaProject.getProject( ) );
  private String springVersion;
  
  private ArrayList eclipseLinkLibs;
  private SelectionButtonDialogFieldGroup hibernateDF;
  private Composite comp;

  /**
   * Standard constructor
   */
  public NewJPASupportLibraryWizardPage( IJavaProject theJavaProject )
  {
    super( theJavaProject,
        "NewJPASupportLibraryWizardPage", //$NON-NLS-1$
        Messages.NewJPASupportLibraryWizardPage_title_add_jpa_capabilities,
        Messages.NewJPASupportLibraryWizardPage_description_add_jpa_capabilities );
    
    if( this.spring2Project  )
      {
      // The version string is turned into the suffix used in Spring module ids: "2.0" becomes "2",
      // "2.5" becomes "2_5", and any other value becomes "3_0"; for example "2.5" later yields the
      // id Spring_2_5_Core.
      this.springVersion = ProjectUtilities.getSpringVersion( javaProject.getProject( ) );
      
      if( this.springVersion.equals( "2.0" ) )
        {
        this.springVersion = "2";
        }
      else if( this.springVersion.equals( "2.5" ) )
        {
        this.springVersion = "2_5";
        }
      else
        {
        this.springVersion = "3_0";
        }
      
      }
    }

  /**
   * Static so it can be reused; the label array order fixes the button indices that TOPLINK,
   * HIBERNATE, OPENJPA and ECLIPSELINK refer to, and each button gets a license tag and link from
   * the parallel arrays at the same index.
   */
  @SuppressWarnings("unchecked")
public static LinkedSelectionButtonDialogFieldGroup createProviderDF(Composite comp,NewCoreWizardPage.TypeFieldsAdapter adapter ){
   LinkedSelectionButtonDialogFieldGroup providerDF = new LinkedSelectionButtonDialogFieldGroup( SWT.RADIO,
        new String[]
        {
            Messages.NewJPASupportLibraryWizardPage_radio_toplink,
            Messages.NewJPASupportLibraryWizardPage_radio_hibernate,
            Messages.NewJPASupportLibraryWizardPage_radio_openjpa,
            Messages.NewJPASupportLibraryWizardPage_radio_eclipselink
        },
        new String[]
        {
    	    "(CDDL)", //$NON-NLS-1$
    	    "(LGPL)", //$NON-NLS-1$
    	    "(ASL)", //$NON-NLS-1$
    	    "(EPL)" //$NON-NLS-1$
        },
        new String[]
        {
    	    "http://www.sun.com/cddl/cddl.html", //$NON-NLS-1$
    	    "http://www.gnu.org/licenses/lgpl.html", //$NON-NLS-1$
    	    "http://www.apache.org/licenses/LICENSE-2.0",  //$NON-NLS-1$
    	    "http://www.eclipse.org/legal/epl-v10.html"  //$NON-NLS-1$
        }, 3 );
    providerDF.setLabelText( Messages.NewJPASupportLibraryWizardPage_label_persistence_provider );
    providerDF.setDialogFieldListener( adapter );
    providerDF.doFillIntoGrid( comp, 2 );
    
    return providerDF;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage#createCustomHeader
   * (org.eclipse.swt.widgets.Composite)
   */
  protected void createCustomHeader( Composite theParent )
  {
    // Kept in a field because updateUI re-lays out this composite after the Hibernate section is
    // shown or hidden.
    comp = new Composite( theParent, SWT.NONE );
    GridLayout gl = new GridLayout( 3, false );
    gl.marginHeight = 0;
	gl.marginWidth = 0;
    comp.setLayout( gl );
    comp.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

    // provider group
    providerDF = createProviderDF(comp,getAdapter());
    // Clearing Hibernate and then setting Toplink leaves Toplink as the initial provider.
    providerDF.setSelection( HIBERNATE, false );
    providerDF.setSelection( TOPLINK, true );

    // The Hibernate version group sits in its own composite so makeVisible can hide the whole
    // section at once.
    createHibernateSection(comp);

    // The Spring checkbox exists only for Spring 2+ projects; otherwise addSpringDF stays null,
    // which addSpringSupport and dialogFieldChanged tolerate.
    if( this.spring2Project )
      {
      this.addSpringDF = new SelectionButtonDialogField( SWT.CHECK );
      this.addSpringDF.setLabelText( Messages.NewJPASupportLibraryWizardPage_label_text_spring_jpa );
      addSpringDF.doFillIntoGrid( comp, 1 );
      addSpringDF.setDialogFieldListener( getAdapter( ) );
      this.addSpringDF.setSelection( true );
      GridData gd = new GridData( GridData.FILL_HORIZONTAL );
      gd.horizontalSpan = 3;
      this.addSpringDF.getSelectionButton( comp ).setLayoutData( gd );
      }
    
    // horizontal delimiter
    createSeparator( theParent, 1 );
  }

  private void createHibernateSection(Composite theParent) {
      Composite hibernateComposite = new Composite( theParent, SWT.NONE );
      GridLayout layout = new GridLayout( 3, false );
      GridData gd = new GridData( GridData.FILL_HORIZONTAL );
      gd.horizontalSpan = 3;
      gd.horizontalIndent = 8;
      hibernateComposite.setLayoutData( gd );
      hibernateComposite.setLayout(layout);
      
      // Index 0 is Hibernate 3.2 and index 1 is Hibernate 3.3.
      hibernateDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[]{
              Messages.NewJPASupportLibraryWizardPage_radio_hibernate_version32,
              Messages.NewJPASupportLibraryWizardPage_radio_hibernate_version33
      }, 3);
      // The provider constants are reused here purely as indices (HIBERNATE is 1, TOPLINK is 0),
      // so Hibernate 3.3 starts selected.
      hibernateDF.setSelection(HIBERNATE, true);
      hibernateDF.setSelection(TOPLINK, false);
      hibernateDF.setLabelText(Messages.NewJPASupportLibraryWizardPage_label_hibernate_version);
      hibernateDF.setDialogFieldListener(getAdapter());
      hibernateDF.doFillIntoGrid(hibernateComposite, 3);
      GridData ld = new GridData();
      ld.horizontalIndent = 3;
      hibernateDF.getSelectionButtonsGroup(hibernateComposite).setLayoutData(ld);
    }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage#createCustomFooter
   * (org.eclipse.swt.widgets.Composite)
   */
  protected void createCustomFooter( Composite theParent )
  {
    // nothing to do, if the project is a java 5 project
    if ( !javaProjectInvalid( ) )
    {
      // convertToJ5 stays null when the level is already 1.5 or higher; validate and convertToJ5()
      // both use null to mean no conversion step.
      return;
    }

    // set compiler level
    convertToJ5 = new SelectionButtonDialogField( SWT.CHECK );
    convertToJ5.setLabelText( Messages.NewJPASupportLibraryWizardPage_label_use_java_1_5 );
    convertToJ5.doFillIntoGrid( theParent, 1 );
    convertToJ5.setDialogFieldListener( getAdapter( ) );
  }

  /**
   * Returns true when the project's compiler level parses to a number below 1.5; a level that does
   * not parse counts as 1.4. For example "1.4" gives true, while "1.5" and "1.6" give false.
   */
  private boolean javaProjectInvalid( )
  {
    String compilerLevel = JavaMetaUtils.getCompilerLevel( javaProject.getProject( ) );
    float level;
    try
    {
      level = Float.parseFloat( compilerLevel );
    }
    catch ( NumberFormatException e )
    {
      level = (float) 1.4;
    }

    if ( level < 1.5 )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage#validate()
   */
  @Override
  protected IStatus validate( )
  {
    // If the checkbox is shown but unchecked, the page reports an error, so the wizard cannot
    // finish without accepting the switch to Java 5.
    if ( ( convertToJ5 != null ) && !convertToJ5.isSelected( ) )
    {
      return new StatusInfo( IStatus.ERROR,
          Messages.NewJPASupportLibraryWizardPage_error_jpa_support_requires_1_5 );
    }

    return super.validate( );
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage#initLibraryList()
   */
  protected void initLibraryList( )
  {
    toplinkLibs = new ArrayList( );
    hibernateLibs = new ArrayList( );
    hibernate33Libs = new ArrayList( );
    openJPALibs = new ArrayList( );
    eclipseLinkLibs = new ArrayList( );
    
    // Fills the provider lists with the configured JPA modules and records modules already on the
    // classpath in greyedList.
    JPALibraryPreferencePage.populateJPAModuleLists( this.javaProject,
        this.toplinkLibs,
        this.openJPALibs,
        this.hibernateLibs,
        this.hibernate33Libs,
        this.eclipseLinkLibs,
        this.greyedList  );
    
    // add user libraries (already installed ones are greyed)
    String[] userLibNames = JavaCore.getUserLibraryNames( );
    for ( int i = 0; i < userLibNames.length; i++ )
    {
      String userLibName = userLibNames[i];
      IPath path = JavaMetaUtils.getUserLibraryPath( userLibName );

      // Each user library is offered for every provider, and it is greyed when its container path
      // is already on the classpath.
      toplinkLibs.add( userLibName );
      hibernateLibs.add( userLibName );
      hibernate33Libs.add( userLibName );
      openJPALibs.add( userLibName );
      eclipseLinkLibs.add( userLibName );

      if ( JavaMetaUtils.isContainerOnClasspath( javaProject,
          path.toString( ) ) )
      {
        greyedList.add( userLibName );
      }
    }
    
    // Add Spring support if the page supports it
    if( this.spring2Project )
      {
      Module[] mods = new Module[ 3 ];
      
      if( this.springVersion.equals( "3_0" ) )
        {
        ModuleManager.getModules( "com.privavik.eclipse.lib.spring3" );
        }
      else
        {
        ModuleManager.getModules( "com.privavik.eclipse.springframework" );
        }
      
      // Ids are built from the mapped version; for example with springVersion "3_0" the third id
      // is Spring_3_0_Persistence_Core.
      mods[ 0 ] = ModuleManager.getModule( "Spring_" + this.springVersion + "_Core" );
      mods[ 1 ] = ModuleManager.getModule( "Spring_" + this.springVersion + "_AOP" );
      mods[ 2 ] = ModuleManager.getModule( "Spring_" + this.springVersion + "_Persistence_Core" );
      
      for( int i = 0; i < mods.length; ++i )
        {
        Module mod = mods[ i ];
        
        toplinkLibs.add( mod );
        hibernateLibs.add( mod );
        hibernate33Libs.add( mod );
        openJPALibs.add( mod );
        eclipseLinkLibs.add( mod );

        if ( JavaMetaUtils.isContainerOnClasspath( javaProject,
            mod.getMeLibraryId( ) ) )
        {
          greyedList.add( mod );
        }
        }
      }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage#doUpdateLibraryList
   * ()
   */
  @Override
  protected void doUpdateLibraryList( )
  {
    // Index 0 selects Toplink, 2 OpenJPA, and 1 Hibernate, where version index 0 (3.2) picks
    // hibernateLibs and anything else picks the 3.3 list; any other state falls through to
    // EclipseLink.
    if ( providerDF.isSelected( 0 ) ) {
      validLibList = toplinkLibs;
    } else if (providerDF.isSelected(2)) {
      validLibList = openJPALibs;
    } else if (providerDF.isSelected(1)) {
	  if (hibernateDF.isSelected(0)){
		validLibList = hibernateLibs;  
      } else {
        validLibList = hibernate33Libs;
      }
    } else {
      validLibList = eclipseLinkLibs;
    }
    
    // The layout is updated before the superclass refreshes the list, so the Hibernate section's
    // visibility already matches the new provider.
    updateUI();
    
    super.doUpdateLibraryList( );
  }
 
  /**
   * Shows the Hibernate version section only while provider index 1 is selected, then re-lays out
   * the header and its parent. The cast requires the wizard container to implement
   * IWizardContainer2 so the dialog can resize.
   */
  private void updateUI() {
    changeHibernateGroupVisibility(hibernateDF, providerDF.isSelected(1));
    comp.layout(true);
    comp.getParent().layout();
    ((IWizardContainer2)getContainer()).updateSize();
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage#greyItems()
   */
  protected void greyItems( )
  {
    Iterator iter = greyedList.iterator( );
    while ( iter.hasNext( ) )
    {
      Object item = iter.next( );
      // Items already on the classpath appear checked and greyed; getInstallLibraries later drops
      // them from the install list.
      librariesDF.setChecked( item, true );
      librariesDF.setGrayedWithoutUpdate( item, true );
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage#getRequiredModules
   * (com.privavik.eclipse.core.librarymgmt.Module)
   */
  protected com.privavik.eclipse.core.librarymgmt.Module[] getRequiredModules( Module module )
  {
    String id = module.getId( );

    // addSpringDF is only dereferenced after spring2Project is true, which is the case where
    // createCustomHeader creates it.
    if( spring2Project && addSpringDF.isSelected( ) && ( "Hibernate3_2_Core".equals( id ) ||
          "Hibernate3_3_Core".equals( id ) ||         
          "Toplink_2".equals( id ) ||
          "OpenJPA".equals( id ) ||
          "EclipseLink".equals( id ) ) )
      {
      // When the Spring checkbox is on, a provider core module requires only the Spring
      // persistence module of the project's Spring version instead of ModuleManager's default
      // dependencies.
      return new com.privavik.eclipse.core.librarymgmt.Module[] {
          ModuleManager.getModule( "Spring_" + this.springVersion + "_Persistence_Core" )
      };
      }
    
    return ModuleManager.getRequiredModules( module );
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.portability.wizard.DialogFieldListener#dialogFieldChanged
   * (com.privavik.eclipse.core.portability.wizard.DialogField)
   */
  @Override
  public void dialogFieldChanged( DialogField theField )
  {
    // Only these three fields change which list is shown; when the project is not Spring 2+,
    // addSpringDF is null and never equals a real field.
    if ( ( providerDF == theField ) || (this.addSpringDF == theField ) || (hibernateDF == theField))
    {
      doUpdateLibraryList( );
    }

    super.dialogFieldChanged( theField );
  }

  /**
   * Returns selected JPA provider
   * 
   * @return one of: <code>NewJPASupportLibraryWizardPage.TOPLINK</code>,
   * <code>NewJPASupportLibraryWizardPage.HIBERNATE</code>,
   * <code>NewJPASupportLibraryWizardPage.OPENJPA</code>,
   * <code>NewJPASupportLibraryWizardPage.ECLIPSELINK</code>
   */
  public int getProvider( )
  {
    // Checks indices in the order Toplink, Hibernate, OpenJPA, and returns ECLIPSELINK when none
    // of those is selected.
    if ( providerDF.isSelected( TOPLINK ) )
    {
      return TOPLINK;
    }
    else if (providerDF.isSelected(HIBERNATE)){
      return HIBERNATE;
    }
    else if (providerDF.isSelected(OPENJPA)){
      return OPENJPA;
    }
    return ECLIPSELINK;
  }

  /**
   * Returns the checked libraries that are not installed yet
   * 
   * @return the libraries to be installed
   */
  public List getInstallLibraries( )
  {
    List checked = librariesDF.getCheckedElements( );
    // Greyed entries are already on the classpath, so removing them leaves only the libraries that
    // still need installing.
    checked.removeAll( greyedList );
    return checked;
  }

  /**
   * Method indicates if Spring support should be added to the page as well
   * 
   * @return true if it should be added, false otherwise
   */
  public boolean addSpringSupport( )
  {
    if( this.addSpringDF != null && this.addSpringDF.isSelected( ) )
      {
      return true;
      }
    else
      {
      return false;
      }
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage#getLibraryPrefPageID
   * ()
   */
  protected String getLibraryPrefPageID( )
  {
    return "com.privavik.eclipse.persistence.jpa.librarypreferencepage"; //$NON-NLS-1$
  }

  /**
   * Returns true, if the compiler level should be set to level 1.5, false
   * otherwise
   * 
   * @return true if compiler level should be set to 1.5
   */
  public boolean convertToJ5( )
  {
    // Returns true whenever the checkbox exists, whether or not it is checked; validate keeps the
    // page incomplete while it is unchecked, so at finish a present checkbox is a checked one.
    if ( convertToJ5 != null )
    {
      return true;
    }
    return false;
  }
  private void changeHibernateGroupVisibility(SelectionButtonDialogFieldGroup field, boolean visible){
    // The parent of the button group is the composite made in createHibernateSection, so the
    // version buttons and their label are hidden together.
    makeVisible(field.getSelectionButtonsGroup(null).getParent(), visible);
  }
  private void makeVisible(Control control, boolean visbible) {
    control.setVisible( visbible );
    // Setting exclude keeps GridLayout from reserving space for the hidden control; GridData is
    // created if none is set, and any other layout data type fails the cast.
    GridData gd = (GridData)control.getLayoutData();
    if (gd == null) {
      gd = new GridData();
      control.setLayoutData(gd);
    }
    gd.exclude = !visbible;
  }
}

/*
 * Runs the new web service (or client) wizard. A scenario page comes first, followed by a
 * framework-specific bottom-up or top-down page, and a top-down page is followed by a WSDL
 * validation page. Per-framework pages are created lazily through the framework manager and cached
 * by framework id. getNextPage records the chosen page in bottomupPage or topdownPage, and
 * canFinish, targetServerChanged and performFinish read those fields, so navigation from the
 * scenario page must happen first. On finish, the chosen framework generates the service, and the
 * libraries checked on the missing-library page are installed, with the JAX-WS API container
 * handled separately.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.dialog.MERefactoringSaveHelper;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;
import com.privavik.eclipse.ws.xfire.IWebServiceFramework;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.WSFrameworkManager;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.XFireProject;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.wizard.IWizardPage;

public class NewWebServiceWizard extends XFireWizard {

    /**
     * Always a NewBlueWSScenarioWizardPage once setPages has run, which useJAXWS21 relies on for
     * its cast.
     */
    private IWSScenarioWizardPage scenarioPage;

    private NewWebServiceBottomUpWizardPage bottomupPage;

    private NewWebServiceTopDownWizardPage topdownPage;

    private MissingLibraryWizardPage missingLibPage;

    private WSDLValidationPage wsdlValidationPage;

    public static final String DIALOG_SETTING_LAST_SELECTED_PROJECT = "lastSelectedProject"; //$NON-NLS-1$

    public static final String WEB_SERVICE_WIZARD_DIALOG_SETTINGS = "webServiceWizard"; //$NON-NLS-1$
    
    /**
     * Maps framework id to its bottom-up page so each framework's page instance, and the state the
     * user entered, is reused across visits.
     */
    private HashMap bottomUpPages = new HashMap();

    private HashMap topDownPages = new HashMap();

    private boolean blue;
    
    /**
     * 0 is the default service mode and 2 is the client mode; any non-zero mode makes getNextPage
     * pass the scenario page's WSDL location to the top-down page.
     */
    private int mode;
    
    /**
     * Only the no-argument constructor sets this, so the mode constructor skips saving open
     * editors on finish.
     */
    protected boolean saveResources;

    public NewWebServiceWizard( int mode ) {
        super();
        // mode 2 is the client mode
        setWindowTitle( mode != 2 ? Messages.NewWebServiceWizard_title_new_webservice
                : Messages.NewWebServiceWizard_title_new_ws_client );
        setDefaultPageImageDescriptor( XFireCore.getDefault()
                .getImageDescriptor(
                        "icons/full/wizban/webservices_wiz.png" ) ); //$NON-NLS-1$
        blue = XFireCore.isBlue();

        this.mode = mode;
        
        // Dialog settings come from the plugin so pages can persist values between wizard runs.
        setDialogSettings( XFireCore.getDefault().getDialogSettings() );
    }

    public NewWebServiceWizard() {
    	this( 0 );
    	saveResources = true;
	}

    @Override
    public void setPages() {
        // Created before the framework pages because getTopDownPage passes it to each framework.
        // It is never added with addPage and is reached only through the pages that hold it.
        missingLibPage = new MissingLibraryWizardPage();
        missingLibPage.setWizard( this );

        scenarioPage = new NewBlueWSScenarioWizardPage( mode, getSelection() );
        addPage( (IWizardPage) scenarioPage );
        // Registers every framework's pages up front so they are cached before navigation starts.
        initAndAddPages();
        // topdownPage is still unset here, because the getters fill the maps but not the field.
        // getNextPage later supplies the chosen page through setTopDownWizardPage.
        wsdlValidationPage = new WSDLValidationPage( topdownPage,
                missingLibPage );
        wsdlValidationPage.setWizard( this );
    }

    private void initAndAddPages() {
        WSFrameworkManager manager = XFireCore.getDefault()
                .getWSFrameworkManager();
        // A framework whose getter returns null simply contributes no page of that kind.
        for ( Iterator iter = manager.getFrameworkIds().iterator(); iter
                .hasNext(); ) {
            String frameworkId = (String) iter.next();
            IWizardPage page = getTopDownPage( frameworkId );
            if ( page != null )
                addPage( page );
            page = getBottomUpPage( frameworkId );
            if ( page != null )
                addPage( page );
        }
    }

    public void setMode( int mode ) {
        this.mode = mode;
    }
    
    public IWizardPage getNextPage( IWizardPage page ) {
        IWizardPage nextPage = null;
        if ( page == scenarioPage ) {
            String id = scenarioPage.getFrameworkId();
            IProject iProject = scenarioPage.getProject();
            if ( scenarioPage.isBottomUpScenario() ) {
                // The previous page is kept so the missing-library page is recomputed only when
                // the framework, and therefore the page instance, changes.
                NewWebServiceBottomUpWizardPage currentBUPage = bottomupPage;
                bottomupPage = getBottomUpPage( id );
                // The project is pushed on every visit because the user may have changed the combo
                // without changing the framework.
                bottomupPage.setProject( iProject );
                if ( bottomupPage != currentBUPage )
                    bottomupPage.updateMissingLibPage();
                bottomupPage.setNewMode(scenarioPage.createNewBean());
                nextPage = bottomupPage;
            } else {
                NewWebServiceTopDownWizardPage currentTDPage = topdownPage;
                topdownPage = getTopDownPage( id );
                // Runs before the null check so the validation page always follows the current
                // framework, even if it has no top-down page.
                wsdlValidationPage.setTopDownWizardPage( topdownPage );
                if ( topdownPage != null ) {
                    topdownPage.setProject( iProject );
                    if ( topdownPage != currentTDPage )
                        topdownPage.updateMissingLibPage( topdownPage
                                .getJavaProject() );
                }
                // Only non-zero modes take the WSDL location from the scenario page; mode 0 leaves
                // the top-down page's own value.
                if ( mode != 0 && topdownPage != null )
                    topdownPage.setWSDLLocation( scenarioPage
                            .getWSDLLocationAndType() );
                nextPage = topdownPage;
            }
        } else if ( page == topdownPage )
            nextPage = wsdlValidationPage;
        // Null is returned for the bottom-up page, the validation page and any other page, so
        // those have no next page.
        return nextPage;
    }

    public void targetServerChanged() {
        // Refreshes the missing libraries for whichever scenario page is active; a page not yet
        // chosen is skipped.
        if ( scenarioPage.isBottomUpScenario() ) {
            if ( bottomupPage != null )
                bottomupPage.updateMissingLibPage();
        } else {
            if ( topdownPage != null )
                topdownPage.updateMissingLibPage( topdownPage.getJavaProject() );
        }
    }

    public NewWebServiceBottomUpWizardPage getBottomUpPage( String id ) {
        NewWebServiceBottomUpWizardPage page = (NewWebServiceBottomUpWizardPage) bottomUpPages
                .get( id );
        // On a cache miss the page is created by the framework. An unknown id returns null without
        // caching anything.
        if ( page == null ) {
            IWebServiceFramework fw = XFireCore.getDefault()
                    .getWSFrameworkManager().getFramework( id );
            if ( fw != null ) {
                page = fw.getNewBottomUpWizardPage();
                page.setWizard( this );
                bottomUpPages.put( id, page );
            }
        }
        return page;
    }

    public NewWebServiceTopDownWizardPage getTopDownPage( String id ) {
        NewWebServiceTopDownWizardPage page = (NewWebServiceTopDownWizardPage) topDownPages
                .get( id );
        if ( page == null ) {
            IWebServiceFramework fw = XFireCore.getDefault()
                    .getWSFrameworkManager().getFramework( id );
            if ( fw != null ) {
                // Top-down pages receive the shared missing-library page and the wizard mode when
                // they are constructed.
                page = fw.getNewTopDownWizardPage( missingLibPage, mode );
                if ( page != null )
                    page.setWizard( this );
                // A null page from the framework is stored too, but because get also returns null
                // for it, the next call asks the framework again.
                topDownPages.put( id, page );
            }
        }
        return page;
    }

    public boolean canFinish() {
        // Requires the scenario page to be complete plus the chosen page for its scenario; a
        // top-down finish also needs the WSDL validation page complete.
        if ( scenarioPage.isPageComplete() ) {
            if ( scenarioPage.isBottomUpScenario() ) {
                if ( bottomupPage == null || !bottomupPage.isPageComplete() )
                    return false;
            } else {
                // The non-short-circuit & evaluates both pages' isPageComplete before combining
                // them.
                if ( topdownPage == null || !( topdownPage.isPageComplete()
                        & wsdlValidationPage.isPageComplete() ) )
                    return false;
            }
        } else
            return false;
        return true;
    }

    @Override
    public IWizardPage getPreviousPage( IWizardPage page ) {
        return super.getPreviousPage( page );
    }

    /**
     * Returns the XFire project of the resource in the current selection.
     * 
     * @return the selected xfire project, or <code>null</code> if nothing is selected
     */
    public XFireProject getSelectedXFireProject() {
        XFireProject xfireProject = null;
        // Takes the resource from the wizard's selection and maps its project to an XFire project,
        // giving null when no resource is selected.
        IResource resource = PlatformUtil.extractSelection(getSelection());
        if (resource != null) {
            xfireProject = XFireCore.getDefault().getXFireProject(resource.getProject());
        }
        return xfireProject;
    }

    public XFireProject getXFireProject( IProject project ) {
        return XFireCore.getDefault().getXFireProject( project );
    }

    public IAppServer getTargetServer() {
        return scenarioPage.getTargetServer();
    }
    
    public boolean useJAXWS21() {
    	// The cast holds because setPages always creates a NewBlueWSScenarioWizardPage.
    	return ((NewBlueWSScenarioWizardPage)scenarioPage).useJAXWS21();
    }

    public MissingLibraryWizardPage getMissingLibraryPage() {
        return missingLibPage;
    }
  
    public boolean performFinish() {
		if (saveResources) {
	        MERefactoringSaveHelper helper = new MERefactoringSaveHelper( 1 );
	        // If saving the editors is declined, the wizard returns true without generating
	        // anything.
	        if ( !helper.saveEditors( PlatformUIUtil.getActiveShell() ) )
	            return true;			
		}
   
        boolean result = true;
      
        // Each page's doFinish runs before generation so the framework reads the pages' final
        // values.
        scenarioPage.doFinish();

        if ( !scenarioPage.isBottomUpScenario() ) {
            topdownPage.doFinish();
            result = createTopDownWebService();
        } else {
            bottomupPage.doFinish();
            result = createBottomUpWebService();
        }

        return result;
    }

    protected boolean createTopDownWebService() {
        WSFrameworkManager manager = XFireCore.getDefault()
                .getWSFrameworkManager();
        IWebServiceFramework wsFramework = manager.getFramework( scenarioPage
                .getFrameworkId() );
        // The top-down path ignores any outcome from generateWS, and this method always returns
        // true.
        wsFramework.generateWS( topdownPage );

        List libList = missingLibPage.getCheckedLibraries();
        if ( !libList.isEmpty() ) {
        	// Called before installLibraryContainers so the JAX-WS API container is removed from
        	// the list and installed only through its own route.
        	handleJAXWSAPIContainer(libList, wsFramework);
            XFireProjectUtil.installLibraryContainers( topdownPage
                    .getJavaProject(), libList, new NullProgressMonitor() );
        }
        return true;
    }

    protected boolean createBottomUpWebService() {
        String frameworkId = scenarioPage.getFrameworkId();
        WSFrameworkManager manager = XFireCore.getDefault()
                .getWSFrameworkManager();
        IWebServiceFramework wsFramework = manager
                .getFramework( frameworkId );
        // The bottom-up result is passed through as the finish result. Libraries are still
        // installed when generation reports false.
        boolean result = wsFramework.generateBUWS( bottomupPage );
        List libList = missingLibPage.getCheckedLibraries();
        if ( !libList.isEmpty() ) {
        	handleJAXWSAPIContainer(libList, wsFramework);
            XFireProjectUtil.installLibraryContainers( bottomupPage
                    .getJavaProject(), libList, new NullProgressMonitor() );
        }

        return result;
    }

    /**
     * For the JAX-WS framework, takes the JAX-WS API container out of the
     * checked libraries and installs it ahead of the JEE5 container.
     */
	private void handleJAXWSAPIContainer(List libList, IWebServiceFramework framework) {
		// Only the JAX-WS framework id gets this treatment; the list is left untouched for every
		// other framework.
		if ( !framework.getId().equals( "com.privavik.eclipse.ws.blue.jaxws" ) ) { //$NON-NLS-1$
        	return;
        }
		Iterator iterator = libList.iterator();
		while ( iterator.hasNext() ) {
			Object container = iterator.next();
			// Matches the container by its classpath path string; only the first match is handled.
			if (container instanceof MEClasspathContainer
				&& "melibrary.com.privavik.eclipse.ws.xfire.MYECLIPSE_JAXWS_API".equals( ((MEClasspathContainer)container).getPath().toString()) ) { //$NON-NLS-1$
				MEClasspathContainer jaxwsContainer = (MEClasspathContainer) container;
				// The iterator is not advanced after this removal, because the loop breaks right
				// after the install attempt.
				libList.remove( jaxwsContainer );
				
				try {
					// compute cpe's of container and add it to classpath only if below JEE5
					ModuleManager.getModules(XFireCore.getDefault());
					// Installs into the Java project of whichever scenario is active, placing the
					// container ahead of the JEE5 container.
					JEEProjectUtil.installContainerBeforeJEE5(
							scenarioPage.isBottomUpScenario() ? bottomupPage.getJavaProject()
									: topdownPage.getJavaProject(),
							ModuleManager.getModule( "JAXWS_API" ), //$NON-NLS-1$
							jaxwsContainer, new NullProgressMonitor() );
				} catch (JavaModelException e) {
					// A failed install is logged and not rethrown, so finishing continues and the
					// container stays out of the generic install list.
					XFireCore.getDefault().log(e);
				}
				break;
			}
		}		
	}

    protected boolean generateWebServiceClasses() {
        HashMap values = new HashMap();
        String packageName = bottomupPage.getPackageName();
        // An empty or null package gives an empty declaration; a package "a.b" gives "package
        // a.b;".
        values.put( "packageDeclaration", //$NON-NLS-1$
                Util.isNullOrEmpty( packageName ) ? "" : "package " //$NON-NLS-1$ //$NON-NLS-2$
                        + packageName + ";" ); //$NON-NLS-1$
        values.put( "interfaceName", bottomupPage.getServiceIFClass() ); //$NON-NLS-1$
        values.put( "className", bottomupPage.getServiceImplClass() ); //$NON-NLS-1$

        // The interface and implementation templates are filled with the same values map.
        boolean result = VelocityEvaluationOperation.generateFile(
                "templates/XFireServiceIF.vtl", //$NON-NLS-1$
                "com.privavik.eclipse.ws.xfire", values, null, bottomupPage //$NON-NLS-1$
                        .getServiceIFFile() );
        // With &=, the implementation file is still generated when the interface fails, and the
        // result is true only if both succeed.
        result &= VelocityEvaluationOperation.generateFile(
                "templates/XFireServiceImpl.vtl", //$NON-NLS-1$
                "com.privavik.eclipse.ws.xfire", values, null, bottomupPage //$NON-NLS-1$
                        .getServiceImplFile() );
        return result;
    }
}

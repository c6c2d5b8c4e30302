/*
 * Runs a wizard that reverse-engineers database tables into Hibernate, EJB3 or JPA artifacts. The
 * mode given at construction picks the window title and the kind of artifact page. When a schema
 * catalog is supplied, a table selection page comes first and passes the chosen tables to the
 * settings page as the user moves on; otherwise the tables come from the constructor. On finish a
 * GenerateArtifactsJob is built from the artifact, mapping and settings pages, the user may be
 * asked to confirm overwriting, the pages are saved and the job is scheduled. Finish and cancel
 * both release the mapping page.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.erdesigner.wizard.CreateERDWizardPage;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class NewHibernateMappingWizard extends NewHibernateWizard implements IPageChangedListener{    

    public final static int HIBERNATE_MODE = 0;
    public final static int HIBERNATE_ANNOT_MODE = 1;
    public final static int EJB3_MODE = 2;
    public final static int JPA_MODE = 3;

    /**
     * Stays null when the project and schema catalog constructor is used; the tables then come
     * from the table selection page.
     */
    private TableNode[] _nodes;
    private NewHibernateREWizardPage _reSettingsPage;
    private NewHibernateRETypeMappingWizardPage _reMappingPage;
    private NewHibernateArtifactWizardPage _reArtifactPage;
    /**
     * May be set before or after addPages; both orders reach the artifact page.
     */
    private HibernateProject target;
    private int mode;
    private IProject project;
    private AbstractSchemaCatalogNode schemaCatalog;
    private CreateERDWizardPage _reTableSelectionPage;
    private IJavaElement initialElement;
    
    public static class AbortArtifactGenerationException extends RuntimeException{}
    
    /**
     * HIBERNATE_MODE and EJB3_MODE have their own titles; any other mode value gets the JPA title.
     */
    protected NewHibernateMappingWizard( int mode ) {
    	this.mode = mode;
        setDefaultPageImageDescriptor(HibernateCore.getDefault().getImageDescriptor( 
            "icons/wizban/hibernate_mapping_wizban.gif" ));  //$NON-NLS-1$
        if( mode == HIBERNATE_MODE )
        	setWindowTitle( Messages.NewHibernateMappingWizard_dialog_title_hibernate_reverse_engineering );
        else if( mode == EJB3_MODE )
        	setWindowTitle( Messages.NewHibernateMappingWizard_dialog_title_ejb3_reverse_engineering );
        else
        	setWindowTitle( Messages.NewHibernateMappingWizard_dialog_title_jpa_reverse_engineering );
        setDialogSettings( JavaPlugin.getDefault().getDialogSettings() );       
    }    

	public NewHibernateMappingWizard( TableNode[] nodes){
        this(HIBERNATE_MODE);
        _nodes = nodes;
    }    

	public NewHibernateMappingWizard( TableNode[] nodes, int mode){
        this(mode);
        _nodes = nodes;
    }    
	
	public NewHibernateMappingWizard(IProject project, IJavaElement element, AbstractSchemaCatalogNode node, int mode){
        this(mode);
        this.project = project;
		this.initialElement = element;
		this.schemaCatalog = node;
    }    
    
	public NewHibernateMappingWizard( TableNode[] nodes, HibernateProject project){
        this(HIBERNATE_MODE);
        _nodes = nodes;
        setHibernateProject( project );
    }    
    
    public void addPages() {
        super.addPages();
        
        // Every mode other than HIBERNATE_MODE gets the EJB3 page, told whether it is in JPA mode.
        _reArtifactPage = mode == HIBERNATE_MODE ? new NewHibernateArtifactWizardPage(getHibernateProject()) :  new NewEJB3ArtifactWizardPage(getHibernateProject(), mode == JPA_MODE);       
        // Applies a target set through setTargetHibernateProject before the pages existed.
        if (target != null) {
        	_reArtifactPage.setSelectedProject(target );
        }
        _reMappingPage = new NewHibernateRETypeMappingWizardPage( getHibernateProject() );
        // The settings page holds the mapping page, so the mapping page must be built first.
        _reSettingsPage  = new NewHibernateREWizardPage(getHibernateProject(), _nodes, _reMappingPage);
        
        // Only the project and schema catalog constructor sets schemaCatalog, so only that path
        // shows table selection.
        if (schemaCatalog != null) {
        	_reTableSelectionPage = new CreateERDWizardPage( schemaCatalog, mode, project );
            if (initialElement != null) {
				// A package fragment gives both the package name and its parent root; a root alone
				// leaves the name null; any other element falls back to the whole project.
				IPackageFragmentRoot root = null;
				String packageName = null;
				if (initialElement instanceof IPackageFragment) {
					packageName = ((IPackageFragment)initialElement).getElementName();
					IJavaElement parent = ((IPackageFragment)initialElement).getParent();
					if (parent instanceof IPackageFragmentRoot) {
						root = (IPackageFragmentRoot)parent;
					}
				} else if (initialElement instanceof IPackageFragmentRoot) {
					root = (IPackageFragmentRoot)initialElement;
				}
				if (root != null) {
					_reArtifactPage.setSelectedPackage(root, packageName);
				} else {
					_reArtifactPage.setSelectedProject(new HibernateProject( project ) );
				}
			} else {
				_reArtifactPage.setSelectedProject(new HibernateProject( project ) );
			}
        	// Added before the other pages so that table selection is the first page shown.
        	addPage(_reTableSelectionPage);
        }
        addPage(_reArtifactPage);
		addPage(_reMappingPage);
        addPage(_reSettingsPage);        
        
        // Registers for page changes so that the settings page is refreshed each time it is shown.
        getWizardDialog().addPageChangedListener(this);
    }

    public IWizardPage getNextPage(IWizardPage page) {
    	// Copies the current table selection into the settings page on leaving the selection page,
    	// so later pages see the latest choice.
    	if (page == _reTableSelectionPage) {
    		List selected = _reTableSelectionPage.getSelectedTables();
    		_reSettingsPage.setTables( (TableNode[]) selected.toArray(new TableNode[selected.size()]));
    	}
		return super.getNextPage(page);
	}
    
	public NewHibernateRETypeMappingWizardPage getMappingPage(){
        return _reMappingPage;
    }
    
    public boolean performFinish() {
    	// Only the first table is handed to the job, taken from the constructor array or from the
    	// selection page.
    	TableNode node = _nodes != null ? _nodes[0] : (TableNode) _reTableSelectionPage.getSelectedTables().get(0);
    	// The job mode is worked out on each finish from the current annotation choice, so the
    	// field keeps the mode the wizard was created with.
    	int jobMode = mode;
    	// A Hibernate wizard whose artifact page asks for annotations runs the job in
    	// HIBERNATE_ANNOT_MODE.
    	if (mode == HIBERNATE_MODE && _reArtifactPage.generateAnnotations()) {
    		jobMode = HIBERNATE_ANNOT_MODE;
    	}
    	final GenerateArtifactsJob reJob = new GenerateArtifactsJob(_reArtifactPage, _reMappingPage, _reSettingsPage, getHibernateProject(), node, jobMode);
    	// Returning false keeps the wizard open when the user declines to overwrite existing
    	// files.
    	if (reJob.willOverwrite() && !MessageDialog.openConfirm( getShell(), 
                Messages.NewHibernateMappingWizard_dialog_title_confirm_overwrite,
                Messages.NewHibernateMappingWizard_dialog_message_package_files_will_be_overwritten  )){
    		return false;
    	}
    	if( _reTableSelectionPage != null ) {
    		_reTableSelectionPage.save();
    	}
    	// The finally block releases the mapping page even if saving the settings throws; in that
    	// case the job is not scheduled.
    	try{
    		_reSettingsPage.save();
    	}finally{
    		_reMappingPage.release();
    	}
    	// Scheduled only after all pages are saved, so the job runs with the saved settings.
    	reJob.schedule();
    	return true;
    }
    
    public boolean performCancel() {
        // Cancel must release the mapping page just as finish does.
        _reMappingPage.release();
        return super.performCancel();
    }
    
    /**
     * @see com.privavik.eclipse.hibernate.wizards.NewHibernateWizard#isLicenseValid(boolean)
     */
    protected boolean isLicenseValid( boolean showDialog ) {
        // Ignores showDialog and always reports the license as valid.
        return true;
    }

    /**
     * @see org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
     */
    public void pageChanged( PageChangedEvent event ) {
        Object selPage = event.getSelectedPage();
        // Only the settings page is refreshed here; other page changes are ignored.
        if (_reSettingsPage == selPage) {
        	_reSettingsPage.refreshPage();
        }
    }
    
    /**
     * Refreshes the mapping and settings pages after the Hibernate project changes. 
     */
	public void projectChanged() {
    	_reMappingPage.refreshPage();
    	_reSettingsPage.refreshPage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createPageControls( Composite pageContainer ) {
		super.createPageControls( pageContainer );
	    // Runs after the page controls exist, so init can work on the artifact page's widgets.
	    _reArtifactPage.init();
	}

	public void setTargetHibernateProject(HibernateProject target) {
		this.target = target;
        // Before addPages the page is null, and addPages applies the stored target instead.
        if (_reArtifactPage != null)
			_reArtifactPage.setSelectedProject(target);		
	}
}

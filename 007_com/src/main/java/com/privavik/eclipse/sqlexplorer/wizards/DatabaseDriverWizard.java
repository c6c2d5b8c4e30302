/*
 * Runs a two-page workbench wizard that creates, edits or copies a connection profile, chosen by
 * the type passed to the constructor. init stores the selection, and addPages reads the profile
 * from it; for new or copy it swaps in a profile with a fresh identifier. The main page is built
 * around that profile and the schema page around the main page's profile. On finish, new and
 * copied profiles are added to the shared profile model, while edits are assigned back onto the
 * selected profile and all profiles are saved. canFinish, performCancel, performFinish and
 * getProfileName use the pages, so they need addPages to have run first.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.IdentifierFactory;

import net.sourceforge.dorlaria.fw.persist.ValidationException;
import net.sourceforge.dorlaria.fw.util.DuplicateObjectException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class DatabaseDriverWizard extends Wizard implements IWorkbenchWizard {

    /*
     * Wizard types
     */
	public final static int NEW_PROFILE = 1;
	/**
	 * These constants are passed as the constructor's type; addPages and performFinish branch on
	 * them, and a value that matches none of them follows the edit path.
	 */
	public final static int EDIT_PROFILE = 2;
	public final static int COPY_PROFILE = 3;

	/* Wizard type */
	private final int _type;
	private static ImageDescriptor WIZBANNER_DESCRIPTOR = ImageDescriptor.createFromURL(SQLExplorerImages.getProfileWizardBannerIcon());
    
	/* Selection holding the profile to be configured or copied.  */
	private IStructuredSelection _selection;

	/* Profile to be configured or copied */
    private IConnectionProfile _profile;
	
    /**
     * Shared model taken from the plugin once at construction; new and copied profiles are added
     * to this same instance on finish.
     */
    private final ConnectionProfileModel _profileModel;
    
    /**
     * Both pages are created in addPages and stay null until then.
     */
    private DatabaseDriverWizardMainPage _mainPage;
    private ConnectionProfileWizardSchemaPage _schemaPage;
    
    /**
     * Constructor for DatabaseDriverWizard.
     */
    public DatabaseDriverWizard(int type) {
    	
        super();
        _type = type;
        _profileModel = SQLExplorerPlugin.getDefault().getProfileModel();
		setWindowTitle(Messages.DatabaseDriverWizard_Database_driver);
		setDefaultPageImageDescriptor(WIZBANNER_DESCRIPTOR);
    }

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		_selection = selection;
	}

    /**
     * Adding the pages to the wizard.
     */
    public void addPages() {
    	
    	// The first selected element is cast to a profile; for an edit this is the object that
    	// performFinish updates in place.
    	if (_selection != null) _profile = (IConnectionProfile) _selection.getFirstElement();
    	
    	if (isNewProfile()) {
    		IdentifierFactory factory = IdentifierFactory.getInstance();
    		// The fresh profile is only created here; it joins the model's list in performFinish,
    		// so cancelling leaves the list unchanged.
    		_profile = _profileModel.createProfile(factory.createIdentifier());
    	}
    	else if (isCopyProfile()) {
    		IdentifierFactory factory = IdentifierFactory.getInstance();
    		// The copy keeps its own new identifier and takes the remaining values from the source
    		// through assignFrom, so the source profile is not changed.
    		IConnectionProfile copy = _profileModel.createProfile(factory.createIdentifier());
    		try {
				copy.assignFrom(_profile);
			} catch (ValidationException e) {
				SQLExplorerPlugin.error(Messages.ConnectionProfileWizard_error_saving_profile, e);
			}
			_profile = copy;
    	}    	
    	
    	_mainPage = new DatabaseDriverWizardMainPage(_profile, _profileModel, _type);
        addPage(_mainPage);
        
        // The schema page receives the main page's profile, so both pages work on the same object.
        _schemaPage = new ConnectionProfileWizardSchemaPage(_mainPage.getProfile());
        addPage(_schemaPage);
        
    	if (isNewProfile()) {
    		_mainPage.setTitle(Messages.DatabaseDriverWizard_New_Database_Connection_Driver);
    		_mainPage.setMessage(Messages.DatabaseDriverWizard_Create_a_new_connection_driver);
    	}
    	else if (isEditProfile()) {
    		_mainPage.setTitle(Messages.DatabaseDriverWizard_Edit_Database_Connection_Driver);
    		_mainPage.setMessage(Messages.DatabaseDriverWizard_Edit_the_connection_driver);	
    	}
    	else if (isCopyProfile()) {
    		_mainPage.setTitle(Messages.DatabaseDriverWizard_Copy_Database_Connection_Driver);
    		_mainPage.setMessage(Messages.DatabaseDriverWizard_Copy_the_connection_driver);	
    	}	

		_schemaPage.setTitle(Messages.ConnectionProfileWizard_schema_title);
		_schemaPage.setMessage(Messages.ConnectionProfileWizard_schema_message);
    }

	private boolean isNewProfile() {
		
		if( _type == NEW_PROFILE ) return true;
		
		return false;
	}
	
	private boolean isEditProfile() {
		
		if( _type == EDIT_PROFILE ) return true;
		
		return false;
	}
	
	private boolean isCopyProfile() {
		
		if( _type == COPY_PROFILE ) return true;
		
		return false;
	}
	
	/**
	 * Finish is enabled only when both pages report themselves complete.
	 */
	public boolean canFinish() {
			
		if( _mainPage.isPageComplete() && _schemaPage.isPageComplete() ) return true;
		
		return false;
	}
	
    /**
     * This method is called when 'Cancel' button is pressed.
     * @see org.eclipse.jface.wizard.Wizard#performCancel()
     */
    public boolean performCancel() {
    	
        // Closes any connection the schema page opened, so cancelling does not leave it open.
        _schemaPage.closeConnection();
    	removeUnusedDriver();
        
        return true;
    }    
    
    /**
     * This method is called when 'Finish' button is pressed.
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish() {
    	    	
    	_schemaPage.closeConnection();
    	removeUnusedDriver();
    	
    	// New and copied profiles are added as new entries; any other type copies the page's
    	// values back onto the selected profile.
    	if( isNewProfile() || isCopyProfile()) {
    		
			try {
				// A DuplicateObjectException from addProfile is reported and false is returned,
				// which keeps the wizard open.
				_profileModel.addProfile(_mainPage.getProfile());
				
				Object sessions[] = SQLExplorerPlugin.getDefault().getSessionTreeModel().getActiveSessions(_mainPage.getProfile());
				for( int i = 0; i < sessions.length; ++i ) {
					SessionTreeNode session = (SessionTreeNode) sessions[i];
					session.close();
				}
	    		return true;
			} catch (DuplicateObjectException e) {
				SQLExplorerPlugin.error(Messages.ConnectionProfileWizard_error_profile_already_exists, e);
				return false;
			}
    	}
    	else {
    		try {
    			// The edited values are assigned onto the original profile, and then the whole
    			// model is saved.
    			_profile.assignFrom(_mainPage.getProfile());
    			_profileModel.saveProfiles();
    		} catch (ValidationException e) {
    			SQLExplorerPlugin.error(Messages.ConnectionProfileWizard_error_saving_profile, e);
    		}
    		return true;
    	}    	
    }
    
    public void removeUnusedDriver() {
    }
    

    /**
     * The main page must exist; the helper's createNewDriver reads this name after the dialog
     * closes with OK.
     */
    public String getProfileName() {
        return _mainPage.getProfile().getName();
    }
}

/*
 * Drives a two-page dialog that creates, edits or copies a connection profile held in the plugin's
 * shared profile model. addPages picks the profile to work on from the selection. For new and copy
 * modes it swaps in a fresh profile with a new identifier, then hands it to the main page, which
 * edits its own working copy. The schema page is built on that same working copy. On finish, new
 * and copied profiles are added to the model, while edits are written back into the selected
 * profile and the model is saved.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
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

/**
 * Connection profile manipulation wizard.
 *
 */
@SuppressWarnings("restriction")
public class ConnectionProfileWizard extends Wizard implements
		IWorkbenchWizard
{
	/**
	 * Values for the constructor's type. A value matching none of the three gets no main-page
	 * title and is finished like an edit.
	 */
	public static final int NEW_PROFILE = 1;

	public static final int EDIT_PROFILE = 2;
	
	public static final int COPY_PROFILE = 3;
	
	/**
	 * Loaded once for the class and set as the default page image in init.
	 */
	private static ImageDescriptor WIZBANNER_DESCRIPTOR = ImageDescriptor.createFromURL(SQLExplorerImages.getProfileWizardBannerIcon());
	
	private IStructuredSelection _selection;
	
	/**
	 * After addPages this is the selected profile in edit mode, or a fresh profile not yet in the
	 * model in new and copy modes.
	 */
	private IConnectionProfile _profile;
	
	private final int _type;
	
	private final ConnectionProfileModel _profileModel;
	
	private ConnectionProfileWizardMainPage _mainPage;
	
	private ConnectionProfileWizardSchemaPage _schemaPage;

	/**
	 * Creates a wizard of the given type.
	 */
	public ConnectionProfileWizard(int type)
	{
		super();
		_type = type;
		_profileModel = SQLExplorerPlugin.getDefault().getProfileModel();
		
		
		setWindowTitle(Messages.ConnectionProfileWizard_title);
	}

	/**
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		_selection = selection;

		setDefaultPageImageDescriptor(WIZBANNER_DESCRIPTOR);
	}

	/**
	 * Adding the page to the wizard.
	 */

	@Override
    public void addPages()
	{
		// In edit mode this is the profile that performFinish writes back into; in copy mode it is
		// the source being copied.
		if (_selection != null)
			_profile = (IConnectionProfile) _selection.getFirstElement();

		if (isNewProfile())
		{
			IdentifierFactory factory = IdentifierFactory.getInstance();
			// New mode ignores whatever the selection held.
			_profile = _profileModel.createProfile(factory.createIdentifier());
		}
		else
			if (isCopyProfile())
			{			
				IdentifierFactory factory = IdentifierFactory.getInstance();
				IConnectionProfile copy = _profileModel.createProfile(factory.createIdentifier());
				try
				{
					// If assignFrom throws, the error is reported and the partly filled copy is
					// still used.
					copy.assignFrom(_profile);
				}
				catch (ValidationException e)
				{
					SQLExplorerPlugin.error(Messages.ConnectionProfileWizard_error_saving_profile, e);
				}
				_profile = copy;
			}
		_mainPage = new ConnectionProfileWizardMainPage(_profile, _profileModel);
		addPage(_mainPage);		
		// The schema page gets the main page's working copy rather than _profile, so both pages
		// see the object that validate keeps updating.
		_schemaPage = new ConnectionProfileWizardSchemaPage(_mainPage.getProfile());		
		addPage(_schemaPage);
		
		
		if (isNewProfile())
		{
			_mainPage.setTitle(Messages.ConnectionProfileWizard_new_profile_title);
			_mainPage.setMessage(Messages.ConnectionProfileWizard_new_profile_message);
		}
		else
		if( isEditProfile()) {
			_mainPage.setTitle(Messages.ConnectionProfileWizard_edit_profile_title);
			_mainPage.setMessage(Messages.ConnectionProfileWizard_edit_profile_message);
		} else
			if (isCopyProfile())
			{
				_mainPage.setTitle(Messages.ConnectionProfileWizard_copy_profile_title);
				_mainPage.setMessage(Messages.ConnectionProfileWizard_copy_profile_message);
			}
		_schemaPage.setTitle(Messages.ConnectionProfileWizard_schema_title);
		_schemaPage.setMessage(Messages.ConnectionProfileWizard_schema_message);
			
	}

	private boolean isNewProfile()
	{
		if ((_type == NEW_PROFILE))
			return true;

		return false;
	}
	
	private boolean isEditProfile()
	{
		if (_type == EDIT_PROFILE)
			return true;
		
		return false;
	}

	private boolean isCopyProfile()
	{
		if (_type == COPY_PROFILE)
			return true;
		
		return false;
	}
	
	@Override
    public boolean canFinish()
	{
		// The main page's completeness is set by its validate, so any error status there blocks
		// finishing.
		if (_mainPage.isPageComplete() && _schemaPage.isPageComplete())
			return true;
		
		return false;
	}
	
	public boolean performCancel()
	{
		// Releases the connection the schema page may hold; returning true lets the dialog close.
		_schemaPage.closeConnection();
		return true;
	}
	
	@Override
    public boolean performFinish()
	{
		_schemaPage.closeConnection();
			
		// New and copied profiles add the working copy itself to the model. A duplicate returns
		// false, which keeps the wizard open.
		if(isNewProfile() || isCopyProfile() ) {				
			try {
				_profileModel.addProfile(_mainPage.getProfile());
			}
			catch (DuplicateObjectException e) {
				SQLExplorerPlugin.error(Messages.ConnectionProfileWizard_error_profile_already_exists, e);
				return false;
			}
		}
		else
		{
			try {
				// Edits copy the working values into the selected profile, so the model's existing
				// object changes in place before saving. A validation failure is reported and the
				// wizard still closes.
				_profile.assignFrom(_mainPage.getProfile());
				_profileModel.saveProfiles();				
			}
			catch (ValidationException e)
			{
				SQLExplorerPlugin.error(Messages.ConnectionProfileWizard_error_saving_profile, e);
			}				
		}
		return true;
	}
	
	public String getProfileName()
	{
		// Reads the working copy, so it reflects the last valid field values.
		return _mainPage.getProfile().getName();
	}
}

/*
 * Builds a launch configuration through a one-page wizard. The constructor prepares a working copy
 * named after the selected resource, with the web app type, the browser attribute, DeployedPath
 * and the mapped resource. Each edit of the page's URL field writes InitialURL into that copy and
 * revalidates it. Finish becomes available only for a URL matching the main tab's URL_PATTERN.
 * performFinish saves the copy into lc, and getLaunchConfiguration opens the dialog and returns lc
 * afterwards.
 */
package com.privavik.eclipse.javascript.debug.ui.webgeneric.launching;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;
import com.privavik.eclipse.javascript.debug.ui.launching.TabUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenericWebAppQuickLaunchConfigWizard extends Wizard {

	private Shell shell;
	private ILaunchConfigurationWorkingCopy lcwc;
	private ILaunchConfiguration lc;
	private IResource selectedResource;

	public GenericWebAppQuickLaunchConfigWizard( Shell shell, ILaunchConfigurationType launchConfigurationType,
			IResource selectedResource ) {
		this.shell = shell;
		this.selectedResource = selectedResource;
		initializeConfig( launchConfigurationType );
		// lc is assigned only by performFinish, so it is still null here and the page is always
		// added.
		if ( lc == null ) {
			addPage( new GenericWebAppQuickLaunchConfigWizardPage() );
		}
	}

	private void initializeConfig( ILaunchConfigurationType lcType ) {
		try {
			// A null container is passed to newInstance. A CoreException is logged and not
			// rethrown, which leaves lcwc as whatever was assigned before the failure.
			lcwc = lcType.newInstance( null, selectedResource.getName() );
			lcwc.setAttribute( LaunchingDelegateType.WEB_APP_TYPE.getLaunchConfigAttribute(), GenericWebAppLaunchShortcut.APP_TYPE );
			lcwc.setAttribute( LaunchingDelegateType.WEB_APP_BROWSER.getLaunchConfigAttribute(), "com.privavik.eclipse.javascript.debug.chrome.webAppBrowser" );
			lcwc.setAttribute( "DeployedPath", selectedResource.getFullPath().toString() );
			lcwc.setMappedResources( new IResource[] {selectedResource} );
		} catch ( CoreException e ) {
			JSDebugUI.getDefault().log( e );
		}
	}

	/**
	 * Returns true even when saving fails, so the dialog closes and lc stays null.
	 */
	public boolean performFinish() {
		try {
			lc = lcwc.doSave();
		} catch ( CoreException e ) {
			JSDebugUI.getDefault().log( e );
		}
		return true;
	}

	/**
	 * Returns an already saved configuration without opening a dialog. Otherwise it blocks in the
	 * modal wizard dialog and returns lc, which is null after Cancel.
	 */
	public ILaunchConfiguration getLaunchConfiguration() {
		if ( lc != null )
			return lc;
		WizardDialog dialog = new WizardDialog( shell, this );
		dialog.open();
		return lc;
	}

	private class GenericWebAppQuickLaunchConfigWizardPage extends WizardPage {

		private Text deployedPathText;
		private Text urlText;

		protected GenericWebAppQuickLaunchConfigWizardPage() {
			super( "Debug an Externally Deployed Web Application" );
			setWindowTitle( "JavaScript Debugger" );
			setTitle( "Debug an Externally Deployed Web Application" );
			setDescription( "Debug JavaScript in an application that has already been deployed" );
			// Finish stays disabled until validate accepts a URL.
			setPageComplete( false );
		}

		public void createControl( Composite parent ) {
			Composite contents = new Composite( parent, SWT.NONE );
			contents.setLayout( new GridLayout( 2, false ) );
			( (GridLayout)contents.getLayout() ).verticalSpacing = 10;
			deployedPathText = TabUtils.createLabeledText( contents, "Deployed file:" );
			deployedPathText.setText( selectedResource.getFullPath().toString() );
			// The deployed file always comes from the resource given to the wizard, so the field
			// is read-only.
			deployedPathText.setEditable( false );
			urlText = TabUtils.createLabeledText( contents, "Deployed file URL:" );
			urlText.addModifyListener( new ModifyListener() {
				public void modifyText( ModifyEvent modifyEvent ) {
					// The trimmed text reaches the working copy before validation, so InitialURL
					// also holds invalid input. Finish is still enabled only for valid input.
					applyUrl( urlText.getText().trim() );
					validate();
				}
			} );

			setControl( contents );
		}

		protected void applyUrl( String url ) {
			lcwc.setAttribute( "InitialURL", url);
		}

		private void validate() {
			// Uses the same URL_PATTERN and the same messages as the main tab's validate. An empty
			// field is reported before the pattern is checked.
			String url = urlText.getText();
			String err = null;
			if ( url.isEmpty() )
				err = "Provide deployed file URL";			
			else if ( !GenericWebAppMainTabContributor.URL_PATTERN.matcher( url ).matches() )
				err = "Invalid URL syntax";
			
			if ( err != null ) {
				setErrorMessage( err );
				setPageComplete( false );
			} else {
				setErrorMessage( null );
				setPageComplete( true );
			}
		}
	}

}

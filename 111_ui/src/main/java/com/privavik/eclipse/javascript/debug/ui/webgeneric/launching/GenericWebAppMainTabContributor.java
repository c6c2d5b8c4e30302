/*
 * Builds the main launch tab for a generic web app. It has an initial-URL field and a checkbox
 * that enables a workspace path field and its Browse button. validate checks these inputs in order
 * and returns the first error message. internalInitializeFrom loads the attributes IsMapped,
 * DeployedPath and InitialURL into the widgets, and internalPerformApply writes them back and sets
 * the configuration's mapped resources. The Browse dialog uses HTMLFileFilter, so it lists only
 * HTML files and the folders that lead to them.
 */
package com.privavik.eclipse.javascript.debug.ui.webgeneric.launching;

import com.privavik.eclipse.core.ui.dialog.WorkspaceResourceSelectionDialog;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.javascript.debug.ui.launching.AbstractJSAppMainTabContributor;
import com.privavik.eclipse.javascript.debug.ui.launching.TabUtils;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class GenericWebAppMainTabContributor extends AbstractJSAppMainTabContributor {
	private Text deployedPathText;
	private Text urlText;
	private Button selectFileButton;

	private boolean isMapped;

	private Button mapSwitch;
	
	private static final String URL_PATTERN_STR = "^(https?|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
	public static final Pattern URL_PATTERN = Pattern.compile( URL_PATTERN_STR );
	
	/**
	 * The URL is checked first. The workspace path is checked only when mapping is enabled. The
	 * first failing check returns its message, and null means every check passed.
	 */
	@Override
	public String validate( ILaunchConfiguration launchConfig ) throws CoreException {
		String url = urlText.getText().trim();
		if ( url.isEmpty() )
			return "Provide initial URL";			
		if ( !URL_PATTERN.matcher( url ).matches() )
			return "Invalid URL syntax";	
		if ( mapSwitch.getSelection() ) {
			String path = deployedPathText.getText().trim();
			if ( path.isEmpty() )
				return "Specify workspace resource to map to";
			// findMember resolves the trimmed path against the workspace root, so the text must be
			// a workspace path such as "/project/web/index.html".
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember( path );
			if ( resource == null || !resource.exists() ) {
				return "Specified workspace resource does not exist";
			}
		}
		return null;
	}

	@Override
	protected void internalCreateContents( Composite parent ) {
		Composite con = new Composite( parent, SWT.NONE );
		con.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		con.setLayout( new GridLayout( 3, false ) );
		// The grid has three columns. The URL field and the checkbox each take a full row. The
		// path field then spans two columns and leaves the third for Browse.
		urlText = TabUtils.createLabeledText( con, "Initial URL:" );
		urlText.addModifyListener( updateDialogListener );
		((GridData)urlText.getLayoutData()).horizontalSpan = 3; 
		
		mapSwitch = new Button( con, SWT.CHECK );
		mapSwitch.setText( "Map to workspace resource:" );
		mapSwitch.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 3, 1 ) );
		mapSwitch.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				boolean isMapped = mapSwitch.getSelection();
				internalSetMapped( isMapped );
			}
		} );
		mapSwitch.addSelectionListener( updateDialogListener );
		
		deployedPathText = new Text( con, SWT.BORDER );
		deployedPathText.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).span( 2, 1 )
				.create() );
		deployedPathText.addModifyListener( updateDialogListener );
		selectFileButton = PlatformSWTUtil.createPushButton( con, "Browse...", null, GridData.FILL );
		selectFileButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				// Preselects the current path if it resolves to an existing resource. On OK, it
				// writes the chosen resource's full workspace path, which triggers the path
				// field's modify listener.
				WorkspaceResourceSelectionDialog dialog = new WorkspaceResourceSelectionDialog(
						deployedPathText.getShell(), WorkspaceResourceSelectionDialog.Mode.FILE_FOLDER,
						"Select file or folder", "Deployed index file or folder" );
				dialog.addFilter( new HTMLFileFilter() );
				String text = deployedPathText.getText().trim();
				if ( !text.isEmpty() ) {
					IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember( text );
					if ( resource != null && resource.exists() )
						dialog.setInitialSelection( resource );
				}
				if ( dialog.open() == Dialog.OK ) {
					Object firstResult = dialog.getFirstResult();
					if ( firstResult instanceof IResource ) {
						IResource resource = (IResource)firstResult;
						IPath fullPath = resource.getFullPath();
						deployedPathText.setText( fullPath.toString() );
					}
				}
			}
		} );
	}

	
	/**
	 * Only changes enablement and keeps the text. While unmapped, internalPerformApply does not
	 * rewrite DeployedPath, so the stored value stays.
	 */
	private void internalSetMapped( boolean isMapped ) {
		deployedPathText.setEnabled( isMapped );
		selectFileButton.setEnabled( isMapped );
		
	}
	
	@Override
	protected void internalInitializeFrom( ILaunchConfiguration configuration ) throws CoreException {
		// IsMapped defaults to true when the attribute is missing. internalSetMapped is called
		// explicitly because setSelection does not raise a selection event, so the checkbox
		// listener would not run.
		isMapped = configuration.getAttribute( "IsMapped", true );
		mapSwitch.setSelection( isMapped );
		internalSetMapped( isMapped );
		String path = configuration.getAttribute( "DeployedPath", "" );
		deployedPathText.setText( path );
		String initialUrl = configuration.getAttribute( "InitialURL", "" );
		urlText.setText( initialUrl );		
	}


	@Override
	protected void internalPerformApply( ILaunchConfigurationWorkingCopy configuration ) {
		boolean doMapping = mapSwitch.getSelection();
		configuration.setAttribute( "IsMapped", doMapping );
		String path = deployedPathText.getText().trim();
		if ( doMapping ) {
			configuration.setAttribute( "DeployedPath", path );
			// A single mapped resource is set only when the path names an existing resource other
			// than the workspace root. Otherwise the mapped resources are set to an empty array.
			IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember( path );
			if ( member != null && member.exists() && !( member instanceof IWorkspaceRoot ) ) {
				configuration.setMappedResources( new IResource[] { member } );
			} else {
				configuration.setMappedResources( new IResource[0] );	
			}		
		} else {
			configuration.setMappedResources( new IResource[0] );
		}
		configuration.setAttribute( "InitialURL", urlText.getText().trim() );
	}

	/**
	 * Shows a file whose extension exactly equals htm, html or xhtml, so "HTML" is excluded. Shows
	 * a container if any descendant passes, found by recursing through members(). For example, a
	 * folder holding b/index.html is shown because the recursion reaches index.html.
	 */
	protected class HTMLFileFilter extends ViewerFilter {

		private final String[] ALLOWED_EXTENSIONS = new String[] { "htm", "html", "xhtml" };

		@Override
		public boolean select( Viewer viewer, Object parent, Object element ) {
			if ( element instanceof IFile ) {
				IFile file = (IFile)element;
				String fileExtension = file.getFileExtension();
				for ( String ext : ALLOWED_EXTENSIONS )
					if ( ext.equals( fileExtension ) )
						return true;
			}
			// Closed projects are rejected before members() is called on them.
			if ( element instanceof IProject && !((IProject)element).isOpen() )
				return false;
			if ( element instanceof IContainer ) {
				IContainer container = (IContainer)element;
				try {
					IResource[] resources = container.members();
					for ( int i = 0; i < resources.length; i++ )
						if ( select( viewer, parent, resources[i] ) )
							return true;
				} catch ( CoreException e ) {
					// A container whose members cannot be read is hidden.
					return false;
				}
			}
			return false;
		}
	}

}

/*
 * Base for the file wizards that create one new file of a set extension. init starts the engine,
 * then addPages builds the inner page, which is named after the subclass's extension and filled in
 * from its title and description. When the user finishes, performFinish creates the file, shows a
 * tip once per extension, reveals the file and opens it with the subclass's initial selection.
 * Subclasses supply the title, description, extension and image, and may override the initial
 * contents and selection.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.bindings.KeyUtil;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.DialogUtil;
import org.eclipse.ui.internal.wizards.newresource.ResourceMessages;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;
import org.osgi.service.prefs.BackingStoreException;

public abstract class AbstractNewCodeMixFileWizard
	extends BasicNewFileResourceWizard {

	/**
	 * The extension is appended to this prefix, so a "css" wizard uses the prefix plus "css" and
	 * each extension keeps its own show-once flag.
	 */
	private static final String NEW_FILE_SHOW_NOTIFICATION = "codemix.newfile.notification.";
	
	/**
	 * Assigned in addPages and dereferenced in performFinish, so addPages must run before finish.
	 */
	private WizardNewFileCreationPage mainPage;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// Starts the engine, when needed, before the base class stores the workbench and
		// selection.
		CodeUIUtil.startCodeMixEngineIfNecessary();
		super.init(workbench, currentSelection);
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public void addPages() {
		// The page reads getSelection(), which super.init sets, so init has to come before
		// addPages.
		mainPage = new CMWizardNewFileCreationPage( "newFilePage1", //$NON-NLS-1$
				getSelection() );
		mainPage.setTitle( getTitle() );
		mainPage.setDescription( getDescription() );
		addPage( mainPage );
	}

	protected abstract String getTitle();

	protected abstract String getDescription();

	protected abstract String getExtension();

	protected abstract ImageDescriptor getImageDescriptor();

	@Override
	protected void initializeDefaultPageImageDescriptor() {
		ImageDescriptor desc = getImageDescriptor();
		if (desc != null)
			setDefaultPageImageDescriptor( desc );
	}

	/**
	 * The inner page delegates here. Returning null creates an empty file, and HTML overrides this
	 * to supply a template.
	 */
	protected InputStream getInitialContents() {
		return null;
	}

	/**
	 * A zero-length region at offset 0 puts the caret at the start of the opened text editor.
	 */
	protected Region getInitialSelection() {
		return new Region( 0, 0 );
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public boolean performFinish() {
		// A null file means creation did not happen, and returning false keeps the wizard open.
		IFile file = mainPage.createNewFile();
		if (file == null)
			return false;

		showNotification();

		selectAndReveal( file );

		// Open editor on new file.
		IWorkbenchWindow dw = getWorkbench().getActiveWorkbenchWindow();
		try {
			if (dw != null) {
				IWorkbenchPage page = dw.getActivePage();
				if (page != null) {
					// Only text editors get the initial selection; any other editor opens as is.
					IEditorPart editor = IDE.openEditor( page, file, true );
					if (editor instanceof ITextEditor) {
						Region initialSelection = getInitialSelection();
						((ITextEditor)editor).selectAndReveal( initialSelection.getOffset(), initialSelection.getLength() );
					}
				}
			}
		} catch (PartInitException e) {
			// The catch is reached only from inside the dw != null branch, so dw is non-null here.
			DialogUtil.openError( dw.getShell(), ResourceMessages.FileResource_errorMessage, e.getMessage(), e );
		}

		return true;
	}

	private void showNotification() {
	IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode( "com.privavik.eclipse.code.ui" );
	// The default is true, so the first finish for each extension shows the tip, and later ones do
	// not.
	boolean showNotification = prefs.getBoolean(
			NEW_FILE_SHOW_NOTIFICATION + getExtension(), true);
	if (!showNotification ) {
		return;
	}
	if ( showNotification ) {
		// The flag is cleared and flushed right away, so the tip is not shown again. A flush
		// failure is ignored, but the in-memory value is still false.
		prefs.putBoolean( NEW_FILE_SHOW_NOTIFICATION + getExtension(), false);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			//ignore
		}
	}

	// When no key binding is formatted, the text falls back to the platform's usual palette keys.
	String keystroke = KeyUtil.getFormattedKeybindingFor( "com.privavik.eclipse.code.runCommands" );
	if (keystroke == null) {
		keystroke = PlatformUtil.isMacPlatform() ? "Cmd+Shift+P" : "Ctrl+Shift+P";
	}
	NotificationManager.getInstance().show( 1, null,
			"Use Insert Snippet command from Command Palette (" + keystroke + ") for \n" + getTitle() + " snippets.", //$NON-NLS-1$ //$NON-NLS-2$
			new IMessageCommand[] { } );
	}

	protected ImageDescriptor getImage(String imagePath) {
		// The registry is keyed by file name only, so "images/go_wiz.png" is looked up as
		// "go_wiz.png". A miss tries a file on disk, then the plugin bundle. Any error leaves the
		// result null.
		IPath path = new Path( imagePath );
		ImageDescriptor image = CodeUI.getDefault()
		.getImageRegistry().getDescriptor( path.lastSegment() );
		if (image == null) {
			try {
				File file = path.toFile();
				if (file.isFile()) {
					image = ImageDescriptor.createFromURL( file.toURI().toURL() );
				} else {
					image = AbstractUIPlugin.imageDescriptorFromPlugin(
							"com.privavik.eclipse.code.ui", imagePath );
				}
			} catch (Throwable t) {
				//ignore
			}
		}
		return image;
	}
	
	class CMWizardNewFileCreationPage extends WizardNewFileCreationPage {

		public CMWizardNewFileCreationPage(String pageName, IStructuredSelection selection) {
			super( pageName, selection );
			// The extension is set at construction, so the page works with names of this type.
			setFileExtension( getExtension() );
		}
		
		protected void createAdvancedControls(Composite parent) {
			// This hook does not build the advanced link controls; it only prefills a free file
			// name.
			setFileName( generateSuggestedName() );
		}
		
		@Override
		protected IStatus validateLinkedResource() {
			// Link validation and link creation are both disabled, because no linked-resource
			// controls exist.
			return Status.OK_STATUS;
		}
		
		@Override
		protected void createLinkTarget() {
		}
		
		@Override
		protected boolean validatePage() {
			boolean result = super.validatePage();
			if (result) {
				if ( selection != null ) {
					// reject names already used by a file in the target folder, ignoring case
					IPath fullPath = getContainerFullPath();
					// This runs only after base validation passes. It maps the workspace-relative
					// container to a disk folder. listFiles gives null for a missing folder, which
					// skips the check. The match ignores case, so "NewFile.CSS" clashes with
					// "newfile.css".
					File rootFile = ResourcesPlugin.getWorkspace().getRoot().getLocation().append( fullPath ).toFile();
					
					File[] files = rootFile.listFiles();
					String fileName = getFileName();
					if (files != null && Arrays.stream( files ).filter( r -> !r.isDirectory() && (r.getName().equalsIgnoreCase( fileName )))
						.findAny().isPresent()) {
						setErrorMessage( "'" + fileName + "' already exists." );
						result = false;
					} 

				}
			}
			return result;
		}

		private String generateSuggestedName() {
			// With "css", this tries "NewFile.css", then "NewFile1.css", "NewFile2.css" and so on,
			// checking the disk rather than the workspace.
			String fnPattern = "NewFile{0}.{1}";
			String filename = MessageFormat.format( fnPattern, "", getExtension() );
			IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
			IPath fullPath = workspacePath.append( getContainerFullPath() ).append( filename );
			File file = fullPath.toFile();
			int i = 1;
			while (file.exists()) {
				filename = MessageFormat.format( fnPattern, String.valueOf( i++ ), getExtension() );
				file = new File( file.getParent(), filename );
			}
			return filename;
		}
		
		protected InputStream getInitialContents() {
			return AbstractNewCodeMixFileWizard.this.getInitialContents();
		}

	}
	
}

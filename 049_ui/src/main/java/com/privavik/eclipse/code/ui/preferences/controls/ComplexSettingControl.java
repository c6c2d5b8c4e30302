/*
 * Gives settings that cannot be edited inline a link that opens the JSON settings file in an
 * editor. For folder scope, the project is found from the last segment of the folder path. The
 * code makes sure ".vscode/settings.json" exists under that project, creating "{\n}" if needed,
 * and opens it as a workspace file. For any other scope, it asks the engine asynchronously for the
 * workspace settings path and opens that as a file-store input. doOpenSettingsFile moves to the UI
 * thread, reuses an open editor or opens the default editor, then notifies the close listener. The
 * value methods are empty because this control holds no value of its own.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.preferences.ISettingsCloseListener;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class ComplexSettingControl extends AbstractSettingControl {
		
	/**
	 * Set by setCloseListener. While it is null, opening the file notifies no one.
	 */
	private ISettingsCloseListener closeListener;
	
	@Override
	protected void createSettingControl(Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>Edit in settings file</a>.");	
		link.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		link.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSettingsFile();
			}
		});
		addTitleHighlightListener();
		// Hovering over the link highlights the setting's title, as hovering over the title itself
		// does.
		link.addMouseTrackListener(new HighlightSettingListener(getTitle()));			
	}
	
	protected void openSettingsFile() {
		// Only folder scope creates files; every other scope opens the path the engine reports.
		if (scope.getScope() == SettingsScope.Scope.folder) {
			IPath folderPath = new Path(scope.getFolder());
			// For example, a folder path ending in "a/b/demo" maps to the workspace project named
			// "demo".
			String projectName = folderPath.lastSegment();
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			try {
				IFolder settingsFolder = project.getFolder(".vscode");
				if (!settingsFolder.exists()) {
					// the folder may have been created outside the workspace, so refresh before checking again
					settingsFolder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
					if (!settingsFolder.exists()) {
						// if still doesn't exist create it
						settingsFolder.create(true, true, new NullProgressMonitor());
					}
				}
				IFile projectSettingsFile = project.getFile(".vscode/settings.json");
				// Existence is checked on disk through the file's location, not in the workspace
				// tree.
				if (!projectSettingsFile.getLocation().toFile().exists()) {
					// create a minimal JSON document and sync with file system
					projectSettingsFile.create(new ByteArrayInputStream("{\n}".getBytes("UTF-8")), IResource.NONE, new NullProgressMonitor());
				}
				// Syncs the workspace with the file on disk before the editor reads it.
				projectSettingsFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				doOpenSettingsFile(new FileEditorInput(projectSettingsFile));
				
			} catch (CoreException | UnsupportedEncodingException e) {
				// Creation and encoding errors are logged, and no editor is opened.
				CodeUI.getDefault().log(e);
			}
		} else {
			// The callback runs on whichever thread completes the future. That is why
			// doOpenSettingsFile posts its work to the UI thread.
			EngineService.getEngine().getWorkspaceSettingsJSONPath().thenAccept(path -> {
				File file = new Path(path).toFile();
				doOpenSettingsFile(new FileStoreEditorInput(new LocalFile(file)));
			});
		}
	}

	protected void doOpenSettingsFile(IEditorInput input) {
		// Workbench pages and editors must be touched on the UI thread, and this method is reached
		// from background callbacks.
		Display.getDefault().asyncExec(() -> {
			IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
			if (page != null) {
				IEditorPart editor = page.findEditor(input);
				if (editor != null) {
					// perform activation only when needed
					IEditorPart activeEditor = page.getActiveEditor();
					if (activeEditor == null || !(activeEditor.equals(editor))) {
						// Switches to the already open editor only if the engine allows activating
						// its URI.
						if (EngineService.getEngine().canActivate(editor.getAdapter(URI.class))) {
							page.activate(editor);		
						}															
					}
				} else {
					try {
						// Chooses the editor registered as default for the input's file name.
						IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(input.getName());
						String id = desc.getId();		
						page.openEditor(input, id);
					} catch (PartInitException e) {
						CodeUI.getDefault().log(e);
					}
				}
				// Called after the editor is found, opened or fails to open, but only when an
				// active page exists.
				if (closeListener != null) {
					closeListener.close();
				}	
			}								
		});
	}

	@Override
	public void initValue(Object value) {
	}
	
	@Override
	public void resetDefault() {
	}

	@Override
	public void setCloseListener(ISettingsCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
	}
}

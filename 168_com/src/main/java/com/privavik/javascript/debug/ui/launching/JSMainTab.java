/*
 * Edits a JavaScript launch configuration through a project name and a launch URL, stored under
 * the "project" and "url" attributes. createControl builds the two text fields only on a supported
 * platform; otherwise it clears isCorrectPlatform, after which initializeFrom and performApply do
 * nothing and isValid reports the platform error. Typing in either field calls updateDialog so the
 * dialog refreshes its buttons and message. setDefaults fills a new working copy from the file
 * that getContext finds in the workbench selection or the active editor.
 */
package com.privavik.javascript.debug.ui.launching;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.vU;
import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;
import com.privavik.javascript.debug.launching.JSLaunchConfigurationDelegate;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class JSMainTab extends AbstractLaunchConfigurationTab {
	private Text projectText;
	private Text urlText;
	/**
	 * Shared by both text fields, so any edit to the project or URL makes the dialog refresh its
	 * buttons and error message for the new input.
	 */
	private ModifyListener modifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			updateDialog();
		}
	};
	/**
	 * Cleared by createControl on an unsupported platform, where projectText and urlText are never
	 * created; initializeFrom, performApply and isValid test it first so they never touch the null
	 * fields.
	 */
	private boolean isCorrectPlatform = true;

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		// On an unsupported platform the composite is left empty but is still set as the control,
		// so the tab appears blank.
		if (JSDebugPlugin.isSupportedPlatform()) {
			createProgramGroup(composite);
		} else {
			isCorrectPlatform = false;
		}
		setControl(composite);
	}

	/**
	 * Creates the group that displays the programs to launch. 
	 * @param composite The composite to put the group inside
	 */
	private void createProgramGroup(Composite composite) {
		Group programGroup = new Group(composite, SWT.NONE);
		programGroup.setText(Messages.JSMainTab_programGroup_label);
		programGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Three columns: the project row holds label, text and browse button, and the URL row
		// holds a label and a text that spans the other two columns.
		programGroup.setLayout(new GridLayout(3, false));
		Label label = new Label(programGroup, SWT.NONE);
		label.setText(Messages.JSMainTab_project_label);
		projectText = new Text(programGroup, SWT.BORDER);
		projectText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		projectText.addModifyListener(modifyListener);
		Button button = new Button(programGroup, SWT.PUSH);
		button.setText(Messages.JSMainTab_browseButton_label);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseForProject();
			}
		});
		label = new Label(programGroup, SWT.NONE);
		label.setText(Messages.JSMainTab_launchURL_label);
		urlText = new Text(programGroup, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		// Spanning two columns lets the URL field fill the width that the project text and browse
		// button take in the row above.
		gridData.horizontalSpan = 2;
		urlText.setLayoutData(gridData);
		urlText.addModifyListener(modifyListener);
	}
	
	/**
	 * Opens a dialog to allow the user to choose a new project.
	 */
	protected void browseForProject() {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		// Any element that is not an open IProject is rejected, so folders and files under
		// projects never show and the tree lists only open projects of the workspace root.
		dialog.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IProject && ((IProject) element).isOpen()) {
					return true;
				}
				return false;
			}
		});
		dialog.setDoubleClickSelects(true);
		dialog.setAllowMultiple(false);
		dialog.setBlockOnOpen(true);
		dialog.setEmptyListMessage(Messages.JSMainTab_projectSelectionDialog_emptyList_message);
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setMessage(Messages.JSMainTab_projectSelectionDialog_message);
		dialog.setTitle(Messages.JSMainTab_projectSelectionDialog_title);
		// The length check covers an OK with nothing selected; the chosen project is written in
		// the getProjectString form that setDefaults also stores, and setText fires
		// modifyListener.
		if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
			projectText.setText(JSLaunchConfigurationDelegate.getProjectString((IProject) dialog.getResult()[0]));
		}
	}

	/**
	 * Updates the views and buttons based on changes in input.  Called when
	 * a tab's text box is changed.
	 */
	protected void updateDialog() {
		ILaunchConfigurationDialog launchConfigurationDialog = getLaunchConfigurationDialog();
		if (launchConfigurationDialog != null) {
			launchConfigurationDialog.updateButtons();
			launchConfigurationDialog.updateMessage();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Without this guard projectText and urlText would be null here.
		if (!isCorrectPlatform) {
			return;
		}
		try {
			String project = configuration.getAttribute("project", //$NON-NLS-1$
				(String) null);
			// A missing attribute leaves the field's current text as it is rather than clearing
			// it.
			if (project != null) {
				projectText.setText(project);
			}
		} catch (CoreException e) {
			JSDebugPlugin.log("Could not read project attribute.", e);
		}
		// Each attribute has its own try block, so a failure reading the project still lets the
		// URL load.
		try {
			String url = configuration.getAttribute("url", //$NON-NLS-1$
				(String) null);
			if (url != null) {
				urlText.setText(url);
			}
		} catch (CoreException e) {
			JSDebugPlugin.log("Could not read launch configuration attribute.", e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#dispose()
	 */
	public void dispose() {
		// no-op
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		if (!isCorrectPlatform) {
			return;
		}
		// Text is stored as typed, including empty strings, which isValid later rejects.
		configuration.setAttribute("project", projectText.getText()); //$NON-NLS-1$
		configuration.setAttribute("url", urlText.getText()); //$NON-NLS-1$
	}

	/**
	 * Checks the validity of the JavaScript configuration.  This makes sure that 
	 * an existing project and a well-formed URL are set.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Checks run in order and stop at the first failure, leaving one message: the vU call, the
		// platform, a non-empty existing project, then a readable, non-empty and parseable URL.
		// For example, project text "web" with no such project gives the does-not-exist message
		// and the URL is never looked at.
		try {
			// Run before the platform check. A PrivavikCoreRTException puts its own message on the
			// tab.
			if (!vU.AP__111164asdfae2342fa(true)) {
				// A false result fails validation without setting a message, so whatever message
				// was set before stays on the tab.
				return false;
			}
		} catch (PrivavikCoreRTException ex) {
			setErrorMessage(ex.getMessage());
			return false;
		}
		if (!isCorrectPlatform) {
			setErrorMessage(Messages.JSMainTab_platformCheck_error_message);
			return false;
		}
		// Clears any earlier error before the remaining checks, each of which sets its own message
		// when it fails.
		setErrorMessage(null);
		String projectName = projectText.getText();
		if (projectName != null && projectName.length() > 0) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			// getProject returns a handle for any name, including ones with no project behind
			// them, so exists() is what decides.
			IProject project = root.getProject(projectName);
			if (!project.exists()) {
				setErrorMessage(Messages.JSMainTab_projectDoesNotExist_error_message);
				return false;
			}
		} else {
			setErrorMessage(Messages.JSMainTab_noProject_error_message);
			return false;
		}
		String urlAttribute = null;
		try {
			// The URL comes from the configuration passed in, not from urlText, while the project
			// above is read from the text field.
			urlAttribute = launchConfig.getAttribute("url", (String) null); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(Messages.JSMainTab_couldNotReadURL_error_message); 
			return false;
		}
		if (urlAttribute == null || urlAttribute.length() == 0) {
			setErrorMessage(Messages.JSMainTab_noURL_error_message); 
			return false;
		}
		try {
			new URL(urlAttribute);
		} catch (MalformedURLException e) {
			setErrorMessage(Messages.JSMainTab_malformedURL_error_message); 
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return Messages.JSMainTab_title;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
	 */
	public Image getImage() {
		// The tab has no icon.
		return null;
	}

	/**
	 * Fills in the default name, project and URL from the current context file,
	 * if there is one.
	 * 
	 * @param configuration The working copy of the configuration to fill in.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// With no context file the working copy is left with whatever name and attributes it
		// already has.
		IFile file = getContext();
		if (file != null) {
			// If the default name cannot be computed the configuration is renamed to the empty
			// string; likewise a malformed URL below stores an empty "url", which isValid then
			// flags.
			String launchConfigurationName = ""; //$NON-NLS-1$
			try {
				launchConfigurationName = JSLaunchConfigurationDelegate.getDefaultLaunchConfigurationName(file);
			} catch (CoreException e) {
				JSDebugPlugin.log("Could not set default name for " + file.getLocation(), e); //$NON-NLS-1$
			}
			configuration.rename(launchConfigurationName);
			configuration.setAttribute("project", JSLaunchConfigurationDelegate.getProjectString(file.getProject())); //$NON-NLS-1$
			String launchURL = ""; //$NON-NLS-1$
			try {
				launchURL = JSLaunchConfigurationDelegate.getLaunchURL(file);
			} catch (MalformedURLException e) {
				JSDebugPlugin.log("Could not set default URL for " + file.getLocation(), e); //$NON-NLS-1$
			}
			configuration.setAttribute("url", launchURL); //$NON-NLS-1$
		}
	}
	
	/**
	 * Gets the file that is being run from the selection.  Note that the context may be
	 * null if unable to find a valid context.
	 * 
	 * @return Returns the IFile associated with the selection, or <code>null</code> if one cannot be found
	 */
	protected IFile getContext() {
		IWorkbenchPage page =
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			ISelection selection = page.getSelection();
			// The selection is tried first; the active editor's input is used only when the
			// selection is not structured, is empty, or its first element is not adaptable.
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection) selection;
				if (!ss.isEmpty()) {
					Object obj = ss.getFirstElement();
					if (obj instanceof IAdaptable) {
						// This returns even when the adapter is null, so an adaptable element that
						// is not a file yields null without falling back to the active editor.
						return ((IAdaptable) obj).getAdapter(IFile.class);
					}
				}
			}
			IEditorPart part = page.getActiveEditor();
			if (part != null) {
				IEditorInput editorInput = part.getEditorInput();
				return editorInput.getAdapter(IFile.class);
			}
		}
		return null;
	}
}

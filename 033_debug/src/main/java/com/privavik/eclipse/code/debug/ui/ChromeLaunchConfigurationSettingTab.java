/*
 * Builds the settings tab for a browser debug launch. It has a project row, a "Local file" check
 * box, and a group holding an init URL field, a local file field with a browse button, and a link
 * to the launch.json editor. Widget listeners copy each edit straight into the inherited
 * launchConfiguration model and then call scheduleUpdateJob and updateButtons, so the model
 * follows the fields as the user types. The localFile flag records which target mode is active:
 * updateFieldsState derives it from the model, and the check box flips it. canSave, isValid,
 * isValidLaunchConfiguration and performLaunchConfigApply all branch on it.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeDebug;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ChromeLaunchConfigurationSettingTab extends AbstractLaunchConfigurationSettingsTab {
	
	private Text projectText;
	private Text urlText;
	private Button projectBrowse;
	private Link link;
	/**
	 * True when the target is a local file rather than a URL. It is set only by the check box
	 * listener and by updateFieldsState, never from the text fields themselves.
	 */
	private boolean localFile;
	private Button fileTarget;
	private Text localFileText;
	private Button fileBrowse;
	
	@Override
	protected Composite createDetailControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutFactory.fillDefaults().create());
		comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		// setControl has to run first, because the help context on the next line is attached to
		// getControl().
		setControl(comp);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpContextId());
		
		// Only comp is used as the parent: the deployment group, the check box and the target
		// group are all added to it in that order and stacked by its single-column grid.
		createDeploymentGroup(parent, comp);
		return comp;
	}
	
	private Group createDeploymentGroup(Composite parent, Composite mainSettingsComposite) {
		Group group = new Group(mainSettingsComposite, SWT.SHADOW_IN);

		group.setLayout(GridLayoutFactory.fillDefaults().create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Composite debugComposite = new Composite(group, SWT.NONE);
		// Three columns: label, a text field that takes the spare width, and a button.
		debugComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
		debugComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Label projectLabel = new Label(debugComposite, SWT.NONE);
		projectLabel.setText("Project:");
		// Every label uses the same 18-pixel indent so the project, URL and file rows line up.
		projectLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		projectText = new Text(debugComposite, SWT.BORDER);
		projectText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		projectText.addModifyListener(getModifyListener());
		
		projectBrowse = new Button(debugComposite, SWT.PUSH);
		projectBrowse.setText("Workspace...");
		projectBrowse.setLayoutData(GridDataFactory.fillDefaults().create());

		projectBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// A cancelled dialog returns null and leaves all state unchanged.
				IProject chosenProject = chooseProject();
				if(chosenProject == null) return;
				selectedProject = chosenProject;
				// Only the first project chosen becomes initialProject and seeds the initial
				// launch configuration; later choices change only selectedProject.
				if(initialProject == null) {
					initialProject = selectedProject;
					createInitialLaunchConfiguration(selectedProject);
				}
				
				// Enables the target field for the current mode, since urlText starts disabled
				// until a project is chosen.
				if(localFile) {
					localFileText.setEnabled(true);
				} else {
					urlText.setEnabled(true);
				}
				
				projectText.setText(selectedProject.getName());
				scheduleUpdateJob();
				updateButtons();
			}
		});
		
		// Parented to mainSettingsComposite rather than the group, so the check box sits between
		// the project group and the target group.
		fileTarget = new Button(mainSettingsComposite, SWT.CHECK);
		fileTarget.setText("Local file:");
		fileTarget.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP).span(3, 1).create());
		
		fileTarget.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				if(fileTarget.getSelection()) {
					// setText("") runs urlText's modify listener, so the model's URL becomes null
					// as well.
					urlText.setText("");
					urlText.setEnabled(false);
					localFile = true;
					
					localFileText.setEnabled(true);
					fileBrowse.setEnabled(true);
					
					// A null file in the model shows as an empty field; the URL branch below does
					// the same.
					localFileText.setText(launchConfiguration.getFile() == null ? "" : launchConfiguration.getFile());
					
				} else {
					localFile = false;
					
					localFileText.setText("");
					localFileText.setEnabled(false);
					fileBrowse.setEnabled(false);
					
					urlText.setEnabled(true);
					urlText.setText(launchConfiguration.getUrl() == null ? "" : launchConfiguration.getUrl());
				}
			}
		});
		
		Group targetURIGroup = new Group(mainSettingsComposite, SWT.SHADOW_IN);
		
		targetURIGroup.setLayout(GridLayoutFactory.fillDefaults().create());
		targetURIGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Composite targetDebugComposite = new Composite(targetURIGroup, SWT.NONE);
		targetDebugComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
		targetDebugComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		Label urlLabel = new Label(targetDebugComposite, SWT.NONE);
		urlLabel.setText("Init URL:");
		urlLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		urlText = new Text(targetDebugComposite, SWT.BORDER);
		urlText.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		urlText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				String text = urlText.getText();
				// Empty text is stored as null, so clearing the field removes the URL. A non-empty
				// URL defaults the web root to "${workspaceFolder}" only when none is set, so an
				// existing web root is kept.
				launchConfiguration.setUrl("".equals(text) ? null : text);
				if(!"".equals(text)) {
					if(launchConfiguration.getWebRoot() == null) {
						launchConfiguration.setWebRoot("${workspaceFolder}");
					}
				}
				scheduleUpdateJob();
				updateButtons();
			}
		});
		urlText.setEnabled(false);
		
		Label fileLabel = new Label(targetDebugComposite, SWT.NONE);
		fileLabel.setText("Local File:");
		fileLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());
		
		localFileText = new Text(targetDebugComposite, SWT.BORDER);
		localFileText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		localFileText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String text = null;
				// An empty field maps to a null file; any other path is passed through
				// appendWorkspaceRootVariable before it is stored. File mode always clears the web
				// root.
				if(localFileText.getText() != null && !localFileText.getText().isEmpty()) {
					text = appendWorkspaceRootVariable(localFileText.getText());
				}
				launchConfiguration.setFile(text);
				launchConfiguration.setWebRoot(null);
				
				scheduleUpdateJob();
				updateButtons();
			}
		});
		
		fileBrowse = new Button(targetDebugComposite, SWT.PUSH);
		fileBrowse.setText("Browse...");
		fileBrowse.setLayoutData(GridDataFactory.fillDefaults().create());
		
		fileBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
				// selectProgram returns null when cancelled; the job and the buttons are still
				// refreshed either way.
				IFile file = selectProgram();
				if(file != null) {
					// The file's absolute OS location is stored in its workspace-variable form;
					// setting the text also runs the field's modify listener.
					String fileValue = appendWorkspaceRootVariable(file.getLocation().toOSString());
					localFileText.setText(fileValue);
					
					launchConfiguration.setFile(fileValue);
					launchConfiguration.setWebRoot(null);
				}
				scheduleUpdateJob();
				updateButtons();
			};
		});
		
		link = new Link(targetDebugComposite, SWT.NONE);
		// The <a> markup makes only "launch.json" clickable, and any click calls handleConfigure.
		link.setText("For advanced configuration, open the <a>launch.json</a> editor.");
		link.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).align(SWT.RIGHT, SWT.CENTER).create());
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				handleConfigure();
			};
		});

		return group;
	}
	
	@Override
	public boolean canSave() {
		// An invalid tab can never be saved.
		if (isInvalid()){
			return false;
		}
		
		try{
			// In file mode the stored path, with the workspace variable resolved, must name an
			// existing regular file. In URL mode the URL must be non-null and pass validateURL. In
			// either case the result is then isDirty().
			if (localFile) {
				String filePath = launchConfiguration.getFile();
				if (filePath != null && !"".equals(filePath)) {
					File file = new File(resolveWorkspaceRootVariable(filePath));
					if (file.exists() && file.isFile()) {
						return isDirty();
					}
				}
			} else {
				String url = launchConfiguration.getUrl();
				if (url != null && validateURL(url)) {
					return isDirty();
				}
			}
			
			// If the target is missing or bad, saving is still allowed when the name has changed
			// and the tab is dirty. Example: URL mode with an empty field stores a null URL, so a
			// dirty configuration renamed from "a" to "b" reaches this line and returns true.
			if (launchConfiguration.getName().equals( launchConfiguration.getOriginalName() )){
				return false;
			}
			else{
				return isDirty();
			}
		}catch(Throwable th){
			return false;
		}
	}
	
	@Override
	public void performLaunchConfigApply(
			ILaunchConfigurationWorkingCopy configuration) {
		// Nothing is applied unless canSave passes; the values are written to the inherited
		// launchConfiguration model.
		if (!canSave()) {
			return;
		}
		
		// Keeps exactly one target. File mode clears the URL and the web root; URL mode clears the
		// file and sets the web root to "${workspaceFolder}".
		if (localFile) {
			launchConfiguration.setFile(localFileText.getText());
			launchConfiguration.setUrl(null);
			launchConfiguration.setWebRoot(null);
		} else {
			launchConfiguration.setUrl(urlText.getText());
			launchConfiguration.setFile(null);
			launchConfiguration.setWebRoot("${workspaceFolder}");
		}
	}

	@Override
	protected void updateFieldsState() {
		projectText.setText(selectedProject != null ? selectedProject.getName() : "");
		// Only one field is filled, chosen by whether the model has a file. Setting localFileText
		// runs its listener, which rewrites the file through appendWorkspaceRootVariable and
		// clears the web root.
		if(launchConfiguration.getFile() != null) {
			localFileText.setText(launchConfiguration.getFile() == null ? "" : launchConfiguration.getFile());
		} else {
			urlText.setText(launchConfiguration.getUrl() == null ? "" : launchConfiguration.getUrl());
		}
		// File mode only when the file is non-null and non-empty. This one flag then sets the
		// check box, the browse button and the enabled state of both fields.
		localFile = (launchConfiguration.getFile() != null) && !(launchConfiguration.getFile().isEmpty());
		fileBrowse.setEnabled(localFile);
		fileTarget.setSelection(localFile);
		localFileText.setEnabled(localFile);
		urlText.setEnabled(!localFile);
		
		// The link is enabled only with a selected project and an existing launch.json; any
		// exception is logged and the link disabled.
		try {
			File launchJsonFile = getLaunchJsonFile();
			link.setEnabled(selectedProject != null && launchJsonFile != null && launchJsonFile.exists());
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
			link.setEnabled(false);
		}
	}
	
	@Override
	protected void initialzeDebugForm(ILaunchConfiguration configuration) {
		IProject launchJsonProject = getLaunchJsonProject();
		// With no launch.json project found, the form is left as it is.
		if(launchJsonProject == null) return;
		
		selectedProject = getLaunchJsonProject();
		updateFieldsState();
	}
	
	@Override
	public String getName() {
		return "Chrome Debug Settings";
	}
	
	@Override
	protected boolean isConfPackInstalled() {
		return isPackInstalled();
	}
	
	@Override
	protected String getConfWarningMessage() {
		return "Running and debugging Chrome requires the Chrome Debug Extension Pack for CodeMix.  <a>Install</a> it now.";
	}
	
	@Override
	protected String getMissConfiguredPackMessage() {
		return "Recommended settings for running and debugging Chrome are not set.  <a>Configure</a>.";
	}
	
	@Override
	protected String getPackID() {
		// Same pack id as ChromeLaunchShortcut.
		return "node";
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Clears any earlier error first. It validates the visible text fields, not the model: the
		// project, then the file or the URL by mode, and && stops at the first failure.
		setErrorMessage(null);
		
		return localFile ? 
				validateProject(projectText.getText()) && validateProgram(localFileText.getText()) : 
				validateProject(projectText.getText()) && validateURL(urlText.getText()); 
	}

	@Override
	protected String[] getExtensions() {
		// A single wildcard pattern, so no extension filter is applied.
		return new String[] { "*" };
	}

	@Override
	protected boolean isValidLaunchConfiguration() {
		// Same checks as isValid, but returns false while there is no model yet, and does not
		// reset the error message.
		if(launchConfiguration == null) {
			return false;
		}
		
		return localFile ?
				validateProject(projectText.getText()) && validateProgram(localFileText.getText()) :
				validateProject(projectText.getText()) && validateURL(urlText.getText());
	}
	
}

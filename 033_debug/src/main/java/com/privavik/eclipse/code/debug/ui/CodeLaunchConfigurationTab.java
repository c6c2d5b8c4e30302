/*
 * Shows a read-only launch dialog tab that displays, as pretty-printed JSON, the launch.json entry
 * whose "name" matches the selected launch configuration, searching "configurations" first and
 * "compounds" second. The configuration stored by initializeFrom supplies the "launchJsonPath" and
 * "name" attributes that both the preview and the Configure button use. The button opens the file
 * in a text editor at the matching name line and then closes the launch dialog. Creating a new
 * configuration through setDefaults does not keep it: after a project is chosen and handed to
 * CodeLaunchJsonOpener, the working copy is saved as private and deleted in a background job.
 * While the tab exists, Text widgets in the surrounding tab group are disabled, and dispose
 * re-enables them.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.CodeLaunchJsonOpener;
import com.privavik.eclipse.code.dialogs.LicenseExpirationDialog;
import com.privavik.eclipse.code.ui.common.PlatformEditorUtil;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class CodeLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	/**
	 * Set by initializeFrom; getConfigurationJson and handleConfigure read its attributes, so they
	 * depend on initializeFrom having run first.
	 */
	private ILaunchConfiguration configuration;
	/**
	 * Created in createControl and filled by initializeFrom, so createControl must run before
	 * initializeFrom.
	 */
	private StyledText configPreview;

	/**
	 * Grandparent of the composite passed to createControl when it is a Composite; if it stays
	 * null, enableNameControl does nothing.
	 */
	private Composite tabGroupComposite;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

		// Create main container for tab content
		Composite mainComposite = new Composite(parent, SWT.NONE);
		setControl(mainComposite);
		// Two columns: the preview on the left and a one-column button strip on the right.
		mainComposite.setLayout(new GridLayout(2, false));
		mainComposite.setFont(parent.getFont());
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create text for preview
		configPreview = new StyledText(mainComposite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData cpGridData = new GridData(GridData.FILL_BOTH);
		// Gives the preview a preferred width of 300 pixels while FILL_BOTH still lets it grow
		// with the dialog.
		cpGridData.widthHint = 300;
		configPreview.setLayoutData(cpGridData);
		configPreview.setAlwaysShowScrollBars(false);

		// Create composite for buttons
		Composite buttonComposite = new Composite(mainComposite, SWT.NONE);
		// The button strip fills vertically but does not grab extra width, so spare horizontal
		// space goes to the preview.
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		// Place button within composite
		GridLayout buttonCompLayout = new GridLayout(1, false);
		buttonCompLayout.marginWidth = 0;
		buttonCompLayout.marginHeight = 0;
		buttonComposite.setLayout(buttonCompLayout);

		Button configureButton = createPushButton(buttonComposite, "Configure...", null);
		configureButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// handleConfigure is not called directly but handed as a lambda to
				// vU.AS__11116alk23n42cana, so whether and when it runs rests on that call.
				vU.AS__11116alk23n42cana(() -> handleConfigure());
			}
		});

		// Walks two levels up from the parent to find the tab group composite whose Text children
		// enableNameControl toggles; if either level is missing, the field stays null.
		Control c = parent.getParent();
		if (c != null) {
			c = c.getParent();
			if (c != null && c instanceof Composite) {
				tabGroupComposite = (Composite) c;
			}
		}

		// Disables those Text widgets as soon as the tab is built; dispose turns them back on.
		enableNameControl(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		IProject project = null;
		// Stays true unless the user cancels project selection or no project is open, so only in
		// those two cases does the launch dialog stay open.
		boolean closeLaunchDialog = true;

		// Validate that eclipse is valid for activation.
		if (vU.AS__111164asdfae2342fa().getSeverity() == IStatus.ERROR) {
			LicenseExpirationDialog.openDialog(null);
		} else {
			List<String> openedProjects = getOpenedProjectNames();
			// With two or more open projects the user picks one; with exactly one it is used
			// directly; with none an information message is shown.
			if (openedProjects.size() > 1) {
				CodeLaunchProjectSelectionDialog dialog = new CodeLaunchProjectSelectionDialog(
						PlatformUI.getWorkbench().getDisplay().getActiveShell());
				int result = dialog.open();
				if (result == IDialogConstants.OK_ID) {
					project = dialog.getSelectedProject();
				} else {
					closeLaunchDialog = false;
				}
			} else if (openedProjects.size() == 1) {
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(openedProjects.get(0));
			} else {
				MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						"New CodeMix Launch Configuration",
						"Can not create CodeMix launch configuration, at least one existing and opened project is required.");
				closeLaunchDialog = false;
			}
			// Project is null when selection was cancelled, no project is open, or the status
			// check failed.
			if (project != null) {
				CodeLaunchJsonOpener.openLaunchJson(project, true);
			}
		}
		// Reached on every path, so the working copy created for this call is always passed on for
		// deletion.
		deleteConfiguration(configuration, closeLaunchDialog);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration )
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		this.configuration = configuration;
		// The preview is empty when no matching entry exists or reading the file failed.
		configPreview.setText(getConfigurationJson());
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Nothing to do here
	}

	@Override
	public String getName() {
		return "Configuration";
	}

	@Override
	public void dispose() {
		enableNameControl(true);
		super.dispose();
	}

	private String getConfigurationJson() {
		// Returned unchanged when the file is missing, no entry matches, or an IOException or
		// CoreException occurs.
		String launchConfigDataJson = "";
		try {
			String launchConfigurationName = configuration.getAttribute("name", "");
			
			File launchJsonFile = getLaunchJsonFile();
			if (launchJsonFile != null && launchJsonFile.exists()) {
				// The one-argument Commons IO overload decodes with the platform default charset.
				String launchJson = FileUtils.readFileToString(launchJsonFile);

				JsonParser parser = new JsonParser();
				JsonElement jsonElement = parser.parse(launchJson);
				// The top-level JSON value must be an object for the lookups below.
				JsonObject jsonObject = jsonElement.getAsJsonObject();
				// First, check for regular launch configuration.
				if (jsonObject.has("configurations")){
					JsonArray configurationsArray = jsonObject.get("configurations").getAsJsonArray();
					if (configurationsArray != null) {
						// The first entry with the name wins if names repeat.
						for (int i = 0; i < configurationsArray.size(); i++) {
							String configName = configurationsArray.get(i).getAsJsonObject().get("name").getAsString();
							if (launchConfigurationName.equals(configName)) {
								Gson gson = new GsonBuilder().setPrettyPrinting().create();
								return gson.toJson(configurationsArray.get(i));
							}
						}
					}				
				}
				// Next, check for compound launch configuration.
				if (jsonObject.has("compounds")){
					JsonArray compoundsArray = jsonObject.get("compounds").getAsJsonArray();
					if (compoundsArray != null) {
						for (int i = 0; i < compoundsArray.size(); i++) {
							String configName = compoundsArray.get(i).getAsJsonObject().get("name").getAsString();
							if (launchConfigurationName.equals(configName)) {
								Gson gson = new GsonBuilder().setPrettyPrinting().create();
								// Keeps the match and breaks, leaving the final return to hand it
								// back.
								launchConfigDataJson = gson.toJson(compoundsArray.get(i));
								break;
							}
						}
					}				
				}
			}
		} catch (IOException | CoreException e) {
			// Errors are only logged, and the caller shows an empty preview.
			CodeDebug.getDefault().log(e);
		}
		return launchConfigDataJson;
	}

	private File getLaunchJsonFile() throws CoreException {
		// Converts the stored "launchJsonPath" attribute into a File; callers check exists()
		// before reading it.
		String launchJsonLocation = configuration.getAttribute("launchJsonPath", "");
		return Paths.get(launchJsonLocation).toFile();
	}

	/**
	 * Returns quietly if the file is gone; otherwise maps it to a workspace file, opens it in the
	 * active page, places the caret on the first line mentioning the configuration name when the
	 * editor is a text editor, and then closes the launch dialog.
	 */
	private void handleConfigure() {
		try {
			String launchConfigurationName = configuration.getAttribute("name", "");
			
			File launchJsonFile = getLaunchJsonFile();
			if (launchJsonFile == null || !launchJsonFile.exists()) {
				return;
			}
			IFile file = PlatformEditorUtil.getWorkspaceFile(launchJsonFile);

			IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();

			if (launchJsonFile != null && page != null) {
				IEditorPart openedEditor = IDE.openEditor(page, file);
				if (openedEditor instanceof AbstractTextEditor) {
					AbstractTextEditor editor = (AbstractTextEditor) openedEditor;
					// Gets the live editor document, so the search sees what the editor shows.
					IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
					int configNameLineOffset = findConfigurationNameLineOffset(document, launchConfigurationName);
					if (configNameLineOffset != -1) {
						// A length of 0 places the caret at the start of the line without
						// selecting text.
						editor.selectAndReveal(configNameLineOffset, 0);
					}
				}
			}
			((Dialog) getLaunchConfigurationDialog()).close();
		} catch (CoreException | BadLocationException e) {
			CodeDebug.getDefault().log(e);
		}
	}

	private int findConfigurationNameLineOffset(IDocument document, String configurationName) throws BadLocationException {
		// Matches "name", then anything, then the quoted literal name on one line, e.g. "Run App"
		// matches the line "name": "Run App", and also "name": "Run App 2"; Pattern.quote keeps
		// characters such as parentheses literal.
		Pattern pattern = Pattern.compile("name.*" + Pattern.quote(configurationName));
		// Scans from the top line by line and returns the start offset of the first matching line.
		for (int line = 0; line < document.getNumberOfLines(); line++) {
			IRegion lineRegion = document.getLineInformation(line);
			String lineContents = document.get(lineRegion.getOffset(), lineRegion.getLength());
			Matcher matcher = pattern.matcher(lineContents);
			if (matcher.find()) {
				return lineRegion.getOffset();
			}
		}
		// No line matched; handleConfigure then leaves the caret where it is.
		return -1;
	}

	/**
	 * Touches every direct Text child of the tab group composite; skipped when that composite was
	 * not found or is already disposed.
	 */
	private void enableNameControl(boolean enable) {
		// Reach out to the parent tab group, find the name text-field and
		// set whether it is enabled and editable.
		if (tabGroupComposite != null && !tabGroupComposite.isDisposed()) {
			for (Control control : tabGroupComposite.getChildren()) {
				if (control instanceof Text) {
					Text nameControl = (Text) control;
					nameControl.setEnabled(enable);
					nameControl.setEditable(enable);
				}
			}
		}
	}

	private List<String> getOpenedProjectNames() {
		// Closed projects are skipped, so only open projects can be offered or chosen.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<String> openedProjects = new ArrayList<>();
		for (IProject project : projects) {
			if (project.isOpen()) {
				openedProjects.add(project.getName());
			}
		}
		return openedProjects;
	}

	/**
	 * Marks the working copy with the debug UI's private attribute, which hides it from
	 * configuration lists, saves it to get a stored configuration, and deletes that in a system
	 * job scheduled 500 ms later.
	 */
	private void deleteConfiguration(ILaunchConfigurationWorkingCopy configuration, boolean closeDialog) {
		configuration.setAttribute("org.eclipse.debug.ui.private", true);
		try {
			ILaunchConfiguration config = configuration.doSave();
			Job deleteConfigJob = new Job("") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						config.delete();
					} catch (CoreException e) {
						CodeDebug.getDefault().log(e);
					}
					// Returns OK even when deletion failed; the failure is only logged.
					return Status.OK_STATUS;
				}
			};
			deleteConfigJob.setUser(false);
			// As a system job it does not appear in the progress views.
			deleteConfigJob.setSystem(true);
			// With the 500 ms delay, the dialog close below is issued before the delete can start.
			deleteConfigJob.schedule(500);
			if (closeDialog) {
				((Dialog) getLaunchConfigurationDialog()).close();
			}
		} catch (CoreException e) {
			// If saving fails, nothing is scheduled and the dialog is not closed.
			CodeDebug.getDefault().log(e);
		}
	}
}

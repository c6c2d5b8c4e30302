/*
 * Lets the user pick a target path, checks it as they type, and on finish writes a JSON export
 * file in a background job. Typing in the text field, or choosing a file with Browse, makes the
 * wizard container query isPageComplete again, which runs doValidate and then validateLocation.
 * finish turns the text into a path ending in .json before the job starts. The job asks the engine
 * for the installed extensions and the workspace settings path. It then writes an object holding
 * an "extensions" array of id and enabled pairs, plus the "settings" member copied from the
 * workspace settings file when that member exists.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.extensions.ExportImportExtension;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.ui.CodeUI;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SettingsExportWizardPage extends WizardPage {

	/**
	 * FILTER is the pattern shown in the file dialog; EXTENSION is compared without regard to case
	 * and appended by getFileName.
	 */
	private static final String FILTER = "*.json";
	private static final String EXTENSION = "json";

	private Button browseButton;
	private Text fileNameText;

	/**
	 * Any edit makes the container ask isPageComplete again, so the Finish button follows the
	 * current text.
	 */
	private final class FileNameTextModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			getContainer().updateButtons();
		}
	}

	private final class BrowseButtonSelection extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			try {
				// syncExec runs the dialog on the UI thread and blocks this listener until the
				// dialog closes.
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {

						String selectedFile = showExportDialog();
						// A cancelled dialog gives null, so the text already in the field is kept.
						if (selectedFile == null) {
							return;
						}

						fileNameText.setText(selectedFile);
					}
				});

			} catch (Exception ex) {
				// Errors are only logged and never reach the wizard, so the page stays open and
				// usable.
				CodeUI.getDefault().log(
						new Status(IStatus.ERROR,
								"com.privavik.eclipse.code.ui",
								"Un expected error while exporting file", ex));
			}
		}
	}

	protected SettingsExportWizardPage() {
		super("Export Settings");
		setTitle("Export CodeMix Settings");
		setDescription("Export CodeMix Settings file to the local system");
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		// Three columns: the label, a text field that takes the spare width, and the Browse
		// button.
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);

		// Output file group
		Label labelFile = new Label(container, SWT.NULL);
		labelFile.setText("To file:");
		labelFile.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		fileNameText = new Text(container, SWT.BORDER);

		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fileNameText.setLayoutData(gd);
		fileNameText.addModifyListener(new FileNameTextModifyListener());
		browseButton = new Button(container, SWT.PUSH);
		browseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new BrowseButtonSelection());

		// The shell is resized to the size computed for a 500 by 300 hint each time the control is
		// created.
		Point size = getShell().computeSize(500, 300);
		getShell().setSize(size);
		setControl(container);
	}

	@Override
	public boolean isPageComplete() {
		// A blank field returns false without validating, so no error message is set for it.
		if (fileNameText.getText() != null && !fileNameText.getText().isEmpty())
			return doValidate(fileNameText.getText());
		return false;
	}

	/**
	 * Opens a save dialog limited to *.json; setOverwrite(true) asks the user to confirm before an
	 * existing file is chosen, and the method returns the chosen path or null.
	 */
	private String showExportDialog() {

		FileDialog dialog = new FileDialog(Display.getDefault()
				.getActiveShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { FILTER });
		dialog.setFilterIndex(0);
		dialog.setOverwrite(true);
		dialog.setText("Export File");

		String path = dialog.open();
		if (path == null) {
			return null;
		}

		return path;
	}

	/**
	 * Returns true at once so the wizard closes; the export runs later in a job, and its failures
	 * appear only in the log.
	 */
	public boolean finish() {
		// The path is resolved here on the UI thread, because the job runs on a worker thread
		// where the SWT text widget can't be read.
		final File targetFile = getFileName();

		try {

			Job exportJob = new Job("Export CodeMix Settings") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {

					try {

						// Waits at most 15 seconds; a timeout throws into the catch below and no
						// file is written.
						List<InstalledExtension> extensionsList = EngineService
								.getEngine().getInstalledExtensions()
								.get(15, TimeUnit.SECONDS);

						// Internal extensions are left out; each remaining one is reduced to its
						// id and its enabled flag.
						List<ExportImportExtension> extensions = extensionsList
								.stream().filter(next -> !next.isInternal())
								.map(next -> {
									return new ExportImportExtension(
											next.getId(), next.isEnabled());
								}).collect(Collectors.toList());

						// get the current workspace settings file
						String path = EngineService.getEngine()
								.getWorkspaceSettingsJSONPath()
								.get(5, TimeUnit.SECONDS);

						File originalSettingsFile = new Path(path).toFile();

						JsonObject exportData = new JsonObject();

						// add extensions to list
						exportData.add("extensions", JsonUtil
								.toJsonElement(extensions));

						// If no settings object can be read, or it lacks a "settings" member, the
						// export holds only the extensions array.
						JsonObject settings = JsonUtil
								.readJsonFromFile(originalSettingsFile);

						if (settings != null && settings.has("settings")) {
							exportData.add("settings",
									settings.get("settings").getAsJsonObject());
						}

						// The false flag means the target is overwritten, not appended to; this
						// overload uses the platform default charset.
						FileUtils.write(targetFile,
								JsonUtil.toJson(exportData, true), false);
					} catch (Exception e) {
						CodeUI.getDefault()
								.log(
										new Status(IStatus.ERROR,
												"com.privavik.eclipse.code.ui",
												"Error exporting file", e));
					}

					// The job status stays OK even after a logged failure, so the job framework
					// shows no error.
					return Status.OK_STATUS;
				}
			};

			exportJob.schedule();
		} catch (Throwable t) {
			CodeUI.getDefault().log(
					new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui",
							"Unexpected error exporting file", t));
		}

		return true;
	}

	/**
	 * Examples: "a.JSON" is kept as it is, "a" becomes "a.json", and "a.txt" becomes "a.txt.json",
	 * because addFileExtension appends rather than replaces.
	 */
	private File getFileName() {

		Path path = new Path(fileNameText.getText());

		if (path.getFileExtension() != null
				&& path.getFileExtension().compareToIgnoreCase(EXTENSION) == 0) {
			return path.toFile();
		}

		return path.addFileExtension(EXTENSION).toFile();
	}

	protected boolean doValidate(String dirLocation) {
		// The old message is cleared first, so only errors from this check decide the result.
		setErrorMessage(null);

		return validateLocation(dirLocation);
	}

	/**
	 * Returns true only if neither check set a message; when both fail, the permission message
	 * replaces the first one.
	 */
	public boolean validateLocation(String dirLocation) {
		File location = new File(dirLocation);
		if (location.isDirectory()) {
			setErrorMessage("Location is not a valid file");
		}
		if (!validateAccess(location)) {
			setErrorMessage("Have no writting permissions to specified directory");
		}

		if (getErrorMessage() == null)
			return true;
		return false;
	}

	private boolean validateAccess(File location) {
		// Walks up to the nearest ancestor that exists, so a file not yet created is judged by the
		// folder that would hold it. A bare relative name such as "out.json" that doesn't exist
		// has no parent, so it ends at null and fails.
		while (location != null && !location.exists()) {
			location = location.getParentFile();
		}
		if (location == null)
			return false;
		return Files.isWritable(location.toPath());
	}

}

/*
 * Reads a JSON file chosen by the user and, in background jobs, installs the extensions it lists,
 * applies its settings to the workspace scope, then disables the extensions it marks as disabled.
 * finish schedules ImportSettingsJob, which waits for the engine, downloads listed extensions that
 * are available and not yet installed, and blocks until the extensions service reports that
 * management has ended. It then passes the settings to ImportSettingsWithRetry, which schedules
 * DisableExtensionsJob only after the settings are applied. Without a "settings" member,
 * DisableExtensionsJob is scheduled directly. The field, the Browse button and the validation
 * match the export page, but check that the file exists and is readable.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.extensions.AvailableExtension;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.IExtensionsListener;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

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

public class SettingsImportWizardPage extends WizardPage {

	/**
	 * Waits for the engine, then sends every top-level setting as a workspace-scope change, trying
	 * again after a failure.
	 */
	private static class ImportSettingsWithRetry extends Job {

		private final JsonObject settings;
		/**
		 * Counts send attempts only; waiting for the engine doesn't use one.
		 */
		private int retry = 0;
		private Job disableExtensionsJob;

		private ImportSettingsWithRetry(JsonObject settings,
				Job disableExtensionsJob) {
			super("Import settings with retry");
			this.settings = settings;
			this.disableExtensionsJob = disableExtensionsJob;
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// Polls once a second until the engine is ready; these rounds have no limit.
			if (!EngineService.getEngine().isReady()) {
				schedule(1000);
				return Status.OK_STATUS;
			}

			// engine is ready; stop once the retry attempts are used up
			if (retry >= 3) {
				return Status.OK_STATUS;
			}

			retry++;
			SettingsToChange toChange = new SettingsToChange();
			toChange.setSet(new HashMap<String, JsonElement>());
			// The unset list stays empty, so an import only adds or overwrites keys and never
			// removes existing ones.
			toChange.setUnset(new ArrayList<String>());

			SettingsScope scope = new SettingsScope();
			scope.setScope(SettingsScope.Scope.workspace);

			// Each top-level member is copied under its own key; for example {"settings":{"k":4}}
			// gives the set map {"k":4}. A file without a "settings" object fails here, but
			// callers create this job only when that member exists.
			JsonObject settingsObject = settings.get("settings")
					.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entrySet = settingsObject
					.entrySet();
			for (Map.Entry<String, JsonElement> nextSetting : entrySet) {
				toChange.getSet().put(nextSetting.getKey(),
						nextSetting.getValue());
			}

			try {
				// The call is asynchronous, so run returns at once. Success schedules the disable
				// job 1.5 seconds later and shows a notice; a failed future schedules this job
				// again.
				EngineService
						.getEngine()
						.setSettings(scope, toChange)
						.thenAccept(
								_void -> {
									disableExtensionsJob.schedule(1500);
									NotificationManager
											.getInstance()
											.show(IStatus.INFO, null,
													"Settings has been imported",
													new IMessageCommand[0]);
								}).exceptionally(e -> {
							schedule(1500);
							return null;
						});
			} catch (Exception e) {
				// A synchronous failure is retried the same way and uses up an attempt just like a
				// failed future.
				schedule(1500);
			}

			return Status.OK_STATUS;
		}
	}

	private static final String FILTER = "*.json";
	private static final String EXTENSION = "json";

	private Button browseButton;
	private Text fileNameText;

	private final class FileNameTextModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			getContainer().updateButtons();
		}
	}

	private final class BrowseButtonSelection extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			try {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						// This opens an OPEN-style dialog, so only files that already exist can be
						// picked.
						String selectedFile = showExportDialog();
						if (selectedFile == null) {
							return;
						}

						fileNameText.setText(selectedFile);
					}
				});

			} catch (Exception ex) {
				CodeUI.getDefault().log(
						new Status(IStatus.ERROR,
								"com.privavik.eclipse.code.ui",
								"Un expected error while importing file", ex));
			}
		}
	}

	protected SettingsImportWizardPage() {
		super("Import Settings");
		setTitle("Import CodeMix Settings and Extensions");
		setDescription("Import settings and extensions file from the local system");
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);

		// Input file group
		Label labelFile = new Label(container, SWT.NULL);
		labelFile.setText("From file:");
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

		Point size = getShell().computeSize(500, 300);
		getShell().setSize(size);
		setControl(container);
	}

	@Override
	public boolean isPageComplete() {
		// A blank field gives false without setting an error message.
		if (fileNameText.getText() != null && !fileNameText.getText().isEmpty())
			return doValidate(fileNameText.getText());
		return false;
	}

	private String showExportDialog() {
		FileDialog dialog = new FileDialog(Display.getDefault()
				.getActiveShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { FILTER });
		dialog.setFilterIndex(0);
		dialog.setOverwrite(true);
		dialog.setText("Import File");

		String path = dialog.open();
		if (path == null) {
			return null;
		}

		return path;
	}

	/**
	 * Returns true at once; the import runs in the background and its results appear only as log
	 * entries and notifications.
	 */
	public boolean finish() {
		// The file read is normalized: "data" becomes "data.json" and "x.txt" becomes
		// "x.txt.json", while the validation checked the raw text.
		final File sourceFile = getFileName();
		final ImportSettingsJob importJob = new ImportSettingsJob(sourceFile);
		importJob.schedule();
		return true;
	}

	private File getFileName() {
		Path path = new Path(fileNameText.getText());
		if (path.getFileExtension() != null
				&& path.getFileExtension().compareToIgnoreCase(EXTENSION) == 0) {
			return path.toFile();
		}
		return path.addFileExtension(EXTENSION).toFile();
	}

	protected boolean doValidate(String dirLocation) {
		setErrorMessage(null);
		return validateLocation(dirLocation);
	}

	/**
	 * A missing path or a folder sets the first message. For a missing path the access check looks
	 * at the nearest existing ancestor, so the message is replaced only if that folder is
	 * unreadable.
	 */
	public boolean validateLocation(String dirLocation) {
		File location = new File(dirLocation);
		if (location.isDirectory() || !location.exists()) {
			setErrorMessage("Location is not a valid file");
		}
		if (!validateAccess(location)) {
			setErrorMessage("Have no reading permissions to specified file");
		}
		if (getErrorMessage() == null) {
			return true;
		}
		return false;
	}

	private boolean validateAccess(File location) {
		// Walks up to the nearest ancestor that exists; a relative name with no existing ancestor
		// ends at null and fails.
		while (location != null && !location.exists()) {
			location = location.getParentFile();
		}
		if (location == null) {
			return false;
		}
		return Files.isReadable(location.toPath());
	}

	/**
	 * Disables the given extension ids through the extensions service once CodeService reports it
	 * is ready.
	 */
	class DisableExtensionsJob extends Job {

		private final List<String> extensions;

		private DisableExtensionsJob(List<String> extToDisable) {
			super("Disable extensions job");
			this.extensions = extToDisable;
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// The list is null when the file had no "extensions" member; then nothing is disabled.
			if (extensions != null && !extensions.isEmpty()) {
				CodeService.getService().runWhenReady(
						() -> {
							ExtensionsService.getInstance().disableExtensions(
									extensions);
						});
			}

			return Status.OK_STATUS;
		}

	}

	/**
	 * Runs the whole import and listens to the extensions service, so it can wait for a download
	 * batch to finish.
	 */
	private class ImportSettingsJob extends Job implements
			IExtensionsListener {

		private File sourceFile;
		/**
		 * MUTEX guards managementEnded, which is shared between this job's thread and the thread
		 * that calls extensionsManagementEnded.
		 */
		private final Object MUTEX = new Object();
		private boolean managementEnded;
		private List<String> extToDisable = null;
		/**
		 * Ensures the wait is logged only on the first round, and the resume message only after a
		 * wait was logged.
		 */
		private boolean loggedWaiting = false;

		public ImportSettingsJob(File sourceFile) {
			super("Import CodeMix Settings");
			this.sourceFile = sourceFile;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			if (!EngineService.getEngine().isReady()) {
				if (!loggedWaiting) {
					loggedWaiting = true;
					CodeUI.getDefault().log(
							"Settings and extensions import started,"
									+ " however Engine is not ready; "
									+ "will wait...", IStatus.INFO);
				}
				schedule(1000);
				return Status.OK_STATUS;
			}
			if (loggedWaiting) {
				CodeUI.getDefault().log(
						"Settings and extensions import will now"
								+ " resume as the Engine is ready",
						IStatus.INFO);
			}
			// The listener is registered before any download starts, so the end event can't arrive
			// unheard; the finally block removes it.
			ExtensionsService.getInstance().registerExtensionsListener(this);
			try {
				// A file that can't be read as JSON throws here or at the first has call, and the
				// whole import is only logged.
				JsonObject settings = JsonUtil.readJsonFromFile(sourceFile);

				if (settings.has("extensions")) {
					JsonArray array = settings.get("extensions")
							.getAsJsonArray();

					// Maps id to enabled flag; a repeated id keeps its last entry, and an entry
					// lacking "id" or "enabled" aborts the import.
					Map<String, Boolean> extensions = new HashMap<>();
					for (int i = 0; i < array.size(); i++) {
						JsonObject element = array.get(i).getAsJsonObject();
						extensions.put(element.get("id").getAsString(), element
								.get("enabled").getAsBoolean());
					}
					// remove not available extensions
					List<String> notAvailable = new ArrayList<>();
					// Waits up to 15 and 25 seconds; a timeout aborts the whole import through the
					// catch below.
					List<AvailableExtension> availableExtensions = ExtensionsService
							.getInstance().getAvailableExtensions()
							.get(15, TimeUnit.SECONDS);
					Set<InstalledExtension> installedExtensions = ExtensionsService
							.getInstance().getInstalledExtensions(false)
							.get(25, TimeUnit.SECONDS);

					// Taken from the full map, before any filtering, so ids marked disabled stay
					// in this list even if they are unavailable or already installed.
					extToDisable = extensions
							.entrySet()
							.stream()
							.filter(x -> {
								return !x.getValue();
							}).map(x -> {
								return x.getKey();
							})
							.collect(Collectors.toList());

					if (availableExtensions != null) {
						List<String> availableExtIds = new ArrayList<String>();
						for (AvailableExtension availableExt : availableExtensions) {
							// Available ids are built as provider plus "." plus id; for example
							// provider "p" and id "x" give "p.x", the form the file's ids must
							// match.
							String id = availableExt.getProvider() + "."
									+ availableExt.getId();
							availableExtIds.add(id);
						}
						for (String next : extensions.keySet()) {
							if (!availableExtIds.contains(next)) {
								notAvailable.add(next);
							}
						}
						// Unavailable ids are collected first and removed afterwards, so the key
						// set isn't changed while it is being iterated.
						for (String next : notAvailable) {
							extensions.remove(next);
						}
					}
					if (installedExtensions != null) {
						// remove already installed extensions
						for (InstalledExtension next : installedExtensions) {
							// Already installed ids are dropped, so only missing extensions are
							// downloaded.
							extensions.remove(next.getId());
						}
					}
					if (!extensions.isEmpty()) {
						List<String> extensionsToDownload = extensions
								.keySet()
								.stream()
								.collect(Collectors.toCollection(ArrayList::new));
						// Reset before the download, so a true value left from an earlier event
						// can't end this wait early.
						synchronized (MUTEX) {
							managementEnded = false;
						}
						ExtensionsService.getInstance().downloadExtensions(
								extensionsToDownload);
						synchronized (MUTEX) {
							// The loop guards against spurious wakeups; it has no timeout, so the
							// job stays blocked until the end event arrives.
							while (!managementEnded) {
								MUTEX.wait();
							}
						}
					}
					if (!notAvailable.isEmpty()) {
						// Each unavailable id gets its own log entry and its own notification.
						for (String next : notAvailable) {
							String message = MessageFormat
									.format("Extension {0} is not available to download and install",
											next);
							CodeUI.getDefault().log(
									new Status(IStatus.INFO,
											"com.privavik.eclipse.code.ui", message));
							NotificationManager.getInstance()
									.show(IStatus.INFO, null, message,
											new IMessageCommand[0]);
						}

					}
				}

				// create disable extensions job

				Job disableExtensions = new DisableExtensionsJob(extToDisable);

				// import settings first if present, then disable extensions

				if (settings.has("settings")) {
					Job job = new ImportSettingsWithRetry(settings,
							disableExtensions);
					job.schedule(1500);
					// join keeps this job, and its listener registration, alive until the
					// scheduled job finishes.
					job.join();
				} else {

					disableExtensions.schedule(1500);
					disableExtensions.join();
				}

			} catch (Exception e) {
				CodeUI.getDefault().log(
						new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui",
								"Error importing file", e));
			} finally {
				ExtensionsService.getInstance().unregisterExtensionsListener(
						this);
			}
			return Status.OK_STATUS;
		}

		/**
		 * Only the management-ended event matters to the import; the other callbacks do nothing.
		 */
		@Override
		public void extensionsInstallFailed(String errorMessage) {
		}

		@Override
		public void extensionsUninstalled(List<InstalledExtension> uninstalledExt) {
		}

		@Override
		public void extensionsInstalled(InstalledExtension extension) {
		}

		@Override
		public void extensionsUninstallFailed(List<InstalledExtension> failed) {
		}

		@Override
		public void extensionsInstallStarted(List<String> publisherAndIDs) {
		}

		@Override
		public void extensionsManagementStarting() {
		}

		@Override
		public void extensionsManagementEnded() {
			// notifyAll wakes the run thread waiting on MUTEX after the download request.
			synchronized (MUTEX) {
				managementEnded = true;
				MUTEX.notifyAll();
			}
		}
	}

}

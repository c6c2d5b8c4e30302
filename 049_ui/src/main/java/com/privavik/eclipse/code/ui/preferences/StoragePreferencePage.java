/*
 * Builds a preference page where the user picks three storage directories: global data, the
 * Terminal+ tool cache and extensions. Each is edited through a BrowseLocationComposite with a
 * use-default checkbox, a text field and a browse button. init must run before createContents,
 * because it reads the stored paths from the configuration-scope node and decides each checkbox's
 * starting state. Every text change revalidates all three paths together through doValidatePage.
 * performOk turns the extensions placeholder into a real directory, skips writing when nothing
 * differs from what is stored, and otherwise creates the directories and flushes the three keys
 * back to the same node.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

public class StoragePreferencePage extends PreferencePage
		implements IWorkbenchPreferencePage {
	/**
	 * Shown in the extensions field instead of a real path when the default is selected;
	 * validatePath accepts it without touching the file system, and performOk replaces it with
	 * CodeCore.getDefaultExtensionsDirectory() before saving.
	 */
	private static final String INSTALL_DIR_DEFAULT = "<InstallDir>/extensions";
	private boolean useDefaultLocation;
	private BrowseLocationComposite locationComposite;
	private String dataLocation;
	private IEclipsePreferences preferences;
	protected boolean useDefaultLocationStore;
	protected Text folderLocationStore;
	private BrowseLocationComposite locationCompositeStore;
    private String dataLocationStore;
	private String dataLocationExtensions;
	private boolean useDefaultLocationExtensions;
	private BrowseLocationComposite locationExtensionsComposite;

	@Override
	public void init(IWorkbench workbench) {
		// Configuration scope keeps these keys per installation rather than per workspace;
		// performOk writes back to this same node.
		preferences = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.core");
		String userHome = System.getProperty("user.home");
		String eclipseDir = getEclipseInstallationDir();
		// getEclipseInstallationDir returns null when the install URL cannot become a URI, so the
		// extensions fallback then sits under the user home instead.
		eclipseDir = eclipseDir == null ? userHome : eclipseDir;
		// When a key is absent, the fallback is a folder under the base directory, e.g. a user
		// home of /home/ann gives /home/ann/.codemix on Linux.
		dataLocation = preferences.get("codemix.data.location.core",
				addCodeMixDir(userHome, ".codemix"));
		dataLocationStore = preferences.get("codemix.data.location.terminal",
				addCodeMixDir(userHome, ".codemix-store"));
		dataLocationExtensions = preferences.get(
				"codemix.data.location.extensions",
				addCodeMixDir(eclipseDir, "extensions"));
		// Each checkbox starts checked only when the stored or fallback path equals CodeCore's
		// default string exactly; a path that differs only by a trailing separator leaves it
		// unchecked.
		useDefaultLocation = CodeCore.getDefaultCoreStorageLocation()
				.equals(dataLocation);
		useDefaultLocationStore = CodeCore.getDefaultTerminalStorageLocation().equals(dataLocationStore);
		useDefaultLocationExtensions = CodeCore
				.getDefaultExtensionsDirectory()
				.equals(dataLocationExtensions);
	}


	/**
	 * Path.append joins the segments and toOSString renders them with the platform separator, so
	 * "C:/Users/ann" plus ".codemix" yields "C:\Users\ann\.codemix" on Windows.
	 */
	private String addCodeMixDir(String location, String codemixDir) {
		Path pathLocation = new Path(location);
		return pathLocation.append(codemixDir).toOSString();
	}


	@Override
	protected Control createContents(Composite parent) {
		UIHelper uiHelper = UIHelper.getInstance();
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().create());
		Label titlelbl = uiHelper.createPageSectionTitle(container,
				"CodeMix Global Storage");
		titlelbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.CENTER).indent(0, 6).create());
		String storageDescription = "Configure where CodeMix stores global data such as cache and live chat history";
		Label descriptionLbl = new Label(container, SWT.WRAP);
		descriptionLbl.setText(storageDescription);
		descriptionLbl.setLayoutData(
				GridDataFactory.fillDefaults().hint(300, -1).create());
		locationComposite = new BrowseLocationComposite(container, dataLocation, useDefaultLocation, Storage.Global);
		locationComposite.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).create());
		titlelbl = uiHelper.createPageSectionTitle(container,
				"CodeMix Terminal+ Area");
		titlelbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.CENTER).indent(0, 16).create());
		storageDescription = "Configure where CodeMix caches command line tool versions for NPM and Node as part of interactions with Terminal+. Choose a location that your user account has permissions to write and execute programs.";
		descriptionLbl = new Label(container, SWT.WRAP);
		descriptionLbl.setText(storageDescription);
		descriptionLbl.setLayoutData(
				GridDataFactory.fillDefaults().hint(300, -1).create());

		locationCompositeStore = new BrowseLocationComposite(container,
				dataLocationStore, useDefaultLocationStore, Storage.Terminal);
		locationCompositeStore.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).create());
		titlelbl = uiHelper.createPageSectionTitle(container,
				"CodeMix Extensions");

		titlelbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.CENTER).indent(0, 16).create());
		storageDescription = "Configure where CodeMix stores its extensions. Choose a location that your user account has permissions to write and execute programs.";
		descriptionLbl = new Label(container, SWT.WRAP);
		descriptionLbl.setText(storageDescription);
		descriptionLbl.setLayoutData(
				GridDataFactory.fillDefaults().hint(300, -1).create());

		// With the default selected, the extensions field shows the placeholder text rather than
		// the resolved directory.
		locationExtensionsComposite = new BrowseLocationComposite(container,
				useDefaultLocationExtensions ? INSTALL_DIR_DEFAULT
						: dataLocationExtensions,
				useDefaultLocationExtensions, Storage.Extensions);
		locationExtensionsComposite.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).create());

		return container;
	}

	/**
	 * Clearing the message first is required, since validateLocation decides by whether any error
	 * message is set and a stale one would fail every path. The && chain stops at the first
	 * invalid path, leaving that path's message on the page.
	 */
	protected void doValidatePage(String dirLocation) {
		setErrorMessage(null);
		setValid(validatePath(locationComposite.getFolderLocation())
				&& validatePath(locationCompositeStore.getFolderLocation())
				&& validatePath(locationExtensionsComposite.getFolderLocation()));

	}

	private boolean validatePath(String dirLocation) {
		return INSTALL_DIR_DEFAULT.equals(dirLocation) || validateLocation(dirLocation);
	}

	/**
	 * Either check may set a message, and the result is true only when none is set, so this relies
	 * on the message having been cleared beforehand, as doValidatePage does.
	 */
	public boolean validateLocation(String dirLocation) {
		File location = new File(dirLocation);
		if (location.isFile()) {
			setErrorMessage("Location is not a valid directory");
		}
		if (!validateAccess(location)) {
			setErrorMessage("Have no writting permissions to specified directory");
		}
		if (getErrorMessage() == null) {
			return true;
		}
		return false;
	}


	/**
	 * Judges a directory that does not exist yet by its nearest existing ancestor: for
	 * /data/new/dir with only /data present, it tests whether /data is writable. It returns false
	 * when that ancestor is a file, or when no ancestor exists, as for a relative name like
	 * "cache" that is missing from the working directory.
	 */
	private boolean validateAccess(File location) {
		// walk up to the nearest existing ancestor
		while (location != null && !location.exists()) {
			location = location.getParentFile();
		}
		if (location != null && !location.isFile()) {
			return Files.isWritable(location.toPath());
		}
		return false;

	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		locationComposite.setDefaults();
		locationCompositeStore.setDefaults();
		locationExtensionsComposite.setDefaults();
	}

	@Override
	public boolean performOk() {
		String folderLocationExtensions = locationExtensionsComposite
				.getFolderLocation();
		// The placeholder is resolved before comparing, so keeping the default extensions setting
		// matches a missing key, whose comparison fallback is that same directory.
		if (INSTALL_DIR_DEFAULT.equals(folderLocationExtensions)) {
			folderLocationExtensions = CodeCore.getDefaultExtensionsDirectory();
		}
		// When all three equal what is stored, or CodeCore's defaults where a key is missing,
		// nothing is written and no directory is created.
		if (locationCompositeStore.getFolderLocation()
				.equals(preferences.get("codemix.data.location.terminal",
						CodeCore.getDefaultTerminalStorageLocation()))
				&& locationComposite.getFolderLocation()
						.equals(preferences.get("codemix.data.location.core",
								CodeCore.getDefaultCoreStorageLocation()))
				&& folderLocationExtensions.equals(preferences.get(
						"codemix.data.location.extensions",
						CodeCore.getDefaultExtensionsDirectory()))) {
			return true;
		}
		if (isValid()) {
			// Each directory is created before its key is put, so a saved location already exists
			// on disk.
			new File(locationComposite.getFolderLocation()).mkdirs();
			preferences.put("codemix.data.location.core",
					locationComposite.getFolderLocation());
			new File(locationCompositeStore.getFolderLocation()).mkdirs();
			preferences.put("codemix.data.location.terminal",
					locationCompositeStore.getFolderLocation());
			new File(folderLocationExtensions).mkdirs();
			preferences.put("codemix.data.location.extensions",
					folderLocationExtensions);
			// A failed flush is only logged, and the page still reports success.
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				CodeCore.getDefault().log("Error saving CodeMix storage location", e);
			}
			return true;
		}
		return false;
	}

	/**
	 * Converts the platform install URL to a URI so that Paths.get can produce an absolute file
	 * path; null tells init the lookup failed.
	 */
	private String getEclipseInstallationDir() {
		String eclipseDirectory = null;
		try {
			URI uri = URIUtil.toURI(Platform.getInstallLocation().getURL());
			eclipseDirectory = Paths.get(uri).toFile().getAbsolutePath();
		} catch (URISyntaxException e) {
			CodeUI.getDefault().log("Cannot determine eclipse install directory", e);
		}
		return eclipseDirectory;
	}

	/**
	 * For Extensions this returns the placeholder, not a path, so resetting or checking the box
	 * shows the placeholder text; the default branch cannot be reached by the three constants.
	 */
	protected String getLocationDefault(Storage type) {
		switch (type) {
		case Global:
			return CodeCore.getDefaultCoreStorageLocation();
		case Terminal:
			return CodeCore.getDefaultTerminalStorageLocation();
		case Extensions:
			return INSTALL_DIR_DEFAULT;
		default:
			return null;
		}

	}

	/**
	 * Tells each composite which default getLocationDefault supplies.
	 */
	enum Storage {
		Global, Terminal, Extensions
	};

	/**
	 * Keeps folderLocation in step with its text field: typing, browsing and setFolderLcation all
	 * end in the modify listener, so getFolderLocation returns what is displayed.
	 */
	protected class BrowseLocationComposite extends Composite {
		private String folderLocation;
		private Text folderLocationText;
		private Button browseBtn;
		private Button useDefaultCheck;
		private boolean useDefaultLocation;
		private Storage storageType;

		public BrowseLocationComposite(Composite parent, String folderLocation,
				boolean useDefaultLocation, Storage storageType) {
			super(parent, SWT.NONE);
			this.folderLocation = folderLocation;
			this.useDefaultLocation = useDefaultLocation;
			this.storageType = storageType;
			setLayout(GridLayoutFactory.fillDefaults().create());
			createContent();
		}

		private void createContent() {
			useDefaultCheck = new Button(this, SWT.CHECK);
			useDefaultCheck.setText("Use default storage location");
			useDefaultCheck.setLayoutData(
					GridDataFactory.fillDefaults().grab(true, false)
							.align(SWT.FILL, SWT.CENTER).indent(0, 10).create());
			useDefaultCheck.setSelection(useDefaultLocation);
			useDefaultCheck.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Checking the box writes the default into the field, and SWT fires the modify
					// listener on setText, so folderLocation and page validity follow. Unchecking
					// while the field holds the placeholder swaps in the real extensions
					// directory, so the user edits a path rather than the placeholder.
					useDefaultLocation = useDefaultCheck.getSelection();
					if (useDefaultLocation) {
						folderLocationText.setText(getLocationDefault(storageType));
					}
					if (!useDefaultLocation && 
						INSTALL_DIR_DEFAULT.equals(folderLocation)) {
						folderLocationText.setText(CodeCore.getDefaultExtensionsDirectory());
					}
					updateControlsState();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

			});
			Composite locationComposite = new Composite(this, SWT.NONE);
			locationComposite.setLayout(GridLayoutFactory.fillDefaults()
					.numColumns(3).extendedMargins(0, 6, 0, 0).create());
			locationComposite.setLayoutData(
					GridDataFactory.fillDefaults().grab(true, false).create());
			Label folderLbl = new Label(locationComposite, SWT.NONE);
			folderLbl.setText("Location:");
			folderLbl.setLayoutData(
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER)
							.create());

			folderLocationText = new Text(locationComposite, SWT.BORDER);
			folderLocationText.setLayoutData(GridDataFactory.fillDefaults()
					.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			folderLocationText.setText(folderLocation);
			folderLocationText.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					folderLocation = folderLocationText.getText();
					// The placeholder is not a path; doValidatePage skips it.
					doValidatePage(folderLocation);
				}
			});

			browseBtn = new Button(locationComposite, SWT.PUSH);
			browseBtn.setText("Browse...");
			browseBtn.setLayoutData(GridDataFactory.fillDefaults()
					.align(SWT.RIGHT, SWT.CENTER).create());
			browseBtn.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog dialog = new DirectoryDialog(getShell(),
							SWT.NONE);
					// open returns null when the dialog is cancelled, which leaves the location
					// unchanged.
					String selected = dialog.open();
					if (selected != null) {
						folderLocation = selected;
						folderLocationText.setText(folderLocation);
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}

			});
			// Applies the starting checkbox state, so a default location begins with its field and
			// button disabled.
			updateControlsState();
		}

		/**
		 * setText fires the modify listener, which copies the text into folderLocation and
		 * revalidates the page.
		 */
		public void setFolderLcation(String folderLcation) {
			this.folderLocationText.setText(folderLcation);
		}

		public String getFolderLocation() {
			return folderLocation;
		}

		public void updateControlsState() {
			folderLocationText.setEnabled(!useDefaultLocation);
			browseBtn.setEnabled(!useDefaultLocation);
		}

		/**
		 * Unlike the checkbox listener, this always shows getLocationDefault's value, so the
		 * extensions field reverts to the placeholder.
		 */
		public void setDefaults() {
			useDefaultLocation = true;
			useDefaultCheck.setSelection(useDefaultLocation);
			setFolderLcation(getLocationDefault(storageType));
			updateControlsState();
		}
	};
}

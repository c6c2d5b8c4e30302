/*
 * Main TypeScript project property page: it edits which tsconfig.json file the project uses, shows
 * the TypeScript and, when enabled, Angular versions behind the language services, and links to
 * the build path, compiler and formatter pages. Edits to the path text are validated on every
 * change and, when valid, written to projectWorkingCopy. performOk then compares the chosen file
 * with the project's current and detected config files, updates the "tsConfigPath" preference and
 * runs the update job only when that preference changed. The project, working copy and TypeScript
 * project are inherited from CommonTypeScriptPropertyPage, and widgets exist only for projects
 * with the TypeScript facet.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.core.ui.dialog.WorkspaceResourceSelectionDialog;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.facet.TypeScriptFacetHelper;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.AngularVersion;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.osgi.service.prefs.BackingStoreException;

public class TypeScriptPropertyPage extends CommonTypeScriptPropertyPage {

	/**
	 * Holds the project-relative path; stays null when the project has no TypeScript facet, which
	 * validate checks for.
	 */
	private Text configPathText;

	@Override
	public boolean performOk() {
		if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			try {
				// runUpdateJob starts only when applyTsConfigChange reports a preference change; a
				// BackingStoreException skips it and is logged.
				if (applyTsConfigChange()) {
					runUpdateJob();
				}
			} catch (BackingStoreException e) {
				TypeScriptPlugin.getDefault().log(e);
			}
		}
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			// Resets both the working copy and the text field to the detected config file; setting
			// the text also fires the modify listener, which validates the path again.
			IFile defaultConfig = projectWorkingCopy.getDetectedConfigFile();
			projectWorkingCopy.setConfigFile(defaultConfig);
			configPathText.setText(defaultConfig.getProjectRelativePath().toString());
		}
		super.performDefaults();
	}

	@Override
	protected String getDescriptionText() {
		return MessageFormat.format(
				"{0} provides a set of project specific settings related to TypeScript code development.",
				PrivavikProduct.getCurrentProduct().getTitle());
	}

	@Override
	protected Control createContents(Composite parent) {
		// The page's own composite is nested inside the composite returned by the superclass.
		Composite container = new Composite((Composite) super.createContents(parent), SWT.NONE);
		setPageContainer(container);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		container.setLayout(layout);

		if (!TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
			return container;
		}

		createTsConfigGroup(container);

		Group versionGroup = new Group(container, SWT.NONE);
		versionGroup.setText("Version used for language services");
		versionGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		// Two equal-width columns pair each name label with its version text; the Angular row is
		// added only when the project's Angular version is not DISABLED.
		versionGroup.setLayout(new GridLayout(2, true));

		Label versionLabel = new Label(versionGroup, SWT.NONE);
		versionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		versionLabel.setText("TypeScript:");

		Label currentVerionLabel = new Label(versionGroup, SWT.NONE);
		currentVerionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		currentVerionLabel.setText(typeScriptProject.getVersion().getVersion().getOriginalValue());

		if (typeScriptProject.getAngularVersion() != AngularVersion.DISABLED) {
			versionLabel = new Label(versionGroup, SWT.NONE);
			versionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			versionLabel.setText("Angular:");

			currentVerionLabel = new Label(versionGroup, SWT.NONE);
			currentVerionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			currentVerionLabel.setText(typeScriptProject.getAngularVersion().getVersion().getOriginalValue());
		}

		Composite linksContainer = new Composite(container, SWT.NONE);
		linksContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		linksContainer.setLayout(new GridLayout(2, false));

		// Each link is followed by a wrapping description label, filling the two columns of
		// linksContainer row by row.
		createPageLink("Build Path", "com.privavik.eclipse.typescript.buildPathPropertyPage",
				linksContainer);
		Label buildPathLabel = new Label(linksContainer, SWT.WRAP);
		buildPathLabel.setText("Specify files included or excluded from code compilation");

		createPageLink("Compiler", "com.privavik.eclipse.typescript.compilerPreferencePage", linksContainer);
		Label compilerLabel = new Label(linksContainer, SWT.WRAP);
		compilerLabel.setText("Configure your TypeScript compiler");

		createPageLink("Formatter", "com.privavik.eclipse.typescript.formatterPreferencePage",
				linksContainer);
		Label formatterLabel = new Label(linksContainer, SWT.WRAP);
		formatterLabel.setText("Customize TypeScript code formatting");

		return container;
	}

	private void createTsConfigGroup(Composite container) {
		Group configGroup = new Group(container, SWT.NONE);
		configGroup.setText("tsconfig.json");
		configGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		configGroup.setLayout(new GridLayout(3, false));

		Label configLabel = new Label(configGroup, SWT.NONE);
		configLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		configLabel.setText("Path:");

		configPathText = new Text(configGroup, SWT.BORDER);
		configPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		configPathText.setText(projectWorkingCopy.getConfigFile().getProjectRelativePath().toString());
		// Every keystroke revalidates, and the working copy takes the path only once validate
		// passes, so it keeps the last valid file while the text is wrong, e.g. while typing
		// "src/tscon" on the way to "src/tsconfig.json".
		configPathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (validate()) {
					IFile configFile = project.getFile(configPathText.getText());
					projectWorkingCopy.setConfigFile(configFile);
				}
			}
		});

		Button browseButton = new Button(configGroup, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WorkspaceResourceSelectionDialog dialog = new WorkspaceResourceSelectionDialog(
						getShell(), WorkspaceResourceSelectionDialog.Mode.FILE, "Configuration File Selection",
						"Select tsconfig.json file:");
				// The filter shows files only when TypeScriptConfig accepts their name, hides
				// folders named node_modules or bower_components or starting with a dot such as
				// .git, and lets any non-resource element through.
				dialog.addFilter(new ViewerFilter() {
					@Override
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						if (element instanceof IResource) {
							String name = ((IResource) element).getName();
							if (element instanceof IFile) {
								return TypeScriptConfig.isTSConfigLikeName(name);
							} else {
								if ("node_modules".equals(name) || "bower_components".equals(name)
										|| name.startsWith(".")) {
									return false;
								}
								return true;
							}
						}
						return true;
					}
				});
				dialog.setInput(project);
				dialog.open();
				// A result that is not an IFile leaves the text unchanged; a chosen file goes
				// through the modify listener, so it is validated like typed input.
				Object selection = dialog.getFirstResult();
				if (selection instanceof IFile) {
					configPathText.setText(((IFile) selection).getProjectRelativePath().toString());
				}
			}
		});
	}

	private void createPageLink(String linterName, final String pageId, Composite parent) {
		Link linkText = new Link(parent, SWT.NONE);
		linkText.setText(MessageFormat.format("<a>{0}</a>", linterName));
		linkText.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Switching pages needs a FilteredPreferenceDialog; in any other container the
				// link click does nothing.
				IPreferencePageContainer container = getContainer();
				if (container instanceof FilteredPreferenceDialog) {
					((FilteredPreferenceDialog) container).setCurrentPageId(pageId);
				}
			}
		});
	}

	private boolean validate() {
		// The page is marked invalid up front so each early return below leaves it invalid with
		// its error message.
		setValid(false);
		// Without a text field the checks are skipped and the page counts as valid.
		if (configPathText != null) {
			String configRoot = configPathText.getText();
			if (configRoot.isEmpty()) {
				setMessage("Configuration file path is required.", ERROR);
				return false;
			}
			// The checks run in order: empty text, missing member, folder, then a file that loads
			// but is not a valid config; for example "src" naming a folder stops at the folder
			// check.
			IResource member = project.findMember(configRoot);
			if (member == null) {
				setMessage("Specified configuration file does not exist.", ERROR);
				return false;
			}
			if (member instanceof IContainer) {
				setMessage("Specified configuration file is a folder.", ERROR);
				return false;
			}
			// Parsed against the working copy's TypeScript version.
			TypeScriptConfig config = TypeScriptConfig.load((IFile) member,
					projectWorkingCopy.getVersion());
			if (!config.isValid()) {
				setMessage("Specified configuration file is invalid.", ERROR);
				return false;
			}
		}
		setValid(true);
		setMessage(null);
		return true;
	}

	/**
	 * Returns true only when the "tsConfigPath" preference was changed here, which tells performOk
	 * to run the update job.
	 */
	private boolean applyTsConfigChange() throws BackingStoreException {
		ITypeScriptProject tsProject = TypeScriptProjectManager.getManager()
				.getContainer(project)
				.getProject(project);
		IFile previousFile = tsProject.getConfigFile();

		IEclipsePreferences prefs = new ProjectScope(project).getNode("com.privavik.eclipse.typescript");

		IResource newTsConfigFile = project.findMember(configPathText.getText());
		if (newTsConfigFile instanceof IFile) {
			// the path is stored as a key of this node, not as a child node
			if (newTsConfigFile.equals(tsProject.getDetectedConfigFile())
					&& prefs.get("tsConfigPath", null) != null) {
				prefs.remove("tsConfigPath");
				return true;
			}

			// Otherwise any file different from the one in use is stored explicitly, even the
			// detected file when no key existed; an unchanged file returns false with nothing
			// written.
			if (!previousFile.equals(newTsConfigFile)) {
				prefs.put("tsConfigPath", newTsConfigFile.getProjectRelativePath().toString());
				return true;
			}
		}
		// A path that does not resolve to a file also ends here, leaving the preferences as they
		// were.
		return false;
	}

}

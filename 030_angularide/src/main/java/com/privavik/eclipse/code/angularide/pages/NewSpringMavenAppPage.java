/*
 * Builds the wizard page for a new Spring Maven project: its name, Maven group and artifact, and a
 * set of Spring dependencies picked through content assist. The group and artifact fields copy the
 * project name in propertyChanged until the user edits them. The dependency catalogue is fetched
 * asynchronously into the dependencies map, and that same map is handed to the proposal provider.
 * Chosen names are shown as removable chips and kept in selectedDependencies. performFinish
 * resolves them against the catalogue, stores the result in the model and schedules creation.
 * While the page exists, the global content-assist colours are set to white on black, and the
 * saved colours are restored when the page is disposed.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.code.angularide.wizards.model.AbstractStartupDataModelProvider;
import com.privavik.eclipse.code.angularide.wizards.model.IDependencyCallback;
import com.privavik.eclipse.code.angularide.wizards.model.NewSpringMavenAppModelProvider;
import com.privavik.eclipse.code.angularide.wizards.model.SpringDependenciesProvider;
import com.privavik.eclipse.code.angularide.wizards.model.SpringDepsProvider;
import com.privavik.eclipse.core.startup.SpringDependency;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.wizards.IBaseWizardPageFactory;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;

public class NewSpringMavenAppPage extends ModelProjectCreationPageFactory
		implements IBaseWizardPageFactory, INewProjectDataModelProperties {

	/**
	 * Icon id looked up through WebIcon for the remove button on each chip.
	 */
	private static final String CLOSE_ICON = "ionicons:close";
	private Text artifactText;
	/**
	 * These flags stay true until the user edits the artifact or group field. While a flag is
	 * true, propertyChanged copies each new project name into that field.
	 */
	private boolean syncProjectNameAndArtifact = true;
	private boolean syncProjectNameAndGroupId = true;

	/**
	 * Catalogue keyed by dependency name. It starts empty and is filled on the UI thread once the
	 * asynchronous fetch returns, so lookups made before then find nothing.
	 */
	private Map<String, SpringDependency> dependencies = new HashMap<String, SpringDependency>();
	/**
	 * Names currently shown as chips. createDependencyEntry checks this set before building a
	 * widget, so each name can appear only once.
	 */
	private Set<String> selectedDependencies = new HashSet<String>();
	private String[] defaultDependencies;
	private String title;
	private Composite dependenciesComposite;
	private Text dependenciesText;
	private Text configGroupText;
	/**
	 * Content-assist colours found in the global JFace registry before this page overrode them.
	 * The dispose listener restores them.
	 */
	private RGB oldBg;
	private RGB oldFg;
	
	public NewSpringMavenAppPage(Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId, String title,
			String description, String[] defaultDependencies) {
		super(parent, hostDialog, mainPageId);
		this.defaultDependencies = defaultDependencies;
		this.hostDialog = hostDialog;
		this.launchWorkspaceData = hostDialog.getLaunchData();
		this.mainPageId = mainPageId;
		this.title = title;
		this.pageTitleDescText = description;
	}

	@Override
	public void createContents() {
		// Unlike the Angular page, initDataModel runs here before the page composite exists, ahead
		// of any widget that is bound to the model.
		initDataModel();

		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		pageComposite.setLayout(layout);

		createPageContents();

		createButtons();

		pageComposite.layout();

		// Default dependencies become chips only after createPageContents has built
		// dependenciesComposite, and duplicates in the array are skipped. They are chosen by name
		// only, so in performFinish they resolve only if the fetched catalogue contains them.
		for (String dep : defaultDependencies) {
			createDependencyEntry(dep);
		}

		// The JFace colour registry is shared across the workbench, so the colours set in
		// createPageContents are put back when the page is disposed. The foreground is restored
		// only when a background was saved as well.
		pageComposite.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				ColorRegistry colorRegistry;
				if (oldBg != null) {
					colorRegistry = JFaceResources.getColorRegistry();
					colorRegistry.put("CONTENT_ASSIST_BACKGROUND_COLOR", oldBg);
					if (oldFg != null) {
						colorRegistry.put("CONTENT_ASSIST_FOREGROUND_COLOR", oldFg);
					}
				}
			}
		});
		
		isPageContentCreated = true;
		// Fired after isPageContentCreated is set, so the event arrives only once the page is
		// fully built.
		provider.fireModelChange("workspace_list", DataModelEvent.VALID_VALUES_CHG);
	}

	private void createPageContents() {
		Composite contentComposite = toolkit.createComposite(pageComposite, SWT.NONE);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		contentComposite.setLayoutData(data);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginBottom = 0;
		contentComposite.setLayout(layout);

		Label titleLabel = UIHelper.createTitleLabel(contentComposite, SWT.LEFT, toolkit, title);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);

		titleDescLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, pageTitleDescText);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleDescLabel.setLayoutData(data);

		Label projectGroupLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Project");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		projectGroupLabel.setLayoutData(data);

		Label projectNameLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Name:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		projectNameLabel.setLayoutData(data);

		// The project name text is not bound yet at this point. It is bound further down, once
		// artifactText exists.
		Text projectNameText = createProjectNameText(contentComposite);
		propertyWidgetMapping.put("IProjectCreationPropertiesNew.PROJECT_NAME", projectNameText);
		drawRedBorder(projectNameText);

		if (isLoadedFromCustomStartupDialog) {
			createModelWorkspaceSelector(contentComposite, "workspace_list");
		}

		Label configGroupTitleLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit,
				"Configuration");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		configGroupTitleLabel.setLayoutData(data);

		Label configGroupLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Group:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		configGroupLabel.setLayoutData(data);
		configGroupText = UIHelper.createTextbox(contentComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 250;
		configGroupText.setLayoutData(data);
		propertyWidgetMapping.put("groupId", configGroupText);
		synchHelper.synchText(configGroupText, "groupId", null);
		drawRedBorder(configGroupText);

		// Any modification clears the flag, whether typed or set programmatically. propertyChanged
		// compensates for its own programmatic updates.
		configGroupText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				syncProjectNameAndGroupId = false;
			}
		});

		Label artifactLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Artifact:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		artifactLabel.setLayoutData(data);
		artifactText = UIHelper.createTextbox(contentComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 250;
		artifactText.setLayoutData(data);
		propertyWidgetMapping.put("artifactId", artifactText);
		synchHelper.synchText(artifactText, "artifactId", null);
		// Binding the project name is deferred until artifactText exists, so that artifactText can
		// be passed as a dependent control.
		synchHelper.synchText(projectNameText, "IProjectCreationPropertiesNew.PROJECT_NAME", new Control[] { artifactText });
		drawRedBorder(artifactText);

		artifactText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				syncProjectNameAndArtifact = false;
			}
		});

		Label dependenciesLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Dependencies:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		dependenciesLabel.setLayoutData(data);
		// The search box only feeds content assist. Its text is not bound to the model, and each
		// accepted proposal becomes a chip.
		dependenciesText = UIHelper.createTextbox(contentComposite, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 250;
		dependenciesText.setLayoutData(data);

		// spacer for the first column
		new Label(contentComposite, SWT.NONE);
		// Sits beneath the search box and spans the last two columns. RowLayout wraps the chips
		// onto new rows as they are added.
		dependenciesComposite = toolkit.createComposite(contentComposite);
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.widthHint = 250;
		dependenciesComposite.setLayoutData(data);
		dependenciesComposite.setLayout(new RowLayout());

		// The current colours are saved first so the dispose listener can restore them, and then
		// white text on a black background is set. The change applies to every content-assist
		// popup that reads these keys, not only this one.
		ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
		oldBg = colorRegistry.getRGB("CONTENT_ASSIST_BACKGROUND_COLOR");
		oldFg = colorRegistry.getRGB("CONTENT_ASSIST_FOREGROUND_COLOR");
		colorRegistry.put("CONTENT_ASSIST_FOREGROUND_COLOR", new RGB(255, 255, 255));
		colorRegistry.put("CONTENT_ASSIST_BACKGROUND_COLOR", new RGB(0, 0, 0));

		// The provider receives this page and the same map instance that the fetch callback fills,
		// not a copy.
		ContentProposalAdapter adapter = new ContentProposalAdapter(dependenciesText, new TextContentAdapter(),
				new SpringDepsProvider(this, dependencies), null, null);
		adapter.addContentProposalListener(new IContentProposalListener() {
			public void proposalAccepted(IContentProposal proposal) {
				// The proposal's content is used as the dependency name, and the box is cleared
				// for the next search. Accepting a name that is already chosen leaves the chips
				// unchanged.
				createDependencyEntry(proposal.getContent());
				dependenciesText.setText(""); //$NON-NLS-1$
			}
		});

		// Each callback hops to the display thread with asyncExec before it touches the map or
		// opens a dialog, so every write to the map happens on the UI thread.
		SpringDependenciesProvider.getInstance().getDependencies(new IDependencyCallback() {

			@Override
			public void dependenciesObtained(final List<SpringDependency> result) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						for (SpringDependency dep : result) {
							// If two fetched entries share a name, the later one replaces the
							// earlier one.
							dependencies.put(dep.getName(), dep);
						}
					}
				});
			}

			// On failure nothing is added to the map, so performFinish logs every selected name as
			// unresolved and passes no dependency to the model.
			public void obtainingFailed(final Exception e) {
				// The job has logged the failure; tell the user that the selected dependencies cannot be added.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(Display.getDefault().getActiveShell(), "Spring Dependencies",
								"The list of Spring dependencies could not be loaded. Selected dependencies will not be added to the project.");
					}
				});
			}
		});
	}

	@Override
	public void propertyChanged(DataModelEvent event) {
		super.propertyChanged(event);
		if (syncProjectNameAndArtifact && "IProjectCreationPropertiesNew.PROJECT_NAME".equals(event.getPropertyName())) {
			artifactText.setText(model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
			// artifactText.setText raises a Modify event whose listener clears the flag. Setting
			// the flag back to true stops this programmatic copy from counting as a user edit. For
			// example, typing "shop" as the project name writes "shop" into both the artifact and
			// the group field, and both keep following the name until the user types into one of
			// them.
			syncProjectNameAndArtifact = true;
		}
		if (syncProjectNameAndGroupId && "IProjectCreationPropertiesNew.PROJECT_NAME".equals(event.getPropertyName())) {
			configGroupText.setText(model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
			syncProjectNameAndGroupId = true;
		}
	}

	@Override
	public String getWizardPageId() {
		return "NewSpringMavenApp"; //$NON-NLS-1$
	}

	@Override
	public String getMainWizardPageId() {
		return "StartTabMainPage"; //$NON-NLS-1$
	}

	@Override
	public void performFinish() {
		// Only names found in the catalogue are kept. For example, with selected {"web", "jpa"}
		// and only "web" fetched, deps becomes [web] and "jpa" is logged.
		List<SpringDependency> deps = new ArrayList<SpringDependency>();
		for (String name : selectedDependencies) {
			SpringDependency dep = dependencies.get(name);
			if (dep == null) {
				StartupPlugin.log("Unable to resolve Spring dependency: " + name);
			} else {
				deps.add(dep);
			}
		}

		// The list replaces the dependencies property even when it is empty.
		model.setProperty("dependencies", deps);

		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("MODEL_FROMSTARTUP", model);
		scheduleCreationOperation(attributes);

		if (isLoadedFromCustomStartupDialog) {
			// This has the same workspace branch as the Angular page, so workspace_list must be
			// non-null here as well.
			launchWorkspaceData.workspaceSelected(model.getProperty("workspace_list").toString());
		} else {
			StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
		}
		hostDialog.finish();
	}

	private void createDependencyEntry(String name) {
		// A repeat name returns before any widget is built, so no second chip is created.
		if (selectedDependencies.contains(name)) {
			return;
		}
		Composite entryComposite = toolkit.createComposite(dependenciesComposite);
		entryComposite.setLayout(new GridLayout(2, false));
		// The name is stored on the chip so the remove handler deletes exactly this chip's key
		// from selectedDependencies.
		entryComposite.setData(name);

		entryComposite.setBackground(ColorProvider.getInstance().getColor("BLACK"));

		Label nameLabel = toolkit.createLabel(entryComposite, name);
		nameLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
		nameLabel.setBackground(ColorProvider.getInstance().getColor("BLACK"));
		nameLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		ImageHyperlink removeButton = toolkit.createImageHyperlink(entryComposite, SWT.NO_FOCUS);
		removeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		// Each chip owns its own white close icon of size 12. SWT images hold operating-system
		// resources, so the dispose listener frees the icon when the button is disposed along with
		// the chip.
		final Image image = UIHelper.createIcon(WebIcon.lookupByID(CLOSE_ICON, true), 12, IconColor.white);
		removeButton.setImage(image);
		removeButton.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
		removeButton.setBackground(null);
		removeButton.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		removeButton.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The name is removed before the chip is disposed, so it can be chosen again. The
				// re-layout lets the remaining chips close the gap.
				selectedDependencies.remove(entryComposite.getData());
				entryComposite.dispose();
				dependenciesComposite.layout();
			}

		});

		// Re-laying out the row makes the new chip visible.
		dependenciesComposite.layout();

		// The name is recorded only after its chip exists.
		selectedDependencies.add(name);
	}

	@Override
	protected AbstractStartupDataModelProvider createDataModelProvider() {
		return new NewSpringMavenAppModelProvider(launchWorkspaceData);
	}

	/**
	 * Returns the live set, not a copy, so any change a caller makes alters what performFinish
	 * resolves.
	 */
	public Set<String> getSelectedDependencies() {
		return selectedDependencies;
	}

	@Override
	protected String getProjectTypeName() {
		return "Spring-based web application"; //$NON-NLS-1$
	}

	@Override
	protected String getProgressIconId() {
		return "fontawesome:leaf"; //$NON-NLS-1$
	}

	@Override
	public String getStartupOperationId() {
		return "com.privavik.eclipse.startup.spring.newmavenspringappstartup"; //$NON-NLS-1$
	}

}

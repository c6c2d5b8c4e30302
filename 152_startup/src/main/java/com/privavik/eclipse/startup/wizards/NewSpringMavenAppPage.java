/*
 * Builds the wizard page that collects a project name, a Maven group and artifact, and a set of
 * Spring dependencies, then schedules project creation on finish. createContents lays out the
 * page, adds the default dependency entries and marks the page created. createPageContents binds
 * the text fields to the data model and starts an asynchronous load of the available dependencies
 * into a map from name to dependency. Until the user edits the group or artifact field, each
 * change to the project name is copied into both. Picked names are kept as plain strings and
 * matched against the loaded map only in performFinish, which puts the resolved list on the model
 * before scheduling.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.core.startup.SpringDependency;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.operation.StartupOperation;
import com.privavik.eclipse.startup.wizards.data.AbstractStartupDataModelProvider;
import com.privavik.eclipse.startup.wizards.data.IDependencyCallback;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;
import com.privavik.eclipse.startup.wizards.data.NewSpringMavenAppModelProvider;
import com.privavik.eclipse.startup.wizards.data.SpringDependenciesProvider;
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

/**
 * UI to create new Spring project using Maven
 *
 */
public class NewSpringMavenAppPage extends ModelProjectCreationPageFactory
    implements IBaseWizardPageFactory, INewProjectDataModelProperties {
    
    /**
     * Icon ID looked up once per dependency entry to draw its white remove button.
     */
    private static final String CLOSE_ICON = "ionicons:close";
    private Text artifactText;

    /**
     * Cleared by the artifact field's modify listener so the user's own artifact value stops being
     * overwritten from the project name; propertyChanged sets it back after its own writes.
     */
    private boolean syncProjectNameAndArtifact = true;
    private boolean syncProjectNameAndGroupId = true;
    /**
     * Filled on the UI thread with every loaded dependency, keyed by name; a later dependency with
     * the same name replaces the earlier one. The proposal provider reads it, and so does
     * performFinish.
     */
    private Map<String, SpringDependency> dependencies = new HashMap<String, SpringDependency>();
    /**
     * Names the user has picked, one per name. It can hold names that are not yet in the
     * dependencies map, or never will be.
     */
    private Set<String> selectedDependencies = new HashSet<String>();
    private String[] defaultDependencies;
    private String title;
    private Composite dependenciesComposite;
    private Text dependenciesText;
    private Text configGroupText;
    /**
     * Content-assist colors that were in the global JFace registry before this page changed them;
     * the dispose listener puts them back.
     */
    private RGB oldBg;
    private RGB oldFg;
    
    /**
     * Only stores its arguments and builds no widgets. defaultDependencies must not be null,
     * because createContents loops over it.
     */
    public NewSpringMavenAppPage(Composite parent, final AbstractWelcomeDialog hostDialog, final String mainPageId, String title, String description, String[] defaultDependencies) {
        super(parent, hostDialog, mainPageId);
        this.defaultDependencies = defaultDependencies;
        this.hostDialog = hostDialog;
        this.launchWorkspaceData = hostDialog.getLaunchData();
        this.mainPageId = mainPageId;
        this.title = title;
        this.pageTitleDescText = description;
    }

    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.startup.wizards.IBaseWizardPageFactory#createContents()
     */ 
    public void createContents() {
        // Runs before any widget is built, ahead of the field bindings made in createPageContents.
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
        
        // Runs only after createPageContents has made dependenciesComposite. A name that appears
        // twice in the array gives one entry.
        for(String dependency : defaultDependencies) {
            createDependencyEntry(dependency);
        }
        // The content-assist colors are global, so disposing the page restores the saved values.
        // If no background color was registered, nothing is restored.
        pageComposite.addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                if(oldBg != null) {
                    ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
                    colorRegistry.put("CONTENT_ASSIST_BACKGROUND_COLOR", oldBg);
                    colorRegistry.put("CONTENT_ASSIST_FOREGROUND_COLOR", oldFg);                   
                }
            }
        });
        // Set only once all widgets and default entries exist.
        isPageContentCreated = true;
        provider.fireModelChange("workspace_list", 4);
    }

    
    /**
     * Lays out a three-column grid: labels in column one, fields spanning the other two, headings
     * spanning all three.
     */
    private void createPageContents() {
        Composite contentComposite = toolkit.createComposite(pageComposite, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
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

        //project group
        Label projectGroupLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Project");
        data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        data.horizontalSpan = 3;
        data.verticalIndent = 10;
        projectGroupLabel.setLayoutData(data);

        Label projectNameLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Name:");
        data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        projectNameLabel.setLayoutData(data);
        
        Text projectNameText = createProjectNameText(contentComposite);
        propertyWidgetMapping.put("IProjectCreationPropertiesNew.PROJECT_NAME", projectNameText);
        drawRedBorder(projectNameText);
        
        // The workspace selector is shown only when the page is hosted by the custom startup
        // dialog; performFinish reads its value in the same case.
        if (isLoadedFromCustomStartupDialog) {
            createModelWorkspaceSelector(contentComposite, "workspace_list");
        }
        
        //configuration group
        Label configGroupTitleLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Configuration");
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

        // Any edit, programmatic ones included, turns off copying the project name into the group
        // field.
        configGroupText.addModifyListener(new ModifyListener() {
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
        
        // The artifact field is passed with the project-name binding as a related control.
        synchHelper.synchText(projectNameText, "IProjectCreationPropertiesNew.PROJECT_NAME",
            new Control[]{ artifactText });
        drawRedBorder(artifactText);
        
        artifactText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                syncProjectNameAndArtifact = false;
            }
        });

        //dependencies
        Label dependenciesLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Dependencies:");
        data = new GridData(SWT.LEFT, SWT.TOP, false, false );
        dependenciesLabel.setLayoutData(data);
        
        dependenciesText = UIHelper.createTextbox(contentComposite, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        data = new GridData(SWT.FILL, SWT.TOP, true, false );
        data.horizontalSpan = 2;
        data.widthHint = 250;
        dependenciesText.setLayoutData(data);
        
        // Empty label fills column one so the entry area lines up under the fields.
        new Label(contentComposite, SWT.NONE);
        dependenciesComposite = toolkit.createComposite(contentComposite);
        data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.widthHint = 250;
        dependenciesComposite.setLayoutData(data);
        dependenciesComposite.setLayout(new RowLayout());
        // Switches the global content-assist colors to white on black for the dependency
        // proposals, saving the old values first for the dispose listener.
        ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
        oldBg = colorRegistry.getRGB("CONTENT_ASSIST_BACKGROUND_COLOR");
        oldFg = colorRegistry.getRGB("CONTENT_ASSIST_FOREGROUND_COLOR");
        colorRegistry.put("CONTENT_ASSIST_FOREGROUND_COLOR", new RGB(255,255,255));
        colorRegistry.put("CONTENT_ASSIST_BACKGROUND_COLOR", new RGB(0,0,0));
        
        // The proposal provider gets the same map object that the loader below fills, so
        // dependencies loaded later reach it without rewiring.
        ContentProposalAdapter adapter = new ContentProposalAdapter(dependenciesText, new TextContentAdapter(),
            new SpringDepsProvider(this, dependencies), null, null);
        adapter.addContentProposalListener(new IContentProposalListener() {  
            // An accepted proposal becomes an entry, and the search field is cleared for the next
            // query.
            public void proposalAccepted(IContentProposal proposal) {
                createDependencyEntry(proposal.getContent());
                dependenciesText.setText("");
            }
        });
        
        // Both callback outcomes post their work through asyncExec, so the map is written on the
        // UI thread, where it is also read.
        SpringDependenciesProvider.getInstance().getDependencies(new IDependencyCallback() {
            @Override
            public void dependenciesObtained(final List<SpringDependency> result) {
                Display.getDefault().asyncExec(new Runnable() {
                    
                    @Override
                    public void run() {
                        for(SpringDependency dep : result) {
                            dependencies.put(dep.getName(), dep);
                        }
                    }
                });
            }
            
            @Override
            public void obtainingFailed(Exception e) {
                // The job has logged the failure; tell the user that the selected dependencies cannot be added.
                Display.getDefault().asyncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(),
                        "Spring Dependencies",
                        "The list of Spring dependencies could not be loaded. Selected dependencies will not be added to the project."));
            }
        });
    }

    @Override
    public void propertyChanged(DataModelEvent event) {
        // setText fires the field's modify listener, which clears the flag, so each flag is set
        // back to true; only the user's own edits stop the copying. Example: typing shop as the
        // name writes shop into both artifact and group, and both flags stay true.
        super.propertyChanged(event);
        if (syncProjectNameAndArtifact && "IProjectCreationPropertiesNew.PROJECT_NAME".equals(event.getPropertyName())) {
            artifactText.setText(model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
            syncProjectNameAndArtifact = true;
        }
        if (syncProjectNameAndGroupId && "IProjectCreationPropertiesNew.PROJECT_NAME".equals(event.getPropertyName())) {
            configGroupText.setText(model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
            syncProjectNameAndGroupId = true;
        }
    }
    
    @Override
    public String getWizardPageId() {
        return "NewSpringMavenApp";
    }

    @Override
    public String getMainWizardPageId() {
        return "StartTabMainPage";
    }

    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.startup.wizards.IBaseWizardPageFactory#performFinish()
     */
    public void performFinish() {
        // A name missing from the map, for example because loading failed or has not finished, is
        // logged and left out rather than failing the finish.
        List<SpringDependency> deps = new ArrayList<SpringDependency>();
        for(String name : selectedDependencies) {
            SpringDependency dep = dependencies.get(name);
            if(dep == null) {
                StartupPlugin.log("Unable to resolve Spring dependency: " + name);
            } else {
                deps.add(dep);
            }
        }
        // The resolved list travels to the scheduled operation on the model.
        model.setProperty("dependencies", deps);
        
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("MODEL_FROMSTARTUP", model);
        scheduleCreationOperation(attributes);
        
        // From the custom dialog, the run is handed to the chosen workspace; otherwise the
        // scheduled operations run at once.
        if (isLoadedFromCustomStartupDialog) {
            launchWorkspaceData.workspaceSelected(model.getProperty("workspace_list").toString());
        } else {
            StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
        }
        hostDialog.finish();
    }
    
    /**
     * Adds a removable label for one dependency and records its name as selected. A name that
     * is already selected is ignored, so each name shows one entry.
     */
    private void createDependencyEntry(String dependencyName) {
        if (selectedDependencies.contains(dependencyName)) {
            return;
        }
        final Composite entryComposite = toolkit.createComposite(dependenciesComposite);
        entryComposite.setLayout(new GridLayout(2, false));
        // The name is stored on the entry composite so the remove handler takes out exactly this
        // entry's name.
        entryComposite.setData(dependencyName);
        entryComposite.setBackground(ColorProvider.getInstance().getColor("BLACK"));
        Label nameLabel = toolkit.createLabel(entryComposite, dependencyName);
        nameLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
        nameLabel.setBackground(ColorProvider.getInstance().getColor("BLACK"));
        nameLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        ImageHyperlink removeButton = toolkit.createImageHyperlink(entryComposite, SWT.NO_FOCUS);
        removeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        // Each entry makes its own image, and it is freed when that entry's remove button is
        // disposed.
        final Image image = WebIcon.lookupByID(CLOSE_ICON, true).createImage(IconColor.white, 12);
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
                selectedDependencies.remove(entryComposite.getData());
                // Disposing the composite also disposes the button, which frees its image.
                entryComposite.dispose();
                dependenciesComposite.layout();
            }
        });
        dependenciesComposite.layout();
        // The name is recorded only after its entry is built; the check at the top relies on this
        // set to stop duplicates.
        selectedDependencies.add(dependencyName);
    }

    @Override
    protected AbstractStartupDataModelProvider createDataModelProvider() {
        return new NewSpringMavenAppModelProvider(launchWorkspaceData);
    }
    
    @Override
    public StartupOperation getStartupOperation() {
        return StartupOperation.NEW_SPRING_PROJECT;
    }

    /**
     * @return list of dependencies interested in
     */
    public Set<String> getSelectedDependencies() {
        return selectedDependencies;
    }

    @Override
    protected String getProjectTypeName() {
        return "Spring-based web application";
    }

    @Override
    protected String getProgressIconId() {
        return "fontawesome:leaf";
    }
}

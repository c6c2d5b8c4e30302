/*
 * Builds one preference page for a settings node and keeps its edits until the dialog is
 * confirmed. The constructor sorts the node's settings into ungrouped ones, category groups and
 * optional tab-related settings. createContents then turns each of them into a control from
 * SettingControlFactory. Current values arrive asynchronously from the engine for the page's scope
 * and are pushed into the matching controls on the UI thread. Controls record edits into one
 * shared SettingsToChange, which performOk sends to the engine and announces key by key. Inside a
 * FilteredPreferenceDialog the page also adds a toolbar action that opens the scope's settings
 * JSON file in an editor and then closes the dialog.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.preferences.controls.AbstractSettingControl;
import com.privavik.eclipse.code.ui.preferences.controls.ISettingControl;
import com.privavik.eclipse.code.ui.preferences.controls.MarkdownToStyledText;
import com.privavik.eclipse.code.ui.preferences.controls.SettingControlFactory;
import com.privavik.eclipse.code.ui.preferences.settings.control.EditorDetectIndentationSettingControl;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Implements ISettingsCloseListener so that the open-settings action can close the whole
 * preference dialog once the file is open.
 */
public class SettingsPreferencePage extends PreferencePage implements ISettingsCloseListener {

    
    /**
     * Key that must be among the entry's settings whenever optional settings exist, because
     * createContents calls get() on the search for it without checking.
     */
    private static final String EDITOR_DETECT_INDENTATION = "editor.detectIndentation";
    /**
     * Action id that setVisible uses to avoid adding the toolbar action twice and to find it again
     * for removal.
     */
    private static final String CODEMIX_OPEN_SETTINGS_FILE_ACTION = "codemix.open.settings.file.action";

    /**
     * The node whose settings this page shows; doGroups reads it, and its id names the synthetic
     * category groups.
     */
    private WorkspaceSettingEntry entry;
    /**
     * Synthetic root built by doGroups: its own settings are shown without a group, and its
     * children are the category groups.
     */
    private WorkspaceSettingEntry groups;
    /**
     * Holds the optional settings collected by doGroups and stays null when there are none;
     * createContents, performDefaults and the value loader use null to skip the tab settings
     * combo.
     */
    private WorkspaceSettingEntry optionals;

    /**
     * Toolbar action that opens the JSON file backing the page's scope, either a project file or
     * the engine's workspace file.
     */
    private class OpenSettingsJsonAction extends Action {
        
        /**
         * Closed after the editor is shown; when null, nothing is closed.
         */
        private ISettingsCloseListener closeListener;
        
        public OpenSettingsJsonAction(ISettingsCloseListener closeListener) {
            this.closeListener = closeListener;
        }
        
        @Override
        public void run() {
            IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
            // Only the initial check; doOpenSettingsFile looks the page up again on the UI thread,
            // since the file is opened later.
            if(page == null) {
                return;
            }
            // In folder scope the last segment of the folder path is used as a workspace project
            // name, e.g. "/ws/demo" resolves the project "demo".
            if(scope.getScope() == SettingsScope.Scope.folder) {
                IPath folderPath = new Path(scope.getFolder());
                String projectName = folderPath.lastSegment();
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

                try {
                    IFolder settingsFolder = project.getFolder(".vscode");
                    // The folder is refreshed before creating it, so a folder that exists on disk
                    // but not yet in the workspace is found rather than created again.
                    if(!settingsFolder.exists()) {
                        settingsFolder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
                        if(!settingsFolder.exists()) {
                            settingsFolder.create(true, true, new NullProgressMonitor());
                        }
                    }
                    IFile projectSettingsFile = project.getFile(".vscode/settings.json");
                    // Tests the file on disk, not the workspace resource, and creates it with an
                    // empty JSON object when it is missing, so the editor never opens a missing
                    // file.
                    if(!projectSettingsFile.getLocation().toFile().exists()) {
                        projectSettingsFile.create(new ByteArrayInputStream("{\n}".getBytes("UTF-8")), IFile.NONE, new NullProgressMonitor());
                    }
                    // Refreshes the resource so that the editor sees the file's current content.
                    projectSettingsFile.refreshLocal(IFile.DEPTH_ZERO, new NullProgressMonitor());
                    doOpenSettingsFile(new FileEditorInput(projectSettingsFile));
                } catch (CoreException | UnsupportedEncodingException e) {
                    CodeUI.getDefault().log(e);
                }
            } else {
                // Other scopes ask the engine for the workspace settings path asynchronously and
                // open it as an external file store input rather than a workspace resource.
                EngineService.getEngine().getWorkspaceSettingsJSONPath()
                .thenAccept(path -> {
                    File file = new Path(path).toFile();
                    doOpenSettingsFile(new FileStoreEditorInput(new LocalFile(file)));
                });
            }
        }
        /**
         * Defers to the UI thread with asyncExec because callers may run on the engine's callback
         * thread; an editor already open on the same input is reused instead of opening a second
         * one.
         */
        private void doOpenSettingsFile(IEditorInput input) {
            Display.getDefault().asyncExec(() -> {
                IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
                if(page != null) {
                    IEditorPart editor = page.findEditor(input);
                    if(editor != null) {
                        checkActivateEditor(page, editor, true);
                    } else {
                        try {
                            // The editor is the registry's default for the input's file name.
                            IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().
                                    getDefaultEditor(input.getName());
                            String id = desc.getId();
                            page.openEditor(input, id);
                        } catch (PartInitException e) {
                            CodeUI.getDefault().log(e);
                        }
                    }
                    // Runs whether the editor was found, opened, or failed with a logged
                    // PartInitException, so the dialog closes in every case where a workbench page
                    // exists.
                    if(closeListener != null) {
                        closeListener.close();
                    }
                }
            });
            
        }

        /**
         * Activates the editor only if it is not already the active one, checkActivation is true,
         * and the engine allows activation for the editor's URI; otherwise nothing changes.
         */
        protected void checkActivateEditor(IWorkbenchPage page,
                IEditorPart editor, boolean checkActivation) {
            IEditorPart activeEditor = page.getActiveEditor();
            if (activeEditor == null || !activeEditor.equals(editor)) {
                if (checkActivation
                        && EngineService.getEngine().canActivate(
                                editor.getAdapter(URI.class))) {
                    page.activate(editor);
                }
            }
        }
    }
    
    /**
     * Every control created by addControl, in creation order; value loading, enablement, defaults
     * and dispose all find controls by linear search on the setting key.
     */
    private List<ISettingControl> controls = new ArrayList<>();

    
    /**
     * Selects which settings are read and written, and in folder scope makes addControl skip
     * settings that are not project-scoped.
     */
    private SettingsScope scope;

    /**
     * Shared by all controls, collecting set values and unset keys until performOk; nothing here
     * clears it, so entries keep growing across Apply and Restore Defaults.
     */
    protected SettingsToChange toChange;

    /**
     * Passed to the controls and the description renderer; outside workspace scope performOk casts
     * it to IProject.
     */
    private Object element;

    /**
     * Created by createDescriptionControl and disposed by dispose.
     */
    private Color contentBackgroundColor;

    /**
     * Markdown shown above the controls; null means no description is drawn.
     */
    private String content;

    private ScrolledComposite sc;

    private Combo tabSettingsCombo;

    /**
     * Group layout for the entry id from SettingsTreeService; when not null it overrides setting
     * categories and reverses the group sort order.
     */
    private SettingGroupMapping nodeGroups;

    private EditorDetectIndentationSettingControl ediSettingControl;

    /**
     * A single " & " is doubled because SWT treats one ampersand in a label as a mnemonic marker;
     * the set map and unset list must exist before controls receive toChange.
     */
    public SettingsPreferencePage(WorkspaceSettingEntry entry, SettingsScope scope, Object element, String content) {
        super(entry.getLabel().replace(" & ", " && "));
        this.entry = entry;
        this.scope = scope;
        this.element = element;
        this.content = content;
        this.toChange = new SettingsToChange();
        this.toChange.setSet(new HashMap<>());
        this.toChange.setUnset(new ArrayList<>());
        doGroups();
    }

    public SettingsPreferencePage(WorkspaceSettingEntry entry, SettingsScope scope) {
        this(entry, scope, null, null);
    }

    @Override
    protected Control createContents(Composite parent) {
        // Only vertical scrolling is enabled; the minimum size logic below keeps the width matched
        // to the client area.
        sc = new ScrolledComposite(parent, SWT.V_SCROLL);
        
        Composite container = new Composite(sc, SWT.NONE);
        // The right margin grows from 5 to 12 pixels on Windows when the dev style theme is
        // active.
        int marginRight = PlatformUIUtil.isDevStyleInUse() && "win32".equals(Platform.getOS()) ? 12 : 5;    
        container.setLayout(GridLayoutFactory.fillDefaults().
        		extendedMargins(1, marginRight, 0, 0).
        		create());
        
        // Debug dump of the node id and its setting keys, enabled by the system property
        // codemix.preferences.debug set to "true".
        if ("true".equals(System.getProperty("codemix.preferences.debug"))) {
            System.out.println("Node id: " + entry.getId());
            for (Setting next : entry.getSettings()) {
                System.out.println(next.getKey());
            }
        }

        // The description spans two columns and wraps at a 400-pixel width hint, with a 5-pixel
        // top indent.
        if (content != null) {
            Control contentControl = createDescriptionControl(container, content);
            GridDataFactory.fillDefaults().grab(true, false)
                    .align(SWT.FILL, SWT.TOP)
                    .hint(400, SWT.DEFAULT)
                    .span(2, 0)
                    .indent(SWT.DEFAULT, 5)
                    .applyTo(contentControl);
        }
        
        // Ungrouped settings are added only when no optional settings exist; when optionals are
        // present, this block is skipped entirely.
        if ((groups.getSettings() != null && !groups.getSettings().isEmpty()) && (optionals == null)) {
            for (Setting nextSetting : groups.getSettings()) {
                addControl(container, nextSetting, null, entry);
            }
        }

        if(optionals != null && !optionals.getSettings().isEmpty()) {
            // Throws NoSuchElementException if the entry lacks editor.detectIndentation, so
            // optional settings require that key on the same node.
            Optional<Setting> settingFilter = entry.getSettings().stream()
                    .filter(setting -> EDITOR_DETECT_INDENTATION.equals(setting.getKey())).findFirst();
            ediSettingControl = new EditorDetectIndentationSettingControl();
            // The combo is created before the group, so it appears above the settings it enables.
            tabSettingsCombo = (Combo) ediSettingControl.getControl(container);
            
            ediSettingControl.setSetting(settingFilter.get());
            ediSettingControl.setSettingToChange(toChange);
            ediSettingControl.setElement(element);

            // Each combo selection re-applies the enablement of the optional controls.
            tabSettingsCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    updateControlsEnablement();
                }
            });
            
            Group group = new Group(container, SWT.NONE);
            group.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());
            group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
            group.setText("CodeMix Tab Settings");

            // Every optional setting goes into the framed group, and the group's title is also
            // passed as its group name.
            for (Setting nextSetting : optionals.getSettings()) {
                addControl(group, nextSetting, "CodeMix Tab Settings", entry);
            }
            group.pack();
        }

        if (groups.getChildren() != null && !groups.getChildren().isEmpty()) {
            // Exactly one category group with no optionals is laid out without a frame; e.g. a
            // single group "Editor" with three settings adds those three directly to the
            // container, each tagged with group name "Editor".
            if (!groups.getChildren().isEmpty() && groups.getChildren().size() <= 1 && optionals == null) {
                // a single group is shown without a frame
                for (Setting nextSetting : groups.getChildren().get(0).getSettings()) {
                    addControl(container, nextSetting, groups.getChildren().get(0).getLabel(), entry);
                }
            } else {
                for (WorkspaceSettingEntry nextGroup : groups.getChildren()) {
                    // Groups with no settings get no frame at all.
                    if (nextGroup.getSettings().isEmpty()) {
                        continue;
                    }
                    Group group = new Group(container, SWT.NONE);
                    group.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(4, 0, 0, 3).create());
                    group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(SWT.DEFAULT, 5).create());
                    group.setText(nextGroup.getLabel());

                    for (Setting nextSetting : nextGroup.getSettings()) {
                        addControl(group, nextSetting, nextGroup.getLabel(), entry);
                    }
                    group.pack();
                }
            }
        }
        
        // Layout and pack run before the minimum size is computed, so that the size reflects every
        // control just added.
        container.layout(true, true);
        container.pack(true);
                
        // On resize the minimum size is recomputed for the current width, so wrapped text gets its
        // real height and the vertical scrollbar matches.
        sc.addControlListener(new ControlListener() {
            @Override
            public void controlResized(ControlEvent e) {
                Rectangle rectangle = sc.getClientArea();
                sc.setMinSize(container.computeSize(rectangle.width, SWT.DEFAULT));
            }
            @Override
            public void controlMoved(ControlEvent e) {
            }
        });
        
        sc.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandVertical(true);
        sc.setExpandHorizontal(true);
        sc.setContent(container);
                
        // Loaded values reach the widgets on the UI thread; keys with no control are ignored, and
        // the combo and enablement are set only after the plain controls have their values.
        EngineService.getEngine().getSettings(scope)
                .thenAccept(settings -> Display.getDefault().asyncExec(() -> {
                    for (String key : settings.keySet()) {
                        Optional<ISettingControl> found = controls.stream()
                                .filter(control -> control.getSetting().getKey().equals(key)).findFirst();
                        if (found.isPresent()) {
                            ISettingControl control = found.get();
                            control.initValue(settings.get(key));
                        }
                    }
                    if (optionals != null) {
                        ediSettingControl.initValue(settings, optionals);
                        updateControlsEnablement();
                    }
                }));
        
        return sc;
    }

    /**
     * Enables the optional controls only while the combo says indentation handling is on; when it
     * is off, each control is also reset to its default. It iterates optionals, so callers use it
     * only when optionals exist.
     */
    protected void updateControlsEnablement() {
        for (Setting next : optionals.getSettings()) {
            Optional<ISettingControl> found = controls.stream()
                    .filter(control -> control.getSetting().getKey().equals(next.getKey())).findFirst();
            boolean enabled = ediSettingControl.isCodeMixIndentationEnabled();
            if (found.isPresent()) {
                ISettingControl control = found.get();
                control.setEnabled(enabled);
                if (!enabled) {
                    control.resetDefault();
                }
            }
        }
    }

    /**
     * Keys beginning with "[" get no control, and in folder scope only project-scoped settings do;
     * each control is wired to the shared toChange, scope and page before getControl creates its
     * widget.
     */
    private void addControl(Composite container, Setting nextSetting, String groupName, WorkspaceSettingEntry entry) {
        if (nextSetting.getKey().startsWith("[")) {
            return;
        }

        if (SettingsScope.Scope.folder.equals(scope.getScope()) && !nextSetting.isProjectScope()) {
            return;
        }
        ISettingControl settingControl = SettingControlFactory.getInstance().getControl(nextSetting, this);
        // A type with no registered control gets no control.
        if (settingControl == null) {
            return;
        }
        settingControl.setSettingToChange(toChange);
        settingControl.setElement(element);
        settingControl.setGroupName(groupName);
        settingControl.setEntry(entry);
        settingControl.setScope(scope);
        settingControl.setPage(this);
        Control control = settingControl.getControl(container);
        control.pack();
        controls.add(settingControl);
    }

    /**
     * The description is first run through AbstractSettingControl.parse, then rendered as
     * markdown; a rendering failure is logged and the widget is still returned.
     */
    protected Control createDescriptionControl(Composite parent, String description) {
        description = AbstractSettingControl.parse(description, null, entry);
        
        StyledText text = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        // Copies the parent's background into a color that dispose later frees; the dark theme
        // uses the shell background instead.
        contentBackgroundColor = new Color(Display.getDefault(), parent.getBackground().getRGB(), 1);
        text.setData("skip.css.background", "true");
        if(PlatformUIUtil.isEclipseDarkTheme()) {
            text.setBackground(parent.getShell().getBackground());
        } else {
            text.setBackground(contentBackgroundColor);
        }
        text.setFont(UIHelper.getInstance().getReducedFont());
        text.setEditable(false);
        try {
                new MarkdownToStyledText(text, element, this).render(description);
        } catch (Throwable t) {
            CodeUI.getDefault().log(t);
        }
        return text;
    }

    /**
     * Sorts the entry's settings: optional ones go to optionals, uncategorised ones and categories
     * with a single setting go to the root, and the rest into one child per category. E.g. three
     * "Editor" settings and one "Files" setting give one "Editor" child, and the "Files" setting
     * stays at the root.
     */
    private void doGroups() {
        groups = new WorkspaceSettingEntry();
        groups.setLabel("root");
        groups.setId("root");
        groups.setSettings(new ArrayList<>());
        groups.setChildren(new ArrayList<>());

        nodeGroups = SettingsTreeService.getInstance().findNodeGroups(
                entry.getId());

        // Count the settings per category; categories with a single
        // setting are not shown as a separate group
        Map<String, Integer> categoriesCount = getCategoriesCount(entry);

        // Walks a copy of the settings list, so iterator.remove changes only the copy and never
        // the entry's own list.
        Iterator<Setting> iterator = new ArrayList<Setting>(
                entry.getSettings()).iterator();
        
        List<Setting> optionalSettings = new ArrayList<>();
        
        while (iterator.hasNext()) {
            Setting nextSetting = iterator.next();
            
            // Optional settings leave before any category handling, matching the skip in
            // getCategoriesCount.
            if(nextSetting.isOptional()) {
                optionalSettings.add(nextSetting);
                continue;
            }

            if ((nextSetting.getCategory() == null)
                    || nextSetting.getCategory().trim().isEmpty()) {
                groups.getSettings().add(nextSetting);
                continue;
            }

            // A title from the node's group layout takes precedence over the setting's own
            // category.
            final String groupCategory = findSettingGroupCategory(nextSetting
                    .getKey());
            String category = (groupCategory != null) ? groupCategory
                    : nextSetting.getCategory();
            // hack:
            if (category.indexOf("›") >= 0) { //$NON-NLS-1$
                category = category.substring(0, category.indexOf("›")).trim(); //$NON-NLS-1$
            }
            // The lookup uses the same trimmed, lower-cased key as getCategoriesCount, and both
            // derive the category identically, so the count is present for every setting that
            // reaches here.
            if (categoriesCount.get(category.trim().toLowerCase()) < 2) {
                groups.getSettings().add(nextSetting);
                continue;
            }

            WorkspaceSettingEntry target = null;

            // Groups match by exact label, while counting ignores case: "Editor" and "editor"
            // count as 2 together but end up in two separate groups of one setting each.
            for (WorkspaceSettingEntry nextEntry : groups.getChildren()) {
                if (nextEntry.getLabel().equals(category)) {
                    target = nextEntry;
                    break;
                }
            }

            if (target == null) {
                target = new WorkspaceSettingEntry();
                target.setLabel(category);
                // A group id joins the entry id and the category, e.g. "node/Editor".
                target.setId(MessageFormat.format("{0}/{1}", entry.getId(), category));
                target.setSettings(new ArrayList<>());
                if (target.getChildren() == null) {
                    target.setChildren(new ArrayList<>());
                }
                groups.getChildren().add(target);
            }

            iterator.remove();

            target.getSettings().add(nextSetting);
        }

        // Sort node groups
        Collections.sort(groups.getChildren(),
                new Comparator<WorkspaceSettingEntry>() {
                    @Override
                    public int compare(WorkspaceSettingEntry o1,
                            WorkspaceSettingEntry o2) {
                        if (nodeGroups != null) {
                            return o2.getLabel().compareTo(o1.getLabel());
                        }
                        return o1.getLabel().compareTo(o2.getLabel());
                    }
                });

        // Sort setting items for each group
        for (WorkspaceSettingEntry next : groups.getChildren()) {
            // Settings inside each group sort by title; root settings keep the entry's original
            // order.
            Collections.sort(next.getSettings(), new Comparator<Setting>() {
                @Override
                public int compare(Setting o1, Setting o2) {
                    return o1.getTitle().compareTo(o2.getTitle());
                }
            });
        }
        
        // optionals is created only when at least one optional setting exists, so null stays the
        // signal for no tab settings.
        if(optionalSettings != null && !optionalSettings.isEmpty()) {
            optionals = new WorkspaceSettingEntry();
            optionals.setLabel("root");
            optionals.setId("root");
            optionals.setSettings(new ArrayList<>());
            optionals.setChildren(new ArrayList<>());
            
            optionals.getSettings().addAll(optionalSettings);
            
            // Sort setting items for optionals group
            Collections.sort(optionals.getSettings(), new Comparator<Setting>() {
                @Override
                public int compare(Setting o1, Setting o2) {
                    return o1.getTitle().compareTo(o2.getTitle());
                }
            });
        }
    }

    /**
     * Returns the title of the first layout group listing the key; groups with null or empty
     * settings are skipped, and null means no layout or no match.
     */
    private String findSettingGroupCategory(String key) {
        if (nodeGroups != null) {
            for (SettingGroup group : nodeGroups.getGroups()) {
                if (group.getSettings() == null
                        || group.getSettings().isEmpty()) {
                    continue;
                }
                if (group.getSettings().contains(key)) {
                    return group.getTitle();
                }
            }
        }
        return null;
    }

    /**
     * Counts settings per category key (trimmed and lower-cased, cut at "›"), skipping optional
     * and uncategorised settings exactly as doGroups does.
     */
    private Map<String, Integer> getCategoriesCount(
            WorkspaceSettingEntry entry) {
        Map<String, Integer> count = new HashMap<String, Integer>();

        if (entry.getSettings() != null) {

            for (Setting setting : entry.getSettings()) {
                if(setting.isOptional()) {
                    continue;
                }
                if ((setting.getCategory() == null)
                        || setting.getCategory().trim().isEmpty()) {
                    continue;
                }

                final String groupCategory = findSettingGroupCategory(setting
                        .getKey());
                String category = (groupCategory != null) ? groupCategory
                        : setting.getCategory();
                // hack:
                if (category.indexOf("›") >= 0) {
                    category = category.substring(0, category.indexOf("›"))
                            .trim();
                }

                Integer settingCount = count.get(category.trim().toLowerCase());
                if (settingCount == null) {
                    settingCount = 0;
                }
                count.put(category.trim().toLowerCase(), settingCount + 1);
            }

        }

        return count;
    }

    /**
     * Returns the engine's future; performOk does not wait for it to complete.
     */
    protected CompletableFuture<Void> persistValues(SettingsToChange toChange) {
        return EngineService.getEngine().setSettings(scope, toChange);
    }

    @Override
    public boolean performOk() {
        getControl().setFocus();
        // Persistence is not awaited, so change notifications go out before the engine confirms
        // the write; unset keys are notified with a null value.
        persistValues(toChange);
        for(String key: toChange.getSet().keySet()) {
            EngineService.getEngine().notifySettingChange(key, toChange.getSet().get(key));
        }
        for(String key: toChange.getUnset()) {
            EngineService.getEngine().notifySettingChange(key, null);
        }

        // Workspace scope flushes the instance preference node; other scopes flush the project
        // node, but only when an element is present.
        IEclipsePreferences preferences = null;
        if (scope.getScope() == SettingsScope.Scope.workspace) {
            preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
        } else if (element != null) {
            preferences = new ProjectScope((IProject) element).getNode("com.privavik.eclipse.code.ui");
        }
        try {
            if (preferences != null) {
                preferences.flush();
            }
        } catch (BackingStoreException e) {
            CodeUI.getDefault().log(e);
        }

        return super.performOk();
    }

    @Override
    protected void performDefaults() {
        
        // Keys with a control are added to unset on the UI thread, where widgets are then reset
        // and the unset keys are notified.
        EngineService.getEngine().getSettings(scope).thenAcceptAsync(settingsDefinitions -> {
            Display.getDefault().asyncExec(()-> {
               for (String key: settingsDefinitions.keySet()) {
                   Optional<ISettingControl> found = controls.stream().filter(control -> control.getSetting().getKey().equals(key)).findFirst();
                   if (found.isPresent()) {
                      toChange.getUnset().add(key);
                   }
               }
               for (ISettingControl next : controls) {
                  next.resetDefault();
               }
               for(String key: toChange.getUnset()) {
                   EngineService.getEngine().notifySettingChange(key, null);
               }
            });
         });
        // The combo reset and enablement run right away, before the asynchronous unset above
        // finishes.
        if(tabSettingsCombo != null && !tabSettingsCombo.isDisposed()) {
            ediSettingControl.resetDefault();
            updateControlsEnablement();
        }
        super.performDefaults();
    }

    @Override
    public void setVisible(boolean visible) {
        // The toolbar action is managed only inside a FilteredPreferenceDialog; it is added when
        // the current page is a SettingsPreferencePage and removed when another kind of page is
        // current.
        IPreferencePageContainer pageContainer = getContainer();
        if(pageContainer instanceof FilteredPreferenceDialog) {
            try {
                ToolBarManager toolbarManager = getToolbarManager(pageContainer);
                IPreferencePage currentPage = ((FilteredPreferenceDialog) pageContainer).getCurrentPage();
                if (currentPage instanceof SettingsPreferencePage) {
                    if(toolbarManager.indexOf(CODEMIX_OPEN_SETTINGS_FILE_ACTION) < 0) {
                        Action openSettingsAction = new OpenSettingsJsonAction(this);
                        openSettingsAction.setId(CODEMIX_OPEN_SETTINGS_FILE_ACTION);
                        openSettingsAction.setText("Open Settings Json");
                        openSettingsAction.setImageDescriptor(WorkbenchPlugin.getDefault().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE));
                        openSettingsAction.setEnabled(true);
                        
                        // Gives the first toolbar item the backward-history id through
                        // ContributionItem's private id field, so that insertBefore has an anchor
                        // and puts the action first; an empty toolbar throws here.
                        IContributionItem item = toolbarManager.getItems()[0];
                        Field idField = ContributionItem.class.getDeclaredField("id");
                        idField.setAccessible(true);
                        idField.set(item, "org.eclipse.ui.navigate.backwardHistory");
                        toolbarManager.insertBefore("org.eclipse.ui.navigate.backwardHistory", openSettingsAction);
                        refreshToolbar(toolbarManager);
                    }
                } else {
                    if(toolbarManager.indexOf(CODEMIX_OPEN_SETTINGS_FILE_ACTION) >= 0) {
                        toolbarManager.remove(CODEMIX_OPEN_SETTINGS_FILE_ACTION);
                        refreshToolbar(toolbarManager);
                    }
                }
            } catch (Throwable e) {
                CodeUI.getDefault().log("Can't contribute open settings json on preference page");
            }
            
        }
        super.setVisible(visible);
    }

    
    /**
     * Updates the toolbar and re-lays out its parent so the added or removed action changes the
     * visible size.
     */
    protected void refreshToolbar(ToolBarManager toolbarManager) {
        toolbarManager.update(true);
        toolbarManager.getControl().getParent().layout(true, true);
        toolbarManager.getControl().getParent().pack(true);
    }

    /**
     * Reads the dialog's private history field and then that object's historyToolbar field; a
     * missing field throws, and setVisible catches it.
     */
    private ToolBarManager getToolbarManager(IPreferencePageContainer pageContainer) throws Exception {
        // Field history
        Field history_field = FilteredPreferenceDialog.class.getDeclaredField("history");
        history_field.setAccessible(true);
        history_field.get(pageContainer);
        
        // Class NodeHistory
        Object object = history_field.get(pageContainer);
        Field history_toolbar = object.getClass().getDeclaredField("historyToolbar");
        history_toolbar.setAccessible(true);
        return (ToolBarManager) history_toolbar.get(object);
    }
    
    /**
     * When the content's preferred height exceeds 450 pixels, the scrolled area is capped at 450
     * and scrolls the rest.
     */
    @Override
    protected void contributeButtons(Composite parent) {
        Point size = sc.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (size.y > 450) {
            sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 450).create());
            sc.getParent().layout(true, true);
        }
        super.contributeButtons(parent);
    }
    
    /**
     * Disposes every control created by addControl and the description background color.
     */
    @Override
    public void dispose() {
        for (ISettingControl next : controls) {
            next.dispose();
        }
        if (contentBackgroundColor != null) {
            contentBackgroundColor.dispose();
        }
        
    }

    /**
     * Casts the container to PreferenceDialog; OpenSettingsJsonAction calls it after opening the
     * settings file.
     */
    @Override
    public void close() 
    {
        PreferenceDialog preferenceDialog = (PreferenceDialog) getContainer();
        preferenceDialog.close();
    }
}

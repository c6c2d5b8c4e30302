/*
 * Acts as a single shared registry for editor control panels and contextual actions, built eagerly
 * when the class loads. Construction reads the "code.editor.control" extension point:
 * control-panel elements become IPanelElement instances with optional default-primary and
 * default-weight values, and contextual-action elements are kept with their default visibility. It
 * then migrates legacy show/hide preferences once and loads the user's hidden and visible override
 * lists and the hide-all flag. An action's visibility is resolved as explicitly hidden, then
 * explicitly visible, then the extension default, and every change is written back and flushed at
 * once. Header text, icons, technology name, intro tip and content id are all chosen by testing
 * the editor's file for Angular first and Django second.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class ControlPanelFactory {
    
    /**
     * Preference keys: two comma-joined id lists and a boolean that hides the control panel and
     * all actions.
     */
    public static final String PREF_HIDDEN_ACTIONS = "hidden.contextual.actions";
    public static final String PREF_VISIBLE_ACTIONS = "visible.contextual.actions";
    public static final String PREF_HIDE_ALL = "hide.controlpanel_and_actions";
    /**
     * Set to true once legacy keys have been converted, so migration runs only once per workspace.
     */
    private static final String PREFERENCES_MIGRATED = "contextual.actions.preferences.migrated";

    /**
     * Created during class initialization, so the extension registry is read the first time any
     * member of the class is used.
     */
    private static ControlPanelFactory instance = new ControlPanelFactory();
    
    private IEclipsePreferences preferences;

    /**
     * User overrides of the extension defaults. isStarredAction checks hiddenActions first, so an
     * id present in both sets counts as hidden.
     */
    private Set<String> hiddenActions = new HashSet<>();
    private Set<String> visibleActions = new HashSet<>();

    private Set<String> defaultPrimaryPanels = new HashSet<>();
    
    private Map<String, IPanelElement> panelElements = new HashMap<>();
    private Map<String, IConfigurationElement> contextualActions = new HashMap<>();
    
    /**
     * Filled from each action's "visible" attribute. Boolean.valueOf(null) is false, so an action
     * without the attribute is hidden by default.
     */
    private Map<String, Boolean> defaultActionsVisibility = new HashMap<>();
    private Map<String, Double> defaultWeights = new HashMap<>();

    /**
     * Remembers the icon last returned for each file, so repeated lookups skip project detection.
     */
    private Map<IFile, Image> imageForFile = new HashMap<>();

    /**
     * Bundle icons shared by every file that uses the same image path.
     */
    private Map<Path, Image> imageForPath = new HashMap<>();

    private boolean hideAllActions;

    /**
     * Compared against the lowercased file extension, so "TS" and "ts" both match.
     */
    private static List<String> ANGULAR_EXTENSIONS = new ArrayList<>();
    static{
        ANGULAR_EXTENSIONS.add("html");
        ANGULAR_EXTENSIONS.add("htm");
        ANGULAR_EXTENSIONS.add("jshtml");
        ANGULAR_EXTENSIONS.add("rhtml");
        ANGULAR_EXTENSIONS.add("shtml");
        ANGULAR_EXTENSIONS.add("xhtml");
        ANGULAR_EXTENSIONS.add("ts");
        ANGULAR_EXTENSIONS.add("css");
        ANGULAR_EXTENSIONS.add("js");
        ANGULAR_EXTENSIONS.add("mjs");
    };

    private static List<String> PYTHON_EXTENSIONS = new ArrayList<>();
    static{
        PYTHON_EXTENSIONS.add("py");
        PYTHON_EXTENSIONS.add("pyw");
    };


    private ControlPanelFactory() {
        preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
        init();
    }

    public static ControlPanelFactory getInstance() {
        return instance;
    }

    public Map<String, IPanelElement> getAvailablePanels() {
        return panelElements;
    }

    public IPanelElement getPanel(String id) {
        return panelElements.get(id);
    }

    /**
     * Migration must run before populateActionsVisibility. It fills hiddenActions and persists it,
     * and it may set hideAllActions, which becomes the fallback when the stored flag is read.
     */
    private void init() {
        initPanels();

        if (! preferences.getBoolean(PREFERENCES_MIGRATED, false)) {
            migrateLegacyPreferences();
            // The marker is stored and flushed right after migrating, so later starts skip the
            // legacy keys.
            preferences.putBoolean(PREFERENCES_MIGRATED, true);

            try {
                preferences.flush();
            } catch (BackingStoreException e) {
                // ignore
            }
        }

        populateActionsVisibility();
    }

    private void initPanels() {
        IConfigurationElement[] confElements = Platform.getExtensionRegistry().getConfigurationElementsFor("code.editor.control");
        for (IConfigurationElement next : confElements) {
            String elementName = next.getName();
            String id = next.getAttribute("id");
            try {
                if ("control-panel".equals(elementName)) {
                    // When creating the class throws CoreException, the exception is logged and
                    // this panel's primary flag and weight are not recorded either.
                    panelElements.put(id, (IPanelElement) next.createExecutableExtension("class"));
                    String isDefatultPrimaryAttr = next.getAttribute("default-primary");
                    // Only a case-insensitive "true" makes the panel default-primary.
                    if (isDefatultPrimaryAttr != null && Boolean.valueOf(isDefatultPrimaryAttr)) {
                        defaultPrimaryPanels.add(id);
                    }
                    String defaultWeight = next.getAttribute("default-weight");
                    if(defaultWeight != null) {
                        defaultWeights.put(id, Double.valueOf(defaultWeight));
                    }
                }else if("contextual-action".equals(elementName)) {
                    contextualActions.put(id, next);
                    defaultActionsVisibility.put(id, Boolean.valueOf(next.getAttribute("visible")));
                }
            }catch(CoreException ce) {
                CodeUI.getDefault().log(ce);
            }
        }
    }

    private void migrateLegacyPreferences() {
        // Each legacy key defaulted to true (shown), so only an explicit false hides the matching
        // action.
        if (! preferences.getBoolean("codemix.show.build.status", true)) {
            hiddenActions.add("serve");
        }
        if (! preferences.getBoolean("codemix.show.chrome.debug.actions", true)) {
            hiddenActions.add("chrome-debug");
        }
        if (! preferences.getBoolean("codemix.show.livepreview.toggle", true)) {
            hiddenActions.add("livepreview");
        }
        if (! preferences.getBoolean("codemix.show.validate.action", true)) {
            hiddenActions.add("validation");
        }
        // Hide-all is inferred only when all four legacy toggles were off and the control panel
        // toggle was also off.
        if(hiddenActions.size() == 4 && ! preferences.getBoolean("codemix.show.control.panel", true)) {
            hideAllActions = true;
        }
        
        // Writes the migrated overrides and flag right away; the hidden list then becomes the
        // source for populateActionsVisibility.
        storeActionsVisibilityPreferences();
    }

    public IConfigurationElement getContextualAction(String contextActionId) {
        return contextualActions.get(contextActionId);
    }

    public boolean isStarredAction(String contextActionId) {
        if(hiddenActions.contains(contextActionId))
            return false;
        if(visibleActions.contains(contextActionId))
            return true;
        
        // Reached only for ids with no override, so the answer falls back to the extension's
        // "visible" attribute.
        return defaultActionsVisibility.get(contextActionId).booleanValue();
    }

    /**
     * An override is recorded only when it differs from the default; choosing the default just
     * removes the opposite override. Example: with default false, setting true adds the id to
     * visibleActions, and setting false later removes it without adding it to hiddenActions.
     */
    public void setContextActionVisible(String contextActionId, boolean visible) {
        if(visible) {
            hiddenActions.remove(contextActionId);
            if(defaultActionsVisibility.get(contextActionId).booleanValue() != visible)
                visibleActions.add(contextActionId);
        }else {
            visibleActions.remove(contextActionId);
            if(defaultActionsVisibility.get(contextActionId).booleanValue() != visible)
                hiddenActions.add(contextActionId);
        }
        storeActionsVisibilityPreferences();
    }

    private void storeActionsVisibilityPreferences() {
        // An empty set joins to "", which populateActionsVisibility treats as no entries.
        String hidden = String.join(",", hiddenActions);
        preferences.put(PREF_HIDDEN_ACTIONS, hidden);
        String visible = String.join(",", visibleActions);
        preferences.put(PREF_VISIBLE_ACTIONS, visible);
        preferences.putBoolean(PREF_HIDE_ALL, hideAllActions);
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            //ignore
        }
    }
    
    public boolean isHideAllContextActions() {
        return hideAllActions;
    }

    public void setHideAllContextActions(boolean hideAllActions) {
        this.hideAllActions = hideAllActions;
        storeActionsVisibilityPreferences();
    }

    /**
     * Rather than leaving both sets empty, every known action gets an explicit entry equal to its
     * default, so defaultActionsVisibility and isStarredAction give the same result.
     */
    public void restoreContextActionsDefaults() {
        visibleActions.clear();
        hiddenActions.clear();
        for (Map.Entry<String, Boolean> entry : defaultActionsVisibility.entrySet()) {    
            boolean visible = entry.getValue().booleanValue();
            String id = entry.getKey();
            if(visible) visibleActions.add(id);
            else hiddenActions.add(id);
        }
        storeActionsVisibilityPreferences();
    }

    private void populateActionsVisibility() {
        String hidden = preferences.get(PREF_HIDDEN_ACTIONS, "");
        if(!hidden.isEmpty()) {
            // Ids are added to whatever the sets already hold, so entries from migration stay and
            // duplicates collapse in the set.
            hiddenActions.addAll(Arrays.asList(hidden.split(",")));
        }
        String visible = preferences.get(PREF_VISIBLE_ACTIONS, "");
        if(!visible.isEmpty()) {
            visibleActions.addAll(Arrays.asList(visible.split(",")));
        }
        // Falls back to the current field value, which migration may already have set.
        hideAllActions = preferences.getBoolean(PREF_HIDE_ALL, hideAllActions);
    }

    /**
     * Angular is checked before Django, so a file matching both gets the Angular header.
     */
    public GroupHeader getHeader(CodeEditor editor) {
        IFile file = editor.getAdapter(IFile.class);
        if(showAngular(file)) {
            return new GroupHeader("Angular Control Panel");
        }else if(showDjango(file)) {
            return new GroupHeader("Django Control Panel");
        }
        return  new GroupHeader("CodeMix Control Panel");
    }

    public Set<String> getDefaultPrimaryPanels() {
        return defaultPrimaryPanels;
    }

    public ImageDescriptor getImageDescriptor(CodeEditor codeEditor) {
        IFile file = codeEditor.getAdapter(IFile.class);
        if(showAngular(file)) {
            // Angular and Django use bundle icons; any other file reuses the editor's own title
            // image.
            return PlatformUIUtil.createImageDescriptor(Platform.getBundle("com.privavik.eclipse.code.ui"), new Path("images/angular-16.png"));
        }else if(showDjango(file)) {
            return PlatformUIUtil.createImageDescriptor(Platform.getBundle("com.privavik.eclipse.code.ui"), new Path("images/django-16.png"));
        }
        Image image = codeEditor.getSite().getPart().getTitleImage();
        return ImageDescriptor.createFromImage(image);
    }

    /**
     * Both tests must pass: the extension is in the Angular list and the project is an Angular
     * project. A null file or a file with no extension gives false.
     */
    public boolean showAngular(IFile file) {
        if(file == null)
            return false;
        
        if(file.getFileExtension() != null && ANGULAR_EXTENSIONS.contains(file.getFileExtension().toLowerCase()) &&
                AngularProjectUtil.isAngularProject(file.getProject())) {
            return true;
        }

        return false;
    }

    public boolean showDjango(IFile file) {
        if(file == null)
            return false;
            
        // Only .py and .pyw files are checked further, and the Django decision itself is made by
        // PythonWebUtil.isDjango.
        if(file.getFileExtension() != null && PYTHON_EXTENSIONS.contains(file.getFileExtension().toLowerCase()) &&
                PythonWebUtil.isDjango(file)) {
            return true;
        }
        
        return false;
    }
    
    public Image getImage() {
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        CodeEditor editor = (CodeEditor) activeEditor;
        // Delegates with whichever editor is active in the workbench window.
        return getImage(editor);
    }

    /**
     * Lookup order: the per-file cache unless that image is disposed, then a shared bundle icon
     * for Angular or Django, then the editor's title image cached for the file, and last a new
     * image from getImageDescriptor.
     */
    public Image getImage(CodeEditor codeEditor) {
        Image image = null;
        IFile file = codeEditor.getAdapter(IFile.class);
        if(file != null) {
            image = imageForFile.get(file);
            if(image != null && !image.isDisposed()) {
                return image;
            }
            
            if(showAngular(file)) {
                return createNSaveImage(file, new Path("images/angular-16.png"));
            }else if(showDjango(file)) {
                return createNSaveImage(file, new Path("images/django-16.png"));
            }
        }   
        image = codeEditor.getSite().getPart().getTitleImage();
        if(image != null) {
            imageForFile.put(file, image);
            return image;
        }

        // This image is created here and stored in neither cache.
        image = getImageDescriptor(codeEditor).createImage();
        return image;
    }
    
    /**
     * Keeps one image per bundle path, shared by all files, and recreates it if it was disposed;
     * the file is mapped to the shared image.
     */
    private Image createNSaveImage(IFile file, Path imagePath) {
        Image image = imageForPath.get(imagePath);
        if(image == null || image.isDisposed()) {
            image = PlatformUIUtil.createImageDescriptor(Platform.getBundle("com.privavik.eclipse.code.ui"), imagePath).createImage();
            imageForPath.put(imagePath, image);
        }
        imageForFile.put(file, image);
        return image;
    }

    public String getTechnology (CodeEditor editor) {
        IFile file = editor.getAdapter(IFile.class);
        if (showAngular(file)) {
            return "Angular";
        }else if(showDjango(file)) {
            return "Django";
        }
        return "CodeMix";
    }
    
    public String getIntroTip(CodeEditor editor) {
        IFile file = editor.getAdapter(IFile.class);
        if (showAngular(file)) {
            return "The Angular Control Panel displays useful common actions for Angular projects";
        }else if(showDjango(file)) {
            return "The Django Control Panel displays useful common actions for Django projects";
        }
        return "The CodeMix Control Panel displays useful common actions in the context of your project";
    }

    /**
     * Only Angular files get their own content provider; Django and other files all use the
     * generic one.
     */
    public String getContentID(CodeEditor editor) {
        IFile file = editor.getAdapter(IFile.class);
        if (showAngular(file)) {
            return "angular-panel-provider";//$NON-NLS-1$
        }
        return "codemix-generic-panel-provider";//$NON-NLS-1$
    }

    /**
     * Returns null for panels declared without default-weight.
     */
    public Double getDefaultWeightFor(String id) {
        return defaultWeights.get(id);
    }
}

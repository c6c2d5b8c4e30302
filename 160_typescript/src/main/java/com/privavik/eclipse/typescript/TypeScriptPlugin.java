/*
 * Plug-in activator that wires TypeScript support into the workbench. start stores the shared
 * instance, registers workspace change listeners and schedules a job that activates a UI context
 * while the selection belongs to a TypeScript project or one particular editor is active. stop
 * undoes this in reverse order. Language endpoints and the classifier are created lazily under the
 * plug-in's own lock, and the inner synchronizer takes that same lock when it forwards queued
 * resource deltas to the editor endpoint. Default preferences are seeded here, including a Node.js
 * path chosen by findNodejs.
 */
package com.privavik.eclipse.typescript;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;
import com.privavik.eclipse.typescript.project.ITypeScriptContainer;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantDescriptor;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantRegistry;
import com.privavik.eclipse.typescript.saveparticipant.internal.SaveParticipantRegistry;
import com.privavik.eclipse.typescript.services.BridgeType;
import com.privavik.eclipse.typescript.services.BridgesManager;
import com.privavik.eclipse.typescript.services.classifier.ClassificationType;
import com.privavik.eclipse.typescript.services.classifier.Classifier;
import com.privavik.eclipse.typescript.services.classifier.SyntaxElement;
import com.privavik.eclipse.typescript.services.language.IndentStyle;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;
import com.privavik.eclipse.typescript.text.FileLanguageService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public final class TypeScriptPlugin extends AbstractPrivavikUIPlugin {

    // The plug-in ID
    public static final String ID = "com.privavik.eclipse.typescript";

    public static final String QUICKFIX_IMG_PREFIX = "icons/quickfix/";

    // quick-fixes
    public static final String IMG_QUICK_FIX_ERR = "icons/obj16/quickfix_error_obj.png";
    public static final String IMG_QUICK_FIX_WARN = "icons/obj16/quickfix_warning_obj.png";
    
    public static final String MARK_OCCURENCES = "icons/etool16/markOccurences.png";

    public static final String TYPESCRIPT_LOGO = "icons/obj16/typescript.png";

    // The shared instance
    private static TypeScriptPlugin PLUGIN;

    /** End point for builder */
    private LanguageEndpoint builderLanguageEndpoint;

    /** End point for text editor */
    private LanguageEndpoint editorLanguageEndpoint;

    /** Workspace resources synchronizer */
    private EndpointFilesSynchronizer resourceChangeListener;

    /** Classifier */
    private Classifier classifier;
    
    /** Save Participant registry */
    private ISaveParticipantRegistry saveParticipantRegistry;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set right after super.start, so getDefault returns this plug-in to any code that runs
        // from here on.
        PLUGIN = this;

        this.resourceChangeListener = new EndpointFilesSynchronizer();
        // The synchronizer is registered only for POST_CHANGE events, which carry deltas for
        // changes that have completed.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener,
                IResourceChangeEvent.POST_CHANGE);
        // Registered without an event mask, so the project manager receives the workspace's
        // default set of event types.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(TypeScriptProjectManager.getManager());

        // Context activation is deferred to a system job instead of running inline in start; a
        // system job is hidden from the progress UI.
        new SafeUIJob("Register TypeScript context") {
            {
                this.setSystem(true);
            }
            
            @Override
            protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
                IContextService context = PlatformUI.getWorkbench()
                        .getService(IContextService.class);
                context.activateContext("com.privavik.eclipse.typescript.text.typeScriptProjectScope",
                        new Expression() {
                            @Override
                            public void collectExpressionInfo(ExpressionInfo info) {
                                // Declaring both variables lets the context service re-evaluate
                                // this expression whenever the selection or the active editor
                                // changes.
                                info.addVariableNameAccess("selection");
                                info.addVariableNameAccess("activeEditorId");
                            }

                            @Override
                            public EvaluationResult evaluate(IEvaluationContext context)
                                    throws CoreException {
                                if (context.getVariable("selection") instanceof IStructuredSelection) {
                                    IStructuredSelection sel = (IStructuredSelection) context
                                            .getVariable("selection");
                                    // An empty structured selection returns false at once and
                                    // never reaches the editor-id check below.
                                    if (sel.isEmpty()) {
                                        return EvaluationResult.FALSE;
                                    }
        
                                    Object[] elements;
                                    // Only the first selected element decides the result.
                                    if ((elements = sel.toArray()).length != 0) {
                                        Object o = elements[0];
                                        if (!(o instanceof IAdaptable)) {
                                            return EvaluationResult.FALSE;
                                        }
        
                                        // The project adapter is tried first and the plain
                                        // resource adapter is the fallback; in both cases the
                                        // owning project is what gets tested.
                                        IResource resource = (IResource) ((IAdaptable) o)
                                                .getAdapter(IProject.class);
                                        if (resource == null) {
                                            resource = ((IAdaptable) o)
                                                    .getAdapter(IResource.class);
                                        }
        
                                        // Elements that adapt to neither type, or whose project is
                                        // closed or missing, leave the context inactive.
                                        if ((resource == null) || (!resource.getProject().isAccessible())) {
                                            return EvaluationResult.FALSE;
                                        }
        
                                        // test for TypeScript project
                                        return EvaluationResult.valueOf(TypeScriptProjectManager.getManager()
                                                .hasTypeScriptProjects(resource.getProject()));
                                    }
                                }
                                // Reached when the selection is not structured, for example a text
                                // selection, or has no elements. In that case the context is
                                // active only while the editor with this id is active.
                                if ("com.palantir.typescript.text.typeScriptEditor".equals(context
                                        .getVariable("activeEditorId"))) {
                                    return EvaluationResult.TRUE;
                                }
        
                                return EvaluationResult.FALSE;
                            }
                        });
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Teardown mirrors start: the listeners are removed first, then the bridges are disposed,
        // and the shared instance is cleared before the superclass stops.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(TypeScriptProjectManager.getManager());
        
        BridgesManager.getInstance().dispose();
        PLUGIN = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static TypeScriptPlugin getDefault() {
        return PLUGIN;
    }

    /**
     * Created on first request. The method is synchronized so concurrent callers share one
     * endpoint, and it uses the same monitor the synchronizer holds when it reads the editor
     * endpoint field.
     */
    public synchronized LanguageEndpoint getBuilderLanguageEndpoint() {
        if (this.builderLanguageEndpoint == null) {
            this.builderLanguageEndpoint = new LanguageEndpoint(BridgeType.BUILDER);
        }
        return this.builderLanguageEndpoint;
    }

    public synchronized Classifier getClassifier() {
        if (this.classifier == null) {
            this.classifier = new Classifier();
        }
        return this.classifier;
    }

    /**
     * The synchronizer reads this field directly rather than calling the getter, so it updates the
     * editor endpoint only after something has requested it here.
     */
    public synchronized LanguageEndpoint getEditorLanguageEndpoint() {
        if (this.editorLanguageEndpoint == null) {
            this.editorLanguageEndpoint = new LanguageEndpoint(BridgeType.EDITOR);
        }
        return this.editorLanguageEndpoint;
    }

    /**
     * Created on first use, and that first use includes the save-participant loop in
     * initializeDefaultPluginPreferences.
     */
    public ISaveParticipantRegistry getSaveParticipantRegistry() {
        if (saveParticipantRegistry == null) {
            saveParticipantRegistry = new SaveParticipantRegistry();
        }
        
        return saveParticipantRegistry;
    }
    
    /**
     * Checks if plugin is available without showing a message.
     * 
     * @return true if plugin is available
     * @see #isAvailable(boolean)
     */
    public static boolean isAvailable() {
        return isAvailable(false);
    }

    /**
     * Checks if plugin is available.
     * 
     * @param showMessage
     *            whether a message may be shown
     * @return true if plugin is available
     */
    public static boolean isAvailable(boolean showMessage) {
        return vU.BPW__111164asdlkfjw2asl_23(showMessage, false);
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        addImagesToRegistry(reg, new String[] {
                // 0: product logo
                "$nl$/icons/obj16/webclipse_logo.png",

                // 1: debug icon
                "$nl$/icons/debug_icon.png",

                // 2: include from build path
                "$nl$/icons/elcl16/include_on_buildpath.png",

                // 3: exclude from build path
                "$nl$/icons/elcl16/exclude_from_buildpath.png",

                // 4: template icon
                "$nl$/icons/obj16/template.png",
                
                // 5: TypeScript logo
                TYPESCRIPT_LOGO,
                
                IMG_QUICK_FIX_ERR, IMG_QUICK_FIX_WARN,

                // quick-fixes
                QUICKFIX_IMG_PREFIX + "add-import.png", QUICKFIX_IMG_PREFIX + "disable-all.png",
                QUICKFIX_IMG_PREFIX + "disable.png", QUICKFIX_IMG_PREFIX + "fix.png",
                QUICKFIX_IMG_PREFIX + "jump.png", QUICKFIX_IMG_PREFIX + "multi-fix.png",
                QUICKFIX_IMG_PREFIX + "remove.png",
        });
    }

    @Override
    protected void initializeDefaultPluginPreferences() {
        // The store is reached through getDefault, so this works only after start has assigned the
        // shared instance.
        IPreferenceStore store = TypeScriptPlugin.getDefault().getPreferenceStore();

        // setup the defaults for the content assist preferences
        store.setDefault("contentAssist.autoActivationDelay",
                200);
        store.setDefault(
                "contentAssist.autoActivationEnabled", true);
        store.setDefault(
                "contentAssist.autoActivationTriggers", ".");

        // Colors are stored as comma-separated red, green and blue components.
        store.setDefault(
                "content_assist_proposals_background",
                "255,255,255");
        store.setDefault(
                "content_assist_proposals_foreground", "0,0,0");

        store.setDefault("spacesForTabs", true);
        store.setDefault("tabWidth", 2);
        
        store.setDefault("editor.closeBrackets", true);
        store.setDefault("editor.closeStrings", true);
        store.setDefault("editor.closeBraces", true);
        store.setDefault("editor.closeJSDocs", true);
        store.setDefault("editor.indentSize", 2);
        store.setDefault("editor.indentStyle",
                IndentStyle.SMART.toString());
        store.setDefault("editor.matchingBrackets", true);
        store.setDefault("markOccurrences", true);
        store.setDefault("subWordNavigation", true);
        store.setDefault("formatter.insertSpaceAfterCommaDelimiter",
                true);
        store.setDefault(
                "formatter.insertSpaceAfterFunctionKeywordForAnonymousFunctions",
                false);
        store.setDefault(
                "formatter.insertSpaceAfterKeywordsInControlFlowStatements",
                true);
        store.setDefault(
                "formatter.insertSpaceAfterOpeningAndBeforeClosingNonemptyParenthesis",
                false);
        store.setDefault(
                "formatter.insertSpaceAfterOpeningAndBeforeClosingTemplateStringBraces",
                false);
        store.setDefault(
                "formatter.insertSpaceAfterSemicolonInForStatements",
                true);
        store.setDefault(
                "formatter.insertSpaceBeforeAndAfterBinaryOperators",
                true);
        store.setDefault(
                "formatter.placeOpenBraceOnNewLineForControlBlocks", false);
        store.setDefault(
                "formatter.placeOpenBraceOnNewLineForFunctions", false);
        
        // findNodejs returns null when no install qualifies; the store takes no null default, so
        // that gives an empty path.
        store.setDefault("general.nodePath2", java.util.Objects.toString(findNodejs(), ""));
        store.setDefault("migrated", false);
        store.setDefault("alwaysShowRuleFailuresAsWarnings", true);

        // save participants
        for (ISaveParticipantDescriptor desc : getSaveParticipantRegistry()
                .getSaveParticipantDescriptors()) {
            desc.getPreferenceConfiguration().initializeDefaultPreferences(store);
        }

        // classifications
        for (ClassificationType type : ClassificationType.values()) {
            type.initDefaults(store);
        }

        // syntax coloring
        store.setDefault(SyntaxElement.TODO.getColorKey(), "125,159,188");
        store.setDefault(SyntaxElement.TODO.getStyleKey(), 1);
        store.setDefault(SyntaxElement.TODO.getExtraStyleKey(), 0);
        store.setDefault(SyntaxElement.TODO.getEnabledKey(), true);

        store.setDefault(SyntaxElement.SPECIAL_KEYWORD.getColorKey(), "217,127,55");
        store.setDefault(SyntaxElement.SPECIAL_KEYWORD.getStyleKey(), 1);
        store.setDefault(SyntaxElement.SPECIAL_KEYWORD.getExtraStyleKey(), 0);
        store.setDefault(SyntaxElement.SPECIAL_KEYWORD.getEnabledKey(), true);

        store.setDefault(SyntaxElement.BRACKET.getColorKey(), "0,0,0");
        store.setDefault(SyntaxElement.BRACKET.getStyleKey(), 0);
        store.setDefault(SyntaxElement.BRACKET.getExtraStyleKey(), 0);
        store.setDefault(SyntaxElement.BRACKET.getEnabledKey(), true);

        // default refactoring options
        store.setDefault("Refactor.lightweight", true);
        
        // default new projects facet state
        store.setDefault("TS.facet.automatic", true);
    }

    /**
     * Searches in two stages. First, the debug.nodejs.path system property wins if it names an
     * existing file. Otherwise the first registered install qualifies if it is read-only, has
     * neither of the two excluded ids, and has a non-null path that exists. The result is an
     * absolute path, or null when nothing qualifies.
     */
    private static String findNodejs() {
        // search in debug parameter
        String debugNodePath = System.getProperty("debug.nodejs.path", "");
        if (!debugNodePath.isEmpty()) {
            File file = new File(debugNodePath);
            if (file.isFile()) {
                return file.getAbsolutePath();
            } else {
                // A bad debug path is reported but does not stop the search, which continues with
                // the registered installs.
                System.err.println("Node.js debug error - "
                        + "system property debug.nodejs.path does not point to valid file");
            }
        }

        INodejsInstallManager installManager = NodejsInstallManager.getInstance();
        // The install manager's iteration order decides which of several qualifying installs is
        // returned.
        for (INodejsInstall install : installManager.getNodejsInstalls()) {
            String path = install.getPath();
            if (install.isReadOnly() && !install.getId().equals("GlobalNodeJsRuntime")
                    && !install.getId().equals("system-node-js") && path != null
                    && new File(path).exists()) {
                return new File(path).getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Synchronizes all resources changes with endpoints
     */
    final private class EndpointFilesSynchronizer extends Job implements IResourceChangeListener,
            IResourceDeltaVisitor {
        /** Delta from resource change events */
        private List<IResourceDelta> deltas = new ArrayList<IResourceDelta>();

        /**
         * Holds the projects whose source roots were touched by any delta in the current run.
         * Because it is a set, each project gets one configuration update per run.
         */
        private Set<ITypeScriptProject> configUpdated = new HashSet<ITypeScriptProject>();
        /**
         * Holds the removed files that visit gathers during the current run.
         */
        private Set<IFile> filesRemoved = new HashSet<IFile>();

        public EndpointFilesSynchronizer() {
            super("Delegating resource changes to editor language endpoint...");
            // As a system job it stays out of the progress view.
            this.setSystem(true);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            IResourceDelta[] snapshot;
            // The queue is swapped out under its own lock, so resourceChanged can keep adding
            // deltas while this run works on the snapshot. Deltas added in the meantime wait for
            // the next run.
            synchronized (this.deltas) {
                snapshot = this.deltas.toArray(new IResourceDelta[this.deltas.size()]);
                this.deltas.clear();
            }

            // Both sets are fields reused across runs, so they are emptied before collecting
            // starts.
            this.configUpdated.clear();
            this.filesRemoved.clear();
            for (IResourceDelta delta : snapshot) {
                // Holds the plug-in lock so the lazy getter cannot assign the endpoint field at
                // the same moment. If no editor endpoint exists yet, the file update is skipped.
                synchronized (TypeScriptPlugin.this) {
                    if (TypeScriptPlugin.this.editorLanguageEndpoint != null) {
                        TypeScriptPlugin.this.editorLanguageEndpoint.updateFiles(delta);
                    }
                }

                try {
                    // visit walks the whole delta tree and fills filesRemoved. A failure is
                    // logged, and the project check for this delta still runs.
                    delta.accept(this);
                } catch (CoreException e) {
                    TypeScriptPlugin.getDefault().log(e);
                }

                for (ITypeScriptContainer container : TypeScriptProjectManager.getManager()
                        .getContainers()) {
                    for (ITypeScriptProject project : container.getProjects()) {
                        // Closed or inaccessible projects are skipped before asking whether the
                        // delta touches their source root.
                        if (project != null && project.getProject() != null
                                && project.getProject().isAccessible()
                                && project.isSourceRootDelta(delta)) {
                            this.configUpdated.add(project);
                        }
                    }
                }
            }

            // Removed files are pushed once per run, after every delta in the snapshot has been
            // visited.
            FileLanguageService.synchronizeAllChanges(this.filesRemoved);

            // Configuration updates come last, after the file changes, and again only if the
            // editor endpoint exists.
            synchronized (TypeScriptPlugin.this) {
                for (ITypeScriptProject project : this.configUpdated) {
                    if (TypeScriptPlugin.this.editorLanguageEndpoint != null) {
                        TypeScriptPlugin.this.editorLanguageEndpoint.updateConfiguration(project);
                    }
                }
            }

            return Status.OK_STATUS;
        }

        @Override
        public void resourceChanged(IResourceChangeEvent event) {
            IResourceDelta delta = event.getDelta();
            // Queues the delta under the list lock, then schedules the job. Scheduling a job that
            // is already waiting has no effect, so several events before a run share that run.
            // Scheduling while the job is running makes it run again afterwards, so late deltas
            // are not lost.
            synchronized (this.deltas) {
                this.deltas.add(delta);
            }

            this.schedule();
        }

        @Override
        public boolean visit(IResourceDelta delta) throws CoreException {
            // Only file deltas count, and the REMOVED kind bit marks a deletion.
            if (delta.getResource() != null && delta.getResource() instanceof IFile) {
                // check if file has been removed
                if ((delta.getKind() & IResourceDelta.REMOVED) != 0) {
                    this.filesRemoved.add((IFile) delta.getResource());
                }
            }
            
            // Returning true makes the visitor descend into child deltas, so files removed inside
            // folders are found.
            return true;
        }
    }

    /**
     * Returns the named dialog-settings section and creates it on first request, so callers never
     * receive null.
     */
    public IDialogSettings getDialogSettingsSection(String name) {
        IDialogSettings dialogSettings = getDialogSettings();
        IDialogSettings section = dialogSettings.getSection(name);
        if (section == null) {
            section = dialogSettings.addNewSection(name);
        }
        return section;
    }
}

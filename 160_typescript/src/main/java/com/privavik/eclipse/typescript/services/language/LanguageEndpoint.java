package com.privavik.eclipse.typescript.services.language;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.services.AbstractEndpoint;
import com.privavik.eclipse.typescript.services.BridgeType;
import com.privavik.eclipse.typescript.services.IBridge;
import com.privavik.eclipse.typescript.services.Request;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The language service of a bridge: keeps the TypeScript projects that it has told the bridge of,
 * and turns each call into a request to the "language" service of the project's bridge.
 */
public final class LanguageEndpoint extends AbstractEndpoint {

    private static final String SERVICE = "language";

    private final Set<String> initializedProjects = new HashSet<String>();

    public LanguageEndpoint(BridgeType bridgeType) {
        super(bridgeType);
    }

    @Override
    protected void initializeBridge(IBridge bridge, TypeScriptVersion version) {
    }

    public boolean isProjectInitialized(ITypeScriptProject project) {
        synchronized (this.initializedProjects) {
            return this.initializedProjects.contains(project.getName());
        }
    }

    public void initializeProject(ITypeScriptProject project) {
        List<String> files = new ArrayList<String>();
        for (IFile file : project.getSourceRoots()) {
            files.add(EclipseResources.getFileName(file));
        }
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("compilerOptions", project.getConfig());
        settings.put("formatOptions", project.getCodeFormattingOptions().getOptions());
        getBridge(project).call(new Request(SERVICE, "initializeProject", project.getName(), settings, files),
                Void.class);
        synchronized (this.initializedProjects) {
            this.initializedProjects.add(project.getName());
        }
    }

    public void reinitializeProject(ITypeScriptProject project) {
        if (isProjectInitialized(project)) {
            cleanProject(project);
            initializeProject(project);
        }
    }

    public void cleanProject(ITypeScriptProject project) {
        getBridge(project).call(new Request(SERVICE, "cleanProject", project.getName()), Void.class);
        synchronized (this.initializedProjects) {
            this.initializedProjects.remove(project.getName());
        }
    }

    public void updateConfiguration(ITypeScriptProject project) {
        if (isProjectInitialized(project)) {
            reinitializeProject(project);
        }
    }

    /**
     * Tells every live bridge of the workspace files that the delta adds, changes or removes.
     */
    public void updateFiles(IResourceDelta delta) {
        final List<Map<String, String>> deltas = new ArrayList<Map<String, String>>();
        try {
            delta.accept(child -> {
                IResource resource = child.getResource();
                if (resource instanceof IFile && EclipseResources.isEclipseFile(EclipseResources.getFileName((IFile) resource))) {
                    String kind = child.getKind() == IResourceDelta.ADDED ? "ADDED"
                            : child.getKind() == IResourceDelta.REMOVED ? "REMOVED" : "CHANGED";
                    Map<String, String> fileDelta = new HashMap<String, String>();
                    fileDelta.put("fileName", EclipseResources.getFileName((IFile) resource));
                    fileDelta.put("delta", kind);
                    deltas.add(fileDelta);
                }
                return true;
            });
        } catch (CoreException e) {
            return;
        }
        if (!deltas.isEmpty()) {
            for (IBridge bridge : getActiveBridges()) {
                bridge.call(new Request(SERVICE, "updateFiles", deltas), Void.class);
            }
        }
    }

    public List<NavigateToItem> getNavigateToItems(ITypeScriptProject project, String search) {
        JavaType type = TypeFactory.defaultInstance().constructCollectionType(List.class, NavigateToItem.class);
        List<NavigateToItem> items = getBridge(project)
                .call(new Request(SERVICE, "getNavigateToItems", getProjectName(project), search), type);
        return items != null ? items : Collections.<NavigateToItem>emptyList();
    }

    /**
     * The changes of the quick fixes, by file name; empty when the bridge gives none.
     */
    public Map<String, List<TextChange>> prepareQuickFixes(ITypeScriptProject project, List<QuickFixRequest> requests) {
        TypeFactory factory = TypeFactory.defaultInstance();
        JavaType type = factory.constructMapType(Map.class, factory.constructType(String.class),
                factory.constructCollectionType(List.class, TextChange.class));
        Map<String, List<TextChange>> changes = getBridge(project)
                .call(new Request(SERVICE, "prepareQuickFixes", getProjectName(project), requests), type);
        return changes != null ? changes : Collections.<String, List<TextChange>>emptyMap();
    }

    /**
     * The dynamic quick fixes that the bridge offers for the request, or null when it gives none.
     */
    public List<JsonObject> prepareDynamicQuickFixes(ITypeScriptProject project, QuickFixRequest request) {
        JsonValue value = getBridge(project).call(
                new Request(SERVICE, "prepareDynamicQuickFixes", getProjectName(project), request),
                new NullProgressMonitor());
        if (value == null || !value.isArray()) {
            return null;
        }
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonValue item : value.asArray()) {
            result.add(item.asObject());
        }
        return result;
    }

    /**
     * Tells every live bridge of a file's current text; a null text tells them the file is gone.
     */
    public void updateFileContents(String fileName, String text) {
        for (IBridge bridge : getActiveBridges()) {
            bridge.call(new Request(SERVICE, "updateFileContents", fileName, text), Void.class);
        }
    }

    /**
     * Tells every live bridge of an edit of a file: the text that replaces length characters at
     * offset.
     */
    public void editFile(String fileName, int offset, int length, String replacement) {
        for (IBridge bridge : getActiveBridges()) {
            bridge.call(new Request(SERVICE, "editFile", fileName, offset, length, replacement), Void.class);
        }
    }

    /** The edits that format a range of a file; empty when the bridge gives none. */
    public List<TextChange> getFormattingEdits(ITypeScriptProject project, String fileName, int start, int end) {
        JavaType type = TypeFactory.defaultInstance().constructCollectionType(List.class, TextChange.class);
        List<TextChange> changes = getBridge(project).call(new Request(SERVICE, "getFormattingEditsForRange",
                getProjectName(project), fileName, start, end, project.getCodeFormattingOptions().getOptions()), type);
        return changes != null ? changes : Collections.<TextChange>emptyList();
    }

    /** What the service tells of the symbol at the offset of a file, or null. */
    public QuickInfo getQuickInfoAtPosition(ITypeScriptProject project, String fileName, int offset) {
        return getBridge(project).call(new Request(SERVICE, "getQuickInfoAtPosition", getProjectName(project), fileName, offset),
                QuickInfo.class);
    }

    /** The definitions of the symbol at the offset of a file; empty when the service gives none. */
    public List<DefinitionInfo> getDefinitionAtPosition(ITypeScriptProject project, String fileName, int offset) {
        JavaType type = TypeFactory.defaultInstance().constructCollectionType(List.class, DefinitionInfo.class);
        List<DefinitionInfo> definitions = getBridge(project)
                .call(new Request(SERVICE, "getDefinitionAtPosition", getProjectName(project), fileName, offset), type);
        return definitions != null ? definitions : Collections.<DefinitionInfo>emptyList();
    }

    /**
     * Whether the file is one of the TypeScript library declarations (lib.d.ts, lib.es6.d.ts, ...)
     * that the service holds itself rather than a workspace file.
     */
    public static boolean isLibFileName(String fileName) {
        if (fileName == null || EclipseResources.isEclipseFile(fileName)) {
            return false;
        }
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        return name.startsWith("lib.") && name.endsWith(".d.ts");
    }

    /** The problems of a file as the service reports them (JSON objects); empty when it gives none. */
    public List<JsonValue> getDiagnostics(ITypeScriptProject project, String fileName) {
        JsonValue value = getBridge(project).call(new Request(SERVICE, "getDiagnostics", getProjectName(project), fileName),
                new NullProgressMonitor());
        return value != null && value.isArray() ? value.asArray().values() : Collections.<JsonValue>emptyList();
    }

    /** The completions at the offset of a file for the typed prefix, or null. */
    public CompletionInfoEx getCompletionsAtPosition(ITypeScriptProject project, String fileName, int offset, String prefix) {
        return getBridge(project).call(
                new Request(SERVICE, "getCompletionsAtPosition", getProjectName(project), fileName, offset, prefix),
                CompletionInfoEx.class);
    }

    /** The details of a completion entry at the offset of a file, or null. */
    public CompletionEntryDetails getCompletionEntryDetails(ITypeScriptProject project, String fileName, int offset,
            String entryName, String kind) {
        return getBridge(project).call(new Request(SERVICE, "getCompletionEntryDetails", getProjectName(project), fileName,
                offset, entryName, kind), CompletionEntryDetails.class);
    }

    /**
     * The changes that apply a completion entry of a type (replacing length characters at the
     * offset); empty when the service gives none.
     */
    public List<TextChange> getCompletionChanges(ITypeScriptProject project, String fileName, int offset, int length,
            String entryName, String type) {
        JavaType listType = TypeFactory.defaultInstance().constructCollectionType(List.class, TextChange.class);
        List<TextChange> changes = getBridge(project).call(new Request(SERVICE, "getCompletionChanges",
                getProjectName(project), fileName, offset, length, entryName, type), listType);
        return changes != null ? new ArrayList<TextChange>(changes) : new ArrayList<TextChange>();
    }

    /**
     * The edits, by file name, that a refactoring (type) of the named files or folders with its
     * options needs; empty when the service gives none.
     */
    public Map<String, List<TextChange>> prepareRefactoringChanges(ITypeScriptProject project, List<String> fileNames,
            String type, Map<String, Object> arguments) {
        TypeFactory factory = TypeFactory.defaultInstance();
        JavaType mapType = factory.constructMapType(Map.class, factory.constructType(String.class),
                factory.constructCollectionType(List.class, TextChange.class));
        Map<String, List<TextChange>> changes = getBridge(project).call(new Request(SERVICE, "prepareRefactoringChanges",
                getProjectName(project), fileNames, type, arguments), mapType);
        return changes != null ? changes : Collections.<String, List<TextChange>>emptyMap();
    }
    /** The items of a file's outline (see NavigationBarItem); empty when the service gives none. */
    public List<NavigationBarItem> getNavigationBarItems(ITypeScriptProject project, String fileName, boolean resolveTypes) {
        JavaType type = TypeFactory.defaultInstance().constructCollectionType(List.class, NavigationBarItem.class);
        List<NavigationBarItem> items = getBridge(project).call(
                new Request(SERVICE, "getNavigationBarItems", getProjectName(project), fileName, resolveTypes), type);
        return items != null ? items : Collections.<NavigationBarItem>emptyList();
    }

    /** The references to the symbol at the offset of a file; empty when the service gives none. */
    public List<ReferenceEntry> getReferencesAtPosition(ITypeScriptProject project, String fileName, int offset) {
        JavaType type = TypeFactory.defaultInstance().constructCollectionType(List.class, ReferenceEntry.class);
        List<ReferenceEntry> references = getBridge(project)
                .call(new Request(SERVICE, "getReferencesAtPosition", getProjectName(project), fileName, offset), type);
        return references != null ? references : Collections.<ReferenceEntry>emptyList();
    }

    /**
     * The places that renaming the symbol at the offset of a file changes; empty when it can't be
     * renamed or the service gives none.
     */
    public List<ReferenceEntry> findRenameLocations(ITypeScriptProject project, String fileName, int offset) {
        JavaType type = TypeFactory.defaultInstance().constructCollectionType(List.class, ReferenceEntry.class);
        List<ReferenceEntry> locations = getBridge(project)
                .call(new Request(SERVICE, "findRenameLocations", getProjectName(project), fileName, offset), type);
        return locations != null ? locations : Collections.<ReferenceEntry>emptyList();
    }
}

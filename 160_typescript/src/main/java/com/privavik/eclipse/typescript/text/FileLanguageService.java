package com.privavik.eclipse.typescript.text;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.services.language.CompletionEntryDetails;
import com.privavik.eclipse.typescript.services.language.CompletionInfoEx;
import com.privavik.eclipse.typescript.services.language.DefinitionInfo;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;
import com.privavik.eclipse.typescript.services.language.NavigationBarItem;
import com.privavik.eclipse.typescript.services.language.QuickInfo;
import com.privavik.eclipse.typescript.services.language.QuickFixRequest;
import com.privavik.eclipse.typescript.services.language.ReferenceEntry;
import com.privavik.eclipse.typescript.services.language.TextChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * The language service of one open TypeScript file: keeps the editor endpoint's copy of the file
 * in step with its document, and asks the endpoint about the file. Each open file has one; the
 * static methods synchronize them before a call that reads other files.
 */
public final class FileLanguageService {

    private static final Map<IFile, FileLanguageService> SERVICES = new HashMap<IFile, FileLanguageService>();

    private final ITypeScriptProject project;
    private final IFile file;
    private final String fileName;
    private final IDocument document;
    private final FileDocumentSynchronizer synchronizer;

    private FileLanguageService(ITypeScriptProject project, IFile file, IDocument document) {
        this.project = project;
        this.file = file;
        this.fileName = EclipseResources.getFileName(file);
        this.document = document;
        this.synchronizer = new FileDocumentSynchronizer(document) {
            @Override
            protected void updateFileContent(String newContents) {
                getEndpoint().updateFileContents(fileName, newContents);
            }

            @Override
            protected void editFile(int offset, int length, String replacement) {
                getEndpoint().editFile(fileName, offset, length, replacement);
            }
        };
    }

    /** The service of the file, made on first use; null for a file of no TypeScript project. */
    public static FileLanguageService create(ITypeScriptProject project, IFile file, IDocument document) {
        if (project == null) {
            return null;
        }
        synchronized (SERVICES) {
            FileLanguageService service = SERVICES.get(file);
            if (service == null || service.document != document) {
                service = new FileLanguageService(project, file, document);
                SERVICES.put(file, service);
            }
            return service;
        }
    }

    private static LanguageEndpoint getEndpoint() {
        return TypeScriptPlugin.getDefault().getEditorLanguageEndpoint();
    }

    public IFile getFile() {
        return this.file;
    }

    public Object getDocumentLock() {
        return this.synchronizer.getDocumentLock();
    }

    public void dispose() {
        synchronized (SERVICES) {
            if (SERVICES.get(this.file) == this) {
                SERVICES.remove(this.file);
            }
        }
        this.synchronizer.dispose();
    }

    /** Sends the pending edits of the buffer's file, if it has a service. */
    public static void synchronizeChanges(ITextFileBuffer buffer) {
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(buffer.getLocation());
        FileLanguageService service;
        synchronized (SERVICES) {
            service = SERVICES.get(file);
        }
        if (service != null) {
            service.synchronizer.syncFileContent();
        }
    }

    public static void synchronizeAllChanges() {
        synchronizeAllChanges(Collections.<IFile>emptySet());
    }

    /** Sends the pending edits of every open file; the services of removed files are dropped. */
    public static void synchronizeAllChanges(Set<IFile> removedFiles) {
        List<FileLanguageService> services;
        synchronized (SERVICES) {
            for (IFile removed : removedFiles) {
                FileLanguageService service = SERVICES.remove(removed);
                if (service != null) {
                    service.synchronizer.dispose();
                }
            }
            services = new ArrayList<FileLanguageService>(SERVICES.values());
        }
        for (FileLanguageService service : services) {
            service.synchronizer.syncFileContent();
        }
    }

    /** The changes of the quick fixes of the type at the positions of this file. */
    public List<TextChange> prepareQuickFixes(String type, List<Position> positions) {
        this.synchronizer.syncFileContent();
        List<QuickFixRequest> requests = new ArrayList<QuickFixRequest>();
        for (Position position : positions) {
            requests.add(new QuickFixRequest(this.file, position.getOffset(),
                    position.getOffset() + position.getLength(), type));
        }
        List<TextChange> changes = getEndpoint().prepareQuickFixes(this.project, requests).get(this.fileName);
        return changes != null ? changes : Collections.<TextChange>emptyList();
    }

    /** The dynamic quick fixes of the type at the position, or null when the bridge gives none. */
    public List<JsonObject> prepareDynamicQuickFixes(String type, Position position) {
        this.synchronizer.syncFileContent();
        return getEndpoint().prepareDynamicQuickFixes(this.project, new QuickFixRequest(this.file,
                position.getOffset(), position.getOffset() + position.getLength(), type));
    }

    /** The edits that format the text from start to end; empty when the bridge gives none. */
    public List<TextChange> getFormattingEdits(int start, int end) {
        this.synchronizer.syncFileContent();
        return getEndpoint().getFormattingEdits(this.project, this.fileName, start, end);
    }

    /** What the service tells of the symbol at the offset, or null. */
    public QuickInfo getQuickInfoAtPosition(int offset) {
        this.synchronizer.syncFileContent();
        return getEndpoint().getQuickInfoAtPosition(this.project, this.fileName, offset);
    }

    /** The definitions of the symbol at the offset; empty when the service gives none. */
    public List<DefinitionInfo> getDefinitionAtPosition(int offset) {
        this.synchronizer.syncFileContent();
        return getEndpoint().getDefinitionAtPosition(this.project, this.fileName, offset);
    }

    /** The problems of this file as the service reports them. */
    public Iterable<JsonValue> getDiagnostics() {
        this.synchronizer.syncFileContent();
        return getEndpoint().getDiagnostics(this.project, this.fileName);
    }

    /** The completions at the position for the typed prefix, or null. */
    public CompletionInfoEx getCompletionsAtPosition(int position, String prefix) {
        this.synchronizer.syncFileContent();
        return getEndpoint().getCompletionsAtPosition(this.project, this.fileName, position, prefix);
    }

    /** The details of the completion entry at the offset, or null. */
    public CompletionEntryDetails getCompletionEntryDetails(int offset, String entryName, String kind) {
        this.synchronizer.syncFileContent();
        return getEndpoint().getCompletionEntryDetails(this.project, this.fileName, offset, entryName, kind);
    }

    /** The changes that apply the completion entry of a type; a list the caller may add to. */
    public List<TextChange> getCompletionChanges(int offset, int length, String entryName, String type) {
        this.synchronizer.syncFileContent();
        return getEndpoint().getCompletionChanges(this.project, this.fileName, offset, length, entryName, type);
    }
    /**
     * The items of this file's outline, with their types when resolveTypes is set; empty when the
     * service gives none.
     */
    public List<NavigationBarItem> updateNavigationBarItemsType(boolean resolveTypes) {
        this.synchronizer.syncFileContent();
        return getEndpoint().getNavigationBarItems(this.project, this.fileName, resolveTypes);
    }

    /** The references to the symbol at the offset, in all files of the project; empty when none. */
    public List<ReferenceEntry> getReferencesAtPosition(int offset) {
        synchronizeAllChanges();
        return getEndpoint().getReferencesAtPosition(this.project, this.fileName, offset);
    }

    /** The places that renaming the symbol at the offset changes, in all files; empty when none. */
    public List<ReferenceEntry> findRenameLocations(int offset) {
        synchronizeAllChanges();
        return getEndpoint().findRenameLocations(this.project, this.fileName, offset);
    }
}

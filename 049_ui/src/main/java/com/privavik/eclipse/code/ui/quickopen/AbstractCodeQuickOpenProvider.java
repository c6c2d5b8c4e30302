/*
 * Runs a quick open search through the engine and turns its asynchronous reply into a future list
 * of actions, for a provider with a fixed label and prefix character. doSearch subscribes to the
 * filter delegate, sends the query, and completes its future once the callback has wrapped the
 * entries and kept those shouldFilter accepts; the subscription is then released. shouldFilter
 * keeps an entry only if its resource maps to a workspace file, a file symbol entry belongs to a
 * file open in the window, and the optional FilterHelper does not reject it.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenEventSubscription;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenFilterDelegate;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.quickopen.QuickOpenDelegateFactory;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.preferences.FilterHelper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;

public abstract class AbstractCodeQuickOpenProvider extends AbstractQuickOpenProvider {

    private String label;
    private char prefix;
    private FilterHelper filterHelper;

    public AbstractCodeQuickOpenProvider(String label, char prefix, FilterHelper filterHelper) {
        super();
        this.label = label;
        this.prefix = prefix;
        this.filterHelper = filterHelper;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public char getPrefix() {
        return this.prefix;
    }

    @Override
    protected CompletableFuture<List<QuickOpenAction>> doSearch(String text, IWorkbenchWindow windowContext) {
        // Trimming first means both the prefix stripping and the engine query see the text without
        // surrounding blanks.
        String fText = text.trim();
        CompletableFuture<List<QuickOpenAction>> result = new CompletableFuture<>();
        
        IQuickOpenFilterDelegate quickOpenFilterDelegate = QuickOpenDelegateFactory.getInstance()
                .getFilterDelegate(IQuickOpenFilterDelegate.class);

        // A prefix of character zero means there is no prefix to strip.
        boolean removePrefix = this.prefix != 0;
        
        // future receives the wrapped list from the callback, keyed by the current time in
        // milliseconds; result is the one handed back and completes only after unsubscribing.
        CompletableFuture<List<QuickOpenAction>> future = new CompletableFuture<>();
        // the engine answers asynchronously; wrap and filter its results once they arrive
        IQuickOpenEventSubscription<String> subscription = quickOpenFilterDelegate.subscribe(String.valueOf(System.currentTimeMillis()),
                (descriptorObj, initialValue, entries) -> {
                	String descriptorId = descriptorObj;
                    // With no prefix and a null or empty descriptor id the whole trimmed text is
                    // passed; otherwise the first character is dropped, e.g. prefix '#' and typed
                    // " #main " gives "main", while empty text stays empty. Each entry's position
                    // in the reply is its index.
                    List<QuickOpenAction> wrapped = IntStream.range(0, entries.length)
                            .mapToObj(
                                    index -> wrapResult(entries[index],
                                            !removePrefix && (descriptorId == null || "".equals(descriptorId))
                                                    ? fText
                                                    : (fText.isEmpty() ? fText : fText.substring(1)),
                                            index,
                                            descriptorId))
                            .filter(entry -> {
                                // Only entries for which shouldFilter returns true stay in the
                                // list.
                                return shouldFilter(entry, windowContext);
                            })
                            .collect(Collectors.toList());
                    future.complete(wrapped);
                    return null;
                });
        
        // result completes only after the subscription is released; if the engine never answers,
        // result never completes.
        future.thenAccept((entries) -> {
        	subscription.unsubscribe();
        	result.complete(entries);
        });
        
        // The query is sent only after the subscription exists, so an early reply already has a
        // listener.
        EngineService.getEngine().quickOpenServiceOpen(fText);
        return result;
    }

    /**
     * Returns true to keep the entry.
     */
    protected boolean shouldFilter(QuickOpenAction entry, IEditorReference[] editorReferences, boolean codeMixActive) {
    	
        // A null or empty resource leaves file null, so the workspace and open editor checks are
        // skipped and only the helper decides.
        IFile file = null;
        String resource = entry.getAction().getResource();
        if (resource != null && !"".equals(resource)) {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IPath location = Path.fromOSString(resource);
            // A location that maps to no workspace file drops the entry.
            file = workspace.getRoot().getFileForLocation(location);
            if (file == null)
                return false;
        }
        // File symbol entries are kept only when their file is open in one of the given editors;
        // with no editors they are dropped.
        if (file != null && "workbench.picker.filesymbols".equals(entry.getAction().getDescriptorId())) {
            if (editorReferences == null || editorReferences.length == 0)
                return false;
            Set<IFile> openFiles = IntStream.range(0, editorReferences.length)
                    .mapToObj(i -> {
                        try {
                            // An editor whose input lookup throws becomes null, which the
                            // instanceof filter then removes.
                            return editorReferences[i].getEditorInput();
                        } catch (Throwable t) {
                            return null; // editor input cannot be resolved
                        }
                    })
                    .filter(editor -> editor instanceof FileEditorInput)
                    .map(editor -> ((IFileEditorInput) editor).getFile())
                    .collect(Collectors.toSet());
            if (!openFiles.contains(file))
                return false;
        }
        
        // With no FilterHelper every remaining entry is kept; otherwise the helper's answer, given
        // codeMixActive, is inverted.
        return filterHelper == null || !filterHelper.shouldFilter(entry, codeMixActive);
    }

    protected boolean shouldFilter(QuickOpenAction entry, IWorkbenchWindow windowContext) {
        // Uses the editors of the window's active page and whether CodeService reports a code mix
        // editor active in that window.
        return shouldFilter(entry, windowContext.getActivePage().getEditorReferences(), CodeService.getService().isCodeMixActiveEditor(windowContext));
    }

}

/*
 * Contract for the services CoreServices loads: mapping URI strings to workspace files and
 * resources, supplying the language server connection, completion hooks, logging at several
 * severities, tracing flags, and injecting or resolving position and range context on language
 * server messages.
 */
package com.privavik.eclipse.codetogether.api;

import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import com.privavik.eclipse.lsp4j.PositionContext;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.TypeHierarchyItem;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILog;

public interface ICoreServices {

    IFile toFile(String uri);

    IResource toResource(String uri);

    ILSPConnectionProvider getLSPConnectionProvider();

    /**
     * Same before-and-after hooks as IContentAssistCallback, with the document URI added to
     * identify the file.
     */
    CompletableFuture<Boolean> completionAboutToBeInserted(URI uri, Position position, PositionContext positionContext, CompletionItem item);

    void completionInserted(URI uri, CompletionItem item);

    void injectView(String viewId, String ...grabFocus);

    boolean isModifiedDuringThisSession(URI uri);

    String getParticipantId(URI uri);

    boolean isNetworkTracing();

    void log(String message);

    void log(String message, int severity);

    void log(String message, int severity, Throwable t);

    void log(String message, Throwable t);

    /**
     * Optional, so callers must handle the case where no Eclipse log is present.
     */
    Optional<ILog> logger();

    void debug(String message);

    boolean isNetworkTracingToConsole();

    void log(Throwable error);

    void injectPositionContext(TextDocumentPositionParams params);

    void injectPositionContext(CodeActionParams params);

    /**
     * One overload per LSP item shape that carries a location or range, so callers pass the item
     * as it is.
     */
    int resolveRangeContext(Location loc);

    int resolveRangeContext(String string, TextEdit edit);

    int resolveRangeContext(TypeHierarchyItem item);

    int resolveRangeContext(CallHierarchyItem to);

}

package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.apis.IFileSystem;
import com.privavik.eclipse.codetogether.apis.IFileSystemClient;
import com.privavik.eclipse.codetogether.apis.structs.FileCopyOptions;
import com.privavik.eclipse.codetogether.apis.structs.FileCreateOptions;
import com.privavik.eclipse.codetogether.apis.structs.FileDeleteOptions;
import com.privavik.eclipse.codetogether.apis.structs.FileMoveOptions;
import com.privavik.eclipse.codetogether.apis.structs.FileResolveOptions;
import com.privavik.eclipse.codetogether.apis.structs.FileResolvedContent;
import com.privavik.eclipse.codetogether.apis.structs.FileSetContentOptions;
import com.privavik.eclipse.codetogether.apis.structs.FileStat;
import com.privavik.eclipse.codetogether.apis.structs.FileUpdateContentOptions;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeEvent;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.external.files.ExternalFileManager;
import com.privavik.eclipse.codetogether.services.custommap.CustomProjectTypeMapper;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;
import com.privavik.eclipse.codetogether.utils.CapabilityUtils;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.IgnoreController;
import com.privavik.eclipse.codetogether.utils.RevisionManager;
import org.eclipse.lsp4j.Range;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("restriction")
public class EclipseFileSystem implements IFileSystem {

    /**
     * The workspace root is resolved once, when the class loads, and every URI is interpreted
     * relative to it.
     */
    protected static final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

    /**
     * Maps URI text to a workspace path with the UUID segment already stripped; the shown code
     * only ever adds entries.
     */
    protected static final Map<String, IPath> pathCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * The reverse cache maps a workspace path to its final URI, after CustomProjectTypeMapper has
     * mapped it. The shown code only ever adds entries.
     */
    protected static final Map<IPath, String> uriCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Stores .theia/settings.json URIs in memory, so they never touch the workspace.
     */
    protected final IFileSystem settingsDelegate = new InMemoryDelegate();
    
    /**
     * Set by init. Holds the session's permissions, its end-to-end encryption and its service
     * lookup.
     */
    protected IBackendConnection connection;

    /**
     * Runs on the UI thread with the open editor. It returns true when it handled the request, and
     * false to make runFileOperation fall back to RunOnFileSystem.
     */
    public static interface RunOnEditor {
        boolean run(IFile file, IEditorPart editor);
    }

    /**
     * The disk-based fallback. runFileOperation always runs it on RpcWorkerPool.
     */
    public static interface RunOnFileSystem {
        void run(IFile file);
    }

    @Override
    public FileStat getFileStat(String uri) throws FileNotFoundException {
        // Files the ExternalFileManager knows about take priority, even over the settings
        // redirection below.
        FileStat fileStat = ExternalFileManager.getInstance().getFileStat(uri);
        if (fileStat != null) {
            return fileStat;
        }
        
        if (isSettings(uri)) 
        	return settingsDelegate.getFileStat(uri);
        
        IResource resource = toResource(uri);
        // Depth 1 means a directory stat lists its direct children but not their children. Ignored
        // resources are reported as missing, just like ones that do not exist.
        if (resource.exists() && !IgnoreController.getInstance().isIgnored(resource)) {
            return getFileStat(resource, 1);
        }
        throw new FileNotFoundException(uri + " could not be found");
    }

    @Override
    public String getFullTree(String session) {
        // All the work is delegated to FullTreeProcessor, which receives this instance so it can
        // reuse the stat and URI helpers.
        FullTreeProcessor processor = new FullTreeProcessor(this);
        return processor.toBase64EncryptedResult();
    }
    
    @Override
    public boolean exists(String uri) {
    	// Unlike getFileStat, this check skips both the ExternalFileManager lookup and the ignore
    	// list.
    	if (isSettings(uri)) 
    		return settingsDelegate.exists(uri);
        IResource resource = toResource(uri);
        return resource.exists();
    }    
    
    @Override
    public CompletableFuture<FileResolvedContent> resolveContent(String uri) throws FileNotFoundException {
    	if (isSettings(uri)) 
    		return settingsDelegate.resolveContent(uri);
    	
    	// Null options make the file-system path decode with the platform default charset.
    	return resolveContent(uri, null);
    }
	
    @Override
    public CompletableFuture<FileResolvedContent> resolveContent(String uri, FileResolveOptions options) throws FileNotFoundException {
    	if (isSettings(uri)) 
    		return settingsDelegate.resolveContent(uri, options);
    	
        CompletableFuture<FileResolvedContent> future = new CompletableFuture<>();

        IResource targetResource = toResource(uri);
        // Thrown synchronously, before any work is scheduled, so the caller never receives a
        // future for an ignored file.
        if (IgnoreController.getInstance().isIgnored(targetResource)) {
            throw new FileNotFoundException(uri + " could not be found");
        }

        // allowNotFound is false here, so a URI with no existing file and no open editor throws
        // FileNotFoundException at this call.
        runFileOperation(uri, (file, editor) -> {
            Optional<ITextEditor> textEditorLookup = EditorUtils.getTextEditor(editor, file);
            if (textEditorLookup.isPresent()) {
                ITextEditor textEditor = textEditorLookup.get();
                IDocument doc = EclipseEditingService.getDocumentFor(textEditor);
                if (doc != null) {
                    FileResolvedContent result = new FileResolvedContent();
                    // The editor branch sends the live buffer, which may include unsaved edits. In
                    // end-to-end sessions it is encrypted with the compression flag set to true.
                    if (connection.isEndToEnd()) {
                        result.content = connection.encrypt(doc.get(), true);
                        result.encrypted = true;
                        result.compressed = true;
                    } else {
                        result.content = doc.get();
                    }
                    // The second argument to CapabilityUtils is true exactly when the session's
                    // edit mode is HOST_ONLY.
                    result.capabilities = CapabilityUtils.getFor(file, connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY);
                    result.dirty = editor.isDirty();
                    result.stat = getFileStat(file, 1);
                    result.revision = RevisionManager.INSTANCE.current(uri);

                    ISelectionProvider selectionProvider = textEditor.getSelectionProvider();
                    if (selectionProvider != null) {
                        ISelection selection = selectionProvider.getSelection();
                        // The current editor selection is included only on the editor path. The
                        // disk path below leaves the selection unset.
                        result.selection = EclipseEditorMonitor.toRange(doc, selection);
                    }

                    future.complete(result);
                    return true;
                }
            }
            // Returning false when no text editor or document is found makes runFileOperation read
            // the file from disk instead.
            return false;
        }, file -> {
            FileResolvedContent content = new FileResolvedContent();
            content.stat = getFileStat(file, 1);
            // Disk content is by definition the saved state, so it is never reported as dirty.
            content.dirty = false;
            content.revision = RevisionManager.INSTANCE.current(uri);
            content.capabilities = CapabilityUtils.getFor(file, connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY);

            String charset;
            if (options != null && options.encoding != null) {
                charset = options.encoding;
            } else {
                charset = Charset.defaultCharset().name();
            }

            // Passing true to getContents reads the file even if the workspace's view of it is out
            // of sync with the disk.
            try (InputStream in = file.getContents(true)) {
                content.content = IOUtils.toString(in, charset);
                // The content is encrypted after decoding with the chosen charset, so the
                // plaintext being encrypted is the decoded string.
                if (connection.isEndToEnd()) {
                    content.content = connection.encrypt(content.content, true);
                    content.encrypted = true;
                    content.compressed = true;
                }
            } catch (Exception e) {
                CodeTogetherCore.log(e);
                // A read failure completes the future exceptionally.
                future.completeExceptionally(e);
                return;
            }
            future.complete(content);
        });
        return future;
    }

    @Override
    public CompletableFuture<FileStat> setContent(FileStat fileStat, String content) throws FileNotFoundException {
    	// The settings check runs before the HOST_ONLY check, so settings stay writable even in
    	// host-only sessions.
    	if (isSettings(fileStat.uri)) 
    		return settingsDelegate.setContent(fileStat, content);
    	
        // Rejection is silent: callers get a future already completed with null, not an exception.
        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            return CompletableFuture.completedFuture(null);
        }
    	
    	return setContent(fileStat, content, null);
    }
    
    @Override
    public CompletableFuture<FileStat> setContent(FileStat fileStat, String content, FileSetContentOptions options) throws FileNotFoundException {
    	// When end-to-end is on, non-empty content must arrive encrypted, while null and "" pass
    	// through. For example, "" is accepted as plaintext but "a" throws IllegalStateException.
    	if (connection.isEndToEnd() && content != null) {
    		if (options != null && options.encrypted) {
    			content = connection.decrypt(content, options.compressed);
    		} else if (content.length() > 0) {
    			//end-to-end sessions only accept encrypted content
    			CodeTogetherCore.log("Received unencrypted content as part of call to setContent - rejecting");
    			throw new IllegalStateException("Encrypted data required");
    		}
    	}
    	// An effectively final copy, needed because the lambdas below capture it after content may
    	// have been reassigned.
    	final String fContent = content;
    	
    	// The settings delegate receives already-decrypted content.
    	if (isSettings(fileStat.uri)) 
    		return settingsDelegate.setContent(fileStat, content, options);
    	
        // This check is repeated because callers can enter through this three-argument overload
        // directly.
        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            return CompletableFuture.completedFuture(null);
        }
        
        CompletableFuture<FileStat> future = new CompletableFuture<>();

        // allowNotFound is true, so when neither the file nor an editor exists, the file-system
        // callback runs and creates the file.
        runFileOperation(fileStat.uri,
                (file, editor) -> {
                    Optional<ITextEditor> textEditorLookup = EditorUtils.getTextEditor(editor, file);

                    if (textEditorLookup.isPresent()) {
                        ITextEditor textEditor = textEditorLookup.get();
                        IDocument doc = EclipseEditingService.getDocumentFor(textEditor);
                        if (doc != null) {
                            // The whole document is replaced and then saved through the editor, so
                            // the FileStat returned afterwards describes the saved file.
                            doc.set(fContent);
                            editor.doSave(new NullProgressMonitor());
                            future.complete(getFileStat(file, 1));
                            return true;
                        }
                    }
                    return false;
                },
                file -> {
                    String charset;
                    if (options != null && options.encoding != null) {
                        charset = options.encoding;
                    } else {
                        charset = Charset.defaultCharset().name();
                    }

                    try {
                        byte[] data = fContent.getBytes(charset);
                        if (file.exists()) {
                            // setContents is called with force set to false and keepHistory set to
                            // true. A missing file is created with force set to true.
                            file.setContents(new ByteArrayInputStream(data), false, true, new NullProgressMonitor());
                        } else {
                            file.create(new ByteArrayInputStream(data), true, new NullProgressMonitor());
                        }
                    } catch (Exception e) {
                        // Failures are reported through the future, not thrown, because this code
                        // runs on the worker pool after the method has already returned.
                        future.completeExceptionally(new IllegalStateException(fileStat.uri + " could not be updated", e));
                        return;
                    }
                    future.complete(getFileStat(file, 1));
                }, true);

        return future;
    }
    
    @Override
    public FileStat updateContent(FileStat fileStat, TextDocumentContentChangeEvent[] contentChanges) throws FileNotFoundException {
        return updateContent(fileStat, contentChanges, null);
    }
    
    @Override
    public FileStat updateContent(FileStat fileStat, TextDocumentContentChangeEvent[] contentChanges, FileUpdateContentOptions options) throws FileNotFoundException {
        // HOST_ONLY is reported as FileNotFoundException here, whereas setContent returns a null
        // result instead.
        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            throw new FileNotFoundException(fileStat.uri + " can not be modified");
        }
        IFile file = toFile(fileStat.uri);
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(fileStat.uri + " could not be found");
        }

        // Optimistic concurrency: the caller's stat must carry the file's current modification
        // stamp. Any intervening write changes the stamp, and this method then throws
        // IllegalArgumentException.
        if (fileStat.lastModification != file.getModificationStamp()) {
            throw new IllegalArgumentException(fileStat.uri + " is out of sync");
        }
        
        String charset;
        if (options != null && options.encoding != null) {
        	charset = options.encoding;
        } else {
        	charset = Charset.defaultCharset().name();
        }   
        
        // With no changes and no re-encoding requested, the caller's stat is returned unchanged
        // and the file is not touched.
        if ((contentChanges == null || contentChanges.length == 0) && 
        		(options == null || options.overwriteEncoding == null)) {
        	return fileStat; // nothing to do
        }
        
        if (connection.isEndToEnd()) {
            // Decryption mutates the caller's change events in place. Each decrypted event's text
            // is replaced and its encrypted flag cleared.
            for (TextDocumentContentChangeEvent next : contentChanges) {
            	if (next.encrypted) {
            		//decrypt while not caring about compression
            		next.text = connection.decrypt(next.text, false);
            		next.encrypted = false;
            	} else if (next.text.length() > 1) {
        			//end-to-end sessions only accept encrypted content; single character changes are let through
        			CodeTogetherCore.log("Received unencrypted content as part of call to updateContent - rejecting");
        			throw new IllegalStateException("Encrypted data required");
            	}
            }
        }
        
        String content;

        try {
            // The base text always comes from disk, not from an open editor's buffer, and is
            // decoded with options.encoding or the platform default.
            try (InputStream in = file.getContents(true)) {
                content = IOUtils.toString(in, charset);
            }
        } catch (Exception e) {
        	CodeTogetherCore.log(e);
            throw new IllegalArgumentException(fileStat.uri + " could not be read", e);
        }

        String newContent = content;
        if (contentChanges != null && contentChanges.length > 0) {
            newContent = applyContentChanges(content, contentChanges);
        }
        
        // When overwriteEncoding is set, text read with one charset is written back with another.
        // For example, reading with ISO-8859-1 and writing with UTF-8 converts the file's
        // encoding.
        if (options != null && options.overwriteEncoding != null) {
        	charset = options.overwriteEncoding;
        }

        try {
            byte[] data = newContent.getBytes(charset);
            // force is false, so the write fails if the workspace is out of sync with the disk;
            // history is kept.
            file.setContents(new ByteArrayInputStream(data), false, true, new NullProgressMonitor());
        } catch (Exception e) {
            throw new IllegalStateException(fileStat.uri + " could not be updated", e);
        }
        return getFileStat(file, 1);
    }

    /**
     * Applies the changes in array order to a single JFace Document, so each change's range refers
     * to the text left by the changes before it.
     */
    protected String applyContentChanges(String content, TextDocumentContentChangeEvent[] contentChanges) {
        Document document = new Document(content);
        for (TextDocumentContentChangeEvent change : contentChanges) {
        	Range range = change.range;
        	// A change whose range is null and whose rangeLength is 0 is skipped entirely.
        	if (range != null || change.rangeLength > 0) {
        		if (change.range != null) {
        			try {
        				int start = document.getLineOffset(change.range.getStart().getLine()) + change.range.getStart().getCharacter();
        				int end = document.getLineOffset(change.range.getEnd().getLine()) + change.range.getEnd().getCharacter();
        				document.replace(start, end - start, change.text);
        			} catch (Exception shouldNotHappen) {
        				throw new IllegalArgumentException("could not apply change " + JsonUtil.toJson(change), shouldNotHappen);
        			}
        		} else {
        			// A change with a null range but a positive rangeLength replaces the whole
        			// document with its text.
        			document = new Document(change.text);
        		}
        	}
        }
        return document.get();
    }

    @Override
    public CompletableFuture<FileStat> move(String sourceUri, String targetUri) throws FileNotFoundException {
        return move(sourceUri, targetUri, null);
    }

    @Override
    public CompletableFuture<FileStat> move(String sourceUri, String targetUri, FileMoveOptions options) throws FileNotFoundException {
        // Like the other structural operations, a host-only session is signalled with
        // FileNotFoundException.
        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            throw new FileNotFoundException("Session does not support remote modifications");
        }
        
        CompletableFuture<FileStat> result = new CompletableFuture<>();

        try {
            // If an editor is open, the move runs inside the editing service's runInEditor on the
            // UI thread; otherwise it runs on the worker pool.
            runFileOperation(sourceUri,
                            (source, e) -> {
                                // The editing service is obtained by joining its future, so this
                                // blocks the UI thread until the service is available.
                                EclipseEditingService service = (EclipseEditingService) IDEClientService
                                        .getInstance().getService(IEditingService.class).join();

                                try {
                                    service.runInEditor(sourceUri, false, (editor, file) -> {
                                        return moveInternal(sourceUri, targetUri, options, result, source);
                                    });
                                } catch (Exception shouldNotHappen) {
                                    CodeTogetherCore.log(shouldNotHappen);
                                }
                                // Returns true whatever runInEditor did, so a failure there is
                                // logged but never falls back to a disk move.
                                return true;
                            },
                            source -> {
                                moveInternal(sourceUri, targetUri, options, result, source);
                            });
        } catch (FileNotFoundException fnfe) {
            // runFileOperation throws when no file exists at the URI. In that case the source is
            // retried as a folder, and any other container is rethrown as not found.
            IContainer folder = toContainer(sourceUri);
            if (folder.exists() && folder instanceof IFolder) {
                moveInternal(sourceUri, targetUri, options, result, (IFolder) folder);
            } else {
                throw fnfe;
            }
        }

        return result;
    }

    public CompletableFuture<Void> moveInternal(String sourceUri, String targetUri, FileMoveOptions options,
            CompletableFuture<FileStat> result, IFile source) {
        // Joining blocks until the connection provides the client service that receives the move
        // notifications.
        IFileSystemClient fsClient = connection.getService(IFileSystemClient.class).join();

        try {
            CompletableFutureProgressMonitor progress = new CompletableFutureProgressMonitor();
            IPath targetPath = toPath(targetUri);

            fsClient.onWillMove(sourceUri, targetUri);
            
            // The destination is made relative to the source's parent because IResource.move
            // resolves relative paths against the parent. The force flag is true when options is
            // null or overwrite is set.
            source.move(targetPath.makeRelativeTo(source.getParent().getFullPath()),
                            options == null || options.overwrite, true, progress);
            // progress.result completes when the monitor's done() runs, or after the monitor's
            // five-second timeout. The target is then looked up by URI, and null is reported if
            // that fails.
            progress.result.thenRun(() -> {
                try {
                    FileStat fileStat = getFileStat(targetUri);
                    result.complete(fileStat);
                } catch (Exception e) {
                    result.complete(null);
                }
            });

            // Returns the monitor's future for callers that want to wait. On a synchronous failure
            // it returns null, with result already completed with null.
            return progress.result;
            
        } catch (Exception e) {
            CodeTogetherCore.log(new IllegalStateException(sourceUri + " could not be moved to " + targetUri, e));
            result.complete(null);
            return null;
        }                   
    }

    public CompletableFuture<Void> moveInternal(String sourceUri, String targetUri, FileMoveOptions options,
            CompletableFuture<FileStat> result, IFolder source) {
        IFileSystemClient fsClient = connection.getService(IFileSystemClient.class).join();
        
        try {
            CompletableFutureProgressMonitor progress = new CompletableFutureProgressMonitor();
            IPath targetPath = toPath(targetUri);

            // Unlike the file overload, this one notifies the client both before the move and,
            // below, after it.
            fsClient.onWillMove(sourceUri, targetUri);            
            source.move(targetPath.makeRelativeTo(source.getParent().getFullPath()),
                            options == null || options.overwrite, true, progress);
            
            // thenRunAsync moves the stat lookup and the onDidMove notification off the thread
            // that completed the monitor.
            progress.result.thenRunAsync(() -> {
                try {
                    FileStat fileStat = getFileStat(targetUri);
                    result.complete(fileStat);
                    
                    fsClient.onDidMove(sourceUri, targetUri);
                    
                } catch (Exception e) {
                    result.complete(null);
                }
            });

            return progress.result;
            
        } catch (Exception e) {
            CodeTogetherCore.log(new IllegalStateException(sourceUri + " could not be moved to " + targetUri, e));
            result.complete(null);
            return null;
        }
    }

    @Override
    public CompletableFuture<FileStat> copy(String sourceUri, String targetUri) throws FileNotFoundException {
        return copy(sourceUri, targetUri, null);
    }

    @Override
    public CompletableFuture<FileStat> copy(String sourceUri, String targetUri, FileCopyOptions options) throws FileNotFoundException {
        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            throw new FileNotFoundException("Session does not support remote modifications");
        }
        
        // The copy checks existence up front instead of relying on runFileOperation, because
        // folders must be handled too.
        IResource source = toResource(sourceUri);
        if (source == null || !source.exists()) {
            throw new FileNotFoundException(sourceUri + " could not be found");
        }
        
        // Copying a resource onto itself does nothing and reports the existing stat.
        if (sourceUri.equals(targetUri)) {
            return CompletableFuture.completedFuture(getFileStat(targetUri));
        }
        IPath targetPath = toPath(targetUri);
        CompletableFuture<FileStat> future = new CompletableFuture<>();

        if (source instanceof IFolder) {
            try {
                // Folders are copied synchronously on the calling thread. The returned future is
                // already complete, with null if the copy or the stat lookup failed.
                source.copy(targetPath.makeRelativeTo(source.getParent().getFullPath()),
                                options == null || options.overwrite, null);
                try {
                    future.complete(getFileStat(targetUri));
                } catch (Exception e) {
                    future.complete(null);
                }
            } catch (Exception e) {
                CodeTogetherCore
                        .log(new IllegalStateException(sourceUri + " could not be copied to " + targetUri, e));
                future.complete(null);
                return future;
            }
        } else if (source instanceof IFile) {
            IResource target = toResource(targetUri);
            // An existing target file is returned as is, without copying, whatever the overwrite
            // option says.
            if (target.exists()) {
                return CompletableFuture.completedFuture(getFileStat(targetUri));
            }

            runFileOperation(sourceUri,
                    (file, editor) -> {                                        
                        Optional<ITextEditor> textEditorLookup = EditorUtils.getTextEditor(editor, file);

                        if (textEditorLookup.isPresent()) {
                            ITextEditor textEditor = textEditorLookup.get();
                            IDocument doc = EclipseEditingService.getDocumentFor(textEditor);
                            if (doc != null) {
                                // The editor path copies the live buffer, including any unsaved
                                // edits, and writes it with the platform default charset.
                                String content = doc.get();

                                IFile targetFile = toFile(targetUri);
                                try {
                                    // Existence is checked again here because the UI-thread
                                    // callback runs later than the check above.
                                    if (!targetFile.exists()) {
                                        String charset = Charset.defaultCharset().name();
                                        byte[] data = content.getBytes(charset);
                                        targetFile.create(new ByteArrayInputStream(data), true,
                                                new NullProgressMonitor());
                                        future.complete(getFileStat(targetUri));
                                    } else {
                                    	// Content for a target that appeared in the meantime is
                                    	// written through setContent, and the future completes
                                    	// when that write finishes.
                                    	setContent(getFileStat(targetUri), content).thenAccept(fileStat -> {
                                    		future.complete(fileStat);
                                    	});
                                    }
                                    return true;
                                } catch (Exception e) {
                                    // Returning false makes runFileOperation fall back to the
                                    // IResource.copy branch below.
                                    return false;
                                }

                            }
                        }
                        return false;
                    },
                    file -> {
                        try {
                            source.copy(targetPath.makeRelativeTo(source.getParent().getFullPath()),
                                            options == null || options.overwrite, new NullProgressMonitor());
                            future.complete(getFileStat(targetUri));
                        }  catch (Exception e) {
                            // The future is failed for the caller, and the exception is also
                            // rethrown into the worker pool.
                            future.completeExceptionally(
                                    new IllegalStateException(sourceUri + " could not be copied to " + targetUri, e));
                            throw new IllegalStateException(sourceUri + " could not be copied to " + targetUri, e);
                        }                                        
                    });
        }

        return future;
    }

    @Override
    public FileStat createFile(String uri) {
    	if (isSettings(uri)) 
    		return settingsDelegate.createFile(uri);
    	
    	return createFile(uri, null);
    }
    
    @Override
    public FileStat createFile(String uri, FileCreateOptions options) {    	
    	if (isSettings(uri)) 
    		return settingsDelegate.createFile(uri, options);
    	
        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            throw new IllegalStateException("Session does not support remote modifications");
        }
        // A file handle is not a file on disk; exists() tells whether it is there, and creating a
        // file that already exists is refused.
        IFile source = toFile(uri);
        if (source.exists()) {
            throw new IllegalStateException(uri + " already exists");
        }
        
        String content = options != null ? options.content : null;
        // Same rule as setContent: in end-to-end sessions non-empty content must be encrypted,
        // while "" is accepted as plaintext.
        if (content != null && connection.isEndToEnd()) {
        	if (options.encrypted) {
        		content = connection.decrypt(content, options.compressed);
        	} else if (content.length() > 0) {
    			//end-to-end sessions only accept encrypted content
    			CodeTogetherCore.log("Received unencrypted content as part of call to createFile - rejecting");
    			throw new IllegalStateException("Encrypted data required");
        	}
        }
        
        String charset;
        if (options != null && options.encoding != null) {
        	charset = options.encoding;
        } else {
        	charset = Charset.defaultCharset().name();
        }

        // Without explicit content, FileContentCreateDelegate may supply initial text for the new
        // file. If it also returns null, an empty file is written.
        if (content == null) {
        	FileContentCreateDelegate delegate = FileContentCreateDelegate.getInstance();
        	content = delegate.createContents(source);
        }
        
        try {
            byte[] data = content == null ? new byte[0] : content.getBytes(charset);            
            source.create(new ByteArrayInputStream(data), true, new NullProgressMonitor());
        } catch (Exception e) {
            throw new IllegalStateException(uri + " could not be created", e);
        }
        return getFileStat(source, 1);
    }

    @Override
    public FileStat createFolder(String uri) {

        // The existence check runs before the permission check, so an existing folder is reported
        // even in host-only sessions.
        IFolder source = (IFolder) toContainer(uri);
        if (source.exists()) {
            throw new IllegalStateException(uri + " already exists");
        }

        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            throw new IllegalStateException("Session does not support remote modifications");
        }

        try {
            try {
                // force and local are both true. If the workspace refuses with a CoreException,
                // the directory is made directly on disk and the folder handle refreshed so the
                // workspace sees it.
                source.create(true, true, new NullProgressMonitor());
            } catch (CoreException e) {
                File dir = source.getLocation().toFile();
                dir.mkdirs();
                source.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
            }
        } catch (Exception e) {
            throw new IllegalStateException(uri + " could not be created", e);
        }
        return getFileStat(source, 1);
    }

    @Override
    public FileStat touchFile(String uri) throws FileNotFoundException {
    	if (isSettings(uri)) 
    		return settingsDelegate.touchFile(uri);
    	
        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            throw new FileNotFoundException("Session does not support remote modifications");
        }

        IFile file = toFile(uri);
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(uri + " could not be found");
        }

        try {
            // touch only bumps the modification stamp, so a stat taken before this call will now
            // fail updateContent's stamp check.
            file.touch(new NullProgressMonitor());
        } catch (Exception e) {
            throw new IllegalStateException(uri + " could not be touched", e);
        }
        return getFileStat(file, 1);
    }

    private boolean isSettings(String uri) {
    	// A plain suffix match on the URI text, so a settings.json under any .theia folder is
    	// redirected.
    	return uri.endsWith(".theia/settings.json");
    }
    
    @Override
    public CompletableFuture<Void> delete(String uri) throws FileNotFoundException {
        return delete(uri, null);
    }

    @Override
    public CompletableFuture<Void> delete(String uri, FileDeleteOptions options) throws FileNotFoundException {
        if (connection.getPermissions().edit() == SessionPermissions.EditMode.HOST_ONLY) {
            throw new FileNotFoundException("Session does not support remote modifications");
        }

        CompletableFuture<Void> result = new CompletableFuture<>();
        
        IResource resource = toResource(uri);
        // Folders are deleted directly on the calling thread. Anything else goes through
        // runFileOperation, which requires an existing file or an open editor.
        if (resource instanceof IFolder) {
            deleteInternal(uri, result, resource);
        } else {
            runFileOperation(uri,
                            (file, e) -> {
                                EclipseEditingService service = (EclipseEditingService) IDEClientService
                                        .getInstance().getService(IEditingService.class).join();

                                try {
                                    service.runInEditor(uri, false, (editor, file2) -> {                                        
                                        try {
                                            // The editor is closed without saving before the
                                            // delete. Close failures are swallowed so that the
                                            // delete still proceeds.
                                            editor.editor.getSite().getPage().closeEditor(editor.editor, false);
                                        } catch (Exception e2) {
                                        }
                                        return deleteInternal(uri, result, file);
                                    });
                                } catch (Exception shouldNotHappen) {
                                    CodeTogetherCore.log(shouldNotHappen);
                                }
                                // Always claims the request, so there is no disk fallback once an
                                // editor was found.
                                return true;
                            },
                            file -> {                                
                                deleteInternal(uri, result, file);
                            });
        }

        return result;
    }

    public CompletableFuture<Void> deleteInternal(String uri, CompletableFuture<Void> result, IResource resource) {
        // The monitor guarantees completion: result completes on done() or after the five-second
        // timeout, even when the delete threw and nobody called done().
        CompletableFutureProgressMonitor progress = new CompletableFutureProgressMonitor();
        try {
            // A failed delete is only logged; the caller's future still completes normally with
            // null.
            resource.delete(true, progress);
        } catch (Exception e) {
            CodeTogetherCore.log(new IllegalStateException(uri + " could not be deleted", e));
        }
        CompletableFuture<Void> future = progress.result;
        future.thenRun(() -> {
            result.complete(null);
        });
        return future;
    }

    @Override
    public String getEncoding(String uri) {
        // Always reports the platform default charset, whatever the URI.
        return Charset.defaultCharset().name();
    }

    @Override
    public String guessEncoding(String uri) {
        return Charset.defaultCharset().name();
    }

    @Override
    public FileStat[] getRoots() {
        try {
            return new FileStat[] { getFileStat(toURI(root.getFullPath())) };
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("unable to return URI for root", e);
        }
    }

    @Override
    public FileStat getCurrentUserHome() {

        // The per-user storage is a workspace project created and opened on demand. Failures are
        // logged, and a stat is returned anyway.
        IProject project = root.getProject("userstorage");
        if (!project.exists()) {
            try {
                project.create(new NullProgressMonitor());
            } catch (Exception e) {
                CodeTogetherCore.log(e);
            }
        }

        if (!project.isOpen()) {
            try {
                project.open(new NullProgressMonitor());

            } catch (Exception e) {
                CodeTogetherCore.log(e);
            }
        }

        return getFileStat(project, 1);
    }

    @Override
    public String[] getDrives() {
        // No drive list is offered; callers receive null.
        return null;
    }

    @Override
    public boolean access(String uri) {
        return access(uri, -1);
    }

    @Override
    public boolean access(String uri, int mode) {
    	if (isSettings(uri))
    		return settingsDelegate.access(uri, mode);
    	
        // Answers with the writability of the file's local file-system location. A missing
        // workspace file raises IllegalArgumentException rather than returning false.
        IFile file = toFile(uri);
        if (file != null && file.exists()) {
            File f = file.getLocation().makeAbsolute().toFile();
            return f.canWrite();
        } else {
            throw new IllegalArgumentException(uri + " could not be found");
        }
    }

    @Override
    public String getFsPath(String uri) {
        // Always throws, for every URI.
        throw new IllegalStateException("getFsPath may not be called on FileSystem");
    }

    // UTILITY METHODS

    public static IResource toResource(String uriTxt) {
        // Zero segments map to the workspace root and one segment to a project. Deeper paths map
        // to a folder when one exists, and otherwise to a file handle that may not exist.
        IPath path = toPath(uriTxt);
        if (path.segmentCount() == 0) {
            return root;
        } else if (path.segmentCount() == 1) {
            return root.getProject(path.segment(0));
        } else {
            IFolder folder = root.getFolder(path);
            if (folder != null && folder.exists()) {
                return folder;
            }
            return root.getFile(path);
        }
    }

    public static IFile toFile(String uriTxt) {
        // Returns a handle only; whether the file exists must be checked separately.
        return root.getFile(toPath(uriTxt));
    }

    public static IFile toFile(IPath path) {
        return root.getFile(path);
    }

    public static IContainer toContainer(String uriTxt) {
        // Has the same shape as toResource but never returns a file, even for paths where only a
        // file exists.
        IPath path = toPath(uriTxt);
        if (path.segmentCount() == 0) {
            return root;
        } else if (path.segmentCount() == 1) {
            return root.getProject(path.segment(0));
        } else {
            return root.getFolder(path);
        }
    }

    public static IPath toPath(String uriTxt) {
        // The cache is consulted with the incoming text before any unmapping.
        IPath cache = pathCache.get(uriTxt);
        if (cache != null) {
            return cache;
        }
        uriTxt = CustomProjectTypeMapper.unmapURIIfNeeded(uriTxt);
        
        URI uri = null;
        try {
            // java.net.URI is tried first; if it rejects the text, Eclipse's URIUtil.fromString
            // gets a second chance.
            uri = new URI(uriTxt);
        } catch (Exception e) {
            try {
                uri = URIUtil.fromString(uriTxt);
            } catch (Exception e2) {
                throw new IllegalArgumentException("Could not parse: " + uriTxt, e);
            }
        }

        if (!"file".equals(uri.getScheme())) {
            throw new IllegalArgumentException("Wrong scheme for workspace resource: " + uriTxt);
        }

        IPath result = new Path(uri.getPath());
        if (result.segmentCount() < 1) {
            throw new IllegalArgumentException("Missing required UUID for resource: " + uriTxt);
        }

        if (!result.segment(0).equals(CodeTogetherCore.getUUID())) {
            throw new IllegalArgumentException("Wrong UUID for resource: " + uriTxt);
        }

        result = result.removeFirstSegments(1);
        // The entry is stored under the unmapped text, because uriTxt was reassigned above.
        pathCache.put(uriTxt, result);

        return result;
    }

    public static String toURI(IFile file) {
        URI uri = file.getLocationURI();
        // Files whose location uses the ctfile scheme get no URI, and callers receive null.
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals("ctfile")) {
            return null;
        }

        return toURI(file.getFullPath());
    }

    public static String toURI(IPath path) {
        IResource resource = toResource(path);
        // The ignore check runs before the cache lookup, so an ignored path throws even if its URI
        // was cached earlier.
        if (resource != null && IgnoreController.getInstance().isIgnored(resource)) {
            throw new IllegalArgumentException("Could not convert to URI: " + path);
        }

        String cache = uriCache.get(path);
        if (cache != null) {
            return cache;
        }

        try {
            String p = "///" + CodeTogetherCore.getUUID();
            if (path.segmentCount() > 0) {
                p += path.toPortableString();
            }
            
            String uri = new URI("file", null, p, null).toString();
            uri = CustomProjectTypeMapper.mapURIIfNeeded(uri);
            
            uriCache.put(path, uri);
            return uri;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not convert to URI: " + path, e);
        }
    }

    private static IResource toResource(IPath path) {
        try {
            // A file handle is tried first. The folder handle is used only when getFile returns
            // null or throws, and total failure yields null, which toURI treats as not ignored.
            IFile file = root.getFile(path);
            if (file != null) {
                return (IResource) file;
            }
        } catch (Throwable t) {
        }
        try {
            IFolder folder = root.getFolder(path);
            return folder != null ? (IResource) folder : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static FileStat getFileStat(IResource file, int depth) {
        // ExternalFileManager stats win over workspace stats. Depth controls how many directory
        // levels get children: 1 lists direct members, 2 also lists their members.
        FileStat fileStat = ExternalFileManager.getInstance().getFileStat(file, depth);
        if (fileStat != null) {
            return fileStat;
        }
        if (file instanceof IContainer) {
            return doCreateDirectoryStat((IContainer) file, depth);
        } else if (file instanceof IFile) {
            return doCreateFileStat((IFile) file);
        }
        // Any resource that is neither a container nor a file yields null.
        return null;
    }

    @Override
    public void init(IBackendConnection connection) {
        // Must run before any method that reads the connection's permissions, encryption or
        // services.
        this.connection = connection;
    }

	@Override
	public void dispose() {
	}

    protected static FileStat doCreateFileStat(IFile file) {
        FileStat stat = new FileStat();
        stat.uri = toURI(file.getFullPath());
        stat.lastModification = file.getModificationStamp();
        stat.isDirectory = false;
        try {
            // The size comes from the raw location on local disk. When there is no local file, the
            // exception yields -1.
            stat.size = file.getRawLocation().makeAbsolute().toFile().length();
        } catch (Exception e) {
            stat.size = -1L;
        }
        return stat;
    }

    protected static FileStat doCreateDirectoryStat(IContainer container, int depth) {
        FileStat stat = new FileStat();
        stat.uri = toURI(container.getFullPath());
        stat.lastModification = container.getModificationStamp();
        stat.isDirectory = true;
        // At depth 0, children stays unset rather than becoming an empty array.
        if (depth > 0) {
            stat.children = doGetChildren(container, depth);
        }
        return stat;
    }

    protected static FileStat[] doGetChildren(IContainer container, int depth) {
        List<FileStat> children = new ArrayList<>();
        // For the workspace root, the children are the projects that are open, visible, not
        // derived and not ignored, plus the ExternalFileManager's project for other files when one
        // exists.
        if (container == root) {
            for (IProject next : root.getProjects()) {
                if (next.isOpen() && !next.isHidden() && !next.isDerived()
                        && !IgnoreController.getInstance().isIgnored(next)) {
                    // Each level recurses with depth - 1, so with depth 1 the projects are listed
                    // without their own children.
                    children.add(getFileStat(next, depth - 1));
                }
            }
            IProject otherFilesProject = ExternalFileManager.getInstance().getOtherFilesProject();
            if (otherFilesProject != null) {
                children.add(ExternalFileManager.getInstance().getFileStat(otherFilesProject, depth - 1));
            }
        } else {
            try {
                // Visits only direct members (DEPTH_ONE) and excludes phantoms. The visitor is
                // also called for the container itself, which is skipped.
                container.accept(r -> {
                    if (r.equals(container)) {
                        return true;
                    }

                    if (r instanceof IFile || r instanceof IFolder) {
                        if (!IgnoreController.getInstance().isIgnored(r)) {
                            children.add(getFileStat(r, depth - 1));
                        }
                    }
                    return true;
                }, IResource.DEPTH_ONE, false);
            } catch (CoreException e) {
                // A visit failure is logged, and whatever children were collected before it are
                // still returned.
                CodeTogetherCore.log(e);
            }
        }
        return children.toArray(new FileStat[children.size()]);
    }

    @Override
    public void runFileOperation(String uri, RunOnEditor runEditor, RunOnFileSystem runFS) throws FileNotFoundException {
        // The public entry does not allow a missing target.
        runFileOperation(uri, runEditor, runFS, false);
    }

    final void runFileOperation(String uri, RunOnEditor runEditor, RunOnFileSystem runFS, boolean allowNotFound)
            throws FileNotFoundException {
        // The file handle and open editor are looked up on the caller's thread, and the callbacks
        // run later. Callers must therefore complete their futures from inside the callbacks.
        IFile file = toFile(uri);
        IEditorPart part = EclipseEditingService.getEditorFor(uri);

        // An open editor is enough even if the file does not exist on disk yet.
        if (file.exists() || part != null) {
            EclipseEditingService.runInUIAsync(() -> {
                // The editor callback runs only when an editor is open. If it returns false, or no
                // editor is open, the file-system callback is queued on the worker pool so disk
                // I/O stays off the UI thread.
                if (part == null || !runEditor.run(file, part)) {
                    RpcWorkerPool.getInstance().add(() -> {
                        runFS.run(file);
                    });
                }
            });
        } else if (allowNotFound) {
            // With allowNotFound, the file-system callback still runs so that it can create the
            // file.
            RpcWorkerPool.getInstance().add(() -> {
                runFS.run(file);
            });
        } else {
            throw new FileNotFoundException(uri + " could not be found");
        }
    }

    /**
     * Turns an Eclipse progress monitor into a future that completes on done(). It is created per
     * operation, and its timer starts at construction.
     */
    static final class CompletableFutureProgressMonitor extends NullProgressMonitor {

        CompletableFuture<Void> result = new CompletableFuture<>();        
        /**
         * This job completes the future with null if done() has not arrived in time, so callers
         * waiting on it are not left blocked.
         */
        private Job timeoutJob = new Job("Avoid deadlock") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (!result.isDone()) {
                    result.complete(null);
                }
                return Status.OK_STATUS;
            }
        };

        public CompletableFutureProgressMonitor() {
            // Waits 5000 milliseconds, so an operation that never calls done() releases its
            // waiters about five seconds after the monitor was created.
            timeoutJob.schedule(5000);
        }

        @Override
        public void done() {
            // Completing an already-completed future has no effect, so a late done() after the
            // timeout, or the reverse, is harmless.
            result.complete(null);
            timeoutJob.cancel();
        }
    }
}

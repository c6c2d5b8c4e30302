/*
 * Presents a file or directory on a remote peer as an Eclipse file store addressed by a ctfile
 * URI, and hands metadata, content and changes to the client and the remote file system service.
 * Metadata lives in a FileStat that populateFileInfo loads on demand. fetchInfo turns it into an
 * IFileInfo and keeps that until a write, a refresh or clearCache drops it. File content is
 * fetched by refreshContent into a temporary local cache file, which openInputStream and
 * toLocalFile serve. Writes made during an editor save go to that cache and are followed by a
 * remote save request; other writes are buffered in memory and sent on close. Parent, child and
 * sibling stores are obtained from the client by ctfile URI, and several methods change their
 * behaviour by inspecting the current thread's stack trace.
 */
package com.privavik.eclipse.codetogether.idetoide.filesystem;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.api.CoreServices;
import com.privavik.eclipse.codetogether.api.IClFileStore;
import com.privavik.eclipse.codetogether.api.IFileResolvedContent;
import com.privavik.eclipse.codetogether.apis.structs.FileCreateOptions;
import com.privavik.eclipse.codetogether.apis.structs.FileResolvedContent;
import com.privavik.eclipse.codetogether.apis.structs.FileSetContentOptions;
import com.privavik.eclipse.codetogether.apis.structs.FileStat;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystem;
import com.privavik.eclipse.codetogether.utils.CapabilityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.internal.filesystem.Policy;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.xtext.xbase.lib.Exceptions;

@SuppressWarnings("restriction")
public class ClFileStore extends FileStore implements IClFileStore {

    private IClFileSystem system;
    /**
     * Remote metadata. Null means not loaded yet or cleared; it is replaced by populateFileInfo,
     * by a content write, or by a parent's childStores.
     */
    FileStat fileStat;
    String remoteUri;
    private URI localUri;
    private ClFileSystemClient client;
    /**
     * Temporary local copy of the content. cachedAt records in milliseconds when it was last
     * written, and clearCache resets it to zero.
     */
    private File cache;
    private long cachedAt;

    /**
     * Last resolved remote content. Once set, loadContent returns it without a new request.
     */
    private FileResolvedContent lastResults;
    /**
     * Memoized result of fetchInfo. It is set to null whenever fileStat changes, so the next call
     * rebuilds it.
     */
    private IFileInfo fileInfoCache;
    /**
     * Capability names reported with the last resolved content; null until a refreshContent
     * succeeds.
     */
    private List<String> capabilities;

    /**
     * fileStat may be null, and then the remote URI is derived from localUri, so localUri must be
     * non-null in that case.
     */
    public ClFileStore(ClFileSystemClient client, IClFileSystem system, URI localUri, FileStat fileStat) {
        this.client = client;
        this.system = system;
        this.fileStat = fileStat;
        this.localUri = localUri;
        if (fileStat != null) {
            this.remoteUri = fileStat.uri;

        } else {
            this.remoteUri = this.localUri.toString().replace("ctfile:/", "file:///");
        }
    }

    public ClFileSystemClient getClient() {
        return client;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    /**
     * Builds one info per child from the stat's child list, each named from the child's own URI. A
     * file, a null stat, or a directory whose children could not be loaded yields an empty array.
     */
    @Override
    public IFileInfo[] childInfos(int options, IProgressMonitor monitor) throws CoreException {
        populateFileInfo(true);
        if (fileStat != null && fileStat.isDirectory && fileStat.children != null) {
            IFileInfo[] result = new IFileInfo[fileStat.children.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = toFileInfo(fileStat.children[i].uri, fileStat.children[i]);
            }
            return result;
        }
        return new IFileInfo[0];
    }

    /**
     * A null stat yields a non-existing entry. Read-only comes from the connection's write
     * permission. For files with write permission, the readonly flag is read from the given
     * stat.
     */
    private FileInfo toFileInfo(String uri, FileStat child) {
        FileInfo info = new FileInfo();
        // The name comes from the last URI segment, so it is set even for an entry that does not
        // exist.
        info.setName(decodeName(uri));
        if (child != null) {
            info.setLastModified(child.lastModification);
            info.setExists(true);
            if (child.isDirectory) {
                info.setDirectory(true);
                if (!this.client.connection.getPermissions().canWrite()) {
                    info.setAttribute(EFS.ATTRIBUTE_READ_ONLY, true);
                }
            } else {
                // When the remote size is unknown, the length is left at the FileInfo default.
                if (child.size != null) {
                    info.setLength(child.size);
                }
                if (!this.client.connection.getPermissions().canWrite()) {
                    info.setAttribute(EFS.ATTRIBUTE_READ_ONLY, true);
                } else {
                    if (child != null) {
                        if (child.readonly) {
                            info.setAttribute(EFS.ATTRIBUTE_READ_ONLY, true);
                        }
                    }
                }
            }
        } else {
            info.setExists(false);
        }
        return info;
    }

    /**
     * Uses the same loading and the same empty cases as childInfos; the names come from
     * decodeName.
     */
    @Override
    public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
        populateFileInfo(true);
        if (fileStat != null && fileStat.isDirectory && fileStat.children != null) {
            String[] result = new String[fileStat.children.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = decodeName(fileStat.children[i].uri);
            }
            return result;
        }
        return new String[0];
    }

    private String decodeName(String uriTxt) {
        try {
            URI uri = new URI(uriTxt);
            String name = uri.getPath();
            name = name.substring(name.lastIndexOf('/') + 1);
            return name;
        } catch (Exception ex) {
            String name = uriTxt;
            name = name.substring(name.lastIndexOf('/') + 1);
            return name;
        }
    }

    /**
     * Resolves each child through the client by a ctfile URI made of this store's local path plus
     * the child name; for example, /p/dir with child a.txt gives ctfile:/p/dir/a.txt. A store that
     * has no stat yet receives the child's stat, so it needs no remote lookup of its own.
     */
    @Override
    public IFileStore[] childStores(int options, IProgressMonitor monitor) throws CoreException {
        populateFileInfo(true);
        if (fileStat != null && fileStat.isDirectory && fileStat.children != null) {
            IFileStore[] result = new IFileStore[fileStat.children.length];
            for (int i = 0; i < result.length; i++) {
                String name = decodeName(fileStat.children[i].uri);
                try {
                    URI uri = new URI("ctfile", null, this.localUri.getPath() + "/" + name, null);
                    ClFileStore store = (ClFileStore) this.client.getFileStore(uri);
                    if (store.fileStat == null) {
                        store.fileStat = fileStat.children[i];
                    }
                    result[i] = store;

                } catch (Exception e) {
                    // Rethrows the checked exception without declaring it, so one bad child name
                    // aborts the whole listing.
                    Exceptions.sneakyThrow(e);
                }
            }
            return result;
        }
        return new IFileStore[0];
    }

    /**
     * Returns early when the stat is already enough: a directory when children are not needed, or
     * a file whose size is known. Otherwise it fetches only when the stat is missing or a
     * directory lacks its child list. A file stat with a null size passes both tests and is not
     * fetched again.
     */
    void populateFileInfo(boolean includeChildren) {
        if (fileStat != null) {
            if (fileStat.isDirectory && !includeChildren) {
                return;
            }
            if (!fileStat.isDirectory && fileStat.size != null) {
                return;
            }
        }
        if (fileStat == null || (fileStat.isDirectory && fileStat.children == null)) {
            // failures are ignored and leave the current metadata in place
            try {

                CompletableFuture<FileStat> future = system.getFileStat(remoteUri);
                future.exceptionally((t) -> {
                    return null;
                });
                // Blocks the calling thread for up to 30 seconds.
                FileStat updated = future.get(30, TimeUnit.SECONDS);
                if (updated != null) {
                    fileStat = updated;
                    // Dropping the memoized info makes fetchInfo rebuild it from the new stat.
                    fileInfoCache = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The read-only check and the root check both run on the destination before any work. Copies
     * between two ctfile stores go to the client; others use the generic FileStore copy. The
     * monitor is marked done even when the copy throws.
     */
    @Override
    public void copy(IFileStore destination, int options, IProgressMonitor monitor) throws CoreException {
        if (destination instanceof ClFileStore) {
            client.throwCoreErrorIfReadOnly((ClFileStore) destination);
            ((ClFileStore)destination).validateNonRoot();
        }

        try {
            if (destination instanceof ClFileStore) {
                client.handleLocalCopy(this, (ClFileStore) destination);
            } else {
                super.copy(destination, options, monitor);
            }
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Refuses read-only or root-level stores before asking the client to delete, and finishes the
     * monitor in every case.
     */
    @Override
    public void delete(int options, IProgressMonitor monitor) throws CoreException {
        client.throwCoreErrorIfReadOnly(this);
        validateNonRoot();
        try {
            client.handleLocalDelete(this);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }

    }

    /**
     * Drops the cache first when called during an editor's document connect. It then returns the
     * memoized info, or loads the stat without children and converts it. A stat that cannot be
     * loaded yields an info with exists set to false, and that info is memoized too.
     */
    @Override
    public IFileInfo fetchInfo() {
        forceCacheRefreshIfNeeded();
        if (fileInfoCache != null) {
            return fileInfoCache;
        }
        populateFileInfo(false);
        fileInfoCache = toFileInfo(remoteUri, fileStat);
        return fileInfoCache;
    }

    /**
     * The options are ignored.
     */
    public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
        try {
            return fetchInfo();
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Appends the relative path to this store's local path and asks the client for the store at
     * that ctfile URI; for example, /p/dir plus sub/a.txt gives ctfile:/p/dir/sub/a.txt.
     */
    @Override
    public IFileStore getChild(IPath path) {
        try {
            IPath childPath = new Path(this.localUri.getPath()).append(path);
            return this.client.getFileStore(new URI("ctfile", null, childPath.toString(), null));
        } catch (Exception e) {
            Exceptions.sneakyThrow(e);
            return null;
        }
    }

    /**
     * The path is treated as relative to this store.
     */
    @Override
    public IFileStore getFileStore(IPath path) {
        return getChild(path);
    }

    /**
     * Single-name form of getChild; /p/dir with a.txt gives ctfile:/p/dir/a.txt.
     */
    @Override
    public IFileStore getChild(String name) {
        try {
            IPath childPath = new Path(this.localUri.getPath()).append(name);
            return this.client.getFileStore(new URI("ctfile", null, childPath.toString(), null));
        } catch (Exception e) {
            Exceptions.sneakyThrow(e);
            return null;
        }
    }

    @Override
    public IFileSystem getFileSystem() {
        return ClFileSystem.INSTANCE;
    }

    /**
     * The name is taken from the remote URI, not from the local ctfile path.
     */
    @Override
    public String getName() {
        return decodeName(this.remoteUri);
    }

    /**
     * Drops the last local segment. When the remaining path is the root, it returns null: /p gives
     * null, while /p/a.txt gives the store for /p.
     */
    @Override
    public IFileStore getParent() {
        try {
            IPath childPath = new Path(this.localUri.getPath()).removeLastSegments(1);
            return childPath.isRoot() ? null
                    : this.client.getFileStore(new URI("ctfile", null, childPath.toString(), null));
        } catch (Exception e) {
            Exceptions.sneakyThrow(e);
            return null;
        }
    }

    @Override
    public boolean isParentOf(IFileStore other) {
        if (!(other instanceof ClFileStore)) {
            return false;
        }
        String otherUri = ((ClFileStore) other).remoteUri;
        String prefix = this.remoteUri.endsWith("/") ? this.remoteUri : this.remoteUri + "/";
        return otherUri.startsWith(prefix) && otherUri.length() > prefix.length();
    }

    /**
     * The read-only check runs first, so even a no-op mkdir fails without write permission. A
     * single-segment path or an existing directory is returned unchanged. A two-segment path fails
     * the root check, and only deeper paths reach the client.
     */
    @Override
    public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException {
        this.client.throwCoreErrorIfReadOnly(this);
        IPath path = new Path(this.localUri.getPath());
        if (path.segmentCount() == 1) {
            return this;
        }
        if (fileStat != null && fileStat.isDirectory) {
            return this;
        }
        validateNonRoot();
        try {
            client.handleLocalMkDir(this);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
        return this;
    }

    /**
     * Both the source and the destination must be writable and lie below the project level. Moves
     * between two ctfile stores go to the client.
     */
    @Override
    public void move(IFileStore destination, int options, IProgressMonitor monitor) throws CoreException {
        validateNonRoot();
        this.client.throwCoreErrorIfReadOnly(this);
        if (destination instanceof ClFileStore) {
            client.throwCoreErrorIfReadOnly((ClFileStore) destination);
            ((ClFileStore)destination).validateNonRoot();
        }
        try {
            if (destination instanceof ClFileStore) {
                client.handleLocalMove(this, (ClFileStore) destination);
            } else {
                super.move(destination, options, monitor);
            }
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * A call whose stack includes a frame from a source file named AbstractIndexManager.java gets
     * an empty stream, with no remote fetch. Other callers get a stream on the cache file, which
     * toLocalFile fills on demand; the caller must close that stream.
     */
    @Override
    public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
        if (Arrays.stream(Thread.currentThread().getStackTrace()).anyMatch(t -> {
            String filename = t.getFileName();
            if (filename == null) {
                return false;
            }
            return filename.equals("AbstractIndexManager.java");
        })) {
            return new ByteArrayInputStream("".getBytes());
        }
        forceCacheRefreshIfNeeded();
        File file = toLocalFile(EFS.CACHE, monitor);
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.codetogether.ui",
                    "Error caching file from remote system", e));
        }
    }

    /**
     * The cache is dropped only while TextFileDocumentProvider.connect is on the stack, and only
     * when it is older than CACHE_TOLERANCE_FOR_LOAD. Content cached 1000 ms ago is kept; content
     * cached 3000 ms ago is cleared. With cachedAt at zero, any such call clears it.
     */
    private void forceCacheRefreshIfNeeded() {
        for (StackTraceElement next : Thread.currentThread().getStackTrace()) {
            if ("org.eclipse.ui.editors.text.TextFileDocumentProvider".equals(next.getClassName())
                    && "connect".equals(next.getMethodName())) {
                if (System.currentTimeMillis() > (cachedAt + CACHE_TOLERANCE_FOR_LOAD)) {
                    clearCache();
                }
            }
        }
    }

    /**
     * In milliseconds. It is also the timeout for the remote save in openOutputStream.
     */
    private static final long CACHE_TOLERANCE_FOR_LOAD = 2500;

    /**
     * This output stream will be analyzed and if save action is performed will be
     * directly written
     */
    @Override
    public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException {
        client.throwCoreErrorIfReadOnly(this);
        validateNonRoot();
        // validateNonRoot above ensures at least three segments, so getParent returns a store, not
        // null. Policy.error throws a CoreException, so a file whose parent has no stat cannot be
        // written.
        if (((ClFileStore) getParent()).fileStat == null) {
            Policy.error(269, "The parent directory does not exist for this file");
        }

        // During a save, the content goes to the local cache file and the remote side is asked to
        // save. Otherwise it is buffered in memory and sent on close.
        if (isSaveAction()) {
            try {
                if (cache == null) {
                    cache = File.createTempFile("ctcache", null);
                    cache.deleteOnExit();
                }
                return new FileOutputStream(cache) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        // The cache timestamp is set before the remote save, so a document connect
                        // within the tolerance keeps this content.
                        cachedAt = System.currentTimeMillis();
                        try {
                            // Records the time of this outgoing change in the client's
                            // sentModification map, keyed by remote URI.
                            client.sentModification.put(remoteUri, System.currentTimeMillis());
                            IClEditingService editing = client.connection.getService(IClEditingService.class)
                                    .get(2, TimeUnit.SECONDS);
                            editing.save(remoteUri).get(CACHE_TOLERANCE_FOR_LOAD, TimeUnit.MILLISECONDS);
                            // Clearing the stat makes the next metadata read fetch it again.
                            fileStat = null;
                            fileInfoCache = null;
                        } catch (Exception e) {
                            // The error is logged, not thrown, so close succeeds even when the
                            // remote save fails.
                            CoreServices.instance().log(e);
                        }
                    }
                };
            } catch (Exception e) {
                throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.codetogether.ui", "Error Saving", e));
            }
        }

        return new ClByteArrayOutputStream(monitor);
    }

    // at this moment we just check the stack trace for a document provider
    // commit or an editor save
    private boolean isSaveAction() {
        // Also true for any class whose name contains Editor while it is in performSave.
        for (StackTraceElement next : Thread.currentThread().getStackTrace()) {
            if ("org.eclipse.ui.editors.text.TextFileDocumentProvider".equals(next.getClassName())
                    && "commitFileBuffer".equals(next.getMethodName())) {
                return true;

            } else {
                if (next.getClassName().contains("Editor")
                        && "performSave".equals(next.getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the last-modified time is applied, and only to the local stat. Nothing is sent
     * remotely, and the memoized info is not cleared.
     */
    @Override
    public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException {
        if (fileStat != null) {
            fileStat.lastModification = info.getLastModified();
        }
    }

    /**
     * Deletes the temporary file and forgets the content timestamp and the memoized info.
     * lastResults stays, so loadContent still returns the old resolved content.
     */
    public void clearCache() {
        if (cache != null) {
            cache.delete();
        }
        cache = null;
        cachedAt = 0;
        this.fileInfoCache = null;

    }

    /**
     * Buffers all written bytes and sends them to the remote side once, on the first close.
     */
    private class ClByteArrayOutputStream extends ByteArrayOutputStream {

        private final IProgressMonitor monitor;
        private final Object closeLock = new Object();
        private boolean closed = false;

        public ClByteArrayOutputStream(IProgressMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void close() throws IOException {
            // The flag turns repeated close calls into no-ops, so the content is sent only once.
            synchronized (closeLock) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            super.close();
            byte[] bytes = toByteArray();
            // The bytes are treated as UTF-8 text for transfer.
            String data = new String(bytes, StandardCharsets.UTF_8);
            FileSetContentOptions options = new FileSetContentOptions();
            // With end-to-end encryption, the text is encrypted and flagged as such before it is
            // sent.
            if (client.connection.isEndToEnd()) {
                data = client.connection.encrypt(data, false);
                options.encrypted = true;
            }

            FileStat newStat = null;
            // we will create the file with the stream
            if (fileStat == null) {
                // A provisional stat is set before the create call, and it is removed again if the
                // create fails.
                fileStat = new FileStat();
                fileStat.uri = remoteUri;
                fileStat.size = (long)bytes.length;
                fileStat.lastModification = 0l;
                FileCreateOptions createOptions = new FileCreateOptions();
                createOptions.encrypted = true;
                createOptions.content = data;
                try {
                    // Blocks for up to 30 seconds; a failure fails the close.
                    newStat = system.createFile(remoteUri, createOptions).get(30, TimeUnit.SECONDS);
                } catch (Exception ex) {
                    fileStat = null;
                    throw new IOException(ex);
                }
            } else {
                try {
                    client.sentModification.put(remoteUri, System.currentTimeMillis());
                    // Waits up to 30 seconds. A failure fails the close, and the local cache below
                    // keeps the content the remote side still has.
                    newStat = system.setContent(fileStat, data, options).get(30, TimeUnit.SECONDS);
                } catch (Exception ex) {
                    throw new IOException(ex);
                }
            }
            // The written bytes also become the local cache, so later reads need no fetch.
            if (cache == null) {
                cache = File.createTempFile("ctcache", null);
                cache.deleteOnExit();
            }
            try (OutputStream out = new FileOutputStream(cache)) {
                out.write(bytes);
            }
            cachedAt = System.currentTimeMillis();

            // Prefers the stat returned by the remote side; otherwise it only sets the
            // modification time to now.
            if (newStat != null) {
                fileStat = newStat;
            } else if (fileStat != null) {
                fileStat.lastModification = System.currentTimeMillis();
            }
            fileInfoCache = null;

            if (monitor != null) {
                monitor.done();
            }

        }

    }

    /**
     * Once any refresh has succeeded, returns the stored result at once; otherwise it starts a
     * refresh.
     */
    @Override
    public CompletableFuture<IFileResolvedContent> loadContent() {
        if (lastResults != null) {
            return CompletableFuture.completedFuture(lastResults);
        }
        return refreshContent();
    }

    /**
     * Each successful result replaces lastResults, the capabilities and the cache file, deleting
     * the previous temporary file, and records the revision with the revision manager.
     */
    @Override
    public CompletableFuture<IFileResolvedContent> refreshContent() {
        CompletableFuture<IFileResolvedContent> future = new CompletableFuture<>();
        // The returned future completes only after decryption and the cache write. A failed
        // resolveContent or a processing error completes it exceptionally.
        system.resolveContent(remoteUri).thenAccept(results -> {
            // The same object is decrypted in place just below, so lastResults ends up holding the
            // plain content.
            this.lastResults = results;// this is marked as cache content
            if (results.encrypted) {
                results.content = client.connection.decrypt(results.content, results.compressed);
            }
            capabilities = Arrays.asList(results.capabilities);
            this.client.connection.getRevisionManager().update(remoteUri, results.revision);
            try {
                File f = File.createTempFile("ctcache", null);
                try (OutputStream out = new FileOutputStream(f)) {
                    out.write(results.content.getBytes(StandardCharsets.UTF_8));
                }

                if (cache != null) {
                    cache.delete();
                }
                cache = f;
                cachedAt = System.currentTimeMillis();
                f.deleteOnExit();
            } catch (Exception ex) {
                // A failed cache write is only logged, and the future still completes with the
                // results.
                CodeTogetherCore.log(ex);
            }

            future.complete(results);

        }).exceptionally(t -> {
            future.completeExceptionally(t);
            return null;
        });

        return future;
    }

    /**
     * True only after a successful refresh that left a cache file in place; clearCache makes it
     * false.
     */
    public boolean hasCache() {
        return (lastResults != null && cache != null);
    }

    /**
     * Only EFS.CACHE is served, and any other option returns null. An existing cache file is
     * returned as is; otherwise the content is fetched, waiting up to 120 seconds.
     */
    @Override
    public File toLocalFile(int options, IProgressMonitor monitor) throws CoreException {
        if (EFS.CACHE == options) {
            if (cache != null && cache.exists()) {
                return cache;
            }
            try {
                refreshContent().get(120, TimeUnit.SECONDS);
                if (monitor != null)
                    monitor.done();
                return cache;
            } catch (Exception e) {
                throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.codetogether.ui",
                        "Error caching file from remote system", e));
            }
        }
        return null;
    }

    @Override
    public URI toURI() {
        return localUri;
    }

    /**
     * Requires write permission on the connection. With that permission, an unknown stat counts as
     * writable; otherwise the stat's readonly flag decides.
     */
    public boolean canWrite() {
        if (!this.client.connection.getPermissions().canWrite())
            return false;
        if (this.fileStat == null)
            return true;
        if (fileStat.readonly)
            return false;
        return true;
    }

    /**
     * Makes the next metadata read fetch again, and leaves the content cache untouched.
     */
    void clearMetadata() {
        this.fileStat = null;
        this.fileInfoCache = null;
    }

    /**
     * Rejects paths with at most two segments, such as /p or /p/a.txt, with a CoreException from
     * Policy.error. A change needs a path like /p/dir/a.txt.
     */
    private void validateNonRoot() throws CoreException {
        IPath path = new Path(this.localUri.getPath());
        if (path.segmentCount() <= 2) {
            Policy.error(277, "Changes can not be made directly in the CodeTogether project");
        }
    }

    /**
     * Unknown capability names report false, as does any store whose content has not been resolved
     * yet. Otherwise the capability's name must appear in the list from the last refresh.
     */
    @Override
    public boolean isSupported(String capabilityName) {
        CapabilityUtils.Capability capability = CapabilityUtils.Capability.forName(capabilityName);
        if (capability == null) {
            return false;
        }
        if (this.capabilities == null || !this.capabilities.contains(capability.getName())) {
            return false;
        }
        return true;
    }

    /**
     * True when a cache file exists on disk, whether it came from a refresh or from a write.
     */
    public boolean isLoaded() {
        if (this.cache != null && this.cache.exists())
            return true;
        return false;
    }

}

/*
 * Holds a single text document in memory behind the file-system interface. A URI only labels the
 * returned stat and never selects a document. The document exists while modified is positive and
 * content is set: setContent, createFile with options and touchFile set modified to the current
 * time, and both delete overloads clear it. getFileStat and resolveContent report the stored text.
 * The other operations do nothing, return null, return a completed null future, or report true for
 * access.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IFileSystem;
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
import com.privavik.eclipse.codetogether.utils.Exceptions;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

public class InMemoryDelegate implements IFileSystem {

	/**
	 * 0 marks that no document exists; getFileStat and exists both treat it as missing.
	 */
	long modified = 0;
	String content;
	
	@Override
	public void init(IBackendConnection connection) {
	}

	/**
	 * The constructor is package-private, so instances can only be created from this package.
	 */
	InMemoryDelegate() {
	}

	@Override
	public FileStat getFileStat(String uri) throws FileNotFoundException {
		if (modified == 0 || content == null)
			throw new FileNotFoundException();
		FileStat stat = new FileStat();
		stat.lastModification = modified;
		// Size is the byte count of the text in the platform default charset, so a multi-byte
		// character counts more than once.
		stat.size = (long) content.getBytes().length;
		stat.uri = uri;
		return stat;
	}

	@Override
	public void dispose() {
		return;
	}

	@Override
	public boolean exists(String uri) {
		if (modified <= 0 || content == null)
			return false;
		return true;

	}

	@Override
	public CompletableFuture<FileResolvedContent> resolveContent(String uri) throws FileNotFoundException {
		return resolveContent(uri, null);
	}

	@Override
	public CompletableFuture<FileResolvedContent> resolveContent(String uri, FileResolveOptions options)
			throws FileNotFoundException {
		// Options are ignored, and the returned content is never marked dirty.
		if (!exists(uri))
			throw new FileNotFoundException();

		FileResolvedContent content = new FileResolvedContent();
		content.content = this.content;
		content.dirty = false;
		content.stat = getFileStat(uri);
		return CompletableFuture.completedFuture(content);
	}

	@Override
	public CompletableFuture<FileStat> setContent(FileStat file, String content) throws FileNotFoundException {
		return setContent(file, content, null);
	}

	@Override
	public CompletableFuture<FileStat> setContent(FileStat file, String content, FileSetContentOptions options)
			throws FileNotFoundException {
		// Works whether or not the document existed, so it also creates one; only file.uri is read
		// from the stat.
		this.content = content;
		this.modified = System.currentTimeMillis();
		return CompletableFuture.completedFuture(getFileStat(file.uri));
	}

	@Override
	public FileStat updateContent(FileStat file, TextDocumentContentChangeEvent[] contentChanges)
			throws FileNotFoundException {
		// Incremental changes are not applied; both overloads return null and leave the content
		// unchanged.
		return null;
	}

	@Override
	public FileStat updateContent(FileStat file, TextDocumentContentChangeEvent[] contentChanges,
			FileUpdateContentOptions options) throws FileNotFoundException {
		return null;
	}

	@Override
	public CompletableFuture<FileStat> move(String sourceUri, String targetUri) throws FileNotFoundException {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<FileStat> move(String sourceUri, String targetUri, FileMoveOptions options)
			throws FileNotFoundException {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<FileStat> copy(String sourceUri, String targetUri) throws FileNotFoundException {
		return null;
	}

	@Override
	public CompletableFuture<FileStat> copy(String sourceUri, String targetUri, FileCopyOptions options)
			throws FileNotFoundException {
		return null;
	}

	@Override
	public FileStat createFile(String uri) {
		return null;
	}

	@Override
	public FileStat createFile(String uri, FileCreateOptions options) {
		try {
			// Requires non-null options. Null content becomes an empty document, which still
			// exists because modified is set.
			this.content = options.content != null ? options.content : "";
			this.modified = System.currentTimeMillis();
			return getFileStat(uri);
		} catch (Exception e) {
			Exceptions.sneakyThrow(e);
			return null;
		}
	}

	@Override
	public FileStat createFolder(String uri) {
		return null;
	}

	@Override
	public FileStat touchFile(String uri) throws FileNotFoundException {
		// Only the timestamp changes. After delete the content is still null, so getFileStat
		// throws FileNotFoundException.
		this.modified = System.currentTimeMillis();
		return getFileStat(uri);
	}

	@Override
	public CompletableFuture<Void> delete(String uri) throws FileNotFoundException {
		// Both delete overloads clear the document the same way, whatever the URI or options.
		this.modified = 0l;
		this.content = null;
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> delete(String uri, FileDeleteOptions options) throws FileNotFoundException {
		this.modified = 0l;
		this.content = null;
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public String getEncoding(String uri) {
		return null;
	}

	@Override
	public String getFullTree(String session) {
		// No tree is produced; callers get an empty string.
		return "";
	}

	@Override
	public String guessEncoding(String uri) {
		return null;
	}

	@Override
	public FileStat[] getRoots() {
		return null;
	}

	@Override
	public FileStat getCurrentUserHome() {
		return null;
	}

	@Override
	public String[] getDrives() {
		return null;
	}

	@Override
	public boolean access(String uri) {
		// Access is always granted, whatever the URI or mode.
		return true;
	}

	@Override
	public boolean access(String uri, int mode) {
		return true;
	}
	
	@Override
	public String getFsPath(String uri) {
		return null;
	}
}

/*
 * Declares incoming file system operations addressed by URI strings: stat, full tree, existence,
 * content resolving, setting and updating, move, copy, create, touch, delete, encoding lookup,
 * roots, user home, drives, access checks and file system paths. Many operations come as a pair in
 * which the shorter overload leaves out an options object. Content resolving, setting content,
 * move, copy and delete complete asynchronously, while stat, update, create and touch return a
 * FileStat directly. Most URI-taking methods declare FileNotFoundException, but exists,
 * createFile, createFolder, the encoding lookups, access and getFsPath do not.
 */
package com.privavik.eclipse.codetogether.apis;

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
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

public interface IFileSystem extends IIncomingAPI {

	FileStat getFileStat(String uri) throws FileNotFoundException;

	String getFullTree(String uri);

	boolean exists(String uri);

	CompletableFuture<FileResolvedContent> resolveContent(String uri) throws FileNotFoundException;

	CompletableFuture<FileResolvedContent> resolveContent(String uri, FileResolveOptions options)
			throws FileNotFoundException;

	CompletableFuture<FileStat> setContent(FileStat file, String value) throws FileNotFoundException;

	CompletableFuture<FileStat> setContent(FileStat file, String value, FileSetContentOptions options)
			throws FileNotFoundException;

	/**
	 * Unlike setContent, which takes a whole string value and completes later, this takes an array
	 * of change events and returns its FileStat synchronously.
	 */
	FileStat updateContent(FileStat file, TextDocumentContentChangeEvent[] changes) throws FileNotFoundException;

	FileStat updateContent(FileStat file, TextDocumentContentChangeEvent[] changes, FileUpdateContentOptions options)
			throws FileNotFoundException;

	CompletableFuture<FileStat> move(String source, String target) throws FileNotFoundException;

	CompletableFuture<FileStat> move(String source, String target, FileMoveOptions options) throws FileNotFoundException;

	CompletableFuture<FileStat> copy(String source, String target) throws FileNotFoundException;

	CompletableFuture<FileStat> copy(String source, String target, FileCopyOptions options) throws FileNotFoundException;

	FileStat createFile(String uri);

	FileStat createFile(String uri, FileCreateOptions options);

	FileStat createFolder(String uri);

	FileStat touchFile(String uri) throws FileNotFoundException;

	CompletableFuture<Void> delete(String uri) throws FileNotFoundException;

	CompletableFuture<Void> delete(String uri, FileDeleteOptions options) throws FileNotFoundException;

	String getEncoding(String uri);

	String guessEncoding(String uri);

	FileStat[] getRoots();

	FileStat getCurrentUserHome();

	/**
	 * Returns plain strings, not FileStat objects like getRoots.
	 */
	String[] getDrives();

	boolean access(String uri);

	/**
	 * The one-argument overload leaves the mode out; the meaning of the int mode is set by
	 * implementations.
	 */
	boolean access(String uri, int mode);

	String getFsPath(String uri);

	/**
	 * The default body is empty, so an implementation that does not override it ignores both
	 * callbacks and never throws.
	 */
	public default void runFileOperation(String uri, EclipseFileSystem.RunOnEditor runEditor,
			EclipseFileSystem.RunOnFileSystem runFS) throws FileNotFoundException  {
	}

}

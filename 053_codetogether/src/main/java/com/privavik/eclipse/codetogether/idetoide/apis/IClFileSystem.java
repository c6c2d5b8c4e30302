/*
 * Outbound file system API addressed by resource URI strings, covering stat, tree, content reads
 * and writes, move, copy, create, delete, encodings, roots and access checks. Nearly every call
 * returns a future completed with its result, usually a FileStat for the affected resource; the
 * two delete forms return nothing, so a caller cannot wait on them. Most operations come in pairs,
 * one with an options object and one without.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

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
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

//gen-code:start-nofuture
@SuppressWarnings("squid:S1214")
public interface IClFileSystem extends IClOutboundAPI {

  CompletableFuture<FileStat> getFileStat(String resource);

  /**
   * Returns the whole tree under root as one String rather than as structured FileStat objects.
   */
  CompletableFuture<String> getFullTree(String root);

  CompletableFuture<Boolean> exists(String resource);

  CompletableFuture<FileResolvedContent> resolveContent(String resource);

  CompletableFuture<FileResolvedContent> resolveContent(String resource,
      FileResolveOptions options);

  /**
   * Writes take the target as a FileStat, not a URI string, so callers need a stat first, for
   * example from getFileStat.
   */
  CompletableFuture<FileStat> setContent(FileStat resource, String value);

  CompletableFuture<FileStat> setContent(FileStat resource, String value,
      FileSetContentOptions options);

  /**
   * Applies incremental change events instead of replacing the whole text as setContent does.
   */
  CompletableFuture<FileStat> updateContent(FileStat resource,
      TextDocumentContentChangeEvent[] changes);

  CompletableFuture<FileStat> updateContent(FileStat resource,
      TextDocumentContentChangeEvent[] changes,
      FileUpdateContentOptions options);

  CompletableFuture<FileStat> move(String source, String target);

  CompletableFuture<FileStat> move(String source, String target, FileMoveOptions options);

  CompletableFuture<FileStat> copy(String source, String target);

  CompletableFuture<FileStat> copy(String source, String target, FileCopyOptions options);

  CompletableFuture<FileStat> createFile(String resource);

  CompletableFuture<FileStat> createFile(String resource, FileCreateOptions options);

  CompletableFuture<FileStat> createFolder(String resource);

  CompletableFuture<FileStat> touchFile(String file);

  void delete(String resource);

  void delete(String resource, FileDeleteOptions options);

  CompletableFuture<String> getEncoding(String resource);

  CompletableFuture<String> guessEncoding(String resource);

  CompletableFuture<FileStat[]> getRoots();

  CompletableFuture<FileStat> getCurrentUserHome();

  CompletableFuture<String[]> getDrives();

  CompletableFuture<Boolean> access(String resource);

  /**
   * The mask narrows which access is checked; its values are not defined in this interface.
   */
  CompletableFuture<Boolean> access(String resource, int mask);

  /**
   * Takes a resource id and returns the matching path on the file system.
   */
  CompletableFuture<String> getFsPath(String resourceId);
}
//gen-code:end

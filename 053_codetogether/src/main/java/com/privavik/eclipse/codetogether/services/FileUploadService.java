/*
 * Receives files in pieces from the backend connection and writes each one to a buffered temp
 * file, then copies it into the workspace once the declared size is reached. create registers an
 * upload per URI in a map, replacing and discarding any earlier upload for that URI. appendData
 * decrypts each chunk through the connection, appends it, and finishes the upload once enough
 * bytes have arrived. init must supply the connection before appendData is called, because
 * decryption uses it.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IFileUploadService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class FileUploadService implements IFileUploadService {

	/**
	 * Holds the state of one transfer: the declared size, the bytes counted so far, the workspace
	 * target, and the temp file with its open stream. create must run before append, and rename
	 * closes the stream, so no append may follow rename.
	 */
	private static class FileUpload {
		
		private long size;
		private long uploadedBytes;
		private IFile uploadTarget;
		private File tmpFile;
		private OutputStream out;
		
		public FileUpload(String uri, long size) {
			this.size = size;
			this.uploadTarget = EclipseFileSystem.toFile(uri);
		}

		public void create() throws CoreException {
			try {
				tmpFile = File.createTempFile("ct_upload", null);
				tmpFile.deleteOnExit();
				this.out = new BufferedOutputStream(new FileOutputStream(this.tmpFile), 1024*1024);
			} catch (IOException ioe) {
				throw new IllegalArgumentException(ioe);
			}
		}
		
		public void append(byte[] data) throws Exception {
			out.write(data);
			uploadedBytes += data.length;
		}
		
		public void rename() throws Exception {
			out.close();
			try (InputStream in = new FileInputStream(tmpFile)) {
				// create with force true copies the temp file's bytes into the workspace file. The
				// temp file is deleted only after that succeeds; if it fails inside appendData,
				// the caller's discard removes the file.
				uploadTarget.create(in, true, new NullProgressMonitor());
			}
			tmpFile.delete();
		}

		public long getUploadedBytes() {
			return uploadedBytes;
		}

		public long getSize() {
			return size;
		}
	}
	
	private Map<String, FileUpload> uploads = new HashMap<>();
	
	private IBackendConnection connection;

	@Override
	public void init(IBackendConnection connection) {
		this.connection = connection;
	}

	@Override
	public void dispose() {
		this.connection = null;
	}

	/**
	 * Cleans up an abandoned upload: it closes the stream, logging a close failure instead of
	 * propagating it, then deletes the temp file. Both null checks cover an upload whose create
	 * never ran or failed partway.
	 */
	private static void discard(FileUpload upload) {
		try {
			if (upload.out != null)
				upload.out.close();
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		if (upload.tmpFile != null)
			upload.tmpFile.delete();
	}

	@Override
	public CompletableFuture<Void> create(String uri, long size) {
		FileUpload previous = uploads.remove(uri);
		if (previous != null)
			discard(previous);
		
		try {
			FileUpload upload = new FileUpload(uri, size);
			upload.create();
			// A zero-byte file never gets an appendData call to finish it, so it is written to the
			// workspace at once and never stored in the map.
			if (size == 0) {
				upload.rename();
			} else {
				uploads.put(uri, upload);
			}
		} catch (Throwable t) {
			CodeTogetherCore.log(t);
		}
		
		// Errors are only logged, so the future completes normally even when the upload could not
		// be started.
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Long> appendData(String uri, int chunkSize, byte[] data) {
		if (uploads.containsKey(uri)) {
			try {
				FileUpload fileUpload = uploads.get(uri);
				data = connection.decrypt(data, false);
				fileUpload.append(data);
				// A chunk shorter than chunkSize is padded with zero bytes, capped by what is
				// still missing. Example: with chunkSize 100, 60 decrypted bytes, size 1000 and
				// 560 uploaded after the append, diff = min(40, 440) = 40 zero bytes, which makes
				// 600.
				if (data.length < chunkSize) {
					long diff = Math.min((long) chunkSize - data.length,
							fileUpload.getSize() - fileUpload.getUploadedBytes());
					if (diff > 0) {
						// Padding is written in pieces of at most 8192 bytes, reusing one zero
						// array and allocating a shorter one only for the last piece.
						byte[] end = new byte[(int) Math.min(diff, 8192)];
						while (diff > 0) {
							int n = (int) Math.min(diff, end.length);
							fileUpload.append(n == end.length ? end : new byte[n]);
							diff -= n;
						}
					}
				}
				if (fileUpload.getUploadedBytes() >= fileUpload.getSize()) {
					fileUpload.rename();
					uploads.remove(uri);
				}
				return CompletableFuture.completedFuture(fileUpload.getUploadedBytes());
			} catch (Throwable t) {
				CodeTogetherCore.log(t);
				FileUpload failed = uploads.remove(uri);
				if (failed != null)
					discard(failed);
			}
		}
		// -1 signals an unknown URI or a failed chunk. After a failure the upload has already been
		// dropped from the map and its temp file deleted.
		return CompletableFuture.completedFuture(-1l);
	}

}

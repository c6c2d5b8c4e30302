/*
 * Downloads a file over HTTP through the core plugin's proxy-aware connections, following at most
 * one 301, 302 or 303 redirect. When the target file exists, the caller's stored Last-Modified and
 * ETag values are sent as conditional headers, and the reply's values come back in a
 * DownloadResponse for the next request. Bytes are streamed to the target file while a
 * FastProgressMonitor shows the running size, and an unfinished file is deleted.
 */
package com.privavik.eclipse.code.core.common;

import com.privavik.eclipse.code.core.CodeCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class DownloadUtil {

	/**
	 * Immutable description of one download: source URL, target file and folder, and the
	 * validators from a previous response.
	 */
	public static class DownloadRequest {

		private final String downloadUrl;
		private final File targetFile;
		private final File targetDirectory;
		private final boolean forceDownload;
		/**
		 * Either a millisecond timestamp as produced by downloadArchive or raw HTTP date text.
		 */
		private final String lastModified;
		private final String downloadEtag;
		
		public DownloadRequest(File targetFile, File targetDirectory, String downloadUrl) {
			this(targetFile, targetDirectory, downloadUrl, false);
		}
		
		public DownloadRequest(File targetFile, File targetDirectory, String downloadUrl, boolean forceDownload) {
			this(targetFile, targetDirectory, downloadUrl, forceDownload, null, null);
		}
		
		public DownloadRequest(File targetFile, File targetDirectory, String downloadUrl, boolean forceDownload, String lastModified, String downloadEtag) {
			this.targetFile = targetFile;
			this.targetDirectory = targetDirectory;
			this.downloadUrl = downloadUrl;
			this.forceDownload = forceDownload;
			this.lastModified = lastModified;
			this.downloadEtag = downloadEtag;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public File getTargetFile() {
			return targetFile;
		}

		public File getTargetDirectory() {
			return targetDirectory;
		}

		public boolean isForceDownload() {
			return forceDownload;
		}

		public String getLastModified() {
			return lastModified;
		}

		public String getDownloadEtag() {
			return downloadEtag;
		}

	}
	
	/**
	 * Carries the validators to store for the next request; a null file means nothing usable was
	 * obtained.
	 */
	public static class DownloadResponse {

		private final String downloadEtag;
		private final String lastModified;
		private final File file;
		
		public DownloadResponse(String downloadEtag, String lastModified, File file) {
			this.downloadEtag = downloadEtag;
			this.lastModified = lastModified;
			this.file = file;
		}
		
		public String getDownloadEtag() {
			return downloadEtag;
		}

		public String getLastModified() {
			return lastModified;
		}

		public File getFile() {
			return file;
		}
	}

	/**
	 * A 200 writes the target file, and a 304 returns the existing file with the new headers. Any
	 * other code gives an all-null response, which isValidResponse rejects. Every failure,
	 * including cancellation, surfaces as PrivavikCoreException.
	 */
	public static DownloadResponse downloadArchive(IProgressMonitor monitor, DownloadRequest downloadRequest, String progressMessage) throws PrivavikCoreException {
		HttpURLConnection connection = null;
		try {
			File cacheFolder = downloadRequest.getTargetDirectory();
			File archiveFile = downloadRequest.getTargetFile();
			// Removing the cached file first means the exists checks below fail, so no conditional
			// headers are sent and the server must answer in full.
			if (downloadRequest.isForceDownload()) {
				archiveFile.delete();
			}
			cacheFolder.mkdirs();
			try {
				IProxyData proxyData = CodeCore.getDefault().getProxyData();
				String downloadUrl = downloadRequest.getDownloadUrl();
				connection = CodeCore.getDefault().createURLConnection(new URL(downloadUrl), proxyData);
			} catch (MalformedURLException e1) {
				throw new PrivavikCoreException(CodeCore.getDefault(), e1);
			} catch (IOException e1) {
				throw new PrivavikCoreException(CodeCore.getDefault(), e1);
			}
			// Set properly date and tag for connection before it is established
			String modifiedDate = downloadRequest.getLastModified();
			String downloadEtag = downloadRequest.getDownloadEtag();
			// A numeric value goes through setIfModifiedSince; a non-numeric one, such as an HTTP
			// date string, is sent as the header text unchanged.
			if (archiveFile.exists() && modifiedDate != null) {
				try {
					connection.setIfModifiedSince(Long.parseLong(modifiedDate));
				} catch (NumberFormatException e) {
					connection.setRequestProperty("If-Modified-Since", modifiedDate); //$NON-NLS-1$
				}
			}
			
			// Both conditions need the cached file, because a 304 reply returns that file as the
			// result.
			if (archiveFile.exists() && downloadEtag != null) {
				connection.setRequestProperty("If-None-Match", downloadEtag); //$NON-NLS-1$
			}
			boolean redirect = false;
			FastProgressMonitor progressMonitor = new FastProgressMonitor(monitor);
			try {
				// normally, 3xx is redirect
				int responseCode = connection.getResponseCode();
				// Only one hop is followed: the code after the redirect is not checked again, so a
				// second redirect ends in the all-null response.
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
					redirect = true;
				}
				
				if (redirect) {
					// get redirect url from "location" header field
					String newUrl = connection.getHeaderField("Location");
					// The first connection is closed here because the outer finally only
					// disconnects the one held at the end.
					connection.disconnect();
					try {
						IProxyData proxyData = CodeCore.getDefault().getProxyData();
						connection = CodeCore.getDefault().createURLConnection(new URL(newUrl), proxyData);
					} catch (MalformedURLException e1) {
						throw new PrivavikCoreException(CodeCore.getDefault(), e1);
					} catch (IOException e1) {
						throw new PrivavikCoreException(CodeCore.getDefault(), e1);
					}
					responseCode = connection.getResponseCode();
				}
				// if we had a "Location" header, there is now a new connection and we have to recalculate response code and headers
				long lastModified = connection.getLastModified();
				String lastModifiedResponse = null;
				if (lastModified > 0) {
					lastModifiedResponse = String.valueOf(lastModified);
				}

				String etagResponse = connection.getHeaderField("Etag"); //$NON-NLS-1$
				if (responseCode == HttpURLConnection.HTTP_OK) {
					return downloadFile(monitor, downloadRequest, progressMessage, connection, archiveFile, progressMonitor, lastModifiedResponse, etagResponse);
				}
				if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					// We should use the already downloaded file
					return new DownloadResponse(etagResponse, lastModifiedResponse, archiveFile);
				}
				return new DownloadResponse(null, null, null);
			} catch (Throwable e) {
				throw new PrivavikCoreException(CodeCore.getDefault(), e);
			} finally {
				// Runs on every path once the monitor exists, so its refresh thread is stopped
				// after success and failure alike.
				progressMonitor.done();
				progressMonitor.dispose();
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * True only for a non-null response whose file is set, which holds for the 200 and 304 paths.
	 */
	public static boolean isValidResponse(DownloadUtil.DownloadResponse response) {
		if (response == null) {
			return false;
		}
		if (response.getFile() != null) {
			return true;
		}
		return false;
	}

	private static DownloadResponse downloadFile(IProgressMonitor monitor, DownloadRequest downloadRequest,
			String progressMessage, HttpURLConnection connection, File archiveFile,
			FastProgressMonitor progressMonitor, String lastModifiedResponse, String etagResponse)
			throws IOException, FileNotFoundException {
		if (!downloadRequest.isForceDownload()) {
			archiveFile.delete();
		}
		DownloadResponse response = new DownloadResponse(etagResponse, lastModifiedResponse, archiveFile);
		// getContentLength returns -1 when the length is unknown; the progress text then shows "?"
		// as the total.
		int total = connection.getContentLength();
		progressMonitor.beginTask(progressMessage, total);
		InputStream in = connection.getInputStream();
		FileOutputStream fos = new FileOutputStream(archiveFile);
		// Stays false on any exception, including cancellation, so the finally deletes the partial
		// file.
		boolean completed = false;
		try {
			// Reads in 10,240-byte chunks, updating the progress text and worked count after each
			// write.
			byte[] data = new byte[10240];
			int count;
			long sum = 0;
			while ((count = in.read(data, 0, data.length)) != -1) {
				fos.write(data, 0, count);
				sum += count;
				progressMonitor.subTask("Downloading " + humanReadableByteCount(sum, true) + "/" + (total > 0 ? humanReadableByteCount(total, true) : "?")); //$NON-NLS-1$ //$NON-NLS-2$
				progressMonitor.worked(count);
				// Cancellation is read from the caller's monitor after every chunk.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException("Extension download was cancelled");
				}
			}
			// copy whatever the stream still yields through a channel
			ReadableByteChannel rbc = Channels.newChannel(connection.getInputStream());
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			completed = true;
			return response;
		} finally {
			fos.close();
			if (!completed) {
				archiveFile.delete();
			}
		}
	}	
	private static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B"; //$NON-NLS-1$
	    // Example: 1,500,000 bytes in SI units gives exp 2, prefix M and "1.5 MB"; 2048 bytes in
	    // binary units gives exp 1, prefix Ki and "2.0 KiB". String.format uses the default
	    // locale, so the decimal mark may differ.
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = ((si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);  //$NON-NLS-1$
	}
	
	
	
	
}

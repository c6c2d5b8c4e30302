package com.privavik.eclipse.code.common.core.util;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.DownloadUtil;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base of the installers that download an archive and extract it into the terminal storage. One
 * install per key runs at a time: a second caller with the same key waits for the first and then
 * runs its work, which finds the result already there.
 */
public abstract class AbstractInstaller {

	/**
	 * The download, extraction and registration of one install.
	 */
	public interface InstallWork {
		void perform(IProgressMonitor monitor) throws PrivavikCoreException;
	}

	private static final Map<String, Object> LOCKS = new HashMap<String, Object>();

	protected void runOrJoinInstall(String key, String name, InstallWork work, IProgressMonitor monitor)
			throws PrivavikCoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		Object lock;
		synchronized (LOCKS) {
			lock = LOCKS.computeIfAbsent(getClass().getName() + ':' + key, k -> new Object());
		}
		synchronized (lock) {
			monitor.setTaskName(name);
			work.perform(monitor);
		}
	}

	/**
	 * Downloads the URL into the cache folder, under getFileName(url), and returns the file.
	 */
	protected File downloadArchive(IProgressMonitor monitor, String url) throws PrivavikCoreException {
		File cacheFolder = getCacheFolder();
		File target = new File(cacheFolder, getFileName(url));
		DownloadUtil.DownloadResponse response;
		try {
			response = DownloadUtil.downloadArchive(monitor,
					new DownloadUtil.DownloadRequest(target, cacheFolder, url, true), getDownloadMsg());
		} catch (PrivavikCoreException e) {
			if (monitor.isCanceled()) {
				throw new PrivavikCoreException(getCancelMsg(), e);
			}
			throw e;
		}
		if (!DownloadUtil.isValidResponse(response)) {
			throw new PrivavikCoreException("Download of {0} failed", null, url);
		}
		return response.getFile();
	}

	/**
	 * The last segment of the URL's path.
	 */
	protected String getFileName(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	protected File getCacheFolder() {
		return new File(CodeCore.getTerminalStorageLocation(), "downloads");
	}

	protected abstract String getCancelMsg();

	protected abstract String getDownloadMsg();
}

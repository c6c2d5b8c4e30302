/*
 * Keeps a per-file Live Preview flag in the plugin preference store, keyed by the hash code of the
 * file's full path, with defaults per file extension when no value is stored. Turning the flag on
 * for a file with unsaved changes first asks the user on the UI thread whether to save. After
 * storing the value it touches the file and, for each mapped file id whose deployment has a
 * server, notifies browsers, clears that id's change history and schedules a republish; turning it
 * off also clears the last selection and hides the highlight.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.listeners.LPEditorManager;
import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.code.livepreview.websocket.server.LPChangeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.server.core.IServer;

public class FilePreferencesUtil {
	
	private static Map<String, Boolean> defaultsCache = new HashMap<>();
	
	/**
	 * Runs on the UI thread through syncExec; run cannot throw the checked exception, so it keeps
	 * it for saveFileIfAllowed to rethrow after syncExec returns.
	 */
	private static final class SaveFileRunnable implements Runnable {
		
		private IFile file;
		private LivePreviewCoreException exception;
		
		public SaveFileRunnable(IFile file) {
			this.file = file;
		}

		@Override
		public void run() {
			Shell shell = ShellUtil.getShell();
			boolean save = MessageDialog.openQuestion(shell, "Save file",
					new StringBuilder().append("Live Preview has been enabled for [").append(file.getName())
					.append("] but the file has unsaved changes." +
							" To receive proper updates, do you want to save the file now?").toString());
			// Declining leaves the exception null, so enabling goes on with the unsaved file.
			if (save) {
				try {
					boolean saved = LPEditorManager.getInstance().saveFile(file);
					if (!saved) {
						throw new LivePreviewCoreException(new StringBuilder().append("Unable to save file ").append(file.getFullPath()).toString());
					}
				} catch (LivePreviewCoreException e) {
					exception = e;
				}
			}
		}

		public LivePreviewCoreException getError() 
		{
			return exception;
		}
	}
	
	public static synchronized void setLivepreviewEnabled(IFile file, boolean enabled) throws LivePreviewCoreException {
		if (file == null) {
			throw new LivePreviewCoreException("Null argument [file]");
		}
		boolean current = isLivepreviewEnabled(file);
		// Setting the current value, stored or default, returns before any dialog, write or
		// notification.
		if (enabled == current) {
			//nothing to do here.
			return;
		}
		if (enabled && LPEditorManager.getInstance().hasChanges(file)) {
			saveFileIfAllowed(file);
		}
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		// Written before the file ids are looked up, so the exception for a file without ids still
		// leaves the new value stored.
		preferenceStore.putValue(String.valueOf(file.getFullPath().hashCode()), String.valueOf(enabled));
		
		List<LPFileID> fileIDs = LPMappingService.getInstance().getUniqueFilesIdFor(file);
		if (fileIDs ==null || fileIDs.isEmpty()) {
			throw new LivePreviewCoreException("No file IDS found for " + file.getFullPath());			
		}

		try {
			// A touch failure is ignored and the republish below still runs.
			file.touch(new NullProgressMonitor());
		} catch (CoreException e) {
			// ignored
		}
		
		for (LPFileID nextFileID : fileIDs) {
			IServer server = LPMappingService.getInstance().getServer(nextFileID.getDeploymentID());
			// File ids whose deployment has no server get no notification, cache clearing or
			// republish.
			if (server==null) {
				continue;
			}
			LPBrowserManager.getInstance().notifyFileStatus(LPBrowserManager.DashboardNotification.ENABLEMENT, nextFileID, String.valueOf(enabled), null);
			//Clear the cached changes for this file
			LPChangeService.getInstance().clearEventHistoryCacheFor(nextFileID);					
			// One job per file id, so a server mapped to two ids of this file gets two jobs.
			new RepublishJob(server).schedule();
			if (!enabled) {
				//Clear the last cached selection and hide the highlight in the browsers
				LPChangeService.getInstance().clearLastSelection(nextFileID.getDeploymentID());
				String hidemessage = LPBrowserManager.getInstance().hideHighlight("");
				LPBrowserManager.getInstance().dispatchMsgToActiveSessions(nextFileID.getDeploymentID(), nextFileID.getFileID(), hidemessage);
			}
		}
	}

	private static void saveFileIfAllowed(IFile file) throws LivePreviewCoreException {
		Display display = Display.getDefault();
		if (display != null) {
			SaveFileRunnable saveFileRunnable = new SaveFileRunnable(file);
			display.syncExec(saveFileRunnable);
			LivePreviewCoreException error = saveFileRunnable.getError();
			if (error != null) throw error;
		}
		else
			throw new LivePreviewCoreException("Display not found to display dialog");
	}

	public static boolean isLivepreviewEnabled(IFile file) {
		if (file == null) {
			return false;
		}

		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		String key = String.valueOf(file.getFullPath().hashCode());
		if (!preferenceStore.contains(key)) {
			// Used only when nothing is stored for the key; a stored value wins.
			return getDefaultFor(file);
		}
		
		return preferenceStore.getBoolean(key);
	}

	/**
	 * Cached per lower-cased extension, so JSP and jsp share one entry; the first matching support
	 * check decides, and a file without an extension is off.
	 */
	private static synchronized boolean getDefaultFor(IFile file) {
		String ext = file.getFileExtension();
		if (ext == null) return false;
		ext = ext.toLowerCase();
		Boolean result = defaultsCache.get(ext);
		if (result != null) return (boolean) result;
		result = false;
		if (Activator.getDefault().hasJSPSupport() 
				&& FileUtil.isJSPInstrumentationSupported(ext)) {
			result = true;
		}
		else if (Activator.getDefault().hasHTMLSupport()
				&& FileUtil.isHTMLInstrumentationSupported(ext)) {
			result = true;
		}
		else if ("css".equals(ext) && Activator.getDefault().hasCSSSupport()) {
			result = true;
		}
		defaultsCache.put(ext, result);
		return (boolean) result;
	}


}

/*
 * Stores a per-file live preview on/off flag in the plugin preference store and pushes each change
 * to the file's deployed copies. setLivepreviewEnabled is synchronized and returns early when the
 * flag is unchanged. When enabling a file with unsaved editor changes, it asks the user on the UI
 * thread whether to save. It then writes the flag under the hash of the file's full path, touches
 * the file, and for each mapped file id notifies the dashboard, clears event history and schedules
 * a republish. isLivepreviewEnabled reads the same key.
 */
package com.privavik.eclipse.webclipse.livepreview.common;

import com.privavik.eclipse.code.livepreview.common.ShellUtil;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.RepublishJob;
import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.webclipse.livepreview.listeners.LPEditorManager;
import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.webclipse.livepreview.websocket.server.LPChangeService;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.server.core.IServer;

public class FilePreferencesUtil
{

    /**
     * Runs through Display.syncExec; an exception cannot be thrown across that call, so it is kept
     * in a field and rethrown by saveFileIfAllowed.
     */
    private static final class SaveFileRunnable implements Runnable
    {
        private IFile file;

        private LivePreviewCoreException exception;

        public SaveFileRunnable (IFile file)
        {
            this.file = file;
        }

        public void run ()
        {
            Shell shell = ShellUtil.getShell ();
            boolean save = MessageDialog
                            .openQuestion ( shell, "Save file", "Live Preview has been enabled for ["
                                            + file.getName ()
                                            + "] but the file has unsaved changes. To receive proper updates, do you want to save the file now?" );
            // Declining is not an error: nothing is saved and enabling continues with the unsaved
            // changes.
            if ( save )
            {
                try
                {
                    boolean saved = LPEditorManager.getInstance ().saveFile ( file );
                    if ( !saved )
                    {
                        throw new LivePreviewCoreException ( "Unable to save file " + file.getFullPath () );
                    }
                }
                catch ( LivePreviewCoreException e )
                {
                    this.exception = e;
                }
            }
        }

        public LivePreviewCoreException getError ()
        {
            return exception;
        }

    }

    /**
     * A null file throws at once; an unchanged flag returns before any prompt or write.
     */
    public static synchronized void setLivepreviewEnabled (IFile file, boolean enabled) throws LivePreviewCoreException
    {
        if ( file == null )
        {
            throw new LivePreviewCoreException ( "Null argument [file]" );
        }

        // bail out if no change
        if ( enabled == isLivepreviewEnabled ( file ) )
        {
            return;
        }

        // Only enabling asks to save; disabling never prompts.
        if ( enabled && LPEditorManager.getInstance ().hasChanges ( file ) )
        {
            saveFileIfAllowed ( file );
        }

        // set the preference
        Activator.getDefault ().getPreferenceStore ().putValue ( String.valueOf ( file.getFullPath ().hashCode () ), String.valueOf ( enabled ) );

        // republish if required
        List<LPFileID> fileIDs = LPMappingService.getInstance ().getUniqueFilesIdFor ( file );
        // With a null or empty id list this goes to the exception below, and the new flag is
        // already stored at that point.
        if ( fileIDs != null && !fileIDs.isEmpty () )
        {
            try
            {
                // A failed touch is swallowed, so the notifications and republishing still run.
                file.touch ( new NullProgressMonitor () );
            }
            catch ( CoreException e )
            {
            }
            for ( LPFileID nextFileID : fileIDs )
            {
                IServer server = LPMappingService.getInstance ().getServer ( nextFileID.getDeploymentID () );
                LPBrowserManager.getInstance ().notifyFileStatus ( LPBrowserManager.DashboardNotification.ENABLEMENT , nextFileID, String.valueOf ( enabled ), null );
                LPChangeService.getInstance ().clearEventHistoryCacheFor ( nextFileID );
                // One RepublishJob is scheduled per file id, so a file mapped to two deployments
                // schedules two jobs.
                new RepublishJob ( server ).schedule ();

                // On disable, the deployment's last selection is cleared and a hide-highlight
                // message goes to that deployment's active browser sessions.
                if ( !enabled )
                {
                    LPChangeService.getInstance ().clearLastSelection ( nextFileID.getDeploymentID () );

                    String hidemessage = LPBrowserManager.getInstance ().hideHighlight ( "" );
                    LPBrowserManager.getInstance ().dispatchMsgToActiveSessions ( nextFileID.getDeploymentID (), nextFileID.getFileID (), hidemessage );
                }
            }
        }
        else
        {
            throw new LivePreviewCoreException ( "No file IDS found for " + file.getFullPath () );
        }
    }

    private static void saveFileIfAllowed (IFile file) throws LivePreviewCoreException
    {

        Display display = Display.getDefault ();

        // With no display there is no way to ask, so this throws instead of saving or skipping.
        if ( display != null )
        {
            SaveFileRunnable saveFileRunnable = new SaveFileRunnable ( file );
            // Blocks the calling thread until the user answers the dialog.
            display.syncExec ( saveFileRunnable );
            LivePreviewCoreException error = saveFileRunnable.getError ();
            if ( error != null )
            {
                throw error;
            }
            return;
        }

        throw new LivePreviewCoreException ( "Display not found to display dialog" );
    }

    /**
     * A null file reads as disabled. A file never set also reads false, since getBoolean falls
     * back to false for an absent key; the "true" and "false" strings written by putValue parse
     * back the same way.
     */
    public static boolean isLivepreviewEnabled (IFile file)
    {
        boolean enabled = false;
        if ( file == null )
        {
            return enabled;
        }

        // check the preference
        enabled = Activator.getDefault ().getPreferenceStore ().getBoolean ( String.valueOf ( file.getFullPath ().hashCode () ) );
        return enabled;
    }

}

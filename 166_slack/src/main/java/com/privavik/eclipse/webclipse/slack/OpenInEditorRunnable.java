/*
 * Handles one text message from the web socket. SlackUtil extracts the file details and the
 * response URL, the file is looked up in the workspace and opened at the requested line range, and
 * a success or failure reply is posted back to the response URL. Every failure is also written to
 * the plug-in log.
 */
package com.privavik.eclipse.webclipse.slack;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webclipse.slack.ui.OpenFileInEditor;

import java.text.MessageFormat;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class OpenInEditorRunnable implements Runnable {

    /**
     * Raw message from the server; it is parsed only when run is called.
     */
    private String msg;

    private final static String OK_MESSAGE = "Your file is open, please switch to {0}!";
    private final static String ERROR_MESSAGE =  "Could not open the requested file, please check details in {0}'''s error log.";

    public OpenInEditorRunnable( String msg ) {
        this.msg = msg;
    }

    @Override
    public void run() {
        // Platform name inserted into the reply text; it depends on PlatformUtil.isWebclipse.
        String platform = "MyEclipse";
        if( PlatformUtil.isWebclipse() )
            platform = "Eclipse";

        String fileInfo = SlackUtil.getFileInfo(msg);
        String responseUrl = SlackUtil.getResponseUrl(msg);
        // The file info is split on whitespace into up to three tokens: file name, line range, and
        // a code value passed to the file lookup. Any missing trailing tokens stay null.
        StringTokenizer st = new StringTokenizer(fileInfo);

        String fileName = null;
        String lines = null;
        String code = null;
        if (st.hasMoreTokens()) fileName = st.nextToken();
        if (st.hasMoreTokens()) lines = st.nextToken();
        if (st.hasMoreTokens()) code = st.nextToken();

        if (fileName == null) {
            Activator.getDefault().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID,
                    "Missing command patameter \"fileName\", got: " + fileInfo));
            SlackUtil.sendMessageBack(responseUrl, MessageFormat.format(ERROR_MESSAGE, platform));
            return;
        }
        int from = -1;
        int to = -1;
        if (lines != null) {
            // The range is split on dashes, so "10-20" gives from 10 and to 20. A part that is not
            // a number is logged and leaves its bound at -1.
            st = new StringTokenizer(lines, "-");
            if (st.hasMoreTokens()) {
                try {
                    from = Integer.valueOf(st.nextToken());
                } catch (NumberFormatException e) {
                    Activator.getDefault().log(e);
                }
            }
            if (st.hasMoreTokens()) {
                try {
                    to = Integer.valueOf(st.nextToken());
                } catch (NumberFormatException e) {
                    Activator.getDefault().log(e);
                }
            }
        }
        // A single line such as "7" gives from 7 and to 7; with no range, both stay -1.
        if (to == -1) to = from;

        IFile file = SlackUtil.getMatchingFile(fileName, code);
        if (file != null) {
        
            OpenFileInEditor openFile = new OpenFileInEditor(file, from, to);
            IStatus status = openFile.openInEditor();
            if (!status.isOK()) {
                Activator.getDefault().log(status);
                SlackUtil.sendMessageBack(responseUrl, MessageFormat.format(ERROR_MESSAGE, platform));
                return;
            }
                 
            SlackUtil.sendMessageBack(responseUrl, MessageFormat.format(OK_MESSAGE, platform));
        } else {
            Activator.getDefault().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID,
                    "Could not find file in the workspace: " + fileName));
            SlackUtil.sendMessageBack(responseUrl, MessageFormat.format(ERROR_MESSAGE, platform));
        }
    }
}

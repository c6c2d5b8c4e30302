/*
 * Handles one file-open request received over the socket: it extracts the file details and
 * response URL from the message, resolves a workspace file, opens it at the requested lines and
 * posts a success or error reply to the response URL. The socket client runs it on the UI thread
 * through asyncExec.
 */
package com.privavik.eclipse.code.slack;

import com.privavik.eclipse.code.slack.ui.OpenFileInEditor;
import com.privavik.eclipse.code.core.common.PrivavikProduct;

import java.text.MessageFormat;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class OpenInEditorRunnable implements Runnable {

	private String msg;

	private static final String OK_MESSAGE = "Your file is open, please switch to {0}!";
	/**
	 * In MessageFormat two quotes give one apostrophe and the third opens a quoted run to the end,
	 * so the text reads like "Eclipse's error log".
	 */
	private static final String ERROR_MESSAGE = "Could not open the requested file, please check details in {0}\'\'\'s error log.";

	public OpenInEditorRunnable(String msg) {
		this.msg = msg;
	}
	
	@Override
	public void run() {
        StringTokenizer st;
        String platform = PrivavikProduct.MYECLIPSE.equals(PrivavikProduct.getCurrentProduct()) ? "MyEclipse" : "Eclipse";

        String fileInfo = SlackUtil.getFileInfo(msg);
        String responseUrl = SlackUtil.getResponseUrl(msg);
        
        // Splits on whitespace into up to three tokens: file name, line range, and a code token
        // used in the file match; further tokens are ignored.
        st = new StringTokenizer(fileInfo);
        String fileName = null;
        String lines = null;
        String code = null;
        if (st.hasMoreTokens()) {
            fileName = st.nextToken();
        }
        if (st.hasMoreTokens()) {
            lines = st.nextToken();
        }
        if (st.hasMoreTokens()) {
        	code = st.nextToken();
        }
        if(fileName == null) {
                Activator.getDefault().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Missing command patameter \"fileName\", got: " + 
                    fileInfo));
                SlackUtil.sendMessageBack(responseUrl, MessageFormat.format(ERROR_MESSAGE, platform));
                return;
        }
        // -1 marks a missing or unparsable line; a bad number is logged, not fatal.
        int from = -1;
        int to = -1;
        if (lines != null) {
            st = new StringTokenizer(lines, "-"); //$NON-NLS-1$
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
        // Turns a single line into a one-line range: "12-20" gives 12 to 20, "12" gives 12 to 12,
        // and no range leaves both at -1.
        if (to == -1) {
        	to = from;
        }
		// Each outcome below, like the missing-name case above, sends exactly one reply to the
		// response URL.
		IFile file = SlackUtil.getMatchingFile(fileName, code);
		if (file != null) {
			OpenFileInEditor openFile = new OpenFileInEditor(file, from, to);
			IStatus status = openFile.openInEditor();
			if (!status.isOK()) {
                Activator.getDefault().log(status);
                SlackUtil.sendMessageBack(responseUrl, MessageFormat.format(ERROR_MESSAGE, platform));
			} else {
				SlackUtil.sendMessageBack(responseUrl, MessageFormat.format(OK_MESSAGE, platform));
			}
		} else {
            Activator.getDefault().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Could not find file in the workspace: " + fileName));
            SlackUtil.sendMessageBack(responseUrl, MessageFormat.format(ERROR_MESSAGE, platform));
		}
	}

}

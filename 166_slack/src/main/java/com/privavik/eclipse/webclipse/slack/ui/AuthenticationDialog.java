/*
 * Runs the Slack OAuth sign-in in an embedded browser inside a blocking dialog. The browser starts
 * on a local page that redirects at once to Slack's authorize URL. After each page load, a
 * progress listener checks whether the browser has reached the redirect page. On that page it
 * reads a status and a token through script functions the page defines. It passes an "ok" token to
 * SlackUtil or logs a warning, and then closes the shell, which ends the nested loop in open.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.webclipse.slack.Activator;
import com.privavik.eclipse.webclipse.slack.SlackUtil;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AuthenticationDialog extends Dialog {
    
    private Browser browser;
    private Shell shell;
    
    /**
     * The listener reads the browser and shell fields, so it only works after createContents and
     * open have set them.
     */
    private final class BrowserPrigressListener implements ProgressListener {

        @Override
        public void changed(ProgressEvent pe) {
        }

        @Override
        public void completed(ProgressEvent event) {
            // Completed fires after every page load, including the local redirect page and Slack's
            // own pages. The URL test keeps all of them out except the redirect page.
            String location = browser.getUrl();
            if(location.contains("https://www.vendor.example/admin/slack/connected/")) {
                if (browser==null || browser.isDisposed()) {
                    return;
                }
                //extract the token and pass it on
                String result = (String) browser.evaluate("return getStatus();");
                // A null or non-"ok" status goes to the warning branch, so SlackUtil is told only
                // about tokens from a successful status.
                if("ok".equalsIgnoreCase(result)){
                    String token = (String) browser.evaluate("return getToken();");
                    SlackUtil.notifyAuthenticated(token);
                } else {
                    Activator.getDefault().log(new Status(Status.WARNING, "com.privavik.eclipse.webclipse.slack", "Unable to get authorization from slack, status is " + result));
                }
                // The shell is closed only if it is still open and visible, so a window the user
                // already closed is not closed twice.
                if (shell != null && !shell.isDisposed() && shell.isVisible()) {
                    shell.close();
                }
            }
        }
    }

    public AuthenticationDialog(Shell parent) {
        super(parent);
    }
    
    public void open() {
        Display display = getParent().getDisplay();
        shell = new Shell(getParent());
        shell.setText(getText());
        createContents(shell);
        shell.pack();
        Rectangle bounds = getParent().getBounds();
        Rectangle rect = shell.getBounds();
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        shell.setLocation(x, y);
        shell.open();
        // Blocks the caller until the shell is disposed, whether by the listener after the
        // redirect or by the user.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }
    
    private void createContents (final Shell parent) {
        AdaptStyle.setBackground(parent);
        browser = new Browser(parent, SWT.NONE);
        browser.setSize(800, 720);
        AdaptStyle.setBackground(browser);
        // A zero-second meta refresh sends the browser straight to the authorize URL while it
        // shows the "Connecting" text. The redirect address is the page that the progress listener
        // waits for.
        browser.setText("<html><head><meta http-equiv=\"refresh\" content=\"0; URL='https://slack.com/oauth/authorize?client_id=YOUR_SLACK_CLIENT_ID&scope=im:read,mpim:read,files:write:user,identify,channels:read,groups:read,chat:write:bot,users:read,commands&redirect_url=https://www.vendor.example/admin/slack/connected/'\" />"
                + "</head><body bgcolor=\"#FFFFFF\"><h1 style=\"color:#6E6E6E;text-align:center\">Connecting to Slack...</h1></body></html>");
        browser.addProgressListener(new BrowserPrigressListener());
    }
}

/*
 * Supplies the live chat version of the login and registration form by overriding its title, intro
 * text and title label, and by handling the result in processResult. On success it queues the
 * container's switch to its logged-in state on the UI thread, records a LoggedIn unlock action and
 * starts PhoningHomeJob. On failure it queues a new form that carries the failing status and the
 * values the user entered.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.controls.AbstractAuthenticateControlProvider;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.IControlProvider;
import com.privavik.eclipse.code.personal.PhoningHomeJob;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class LoginForLiveChatControlProvider extends
        AbstractAuthenticateControlProvider {

    /**
     * Optional replacement for the default intro paragraph; only the six-argument constructor sets
     * it, so it is null otherwise.
     */
    private String introText;

    public LoginForLiveChatControlProvider(LoginMode mode, IStatus message) {
        super(mode, message);
    }

    public LoginForLiveChatControlProvider(LoginMode mode, IStatus message,
            String username, String password, String email) {
        super(mode, message, username, password, email);
    }

    public LoginForLiveChatControlProvider(LoginMode mode, IStatus message,
            String username, String password, String email, String introText) {
        super(mode, message, username, password, email);
        this.introText = introText;
    }

    @Override
    protected String getTitle() {
        return "Connect to Live Chat";
    }

    @Override
    protected String getIntroText() {
        // A null introText falls back to the built-in default paragraph.
        return introText != null ? introText
                : "Get live help on CodeMix - developer to developer. To get started, register with vendor.example or login to your account.";
    }

    @Override
    protected Label createTitle(Composite parent, String text) {
        // SWT.WRAP lets a long title break onto several lines instead of running past the
        // available width.
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setFont(UIHelper.getInstance().getEditorStatusBarFont());
        return label;
    }

    @Override
    protected IControlProvider createAuthenticationProvider(LoginMode mode,
            IStatus message, String username, String password, String email) {
        // Uses the five-argument constructor, so a custom introText is not carried into the retry
        // form and the default intro shows again.
        return new LoginForLiveChatControlProvider(mode, message, username,
                password, email);
    }

    @Override
    protected void processResult(String username, String password,
            String newUserEmail, IStatus status) {
        // asyncExec only queues loggedIn for the UI thread, so trackAction and doPhoningHome run
        // first in the calling thread. The cast requires the container to be a LiveChatView.
        if (status.isOK()) {
            Display.getDefault().asyncExec(
                    () -> ((LiveChatView) controlContainer).loggedIn());
            controlContainer
                    .trackAction(IControlContainer.UnlockAction.LoggedIn);
            PhoningHomeJob.getDefault().doPhoningHome();
        } else {
            // The username, password and email are passed to the new provider together with the
            // error status, so the retry form receives what the user typed.
            Display.getDefault()
                    .asyncExec(() -> controlContainer.showContent(
                            createAuthenticationProvider(mode, status, username,
                                    password, newUserEmail)));
        }
    }

}

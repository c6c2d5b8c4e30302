/*
 * Builds the login form used to unlock a CodeMix license. It changes only the title and intro
 * wording of the shared authentication form. When the base class asks for a follow-up provider
 * carrying the mode, status and entered credentials, it builds another instance of this class, so
 * the license wording stays on every later step.
 */
package com.privavik.eclipse.code.controls.login;

import com.privavik.eclipse.code.controls.AbstractAuthenticateControlProvider;
import com.privavik.eclipse.code.controls.IControlProvider;

import org.eclipse.core.runtime.IStatus;

/**
 * Login form whose title and intro text are about unlocking a CodeMix license.
 */
public class LoginForLicenseControlProvider extends AbstractAuthenticateControlProvider {
    /**
     * Starts with no prefilled credentials; the mode and status go to the base form unchanged.
     */
    public LoginForLicenseControlProvider(LoginMode loginMode, IStatus status) {
        super(loginMode, status);
    }
    
    public LoginForLicenseControlProvider(LoginMode loginMode, IStatus status, String username,
            String password, String email) {
        super(loginMode, status, username, password, email);
    }

    @Override
    protected String getTitle() {
        return "Unlock CodeMix";
    }

    @Override
    protected String getIntroText() {
        return "Login to your examplesoft.example account to unlock your CodeMix license. Make the most of the new features now in CodeMix 3!";
    }

    /**
     * Returning this class rather than a generic provider keeps the "Unlock CodeMix" title and
     * intro when the form is rebuilt, for example after a failed attempt with a new status.
     */
    @Override
    protected IControlProvider createAuthenticationProvider(LoginMode loginMode, IStatus status, String username, String password,
            String email) {
        return new LoginForLicenseControlProvider(loginMode, status, username, password, email);
    }
}

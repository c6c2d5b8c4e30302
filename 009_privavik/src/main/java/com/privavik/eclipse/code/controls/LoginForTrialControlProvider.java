/*
 * Authentication page for trial registration, with a fixed title and intro; all login behaviour is
 * inherited. createAuthenticationProvider returns this same class, so a mode switch carrying the
 * entered username and names stays on the trial variant.
 */
package com.privavik.eclipse.code.controls;

import org.eclipse.core.runtime.IStatus;

public class LoginForTrialControlProvider extends AbstractAuthenticateControlProvider {
    
    public LoginForTrialControlProvider(LoginMode loginMode, IStatus message) {
        super(loginMode, message);
    }

    public LoginForTrialControlProvider(LoginMode loginMode, IStatus message, String username, String firstName, String lastName) {
        super(loginMode, message, username, firstName, lastName);
    }

    @Override
    protected String getTitle() {
        return "Unlock More";
    }

    @Override
    protected String getIntroText() {
        return "Register now to keep using CodeMix for another 21 days for free. Afterwards, CodeMix costs just $29 for a year or $5/month to use. No Credit Card required.";
    }

    @Override
    protected IControlProvider createAuthenticationProvider(LoginMode loginMode, IStatus message, String username,
            String firstName, String lastName) {
        // Rebuilds the page with the new mode, status and entered details so the user's input
        // survives the switch.
        return new LoginForTrialControlProvider(loginMode, message, username, firstName, lastName);
    }

}

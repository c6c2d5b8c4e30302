/*
 * Handles the command by creating a new CodeWelcomeStartup each time and asking it to redisplay
 * the welcome. It returns null.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomeStartup;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler that shows the CodeMix welcome again.
 */
public class CodeMixWelcomeHandler extends AbstractHandler {

    public CodeMixWelcomeHandler() {
    }

    /**
     * Redisplays the CodeMix welcome.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {        
    	// A fresh instance is created on each execution, so the handler keeps no state between
    	// runs.
    	CodeWelcomeStartup s = new CodeWelcomeStartup();
    	s.redisplayCodeMixWelcome();
        return null;
    }
}

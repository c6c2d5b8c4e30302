/*
 * ProcessConsole that keeps a typed reference to the CustomConsoleColorProvider it was built with,
 * so callers can reach the provider without casting. The two-argument constructor passes a null
 * encoding.
 */
package com.privavik.eclipse.core.ui.console;

import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;

public class CustomProcessConsole extends ProcessConsole {

    protected CustomConsoleColorProvider colorProvider;
    
    public CustomProcessConsole(IProcess process, CustomConsoleColorProvider colorProvider) {
        this(process, colorProvider, null);
    }
    
    public CustomProcessConsole(IProcess process, CustomConsoleColorProvider colorProvider, String encoding) {
        super(process, colorProvider, encoding);
        this.colorProvider = colorProvider;
    }
    
    public CustomConsoleColorProvider getColorProvider() {
        return colorProvider;
    }
}

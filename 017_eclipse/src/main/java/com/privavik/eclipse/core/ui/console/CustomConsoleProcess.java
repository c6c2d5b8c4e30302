/*
 * A RuntimeProcess that hides its streams proxy from ordinary callers until a console is
 * registered for it. It still exposes the proxy to CustomConsoleColorProvider at all times.
 * Creating one under a launch that is not a CustomConsoleLaunch only logs a message.
 */
package com.privavik.eclipse.core.ui.console;

import com.privavik.eclipse.core.CommonUI;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.debug.ui.DebugUITools;

public class CustomConsoleProcess extends RuntimeProcess {

    public CustomConsoleProcess(ILaunch launch, Process process, String name, Map attributes) {
        super( launch, process, name, attributes );
        if ( !(launch instanceof CustomConsoleLaunch) ) {
            CommonUI.getDefault().log( "CustomConsoleProcess should be launch only by CustomConsoleLaunch" );
        }
    }
    
    public IStreamsProxy getStreamsProxy() {
        // Returns null while DebugUITools finds no console for this process.
        return DebugUITools.getConsole( this ) == null ? null : super.getStreamsProxy();
    }
    
    public IStreamsProxy getCustomConsoleStreamsProxy() {
        return super.getStreamsProxy();
    }
}

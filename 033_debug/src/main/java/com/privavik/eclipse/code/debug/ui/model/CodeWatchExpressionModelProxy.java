/*
 * Watch-expression model proxy whose only event handler is a CodeExpressionEventHandler, which
 * replaces the handlers the default proxy would create.
 */
package com.privavik.eclipse.code.debug.ui.model;

import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DefaultWatchExpressionModelProxy;

public class CodeWatchExpressionModelProxy extends DefaultWatchExpressionModelProxy {
   
    public CodeWatchExpressionModelProxy( IWatchExpression expression ) {
        super( expression );
    }

    @Override
    protected DebugEventHandler[] createEventHandlers() {
        // Returns a single handler bound to this proxy, so expression events reach only the Code
        // handler.
        return new DebugEventHandler[] {
            new CodeExpressionEventHandler( this )
        };
    }
    
}

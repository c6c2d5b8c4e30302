/*
 * Extends the standard variables-view event handler so that a model-specific event from a
 * CodeScope, beyond the usual root refresh, also reloads the stack frame's contents and expands
 * its first variable. The frame given to the constructor is kept so that refreshRoot can build a
 * delta rooted at it.
 */
package com.privavik.eclipse.code.debug.ui.model;

import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.model.CodeScope;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.debug.internal.ui.viewers.update.VariablesViewEventHandler;

public class CodeVariableViewEventHandler extends VariablesViewEventHandler {

    private IStackFrame frame;

    public CodeVariableViewEventHandler( AbstractModelProxy proxy, IStackFrame frame ) {
        super( proxy, frame );
        this.frame = frame;
    }

    @Override
    protected void refreshRoot( DebugEvent event ) {
        super.refreshRoot( event );
        
        // Only model-specific events whose source is a CodeScope get the extra delta; every other
        // event gets just the inherited refresh.
        if (event.getSource() instanceof CodeScope && event.getKind() == DebugEvent.MODEL_SPECIFIC) {
            try {
                IVariable[] scopes = frame.getVariables();
                // A frame with no variables fires no delta at all.
                if ( scopes.length > 0 ) {
                    // refresh the frame content and expand the first scope
                    ModelDelta delta = new ModelDelta( frame, 0, IModelDelta.CONTENT, 1 );
                    ModelDelta node = delta.addNode( scopes[ 0 ], 0, IModelDelta.EXPAND, 1 );
                    // Adds one NO_CHANGE child under the expanded scope node, which matches the
                    // child count of 1 given to that node.
                    node = node.addNode( new Object(), 0, IModelDelta.NO_CHANGE, 0 );
                    fireDelta( delta );
                }
            } catch (DebugException e) {
                // If the frame's variables can't be read, the error is logged and the view gets
                // only the inherited refresh.
                CodeDebug.getDefault().log( e );
            }
        }
        
    }
    
}

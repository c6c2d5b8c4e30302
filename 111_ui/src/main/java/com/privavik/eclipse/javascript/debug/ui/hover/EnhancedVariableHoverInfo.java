/*
 * Pairs a debug variable with the document region of the expression naming it, so the hover
 * control can show the value and highlight its source.
 */
package com.privavik.eclipse.javascript.debug.ui.hover;

import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.text.IRegion;

public class EnhancedVariableHoverInfo {

    private IVariable var;
    private IRegion region;
    
    public EnhancedVariableHoverInfo(IVariable var, IRegion region) {
        this.var = var;
        this.region = region;
    }

    public IVariable getVariable() {
        return var;
    }
    
    public IRegion getRegion() {
        return region;
    }
}

/*
 * Expression-language function that reports whether a specific bundle is available in the running
 * platform. The check runs again on every evaluation, with no cached result.
 */
package com.privavik.eclipse.editor.ui.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.sapphire.modeling.el.Function;
import org.eclipse.sapphire.modeling.el.FunctionContext;
import org.eclipse.sapphire.modeling.el.FunctionResult;

public class IsBlueFunction extends Function {

    @Override
    public String name() {
        return "MyEclipse:isBlue"; //$NON-NLS-1$
    }

    @Override
    public FunctionResult evaluate(FunctionContext context) {
        return new FunctionResult(this, context) {

            @Override
            protected Object evaluate() {
                // True when the platform finds a bundle with that symbolic name and false
                // otherwise; the result is a boxed Boolean.
                if(Platform.getBundle("com.privavik.eclipse.blue.editor") != null) {
                    return true;
                }
                return false;
            }
        };
    }
}

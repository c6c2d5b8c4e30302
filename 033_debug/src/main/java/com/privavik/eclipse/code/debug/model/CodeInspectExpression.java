/*
 * Watch expression built from the given text, adding no behaviour beyond its superclass.
 */
package com.privavik.eclipse.code.debug.model;

import org.eclipse.debug.internal.core.WatchExpression;

public class CodeInspectExpression extends WatchExpression {

    public CodeInspectExpression(String expressionText) {
	super(expressionText);
    }

}

/*
 * Checked exception for plug-in extension elements that lack a required attribute or child
 * element. Each helper logs a message naming the contributing plug-in, the element and the missing
 * item. reportMissingAttribute only logs, while the throw variants also raise an InitException
 * with no message.
 */
package com.privavik.eclipse.code.common.core.internal;

import org.eclipse.core.runtime.IConfigurationElement;

public class InitException extends Exception {
    private static final long serialVersionUID = 7213148198078664293L;

    public static void reportMissingAttribute(IConfigurationElement el, String attribute) {
        // Arguments follow the placeholder order: {0} contributor, {1} element, {2} attribute.
        CodeCommonCore.getDefault().log(
                "An extension element <{1}> in plugin {0} is missing a required attribute {2}.",
                el.getContributor().getName(),
                el.getName(),
                attribute);
    }

    public static void throwMissingAttribute(IConfigurationElement el, String attribute) throws InitException {
        CodeCommonCore.getDefault().log(
                "An extension element <{1}> in plugin {0} is missing a required attribute {2}.",
                el.getContributor().getName(),
                el.getName(),
                attribute);
        throw new InitException();
    }

    public static void throwMissingChildElement(IConfigurationElement el, String child) throws InitException {
        CodeCommonCore.getDefault().log(
                "An extension element <{1}> in plugin {0} is missing a required child element <{2}>.",
                el.getContributor().getName(), 
                el.getName(), 
                child);
        throw new InitException();
    }
}

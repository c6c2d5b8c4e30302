/*
 * Checked exception for extension-configuration errors, with static helpers that log a missing
 * attribute or child element of an extension element. The report variant only logs. The throw
 * variants log, then throw a fresh InitException with no message, so the details appear only in
 * the log.
 */
package com.privavik.eclipse.code.patches;

import org.eclipse.core.runtime.IConfigurationElement;

public class InitException extends Exception {
    private static final long serialVersionUID = 7213148198078664293L;

    public static void reportMissingAttribute(IConfigurationElement el,
            String attribute) {
        // In the pattern, {0} is the contributor name, {1} the element name and {2} the missing
        // attribute.
        PatchesPlugin
                .log("An extension element <{1}> in plugin {0} is missing a required attribute {2}.",
                        el.getContributor().getName(), el.getName(), attribute);
    }

    public static void throwMissingAttribute(IConfigurationElement el,
            String attribute) throws InitException {
        PatchesPlugin
                .log("An extension element <{1}> in plugin {0} is missing a required attribute {2}.",
                        el.getContributor().getName(), el.getName(), attribute);
        throw new InitException();
    }

    public static void throwMissingChildElement(IConfigurationElement el,
            String child) throws InitException {
        PatchesPlugin
                .log("An extension element <{1}> in plugin {0} is missing a required child element <{2}>.",
                        el.getContributor().getName(), el.getName(), child);
        throw new InitException();
    }
}

/*
 * Contract for rewriting a woven class, returning whether it changed.
 */
package com.privavik.eclipse.code.patches;

import org.osgi.framework.hooks.weaving.WovenClass;

public interface IWeavingExtension {
    boolean weave(WovenClass clsData) throws Exception;
}

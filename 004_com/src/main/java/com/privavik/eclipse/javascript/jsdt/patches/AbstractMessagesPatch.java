/*
 * Gives the jsdt patches package its own base for message-replacement patches, adding nothing to
 * the inherited class.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

public abstract class AbstractMessagesPatch extends
		com.privavik.eclipse.patches.AbstractMessagesPatch {
}

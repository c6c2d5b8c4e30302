/*
 * Pairs the base script label provider with the link-status decorator so script explorer labels
 * carry link overlays.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import org.eclipse.jface.viewers.DecoratingLabelProvider;

public class ScriptExplorerLabelProvider extends DecoratingLabelProvider {

	public ScriptExplorerLabelProvider() {
		super(new ScriptExplorerBaseLabelProvider(),
				new ScriptExplorerLabelDecorator());

	}
}

package com.privavik.eclipse.webclipse.devsearch.code.github;

import org.eclipse.help.ui.RootScopePage;
import org.eclipse.swt.widgets.Composite;

/**
 * Settings page of the GitHub engine. GitHubSearch reads no option from its scope, so the page holds
 * only what RootScopePage gives every engine.
 */
public class GitHubPage extends RootScopePage {

	@Override
	protected int createScopeContents(Composite parent) {
		return 0;
	}
}

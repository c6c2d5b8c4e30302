/*
 * Opens a fixed web forum page through the platform UI helper when the action runs; the action
 * argument is not used.
 */
package com.privavik.eclipse.code.ui.action;

import com.privavik.eclipse.core.ui.action.AbstractActionDelegate;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;

import org.eclipse.jface.action.IAction;

public class OpenForumActionDelegate extends AbstractActionDelegate {

	@Override
	public void run(IAction action) {
		PlatformUIUtil.openLink("https://www.vendor.example/forums/topics/codemix/");
	}

}

/*
 * At workbench early startup, queues the preview browser manager's startup onto the UI thread, so
 * earlyStartup returns without waiting.
 */
package com.privavik.eclipse.code.server.ui;

import com.privavik.eclipse.server.ui.editor.preview.PreviewBrowserManager;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;

public class PreviewStartup implements IStartup {
	public void earlyStartup() {
		Display.getDefault().asyncExec(() -> PreviewBrowserManager.INSTANCE.startup());
	}
}

/*
 * Shows a Chrome-icon hyperlink in an editor's contextual action bar, visible only when the
 * editor's file resolves to a targetable URL. Activating the link hands the work to the inherited
 * panel's executeByHandler, so this class only decides visibility and builds the widget.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.server.ui.CodeServerUI;
import com.privavik.eclipse.code.ui.editor.actions.ContextualActionPanel;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class DebugInChromeContextualAction extends ContextualActionPanel {
	private ImageHyperlink debugInChromeLink;
	
	public DebugInChromeContextualAction() {
	}

	@Override
	public Control getControl() {
		return debugInChromeLink;
	}

	@Override
	public boolean isVisible() {
		// Editors that do not adapt to a workspace file have no target URL, so the link stays
		// hidden.
		IFile file = editor.getAdapter(IFile.class);
		if (file == null)
			return false;

		// getBestURL may return a fallback that is still not targetable, which is why
		// targetability is checked again here.
		TargetURL bestURL = getBestURL(file);
		if (bestURL != null && bestURL.isTargetable())
			return true;
		
		return false;
	}

	@Override
	public void createControl(Composite parent) {
		// SWT.NO_FOCUS keeps the hyperlink from taking keyboard focus when it is clicked.
		debugInChromeLink = new ImageHyperlink(parent, SWT.NO_FOCUS);
		debugInChromeLink.setImage(CodeServerUI.getDefault().getImage("icons/chrome.png"));
		debugInChromeLink.setData("skip.css.background", "true");
		debugInChromeLink.setToolTipText("Debug in Chrome");
		debugInChromeLink.setLayoutData(new RowData());
		debugInChromeLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				panel.executeByHandler();
			}
		});
	}

	/**
	 * Asks the manager for a calculated URL; if that is null or not targetable, the last fallback
	 * URL recorded for the file replaces it when one exists, otherwise the original result
	 * (possibly null) is returned.
	 */
	public TargetURL getBestURL(IFile file) {
		TargetURL url = TargetURLManager.getInstance().calculateTargetURL(file, true, null);
		if (url == null || !url.isTargetable()) {
			TargetURL fallback = TargetURLManager.getInstance()
				.getLastFallbackURLFor(file);
			if (fallback != null)
				url = fallback;
		}
		return url;
	}	
}

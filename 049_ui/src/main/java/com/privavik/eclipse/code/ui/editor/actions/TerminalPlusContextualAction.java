/*
 * Panel action drawn as a 16-pixel console icon link. Clicking it records a metric and asks the
 * engine to open a terminal in the folder that holds the editor's file.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class TerminalPlusContextualAction extends ContextualActionPanel {

	private ImageHyperlink actionLink;

	public void createControl(Composite parent) {
		Image img = WebIcon.lookupByID("materialdesign:console", true).createImage(IconColor.foreground, 16);
		actionLink = new ImageHyperlink(parent, SWT.NO_FOCUS);
		// Sets the same skip.css.background marker that the other links in this package use.
		actionLink.setData("skip.css.background", "true");
		actionLink.setLayoutData(new RowData());
		actionLink.setToolTipText("Open Terminal+ in this file location");
		actionLink.setImage(img);
		actionLink.addDisposeListener(e -> img.dispose());
		
		actionLink.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The file is resolved at click time, so the link does nothing for editors without
				// a workspace file or for files deleted since the panel opened.
				IFile file = editor.getAdapter(IFile.class);
				if (file == null || !file.exists()) {
					return;
				}
				ControlPanelMetricsProvider.record(getId());
				// The terminal opens in the file's parent container, not in the project root.
				EngineService.getEngine().makeTerminal(file.getParent());
			}
			
		});
	}

	public Control getControl() {
		return actionLink;
	};

}

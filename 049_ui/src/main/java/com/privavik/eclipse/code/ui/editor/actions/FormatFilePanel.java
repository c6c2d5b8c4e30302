/*
 * Formats the open file by running the plugin's format command through the editor site's handler
 * service. Both the panel link and executeByHandler go through format, which records the use
 * first. The row title is built from the file extension, and the panel is not offered as an editor
 * panel.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.handlers.IHandlerService;

public final class FormatFilePanel extends AbstractGenericPanel {

	public FormatFilePanel() {
		super("Format file", "format");
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	protected void inputChanged() {
	}

	@Override
	public boolean supportsEditorPanel() {
		return false;
	}

	@Override
	protected String getIconID() {
		return "materialdesign:format-indent-increase"; //$NON-NLS-1$
	}

	@Override
	protected void createTitle(Composite titleComposite) {
		// Example: "app.ts" gives the title "Format TS". With no extension, the inherited title is
		// kept. The field is set before the inherited createTitle runs.
		String fileExtension = file.getFileExtension();
		if (fileExtension != null && !fileExtension.isEmpty()) {
			title = new StringBuilder("Format ").append(fileExtension.toUpperCase()).toString(); //$NON-NLS-1$
		}
		super.createTitle(titleComposite);
	}

	@Override
	protected void createActions(Composite mainComposite) {
		Image img = WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7); //$NON-NLS-1$
		createLinkWithImage(mainComposite, img, "Format", //$NON-NLS-1$
				new StringBuilder("Format ").append(file.getName()).toString(), () -> { //$NON-NLS-1$
					// Here formatting runs first and the popup container is closed afterwards.
					format();
					if (container != null) {
						container.dispose();
					}
				});
	}

	private void format() {
		ControlPanelMetricsProvider.record(getID());

		IHandlerService handlerService = editor.getSite().getService(IHandlerService.class);
		// Any failure to execute the command, such as an undefined, disabled or unhandled command,
		// is logged rather than thrown.
		try {
			handlerService.executeCommand("com.privavik.eclipse.code.text.format", null); //$NON-NLS-1$
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
	}

	@Override
	public void executeByHandler() {
		format();
	}

}

package com.privavik.eclipse.code.ui.editor.hover;

import com.privavik.eclipse.code.core.engine.model.CodePreview;
import com.privavik.eclipse.code.core.engine.model.HoverData;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.hyperlink.DefaultHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * Presents the hyperlinks of the code editor (Ctrl+hover) underlined in the link color and, beside
 * the first link, a popup with the hover of the linked symbol and a preview of its definition
 * (CodePreviewInformationControl, fed with the code service's hover and definition preview
 * futures). The popup closes when the links are hidden.
 */
public class CodePreviewHyperlinkPresenter extends DefaultHyperlinkPresenter {

	private ITextViewer viewer;

	private CodePreviewInformationControl preview;

	public CodePreviewHyperlinkPresenter(RGB color) {
		super(color);
	}

	@Override
	public void install(ITextViewer textViewer) {
		super.install(textViewer);
		viewer = textViewer;
	}

	@Override
	public void uninstall() {
		hidePreview();
		viewer = null;
		super.uninstall();
	}

	@Override
	public void showHyperlinks(IHyperlink[] hyperlinks) {
		super.showHyperlinks(hyperlinks);
		hidePreview();
		if (viewer != null && hyperlinks != null && hyperlinks.length > 0) {
			showPreview(hyperlinks[0].getHyperlinkRegion());
		}
	}

	@Override
	public void hideHyperlinks() {
		hidePreview();
		super.hideHyperlinks();
	}

	@SuppressWarnings("unchecked")
	private void showPreview(IRegion region) {
		try {
			CompletableFuture<List<HoverData>> hovers = CodeService.getService()
					.getHoverAfOffset(viewer.getDocument(), region.getOffset());
			CompletableFuture<CodePreview> definition = CodeService.getService()
					.getDefinitionPreviewAtOffset(viewer.getDocument(), region.getOffset());
			if (hovers == null || definition == null) {
				return;
			}
			StyledText text = viewer.getTextWidget();
			int widgetOffset = viewer instanceof ITextViewerExtension5
					? ((ITextViewerExtension5) viewer).modelOffset2WidgetOffset(region.getOffset())
					: region.getOffset() - viewer.getVisibleRegion().getOffset();
			if (widgetOffset < 0) {
				return;
			}
			Point location = text.toDisplay(text.getLocationAtOffset(widgetOffset));
			preview = new CodePreviewInformationControl(text.getShell(), text.getForeground(), text.getBackground(),
					text.getFont());
			preview.setInput(new CompletableFuture[] { hovers, definition });
			if (preview.hasContents()) {
				Point size = preview.computeSizeHint();
				preview.setSize(size.x, size.y);
				preview.setLocation(new Point(location.x, location.y + text.getLineHeight(widgetOffset)));
				preview.setVisible(true);
			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
	}

	private void hidePreview() {
		if (preview != null) {
			preview.dispose();
			preview = null;
		}
	}
}

package com.privavik.eclipse.minimap.view;

import com.codeaffine.eclipse.swt.widget.scrollable.context.AdaptionContext;
import com.codeaffine.eclipse.swt.widget.scrollable.context.ScrollableControl;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;
import com.privavik.eclipse.minimap.flatscroll.adapter.MinimapCanvasLayoutFactory;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the minimap of the active text editor, and that of the next one when another editor
 * becomes active. The canvas sits with its flat scroll bars in an adapter composite.
 */
public class MinimapView extends ViewPart {

	private Composite parent;
	private Composite adapter;
	private IEditorPart editor;

	private final IPartListener2 partListener = new IPartListener2() {
		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			if (part instanceof IEditorPart) {
				showMinimap((IEditorPart) part);
			}
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			if (editor != null && partRef.getPart(false) == editor) {
				showMinimap(null);
			}
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		getSite().getPage().addPartListener(partListener);
		showMinimap(getSite().getPage().getActiveEditor());
	}

	@Override
	public void setFocus() {
		parent.setFocus();
	}

	@Override
	public void dispose() {
		getSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	/** Replaces the shown minimap by that of the editor; an editor without a text viewer shows none. */
	private void showMinimap(IEditorPart newEditor) {
		if (newEditor == editor) {
			return;
		}
		if (adapter != null && !adapter.isDisposed()) {
			adapter.dispose();
		}
		adapter = null;
		editor = newEditor;
		ITextViewer viewer = newEditor != null ? newEditor.getAdapter(ITextViewer.class) : null;
		if (viewer == null || viewer.getDocument() == null || viewer.getTextWidget() == null
				|| viewer.getTextWidget().isDisposed()) {
			return;
		}
		StyledText textWidget = viewer.getTextWidget();
		ProjectionAnnotationModel pam = viewer instanceof ProjectionViewer
				? ((ProjectionViewer) viewer).getProjectionAnnotationModel() : null;

		adapter = new Composite(parent, SWT.NONE);
		MinimapCanvas canvas = new MinimapCanvas(adapter, textWidget, viewer.getDocument(), pam);
		FlatScrollBar horizontal = new FlatScrollBar(adapter, SWT.HORIZONTAL);
		FlatScrollBar vertical = new FlatScrollBar(adapter, SWT.VERTICAL);
		AdaptionContext<MinimapCanvas> context = new AdaptionContext<>(adapter, new ScrollableControl<>(canvas));
		MinimapCanvasLayoutFactory factory = new MinimapCanvasLayoutFactory();
		adapter.setLayout(factory.create(context, horizontal, vertical));
		horizontal.addSelectionListener(factory.createHorizontalSelectionListener(context));
		vertical.addSelectionListener(factory.createVerticalSelectionListener(context));
		adapter.addDisposeListener(factory.createWatchDog(context, horizontal, vertical));
		parent.layout(true, true);
	}
}

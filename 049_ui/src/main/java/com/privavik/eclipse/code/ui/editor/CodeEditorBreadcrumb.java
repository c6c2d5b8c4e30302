package com.privavik.eclipse.code.ui.editor;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.ui.editor.breadcrumb.IBreadcrumb;

/**
 * The code editor's breadcrumb: the workspace path of the edited file followed by the outline item
 * at the caret, separated by " > ".
 */
public class CodeEditorBreadcrumb implements IBreadcrumb {

	static final String SEPARATOR = " > "; //$NON-NLS-1$

	private final CodeEditor editor;
	private Composite composite;
	private Label label;
	private String resourcePath = ""; //$NON-NLS-1$
	private String itemLabel;

	public CodeEditorBreadcrumb(CodeEditor editor) {
		this.editor = editor;
	}

	@Override
	public boolean hasContent() {
		return composite != null && !composite.isDisposed();
	}

	@Override
	public Control createContent(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		IResource resource = editor.getEditorInput() == null ? null : editor.getEditorInput().getAdapter(IResource.class);
		if (resource != null) {
			setInput(resource);
		}
		return composite;
	}

	@Override
	public void setInput(Object input) {
		if (input instanceof IResource) {
			resourcePath = pathOf((IResource) input);
			itemLabel = null;
		} else if (input instanceof OutlineItem) {
			itemLabel = ((OutlineItem) input).getLabel();
		} else if (input instanceof OutlineItem[]) {
			OutlineItem[] items = (OutlineItem[]) input;
			itemLabel = items.length == 0 ? null : items[items.length - 1].getLabel();
		}
		if (label != null && !label.isDisposed()) {
			label.setText(getText());
			composite.layout(true, true);
		}
	}

	String getText() {
		return itemLabel == null ? resourcePath : resourcePath + SEPARATOR + itemLabel;
	}

	static String pathOf(IResource resource) {
		return String.join(SEPARATOR, resource.getFullPath().makeRelative().segments());
	}

	@Override
	public void show() {
		if (hasContent()) {
			composite.setVisible(true);
		}
	}

	@Override
	public void hide() {
		if (hasContent()) {
			composite.setVisible(false);
		}
	}

	@Override
	public void dispose() {
		if (hasContent()) {
			composite.dispose();
		}
	}
}

// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): a quick assist invocation
// context that carries attributes, such as the annotation that a hover offers fixes for.
package org.eclipse.wst.sse.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.source.ISourceViewer;

public class StructuredTextInvocationContext implements IQuickAssistInvocationContext {

	private final ISourceViewer viewer;
	private final int offset;
	private final int length;
	private final Map<String, Object> attributes;

	public StructuredTextInvocationContext(ISourceViewer viewer, int offset, int length, Map<String, ?> attributes) {
		this.viewer = viewer;
		this.offset = offset;
		this.length = length;
		this.attributes = attributes != null ? new HashMap<String, Object>(attributes) : new HashMap<String, Object>();
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public ISourceViewer getSourceViewer() {
		return viewer;
	}
}

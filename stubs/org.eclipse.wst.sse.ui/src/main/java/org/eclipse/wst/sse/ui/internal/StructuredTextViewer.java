// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the structured text editor's source viewer,
// here the platform's projection viewer.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

public class StructuredTextViewer extends ProjectionViewer implements org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator {

	public StructuredTextViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showsAnnotationOverview, int styles) {
		super(parent, verticalRuler, overviewRuler, showsAnnotationOverview, styles);
	}
}

// Stand-in for Hibernate Tools' HQL editor (served by no registry): the editor's source viewer (a plain projection
// viewer; no HQL highlighting is rebuilt).
package org.hibernate.eclipse.hqleditor;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

public class HQLSourceViewer extends ProjectionViewer
{
    public HQLSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean showsAnnotationOverview,
            int styles)
    {
        super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
    }
}

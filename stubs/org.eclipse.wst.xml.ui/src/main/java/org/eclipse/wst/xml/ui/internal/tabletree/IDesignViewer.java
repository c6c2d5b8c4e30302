// Stand-in for WTP's XML editor design viewer (served by no registry): the design page a multi-page XML editor
// shows beside its source page, with the members its implementors give.
package org.eclipse.wst.xml.ui.internal.tabletree;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Control;

public interface IDesignViewer
{
    Control getControl();

    /** The page's tab label. */
    String getTitle();

    /** Shows the model of the document the source page edits. */
    void setDocument(IDocument document);
}

/* Stand-in for Eclipse Sapphire's XML editor support (org.eclipse.sapphire.ui.swt.xml.editor), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.ui.swt.xml.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.ui.SapphireEditor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/** The XML store of a model edited in a source page: the DOM of the source page's text. */
public class XmlEditorResourceStore extends XmlResourceStore {
    private final SapphireEditor editor;
    private final StructuredTextEditor sourceEditor;

    public XmlEditorResourceStore(SapphireEditor editor, StructuredTextEditor sourceEditor) {
        this.editor = editor;
        this.sourceEditor = sourceEditor;
        IDocument document = sourceEditor.getDocumentProvider().getDocument(sourceEditor.getEditorInput());
        parse(document == null ? null : document.get());
    }

    public SapphireEditor getEditor() { return editor; }

    public StructuredTextEditor getXmlEditor() { return sourceEditor; }
}

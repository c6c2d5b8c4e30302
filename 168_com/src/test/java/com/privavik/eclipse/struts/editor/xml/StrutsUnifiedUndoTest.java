package com.privavik.eclipse.struts.editor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsModelerCommandStack;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator;
import org.junit.Test;

/**
 * The Struts Config Editor's one undo history: undo takes back the last change made on the source page or the
 * modeler page, whichever came last, and redo brings them back in the order they were undone.
 */
public class StrutsUnifiedUndoTest {

    @Test
    public void undoAndRedoFollowTheOrderOfChangesAcrossPages() throws Exception {
        Display.getDefault();
        StrutsConfigEditor editor = new StrutsConfigEditor();
        UnifiedUndoManager unified = editor.getUnifiedUndoManager();
        StrutsEditor modeler = new StrutsEditor(editor);
        modeler.getActionRegistry().registerAction(new UndoAction(modeler));
        modeler.getActionRegistry().registerAction(new RedoAction(modeler));
        StrutsModelerCommandStack flow = (StrutsModelerCommandStack) modeler.getAdapter(CommandStack.class);

        IStructuredModel model = ModelManagerImpl.getInstance().createUnManagedStructuredModelFor("org.eclipse.core.runtime.xml");
        final IStructuredDocument document = model.getStructuredDocument();
        document.set("<struts-config/>");
        StructuredSourceUnifiedUndoManager source = new StructuredSourceUnifiedUndoManager(editor);
        source.connect(new IDocumentSelectionMediator() {
            public IDocument getDocument() {
                return document;
            }
            public void setSelectedRange(int offset, int length) {
            }
        });
        unified.setSourceUndoManager(source);

        final List<String> diagram = new ArrayList<String>();
        document.replace(0, 0, "<!--1-->");
        flow.execute(new Command() {
            public void execute() {
                diagram.add("node");
            }
            public void undo() {
                diagram.remove("node");
            }
        });
        document.replace(0, 0, "<!--2-->");

        unified.undo();
        assertEquals("<!--1--><struts-config/>", document.get());
        assertEquals("[node]", diagram.toString());
        unified.undo();
        assertEquals("[]", diagram.toString());
        assertEquals("<!--1--><struts-config/>", document.get());
        unified.undo();
        assertEquals("<struts-config/>", document.get());
        assertFalse(unified.canUndo());

        unified.redo();
        assertEquals("<!--1--><struts-config/>", document.get());
        assertEquals("[]", diagram.toString());
        unified.redo();
        assertEquals("[node]", diagram.toString());
        unified.redo();
        assertEquals("<!--2--><!--1--><struts-config/>", document.get());
        assertFalse(unified.canRedo());
    }
}

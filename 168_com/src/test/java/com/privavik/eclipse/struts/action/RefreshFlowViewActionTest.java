package com.privavik.eclipse.struts.action;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.lang.reflect.Proxy;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

/** Refresh Flow View reads the flow page's diagram again from the config's text. */
public class RefreshFlowViewActionTest {

    private static final String CONFIG = "<struts-config><action-mappings>"
            + "<action path=\"/login\" type=\"demo.LoginAction\"><forward name=\"ok\" path=\"/welcome.jsp\"/></action>"
            + "</action-mappings></struts-config>";

    @Test
    public void refreshShowsWhatTheTextNowDeclares() {
        Display.getDefault();
        final Document document = new Document(CONFIG);
        final StrutsProject project = new StrutsProject(null) {
            public String getActionPatternString() {
                return "*.do"; //$NON-NLS-1$
            }
        };
        StrutsConfigEditor editor = new StrutsConfigEditor() {
            public IDocument getDocument() {
                return document;
            }

            public StrutsProject getStrutsProject() {
                return project;
            }
        };
        StrutsConfigDiagram diagram = new StrutsConfigDiagram(editor);
        diagram.refresh();
        StrutsConfigDiagramEditPart contents = new StrutsConfigDiagramEditPart();
        contents.setModel(diagram);
        GraphicalViewer viewer = (GraphicalViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { GraphicalViewer.class }, (proxy, method, args) -> method.getName().equals("getContents") ? contents : null); //$NON-NLS-1$
        IEditorPart page = (IEditorPart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorPart.class },
                (proxy, method, args) -> method.getName().equals("getAdapter") && args[0] == GraphicalViewer.class ? viewer : null); //$NON-NLS-1$
        assertNotNull(diagram.getStrutsActivity("/login.do", 4, false));

        document.set(CONFIG.replace("/login", "/logon").replace("/welcome.jsp", "/home.jsp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertNull(diagram.getStrutsActivity("/logon.do", 4, false));
        new RefreshFlowViewAction(page).run();

        assertNotNull(diagram.getStrutsActivity("/logon.do", 4, false));
        assertNotNull(diagram.getStrutsActivity("/home.jsp", -1, false));
        assertNull(diagram.getStrutsActivity("/login.do", 4, false));
        assertNull(diagram.getStrutsActivity("/welcome.jsp", -1, false));
    }
}

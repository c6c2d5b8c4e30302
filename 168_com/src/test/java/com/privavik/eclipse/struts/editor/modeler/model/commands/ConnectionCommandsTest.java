package com.privavik.eclipse.struts.editor.modeler.model.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.util.Iterator;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.junit.Before;
import org.junit.Test;

/** The flow diagram's connection commands: each edits the struts-config text, the diagram follows it, undo puts it back. */
public class ConnectionCommandsTest {

    private static final String CONFIG = "<?xml version=\"1.0\"?>\n<struts-config>\n"
            + "  <global-forwards>\n    <forward name=\"home\" path=\"/index.jsp\"/>\n  </global-forwards>\n"
            + "  <action-mappings>\n"
            + "    <action path=\"/login\" type=\"demo.LoginAction\" name=\"loginForm\" scope=\"request\" input=\"/login.jsp\">\n"
            + "      <forward name=\"success\" path=\"/welcome.jsp\"/>\n"
            + "    </action>\n"
            + "    <action path=\"/logout\" forward=\"/index.jsp\"/>\n"
            + "  </action-mappings>\n</struts-config>\n";

    private final IDocument document = new Document(CONFIG);
    private StrutsConfigEditor editor;
    private StrutsConfigDiagram diagram;

    @Before
    public void setUp() {
        Display.getDefault();
        editor = new StrutsConfigEditor() {
            public IDocument getDocument() {
                return document;
            }

            public StrutsProject getStrutsProject() {
                return new StrutsProject(null) {
                    public String getActionPatternString() {
                        return "*.do";
                    }
                };
            }
        };
        diagram = new StrutsConfigDiagram(editor);
        diagram.refresh();
    }

    private StrutsActivity node(String path, int type) {
        return diagram.getStrutsActivity(path, type, false);
    }

    private StrutsTransition outgoing(StrutsActivity activity, int type) {
        for (Iterator it = activity.getOutgoingTransitions().iterator(); it.hasNext();) {
            StrutsTransition transition = (StrutsTransition) it.next();
            if (transition.getType() == type)
                return transition;
        }
        return null;
    }

    @Test
    public void connectionsFollowTheNodeTypesRules() {
        StrutsActivity login = node("/login.do", 4);
        StrutsActivity home = node("home", 6);
        assertFalse(creation(login, login).canExecute());
        assertTrue(creation(login, home).canExecute());
        // a global forward has its one path already; only actions lead to global forwards
        assertFalse(creation(home, node("/login.jsp", -1)).canExecute());
        assertFalse(creation(node("/login.jsp", -1), home).canExecute());
    }

    private ConnectionCreationCommand creation(StrutsActivity source, StrutsActivity target) {
        ConnectionCreationCommand command = new ConnectionCreationCommand();
        command.setSource(source);
        command.setTarget(target);
        return command;
    }

    @Test
    public void deletingALocalForwardRemovesItsElementWhileGlobalForwardsAndInputsLoseTheirPathOnly() {
        StrutsActivity login = node("/login.do", 4);
        ConnectionDeletionCommand local = new ConnectionDeletionCommand(outgoing(login, 1));
        local.execute();
        assertFalse(editor.hasActionForward("/login", "success"));
        assertFalse(document.get().contains("welcome"));
        assertEquals(0, login.getOutgoingTransitions().size());
        local.undo();
        assertTrue(document.get().contains("<forward name=\"success\" path=\"/welcome.jsp\" />"));
        assertEquals(1, login.getOutgoingTransitions().size());

        ConnectionDeletionCommand global = new ConnectionDeletionCommand(outgoing(node("home", 6), 1));
        global.execute();
        assertTrue(document.get().contains("<forward name=\"home\"/>"));
        assertEquals(0, node("home", 6).getOutgoingTransitions().size());
        global.undo();
        assertTrue(document.get().contains("<forward name=\"home\" path=\"/index.jsp\"/>"));

        ConnectionDeletionCommand input = new ConnectionDeletionCommand(outgoing(node("/login.jsp", -1), 2));
        input.execute();
        assertTrue(document.get().contains("<action path=\"/login\" type=\"demo.LoginAction\" name=\"loginForm\" scope=\"request\">"));
        input.undo();
        assertTrue(document.get().contains("scope=\"request\" input=\"/login.jsp\">"));
        assertEquals(1, login.getIncomingTransitions().size());
    }

    @Test
    public void reconnectingALocalForwardRedirectsItsPathAndUndoRestoresIt() {
        StrutsActivity login = node("/login.do", 4);
        ConnectionReconnectCommand command = new ConnectionReconnectCommand();
        command.setTransition(outgoing(login, 1));
        command.setTarget(node("/index.jsp", -1));
        assertTrue(command.canExecute());
        command.execute();
        assertTrue(document.get().contains("<forward name=\"success\" path=\"/index.jsp\" />"));
        assertFalse(document.get().contains("welcome"));
        assertEquals("/index.jsp", outgoing(login, 1).getTarget().getPath());

        command.undo();
        assertTrue(document.get().contains("<forward name=\"success\" path=\"/welcome.jsp\" />"));
        assertEquals(1, login.getOutgoingTransitions().size());
        assertEquals("/welcome.jsp", outgoing(login, 1).getTarget().getPath());

        command.redo();
        assertTrue(document.get().contains("<forward name=\"success\" path=\"/index.jsp\" />"));
        assertEquals("/index.jsp", outgoing(login, 1).getTarget().getPath());

        // a forward action's path may not lead to a global forward
        ConnectionReconnectCommand toGlobal = new ConnectionReconnectCommand();
        toGlobal.setTransition(outgoing(node("/logout.do", 5), 1));
        toGlobal.setTarget(node("home", 6));
        assertFalse(toGlobal.canExecute());
    }
}

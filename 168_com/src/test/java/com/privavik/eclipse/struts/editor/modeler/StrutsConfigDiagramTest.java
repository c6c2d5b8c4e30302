package com.privavik.eclipse.struts.editor.modeler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ActivityPropertiesCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsCreateBendpointCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsDeleteBendpointCommand;

import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** The Struts flow diagram's model as built from a struts-config, and its connections' bendpoint commands. */
public class StrutsConfigDiagramTest {

    private static final String CONFIG = "<?xml version=\"1.0\"?>\n<struts-config>\n"
            + " <global-forwards><forward name=\"home\" path=\"/index.jsp\"/></global-forwards>\n"
            + " <action-mappings>\n"
            + "  <action path=\"/login\" name=\"loginForm\" type=\"demo.LoginAction\" input=\"/login.jsp\">\n"
            + "   <forward name=\"success\" path=\"/welcome.jsp\"/><forward name=\"failure\" path=\"/login.jsp\"/>\n"
            + "  </action>\n"
            + "  <action path=\"/logout\" forward=\"/index.jsp\"/>\n"
            + " </action-mappings>\n</struts-config>\n";

    @Test
    public void diagramHoldsTheConfigsActionsForwardsAndPagesAndKeepsPlacesOnRefresh() {
        Display.getDefault();
        StrutsConfigDiagram diagram = new StrutsConfigDiagram(null);
        diagram.synchronize(CONFIG);

        assertEquals(6, diagram.getChildren().size());
        StrutsActivity login = diagram.getStrutsActivity("/login", 4, false);
        StrutsActivity loginJsp = diagram.getStrutsActivity("/login.jsp", -1, false);
        StrutsActivity home = diagram.getStrutsActivity("home", 6, false);
        assertEquals(4, login.getNodeType());
        assertEquals("demo.LoginAction", login.getType());
        assertEquals(5, diagram.getStrutsActivity("/logout", 5, false).getNodeType());
        assertEquals(2, loginJsp.getNodeType());
        assertEquals(6, home.getNodeType());
        assertEquals("home", home.getTitle());
        assertEquals("/index.jsp", home.getForwardConfig().getPath());

        // the action's two local forwards go out of it; its input page comes in
        assertEquals(2, login.getOutgoingTransitions().size());
        StrutsTransition success = (StrutsTransition) login.getOutgoingTransitions().get(0);
        assertEquals(1, success.getType());
        assertEquals("success", success.getLabel());
        assertSame(diagram.getStrutsActivity("/welcome.jsp", -1, false), success.getTarget());
        StrutsTransition input = (StrutsTransition) login.getIncomingTransitions().get(0);
        assertEquals(2, input.getType());
        assertSame(loginJsp, input.getSource());
        // the global forward and the forward action both lead to the index page
        assertEquals(2, diagram.getStrutsActivity("/index.jsp", -1, false).getIncomingTransitions().size());

        // a refresh keeps a node that stays, with its place, and takes off the ones gone from the config
        login.setLocation(new Point(300, 40));
        StrutsActivity logout = diagram.getStrutsActivity("/logout", 5, false);
        diagram.synchronize(CONFIG.replace("  <action path=\"/logout\" forward=\"/index.jsp\"/>\n", ""));
        assertSame(login, diagram.getStrutsActivity("/login", 4, false));
        assertEquals(new Point(300, 40), login.getLocation());
        assertEquals(2, login.getOutgoingTransitions().size());
        assertTrue(logout.isRemoved());
        assertFalse(diagram.getChildren().contains(logout));
        assertEquals(1, diagram.getStrutsActivity("/index.jsp", -1, false).getIncomingTransitions().size());
    }

    @Test
    public void undoOfARenameThatFoundNoNodeChangesNoOtherNode() {
        Display.getDefault();
        StrutsConfigDiagram diagram = new StrutsConfigDiagram(null);
        diagram.synchronize(CONFIG);
        ForwardConfig config = new ForwardConfig();
        config.setName("away");
        config.setName("home");
        ActivityPropertiesCommand command = new ActivityPropertiesCommand(config, diagram);
        command.execute();
        command.undo();
        assertEquals("home", diagram.getStrutsActivity("home", 6, false).getTitle());
    }

    @Test
    public void forwardToAnUndeclaredActionShowsAMissingActionNode() {
        Display.getDefault();
        StrutsConfigDiagram diagram = new StrutsConfigDiagram(null);
        diagram.synchronize("<struts-config><action-mappings><action path=\"/a\" type=\"A\">"
                + "<forward name=\"next\" path=\"/b.do\"/></action></action-mappings></struts-config>");
        StrutsActivity b = diagram.getStrutsActivity("/b.do", -1, false);
        assertEquals(4, b.getNodeType());
        assertTrue(b.getMissingFromSource());
        assertFalse(diagram.getStrutsActivity("/a", 4, false).getMissingFromSource());
    }

    @Test
    public void bendpointCommandsUndoAtTheirIndex() {
        Display.getDefault();
        StrutsConfigDiagram diagram = new StrutsConfigDiagram(null);
        diagram.synchronize(CONFIG);
        StrutsTransition success = (StrutsTransition) diagram.getStrutsActivity("/login", 4, false).getOutgoingTransitions().get(0);

        StrutsCreateBendpointCommand create = new StrutsCreateBendpointCommand();
        create.setTransition(success);
        create.setIndex(0);
        create.execute();
        assertEquals(1, success.getBendpoints().size());
        assertTrue(success.getTouched());

        StrutsDeleteBendpointCommand delete = new StrutsDeleteBendpointCommand();
        delete.setTransition(success);
        delete.setIndex(0);
        delete.execute();
        assertEquals(0, success.getBendpoints().size());
        delete.undo();
        assertEquals(1, success.getBendpoints().size());
        create.undo();
        assertEquals(0, success.getBendpoints().size());
    }
}

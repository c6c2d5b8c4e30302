package com.privavik.eclipse.struts.editor.modeler.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.ui.StrutsScrollingGraphicalViewer;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.util.Collections;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Struts Config Editor's design page: the flow diagram's edit parts in the viewer, its layout and its policies' commands. */
public class StrutsFlowDiagramViewerTest {

    private static final String CONFIG = "<?xml version=\"1.0\"?>\n<struts-config>\n"
            + "  <global-forwards><forward name=\"home\"/></global-forwards>\n"
            + "  <action-mappings>\n"
            + "    <action path=\"/login\" type=\"demo.LoginAction\" input=\"/login.jsp\">\n"
            + "      <forward name=\"success\" path=\"/welcome.jsp\"/>\n"
            + "    </action>\n"
            + "  </action-mappings>\n</struts-config>\n";

    private final IDocument document = new Document(CONFIG);
    private Shell shell;
    private StrutsConfigDiagram diagram;
    private StrutsScrollingGraphicalViewer viewer;

    @Before
    public void setUp() {
        shell = new Shell(Display.getDefault());
        new StrutsPlugin() {
            protected void initializeImageRegistry(ImageRegistry reg) {
                // no bundle to read the node icons from
            }
        };
        StrutsConfigEditor editor = new StrutsConfigEditor() {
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
        diagram.setStrutsEditor(new StrutsEditor(editor));
        diagram.refresh();
        viewer = new StrutsScrollingGraphicalViewer();
        viewer.createControl(shell);
        viewer.setRootEditPart(new ScalableFreeformRootEditPart());
        viewer.setEditPartFactory(new StrutsEditPartFactory());
        viewer.setContents(diagram);
        layout();
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    private void layout() {
        IFigure root = ((GraphicalEditPart) viewer.getRootEditPart()).getFigure();
        root.setBounds(new Rectangle(0, 0, 2000, 2000));
        root.invalidate();
        root.getChildren().forEach(IFigure::invalidate);
        ((GraphicalEditPart) viewer.getContents()).getFigure().invalidate();
        root.validate();
    }

    private GraphicalEditPart part(Object model) {
        return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
    }

    @Test
    public void viewerShowsTheFlowLaidOutFromLeftToRightAndMovesANodeThroughItsLayoutPolicy() {
        StrutsActivity login = diagram.getStrutsActivity("/login.do", 4, false);
        StrutsActivity loginJsp = diagram.getStrutsActivity("/login.jsp", -1, false);
        StrutsActivity welcome = diagram.getStrutsActivity("/welcome.jsp", -1, false);
        assertTrue(viewer.getContents() instanceof StrutsConfigDiagramEditPart);
        assertEquals(4, viewer.getContents().getChildren().size());
        GraphicalEditPart loginPart = part(login);
        assertEquals(2, loginPart.getChildren().size());
        assertEquals(1, loginPart.getSourceConnections().size());
        assertEquals(1, loginPart.getTargetConnections().size());

        // the first layout is the automatic one: input page, then the action, then its forward's page
        assertEquals(0, diagram.getStrutsEditor().getLayoutMode());
        int jspX = part(loginJsp).getFigure().getBounds().x;
        int actionX = loginPart.getFigure().getBounds().x;
        int welcomeX = part(welcome).getFigure().getBounds().x;
        assertTrue(jspX + " < " + actionX + " < " + welcomeX, jspX < actionX && actionX < welcomeX);
        assertEquals(actionX, login.getLocation().x);

        // a drag of the node: the diagram's layout policy moves it, undo puts it back
        Point before = login.getLocation().getCopy();
        ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE_CHILDREN);
        move.setEditParts(Collections.singletonList(loginPart));
        move.setMoveDelta(new Point(40, 25));
        Command command = viewer.getContents().getCommand(move);
        assertNotNull(command);
        command.execute();
        layout();
        assertEquals(new Point(before.x + 40, before.y + 25), login.getLocation());
        assertEquals(login.getLocation(), loginPart.getFigure().getBounds().getLocation());
        assertTrue(viewer.getSelectedEditParts().contains(loginPart));
        command.undo();
        layout();
        assertEquals(before, loginPart.getFigure().getBounds().getLocation());
    }

    @Test
    public void deletingATransitionRemovesItsForwardWhileANodeIsNotDeleted() {
        StrutsActivity login = diagram.getStrutsActivity("/login.do", 4, false);
        GroupRequest delete = new GroupRequest(RequestConstants.REQ_DELETE);
        assertEquals(null, part(login).getCommand(delete));

        EditPart success = (EditPart) part(login).getSourceConnections().get(0);
        Command command = success.getCommand(delete);
        assertNotNull(command);
        command.execute();
        assertFalse(document.get().contains("success"));
        assertTrue(part(login).getSourceConnections().isEmpty());
    }

    @Test
    public void aTransitionDrawnFromAGlobalForwardToAPageBecomesItsPath() {
        GraphicalEditPart home = part(diagram.getStrutsActivity("home", 6, false));
        GraphicalEditPart welcome = part(diagram.getStrutsActivity("/welcome.jsp", -1, false));
        CreateConnectionRequest request = new CreateConnectionRequest();
        request.setType(RequestConstants.REQ_CONNECTION_START);
        request.setSourceEditPart(home);
        assertNotNull(home.getCommand(request));
        request.setType(RequestConstants.REQ_CONNECTION_END);
        request.setTargetEditPart(home);
        assertFalse(home.getCommand(request).canExecute());
        request.setTargetEditPart(welcome);
        Command command = welcome.getCommand(request);
        assertTrue(command.canExecute());
        command.execute();
        assertTrue(document.get(), document.get().contains("<forward name=\"home\" path=\"/welcome.jsp\""));
        assertEquals(1, part(diagram.getStrutsActivity("home", 6, false)).getSourceConnections().size());
    }
}

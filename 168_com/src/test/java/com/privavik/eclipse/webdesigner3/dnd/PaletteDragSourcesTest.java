package com.privavik.eclipse.webdesigner3.dnd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.webdesigner3.palette.ActionPaletteEntry;
import com.privavik.eclipse.webdesigner3.palette.WebDesignerPaletteEditPartFactory;

import java.lang.reflect.Constructor;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Dragging from the palette: only one selected, enabled entry over a draggable action starts a drag. */
public class PaletteDragSourcesTest {

  private static class RuleAction extends Action implements IDraggableAction {
    boolean draggable = true;

    RuleAction() {
      super("Horizontal rule", ICON);
    }

    public String getHtmlString() {
      return "<hr>";
    }

    public boolean canDrag() {
      return draggable;
    }
  }

  /** Palette actions all carry an icon (a disabled entry shows it greyed). */
  private static final ImageDescriptor ICON =
      ImageDescriptor.createFromImageData(new ImageData(4, 4, 8, new PaletteData(new RGB[] {new RGB(255, 0, 0)})));

  private Shell shell;
  private PaletteViewer viewer;
  private PaletteDrawer drawer;

  @Before
  public void setUp() {
    shell = new Shell(Display.getDefault());
    viewer = new PaletteViewer();
    viewer.setEditPartFactory(new WebDesignerPaletteEditPartFactory());
    viewer.createControl(shell);
    PaletteRoot root = new PaletteRoot();
    drawer = new PaletteDrawer("HTML basic");
    root.add(drawer);
    viewer.setPaletteRoot(root);
  }

  @After
  public void tearDown() {
    shell.dispose();
  }

  private void showAndSelect(IAction... actions) {
    for (IAction action : actions) {
      drawer.add(new ActionPaletteEntry(action));
    }
    viewer.getContents().refresh();
    EditPart drawerPart = (EditPart) viewer.getContents().getChildren().get(0);
    drawerPart.refresh();
    viewer.deselectAll();
    for (Object part : drawerPart.getChildren()) {
      viewer.appendSelection((EditPart) part);
    }
  }

  private DragSourceEvent dragEvent() throws Exception {
    Class<?> dndEventClass = Class.forName("org.eclipse.swt.dnd.DNDEvent");
    Constructor<?> constructor = dndEventClass.getDeclaredConstructor();
    constructor.setAccessible(true);
    Event event = (Event) constructor.newInstance();
    event.widget = shell;
    event.display = shell.getDisplay();
    Constructor<DragSourceEvent> dragConstructor = DragSourceEvent.class.getDeclaredConstructor(dndEventClass);
    dragConstructor.setAccessible(true);
    DragSourceEvent dragEvent = dragConstructor.newInstance(event);
    dragEvent.doit = true;
    return dragEvent;
  }

  @Test
  public void anEnabledDraggableEntryIsDraggedAsItsAction() throws Exception {
    RuleAction action = new RuleAction();
    showAndSelect(action);
    PaletteActionDragSource source = new PaletteActionDragSource(viewer);
    DragSourceEvent event = dragEvent();
    source.dragStart(event);
    assertTrue(event.doit);
    source.dragSetData(event);
    assertSame(action, event.data);
    assertTrue(starts(new PaletteTextDragSource(viewer)));
  }

  @Test
  public void disabledPlainOrSeveralEntriesStartNoDrag() throws Exception {
    RuleAction disabled = new RuleAction();
    disabled.setEnabled(false);
    showAndSelect(disabled);
    DragSourceEvent event = dragEvent();
    new PaletteActionDragSource(viewer).dragStart(event);
    assertFalse(event.doit);
    assertFalse(starts(new PaletteTextDragSource(viewer)));

    setUpAgain();
    showAndSelect(new Action("Remove link", ICON) {
    });
    event = dragEvent();
    new PaletteActionDragSource(viewer).dragStart(event);
    assertFalse(event.doit);
    new PaletteActionDragSource(viewer).dragSetData(event);
    assertNull(event.data);

    setUpAgain();
    showAndSelect(new RuleAction(), new RuleAction());
    event = dragEvent();
    new PaletteActionDragSource(viewer).dragStart(event);
    assertFalse(event.doit);
  }

  @Test
  public void theTextDragSourceAsksTheActionWhetherItMayBeDraggedNow() throws Exception {
    RuleAction action = new RuleAction();
    action.draggable = false;
    showAndSelect(action);
    assertFalse(starts(new PaletteTextDragSource(viewer)));
    assertTrue(starts(new PaletteActionDragSource(viewer)));
  }

  @Test
  public void everyElementOfTheFirstCustomTagKeepsItsSourceName() throws Exception {
    RuleAction action = new RuleAction() {
      public String getHtmlString() {
        return "<h:message for=\"a\"/><h:message for=\"b\"/><h:messages/>";
      }
    };
    showAndSelect(action);
    DragSourceEvent event = dragEvent();
    new PaletteHtmlDragSource(viewer, null).dragSetData(event);
    String html = (String) event.data;
    assertTrue(html, html.matches("(<hmessage\\d+ wd3_tagname=\"h:message\" for=\"[ab]\"/>){2}<h:messages/>"));
  }

  private void setUpAgain() {
    tearDown();
    setUp();
  }

  /** Whether the drag source lets a drag start from the viewer's selection. */
  private boolean starts(TransferDragSourceListener source) throws Exception {
    DragSourceEvent event = dragEvent();
    source.dragStart(event);
    return event.doit;
  }
}

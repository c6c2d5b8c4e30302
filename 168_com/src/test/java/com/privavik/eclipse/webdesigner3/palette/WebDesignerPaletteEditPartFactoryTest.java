package com.privavik.eclipse.webdesigner3.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The web designer's palette in its viewer: an entry's icon follows its action while the palette shows. */
public class WebDesignerPaletteEditPartFactoryTest {

  private static final RGB RED = new RGB(255, 0, 0);
  private static final RGB BLUE = new RGB(0, 0, 255);

  private Shell shell;

  @Before
  public void setUp() {
    shell = new Shell(Display.getDefault());
  }

  @After
  public void tearDown() {
    shell.dispose();
  }

  private static ImageDescriptor icon(RGB colour) {
    ImageData data = new ImageData(4, 4, 8, new PaletteData(new RGB[] {colour}));
    return ImageDescriptor.createFromImageData(data);
  }

  private static RGB colourOf(TreeItem item) {
    ImageData data = item.getImage().getImageData();
    return data.palette.getRGB(data.getPixel(0, 0));
  }

  private TreeItem showInPalette(Action action) {
    PaletteRoot root = new PaletteRoot();
    PaletteDrawer drawer = new PaletteDrawer("HTML basic");
    drawer.add(new ActionPaletteEntry(action));
    root.add(drawer);
    PaletteViewer viewer = new PaletteViewer();
    viewer.setEditPartFactory(new WebDesignerPaletteEditPartFactory());
    viewer.createControl(shell);
    viewer.setPaletteRoot(root);
    TreeItem drawerItem = ((org.eclipse.swt.widgets.Tree) viewer.getControl()).getItem(0);
    assertEquals("HTML basic", drawerItem.getText());
    return drawerItem.getItem(0);
  }

  @Test
  public void anEntrysIconFollowsItsActionsEnablement() {
    Action action = new Action("Table") {
    };
    action.setImageDescriptor(icon(RED));
    action.setDisabledImageDescriptor(icon(BLUE));
    TreeItem item = showInPalette(action);
    assertEquals("Table", item.getText());
    assertEquals(RED, colourOf(item));

    action.setEnabled(false);
    assertEquals(BLUE, colourOf(item));
    action.setEnabled(true);
    assertEquals(RED, colourOf(item));
  }

  @Test
  public void aDisabledActionWithoutItsOwnDisabledIconShowsAGreyedIcon() {
    Action action = new Action("Form") {
    };
    action.setImageDescriptor(icon(RED));
    action.setEnabled(false);
    TreeItem item = showInPalette(action);
    assertNotNull("the greyed copy of the icon is shown", item.getImage());
    assertFalse(RED.equals(colourOf(item)));
  }
}

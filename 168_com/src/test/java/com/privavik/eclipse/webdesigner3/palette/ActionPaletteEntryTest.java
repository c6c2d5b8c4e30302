package com.privavik.eclipse.webdesigner3.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.junit.Test;

/** A palette entry over an action: picking it runs the action, and its icons follow the action's state. */
public class ActionPaletteEntryTest {

  private static class CountingAction extends Action {
    int runs;

    CountingAction() {
      super("Table");
    }

    @Override
    public void run() {
      runs++;
    }
  }

  @Test
  public void pickingTheEntryRunsItsActionOnlyWhileTheActionIsEnabled() {
    CountingAction action = new CountingAction();
    ActionPaletteEntry entry = new ActionPaletteEntry(action);
    entry.createTool().activate();
    assertEquals(1, action.runs);
    action.setEnabled(false);
    entry.createTool().activate();
    assertEquals(1, action.runs);
  }

  @Test
  public void aDisabledEntryShowsTheActionsDisabledIcon() {
    CountingAction action = new CountingAction();
    ImageDescriptor icon = ImageDescriptor.createFromFile(ActionPaletteEntryTest.class, "table.gif");
    ImageDescriptor disabled = ImageDescriptor.createFromFile(ActionPaletteEntryTest.class, "table_disabled.gif");
    action.setImageDescriptor(icon);
    action.setDisabledImageDescriptor(disabled);
    ActionPaletteEntry entry = new ActionPaletteEntry(action);
    assertSame(icon, entry.getSmallIcon());
    action.setEnabled(false);
    assertSame(disabled, entry.getSmallIcon());
    assertSame(disabled, entry.getLargeIcon());
  }
}

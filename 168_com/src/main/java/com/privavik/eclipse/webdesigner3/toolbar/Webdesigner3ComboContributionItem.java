/*
 * Hosts a read-only drop-down combo inside an Eclipse toolbar, and subclasses supply the value it
 * shows through getCurrentValue. fill(ToolBar) first creates a separator tool item, then
 * createControl builds the combo, fills it from the init strings, sizes the item to fit, and runs
 * refresh and update. update() pushes the current value into the combo through WebDesigner3Util
 * while a flag makes selection events be ignored. User selections record their index in selIndex,
 * and refresh applies it again along with the enabled state.
 */
package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.texteditor.IUpdate;

public abstract class Webdesigner3ComboContributionItem extends ContributionItem
      implements IUpdate {
   private Combo combo;

   /**
    * Defaults to one empty entry, so the combo has an item even before setInitStrings is called.
    */
   private String[] initStrings = {""}; //$NON-NLS-1$
   private ToolItem toolItem;
   /**
    * Index that refresh selects; it starts at 0, and -1 makes refresh show the blank text instead.
    */
   int selIndex;
   private WebDesigner3 webDesigner;
   
   /**
    * Stored so that a setEnabled call made before the combo exists still applies once
    * createControl runs.
    */
   private boolean enabled = true;

   public Webdesigner3ComboContributionItem(WebDesigner3 theWebDesigner) {
      this.webDesigner = theWebDesigner;
   }

   /**
    * True while update() runs and until the display queue drains, so internalSelect ignores
    * selections it causes.
    */
   private boolean updating = false;
   public void update() {
      updating = true;
      try {
         WebDesigner3Util.updateComboValue(this);
      } finally {
         // The flag is cleared by a posted runnable rather than directly, so selection events
         // queued during the update still see it set.
         SWTUtil.postOnDisplayQueue(new Runnable() {
            public void run() {
               updating = false;
            }
         });
      }
   }

   /**
    * Get the current value from which this combo is to be initialized.
    * @return
    */
   abstract public String getCurrentValue();


   protected Control createControl(Composite parent) {
      combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
      combo.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            internalSelect(e);
         }
         public void widgetDefaultSelected(SelectionEvent e) {
            internalSelect(e);
         }
      });
      combo.addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent e) {
         }
         public void focusLost(FocusEvent e) {
            refresh(false);
         }
      });
      // Items are set before the width is computed, so the tool item is sized to the populated
      // combo.
      combo.setItems(getInitStrings());
      // toolItem exists only when fill(ToolBar, int) creates it before calling this.
      if (toolItem != null) {
         toolItem.setWidth(computeWidth(combo));
      }
      // Up to 30 entries show before the drop-down list scrolls.
      combo.setVisibleItemCount(30);
      combo.setEnabled(enabled);
      refresh(true);
      update();
      return combo;
   }
   
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      if(combo != null && !combo.isDisposed()) {
         combo.setEnabled(enabled);
      }
   }

   /**
    * Stores the chosen index, then refresh selects it again and reapplies the enabled state.
    */
   protected void handleWidgetSelected(SelectionEvent e) {
      vU.A__111164asdfae2342fa(true);
      selIndex = combo.getSelectionIndex();
      refresh(false);
   }

   /**
    * Refresh this combo. 
    */
   void refresh(boolean repopulateCombo) {
      if(combo == null || combo.isDisposed()) {
         return;
      }
      try {
         int index = selIndex;
         // -1 leaves no item selected and shows the blank message text.
         if (index != -1) {
            combo.select(index);
         } else {
            combo.setText(Messages.Webdesigner3ComboContributionItem_combo_blank_item);
         }
         combo.setEnabled(enabled);
      } catch (SWTException ex) {
         if (!SWT.getPlatform().equals("gtk")) { //$NON-NLS-1$
            throw ex;
         }
      }
   }

   protected int computeWidth(Control control) {
      int width = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
      // On win32 the width of one "8" character is added as padding.
      if (SWT.getPlatform().equals("win32")) { //$NON-NLS-1$
         width += FigureUtilities.getTextWidth("8", control.getFont()); //$NON-NLS-1$
      }
      return width;
   }

   @Override
   public final void fill(Composite parent) {
      createControl(parent);
   }

   @Override
   public final void fill(Menu parent, int index) {
      // Always fails the assertion, because this control cannot live in a menu.
      Assert.isTrue(false, "Can't add a control to a menu"); //$NON-NLS-1$
   }

   @Override
   public void fill(ToolBar parent, int index) {
      // The separator tool item is created first so that createControl can size it and then host
      // the combo.
      toolItem = new ToolItem(parent, SWT.SEPARATOR, index);
      Control control = createControl(parent);
      toolItem.setControl(control);
   }

   public String[] getInitStrings() {
      return initStrings;
   }

   public void setInitStrings(String[] theInitStrings) {
      this.initStrings = theInitStrings;
   }

   public WebDesigner3 getWebDesigner() {
      return webDesigner;
   }

   public Combo getCombo() {
      return combo;
   }

   private void internalSelect(SelectionEvent e) {
      // Selection events raised while the update flag is set are dropped.
      if (!updating) {
         handleWidgetSelected(e);
      }
   }
}

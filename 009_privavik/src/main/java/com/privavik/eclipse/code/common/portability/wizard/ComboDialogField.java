/*
 * A labelled SWT combo box for wizard pages. It keeps its own copy of the text, the item list and
 * the selection index, so callers can read or set them before the widget exists and after it is
 * disposed. getComboControl creates the widget lazily and only once, and it loads that cached
 * state into the widget. From then on, the modify and selection listeners copy the widget state
 * back into the cache, and every change ends in dialogFieldChanged. On GTK versions that need it,
 * the setters call the modify handler directly instead of waiting for an event.
 */
package com.privavik.eclipse.code.common.portability.wizard;

import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUtil;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ComboDialogField
  extends DialogField
{
  private String text;
  /**
   * A value of -1 means no list item is selected. In that case the cached text is what the combo
   * shows.
   */
  private int selectionIndex;
  private String[] items;
  private Combo comboControl;
  private ModifyListener modifyListener;
  private int style;
  /**
   * This stays false unless the platform is Linux and the GTK version lookup succeeds.
   */
  private static boolean gtkFixRequired;
  
  static
  {
    // On newer GTK versions programmatic changes do not fire modify events
    if (PlatformUtil.isLinuxPlatform()) {
      try
      {
        // The internal OS class is loaded by reflection, so this code only uses it on Linux. Any
        // failure is logged and leaves the flag false.
        Class osClass = 
          Thread.currentThread().getContextClassLoader().loadClass("org.eclipse.swt.internal.gtk.OS");
        gtkFixRequired = (osClass.getField("GTK_VERSION").getInt(osClass) >= 132096);
      }
      catch (Exception e)
      {
        ViperCore.getDefault().log(e);
      }
    }
  }
  
  public ComboDialogField(int flags)
  {
    this.text = "";
    this.items = new String[0];
    // The flags are passed unchanged as the SWT style when the Combo is created.
    this.style = flags;
    this.selectionIndex = (-1);
  }
  
  @Override
  public Control[] doFillIntoGrid(Composite parent, int nColumns)
  {
    validateColumns(nColumns);
    
    Label label = getLabelControl(parent);
    label.setLayoutData(createLabelGridData(1));
    
    Combo combo = getComboControl(parent);
    // The label takes one column and the combo takes the rest. For example, nColumns of 3 gives
    // the combo a span of 2.
    combo.setLayoutData(createComboGridData(nColumns - 1));
    
    return new Control[] { label, combo };
  }
  
  @Override
  public int getNumberOfControls()
  {
    return 2;
  }
  
  protected static GridData createComboGridData(int span)
  {
    GridData gd = new GridData();
    gd.horizontalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = false;
    gd.horizontalSpan = span;
    return gd;
  }
  
  @Override
  public boolean setFocus()
  {
    if (isUsable(this.comboControl)) {
      this.comboControl.setFocus();
    }
    return true;
  }
  
  public Combo getComboControl(Composite parent)
  {
    if (this.comboControl == null)
    {
      assertCompositeNotNull(parent);
      
      this.modifyListener = new ModifyListener()
      {
        public void modifyText(ModifyEvent e)
        {
          ComboDialogField.this.onModifyText(e);
        }
      };
      SelectionListener selectionListener = new SelectionListener()
      {
        @Override
        public void widgetSelected(SelectionEvent event)
        {
          ComboDialogField.this.onWidgetSelected(event);
        }
        
        public void widgetDefaultSelected(SelectionEvent event) {}
      };
      this.comboControl = new Combo(parent, this.style);
      // The cached state is applied before the listeners are added, so creating the widget
      // triggers no dialogFieldChanged.
      this.comboControl.setItems(this.items);
      if (this.selectionIndex != -1) {
        this.comboControl.select(this.selectionIndex);
      } else {
        this.comboControl.setText(this.text);
      }
      this.comboControl.setFont(parent.getFont());
      this.comboControl.addModifyListener(this.modifyListener);
      this.comboControl.addSelectionListener(selectionListener);
      
      this.comboControl.setEnabled(isEnabled());
    }
    return this.comboControl;
  }
  
  private void onModifyText(ModifyEvent e)
  {
    if (isUsable(this.comboControl))
    {
      this.text = this.comboControl.getText();
      this.selectionIndex = this.comboControl.getSelectionIndex();
    }
    dialogFieldChanged();
  }
  
  private void onWidgetSelected(SelectionEvent e)
  {
    if (isUsable(this.comboControl))
    {
      // A selection also refreshes the cached items, because the combo's list may differ from the
      // cache.
      this.items = this.comboControl.getItems();
      this.text = this.comboControl.getText();
      this.selectionIndex = this.comboControl.getSelectionIndex();
    }
    dialogFieldChanged();
  }
  
  @Override
  protected void updateEnabledState()
  {
    super.updateEnabledState();
    if (isUsable(this.comboControl)) {
      this.comboControl.setEnabled(isEnabled());
    }
  }
  
  public String[] getItems()
  {
    return this.items;
  }
  
  public void setItems(String[] items)
  {
    // The cached text and selection index are not changed here. They are updated by the next
    // modify or selection event.
    this.items = items;
    if (isUsable(this.comboControl)) {
      this.comboControl.setItems(items);
    }
    dialogFieldChanged();
  }
  
  public String getText()
  {
    return this.text;
  }
  
  public void setText(String text)
  {
    this.text = text;
    if (isUsable(this.comboControl))
    {
      this.comboControl.setText(text);
      if ((gtkFixRequired) && (this.modifyListener != null)) {
        // The event argument is not used by the handler, so passing null here is allowed.
        onModifyText(null);
      }
    }
    else
    {
      // Without a widget no modify event will fire, so listeners are told about the change
      // directly.
      dialogFieldChanged();
    }
  }
  
  public boolean selectItem(int index)
  {
    boolean result = false;
    if (isUsable(this.comboControl))
    {
      this.comboControl.select(index);
      if (gtkFixRequired) {
        onModifyText(null);
      }
      // SWT's select ignores an index out of range, so result is true only if the combo actually
      // moved to that index.
      result = this.comboControl.getSelectionIndex() == index;
    }
    else if ((index >= 0) && (index < this.items.length))
    {
      this.text = this.items[index];
      this.selectionIndex = index;
      result = true;
    }
    if (result) {
      dialogFieldChanged();
    }
    return result;
  }
  
  public boolean selectItem(String name)
  {
    // Only the first item equal to name is selected. If no item matches, nothing changes and false
    // is returned.
    for (int i = 0; i < this.items.length; i++) {
      if (this.items[i].equals(name)) {
        return selectItem(i);
      }
    }
    return false;
  }
  
  public int getSelectionIndex()
  {
    return this.selectionIndex;
  }
  
  public void setTextWithoutUpdate(String text)
  {
    this.text = text;
    if (isUsable(this.comboControl))
    {
      // The modify listener is removed around setText so that no change is reported. The cached
      // selection index is left unchanged.
      this.comboControl.removeModifyListener(this.modifyListener);
      this.comboControl.setText(text);
      this.comboControl.addModifyListener(this.modifyListener);
    }
  }
  
  @Override
  public void refresh()
  {
    super.refresh();
    // Pushes the cached text back into the widget without notifying listeners.
    setTextWithoutUpdate(this.text);
  }
}

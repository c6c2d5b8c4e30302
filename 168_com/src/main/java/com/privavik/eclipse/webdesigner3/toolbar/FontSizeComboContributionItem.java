package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;
import com.privavik.eclipse.webdesigner3.design.MozillaEditorCommands;

import org.eclipse.swt.events.SelectionEvent;

/**
 * Combo item to render the font size combo box on the cool bar. The control maps
 * a list of font sizes to be rendered inside the combo item. It also executes an
 * action on this item selected. The current value is only read from the
 * mozilla editor while it is editable.
 */
public class FontSizeComboContributionItem extends Webdesigner3ComboContributionItem {

  /**
   * Default value to show in the combo for the font size.
   */
  private static final String DEFAULT_VALUE = Messages.FontSizeComboContributionItem_combo_default_font_size;

  public FontSizeComboContributionItem(WebDesigner3 theWebDesigner) {
    super(theWebDesigner);
  }

  /* (non-Javadoc)
   * @see com.privavik.eclipse.webdesigner3.toolbar.Webdesigner3ComboContributionItem#getCurrentValue()
   */
  public String getCurrentValue() {
    // The command state is not queried while the editor is not editable. A null or empty state
    // falls back to the default.
    MozillaEditor mozillaEditor = getMozillaEditor();
    if (!mozillaEditor.isEditable()) {
      return DEFAULT_VALUE;
    }
    String size = getMozillaEditor().getCommandState("cmd_fontSize", "state_attribute"); //$NON-NLS-1$ //$NON-NLS-2$
    if (Util.isNullOrEmpty(size)) {
      size = DEFAULT_VALUE;
    }
    return size;
  }

  /**
   * Create a list of font sizes that will be used to populate the font size
   * combo box.
   * 
   * @return array of string containing font sizes.
   */
  public String[] getInitStrings() {
    String[] fontSizes = MozillaEditorCommands.getFontSizes();
    // Entry 0 of the size list is replaced by the default label, so the length stays the same.
    fontSizes[0] = DEFAULT_VALUE;
    return fontSizes;
  }

  protected void handleWidgetSelected(SelectionEvent e) {
    super.handleWidgetSelected(e);
    String text = getCombo().getText();
    // Choosing the default entry sends an empty size. The flag passed to doCommand differs from
    // the one the font face combo passes.
    if (DEFAULT_VALUE.equals(text)) {
      text = ""; //$NON-NLS-1$
    }
    String description = Util.format(Messages.FontSizeComboContributionItem_description_edit_action, text);
    getWebDesigner().getDesignEditSystem().getMozillaEditor().setEditActionDescription(description);
    getMozillaEditor().doCommand("cmd_fontSize", text, false); //$NON-NLS-1$
    getMozillaEditor().setFocus();
  }

  private MozillaEditor getMozillaEditor() {
    return getWebDesigner().getDesignEditSystem().getMozillaEditor();
  }
}

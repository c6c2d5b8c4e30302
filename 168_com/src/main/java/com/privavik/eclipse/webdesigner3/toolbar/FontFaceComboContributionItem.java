package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import org.eclipse.swt.events.SelectionEvent;

/**
 * Combo item to render the font face combo box on the cool bar. The control
 * maps a list of fonts to be rendered inside the combo item. It also executes
 * an action on this item selected. The current value is only read from the
 * mozilla editor while it is editable.
 */
public class FontFaceComboContributionItem extends Webdesigner3ComboContributionItem {

  /**
   * Default value to show when the font face property is not set.
   */
  private static final String DEFAULT_VALUE = Messages.FontFaceComboContributionItem_combo_default_value;
  
  public FontFaceComboContributionItem(WebDesigner3 theWebDesigner) {
    super(theWebDesigner);
  }

  /* (non-Javadoc)
   * @see com.privavik.eclipse.webdesigner3.toolbar.Webdesigner3ComboContributionItem#getCurrentValue()
   */
  public String getCurrentValue() {
    // The command state is not queried while the editor is not editable.
    MozillaEditor mozillaEditor = getMozillaEditor();
    if(!mozillaEditor.isEditable()) {
      return DEFAULT_VALUE;
    }
    String fontFace = getMozillaEditor().getCommandState("cmd_fontFace", "state_attribute"); //$NON-NLS-1$ //$NON-NLS-2$
    // A null or empty state shows the default entry.
    if (Util.isNullOrEmpty(fontFace)) {
      fontFace = DEFAULT_VALUE;
    }
    return fontFace;
  }

  /**
   * Create a list of fonts that will be used to populate the combo box.
   * 
   * @return array of string containing font faces.
   */
  public String[] getInitStrings() {
    String[] supportedFonts = XPCOMUtil.getSupportedFonts();

    // The default entry goes first, so three supported fonts give an array of four with the fonts
    // at indices 1 to 3.
    String[] result = new String[supportedFonts.length + 1];
    result[0] = DEFAULT_VALUE;
    System.arraycopy(supportedFonts, 0, result, 1, supportedFonts.length);

    return result;
  }

  protected void handleWidgetSelected(SelectionEvent e) {
    super.handleWidgetSelected(e);
    String text = getCombo().getText();
    // Choosing the default entry sends an empty font face.
    if (DEFAULT_VALUE.equals(text)) {
      text = ""; //$NON-NLS-1$
    }    
    getWebDesigner().getDesignEditSystem().getMozillaEditor()
        .setEditActionDescription(Util.format(
            Messages.FontFaceComboContributionItem_description_edit_action, text));
    getMozillaEditor().doCommand("cmd_fontFace", text, true); //$NON-NLS-1$
    getMozillaEditor().setFocus();
  }

  private MozillaEditor getMozillaEditor() {
    return getWebDesigner().getDesignEditSystem().getMozillaEditor();
  }
}

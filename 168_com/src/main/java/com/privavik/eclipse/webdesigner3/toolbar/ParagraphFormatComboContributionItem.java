package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;
import com.privavik.eclipse.webdesigner3.design.MozillaEditorCommands;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.events.SelectionEvent;
import org.mozilla.xpcom.XPCOMException;

/**
 * Combo box of various paragraph formats. Sends the appropriate command to
 * change the selected HTML block based on the command descriptions located in
 * the dropdown menu
 */
public class ParagraphFormatComboContributionItem extends Webdesigner3ComboContributionItem {

  /** The value to show when the paragraph format is not set. */
  private static final String DEFAULT_VALUE = Messages.ParagraphFormatComboContributionItem_combo_normal_format;

  public ParagraphFormatComboContributionItem(WebDesigner3 theWebDesigner) {
    super(theWebDesigner);
  }

  /* (non-Javadoc)
   * @see com.privavik.eclipse.webdesigner3.toolbar.Webdesigner3ComboContributionItem#getCurrentValue()
   */
  public String getCurrentValue() {
    MozillaEditor mozillaEditor = getMozillaEditor();
    // The paragraph format is not read while the editor is not editable.
    if (!mozillaEditor.isEditable()) {
      return DEFAULT_VALUE;
    }
    String format;
    try {
      format = mozillaEditor.getParagraphFormatForSelection();
    } catch (XPCOMException ex) {
      WebDesigner3Plugin.getDefault().log(IStatus.INFO, "", ex); //$NON-NLS-1$
      return DEFAULT_VALUE;
    }
    if (Util.isNullOrEmpty(format)) {
      format = DEFAULT_VALUE;
    }
    return format;
  }

  /**
   * Create a list of paragraph format elements that will be used to populate
   * the combo box.
   * 
   * @return array of string containing paragraph formats.
   */
  public String[] getInitStrings() {
    // Entry 0 of the format list is replaced by the default label, so the length stays the same.
    String[] formats = MozillaEditorCommands.getParagraphFormats();
    formats[0] = DEFAULT_VALUE;
    return formats;
  }

  /**
   * Set the paragraph format. This is done when different HTML blocks are
   * selected from the combo box. Nothing happens when the combo shows mixed
   * formats.
   */
  protected void handleWidgetSelected(SelectionEvent e) {
    super.handleWidgetSelected(e);
    String text = getCombo().getText();

    // Choosing "(mixed)" sends no command and leaves focus where it is.
    if (!"(mixed)".equals(text)) { //$NON-NLS-1$
      if (DEFAULT_VALUE.equals(text)) {
        // The default entry is passed on as an empty format.
        text = ""; //$NON-NLS-1$
      }
      getWebDesigner().getDesignEditSystem().getMozillaEditor()
          .setEditActionDescription(Util.format(
              Messages.ParagraphFormatComboContributionItem_description_edit_action, text));
      getMozillaEditor().setParagraphFormatForSelection(text);
      getMozillaEditor().setFocus();
    }
  }

  private MozillaEditor getMozillaEditor() {
    return getWebDesigner().getDesignEditSystem().getMozillaEditor();
  }
}

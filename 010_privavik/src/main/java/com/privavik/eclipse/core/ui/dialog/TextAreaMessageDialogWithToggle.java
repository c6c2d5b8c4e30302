/*
 * Shows a JFace message dialog with a toggle checkbox plus a read-only, scrollable, multi-line
 * text box under the message. Each static open method builds the dialog, makes its shell
 * resizable, stores the text through setTextArea and then opens it. createCustomArea reads that
 * stored text while the dialog contents are built, so the text has to be set before open. One
 * variant offers only OK and binds the toggle to a preference key and store. The other offers OK
 * and Cancel and reports the toggle state to the caller.
 */
package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextAreaMessageDialogWithToggle extends MessageDialogWithToggle {

    private Text textAreaControl;
    private String textArea;

    public TextAreaMessageDialogWithToggle(Shell parentShell, String dialogTitle, Image image, 
            String message, int dialogImageType, String[] dialogButtonLabels, 
            int defaultIndex, String toggleMessage, boolean toggleState) {
        super(parentShell, dialogTitle, image, message, dialogImageType, dialogButtonLabels,
                defaultIndex, toggleMessage, toggleState);
        
    }
    
    /**
     * Returns the dialog once it has closed, so the caller can read its toggle state. setPrefStore
     * and setPrefKey hand saving of the toggle to the MessageDialogWithToggle superclass.
     */
    public static TextAreaMessageDialogWithToggle open(Shell parentShell, String dialogTitle, String message,
            String textArea, int image, 
            String toggleDialogMessage, boolean toggleDialogDefault,
            String toggleKey, IPreferenceStore toggleStore) {
        TextAreaMessageDialogWithToggle dialog = new TextAreaMessageDialogWithToggle(parentShell, dialogTitle, null,
                message, image, new String[] {IDialogConstants.OK_LABEL}, 0,
                toggleDialogMessage, toggleDialogDefault);
        
        // Adds SWT.RESIZE, together with the literal style bit, to the inherited shell style;
        // resizing lets the FILL_BOTH text box grow.
        dialog.setShellStyle(dialog.getShellStyle() | 0x10000000 | SWT.RESIZE);
        dialog.setTextArea(textArea);
        dialog.setPrefStore(toggleStore);
        dialog.setPrefKey(toggleKey);
        dialog.open();
        return dialog;
    }
    
    public static Boolean open(Shell parentShell, String dialogTitle, String message,
            String textArea, int image, 
            String toggleDialogMessage, boolean toggleDialogDefault) {
        TextAreaMessageDialogWithToggle dialog = new TextAreaMessageDialogWithToggle(parentShell, dialogTitle, null,
                message, image, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0,
                toggleDialogMessage, toggleDialogDefault);
        
        dialog.setShellStyle(dialog.getShellStyle() | 0x10000000 | SWT.RESIZE);
        dialog.setTextArea(textArea);
        int result = dialog.open();
        // Cancel is mapped to null, so callers get three outcomes: null, or the toggle state as
        // true or false.
        if (Window.CANCEL == result)
            return null;
        else
            return dialog.getToggleState();
    }

    protected Control createCustomArea(Composite parent) {
        super.createCustomArea(parent);
        // The box is created after the superclass's toggle area, so it appears below the checkbox.
        textAreaControl = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Spanning two grid columns stretches the box across the dialog, and the 150-pixel height
        // hint sets its starting height.
        gd.horizontalSpan = 2;
        gd.heightHint = 150;
        textAreaControl.setLayoutData(gd);
        // A null text is shown as empty, because SWT's Text.setText rejects null.
        textAreaControl.setText(textArea == null ? "" : textArea);
        return textAreaControl;
    }

    public String getTextArea() {
        return textArea;
    }

    public void setTextArea(String textArea) {
        this.textArea = textArea;
    }
}

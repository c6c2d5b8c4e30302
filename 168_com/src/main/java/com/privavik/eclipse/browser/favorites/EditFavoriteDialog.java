/*
 * Edits the name and URL of one WebLocation in place, in a modal JFace dialog. The constructor
 * copies the location's current values; createDialogArea builds a message label and two text
 * fields in a FormLayout, and createButtonsForButtonBar, which JFace runs afterwards, creates OK
 * and Cancel and then runs the first validation. Each key release in either field validates again,
 * and OK is enabled only when both fields are non-empty. okPressed writes the texts back into the
 * WebLocation passed in, so callers see the change through that same object.
 */
package com.privavik.eclipse.browser.favorites;

import com.privavik.eclipse.browser.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to modify or add favorite items
 */
public class EditFavoriteDialog extends Dialog {

    private String title;
    private String message;
    private String name;
    private String location;
    private Button btnOk;
    private Button cancelButton;
    private Text txtName;
    private Text txtLocation;
    private Label lblMessage;
    private Label lblErrorMessageIcon;
    /**
     * The object being edited; it is changed only when OK is accepted, and Cancel leaves it as it
     * was.
     */
    private WebLocation favorite;
    private Point parentLocation;

    public EditFavoriteDialog(Shell parentShell, WebLocation favorite) {
        super(parentShell);
        this.favorite = favorite;
        parentLocation = parentShell.getLocation();
        title = Messages.EditFavoriteDialog_title;
        message = Messages.EditFavoriteDialog_description;
        name = favorite.getName();
        location = favorite.getUrl();
    }

    /**
     * JFace builds the button bar after the dialog area, so the text fields already exist here;
     * validation runs here rather than in createDialogArea because validateInput needs btnOk.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        btnOk = createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
        txtName.setFocus();
        if (name != null) {
            txtName.setText(name);
            // Selecting the whole name lets the first keystroke replace it.
            txtName.selectAll();
            validateInput();
        }
    }

    protected Control createDialogArea(Composite parent) {
        getShell().setText(title);
        // create the top level composite for the dialog area
        Font font = parent.getFont();

        Composite composite = (Composite) super.createDialogArea(parent);
        FormLayout layout = new FormLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        if (message != null) {
            // Hidden until validateInput finds an empty field; the message label is attached to
            // its right edge, so this label also sets the message's left offset.
            lblErrorMessageIcon = new Label(composite, SWT.LEFT);
            lblErrorMessageIcon.setVisible(false);
            FormData fdLblErrorMessageIcon = new FormData();
            fdLblErrorMessageIcon.top = new FormAttachment(0, 13);
            fdLblErrorMessageIcon.left = new FormAttachment(0, 10);
            lblErrorMessageIcon.setLayoutData(fdLblErrorMessageIcon);
            // label for the dialog message
            lblMessage = new Label(composite, SWT.WRAP);
            lblMessage.setText(message);
            FormData fdLblMessage = new FormData();
            fdLblMessage.top = new FormAttachment(0, 10);
            fdLblMessage.left = new FormAttachment(lblErrorMessageIcon, 10);
            fdLblMessage.width = 300;
            lblMessage.setLayoutData(fdLblMessage);
            lblMessage.setFont(font);
            lblMessage.setText(message);
        }
        String labelName = Messages.EditFavoriteDialog_label_name;
        txtName = createInputField(composite, labelName, lblMessage, location);
        txtName.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {
            }

            // Validating on key release means the Text already holds the new content, so an empty
            // field is caught as soon as its last character is deleted.
            public void keyReleased(KeyEvent e) {
                validateInput();
            }

        });
        labelName = Messages.EditFavoriteDialog_label_location;
        txtLocation = createInputField(composite, labelName, txtName, location);
        if (location != null) {
            txtLocation.setText(location);
        }
        txtLocation.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                validateInput();
            }

        });
        // Spans the full width because its left edge is at 0% and its right edge at 100% of the
        // composite.
        Label titleBarSeparator = new Label(composite, SWT.HORIZONTAL
                | SWT.SEPARATOR);
        FormData fdLblTitleBarSeparator = new FormData();
        fdLblTitleBarSeparator.left = new FormAttachment(0, 0);
        fdLblTitleBarSeparator.right = new FormAttachment(100, 0);
        titleBarSeparator.setLayoutData(fdLblTitleBarSeparator);
        return composite;
    }

    /**
     * Creates a right-aligned label 100 pixels wide, placed 10 pixels below topOffsetCtrl, and a
     * 200-pixel single-line text 10 pixels to the label's right; only the text is returned, so
     * callers can reach the field but not its label.
     */
    protected Text createInputField(Composite parent, String labelName,
            Control topOffsetCtrl, String value) {
        Label lblField = new Label(parent, SWT.RIGHT);
        lblField.setText(labelName);
        lblField.setFont(parent.getFont());
        FormData fdLblField = new FormData();
        fdLblField.top = new FormAttachment(topOffsetCtrl, 10);
        fdLblField.left = new FormAttachment(0, 10);
        fdLblField.width = 100;
        lblField.setLayoutData(fdLblField);
        Text txtField = new Text(parent, SWT.BORDER | SWT.SINGLE);
        txtField.setFont(parent.getFont());
        if (value != null)
            txtField.setText(value);
        FormData fdTxtField = new FormData();
        // A top attachment to a control binds to that control's bottom edge, so the offset of -15
        // lifts the field to sit beside the label on the same row instead of below it.
        fdTxtField.top = new FormAttachment(lblField, -15);
        fdTxtField.left = new FormAttachment(lblField, 10);
        fdTxtField.width = 200;
        txtField.setLayoutData(fdTxtField);
        return txtField;
    }

    /**
     * Both fields are required: for example, name "Docs" with an empty location sets the error
     * text, shows the icon and disables OK; with both fields filled the message is cleared and OK
     * is enabled.
     */
    protected void validateInput() {
        boolean fieldsValid = true;
        if (txtName.getText().length() <= 0) {
            fieldsValid = false;
        }
        if (txtLocation.getText().length() <= 0) {
            fieldsValid = false;
        }
        String errorMessage = Messages.EditFavoriteDialog_error_undefined_name_or_location;
        lblMessage.setText(fieldsValid ? "" : errorMessage); //$NON-NLS-1$
        lblErrorMessageIcon.setVisible(!fieldsValid);
        btnOk.setEnabled(fieldsValid);
        // Forces a repaint now, so the changed message shows without waiting for the event loop.
        lblMessage.getParent().update();
    }

    protected void okPressed() {
        // Stops the dialog from being accepted while validation has OK disabled, so invalid values
        // are never written back.
        if (!btnOk.isEnabled()) {
            return;
        }
        // Writes directly into the shared WebLocation; a caller that holds it in a list sees the
        // new values without copying.
        favorite.setName(txtName.getText());
        favorite.setUrl(txtLocation.getText());
        super.okPressed();
    }

}

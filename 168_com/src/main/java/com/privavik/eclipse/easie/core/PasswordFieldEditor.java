package com.privavik.eclipse.easie.core;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A text field whose value (a server administrator's password) is not shown as typed.
 */
public class PasswordFieldEditor extends StringFieldEditor {

    public PasswordFieldEditor(String theName, String theLabelText, Composite theParent) {
        super(theName, theLabelText, theParent);
        getTextControl(theParent).setEchoChar('*');
    }
}

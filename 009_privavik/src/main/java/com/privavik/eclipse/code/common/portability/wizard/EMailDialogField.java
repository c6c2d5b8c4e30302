package com.privavik.eclipse.code.common.portability.wizard;

/**
 * A text field for an e-mail address.
 */
public class EMailDialogField extends SimpleStringDialogField {
}

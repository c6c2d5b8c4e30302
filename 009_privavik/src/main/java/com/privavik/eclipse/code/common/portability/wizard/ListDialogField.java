package com.privavik.eclipse.code.common.portability.wizard;

/**
 * A list field as the list adapters of this package name it.
 */
public class ListDialogField extends DialogField {
}

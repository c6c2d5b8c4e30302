package com.privavik.eclipse.modeling.core;

/**
 * Texts of the modeling editors' notices.
 */
public class Messages {

    public static String UnifiedUndoManager_title_notice = "Notice"; //$NON-NLS-1$

    public static String UnifiedUndoManager_message_undo_in_source = "The change undone was made on the Source page."; //$NON-NLS-1$

    public static String UnifiedUndoManager_message_undo_in_modeler = "The change undone was made on the Design page."; //$NON-NLS-1$

    public static String UnifiedUndoManager_message_redo_in_source = "The change redone was made on the Source page."; //$NON-NLS-1$

    public static String UnifiedUndoManager_message_redo_in_modeler = "The change redone was made on the Design page."; //$NON-NLS-1$

    public static String UnifiedUndoManager_button_ok = "OK"; //$NON-NLS-1$
}

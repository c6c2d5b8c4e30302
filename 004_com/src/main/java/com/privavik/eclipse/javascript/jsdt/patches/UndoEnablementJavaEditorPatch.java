/*
 * Adds an updateContentDependentActions override to JavaEditor unless the class already declares a
 * method with that name and descriptor, in which case weave returns false. The generated body
 * first runs the AbstractDecoratedTextEditor implementation. Next it takes the undo and redo
 * actions from getAction and calls update() on each one that is an OperationHistoryActionHandler.
 * Finally it asks the editor site's action bars to refresh. The undo, redo and action-bar
 * references live in locals 1, 2 and 3.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class UndoEnablementJavaEditorPatch extends AbstractPatch {

    @Override
    protected boolean weave(ClassNode wovenClass) {
        // findMethod is only a lookup: a non-null result stops the patch before any code is added,
        // so an existing declaration is kept as it is.
        if (findMethod(wovenClass, "updateContentDependentActions", "()V")!=null) return false; //$NON-NLS-1$ //$NON-NLS-2$
        MethodVisitor mv;
        mv = wovenClass.visitMethod(ACC_PROTECTED, "updateContentDependentActions", "()V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitLineNumber(3570, l0);
        mv.visitVarInsn(ALOAD, 0);
        // INVOKESPECIAL with AbstractDecoratedTextEditor as the owner calls that implementation
        // directly. A virtual call on this would dispatch back into this same override and
        // recurse.
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/ui/texteditor/AbstractDecoratedTextEditor", "updateContentDependentActions", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Label l1 = new Label();
        mv.visitLabel(l1);
        mv.visitLineNumber(3571, l1);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/ui/texteditor/ITextEditorActionConstants", "UNDO", "Ljava/lang/String;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor", "getAction", "(Ljava/lang/String;)Lorg/eclipse/jface/action/IAction;", false); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitVarInsn(ASTORE, 1);
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitLineNumber(3572, l2);
        mv.visitVarInsn(ALOAD, 1);
        // INSTANCEOF yields 0 for null as well as for other action types, so a missing undo action
        // skips the update call instead of throwing.
        mv.visitTypeInsn(INSTANCEOF, "org/eclipse/ui/operations/OperationHistoryActionHandler"); //$NON-NLS-1$
        Label l3 = new Label();
        mv.visitJumpInsn(IFEQ, l3);
        Label l4 = new Label();
        mv.visitLabel(l4);
        mv.visitLineNumber(3573, l4);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitTypeInsn(CHECKCAST, "org/eclipse/ui/operations/OperationHistoryActionHandler"); //$NON-NLS-1$
        // The cast matches the owner named in the INVOKEVIRTUAL, which the verifier requires
        // because getAction is typed IAction.
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/ui/operations/OperationHistoryActionHandler", "update", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLabel(l3);
        mv.visitLineNumber(3575, l3);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/ui/texteditor/ITextEditorActionConstants", "REDO", "Ljava/lang/String;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor", "getAction", "(Ljava/lang/String;)Lorg/eclipse/jface/action/IAction;", false); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitVarInsn(ASTORE, 2);
        Label l5 = new Label();
        mv.visitLabel(l5);
        mv.visitLineNumber(3576, l5);
        mv.visitVarInsn(ALOAD, 2);
        mv.visitTypeInsn(INSTANCEOF, "org/eclipse/ui/operations/OperationHistoryActionHandler"); //$NON-NLS-1$
        Label l6 = new Label();
        // Redo repeats the undo pattern using slot 2, jumping to l6 when the action is not a
        // handler.
        mv.visitJumpInsn(IFEQ, l6);
        Label l7 = new Label();
        mv.visitLabel(l7);
        mv.visitLineNumber(3577, l7);
        mv.visitVarInsn(ALOAD, 2);
        mv.visitTypeInsn(CHECKCAST, "org/eclipse/ui/operations/OperationHistoryActionHandler"); //$NON-NLS-1$
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/ui/operations/OperationHistoryActionHandler", "update", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLabel(l6);
        mv.visitLineNumber(3579, l6);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor", "getEditorSite", "()Lorg/eclipse/ui/IEditorSite;", false); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IEditorSite", "getActionBars", "()Lorg/eclipse/ui/IActionBars;", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mv.visitVarInsn(ASTORE, 3);
        Label l8 = new Label();
        mv.visitLabel(l8);
        mv.visitLineNumber(3580, l8);
        mv.visitVarInsn(ALOAD, 3);
        Label l9 = new Label();
        // IFNULL skips the refresh when the site has no action bars; updateActionBars runs only
        // after both handlers have been updated.
        mv.visitJumpInsn(IFNULL, l9);
        Label l10 = new Label();
        mv.visitLabel(l10);
        mv.visitLineNumber(3581, l10);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IActionBars", "updateActionBars", "()V", true); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLabel(l9);
        mv.visitLineNumber(3582, l9);
        mv.visitInsn(RETURN);
        Label l11 = new Label();
        mv.visitLabel(l11);
        mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;", null, l0, l11, 0); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLocalVariable("undoAction", "Lorg/eclipse/jface/action/IAction;", null, l2, l11, 1); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLocalVariable("redoAction", "Lorg/eclipse/jface/action/IAction;", null, l5, l11, 2); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLocalVariable("actionBars", "Lorg/eclipse/ui/IActionBars;", null, l8, l11, 3); //$NON-NLS-1$ //$NON-NLS-2$
        // A stack depth of 2 covers this plus the action-id string passed to getAction; the four
        // locals are this, undoAction, redoAction and actionBars.
        mv.visitMaxs(2, 4);
        mv.visitEnd();
        return true;
    }

}

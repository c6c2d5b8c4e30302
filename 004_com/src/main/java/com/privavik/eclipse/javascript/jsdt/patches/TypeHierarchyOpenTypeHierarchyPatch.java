/*
 * Replaces the run(ITextSelection) method of OpenTypeHierarchyAction with a body built through the
 * ASM tree API. The new body resolves the editor's input element and stops unless
 * ActionUtil.isProcessable accepts it. It then asks TernUIBridge.getTypeHierarchy for elements at
 * the selection's offset and length in the editor document, and hands them, as an
 * IJavaScriptElement array, to the action's run(IJavaScriptElement[]) overload. weave returns true
 * once the body is emitted, and returns false without emitting anything when removeMethod returns
 * false.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class TypeHierarchyOpenTypeHierarchyPatch extends AbstractPatch {

    @Override
    protected boolean weave(ClassNode wovenClass) {
        // No code is generated unless removeMethod returns true for this exact name and
        // descriptor.
        if (!removeMethod(wovenClass, "run", "(Lorg/eclipse/jface/text/ITextSelection;)V")) { //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        MethodVisitor mv;
        // ClassNode.visitMethod appends a new MethodNode, so every instruction visited below lands
        // in it; slot 0 is this and slot 1 is the ITextSelection argument.
        mv = wovenClass.visitMethod(ACC_PUBLIC, "run", "(Lorg/eclipse/jface/text/ITextSelection;)V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitLineNumber(136, l0);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/ui/actions/OpenTypeHierarchyAction", "fEditor", "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/wst/jsdt/internal/ui/actions/SelectionConverter", "getInput", "(Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;)Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;", false); //$NON-NLS-1$ //$NON-NLS-2$
        // Slot 2 holds the input element, so its local-variable entry starts at l1, just after
        // this store.
        mv.visitVarInsn(ASTORE, 2);
        Label l1 = new Label();
        mv.visitLabel(l1);
        mv.visitLineNumber(137, l1);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/ui/actions/OpenTypeHierarchyAction", "getShell", "()Lorg/eclipse/swt/widgets/Shell;", false); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitVarInsn(ALOAD, 2);
        mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/wst/jsdt/internal/ui/actions/ActionUtil", "isProcessable", "(Lorg/eclipse/swt/widgets/Shell;Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;)Z", false); //$NON-NLS-1$ //$NON-NLS-2$
        Label l2 = new Label();
        // isProcessable leaves 1 or 0 on the stack; IFNE jumps past the early RETURN on 1, so a 0
        // ends run before the hierarchy is queried.
        mv.visitJumpInsn(IFNE, l2);
        Label l3 = new Label();
        mv.visitLabel(l3);
        mv.visitLineNumber(138, l3);
        mv.visitInsn(RETURN);
        mv.visitLabel(l2);
        mv.visitLineNumber(141, l2);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/ui/actions/OpenTypeHierarchyAction", "fEditor", "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor", "getViewer", "()Lorg/eclipse/jface/text/source/ISourceViewer;", false); //$NON-NLS-1$ //$NON-NLS-2$
        // Arguments go on the stack in descriptor order: first the IDocument from the editor's
        // viewer, then the selection's offset and length. That makes three values, which matches
        // the 3 passed to visitMaxs.
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/source/ISourceViewer", "getDocument", "()Lorg/eclipse/jface/text/IDocument;", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITextSelection", "getOffset", "()I", true); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITextSelection", "getLength", "()I", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Label l4 = new Label();
        mv.visitLabel(l4);
        mv.visitLineNumber(140, l4);
        mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/wst/jsdt/ui/TernUIBridge", "getTypeHierarchy", "(Lorg/eclipse/jface/text/IDocument;II)Ljava/util/List;", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mv.visitVarInsn(ASTORE, 3);
        Label l5 = new Label();
        mv.visitLabel(l5);
        mv.visitLineNumber(143, l5);
        mv.visitVarInsn(ALOAD, 3);
        Label l6 = new Label();
        // Only a null list returns early; an empty list still gets through and reaches run as a
        // zero-length array.
        mv.visitJumpInsn(IFNONNULL, l6);
        Label l7 = new Label();
        mv.visitLabel(l7);
        mv.visitLineNumber(144, l7);
        mv.visitInsn(RETURN);
        mv.visitLabel(l6);
        mv.visitLineNumber(146, l6);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "size", "()I", true); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitTypeInsn(ANEWARRAY, "org/eclipse/wst/jsdt/core/IJavaScriptElement"); //$NON-NLS-1$
        // The array handed to toArray is sized by size(), so a list of 2 elements gives an
        // IJavaScriptElement[2]. CHECKCAST then narrows the Object[] result so that the call to
        // run with an IJavaScriptElement array verifies.
        mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "toArray", "([Ljava/lang/Object;)[Ljava/lang/Object;", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mv.visitTypeInsn(CHECKCAST, "[Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;"); //$NON-NLS-1$
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/ui/actions/OpenTypeHierarchyAction", "run", "([Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
        Label l8 = new Label();
        mv.visitLabel(l8);
        mv.visitLineNumber(147, l8);
        mv.visitInsn(RETURN);
        Label l9 = new Label();
        mv.visitLabel(l9);
        mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/ui/actions/OpenTypeHierarchyAction;", null, l0, l9, 0); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLocalVariable("selection", "Lorg/eclipse/jface/text/ITextSelection;", null, l0, l9, 1); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLocalVariable("input", "Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;", null, l1, l9, 2); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLocalVariable("elements", "Ljava/util/List;", "Ljava/util/List<Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;>;", l5, l9, 3); //$NON-NLS-1$ //$NON-NLS-2$
        // Four locals (this, selection, input, elements) and a deepest stack of three (this, the
        // list, then its size or the array) give visitMaxs(3, 4).
        mv.visitMaxs(3, 4);
        mv.visitEnd();
        return true;
    }

}

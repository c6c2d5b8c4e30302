/*
 * Adds methods to CSSSWTEngineImpl with ASM so that CSS styling skips widgets under a shell
 * flagged as CSS-disabled, and hooking skips disposed widgets. weave generates an applyStyles
 * override that walks from a Control up to its Shell and returns early when that shell's data
 * under org.eclipse.e4.ui.css.disabled is Boolean.TRUE; otherwise it delegates to
 * AbstractCSSSWTEngineImpl. It then calls replaceHookNativeWidget, which renames hookNativeWidget
 * and wraps it in a guard and an SWTException catch. Each step checks for its own earlier result,
 * so repeated runs add nothing twice.
 */
package com.privavik.eclipse.startup.patches;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class IgnoreCSSClassPatch extends AbstractClassPatch {

    @Override
    protected boolean weave(ClassNode classNode) throws PartiallyAppliedPatchException {
        // might have already been weaved
        if (findMethod(classNode, "applyStyles", "(Ljava/lang/Object;Z)V") != null) {
            return false;
        }

        // apply class weaving to check value of the flag
        MethodVisitor mv = classNode.visitMethod(ACC_PUBLIC, "applyStyles", "(Ljava/lang/Object;Z)V", null, null);
        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitLineNumber(95, l0);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitTypeInsn(INSTANCEOF, "org/eclipse/swt/widgets/Control");
        Label l1 = new Label();
        mv.visitJumpInsn(IFEQ, l1);
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitLineNumber(96, l2);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitTypeInsn(CHECKCAST, "org/eclipse/swt/widgets/Control");
        mv.visitVarInsn(ASTORE, 3);
        Label l3 = new Label();
        mv.visitLabel(l3);
        mv.visitLineNumber(97, l3);
        // shell starts as null and is set only when the upward walk stops on a Shell.
        mv.visitInsn(ACONST_NULL);
        mv.visitVarInsn(ASTORE, 4);
        Label l4 = new Label();
        mv.visitLabel(l4);
        mv.visitLineNumber(98, l4);
        // In source form: while (curControl != null && !(curControl instanceof Shell) &&
        // !curControl.isDisposed()) curControl = curControl.getParent(); the GOTO enters at the
        // condition (l5), and the body sits at l6.
        Label l5 = new Label();
        mv.visitJumpInsn(GOTO, l5);
        Label l6 = new Label();
        mv.visitLabel(l6);
        mv.visitLineNumber(99, l6);
        // This frame records the two new locals as Control and Shell, and the F_CHOP at l1 drops
        // them again; the frames must agree with every jump into these labels.
        mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { "org/eclipse/swt/widgets/Control",
                "org/eclipse/swt/widgets/Shell" }, 0, null);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "getParent",
                "()Lorg/eclipse/swt/widgets/Composite;", false);
        mv.visitVarInsn(ASTORE, 3);
        mv.visitLabel(l5);
        mv.visitLineNumber(98, l5);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 3);
        Label l7 = new Label();
        mv.visitJumpInsn(IFNULL, l7);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitTypeInsn(INSTANCEOF, "org/eclipse/swt/widgets/Shell");
        mv.visitJumpInsn(IFNE, l7);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "isDisposed", "()Z", false);
        mv.visitJumpInsn(IFEQ, l6);
        mv.visitLabel(l7);
        mv.visitLineNumber(101, l7);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        // A disposed control ends styling: for a live button whose parent is disposed, the walk
        // stops at that parent and the method returns here.
        mv.visitVarInsn(ALOAD, 3);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "isDisposed", "()Z", false);
        Label l8 = new Label();
        mv.visitJumpInsn(IFEQ, l8);
        Label l9 = new Label();
        mv.visitLabel(l9);
        mv.visitLineNumber(102, l9);
        mv.visitInsn(RETURN);
        mv.visitLabel(l8);
        mv.visitLineNumber(104, l8);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        // Only a walk that ended on a Shell stores it into slot 4.
        mv.visitVarInsn(ALOAD, 3);
        mv.visitTypeInsn(INSTANCEOF, "org/eclipse/swt/widgets/Shell");
        Label l10 = new Label();
        mv.visitJumpInsn(IFEQ, l10);
        Label l11 = new Label();
        mv.visitLabel(l11);
        mv.visitLineNumber(105, l11);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitTypeInsn(CHECKCAST, "org/eclipse/swt/widgets/Shell");
        mv.visitVarInsn(ASTORE, 4);
        mv.visitLabel(l10);
        mv.visitLineNumber(107, l10);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 4);
        mv.visitJumpInsn(IFNULL, l1);
        // Boolean.TRUE.equals(shell.getData(key)) is false for a missing or non-Boolean value, so
        // only an explicit TRUE suppresses styling.
        mv.visitFieldInsn(GETSTATIC, "java/lang/Boolean", "TRUE", "Ljava/lang/Boolean;");
        mv.visitVarInsn(ALOAD, 4);
        mv.visitLdcInsn("org.eclipse.e4.ui.css.disabled");
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Shell", "getData",
                "(Ljava/lang/String;)Ljava/lang/Object;", false);
        mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Boolean", "equals", "(Ljava/lang/Object;)Z", false);
        mv.visitJumpInsn(IFEQ, l1);
        Label l12 = new Label();
        mv.visitLabel(l12);
        mv.visitLineNumber(108, l12);
        mv.visitInsn(RETURN);
        mv.visitLabel(l1);
        mv.visitLineNumber(111, l1);
        mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitVarInsn(ILOAD, 2);
        // INVOKESPECIAL calls the superclass implementation directly; INVOKEVIRTUAL would dispatch
        // back into this generated override and recurse.
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/e4/ui/css/swt/engine/AbstractCSSSWTEngineImpl", "applyStyles",
                "(Ljava/lang/Object;Z)V", false);
        Label l13 = new Label();
        mv.visitLabel(l13);
        mv.visitLineNumber(112, l13);
        mv.visitInsn(RETURN);
        Label l14 = new Label();
        mv.visitLabel(l14);
        mv.visitLocalVariable("this", "Lorg/eclipse/e4/ui/css/swt/engine/CSSSWTEngineImpl;", null, l0, l14, 0);
        mv.visitLocalVariable("element", "Ljava/lang/Object;", null, l0, l14, 1);
        mv.visitLocalVariable("applyStylesToChildNodes", "Z", null, l0, l14, 2);
        // The ranges of curControl and shell end at l1 to match the F_CHOP there; visitMaxs(3, 5)
        // covers the three-value super call and the five local slots.
        mv.visitLocalVariable("curControl", "Lorg/eclipse/swt/widgets/Control;", null, l3, l1, 3);
        mv.visitLocalVariable("shell", "Lorg/eclipse/swt/widgets/Shell;", null, l4, l1, 4);
        mv.visitMaxs(3, 5);
        mv.visitEnd();

        // Reached only after applyStyles was added in this run.
        replaceHookNativeWidget(classNode);
        return true;
    }

    /**
     * Renames hookNativeWidget(Object) to _hookNativeWidget and adds a new hookNativeWidget that
     * returns at once for an argument that is not a Widget or is disposed; otherwise it calls the
     * renamed method and discards any SWTException. If the renamed method already exists or the
     * original is absent, the class is left unchanged.
     */
    private void replaceHookNativeWidget(ClassNode classNode) {
        if (findMethod(classNode, "_hookNativeWidget", "(Ljava/lang/Object;)V") != null) {
            // already weaved
            return;
        }

        MethodNode method = findMethod(classNode, "hookNativeWidget", "(Ljava/lang/Object;)V");
        if (method != null) {
            // rename existing method
            method.name = "_hookNativeWidget";

            // create new method
            MethodVisitor mv = classNode.visitMethod(ACC_PROTECTED, "hookNativeWidget", "(Ljava/lang/Object;)V", null,
                    null);
            mv.visitCode();
            Label l0 = new Label();
            Label l1 = new Label();
            Label l2 = new Label();
            // The try range covers only the _hookNativeWidget call (l0 to l1); handler l2 catches
            // SWTException, and other exceptions propagate.
            mv.visitTryCatchBlock(l0, l1, l2, "org/eclipse/swt/SWTException");
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(61, l3);
            // instanceof is false for null as well, so a null widget returns without calling the
            // original.
            mv.visitVarInsn(ALOAD, 1);
            mv.visitTypeInsn(INSTANCEOF, "org/eclipse/swt/widgets/Widget");
            Label l4 = new Label();
            mv.visitJumpInsn(IFEQ, l4);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitTypeInsn(CHECKCAST, "org/eclipse/swt/widgets/Widget");
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Widget", "isDisposed", "()Z", false);
            mv.visitJumpInsn(IFEQ, l0);
            mv.visitLabel(l4);
            mv.visitLineNumber(62, l4);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(RETURN);
            mv.visitLabel(l0);
            mv.visitLineNumber(66, l0);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/swt/engine/CSSSWTEngineImpl",
                    "_hookNativeWidget", "(Ljava/lang/Object;)V", false);
            mv.visitLabel(l1);
            mv.visitLineNumber(67, l1);
            Label l5 = new Label();
            mv.visitJumpInsn(GOTO, l5);
            mv.visitLabel(l2);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/SWTException" });
            // The caught exception is stored in slot 2 and never read, which is why visitMaxs
            // declares three locals.
            mv.visitVarInsn(ASTORE, 2);
            mv.visitLabel(l5);
            mv.visitLineNumber(70, l5);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(RETURN);
            Label l6 = new Label();
            mv.visitLabel(l6);
            mv.visitLocalVariable("this", "Lorg/eclipse/e4/ui/css/swt/engine/CSSSWTEngineImpl;", null, l3, l6, 0);
            mv.visitLocalVariable("widget", "Ljava/lang/Object;", null, l3, l6, 1);
            mv.visitMaxs(2, 3);
            mv.visitEnd();
        }
    }
}

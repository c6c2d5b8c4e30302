/*
 * Patches a toolbar class so that its (Composite, int) constructor ends with extra bytecode. weave
 * finds that constructor, addToolBarPaintListener builds the extra instructions in a scratch
 * buffer, and insertBeforeReturn splices them in ahead of the return.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

/**
 * Weaves into the (Composite, int) constructor a call that registers a ToolBarPainter2 paint
 * listener, gated at run time by the system property com.privavik.eclipse.theming.ui.isDevStyle.
 */
public class FixWindowsToolItem extends AbstractWeaverExtension {

    @Override
    protected void weave(ClassNode classNode) {
        // The findMethod result is used without a null check, so the woven class is expected to
        // declare this constructor.
        MethodNode mNode = findMethod(classNode, "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V");
        InsnList list = addToolBarPaintListener();
        insertBeforeReturn(mNode.instructions, list);
    }

    private InsnList addToolBarPaintListener() {
        // A throwaway MethodNode serves only as an instruction buffer. Only its instruction list
        // is returned.
        MethodNode mv = new MethodNode();
        {
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(179, l0);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDevStyle"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean", //$NON-NLS-1$ //$NON-NLS-2$
                "(Ljava/lang/String;)Z", //$NON-NLS-1$
                false);
            Label l1 = new Label();
            // Boolean.getBoolean is false when the property is unset or not equal to "true"
            // ignoring case. In that case IFEQ jumps past the listener code to l1.
            mv.visitJumpInsn(IFEQ, l1);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLineNumber(180, l2);
            // Local 0 is the constructor's this. It is both the receiver of addPaintListener and
            // the ToolBarPainter2 constructor argument.
            mv.visitVarInsn(ALOAD, 0);
            mv.visitTypeInsn(NEW, "org/eclipse/swt/widgets/ToolBar$ToolBarPainter2"); //$NON-NLS-1$
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/ToolBar$ToolBarPainter2", "<init>", //$NON-NLS-1$ //$NON-NLS-2$
                "(Lorg/eclipse/swt/widgets/ToolBar;)V", //$NON-NLS-1$
                false);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ToolBar", //$NON-NLS-1$
                "addPaintListener", "(Lorg/eclipse/swt/events/PaintListener;)V", //$NON-NLS-1$ //$NON-NLS-2$
                false);
            mv.visitLabel(l1);
            mv.visitLineNumber(181, l1);
        }
        return mv.instructions;

    }

    /**
     * Delegates unchanged to the superclass.
     */
    @Override
    protected String getCommonSuperClass(String type1, String type2) {
        return super.getCommonSuperClass(type1, type2);
    }

}

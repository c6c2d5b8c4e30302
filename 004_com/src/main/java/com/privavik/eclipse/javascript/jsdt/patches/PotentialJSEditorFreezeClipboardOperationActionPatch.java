/*
 * Replaces internalDoOperation of ClipboardOperationAction with a minimal body that forwards the
 * stored operation code to its ITextOperationTarget and returns. The old method is removed first,
 * and the new one is generated with the same name and descriptor, so callers inside the class
 * reach the new body.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class PotentialJSEditorFreezeClipboardOperationActionPatch
        extends AbstractPatch {

    @Override
    protected boolean weave(ClassNode cn) {
        // If removeMethod returns false, nothing is added and weave returns false.
        if (!removeMethod(cn, "internalDoOperation", "()V")) { //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }

        MethodVisitor mv;
        {
            // The method is protected and final, takes no arguments and returns void, matching the
            // descriptor removed above.
            mv = cn.visitMethod(ACC_PROTECTED + ACC_FINAL, "internalDoOperation", "()V", //$NON-NLS-1$ //$NON-NLS-2$
                    null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(274, l0);
            // fOperationTarget.doOperation(fOperationCode);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD,
                    "org/eclipse/wst/jsdt/internal/ui/javaeditor/ClipboardOperationAction", //$NON-NLS-1$
                    "fOperationTarget", //$NON-NLS-1$
                    "Lorg/eclipse/jface/text/ITextOperationTarget;"); //$NON-NLS-1$
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD,
                    "org/eclipse/wst/jsdt/internal/ui/javaeditor/ClipboardOperationAction", //$NON-NLS-1$
                    "fOperationCode", "I"); //$NON-NLS-1$ //$NON-NLS-2$
            // doOperation is an interface method, so INVOKEINTERFACE with the interface flag set
            // is required.
            mv.visitMethodInsn(INVOKEINTERFACE,
                    "org/eclipse/jface/text/ITextOperationTarget", //$NON-NLS-1$
                    "doOperation", "(I)V", true); //$NON-NLS-1$ //$NON-NLS-2$
            Label l1 = new Label();
            mv.visitLabel(l1);
            mv.visitLineNumber(276, l1);
            mv.visitInsn(RETURN);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLocalVariable("this", //$NON-NLS-1$
                    "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/ClipboardOperationAction;", //$NON-NLS-1$
                    null, l0, l2, 0);
            // Two stack slots hold the target and the int code, and one local holds this.
            mv.visitMaxs(2, 1);
            mv.visitEnd();
        }
        return true;
    }

}

/*
 * Replaces configure and deconfigure on JavaProject. configure adds the builder id
 * "org.eclipse.wst.validation.validationbuilder" to the build spec, and deconfigure removes
 * "org.eclipse.wst.jsdt.core.javascriptValidator" from it; both declare CoreException. modCount
 * records how many bodies were emitted: both gives true, neither gives false, and exactly one
 * throws PartiallyAppliedPatchException.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class WTPValBuilderJavaProjectPatch extends AbstractPatch {

    @Override
    protected boolean weave(ClassNode wovenClass)
            throws PartiallyAppliedPatchException {
        int modCount = 0;
        // Each body is emitted, and modCount incremented, only when removeMethod returns true for
        // the same name and descriptor.
        if (removeMethod(wovenClass, "configure", "()V")) { //$NON-NLS-1$ //$NON-NLS-2$
            MethodVisitor mv;
            mv = wovenClass.visitMethod(ACC_PUBLIC, "configure", "()V", null, new String[] { "org/eclipse/core/runtime/CoreException" }); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(785, l0);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitLdcInsn("org.eclipse.wst.validation.validationbuilder"); //$NON-NLS-1$
            // The stack holds this and the id string, hence visitMaxs(2, 1), with this as the
            // single local.
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/core/JavaProject", "addToBuildSpec", "(Ljava/lang/String;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
            Label l1 = new Label();
            mv.visitLabel(l1);
            mv.visitLineNumber(786, l1);
            mv.visitInsn(RETURN);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/core/JavaProject;", null, l0, l2, 0); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitMaxs(2, 1);
            mv.visitEnd();
            modCount++;
        }
        if (removeMethod(wovenClass, "deconfigure", "()V")) { //$NON-NLS-1$ //$NON-NLS-2$
            MethodVisitor mv;
            mv = wovenClass.visitMethod(ACC_PUBLIC, "deconfigure", "()V", null, new String[] { "org/eclipse/core/runtime/CoreException" }); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(1018, l0);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitLdcInsn("org.eclipse.wst.jsdt.core.javascriptValidator"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/core/JavaProject", "removeFromBuildSpec", "(Ljava/lang/String;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
            Label l1 = new Label();
            mv.visitLabel(l1);
            mv.visitLineNumber(1021, l1);
            mv.visitInsn(RETURN);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/core/JavaProject;", null, l0, l2, 0); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitMaxs(2, 1);
            mv.visitEnd();
            modCount++;
        }
        // A single replacement would leave only one method of the pair replaced, so it is raised
        // as an exception rather than returned as false.
        if (modCount==1) throw new PartiallyAppliedPatchException();
        if (modCount==2) return true;
        return false;
    }

}

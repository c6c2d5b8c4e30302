/*
 * Replaces TypeHierarchyContentProvider.isObject(IType) with a protected final body. The body
 * returns true only for a type whose element name is exactly "Object" and that has no declaring
 * type; weave returns false without emitting when removeMethod returns false.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class TypeHierarchyTypeHierarchyContentProviderPatch extends AbstractPatch {

    @Override
    protected boolean weave(ClassNode wovenClass) {
        if (!removeMethod(wovenClass, "isObject", "(Lorg/eclipse/wst/jsdt/core/IType;)Z")) { //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        MethodVisitor mv;
        mv = wovenClass.visitMethod(ACC_PROTECTED+ACC_FINAL, "isObject", "(Lorg/eclipse/wst/jsdt/core/IType;)Z", null, null); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitLineNumber(346, l0);
        mv.visitLdcInsn("Object"); //$NON-NLS-1$
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/wst/jsdt/core/IType", "getElementName", "()Ljava/lang/String;", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The constant is the receiver of equals, so a null element name compares as false instead
        // of throwing.
        mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false); //$NON-NLS-1$ //$NON-NLS-2$
        Label l1 = new Label();
        mv.visitJumpInsn(IFEQ, l1);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/wst/jsdt/core/IType", "getDeclaringType", "()Lorg/eclipse/wst/jsdt/core/IType;", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Both failing checks jump to l1 and return 0, so a type named Object nested inside
        // another type, with a non-null declaring type, gives false.
        mv.visitJumpInsn(IFNONNULL, l1);
        mv.visitInsn(ICONST_1);
        mv.visitInsn(IRETURN);
        mv.visitLabel(l1);
        mv.visitInsn(ICONST_0);
        mv.visitInsn(IRETURN);
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/ui/typehierarchy/TypeHierarchyContentProvider;", null, l0, l2, 0); //$NON-NLS-1$ //$NON-NLS-2$
        mv.visitLocalVariable("type", "Lorg/eclipse/wst/jsdt/core/IType;", null, l0, l2, 1); //$NON-NLS-1$ //$NON-NLS-2$
        // A stack depth of 2 covers the constant plus the name.
        mv.visitMaxs(2, 2);
        mv.visitEnd();
        return true;
    }

}

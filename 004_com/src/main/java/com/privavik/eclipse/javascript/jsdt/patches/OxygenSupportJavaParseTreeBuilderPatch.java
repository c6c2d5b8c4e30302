/*
 * Replaces getFieldName of JavaParseTreeBuilder with generated bytecode, but only when
 * JSDTCorePlugin.isNeonJSDT() reports true; otherwise weave returns true and leaves the class
 * untouched. The existing method is removed first, and a private method with the same descriptor
 * is written through a MethodVisitor. The generated body builds text in a StringBuffer: the
 * fragment's name, or "#anonymous" when it has none, followed by " : " and the type text when the
 * fragment's parent is a FieldDeclaration. Local slots, stack map frames and maximum sizes are all
 * emitted by hand and must agree with the instructions.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.javascript.jsdt.JSDTCorePlugin;
import com.privavik.eclipse.patches.AbstractClassPatch;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * This patch replaces getFieldName in JavaParseTreeBuilder.
 */
public class OxygenSupportJavaParseTreeBuilderPatch extends AbstractClassPatch {

    @Override
    protected boolean weave(ClassNode cn)
            throws com.privavik.eclipse.patches.PartiallyAppliedPatchException {
        if (!JSDTCorePlugin.isNeonJSDT()) {
            return true;
        }
        // A false result from removeMethod stops the patch before anything is generated, so weave
        // returns false with no method added.
        if (!removeMethod(cn, "getFieldName",
                "(Lorg/eclipse/wst/jsdt/core/dom/VariableDeclarationFragment;)Ljava/lang/String;")) {
            return false;
        }

        MethodVisitor mv;
        {
            // It has the same name and descriptor as the removed method, so references elsewhere
            // in the class resolve to this body.
            mv = cn.visitMethod(ACC_PRIVATE,
                    "getFieldName",
                    "(Lorg/eclipse/wst/jsdt/core/dom/VariableDeclarationFragment;)Ljava/lang/String;",
                    null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            // Line numbers and the local variable table only feed debuggers and stack traces; they
            // do not change behaviour.
            mv.visitLineNumber(161, l0);
            // new StringBuffer()
            mv.visitTypeInsn(NEW, "java/lang/StringBuffer"); //$NON-NLS-1$
            // DUP keeps a second copy of the new reference: one copy is consumed by the
            // constructor call and the other is stored into slot 2.
            mv.visitInsn(DUP);
            mv.visitMethodInsn(INVOKESPECIAL,
                    "java/lang/StringBuffer", //$NON-NLS-1$
                    "<init>", //$NON-NLS-1$
                    "()V", false); //$NON-NLS-1$
            // StringBuffer buffer =
            mv.visitVarInsn(ASTORE, 2);
            Label l1 = new Label();
            mv.visitLabel(l1);
            mv.visitLineNumber(162, l1);
            // if (node.getName() != null)
            mv.visitVarInsn(ALOAD, 1);
            // Slot 0 is this and slot 1 is the VariableDeclarationFragment parameter. getName is
            // called once for the null test and again for the append, instead of keeping the
            // result in a local.
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "org/eclipse/wst/jsdt/core/dom/VariableDeclarationFragment",
                    "getName", "()Lorg/eclipse/wst/jsdt/core/dom/SimpleName;",
                    false);
            Label l3 = new Label();
            // A null name jumps to l3, the anonymous branch. A named fragment falls through and
            // then jumps over that branch to l6.
            mv.visitJumpInsn(IFNULL, l3);
            Label l4 = new Label();
            mv.visitLabel(l4);
            mv.visitLineNumber(163, l4);
            // buffer.append(node.getName().toString());
            mv.visitVarInsn(ALOAD, 2);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "org/eclipse/wst/jsdt/core/dom/VariableDeclarationFragment",
                    "getName", "()Lorg/eclipse/wst/jsdt/core/dom/SimpleName;",
                    false);
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "org/eclipse/wst/jsdt/core/dom/SimpleName",
                    "toString", "()Ljava/lang/String;", false);
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "java/lang/StringBuffer", //$NON-NLS-1$
                    "append", //$NON-NLS-1$
                    "(Ljava/lang/String;)Ljava/lang/StringBuffer;", false); //$NON-NLS-1$
            // append returns the buffer, and POP discards that copy so the stack is empty again at
            // the join point.
            mv.visitInsn(POP);
            Label l5 = new Label();
            mv.visitLabel(l5);
            mv.visitLineNumber(164, l5);
            Label l6 = new Label();
            mv.visitJumpInsn(GOTO, l6);
            mv.visitLabel(l3);
            mv.visitLineNumber(165, l3);
            // This is the frame for l3, which is reached only by the jump. Compared with method
            // entry, one local has been added, the StringBuffer in slot 2, and the stack is empty.
            mv.visitFrame(Opcodes.F_APPEND, 1,
                    new Object[] { "java/lang/StringBuffer" }, 0, null); //$NON-NLS-1$
            // buffer.append("#anonymous");
            mv.visitVarInsn(ALOAD, 2);
            mv.visitLdcInsn("#anonymous"); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "java/lang/StringBuffer", //$NON-NLS-1$
                    "append", //$NON-NLS-1$
                    "(Ljava/lang/String;)Ljava/lang/StringBuffer;", false); //$NON-NLS-1$
            mv.visitInsn(POP);
            mv.visitLabel(l6);
            mv.visitLineNumber(167, l6);
            // l6 joins both name branches with the same locals and an empty stack, hence F_SAME.
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "org/eclipse/wst/jsdt/core/dom/VariableDeclarationFragment",
                    "getParent", "()Lorg/eclipse/wst/jsdt/core/dom/ASTNode;",
                    false);
            // The parent is kept in slot 3 because both the instanceof test and the cast need it.
            mv.visitVarInsn(ASTORE, 3);
            Label l7 = new Label();
            mv.visitLabel(l7);
            mv.visitLineNumber(168, l7);
            mv.visitVarInsn(ALOAD, 3);
            mv.visitTypeInsn(INSTANCEOF,
                    "org/eclipse/wst/jsdt/core/dom/FieldDeclaration"); //$NON-NLS-1$
            Label l8 = new Label();
            // INSTANCEOF yields 0 for a parent that is not a FieldDeclaration, and also for a null
            // parent. IFEQ then skips the type suffix and goes straight to the return at l8.
            mv.visitJumpInsn(IFEQ, l8);
            Label l9 = new Label();
            mv.visitLabel(l9);
            mv.visitLineNumber(169, l9);
            mv.visitVarInsn(ALOAD, 3);
            mv.visitTypeInsn(CHECKCAST,
                    "org/eclipse/wst/jsdt/core/dom/FieldDeclaration"); //$NON-NLS-1$
            mv.visitVarInsn(ASTORE, 4);
            Label l10 = new Label();
            mv.visitLabel(l10);
            mv.visitLineNumber(170, l10);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitLdcInsn(" : "); //$NON-NLS-1$
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "java/lang/StringBuffer", //$NON-NLS-1$
                    "append", //$NON-NLS-1$
                    "(Ljava/lang/String;)Ljava/lang/StringBuffer;", false); //$NON-NLS-1$
            mv.visitInsn(POP);
            Label l11 = new Label();
            mv.visitLabel(l11);
            mv.visitLineNumber(171, l11);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitVarInsn(ALOAD, 0);
            // The stack now holds buffer, this and the FieldDeclaration. This is the deepest point
            // of the method, which is why visitMaxs declares 3.
            mv.visitVarInsn(ALOAD, 4);
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "org/eclipse/wst/jsdt/core/dom/FieldDeclaration",
                    "getType", "()Lorg/eclipse/wst/jsdt/core/dom/Type;",
                    false);
            // getType of JavaParseTreeBuilder is called non-virtually on this to turn the field's
            // declared Type into text.
            mv.visitMethodInsn(INVOKESPECIAL,
                    "org/eclipse/wst/jsdt/internal/ui/compare/JavaParseTreeBuilder",
                    "getType",
                    "(Lorg/eclipse/wst/jsdt/core/dom/Type;)Ljava/lang/String;",
                    false);
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "java/lang/StringBuffer", //$NON-NLS-1$
                    "append", //$NON-NLS-1$
                    "(Ljava/lang/String;)Ljava/lang/StringBuffer;", false); //$NON-NLS-1$
            mv.visitInsn(POP);
            mv.visitLabel(l8);
            mv.visitLineNumber(173, l8);
            // At l8 the locals are this, node, buffer and parent. The FieldDeclaration in slot 4
            // exists only on the fall-through path, so the frame appends just the ASTNode.
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {
                    "org/eclipse/wst/jsdt/core/dom/ASTNode" }, 0, null); //$NON-NLS-1$
            mv.visitVarInsn(ALOAD, 2);
            mv.visitMethodInsn(INVOKEVIRTUAL,
                    "java/lang/StringBuffer", //$NON-NLS-1$
                    "toString", //$NON-NLS-1$
                    "()Ljava/lang/String;", false); //$NON-NLS-1$
            mv.visitInsn(ARETURN);
            Label l12 = new Label();
            mv.visitLabel(l12);
            mv.visitLocalVariable("this", //$NON-NLS-1$
                    "Lorg/eclipse/wst/jsdt/internal/ui/compare/JavaParseTreeBuilder;", //$NON-NLS-1$
                    null, l0, l12, 0);
            mv.visitLocalVariable("node", //$NON-NLS-1$
                    "Lorg/eclipse/wst/jsdt/core/dom/VariableDeclarationFragment;", //$NON-NLS-1$
                    null, l0, l12, 1);
            mv.visitLocalVariable("buffer", "Ljava/lang/StringBuffer;", null, //$NON-NLS-1$ //$NON-NLS-2$
                    l1, l12, 2);
            mv.visitLocalVariable("parent", //$NON-NLS-1$
                    "Lorg/eclipse/wst/jsdt/core/dom/ASTNode;", //$NON-NLS-1$
                    null, l7, l12, 3);
            // fd is scoped from l10 to l8, matching the only path on which slot 4 is assigned.
            mv.visitLocalVariable("fd", //$NON-NLS-1$
                    "Lorg/eclipse/wst/jsdt/core/dom/FieldDeclaration;", //$NON-NLS-1$
                    null, l10, l8, 4);
            // Three stack slots cover the buffer, this and the field declaration pushed together,
            // and five locals cover slots 0 through 4.
            mv.visitMaxs(3, 5);
            mv.visitEnd();
        }

        // This is reached only after the replacement method has been generated.
        return true;
    }

}

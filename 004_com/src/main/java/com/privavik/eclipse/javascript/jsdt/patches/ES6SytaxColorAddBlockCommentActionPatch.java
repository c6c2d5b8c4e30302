/*
 * Replaces the private isSpecialPartition(String) of the woven class. The new version returns true
 * when partType is one of five partition type constants, including the two template literal types,
 * and false otherwise.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class ES6SytaxColorAddBlockCommentActionPatch extends AbstractPatch {
    
    /**
     * Returns false and adds nothing when the existing isSpecialPartition cannot be removed.
     */
    protected boolean weave(ClassNode wovenClass) {
        if (!removeMethod(
                wovenClass,
                "isSpecialPartition",
                "(Ljava/lang/String;)Z")) {
            return false;
        }
        
        MethodVisitor mv = wovenClass.visitMethod(ACC_PRIVATE, "isSpecialPartition", "(Ljava/lang/String;)Z", null, null);
        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitLineNumber(203, l0);
        // IF_ACMPEQ compares references, not contents. LDC string constants are interned, so a
        // match needs partType to be that same interned instance; an equal String built separately
        // falls through to false.
        mv.visitVarInsn(ALOAD, 1);
        mv.visitLdcInsn("__java_character");
        Label l1 = new Label();
        mv.visitJumpInsn(IF_ACMPEQ, l1);
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitLineNumber(204, l2);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitLdcInsn("__java_string");
        mv.visitJumpInsn(IF_ACMPEQ, l1);
        Label l3 = new Label();
        mv.visitLabel(l3);
        mv.visitLineNumber(205, l3);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitLdcInsn("__java_singleline_comment");
        mv.visitJumpInsn(IF_ACMPEQ, l1);
        Label l4 = new Label();
        mv.visitLabel(l4);
        mv.visitLineNumber(206, l4);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitLdcInsn("__javascript_template_literal");
        mv.visitJumpInsn(IF_ACMPEQ, l1);
        Label l5 = new Label();
        mv.visitLabel(l5);
        mv.visitLineNumber(207, l5);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitLdcInsn("__javascript_template_literal_code");
        mv.visitJumpInsn(IF_ACMPEQ, l1);
        Label l6 = new Label();
        mv.visitLabel(l6);
        mv.visitLineNumber(203, l6);
        // Reached only when none of the five reference comparisons matched.
        mv.visitInsn(ICONST_0);
        mv.visitInsn(IRETURN);
        mv.visitLabel(l1);
        mv.visitInsn(ICONST_1);
        mv.visitInsn(IRETURN);
        Label l7 = new Label();
        mv.visitLabel(l7);
        mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/ui/actions/AddBlockCommentAction;", null, l0, l7, 0);
        mv.visitLocalVariable("partType", "Ljava/lang/String;", null, l0, l7, 1);
        // Two stack slots hold partType and one constant; the two locals are this and partType.
        mv.visitMaxs(2, 2);
        mv.visitEnd();
        return true;
    }
    
}

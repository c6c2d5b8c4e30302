/*
 * Replaces the static createCodeFormatter(Map, int) of the woven class so that every call builds
 * its formatter through TernBridge.createESCodeFormatter. When options is null, the emitted body
 * falls back to JavaScriptCore.getOptions() and copies those options into a new HashMap. In mode 0
 * it sets both never-indent comment options to "false" on that copy before passing it on.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class ES6CodeFormatterToolFactoryPatch extends AbstractPatch {
    /**
     * Returns false and emits nothing when removeMethod does not remove the expected method.
     */
    protected boolean weave(ClassNode wovenClass) {
        if (!removeMethod(
                wovenClass,
                "createCodeFormatter",
                "(Ljava/util/Map;I)Lorg/eclipse/wst/jsdt/core/formatter/CodeFormatter;")) {
            return false;
        }
        
        // ACC_STATIC sets the slot numbering: slot 0 is options and slot 1 is mode, with no this.
        MethodVisitor mv = wovenClass.visitMethod(ACC_PUBLIC | ACC_STATIC, "createCodeFormatter", "(Ljava/util/Map;I)Lorg/eclipse/wst/jsdt/core/formatter/CodeFormatter;", null, null);
        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitLineNumber(104, l0);
        mv.visitVarInsn(ALOAD, 0);
        Label l1 = new Label();
        mv.visitJumpInsn(IFNONNULL, l1);
        mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/wst/jsdt/core/JavaScriptCore", "getOptions", "()Ljava/util/Hashtable;", false);
        mv.visitVarInsn(ASTORE, 0);
        mv.visitLabel(l1);
        mv.visitLineNumber(105, l1);
        // Copying into a new HashMap keeps the put calls below from changing the caller's map or
        // the map returned by getOptions.
        mv.visitTypeInsn(NEW, "java/util/HashMap");
        mv.visitInsn(DUP);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, "java/util/HashMap", "<init>", "(Ljava/util/Map;)V", false);
        mv.visitVarInsn(ASTORE, 2);
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitLineNumber(106, l2);
        mv.visitVarInsn(ILOAD, 1);
        Label l3 = new Label();
        // Only mode 0 falls through to the two puts; any other mode, such as 1, jumps straight to
        // formatter creation with the copied options unchanged.
        mv.visitJumpInsn(IFNE, l3);
        Label l4 = new Label();
        mv.visitLabel(l4);
        mv.visitLineNumber(108, l4);
        mv.visitVarInsn(ALOAD, 2);
        mv.visitLdcInsn("org.eclipse.wst.jsdt.core.formatter.never_indent_block_comments_on_first_column");
        mv.visitLdcInsn("false");
        mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
        // put returns the previous value, which is popped so the stack is empty again before the
        // next statement.
        mv.visitInsn(POP);
        Label l5 = new Label();
        mv.visitLabel(l5);
        mv.visitLineNumber(109, l5);
        mv.visitVarInsn(ALOAD, 2);
        mv.visitLdcInsn("org.eclipse.wst.jsdt.core.formatter.never_indent_line_comments_on_first_column");
        mv.visitLdcInsn("false");
        mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
        mv.visitInsn(POP);
        mv.visitLabel(l3);
        mv.visitLineNumber(111, l3);
        mv.visitVarInsn(ALOAD, 2);
        mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/wst/jsdt/core/TernBridge", "createESCodeFormatter", "(Ljava/util/Map;)Lorg/eclipse/wst/jsdt/core/formatter/CodeFormatter;", false);
        mv.visitInsn(ARETURN);
        Label l6 = new Label();
        mv.visitLabel(l6);
        mv.visitLocalVariable("options", "Ljava/util/Map;", null, l0, l6, 0);
        mv.visitLocalVariable("mode", "I", null, l0, l6, 1);
        mv.visitLocalVariable("currentOptions", "Ljava/util/Map;", null, l2, l6, 2);
        // The stack peaks at 3 at the put call (map, key, value); the three locals are options,
        // mode and the copy.
        mv.visitMaxs(3, 3);
        mv.visitEnd();
        return true;
    }
}

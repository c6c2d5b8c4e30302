/*
 * Wraps becomeFirstResponder of Text so that, once the original accepts first-responder status,
 * the insertion point of a dark-looking field is set to black. weave adds a static long field
 * caching the setInsertionPointColor: selector, renames the original to _becomeFirstResponder and
 * emits a package-private becomeFirstResponder with descriptor (JJ)Z. The new body calls the
 * original and decides darkness from the background color or from a system property. It then picks
 * the native handle by a style bit and sends the color message inside a try block. Whenever it
 * returns, it returns the original's result.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Wraps becomeFirstResponder of Text on Mac to set the insertion point color to black when the background is dark.
 * Without a background color the system property "com.privavik.eclipse.theming.ui.isDark" decides.
 */
public class FixTextMac extends AbstractWeaverExtension {

    @Override
    protected String getCommonSuperClass(String type1, String type2) {
        // NSSize is checked first, so any pair that includes it maps to Object even when the other
        // type also carries the NS prefix.
        if ("org/eclipse/swt/internal/cocoa/NSSize".equals(type1) || "org/eclipse/swt/internal/cocoa/NSSize".equals(type2)) {
            return "java/lang/Object";
        }
        // Any two other types under org/eclipse/swt/internal/cocoa/NS map to NSObject, for example
        // NSView with NSTextView.
        if (type1.startsWith("org/eclipse/swt/internal/cocoa/NS") && type2.startsWith("org/eclipse/swt/internal/cocoa/NS")) {
            return "org/eclipse/swt/internal/cocoa/NSObject";
        }
        // Matches only in this argument order; Control with Text falls through to Object.
        if ("org/eclipse/swt/widgets/Text".equals(type1) && "org/eclipse/swt/widgets/Control".equals(type2)) {
            return "org/eclipse/swt/widgets/Control";
        }
        return "java/lang/Object";
    }

    @Override
    protected void weave(ClassNode classNode) {
        // skip if the class is already patched
        if (findMethod(classNode, "_becomeFirstResponder", "(JJ)Z") != null) {
            return;
        }

        // Holds the selector id once registered; 0 means not yet registered, and being static it
        // is shared by all Text instances.
        FieldVisitor fv = classNode.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "_setInsertionPointColor_1", "J", null, null);
        fv.visitEnd();

        MethodNode method = findMethod(classNode, "becomeFirstResponder", "(JJ)Z");

        if (method != null) {
            method.name = "_becomeFirstResponder";

            // Access 0 makes the wrapper package-private while the renamed original keeps its own
            // flags.
            MethodVisitor mv = classNode.visitMethod(0, "becomeFirstResponder", "(JJ)Z", null, null);
            mv.visitCode();
            Label l0 = new Label();
            Label l1 = new Label();
            Label l2 = new Label();
            // The try range runs from l0 to l1, so only selector registration and the color
            // message are guarded; exceptions from the original call, getBackground or the handle
            // lookup still propagate.
            mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(351, l3);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitVarInsn(Opcodes.LLOAD, 1);
            mv.visitVarInsn(Opcodes.LLOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Text", "_becomeFirstResponder", "(JJ)Z", false);
            // Longs take two slots each, so id sits in 1–2, sel in 3–4, and the original's result
            // goes to slot 5.
            mv.visitVarInsn(Opcodes.ISTORE, 5);
            Label l4 = new Label();
            mv.visitLabel(l4);
            mv.visitLineNumber(352, l4);
            mv.visitVarInsn(Opcodes.ILOAD, 5);
            Label l5 = new Label();
            // If the original returned false, nothing else runs and false is returned at l5.
            mv.visitJumpInsn(Opcodes.IFEQ, l5);
            Label l6 = new Label();
            mv.visitLabel(l6);
            mv.visitLineNumber(354, l6);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Text", "getBackground", "()Lorg/eclipse/swt/graphics/Color;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 6);
            Label l7 = new Label();
            mv.visitLabel(l7);
            mv.visitLineNumber(356, l7);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            Label l8 = new Label();
            // A null background sends the decision to the isDark system property instead of the
            // color sum.
            mv.visitJumpInsn(Opcodes.IFNONNULL, l8);
            Label l9 = new Label();
            mv.visitLabel(l9);
            mv.visitLineNumber(357, l9);
            mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
            // True only when the property is set to true, in any letter case.
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Boolean", "getBoolean", "(Ljava/lang/String;)Z", false);
            mv.visitVarInsn(Opcodes.ISTORE, 7);
            Label l10 = new Label();
            mv.visitLabel(l10);
            mv.visitLineNumber(358, l10);
            Label l11 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l11);
            mv.visitLabel(l8);
            mv.visitLineNumber(359, l8);
            // Appends result and bg to the parameter locals, the state in which the non-null
            // branch starts.
            mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { Opcodes.INTEGER, "org/eclipse/swt/graphics/Color" }, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getRed", "()I", false);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getGreen", "()I", false);
            mv.visitInsn(Opcodes.IADD);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getBlue", "()I", false);
            mv.visitInsn(Opcodes.IADD);
            // Dark when red + green + blue is below 350: (40, 40, 40) sums to 120 and is dark,
            // (200, 200, 200) sums to 600 and is not, and exactly 350 takes the IF_ICMPGE branch
            // and counts as light.
            mv.visitIntInsn(Opcodes.SIPUSH, 350);
            Label l12 = new Label();
            mv.visitJumpInsn(Opcodes.IF_ICMPGE, l12);
            mv.visitInsn(Opcodes.ICONST_1);
            Label l13 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l13);
            mv.visitLabel(l12);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(l13);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
            mv.visitVarInsn(Opcodes.ISTORE, 7);
            mv.visitLabel(l11);
            mv.visitLineNumber(361, l11);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
            mv.visitVarInsn(Opcodes.ILOAD, 7);
            // A light background skips straight to returning result.
            mv.visitJumpInsn(Opcodes.IFEQ, l5);
            Label l14 = new Label();
            mv.visitLabel(l14);
            mv.visitLineNumber(363, l14);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Text", "style", "I");
            mv.visitInsn(Opcodes.ICONST_4);
            mv.visitInsn(Opcodes.IAND);
            Label l15 = new Label();
            // Bit 4 of style chooses the handle: when set, the view's current editor obtained
            // through objc_msgSend; when clear, the id of the view cast to NSTextView.
            mv.visitJumpInsn(Opcodes.IFEQ, l15);
            Label l16 = new Label();
            mv.visitLabel(l16);
            mv.visitLineNumber(364, l16);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Text", "view", "Lorg/eclipse/swt/internal/cocoa/NSView;");
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/cocoa/NSView", "id", "J");
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/internal/cocoa/OS", "sel_currentEditor", "J");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "objc_msgSend", "(JJ)J", false);
            mv.visitVarInsn(Opcodes.LSTORE, 8);
            Label l17 = new Label();
            mv.visitLabel(l17);
            mv.visitLineNumber(365, l17);
            // Skips the cast branch so both handle paths meet at l0 with the handle in slots 8–9.
            mv.visitJumpInsn(Opcodes.GOTO, l0);
            mv.visitLabel(l15);
            mv.visitLineNumber(366, l15);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Text", "view", "Lorg/eclipse/swt/internal/cocoa/NSView;");
            mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/internal/cocoa/NSTextView");
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/cocoa/NSTextView", "id", "J");
            mv.visitVarInsn(Opcodes.LSTORE, 8);
            mv.visitLabel(l0);
            mv.visitLineNumber(369, l0);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.LONG }, 0, null);
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Text", "_setInsertionPointColor_1", "J");
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCMP);
            Label l18 = new Label();
            // Registers the selector only while the cached value is still 0.
            mv.visitJumpInsn(Opcodes.IFNE, l18);
            Label l19 = new Label();
            mv.visitLabel(l19);
            mv.visitLineNumber(370, l19);
            mv.visitLdcInsn("setInsertionPointColor:");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "sel_registerName", "(Ljava/lang/String;)J", false);
            mv.visitFieldInsn(Opcodes.PUTSTATIC, "org/eclipse/swt/widgets/Text", "_setInsertionPointColor_1", "J");
            mv.visitLabel(l18);
            mv.visitLineNumber(371, l18);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.LLOAD, 8);
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Text", "_setInsertionPointColor_1", "J");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSColor", "blackColor", "()Lorg/eclipse/swt/internal/cocoa/NSColor;", false);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/cocoa/NSColor", "id", "J");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS", "objc_msgSend", "(JJJ)J", false);
            // objc_msgSend returns a long, which fills two stack slots, so POP2 discards it.
            mv.visitInsn(Opcodes.POP2);
            mv.visitLabel(l1);
            mv.visitLineNumber(372, l1);
            mv.visitJumpInsn(Opcodes.GOTO, l5);
            mv.visitLabel(l2);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "java/lang/Exception" });
            // Any Exception raised in the try range is stored in slot 10, printed, and then falls
            // through to return result.
            mv.visitVarInsn(Opcodes.ASTORE, 10);
            Label l20 = new Label();
            mv.visitLabel(l20);
            mv.visitLineNumber(373, l20);
            mv.visitVarInsn(Opcodes.ALOAD, 10);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Exception", "printStackTrace", "()V", false);
            mv.visitLabel(l5);
            mv.visitLineNumber(378, l5);
            // Chopping handle, isDarkBackground and bg leaves this, id, sel and result, the same
            // locals as at the early jump from the result check.
            mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
            mv.visitVarInsn(Opcodes.ILOAD, 5);
            mv.visitInsn(Opcodes.IRETURN);
            Label l21 = new Label();
            mv.visitLabel(l21);
            mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Text;", null, l3, l21, 0);
            mv.visitLocalVariable("id", "J", null, l3, l21, 1);
            mv.visitLocalVariable("sel", "J", null, l3, l21, 3);
            mv.visitLocalVariable("result", "Z", null, l4, l21, 5);
            mv.visitLocalVariable("bg", "Lorg/eclipse/swt/graphics/Color;", null, l7, l5, 6);
            // isDarkBackground and handle each get two entries because each is assigned in two
            // branches with separate live ranges.
            mv.visitLocalVariable("isDarkBackground", "Z", null, l10, l8, 7);
            mv.visitLocalVariable("isDarkBackground", "Z", null, l11, l5, 7);
            mv.visitLocalVariable("handle", "J", null, l17, l15, 8);
            mv.visitLocalVariable("handle", "J", null, l0, l5, 8);
            mv.visitLocalVariable("e", "Ljava/lang/Exception;", null, l20, l5, 10);
            // Max stack 6 is the handle, selector and color id, two slots each, for objc_msgSend
            // (JJJ)J; 11 locals are slots 0 to 10, with the long handle in 8–9 and the exception
            // in 10.
            mv.visitMaxs(6, 11);
            mv.visitEnd();

        }
    }

}

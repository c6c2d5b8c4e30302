/*
 * Rewrites the bytecode of the SWT ScrolledComposite class so that its scroll bars can come from a
 * provider set from outside. A public static scrollBarsProvider field acts as the switch. Most
 * generated methods test it and, when it is null, fall back to the Composite implementation or the
 * class's existing field. When it is set, the spliced constructor code calls createScrollBar for
 * the 256 and 512 style bits and stores the returned ScrollBars in two new instance fields. The
 * bar getters, computeTrim, getClientArea and setContent then work from those objects. A guard on
 * createScrollBar keeps a class from being woven twice.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Weaver extension that edits a ScrolledComposite ClassNode. New method bodies are written through
 * ASM visitor calls on the node, and the constructor is patched through the tree API by splicing
 * an InsnList into it.
 */
public class FixScrolledComposite extends AbstractWeaverExtension {

    @Override
    protected void weave(ClassNode classNode) {
        // mn holds the result of the latest lookup and mv the visitor of the method being
        // generated; both are reused from block to block.
        MethodNode mn;
        MethodVisitor mv;
        
        // check that method does not exist
        if( findMethod(classNode, "createScrollBar", "(I)Lorg/eclipse/swt/custom/ScrollBars;") != null ) {
            // createScrollBar is added further down on every run that gets past this point, so
            // finding it means the class was already woven. Returning here keeps fields and
            // methods from being declared a second time.
            return;
        }
        
        {
            // Private slot for the horizontal ScrollBars. In the shown code only the constructor
            // splice writes it, and getHorizontalBar and getFlatHorizontalScrollbar read it.
            FieldVisitor fv = classNode.visitField(ACC_PRIVATE, "horizontalBar", "Lorg/eclipse/swt/custom/ScrollBars;", null, null);
            fv.visitEnd();
        }
        {
            // Private slot for the vertical ScrollBars, written by the constructor splice when the
            // 512 bit is set and read by getVerticalBar and getFlatVerticalScrollbar.
            FieldVisitor fv = classNode.visitField(ACC_PRIVATE, "verticalBar", "Lorg/eclipse/swt/custom/ScrollBars;", null, null);
            fv.visitEnd();
        }
        {
            // A static field is shared by every instance, and the generated methods read it on
            // each call instead of caching it. The bar fields are filled only at construction. A
            // composite built while this field was null therefore keeps null bar fields, and a
            // provider set afterwards makes its getHorizontalBar and getVerticalBar return null.
            FieldVisitor fv = classNode.visitField(ACC_PUBLIC + ACC_STATIC, "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;", null, null);
            fv.visitEnd();
        }

        // remove and override checkStyle
        mn = findMethod( classNode, "checkStyle", "(I)I" );
        if( mn != null ) {
            removeMethod(classNode, "checkStyle", "(I)I" );
            mv = classNode.visitMethod(ACC_STATIC, "checkStyle", "(I)I", null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(226, l0);
            // With no provider the IFNONNULL falls through to the first mask; with a provider it
            // jumps to l1 and the second mask.
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
            Label l1 = new Label();
            mv.visitJumpInsn(IFNONNULL, l1);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLineNumber(227, l2);
            // With no provider the style is ANDed with 100666112. Example: style 768 gives 768 &
            // 100666112 = 768, so both the 256 and the 512 bit survive.
            mv.visitLdcInsn(new Integer(100666112));
            mv.visitVarInsn(ISTORE, 1);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(228, l3);
            mv.visitVarInsn(ILOAD, 0);
            mv.visitVarInsn(ILOAD, 1);
            mv.visitInsn(IAND);
            mv.visitInsn(IRETURN);
            mv.visitLabel(l1);
            mv.visitLineNumber(230, l1);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // With a provider the mask is 100665344, which is 768 less than the first and has
            // neither the 256 nor the 512 bit set. Example: style 768 now yields 0. The
            // constructor splice tests those bits on its own int argument instead.
            mv.visitLdcInsn(new Integer(100665344));
            mv.visitVarInsn(ISTORE, 1);
            Label l4 = new Label();
            mv.visitLabel(l4);
            mv.visitLineNumber(231, l4);
            mv.visitVarInsn(ILOAD, 0);
            mv.visitVarInsn(ILOAD, 1);
            mv.visitInsn(IAND);
            mv.visitInsn(IRETURN);
            Label l5 = new Label();
            mv.visitLabel(l5);
            // Slot 1 is declared as mask twice, once over each branch's range, matching the two
            // ISTORE 1 sites; the ranges do not overlap.
            mv.visitLocalVariable("style", "I", null, l0, l5, 0);
            mv.visitLocalVariable("mask", "I", null, l3, l1, 1);
            mv.visitLocalVariable("mask", "I", null, l4, l5, 1);
            // Stack depth 2 covers the two IAND operands; the two locals are style and mask.
            mv.visitMaxs(2, 2);
            mv.visitEnd();
        }

        // remove and override getAlwaysShowScrollBars and setAlwaysShowScrollBars
        mn = findMethod( classNode, "getAlwaysShowScrollBars", "()Z" );
        // Replacement getter, applied only when the class declares it. With no provider it returns
        // the alwaysShowScroll field. With a provider it returns false whatever the field holds,
        // which is what makes setContent hide both bars for null content in that mode.
        if( mn != null ) {
            removeMethod(classNode, "getAlwaysShowScrollBars", "()Z" );
            mv = classNode.visitMethod(ACC_PUBLIC, "getAlwaysShowScrollBars", "()Z", null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(257, l0);
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
            Label l1 = new Label();
            mv.visitJumpInsn(IFNONNULL, l1);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLineNumber(258, l2);
            mv.visitVarInsn(ALOAD, 0);
            // alwaysShowScroll is not among the fields added above, so the class being woven must
            // already declare it with type Z.
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "alwaysShowScroll", "Z");
            mv.visitInsn(IRETURN);
            mv.visitLabel(l1);
            mv.visitLineNumber(259, l1);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // ICONST_0 followed by IRETURN is the boolean false returned in provider mode.
            mv.visitInsn(ICONST_0);
            mv.visitInsn(IRETURN);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l0, l3, 0);
            mv.visitMaxs(1, 1);
            mv.visitEnd();
        }
        mn = findMethod( classNode, "setAlwaysShowScrollBars", "(Z)V" );
        // Replacement setter, applied only when the class declares it. checkWidget runs first in
        // both modes. With a provider set, the IFNONNULL jumps straight to the final RETURN, so
        // alwaysShowScroll is left untouched and no layout happens.
        if( mn != null ) {
            removeMethod(classNode, "setAlwaysShowScrollBars", "(Z)V" );
            mv = classNode.visitMethod(ACC_PUBLIC, "setAlwaysShowScrollBars", "(Z)V", null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(514, l0);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "checkWidget", "()V", false);
            Label l1 = new Label();
            mv.visitLabel(l1);
            mv.visitLineNumber(515, l1);
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
            Label l2 = new Label();
            mv.visitJumpInsn(IFNONNULL, l2);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(516, l3);
            mv.visitVarInsn(ILOAD, 1);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "alwaysShowScroll", "Z");
            Label l4 = new Label();
            // IF_ICMPNE compares show with the current field, and an equal value returns before
            // anything is stored or laid out. Example: field true and show true returns at once;
            // field false and show true goes on to the store.
            mv.visitJumpInsn(IF_ICMPNE, l4);
            Label l5 = new Label();
            mv.visitLabel(l5);
            mv.visitLineNumber(517, l5);
            mv.visitInsn(RETURN);
            mv.visitLabel(l4);
            mv.visitLineNumber(518, l4);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(ILOAD, 1);
            // The new flag is stored before the bars are read, so the tests that follow see the
            // new value.
            mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/custom/ScrolledComposite", "alwaysShowScroll", "Z");
            Label l6 = new Label();
            mv.visitLabel(l6);
            mv.visitLineNumber(519, l6);
            mv.visitVarInsn(ALOAD, 0);
            // The bar is fetched through the overridden getHorizontalBar, which in this path (no
            // provider) defers to Composite.
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getHorizontalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
            mv.visitVarInsn(ASTORE, 2);
            Label l7 = new Label();
            mv.visitLabel(l7);
            mv.visitLineNumber(520, l7);
            mv.visitVarInsn(ALOAD, 2);
            Label l8 = new Label();
            mv.visitJumpInsn(IFNULL, l8);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "alwaysShowScroll", "Z");
            // A bar is shown only when it exists and the new flag is true. Turning the flag off
            // makes no setVisible call in this method.
            mv.visitJumpInsn(IFEQ, l8);
            Label l9 = new Label();
            mv.visitLabel(l9);
            mv.visitLineNumber(521, l9);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitInsn(ICONST_1);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setVisible", "(Z)V", false);
            mv.visitLabel(l8);
            mv.visitLineNumber(522, l8);
            // F_APPEND frames are relative to the previous frame: this one adds hBar to the
            // locals, and the one after the vertical block adds vBar, giving four locals.
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"org/eclipse/swt/widgets/ScrollBar"}, 0, null);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getVerticalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
            mv.visitVarInsn(ASTORE, 3);
            Label l10 = new Label();
            mv.visitLabel(l10);
            mv.visitLineNumber(523, l10);
            mv.visitVarInsn(ALOAD, 3);
            Label l11 = new Label();
            mv.visitJumpInsn(IFNULL, l11);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "alwaysShowScroll", "Z");
            mv.visitJumpInsn(IFEQ, l11);
            Label l12 = new Label();
            mv.visitLabel(l12);
            mv.visitLineNumber(524, l12);
            mv.visitVarInsn(ALOAD, 3);
            mv.visitInsn(ICONST_1);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setVisible", "(Z)V", false);
            mv.visitLabel(l11);
            mv.visitLineNumber(525, l11);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"org/eclipse/swt/widgets/ScrollBar"}, 0, null);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitInsn(ICONST_0);
            // layout(false) runs once after both bars have been handled, and only on the path
            // where the flag changed.
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "layout", "(Z)V", false);
            mv.visitLabel(l2);
            mv.visitLineNumber(528, l2);
            // l2 is reached from the provider jump, where only this and show exist, and from the
            // fall-through after layout, where hBar and vBar exist too. F_CHOP 2 drops the two
            // bars so one frame fits both paths.
            mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
            mv.visitInsn(RETURN);
            Label l13 = new Label();
            mv.visitLabel(l13);
            mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l0, l13, 0);
            mv.visitLocalVariable("show", "Z", null, l0, l13, 1);
            mv.visitLocalVariable("hBar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l7, l2, 2);
            mv.visitLocalVariable("vBar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l10, l2, 3);
            // Two stack slots for a bar plus a boolean, or this plus show for PUTFIELD; four
            // locals: this, show, hBar and vBar.
            mv.visitMaxs(2, 4);
            mv.visitEnd();
        }
        
        // override createScrollBar(int type)
        mv = classNode.visitMethod(0, "createScrollBar", "(I)Lorg/eclipse/swt/custom/ScrollBars;", null, null);
        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitLineNumber(839, l0);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
        Label l1 = new Label();
        mv.visitJumpInsn(IFNONNULL, l1);
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitLineNumber(840, l2);
        mv.visitInsn(ACONST_NULL);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l1);
        mv.visitLineNumber(842, l1);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ILOAD, 1);
        // ScrollBarsProvider is called as an interface, hence INVOKEINTERFACE with the interface
        // flag true. The provider receives this composite and the type argument unchanged, and its
        // result is returned as is.
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/swt/custom/ScrollBarsProvider", "createScrollBars", "(Lorg/eclipse/swt/custom/ScrolledComposite;I)Lorg/eclipse/swt/custom/ScrollBars;", true);
        mv.visitInsn(ARETURN);
        Label l3 = new Label();
        mv.visitLabel(l3);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l0, l3, 0);
        mv.visitLocalVariable("type", "I", null, l0, l3, 1);
        // Three stack entries: the provider, this and type for the interface call.
        mv.visitMaxs(3, 2);
        mv.visitEnd();

        // add getFlatHorizontalScrollbar
        mv = classNode.visitMethod(ACC_PUBLIC, "getFlatHorizontalScrollbar", "()Lorg/eclipse/swt/widgets/Control;", null, null);
        mv.visitCode();
        Label l01 = new Label();
        mv.visitLabel(l01);
        mv.visitLineNumber(892, l01);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "horizontalBar", "Lorg/eclipse/swt/custom/ScrollBars;");
        Label l11 = new Label();
        mv.visitJumpInsn(IFNONNULL, l11);
        Label l21 = new Label();
        mv.visitLabel(l21);
        mv.visitLineNumber(893, l21);
        mv.visitInsn(ACONST_NULL);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l11);
        mv.visitLineNumber(894, l11);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "horizontalBar", "Lorg/eclipse/swt/custom/ScrollBars;");
        // Two chained GETFIELDs read horizontalBar and then ScrollBars.flat on it. The IFNONNULL
        // above keeps the second read from running on null.
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrollBars", "flat", "Lorg/eclipse/swt/widgets/Control;");
        mv.visitInsn(ARETURN);
        Label l31 = new Label();
        mv.visitLabel(l31);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l01, l31, 0);
        mv.visitMaxs(1, 1);
        mv.visitEnd();
        
        // add getFlatVerticalScrollbar
        mv = classNode.visitMethod(ACC_PUBLIC, "getFlatVerticalScrollbar", "()Lorg/eclipse/swt/widgets/Control;", null, null);
        mv.visitCode();
        Label l02 = new Label();
        mv.visitLabel(l02);
        mv.visitLineNumber(898, l02);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "verticalBar", "Lorg/eclipse/swt/custom/ScrollBars;");
        Label l12 = new Label();
        mv.visitJumpInsn(IFNONNULL, l12);
        Label l22 = new Label();
        mv.visitLabel(l22);
        mv.visitLineNumber(899, l22);
        mv.visitInsn(ACONST_NULL);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l12);
        mv.visitLineNumber(900, l12);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "verticalBar", "Lorg/eclipse/swt/custom/ScrollBars;");
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrollBars", "flat", "Lorg/eclipse/swt/widgets/Control;");
        mv.visitInsn(ARETURN);
        Label l32 = new Label();
        mv.visitLabel(l32);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l02, l32, 0);
        mv.visitMaxs(1, 1);
        mv.visitEnd();

        // override computeTrim
        mv = classNode.visitMethod(ACC_PUBLIC, "computeTrim", "(IIII)Lorg/eclipse/swt/graphics/Rectangle;", null, null);
        mv.visitCode();
        Label l03 = new Label();
        mv.visitLabel(l03);
        mv.visitLineNumber(824, l03);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
        Label l13 = new Label();
        mv.visitJumpInsn(IFNONNULL, l13);
        Label l23 = new Label();
        mv.visitLabel(l23);
        mv.visitLineNumber(825, l23);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ILOAD, 1);
        mv.visitVarInsn(ILOAD, 2);
        mv.visitVarInsn(ILOAD, 3);
        mv.visitVarInsn(ILOAD, 4);
        // INVOKESPECIAL on Composite calls the superclass body directly, as super.computeTrim
        // does. A virtual call here would dispatch back into this override.
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "computeTrim", "(IIII)Lorg/eclipse/swt/graphics/Rectangle;", false);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l13);
        mv.visitLineNumber(826, l13);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        // NEW, DUP and the four int arguments put six entries on the stack at once, which is where
        // visitMaxs(6, 8) gets its stack depth; the rectangle then goes to local 5.
        mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Rectangle");
        mv.visitInsn(DUP);
        mv.visitVarInsn(ILOAD, 1);
        mv.visitVarInsn(ILOAD, 2);
        mv.visitVarInsn(ILOAD, 3);
        mv.visitVarInsn(ILOAD, 4);
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Rectangle", "<init>", "(IIII)V", false);
        mv.visitVarInsn(ASTORE, 5);
        Label l33 = new Label();
        mv.visitLabel(l33);
        mv.visitLineNumber(827, l33);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getVerticalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
        mv.visitVarInsn(ASTORE, 6);
        Label l4 = new Label();
        mv.visitLabel(l4);
        mv.visitLineNumber(828, l4);
        mv.visitVarInsn(ALOAD, 6);
        Label l5 = new Label();
        // A missing vertical bar skips the width adjustment entirely.
        mv.visitJumpInsn(IFNULL, l5);
        Label l6 = new Label();
        mv.visitLabel(l6);
        mv.visitLineNumber(829, l6);
        mv.visitVarInsn(ALOAD, 5);
        mv.visitInsn(DUP);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
        mv.visitVarInsn(ALOAD, 6);
        // A conditional expression built on the stack: r and r.width are already pushed, then
        // either getSize().x of the bar or 0 is pushed, depending on isVisible.
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "isVisible", "()Z", false);
        Label l7 = new Label();
        mv.visitJumpInsn(IFEQ, l7);
        mv.visitVarInsn(ALOAD, 6);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "getSize", "()Lorg/eclipse/swt/graphics/Point;", false);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
        Label l8 = new Label();
        mv.visitJumpInsn(GOTO, l8);
        mv.visitLabel(l7);
        // The two branches join while operands are still pending. The frames therefore have to be
        // full and list the stack: [Rectangle, int] at the ICONST_0 target and [Rectangle, int,
        // int] at the join, together with all seven locals.
        mv.visitFrame(Opcodes.F_FULL, 7, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/widgets/ScrollBar"}, 2, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER});
        mv.visitInsn(ICONST_0);
        mv.visitLabel(l8);
        mv.visitFrame(Opcodes.F_FULL, 7, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/widgets/ScrollBar"}, 3, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER, Opcodes.INTEGER});
        // IADD and PUTFIELD write r.width + barWidth back into r.width. A bar that exists but is
        // hidden adds 0.
        mv.visitInsn(IADD);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
        mv.visitLabel(l5);
        mv.visitLineNumber(831, l5);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getHorizontalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
        // hbar takes slot 7, which is why the horizontal block's full frames list eight locals.
        mv.visitVarInsn(ASTORE, 7);
        Label l9 = new Label();
        mv.visitLabel(l9);
        mv.visitLineNumber(832, l9);
        mv.visitVarInsn(ALOAD, 7);
        Label l10 = new Label();
        mv.visitJumpInsn(IFNULL, l10);
        Label l111 = new Label();
        mv.visitLabel(l111);
        mv.visitLineNumber(833, l111);
        mv.visitVarInsn(ALOAD, 5);
        mv.visitInsn(DUP);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
        mv.visitVarInsn(ALOAD, 7);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "isVisible", "()Z", false);
        Label l121 = new Label();
        mv.visitJumpInsn(IFEQ, l121);
        mv.visitVarInsn(ALOAD, 7);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "getSize", "()Lorg/eclipse/swt/graphics/Point;", false);
        // Point.y of the horizontal bar's size is added to the height, the same pattern as the
        // width block with x replaced by y.
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "y", "I");
        Label l131 = new Label();
        mv.visitJumpInsn(GOTO, l131);
        mv.visitLabel(l121);
        mv.visitFrame(Opcodes.F_FULL, 8, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/widgets/ScrollBar", "org/eclipse/swt/widgets/ScrollBar"}, 2, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER});
        mv.visitInsn(ICONST_0);
        mv.visitLabel(l131);
        mv.visitFrame(Opcodes.F_FULL, 8, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/widgets/ScrollBar", "org/eclipse/swt/widgets/ScrollBar"}, 3, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER, Opcodes.INTEGER});
        mv.visitInsn(IADD);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
        mv.visitLabel(l10);
        mv.visitLineNumber(835, l10);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 5);
        mv.visitInsn(ARETURN);
        Label l14 = new Label();
        mv.visitLabel(l14);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l03, l14, 0);
        mv.visitLocalVariable("x", "I", null, l03, l14, 1);
        mv.visitLocalVariable("y", "I", null, l03, l14, 2);
        mv.visitLocalVariable("width", "I", null, l03, l14, 3);
        mv.visitLocalVariable("height", "I", null, l03, l14, 4);
        mv.visitLocalVariable("r", "Lorg/eclipse/swt/graphics/Rectangle;", null, l33, l14, 5);
        mv.visitLocalVariable("vbar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l4, l14, 6);
        mv.visitLocalVariable("hbar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l9, l14, 7);
        // Six stack entries come from building the Rectangle; the eight locals are this, the four
        // ints, r, vbar and hbar.
        mv.visitMaxs(6, 8);
        mv.visitEnd();
        
        // override getClientArea
        mv = classNode.visitMethod(ACC_PUBLIC, "getClientArea", "()Lorg/eclipse/swt/graphics/Rectangle;", null, null);
        mv.visitCode();
        Label l04 = new Label();
        mv.visitLabel(l04);
        mv.visitLineNumber(847, l04);
        mv.visitVarInsn(ALOAD, 0);
        // The super call comes before the provider test, so local 1 holds the rectangle on both
        // paths. This is why the frame at l24 is an F_APPEND of one Rectangle.
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "getClientArea", "()Lorg/eclipse/swt/graphics/Rectangle;", false);
        mv.visitVarInsn(ASTORE, 1);
        Label l15 = new Label();
        mv.visitLabel(l15);
        mv.visitLineNumber(848, l15);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
        Label l24 = new Label();
        mv.visitJumpInsn(IFNONNULL, l24);
        Label l34 = new Label();
        mv.visitLabel(l34);
        mv.visitLineNumber(849, l34);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l24);
        mv.visitLineNumber(850, l24);
        mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"org/eclipse/swt/graphics/Rectangle"}, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getVerticalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
        mv.visitVarInsn(ASTORE, 2);
        Label l41 = new Label();
        mv.visitLabel(l41);
        mv.visitLineNumber(851, l41);
        mv.visitVarInsn(ALOAD, 2);
        Label l51 = new Label();
        mv.visitJumpInsn(IFNULL, l51);
        Label l61 = new Label();
        mv.visitLabel(l61);
        mv.visitLineNumber(852, l61);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitInsn(DUP);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
        mv.visitVarInsn(ALOAD, 2);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "isVisible", "()Z", false);
        Label l71 = new Label();
        mv.visitJumpInsn(IFEQ, l71);
        mv.visitVarInsn(ALOAD, 2);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "getSize", "()Lorg/eclipse/swt/graphics/Point;", false);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
        Label l81 = new Label();
        mv.visitJumpInsn(GOTO, l81);
        mv.visitLabel(l71);
        // Same pending-operand join as in computeTrim, with three locals: this, r and vbar.
        mv.visitFrame(Opcodes.F_FULL, 3, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/widgets/ScrollBar"}, 2, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER});
        mv.visitInsn(ICONST_0);
        mv.visitLabel(l81);
        mv.visitFrame(Opcodes.F_FULL, 3, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/widgets/ScrollBar"}, 3, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER, Opcodes.INTEGER});
        // ISUB computes r.width minus the bar's width, or minus 0 when the bar is hidden.
        mv.visitInsn(ISUB);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
        mv.visitLabel(l51);
        mv.visitLineNumber(854, l51);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getHorizontalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
        mv.visitVarInsn(ASTORE, 3);
        Label l91 = new Label();
        mv.visitLabel(l91);
        mv.visitLineNumber(855, l91);
        mv.visitVarInsn(ALOAD, 3);
        Label l101 = new Label();
        mv.visitJumpInsn(IFNULL, l101);
        Label l112 = new Label();
        mv.visitLabel(l112);
        mv.visitLineNumber(856, l112);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitInsn(DUP);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
        mv.visitVarInsn(ALOAD, 3);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "isVisible", "()Z", false);
        Label l122 = new Label();
        mv.visitJumpInsn(IFEQ, l122);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "getSize", "()Lorg/eclipse/swt/graphics/Point;", false);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "y", "I");
        Label l132 = new Label();
        mv.visitJumpInsn(GOTO, l132);
        mv.visitLabel(l122);
        mv.visitFrame(Opcodes.F_FULL, 4, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/widgets/ScrollBar", "org/eclipse/swt/widgets/ScrollBar"}, 2, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER});
        mv.visitInsn(ICONST_0);
        mv.visitLabel(l132);
        mv.visitFrame(Opcodes.F_FULL, 4, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/widgets/ScrollBar", "org/eclipse/swt/widgets/ScrollBar"}, 3, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER, Opcodes.INTEGER});
        mv.visitInsn(ISUB);
        // The horizontal bar's height comes off r.height in the same way.
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
        mv.visitLabel(l101);
        mv.visitLineNumber(858, l101);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitInsn(ARETURN);
        Label l141 = new Label();
        mv.visitLabel(l141);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l04, l141, 0);
        mv.visitLocalVariable("r", "Lorg/eclipse/swt/graphics/Rectangle;", null, l15, l141, 1);
        mv.visitLocalVariable("vbar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l41, l141, 2);
        mv.visitLocalVariable("hbar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l91, l141, 3);
        // Three stack entries: the rectangle, its field value and the bar size; the four locals
        // are this, r, vbar and hbar.
        mv.visitMaxs(3, 4);
        mv.visitEnd();
        
        // override getHorizontalBar
        mv = classNode.visitMethod(ACC_PUBLIC, "getHorizontalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", null, null);
        mv.visitCode();
        Label l05 = new Label();
        mv.visitLabel(l05);
        mv.visitLineNumber(867, l05);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
        Label l16 = new Label();
        mv.visitJumpInsn(IFNONNULL, l16);
        Label l25 = new Label();
        mv.visitLabel(l25);
        mv.visitLineNumber(868, l25);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "getHorizontalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l16);
        mv.visitLineNumber(870, l16);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        // checkWidget runs on the provider path before the field is read.
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "checkWidget", "()V", false);
        Label l35 = new Label();
        mv.visitLabel(l35);
        mv.visitLineNumber(871, l35);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "horizontalBar", "Lorg/eclipse/swt/custom/ScrollBars;");
        Label l42 = new Label();
        mv.visitJumpInsn(IFNONNULL, l42);
        Label l52 = new Label();
        mv.visitLabel(l52);
        mv.visitLineNumber(872, l52);
        mv.visitInsn(ACONST_NULL);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l42);
        mv.visitLineNumber(873, l42);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "horizontalBar", "Lorg/eclipse/swt/custom/ScrollBars;");
        // ScrollBars.swt is the ScrollBar that computeTrim, getClientArea, setAlwaysShowScrollBars
        // and setContent then measure, show or reset when a provider is set.
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrollBars", "swt", "Lorg/eclipse/swt/widgets/ScrollBar;");
        mv.visitInsn(ARETURN);
        Label l62 = new Label();
        mv.visitLabel(l62);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l05, l62, 0);
        mv.visitMaxs(1, 1);
        mv.visitEnd();

        // override getScrollbarsMode
        
        mv = classNode.visitMethod(ACC_PUBLIC, "getScrollbarsMode", "()I", null, null);
        mv.visitCode();
        Label l06 = new Label();
        mv.visitLabel(l06);
        mv.visitLineNumber(874, l06);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
        Label l17 = new Label();
        mv.visitJumpInsn(IFNONNULL, l17);
        Label l26 = new Label();
        mv.visitLabel(l26);
        mv.visitLineNumber(875, l26);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "getScrollbarsMode", "()I", false);
        mv.visitInsn(IRETURN);
        mv.visitLabel(l17);
        mv.visitLineNumber(876, l17);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "checkWidget", "()V", false);
        Label l36 = new Label();
        mv.visitLabel(l36);
        mv.visitLineNumber(877, l36);
        mv.visitInsn(ICONST_0);
        mv.visitInsn(IRETURN);
        Label l43 = new Label();
        mv.visitLabel(l43);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l06, l43, 0);
        mv.visitMaxs(1, 1);
        mv.visitEnd();

        // override getVerticalBar
        mv = classNode.visitMethod(ACC_PUBLIC, "getVerticalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", null, null);
        mv.visitCode();
        Label l07 = new Label();
        mv.visitLabel(l07);
        mv.visitLineNumber(886, l07);
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/custom/ScrolledComposite", "scrollBarsProvider", "Lorg/eclipse/swt/custom/ScrollBarsProvider;");
        Label l18 = new Label();
        mv.visitJumpInsn(IFNONNULL, l18);
        Label l27 = new Label();
        mv.visitLabel(l27);
        mv.visitLineNumber(887, l27);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "getVerticalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l18);
        mv.visitLineNumber(889, l18);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "checkWidget", "()V", false);
        Label l37 = new Label();
        mv.visitLabel(l37);
        mv.visitLineNumber(890, l37);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "verticalBar", "Lorg/eclipse/swt/custom/ScrollBars;");
        Label l44 = new Label();
        mv.visitJumpInsn(IFNONNULL, l44);
        Label l53 = new Label();
        mv.visitLabel(l53);
        mv.visitLineNumber(891, l53);
        mv.visitInsn(ACONST_NULL);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l44);
        mv.visitLineNumber(892, l44);
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "verticalBar", "Lorg/eclipse/swt/custom/ScrollBars;");
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrollBars", "swt", "Lorg/eclipse/swt/widgets/ScrollBar;");
        mv.visitInsn(ARETURN);
        Label l63 = new Label();
        mv.visitLabel(l63);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l07, l63, 0);
        mv.visitMaxs(1, 1);
        mv.visitEnd();
        
        
        // create bars in constructor
        
        mn = findMethod(classNode, "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V");
        if( mn != null ) {
            AbstractInsnNode insn;
            // Scans forward for an INVOKEVIRTUAL whose method name is getHorizontalBar; owner and
            // descriptor are not compared.
            for (insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if( insn.getOpcode() == INVOKEVIRTUAL && insn instanceof MethodInsnNode ) {
                    MethodInsnNode min = (MethodInsnNode) insn;
                    // break leaves insn on the first match, and later calls to the same method are
                    // ignored.
                    if( min.name.equals( "getHorizontalBar" ) ) break;
                }
            }
            // When the scan runs off the end, insn is null and weave returns here. The setContent
            // replacement below is then not applied either.
            if( insn == null ) return;
            // Steps back one node, so the block goes in ahead of the node that precedes the call
            // instead of between that node and the call. The injected frames declare an empty
            // stack and exactly the locals this, Composite and int, so the chosen point has to
            // match that state.
            insn = insn.getPrevious();
            // The spliced code runs before that getHorizontalBar call, so by the time the
            // constructor asks for a bar the overridden getter can find horizontalBar already set.
            mn.instructions.insertBefore( insn, generateConstructorInjection() );
        }
        
        // override setContent
        
        mn = findMethod(classNode, "setContent", "(Lorg/eclipse/swt/widgets/Control;)V");
        if( mn != null ) {
            removeMethod( classNode, "setContent", "(Lorg/eclipse/swt/widgets/Control;)V");
            mv = classNode.visitMethod(ACC_PUBLIC, "setContent", "(Lorg/eclipse/swt/widgets/Control;)V", null, null);
            mv.visitCode();
            Label l08 = new Label();
            mv.visitLabel(l08);
            mv.visitLineNumber(543, l08);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "checkWidget", "()V", false);
            Label l19 = new Label();
            mv.visitLabel(l19);
            mv.visitLineNumber(544, l19);
            mv.visitVarInsn(ALOAD, 0);
            // content and contentListener are not added by this weaver, so the class must already
            // declare them with these types.
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content", "Lorg/eclipse/swt/widgets/Control;");
            Label l28 = new Label();
            mv.visitJumpInsn(IFNULL, l28);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content", "Lorg/eclipse/swt/widgets/Control;");
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "isDisposed", "()Z", false);
            // Old content is detached only if it is non-null and not disposed. IFNULL and IFNE on
            // isDisposed both jump past the detach block.
            mv.visitJumpInsn(IFNE, l28);
            Label l38 = new Label();
            mv.visitLabel(l38);
            mv.visitLineNumber(545, l38);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content", "Lorg/eclipse/swt/widgets/Control;");
            // Event type 11 with contentListener is removed from the old control here and added to
            // the new one below, so the listener follows whichever control is current.
            mv.visitIntInsn(BIPUSH, 11);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "contentListener", "Lorg/eclipse/swt/widgets/Listener;");
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "removeListener", "(ILorg/eclipse/swt/widgets/Listener;)V", false);
            Label l45 = new Label();
            mv.visitLabel(l45);
            mv.visitLineNumber(546, l45);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content", "Lorg/eclipse/swt/widgets/Control;");
            mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Rectangle");
            mv.visitInsn(DUP);
            // The old content is parked with setBounds(new Rectangle(-200, -200, 0, 0)). Its seven
            // pushed values (content, NEW, DUP and four ints) set the stack depth in visitMaxs(7,
            // 4).
            mv.visitIntInsn(SIPUSH, -200);
            mv.visitIntInsn(SIPUSH, -200);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(ICONST_0);
            mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Rectangle", "<init>", "(IIII)V", false);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "setBounds", "(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
            mv.visitLabel(l28);
            mv.visitLineNumber(548, l28);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(ALOAD, 1);
            // The field is written before the bars are fetched, and the null test below reads the
            // field back, so the branch taken follows the argument just stored.
            mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content", "Lorg/eclipse/swt/widgets/Control;");
            Label l54 = new Label();
            mv.visitLabel(l54);
            mv.visitLineNumber(549, l54);
            mv.visitVarInsn(ALOAD, 0);
            // Both bars come through the overridden getters. With a provider these are the
            // ScrollBars.swt values and may be null, hence the null tests before each use.
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getVerticalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
            mv.visitVarInsn(ASTORE, 2);
            Label l64 = new Label();
            mv.visitLabel(l64);
            mv.visitLineNumber(550, l64);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getHorizontalBar", "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
            mv.visitVarInsn(ASTORE, 3);
            Label l72 = new Label();
            mv.visitLabel(l72);
            mv.visitLineNumber(551, l72);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content", "Lorg/eclipse/swt/widgets/Control;");
            Label l82 = new Label();
            mv.visitJumpInsn(IFNULL, l82);
            Label l92 = new Label();
            mv.visitLabel(l92);
            mv.visitLineNumber(552, l92);
            mv.visitVarInsn(ALOAD, 2);
            Label l102 = new Label();
            mv.visitJumpInsn(IFNULL, l102);
            Label l113 = new Label();
            mv.visitLabel(l113);
            mv.visitLineNumber(553, l113);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitInsn(ICONST_0);
            // Each present bar gets its maximum, thumb and selection set to 0, in that order,
            // vertical first.
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setMaximum", "(I)V", false);
            Label l123 = new Label();
            mv.visitLabel(l123);
            mv.visitLineNumber(554, l123);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitInsn(ICONST_0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setThumb", "(I)V", false);
            Label l133 = new Label();
            mv.visitLabel(l133);
            mv.visitLineNumber(555, l133);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitInsn(ICONST_0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setSelection", "(I)V", false);
            mv.visitLabel(l102);
            mv.visitLineNumber(557, l102);
            mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] {"org/eclipse/swt/widgets/ScrollBar", "org/eclipse/swt/widgets/ScrollBar"}, 0, null);
            mv.visitVarInsn(ALOAD, 3);
            Label l142 = new Label();
            mv.visitJumpInsn(IFNULL, l142);
            Label l151 = new Label();
            mv.visitLabel(l151);
            mv.visitLineNumber(558, l151);
            mv.visitVarInsn(ALOAD, 3);
            mv.visitInsn(ICONST_0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setMaximum", "(I)V", false);
            Label l161 = new Label();
            mv.visitLabel(l161);
            mv.visitLineNumber(559, l161);
            mv.visitVarInsn(ALOAD, 3);
            mv.visitInsn(ICONST_0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setThumb", "(I)V", false);
            Label l171 = new Label();
            mv.visitLabel(l171);
            mv.visitLineNumber(560, l171);
            mv.visitVarInsn(ALOAD, 3);
            mv.visitInsn(ICONST_0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setSelection", "(I)V", false);
            mv.visitLabel(l142);
            mv.visitLineNumber(562, l142);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The new content is moved to the origin before layout(false) runs.
            mv.visitVarInsn(ALOAD, 1);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(ICONST_0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "setLocation", "(II)V", false);
            Label l181 = new Label();
            mv.visitLabel(l181);
            mv.visitLineNumber(563, l181);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitInsn(ICONST_0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "layout", "(Z)V", false);
            Label l191 = new Label();
            mv.visitLabel(l191);
            mv.visitLineNumber(564, l191);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content", "Lorg/eclipse/swt/widgets/Control;");
            mv.visitIntInsn(BIPUSH, 11);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "contentListener", "Lorg/eclipse/swt/widgets/Listener;");
            // Listener registration is the last step of the non-null branch, and the GOTO then
            // skips the null-content branch.
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "addListener", "(ILorg/eclipse/swt/widgets/Listener;)V", false);
            Label l20 = new Label();
            mv.visitLabel(l20);
            mv.visitLineNumber(565, l20);
            Label l211 = new Label();
            mv.visitJumpInsn(GOTO, l211);
            mv.visitLabel(l82);
            mv.visitLineNumber(566, l82);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // For null content, the horizontal bar and then the vertical bar, each only if
            // present, take getAlwaysShowScrollBars() as their visibility. With a provider that
            // getter returns false, so both bars are hidden.
            mv.visitVarInsn(ALOAD, 3);
            Label l221 = new Label();
            mv.visitJumpInsn(IFNULL, l221);
            Label l231 = new Label();
            mv.visitLabel(l231);
            mv.visitLineNumber(567, l231);
            mv.visitVarInsn(ALOAD, 3);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getAlwaysShowScrollBars", "()Z", false);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setVisible", "(Z)V", false);
            mv.visitLabel(l221);
            mv.visitLineNumber(568, l221);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitJumpInsn(IFNULL, l211);
            Label l241 = new Label();
            mv.visitLabel(l241);
            mv.visitLineNumber(569, l241);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getAlwaysShowScrollBars", "()Z", false);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setVisible", "(Z)V", false);
            mv.visitLabel(l211);
            mv.visitLineNumber(571, l211);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(RETURN);
            Label l251 = new Label();
            mv.visitLabel(l251);
            mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l08, l251, 0);
            mv.visitLocalVariable("content", "Lorg/eclipse/swt/widgets/Control;", null, l08, l251, 1);
            mv.visitLocalVariable("vBar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l64, l251, 2);
            mv.visitLocalVariable("hBar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l72, l251, 3);
            // Seven stack entries from the setBounds call; the four locals are this, the content
            // argument, vBar and hBar.
            mv.visitMaxs(7, 4);
            mv.visitEnd();        
        }
        
    }

    /**
     * Builds the instructions spliced into the constructor. For each of the bits 256 and 512 set
     * in local 2, the constructor's int argument, it calls createScrollBar with that bit and
     * stores the result: 256 into horizontalBar, 512 into verticalBar. Example: 768 creates both,
     * 512 only verticalBar, 0 neither. Fresh LabelNodes are made on each call, so every returned
     * list has its own labels.
     */
    private InsnList generateConstructorInjection() {
        InsnList list = new InsnList();
        
        LabelNode l9 = new LabelNode();
        list.add(l9);
        list.add(new LineNumberNode(160, l9));
        // Local 2 is read directly, so the test sees the constructor's argument as passed, not any
        // masked copy.
        list.add(new VarInsnNode(ILOAD, 2));
        list.add(new IntInsnNode(SIPUSH, 256));
        list.add(new InsnNode(IAND));
        LabelNode l10 = new LabelNode();
        list.add(new JumpInsnNode(IFEQ, l10));
        LabelNode l11 = new LabelNode();
        list.add(l11);
        list.add(new LineNumberNode(161, l11));
        // Two ALOAD 0 are pushed: the lower one is the PUTFIELD target and the upper one the
        // receiver of createScrollBar.
        list.add(new VarInsnNode(ALOAD, 0));
        list.add(new VarInsnNode(ALOAD, 0));
        list.add(new IntInsnNode(SIPUSH, 256));
        // Without a provider createScrollBar returns null, so the field is still assigned, with
        // null.
        list.add(new MethodInsnNode(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "createScrollBar", "(I)Lorg/eclipse/swt/custom/ScrollBars;", false));
        list.add(new FieldInsnNode(PUTFIELD, "org/eclipse/swt/custom/ScrolledComposite", "horizontalBar", "Lorg/eclipse/swt/custom/ScrollBars;"));
        list.add(l10);
        list.add(new LineNumberNode(162, l10));
        // Full frame at l10 listing this, Composite and int with an empty stack. Both the IFEQ
        // jump and the fall-through after the PUTFIELD arrive here in that state, which is the
        // state the splice point must have.
        list.add(new FrameNode(Opcodes.F_FULL, 3, new Object[] {"org/eclipse/swt/custom/ScrolledComposite", "org/eclipse/swt/widgets/Composite", Opcodes.INTEGER}, 0, new Object[] {}));
        list.add(new VarInsnNode(ILOAD, 2));
        list.add(new IntInsnNode(SIPUSH, 512));
        list.add(new InsnNode(IAND));
        LabelNode l12 = new LabelNode();
        list.add(new JumpInsnNode(IFEQ, l12));
        LabelNode l13 = new LabelNode();
        list.add(l13);
        list.add(new LineNumberNode(163, l13));
        list.add(new VarInsnNode(ALOAD, 0));
        list.add(new VarInsnNode(ALOAD, 0));
        // Same pattern as the horizontal block, with bit 512 as both the test and the
        // createScrollBar argument.
        list.add(new IntInsnNode(SIPUSH, 512));
        list.add(new MethodInsnNode(INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "createScrollBar", "(I)Lorg/eclipse/swt/custom/ScrollBars;", false));
        list.add(new FieldInsnNode(PUTFIELD, "org/eclipse/swt/custom/ScrolledComposite", "verticalBar", "Lorg/eclipse/swt/custom/ScrollBars;"));
        list.add(l12);
        list.add(new LineNumberNode(164, l12));
        // F_SAME at l12 repeats the full frame declared at l10, since the vertical block adds no
        // locals.
        list.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        
        return list;
    }

}

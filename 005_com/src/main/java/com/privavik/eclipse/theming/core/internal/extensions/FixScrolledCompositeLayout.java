/*
 * Rewrites a class with ASM so that its layout(Composite, boolean) method is replaced by a body
 * generated here. The weave hook gets the class as a ClassNode, renames the existing method to
 * _layout and appends a new layout method with the same descriptor. The generated code treats the
 * woven class as ScrolledCompositeLayout: it blocks re-entry with the inLayout field, picks which
 * native scrollbars to show, and sizes and offsets the content control. It also places the flat
 * scrollbar controls just right of and just below the client area. Every instruction, stack map
 * frame and local slot is emitted by hand, so each frame must match the locals and stack live at
 * its label.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Weaver extension with one override; the base class decides which class nodes are passed to
 * weave.
 */
public class FixScrolledCompositeLayout extends AbstractWeaverExtension {

    /**
     * Edits the given tree in place and returns nothing. If the class has no layout(Composite,
     * boolean) method, or already has _layout, the class is left exactly as it was.
     */
    @Override
    protected void weave(ClassNode classNode) {
        // Makes weaving idempotent. Without this check, a second run would rename the generated
        // layout to _layout as well, leaving two _layout methods with the same descriptor and
        // adding a third layout body.
        if (findMethod(classNode, "_layout", "(Lorg/eclipse/swt/widgets/Composite;Z)V") != null) {
            return; // seems to already be patched
        }

        // The lookup matches both name and descriptor, so an overload with another signature is
        // never renamed.
        MethodNode layout = findMethod(classNode, "layout", "(Lorg/eclipse/swt/widgets/Composite;Z)V");
        if (layout != null) {
            // Renaming frees the name layout for the generated method and keeps the existing body
            // in the class under _layout. The generated code below never calls it.
            layout.name = "_layout";
            // Access 0 makes the renamed method package-private and non-static, with no other
            // flags.
            layout.access = 0;

            // keep the original method as _layout and emit a replacement layout method
            MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PROTECTED, "layout",
                    "(Lorg/eclipse/swt/widgets/Composite;Z)V", null,
                    null);
            // Local slots used below: 0 this, 1 composite, 2 flushCache (never read), 3 sc, 4
            // hBar, 5 vBar, 6 contentRect, 7 hVisible, 8 vVisible, 9 hostRect, 10 gc. Slots 11–13
            // serve the horizontal section first and are reused by the vertical section.
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(57, l0);
            // Re-entry guard. While inLayout is true, from its set just before the bounds work to
            // its clear at the end, any further call returns at once without touching the widgets.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/custom/ScrolledCompositeLayout", "inLayout",
                    "Z");
            Label l1 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l1);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLineNumber(58, l2);
            mv.visitInsn(Opcodes.RETURN);
            mv.visitLabel(l1);
            mv.visitLineNumber(59, l1);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The composite argument must be a ScrolledComposite; any other type makes the cast
            // throw ClassCastException before any state changes.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/custom/ScrolledComposite");
            mv.visitVarInsn(Opcodes.ASTORE, 3);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(60, l3);
            // With no content control, the method returns before setting inLayout, so nothing
            // stays locked.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content",
                    "Lorg/eclipse/swt/widgets/Control;");
            Label l4 = new Label();
            mv.visitJumpInsn(Opcodes.IFNONNULL, l4);
            Label l5 = new Label();
            mv.visitLabel(l5);
            mv.visitLineNumber(61, l5);
            mv.visitInsn(Opcodes.RETURN);
            mv.visitLabel(l4);
            mv.visitLineNumber(62, l4);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/custom/ScrolledComposite" }, 0,
                    null);
            // Either bar may be null. Every later use of hBar or vBar is guarded by a null check.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getHorizontalBar",
                    "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 4);
            Label l6 = new Label();
            mv.visitLabel(l6);
            mv.visitLineNumber(63, l6);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getVerticalBar",
                    "()Lorg/eclipse/swt/widgets/ScrollBar;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 5);
            Label l7 = new Label();
            mv.visitLabel(l7);
            mv.visitLineNumber(64, l7);
            // Early exit when a live horizontal bar is at least as tall as the composite. For
            // example, a bar 17 high in a composite 10 high gives 17 >= 10, so the method returns.
            // A null or disposed bar skips the test.
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            Label l8 = new Label();
            mv.visitJumpInsn(Opcodes.IFNULL, l8);
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "isDisposed", "()Z",
                    false);
            mv.visitJumpInsn(Opcodes.IFNE, l8);
            Label l9 = new Label();
            mv.visitLabel(l9);
            mv.visitLineNumber(65, l9);
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "getSize",
                    "()Lorg/eclipse/swt/graphics/Point;", false);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "y", "I");
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getSize",
                    "()Lorg/eclipse/swt/graphics/Point;", false);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "y", "I");
            mv.visitJumpInsn(Opcodes.IF_ICMPLT, l8);
            Label l10 = new Label();
            mv.visitLabel(l10);
            mv.visitLineNumber(66, l10);
            mv.visitInsn(Opcodes.RETURN);
            mv.visitLabel(l8);
            mv.visitLineNumber(69, l8);
            // Frame at the join after the horizontal test: slots 4 and 5 are appended as ScrollBar
            // on top of the frame that already holds sc in slot 3.
            mv.visitFrame(Opcodes.F_APPEND, 2,
                    new Object[] { "org/eclipse/swt/widgets/ScrollBar", "org/eclipse/swt/widgets/ScrollBar" }, 0,
                    null);
            // Mirror of the horizontal test using widths. A live vertical bar at least as wide as
            // the composite ends the call before any layout work.
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            Label l11 = new Label();
            mv.visitJumpInsn(Opcodes.IFNULL, l11);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "isDisposed", "()Z",
                    false);
            mv.visitJumpInsn(Opcodes.IFNE, l11);
            Label l12 = new Label();
            mv.visitLabel(l12);
            mv.visitLineNumber(70, l12);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "getSize",
                    "()Lorg/eclipse/swt/graphics/Point;", false);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getSize",
                    "()Lorg/eclipse/swt/graphics/Point;", false);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
            mv.visitJumpInsn(Opcodes.IF_ICMPLT, l11);
            Label l13 = new Label();
            mv.visitLabel(l13);
            mv.visitLineNumber(71, l13);
            mv.visitInsn(Opcodes.RETURN);
            mv.visitLabel(l11);
            mv.visitLineNumber(74, l11);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // From here to the final clear, inLayout stays true. No return sits between the two
            // writes, so a normal run always resets it.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitInsn(Opcodes.ICONST_1);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/custom/ScrolledCompositeLayout", "inLayout", "Z");
            Label l14 = new Label();
            mv.visitLabel(l14);
            mv.visitLineNumber(75, l14);
            // contentRect starts as the content's current bounds. It is then mutated (size by the
            // expand flags, x and y by the bar selections) and written back to the content at the
            // end.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content",
                    "Lorg/eclipse/swt/widgets/Control;");
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "getBounds",
                    "()Lorg/eclipse/swt/graphics/Rectangle;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 6);
            Label l15 = new Label();
            mv.visitLabel(l15);
            mv.visitLineNumber(76, l15);
            // Visibility is decided in two passes. Horizontal is asked first with false, then
            // vertical with the horizontal result.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "needHScroll",
                    "(Lorg/eclipse/swt/graphics/Rectangle;Z)Z", false);
            mv.visitVarInsn(Opcodes.ISTORE, 7);
            Label l16 = new Label();
            mv.visitLabel(l16);
            mv.visitLineNumber(77, l16);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitVarInsn(Opcodes.ILOAD, 7);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "needVScroll",
                    "(Lorg/eclipse/swt/graphics/Rectangle;Z)Z", false);
            mv.visitVarInsn(Opcodes.ISTORE, 8);
            Label l17 = new Label();
            mv.visitLabel(l17);
            mv.visitLineNumber(78, l17);
            // The horizontal need is asked again only when horizontal was false and vertical is
            // true. It is passed vVisible, so showing the vertical bar can turn the horizontal bar
            // on; the vertical answer is not re-asked.
            mv.visitVarInsn(Opcodes.ILOAD, 7);
            Label l18 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l18);
            mv.visitVarInsn(Opcodes.ILOAD, 8);
            mv.visitJumpInsn(Opcodes.IFEQ, l18);
            Label l19 = new Label();
            mv.visitLabel(l19);
            mv.visitLineNumber(79, l19);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitVarInsn(Opcodes.ILOAD, 8);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "needHScroll",
                    "(Lorg/eclipse/swt/graphics/Rectangle;Z)Z", false);
            mv.visitVarInsn(Opcodes.ISTORE, 7);
            mv.visitLabel(l18);
            mv.visitLineNumber(80, l18);
            mv.visitFrame(Opcodes.F_APPEND, 3,
                    new Object[] { "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER, Opcodes.INTEGER }, 0,
                    null);
            // Visibility is applied only to non-null bars. Unlike the early-exit tests, disposal
            // is not checked here.
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            Label l20 = new Label();
            mv.visitJumpInsn(Opcodes.IFNULL, l20);
            Label l21 = new Label();
            mv.visitLabel(l21);
            mv.visitLineNumber(81, l21);
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitVarInsn(Opcodes.ILOAD, 7);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setVisible", "(Z)V",
                    false);
            mv.visitLabel(l20);
            mv.visitLineNumber(82, l20);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            Label l22 = new Label();
            mv.visitJumpInsn(Opcodes.IFNULL, l22);
            Label l23 = new Label();
            mv.visitLabel(l23);
            mv.visitLineNumber(83, l23);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitVarInsn(Opcodes.ILOAD, 8);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setVisible", "(Z)V",
                    false);
            mv.visitLabel(l22);
            mv.visitLineNumber(84, l22);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // hostRect is read after both setVisible calls, so it reflects the bar visibility just
            // chosen. Its width and height drive the expansion, the thumbs, the page increments
            // and the flat bar placement.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite", "getClientArea",
                    "()Lorg/eclipse/swt/graphics/Rectangle;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 9);
            Label l24 = new Label();
            mv.visitLabel(l24);
            mv.visitLineNumber(85, l24);
            // With expandHorizontal, the content width becomes max(minWidth, client width). For
            // example, minWidth 300 and client 500 give 500, and minWidth 700 gives 700. The
            // content's own previous width is discarded.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "expandHorizontal",
                    "Z");
            Label l25 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l25);
            Label l26 = new Label();
            mv.visitLabel(l26);
            mv.visitLineNumber(86, l26);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "minWidth",
                    "I");
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "max", "(II)I", false);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitLabel(l25);
            mv.visitLineNumber(88, l25);
            // Frame appends hostRect in slot 9. This must match the join whether or not the
            // expandHorizontal branch ran.
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/graphics/Rectangle" }, 0,
                    null);
            // Same rule for height with expandVertical and minHeight, for example minHeight 200
            // and client 300 give 300.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "expandVertical",
                    "Z");
            Label l27 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l27);
            Label l28 = new Label();
            mv.visitLabel(l28);
            mv.visitLineNumber(89, l28);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "minHeight",
                    "I");
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "max", "(II)I", false);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitLabel(l27);
            mv.visitLineNumber(92, l27);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The GC is opened on sc only to read font metrics for the scroll increments. No
            // return lies between here and its dispose, so every path that creates it also
            // disposes it.
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/GC");
            mv.visitInsn(Opcodes.DUP);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/GC", "<init>",
                    "(Lorg/eclipse/swt/graphics/Drawable;)V", false);
            mv.visitVarInsn(Opcodes.ASTORE, 10);
            Label l29 = new Label();
            mv.visitLabel(l29);
            mv.visitLineNumber(93, l29);
            // Without a horizontal bar, the whole horizontal section, including the flat bar
            // placement, is skipped and control jumps to the vertical section.
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            Label l30 = new Label();
            mv.visitJumpInsn(Opcodes.IFNULL, l30);
            Label l31 = new Label();
            mv.visitLabel(l31);
            mv.visitLineNumber(94, l31);
            // Range setup. With content 800 wide and client 500 wide, the maximum is 800, the
            // thumb is min(800, 500) = 500 and the page increment is 500.
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setMaximum", "(I)V",
                    false);
            Label l32 = new Label();
            mv.visitLabel(l32);
            mv.visitLineNumber(95, l32);
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setThumb", "(I)V",
                    false);
            Label l33 = new Label();
            mv.visitLabel(l33);
            mv.visitLineNumber(96, l33);
            // One horizontal step equals the average character width of the GC's font.
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitVarInsn(Opcodes.ALOAD, 10);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "getFontMetrics",
                    "()Lorg/eclipse/swt/graphics/FontMetrics;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/FontMetrics", "getAverageCharWidth",
                    "()I", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setIncrement", "(I)V",
                    false);
            Label l34 = new Label();
            mv.visitLabel(l34);
            mv.visitLineNumber(97, l34);
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setPageIncrement",
                    "(I)V", false);
            Label l35 = new Label();
            mv.visitLabel(l35);
            mv.visitLineNumber(98, l35);
            // hPage is how far the content overhangs the client area, for example 800 - 500 = 300.
            // It is negative when the content is narrower.
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitInsn(Opcodes.ISUB);
            mv.visitVarInsn(Opcodes.ISTORE, 11);
            Label l36 = new Label();
            mv.visitLabel(l36);
            mv.visitLineNumber(99, l36);
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "getSelection",
                    "()I", false);
            mv.visitVarInsn(Opcodes.ISTORE, 12);
            Label l37 = new Label();
            mv.visitLabel(l37);
            mv.visitLineNumber(100, l37);
            // contentRect.x is rewritten only when the selection is at least hPage. A selection of
            // 100 against hPage 300 jumps past, so x keeps the content's current value. A
            // selection of 350 gives x = -350.
            mv.visitVarInsn(Opcodes.ILOAD, 12);
            mv.visitVarInsn(Opcodes.ILOAD, 11);
            Label l38 = new Label();
            mv.visitJumpInsn(Opcodes.IF_ICMPLT, l38);
            Label l39 = new Label();
            mv.visitLabel(l39);
            mv.visitLineNumber(101, l39);
            mv.visitVarInsn(Opcodes.ILOAD, 11);
            Label l40 = new Label();
            // When the content is no wider than the client, the selection is forced to 0. For
            // example, 400 - 600 gives hPage -200, any selection from 0 up passes the first test,
            // selection becomes 0 and x ends at 0.
            mv.visitJumpInsn(Opcodes.IFGT, l40);
            Label l41 = new Label();
            mv.visitLabel(l41);
            mv.visitLineNumber(102, l41);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, 12);
            Label l42 = new Label();
            mv.visitLabel(l42);
            mv.visitLineNumber(103, l42);
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setSelection",
                    "(I)V", false);
            mv.visitLabel(l40);
            mv.visitLineNumber(105, l40);
            // Frame appends gc, hPage and hSelection (slots 10–12). It is reached both from the
            // reset branch and from the direct IFGT jump.
            mv.visitFrame(Opcodes.F_APPEND, 3,
                    new Object[] { "org/eclipse/swt/graphics/GC", Opcodes.INTEGER, Opcodes.INTEGER }, 0, null);
            // The content is shifted left by the selection, so scrolling moves its origin to
            // negative x.
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitVarInsn(Opcodes.ILOAD, 12);
            mv.visitInsn(Opcodes.INEG);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Rectangle", "x", "I");
            mv.visitLabel(l38);
            mv.visitLineNumber(107, l38);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The flat horizontal control is positioned only when the native horizontal bar was
            // judged visible.
            mv.visitVarInsn(Opcodes.ILOAD, 7);
            mv.visitJumpInsn(Opcodes.IFEQ, l30);
            Label l43 = new Label();
            mv.visitLabel(l43);
            mv.visitLineNumber(108, l43);
            // fhBar is placed at x 0, y equal to the client height, with the client width as its
            // width and the constant 6 as its height. A 500 by 300 client gives bounds (0, 300,
            // 500, 6). A null or disposed control is skipped.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite",
                    "getFlatHorizontalScrollbar", "()Lorg/eclipse/swt/widgets/Control;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 13);
            Label l44 = new Label();
            mv.visitLabel(l44);
            mv.visitLineNumber(109, l44);
            mv.visitVarInsn(Opcodes.ALOAD, 13);
            mv.visitJumpInsn(Opcodes.IFNULL, l30);
            mv.visitVarInsn(Opcodes.ALOAD, 13);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "isDisposed", "()Z",
                    false);
            mv.visitJumpInsn(Opcodes.IFNE, l30);
            Label l45 = new Label();
            mv.visitLabel(l45);
            mv.visitLineNumber(110, l45);
            mv.visitVarInsn(Opcodes.ALOAD, 13);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitIntInsn(Opcodes.BIPUSH, 6);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "setBounds", "(IIII)V",
                    false);
            mv.visitLabel(l30);
            mv.visitLineNumber(114, l30);
            // F_CHOP 2 drops hPage and hSelection, since this label is reached from paths where
            // slots 11–13 were never assigned. Only slots 0–10 are live here.
            mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
            // Vertical mirror of the horizontal section: maximum is the content height, thumb is
            // min(content, client) height and page increment is the client height.
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            Label l46 = new Label();
            mv.visitJumpInsn(Opcodes.IFNULL, l46);
            Label l47 = new Label();
            mv.visitLabel(l47);
            mv.visitLineNumber(115, l47);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setMaximum", "(I)V",
                    false);
            Label l48 = new Label();
            mv.visitLabel(l48);
            mv.visitLineNumber(116, l48);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setThumb", "(I)V",
                    false);
            Label l49 = new Label();
            mv.visitLabel(l49);
            mv.visitLineNumber(117, l49);
            // One vertical step equals the font height from the GC, not the average character
            // width used horizontally.
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitVarInsn(Opcodes.ALOAD, 10);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "getFontMetrics",
                    "()Lorg/eclipse/swt/graphics/FontMetrics;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/FontMetrics", "getHeight",
                    "()I", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setIncrement", "(I)V",
                    false);
            Label l50 = new Label();
            mv.visitLabel(l50);
            mv.visitLineNumber(118, l50);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setPageIncrement",
                    "(I)V", false);
            Label l51 = new Label();
            mv.visitLabel(l51);
            mv.visitLineNumber(119, l51);
            // vPage is the vertical overhang, for example content 900 and client 300 give 600. It
            // reuses slot 11.
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            mv.visitInsn(Opcodes.ISUB);
            mv.visitVarInsn(Opcodes.ISTORE, 11);
            Label l52 = new Label();
            mv.visitLabel(l52);
            mv.visitLineNumber(120, l52);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "getSelection",
                    "()I", false);
            mv.visitVarInsn(Opcodes.ISTORE, 12);
            Label l53 = new Label();
            mv.visitLabel(l53);
            mv.visitLineNumber(121, l53);
            // Same selection rule on y. A selection of at least vPage sets y = -selection, a
            // selection below vPage leaves y as it was, and a non-positive vPage forces the
            // selection and y to 0.
            mv.visitVarInsn(Opcodes.ILOAD, 12);
            mv.visitVarInsn(Opcodes.ILOAD, 11);
            Label l54 = new Label();
            mv.visitJumpInsn(Opcodes.IF_ICMPLT, l54);
            Label l55 = new Label();
            mv.visitLabel(l55);
            mv.visitLineNumber(122, l55);
            mv.visitVarInsn(Opcodes.ILOAD, 11);
            Label l56 = new Label();
            mv.visitJumpInsn(Opcodes.IFGT, l56);
            Label l57 = new Label();
            mv.visitLabel(l57);
            mv.visitLineNumber(123, l57);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, 12);
            Label l58 = new Label();
            mv.visitLabel(l58);
            mv.visitLineNumber(124, l58);
            mv.visitVarInsn(Opcodes.ALOAD, 5);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/ScrollBar", "setSelection",
                    "(I)V", false);
            mv.visitLabel(l56);
            mv.visitLineNumber(126, l56);
            // Frame appends vPage and vSelection in slots 11 and 12, rebuilding what the earlier
            // chop removed.
            mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { Opcodes.INTEGER, Opcodes.INTEGER }, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitVarInsn(Opcodes.ILOAD, 12);
            mv.visitInsn(Opcodes.INEG);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Rectangle", "y", "I");
            mv.visitLabel(l54);
            mv.visitLineNumber(128, l54);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The flat vertical control is positioned only when vVisible is true.
            mv.visitVarInsn(Opcodes.ILOAD, 8);
            mv.visitJumpInsn(Opcodes.IFEQ, l46);
            Label l59 = new Label();
            mv.visitLabel(l59);
            mv.visitLineNumber(129, l59);
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/custom/ScrolledComposite",
                    "getFlatVerticalScrollbar", "()Lorg/eclipse/swt/widgets/Control;", false);
            mv.visitVarInsn(Opcodes.ASTORE, 13);
            Label l60 = new Label();
            mv.visitLabel(l60);
            mv.visitLineNumber(130, l60);
            mv.visitVarInsn(Opcodes.ALOAD, 13);
            mv.visitJumpInsn(Opcodes.IFNULL, l46);
            mv.visitVarInsn(Opcodes.ALOAD, 13);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "isDisposed", "()Z",
                    false);
            mv.visitJumpInsn(Opcodes.IFNE, l46);
            Label l61 = new Label();
            mv.visitLabel(l61);
            mv.visitLineNumber(131, l61);
            // fvBar is placed at x equal to the client width, y 0, width 6 and height of the
            // client height plus 6 when hVisible is true. A 500 by 300 client with both bars gives
            // (500, 0, 6, 306), so it also covers the corner square beside the flat horizontal
            // control.
            mv.visitVarInsn(Opcodes.ALOAD, 13);
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitIntInsn(Opcodes.BIPUSH, 6);
            mv.visitVarInsn(Opcodes.ALOAD, 9);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
            // The hVisible ? 6 : 0 term is built with two branches while five values wait on the
            // stack (fvBar, width, 0, 6, height). The compact frame kinds cannot describe more
            // than one stack item, so both join points need full frames.
            mv.visitVarInsn(Opcodes.ILOAD, 7);
            Label labelSkipFill = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, labelSkipFill);
            mv.visitIntInsn(Opcodes.BIPUSH, 6);
            Label labelEndFill = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, labelEndFill);
            mv.visitLabel(labelSkipFill);
            // Full frame for the false branch: all 14 locals and the five stacked operands. It
            // must list slot 13 as Control and slot 2 as the int-typed boolean flushCache.
            mv.visitFrame(Opcodes.F_FULL, 14,
                    new Object[] { "org/eclipse/swt/custom/ScrolledCompositeLayout", "org/eclipse/swt/widgets/Composite",
                            Opcodes.INTEGER, "org/eclipse/swt/custom/ScrolledComposite", "org/eclipse/swt/widgets/ScrollBar",
                            "org/eclipse/swt/widgets/ScrollBar", "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER,
                            Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/graphics/GC",
                            Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/widgets/Control" },
                    5,
                    new Object[] { "org/eclipse/swt/widgets/Control", Opcodes.INTEGER, Opcodes.INTEGER,
                            Opcodes.INTEGER, Opcodes.INTEGER });
            // False branch pushes 0, so the height is the client height alone.
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(labelEndFill);
            // Full frame at the join: the same locals and six stack items, the sixth being 6 or 0.
            // This six-item depth sets the max stack declared at the end.
            mv.visitFrame(Opcodes.F_FULL, 14,
                    new Object[] { "org/eclipse/swt/custom/ScrolledCompositeLayout", "org/eclipse/swt/widgets/Composite",
                            Opcodes.INTEGER, "org/eclipse/swt/custom/ScrolledComposite", "org/eclipse/swt/widgets/ScrollBar",
                            "org/eclipse/swt/widgets/ScrollBar", "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER,
                            Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", "org/eclipse/swt/graphics/GC",
                            Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/widgets/Control" },
                    6,
                    new Object[] { "org/eclipse/swt/widgets/Control", Opcodes.INTEGER, Opcodes.INTEGER,
                            Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER });
            // IADD folds the extra 0 or 6 into the height, leaving the receiver and four ints for
            // setBounds.
            mv.visitInsn(Opcodes.IADD);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "setBounds", "(IIII)V",
                    false);
            mv.visitLabel(l46);
            mv.visitLineNumber(134, l46);
            // F_CHOP 3 removes slots 11–13 relative to the last full frame. Both the skip jumps
            // and the fall-through from setBounds meet here with only slots 0–10 live.
            mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
            // Disposes the GC created above; it is not used after this point.
            mv.visitVarInsn(Opcodes.ALOAD, 10);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "dispose", "()V", false);
            Label l62 = new Label();
            mv.visitLabel(l62);
            mv.visitLineNumber(136, l62);
            // Applies the computed size and the negative scroll offsets to the content in one
            // setBounds call.
            mv.visitVarInsn(Opcodes.ALOAD, 3);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/custom/ScrolledComposite", "content",
                    "Lorg/eclipse/swt/widgets/Control;");
            mv.visitVarInsn(Opcodes.ALOAD, 6);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "setBounds",
                    "(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
            Label l63 = new Label();
            mv.visitLabel(l63);
            mv.visitLineNumber(137, l63);
            // Clears the re-entry guard so later layout requests run again.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/custom/ScrolledCompositeLayout", "inLayout", "Z");
            Label l64 = new Label();
            mv.visitLabel(l64);
            mv.visitLineNumber(138, l64);
            mv.visitInsn(Opcodes.RETURN);
            Label l65 = new Label();
            mv.visitLabel(l65);
            // Debug local table only. Its ranges show the slot reuse: hPage, hSelection and fhBar
            // end at the horizontal section's exit, and vPage, vSelection and fvBar at the
            // vertical one's.
            mv.visitLocalVariable("this", "Lorg/eclipse/swt/custom/ScrolledCompositeLayout;", null, l0, l65,
                    0);
            mv.visitLocalVariable("composite", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l65, 1);
            mv.visitLocalVariable("flushCache", "Z", null, l0, l65, 2);
            mv.visitLocalVariable("sc", "Lorg/eclipse/swt/custom/ScrolledComposite;", null, l3, l65, 3);
            mv.visitLocalVariable("hBar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l6, l65, 4);
            mv.visitLocalVariable("vBar", "Lorg/eclipse/swt/widgets/ScrollBar;", null, l7, l65, 5);
            mv.visitLocalVariable("contentRect", "Lorg/eclipse/swt/graphics/Rectangle;", null, l15, l65,
                    6);
            mv.visitLocalVariable("hVisible", "Z", null, l16, l65, 7);
            mv.visitLocalVariable("vVisible", "Z", null, l17, l65, 8);
            mv.visitLocalVariable("hostRect", "Lorg/eclipse/swt/graphics/Rectangle;", null, l24, l65, 9);
            mv.visitLocalVariable("gc", "Lorg/eclipse/swt/graphics/GC;", null, l29, l65, 10);
            mv.visitLocalVariable("hPage", "I", null, l36, l30, 11);
            mv.visitLocalVariable("hSelection", "I", null, l37, l30, 12);
            mv.visitLocalVariable("fhBar", "Lorg/eclipse/swt/widgets/Control;", null, l44, l30, 13);
            mv.visitLocalVariable("vPage", "I", null, l52, l46, 11);
            mv.visitLocalVariable("vSelection", "I", null, l53, l46, 12);
            mv.visitLocalVariable("fvBar", "Lorg/eclipse/swt/widgets/Control;", null, l60, l46, 13);
            // Max stack 6 comes from the ternary join before the vertical setBounds, and max
            // locals 14 covers slots 0–13. Adding a local or deepening the stack requires updating
            // these values and the frames.
            mv.visitMaxs(6, 14);
            // Ends the method. ClassNode.visitMethod has already added the new MethodNode to the
            // class's method list next to the renamed _layout.
            mv.visitEnd();
        }
    }
}

/*
 * Rewrites the bytecode of the class org/eclipse/swt/widgets/TreeItem. weave first checks for a
 * marker field named weaverBreaker and adds it if absent. It then looks for getBounds with
 * descriptor (IZZZZZJ)RECT and, if found, removes it and emits a replacement body instruction by
 * instruction through an ASM MethodVisitor. The emitted method computes a win32 RECT for an item's
 * text and/or image in one column. It queries the native tree and header controls, measures text
 * with DrawText, and clamps the result against header edges and grid lines. Frames, local-variable
 * slots and max values are all written by hand, so any change to the emitted instructions must
 * keep them consistent.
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
 * Extends AbstractWeaverExtension, whose weave hook receives a parsed ClassNode. The class holds
 * no state of its own, and every change it makes is written straight into the node passed in. The
 * emitted body reads TreeItem fields through this, so it only fits that class.
 */
public class FixTreeItemHiDPI extends AbstractWeaverExtension {

    /**
     * Works in three steps whose order matters: check for the marker, add the marker, then swap
     * getBounds. The marker is added before the method lookup, so a class without a matching
     * getBounds still gains the field and is otherwise left as it was. A second call on an already
     * processed node returns at the first check and never emits a second copy of the method.
     */
    @Override
    protected void weave(ClassNode classNode) {
        // marker to indicate that we already weaved
        if (findField(classNode, "weaverBreaker", "Z") != null)  //$NON-NLS-1$ //$NON-NLS-2$
            return;
        // The marker is a package-private boolean instance field (access 0, descriptor Z) with no
        // signature and no constant value. Only its presence matters, since nothing in the emitted
        // body reads it. visitEnd follows at once because no annotations or attributes are
        // attached to the field.
        FieldVisitor fv = classNode.visitField(0, "weaverBreaker", "Z", null, null); //$NON-NLS-1$ //$NON-NLS-2$
        fv.visitEnd();
        // The lookup matches the exact descriptor: an int, five booleans and a long, returning
        // org.eclipse.swt.internal.win32.RECT. If getBounds exists only with another parameter
        // list, methodNode is null and no method is touched.
        MethodNode methodNode = findMethod(classNode,
                "getBounds", "(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;"); //$NON-NLS-1$ //$NON-NLS-2$
        if (methodNode != null) {
            // replace TreeItem.getBounds with a rewritten copy
            removeMethod(classNode, "getBounds", "(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;"); //$NON-NLS-1$ //$NON-NLS-2$
            // Access 0 makes the replacement package-private and non-static, whatever flags the
            // removed method carried, so slot 0 holds this. Per the local-variable table at the
            // end, the parameters take slots 1 to 8: index (int) in 1, then getText, getImage,
            // fullText, fullImage and clip in 2 to 6, then the long hDC in 7 and 8. No exceptions
            // are declared.
            MethodVisitor mv = classNode.visitMethod(0, "getBounds",
                    "(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", null, //$NON-NLS-1$
                    null);
            // The visitLineNumber calls below only attach debug positions to labels for stack
            // traces and do not change behaviour. Most of their labels are also jump targets or
            // local-variable range bounds, however, so the visitLabel calls must stay.
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(468, l0);
            // Entry guard: if getText (slot 2) and getImage (slot 3) are both false, neither IFNE
            // jumps and the method returns a new RECT from its no-argument constructor. Each early
            // exit in this body allocates its own RECT rather than sharing one.
            mv.visitVarInsn(Opcodes.ILOAD, 2);
            Label l1 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l1);
            mv.visitVarInsn(Opcodes.ILOAD, 3);
            mv.visitJumpInsn(Opcodes.IFNE, l1);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLineNumber(469, l2);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitLabel(l1);
            mv.visitLineNumber(470, l1);
            // From here on the body declares its stack map frames explicitly. Each visitFrame
            // states how locals and stack differ from the previously declared frame. F_SAME at l1
            // says only the parameters are live and the stack is empty. Adding instructions or
            // locals means updating the neighbouring frames to match.
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            // The tree's native handle is read once from parent.handle and kept in slots 9 and 10,
            // since a long takes two slots. Every later native call on the tree uses this copy.
            mv.visitVarInsn(Opcodes.LSTORE, 9);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(471, l3);
            // The following block runs only if three conditions all hold: the parent's style has
            // bit 0x10000000 clear, the item's cached field is false, and the parent's painted
            // field is false. If any one of them fails, control jumps straight to l4. Example: a
            // style of 0x10000800 ANDed with 0x10000000 is non-zero, so the block is skipped.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLdcInsn(new Integer(0x10000000));
            mv.visitInsn(Opcodes.IAND);
            Label l4 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l4);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "cached", "Z"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitJumpInsn(Opcodes.IFNE, l4);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Tree", "painted", "Z"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitJumpInsn(Opcodes.IFNE, l4);
            Label l5 = new Label();
            mv.visitLabel(l5);
            mv.visitLineNumber(472, l5);
            // A TVITEM is built in slot 11 with mask 17, the item's handle in hItem and -1 in
            // pszText, then sent to the tree. Slot 11 is reused for firstColumn after l4, which
            // the local table permits because tvItem's range ends at l4.
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/TVITEM"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/TVITEM", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ASTORE, 11);
            Label l6 = new Label();
            mv.visitLabel(l6);
            mv.visitLineNumber(473, l6);
            mv.visitVarInsn(Opcodes.ALOAD, 11);
            mv.visitIntInsn(Opcodes.BIPUSH, 17);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/TVITEM", "mask", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            Label l7 = new Label();
            mv.visitLabel(l7);
            mv.visitLineNumber(474, l7);
            mv.visitVarInsn(Opcodes.ALOAD, 11);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "handle", //$NON-NLS-1$ //$NON-NLS-2$
                    "J"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/TVITEM", "hItem", //$NON-NLS-1$ //$NON-NLS-2$
                    "J"); //$NON-NLS-1$
            Label l8 = new Label();
            mv.visitLabel(l8);
            mv.visitLineNumber(475, l8);
            mv.visitVarInsn(Opcodes.ALOAD, 11);
            mv.visitLdcInsn(new Long(-1L));
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/TVITEM", //$NON-NLS-1$
                    "pszText", "J"); //$NON-NLS-1$ //$NON-NLS-2$
            Label l9 = new Label();
            mv.visitLabel(l9);
            mv.visitLineNumber(476, l9);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            // parent.ignoreCustomDraw is set true immediately before the SendMessage call and
            // false immediately after it. The flag is therefore on only while that one native call
            // runs, and this order (set, send, clear) must be kept.
            mv.visitInsn(Opcodes.ICONST_1);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreCustomDraw", //$NON-NLS-1$ //$NON-NLS-2$
                    "Z"); //$NON-NLS-1$
            Label l10 = new Label();
            mv.visitLabel(l10);
            mv.visitLineNumber(477, l10);
            mv.visitVarInsn(Opcodes.LLOAD, 9);
            // Unlike the literal message numbers used later, TVM_SETITEM is read from the static
            // field on OS at run time. The long result of SendMessage is dropped with POP2, which
            // removes both stack words of a long.
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/internal/win32/OS", "TVM_SETITEM", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitVarInsn(Opcodes.ALOAD, 11);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JIJLorg/eclipse/swt/internal/win32/TVITEM;)J", false); //$NON-NLS-1$
            mv.visitInsn(Opcodes.POP2);
            Label l11 = new Label();
            mv.visitLabel(l11);
            mv.visitLineNumber(478, l11);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreCustomDraw", //$NON-NLS-1$ //$NON-NLS-2$
                    "Z"); //$NON-NLS-1$
            mv.visitLabel(l4);
            mv.visitLineNumber(480, l4);
            // F_APPEND adds one LONG, hwnd in slot 9, to the frame. tvItem is not part of it,
            // because l4 is also reached by the jumps that skip the block, and on those paths slot
            // 11 was never written.
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.LONG }, 0, null);
            // Sets firstColumn (slot 11) to index == 0, using two branches that push 1 or 0. The
            // value is replaced below when a header exists. Example: index 0 takes no jump and
            // stores 1; index 2 jumps to l12 and stores 0. ISTORE 11 makes slot 11 an int from
            // here on.
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            Label l12 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l12);
            mv.visitInsn(Opcodes.ICONST_1);
            Label l13 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l13);
            mv.visitLabel(l12);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(l13);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
            mv.visitVarInsn(Opcodes.ISTORE, 11);
            Label l14 = new Label();
            mv.visitLabel(l14);
            mv.visitLineNumber(481, l14);
            // columnCount starts at 0 and only takes the parent's columnCount when a header handle
            // exists. Later code relies on this: a zero columnCount sends every non-first column
            // to an empty-RECT return.
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, 12);
            Label l15 = new Label();
            mv.visitLabel(l15);
            mv.visitLineNumber(482, l15);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", //$NON-NLS-1$ //$NON-NLS-2$
                    "J"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.LSTORE, 13);
            Label l16 = new Label();
            mv.visitLabel(l16);
            mv.visitLineNumber(483, l16);
            // When hwndHeader (slots 13 and 14) is non-zero, columnCount is copied from the parent
            // and firstColumn is recomputed as index == SendMessage(hwndHeader, 4623, 0, 0). index
            // is widened with I2L and pushed before the call's arguments, so after the call the
            // two longs lie next to each other for LCMP. Example: index 1 with a result of 1 gives
            // LCMP 0, no jump, and firstColumn 1.
            mv.visitVarInsn(Opcodes.LLOAD, 13);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCMP);
            Label l17 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l17);
            Label l18 = new Label();
            mv.visitLabel(l18);
            mv.visitLineNumber(484, l18);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ISTORE, 12);
            Label l19 = new Label();
            mv.visitLabel(l19);
            mv.visitLineNumber(485, l19);
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            mv.visitInsn(Opcodes.I2L);
            mv.visitVarInsn(Opcodes.LLOAD, 13);
            mv.visitIntInsn(Opcodes.SIPUSH, 4623);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JIJJ)J", false); //$NON-NLS-1$
            mv.visitInsn(Opcodes.LCMP);
            Label l20 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l20);
            mv.visitInsn(Opcodes.ICONST_1);
            Label l21 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l21);
            mv.visitLabel(l20);
            // This F_APPEND records three new locals at once: firstColumn and columnCount as
            // INTEGER and hwndHeader as LONG. The F_SAME1 frame that follows has the same locals,
            // plus the pushed 0 or 1 on the stack.
            mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] { Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.LONG }, 0, null);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(l21);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
            mv.visitVarInsn(Opcodes.ISTORE, 11);
            mv.visitLabel(l17);
            mv.visitLineNumber(487, l17);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // rect in slot 15 is the object that gets filled and finally returned on every path
            // that gets past the early exits.
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ASTORE, 15);
            Label l22 = new Label();
            mv.visitLabel(l22);
            mv.visitLineNumber(488, l22);
            mv.visitVarInsn(Opcodes.ILOAD, 11);
            Label l23 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l23);
            Label l24 = new Label();
            mv.visitLabel(l24);
            mv.visitLineNumber(489, l24);
            // full (slot 16) is 1 only when columnCount is 0 and getText, getImage, fullText and
            // fullImage are all true. Any false condition jumps to l25, which stores 0. Example:
            // columnCount 0 with all four flags true stores 1, while the same flags with
            // columnCount 3 store 0.
            mv.visitVarInsn(Opcodes.ILOAD, 12);
            Label l25 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l25);
            mv.visitVarInsn(Opcodes.ILOAD, 2);
            mv.visitJumpInsn(Opcodes.IFEQ, l25);
            mv.visitVarInsn(Opcodes.ILOAD, 3);
            mv.visitJumpInsn(Opcodes.IFEQ, l25);
            mv.visitVarInsn(Opcodes.ILOAD, 4);
            mv.visitJumpInsn(Opcodes.IFEQ, l25);
            mv.visitVarInsn(Opcodes.ILOAD, 5);
            mv.visitJumpInsn(Opcodes.IFEQ, l25);
            mv.visitInsn(Opcodes.ICONST_1);
            Label l26 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l26);
            mv.visitLabel(l25);
            // The frame at l25 appends rect (slot 15) as a RECT. full is not yet stored at this
            // point, so slot 16 is absent from this frame.
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/internal/win32/RECT" }, 0, null); //$NON-NLS-1$
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(l26);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
            mv.visitVarInsn(Opcodes.ISTORE, 16);
            Label l27 = new Label();
            mv.visitLabel(l27);
            mv.visitLineNumber(490, l27);
            // Calls OS.TreeView_GetItemRect(hwnd, handle, rect, !full). The first three arguments
            // are pushed, then the boolean is chosen by branching on full: 0 when full is 1, and 1
            // otherwise. The two F_FULL frames exist because those three arguments are still on
            // the stack at the branch targets. A full frame must list all 14 local entries (longs
            // count once) plus the stack.
            mv.visitVarInsn(Opcodes.LLOAD, 9);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "handle", //$NON-NLS-1$ //$NON-NLS-2$
                    "J"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ILOAD, 16);
            Label l28 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l28);
            mv.visitInsn(Opcodes.ICONST_0);
            Label l29 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l29);
            mv.visitLabel(l28);
            mv.visitFrame(Opcodes.F_FULL, 14,
                    new Object[] { "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, //$NON-NLS-1$
                            Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.LONG, Opcodes.LONG, Opcodes.INTEGER,
                            Opcodes.INTEGER, Opcodes.LONG,
                            "org/eclipse/swt/internal/win32/RECT", //$NON-NLS-1$
                            Opcodes.INTEGER }, 3, new Object[] { Opcodes.LONG, Opcodes.LONG,
                                    "org/eclipse/swt/internal/win32/RECT" }); //$NON-NLS-1$
            mv.visitInsn(Opcodes.ICONST_1);
            mv.visitLabel(l29);
            mv.visitFrame(Opcodes.F_FULL, 14,
                    new Object[] { "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, //$NON-NLS-1$
                            Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.LONG, Opcodes.LONG, Opcodes.INTEGER,
                            Opcodes.INTEGER, Opcodes.LONG,
                            "org/eclipse/swt/internal/win32/RECT", //$NON-NLS-1$
                            Opcodes.INTEGER }, 4, new Object[] { Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", //$NON-NLS-1$
                                    Opcodes.INTEGER });
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "TreeView_GetItemRect", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JJLorg/eclipse/swt/internal/win32/RECT;Z)Z", false); //$NON-NLS-1$
            Label l30 = new Label();
            // A false result ends the method with an empty RECT; otherwise rect now holds the item
            // rectangle reported by the tree control.
            mv.visitJumpInsn(Opcodes.IFNE, l30);
            Label l31 = new Label();
            mv.visitLabel(l31);
            mv.visitLineNumber(491, l31);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitLabel(l30);
            mv.visitLineNumber(493, l30);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Image adjustment for the first column runs only when getImage is true and fullImage
            // is false. The tree is asked SendMessage(hwnd, 4360, 0, 0). A non-zero result moves
            // left by the image width plus 3; a zero result leaves left as it is. In both cases,
            // when getText is false, right is then set so the rectangle covers just the image.
            mv.visitVarInsn(Opcodes.ILOAD, 3);
            Label l32 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l32);
            mv.visitVarInsn(Opcodes.ILOAD, 5);
            mv.visitJumpInsn(Opcodes.IFNE, l32);
            Label l33 = new Label();
            mv.visitLabel(l33);
            mv.visitLineNumber(494, l33);
            mv.visitVarInsn(Opcodes.LLOAD, 9);
            mv.visitIntInsn(Opcodes.SIPUSH, 4360);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JIJJ)J", false); //$NON-NLS-1$
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCMP);
            Label l34 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l34);
            Label l35 = new Label();
            mv.visitLabel(l35);
            mv.visitLineNumber(495, l35);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getImageSize", //$NON-NLS-1$ //$NON-NLS-2$
                    "()Lorg/eclipse/swt/graphics/Point;", false); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ASTORE, 17);
            Label l36 = new Label();
            mv.visitLabel(l36);
            mv.visitLineNumber(496, l36);
            // rect is duplicated so the same object is both read and written: left = left -
            // (size.x + 3). Example: left 40 and an image width of 16 give 40 - 19 = 21. With
            // getText false, right then becomes 21 + 16 = 37.
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitInsn(Opcodes.DUP);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.ICONST_3);
            mv.visitInsn(Opcodes.IADD);
            mv.visitInsn(Opcodes.ISUB);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l37 = new Label();
            mv.visitLabel(l37);
            mv.visitLineNumber(497, l37);
            mv.visitVarInsn(Opcodes.ILOAD, 2);
            mv.visitJumpInsn(Opcodes.IFNE, l32);
            Label l38 = new Label();
            mv.visitLabel(l38);
            mv.visitLineNumber(498, l38);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.IADD);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l39 = new Label();
            mv.visitLabel(l39);
            mv.visitLineNumber(499, l39);
            mv.visitJumpInsn(Opcodes.GOTO, l32);
            mv.visitLabel(l34);
            mv.visitLineNumber(500, l34);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // On the zero-result path with getText false, right is set equal to left, giving a
            // rectangle of zero width.
            mv.visitVarInsn(Opcodes.ILOAD, 2);
            mv.visitJumpInsn(Opcodes.IFNE, l32);
            Label l40 = new Label();
            mv.visitLabel(l40);
            mv.visitLineNumber(501, l40);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitLabel(l32);
            mv.visitLineNumber(504, l32);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Header clamping for the first column needs at least one of fullText, fullImage or
            // clip to be true, and also a non-zero hwndHeader. Otherwise control goes straight to
            // the grid-line step at l42.
            mv.visitVarInsn(Opcodes.ILOAD, 4);
            Label l41 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l41);
            mv.visitVarInsn(Opcodes.ILOAD, 5);
            mv.visitJumpInsn(Opcodes.IFNE, l41);
            mv.visitVarInsn(Opcodes.ILOAD, 6);
            Label l42 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l42);
            mv.visitLabel(l41);
            mv.visitLineNumber(505, l41);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.LLOAD, 13);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCMP);
            mv.visitJumpInsn(Opcodes.IFEQ, l42);
            Label l43 = new Label();
            mv.visitLabel(l43);
            mv.visitLineNumber(506, l43);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ASTORE, 17);
            Label l44 = new Label();
            mv.visitLabel(l44);
            mv.visitLineNumber(507, l44);
            // headerRect (slot 17) is a new RECT. With columns, it is filled by
            // SendMessage(hwndHeader, 4615, index, headerRect), and a zero result returns an empty
            // RECT.
            mv.visitVarInsn(Opcodes.ILOAD, 12);
            Label l45 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l45);
            Label l46 = new Label();
            mv.visitLabel(l46);
            mv.visitLineNumber(508, l46);
            mv.visitVarInsn(Opcodes.LLOAD, 13);
            mv.visitIntInsn(Opcodes.SIPUSH, 4615);
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            mv.visitInsn(Opcodes.I2L);
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JIJLorg/eclipse/swt/internal/win32/RECT;)J", false); //$NON-NLS-1$
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCMP);
            Label l47 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l47);
            Label l48 = new Label();
            mv.visitLabel(l48);
            mv.visitLineNumber(509, l48);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitLabel(l45);
            mv.visitLineNumber(512, l45);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/internal/win32/RECT" }, 0, null); //$NON-NLS-1$
            // Without columns, only headerRect.right is set, from parent.scrollWidth. If that is
            // 0, headerRect is replaced by rect itself, so the copies below become
            // self-assignments. Example: scrollWidth 0 turns rect.right = headerRect.right into no
            // change.
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Tree", "scrollWidth", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l49 = new Label();
            mv.visitLabel(l49);
            mv.visitLineNumber(513, l49);
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitJumpInsn(Opcodes.IFNE, l47);
            Label l50 = new Label();
            mv.visitLabel(l50);
            mv.visitLineNumber(514, l50);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ASTORE, 17);
            mv.visitLabel(l47);
            mv.visitLineNumber(516, l47);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Three independent adjustments run in this order. fullText with clip sets right from
            // headerRect. fullImage sets left from headerRect. clip alone lowers right when
            // headerRect.right is smaller. Example: rect.right 250 and headerRect.right 200 with
            // clip true end at 200.
            mv.visitVarInsn(Opcodes.ILOAD, 4);
            Label l51 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l51);
            mv.visitVarInsn(Opcodes.ILOAD, 6);
            mv.visitJumpInsn(Opcodes.IFEQ, l51);
            Label l52 = new Label();
            mv.visitLabel(l52);
            mv.visitLineNumber(517, l52);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitLabel(l51);
            mv.visitLineNumber(518, l51);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ILOAD, 5);
            Label l53 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l53);
            Label l54 = new Label();
            mv.visitLabel(l54);
            mv.visitLineNumber(519, l54);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitLabel(l53);
            mv.visitLineNumber(520, l53);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ILOAD, 6);
            mv.visitJumpInsn(Opcodes.IFEQ, l42);
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitJumpInsn(Opcodes.IF_ICMPGE, l42);
            Label l55 = new Label();
            mv.visitLabel(l55);
            mv.visitLineNumber(521, l55);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l56 = new Label();
            mv.visitLabel(l56);
            mv.visitLineNumber(525, l56);
            // The first-column branch is complete. This jump skips the other-column branch and
            // joins the shared grid-line step at l42.
            mv.visitJumpInsn(Opcodes.GOTO, l42);
            mv.visitLabel(l23);
            mv.visitLineNumber(526, l23);
            // Other-column branch. F_CHOP 2 drops full and headerRect, leaving the locals as they
            // were when rect was made. An index below 0, or not below columnCount, returns an
            // empty RECT. Example: columnCount 3 accepts 0 to 2 and rejects 3. With no header,
            // columnCount stays 0, so every index reaching here returns.
            mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            Label l57 = new Label();
            mv.visitJumpInsn(Opcodes.IFLT, l57);
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            mv.visitVarInsn(Opcodes.ILOAD, 12);
            Label l58 = new Label();
            mv.visitJumpInsn(Opcodes.IF_ICMPLT, l58);
            mv.visitLabel(l57);
            mv.visitLineNumber(527, l57);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitLabel(l58);
            mv.visitLineNumber(528, l58);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // headerRect reuses slot 16 in this branch. Reaching here implies columnCount is above
            // 0, which only happens when hwndHeader is non-zero, so the header message goes to a
            // real handle. A zero result from the 4615 message returns an empty RECT.
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ASTORE, 16);
            Label l59 = new Label();
            mv.visitLabel(l59);
            mv.visitLineNumber(529, l59);
            mv.visitVarInsn(Opcodes.LLOAD, 13);
            mv.visitIntInsn(Opcodes.SIPUSH, 4615);
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            mv.visitInsn(Opcodes.I2L);
            mv.visitVarInsn(Opcodes.ALOAD, 16);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JIJLorg/eclipse/swt/internal/win32/RECT;)J", false); //$NON-NLS-1$
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCMP);
            Label l60 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l60);
            Label l61 = new Label();
            mv.visitLabel(l61);
            mv.visitLineNumber(530, l61);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitLabel(l60);
            mv.visitLineNumber(532, l60);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/internal/win32/RECT" }, 0, null); //$NON-NLS-1$
            // TreeView_GetItemRect is called with false regardless of the flags. The tree supplies
            // the row's vertical extent, and the horizontal extent is rebuilt from headerRect
            // below. A false result returns an empty RECT.
            mv.visitVarInsn(Opcodes.LLOAD, 9);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "handle", //$NON-NLS-1$ //$NON-NLS-2$
                    "J"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "TreeView_GetItemRect", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JJLorg/eclipse/swt/internal/win32/RECT;Z)Z", false); //$NON-NLS-1$
            Label l62 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l62);
            Label l63 = new Label();
            mv.visitLabel(l63);
            mv.visitLineNumber(533, l63);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitLabel(l62);
            mv.visitLineNumber(535, l62);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // rect.left becomes the column's left edge from the header on every path through this
            // branch.
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 16);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l64 = new Label();
            mv.visitLabel(l64);
            mv.visitLineNumber(536, l64);
            // When fullText, getImage and clip are all true, the rectangle spans the whole column:
            // right = headerRect.right. The image and text measuring that follows is skipped by
            // the jump to l42.
            mv.visitVarInsn(Opcodes.ILOAD, 4);
            Label l65 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l65);
            mv.visitVarInsn(Opcodes.ILOAD, 3);
            mv.visitJumpInsn(Opcodes.IFEQ, l65);
            mv.visitVarInsn(Opcodes.ILOAD, 6);
            mv.visitJumpInsn(Opcodes.IFEQ, l65);
            Label l66 = new Label();
            mv.visitLabel(l66);
            mv.visitLineNumber(537, l66);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 16);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l67 = new Label();
            mv.visitLabel(l67);
            mv.visitLineNumber(538, l67);
            mv.visitJumpInsn(Opcodes.GOTO, l42);
            mv.visitLabel(l65);
            mv.visitLineNumber(539, l65);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // Otherwise right starts at the column's left edge, giving zero width, and grows by
            // the image width and then the text width as each is found. image (slot 17) starts as
            // null.
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 16);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l68 = new Label();
            mv.visitLabel(l68);
            mv.visitLineNumber(540, l68);
            mv.visitInsn(Opcodes.ACONST_NULL);
            mv.visitVarInsn(Opcodes.ASTORE, 17);
            Label l69 = new Label();
            mv.visitLabel(l69);
            mv.visitLineNumber(541, l69);
            // For index 0 the image comes from the image field. For any other index it comes from
            // images[index], and only when the images array is not null; otherwise image stays
            // null.
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            Label l70 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l70);
            Label l71 = new Label();
            mv.visitLabel(l71);
            mv.visitLineNumber(542, l71);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "image", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/graphics/Image;"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ASTORE, 17);
            Label l72 = new Label();
            mv.visitLabel(l72);
            mv.visitLineNumber(543, l72);
            Label l73 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l73);
            mv.visitLabel(l70);
            mv.visitLineNumber(544, l70);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/graphics/Image" }, 0, null); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "images", //$NON-NLS-1$ //$NON-NLS-2$
                    "[Lorg/eclipse/swt/graphics/Image;"); //$NON-NLS-1$
            mv.visitJumpInsn(Opcodes.IFNULL, l73);
            Label l74 = new Label();
            mv.visitLabel(l74);
            mv.visitLineNumber(545, l74);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "images", //$NON-NLS-1$ //$NON-NLS-2$
                    "[Lorg/eclipse/swt/graphics/Image;"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            mv.visitInsn(Opcodes.AALOAD);
            mv.visitVarInsn(Opcodes.ASTORE, 17);
            mv.visitLabel(l73);
            mv.visitLineNumber(547, l73);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // A null image adds nothing to the width. Otherwise the parent's image size is fetched
            // into slot 18, and its x is added to right at dpicheck.
            mv.visitVarInsn(Opcodes.ALOAD, 17);
            Label l75 = new Label();
            mv.visitJumpInsn(Opcodes.IFNULL, l75);
            Label l76 = new Label();
            mv.visitLabel(l76);
            mv.visitLineNumber(548, l76);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getImageSize", //$NON-NLS-1$ //$NON-NLS-2$
                    "()Lorg/eclipse/swt/graphics/Point;", false); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ASTORE, 18);
            Label size1918 = new Label();
            mv.visitLabel(size1918);
            mv.visitLineNumber(550, size1918);
            // scale the image width when dark colors are used at 200% zoom
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            Label dpicheck = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, dpicheck);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "getDeviceZoom", "()I", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitIntInsn(Opcodes.SIPUSH, 200);
            mv.visitJumpInsn(Opcodes.IF_ICMPNE, dpicheck);
            Label size551 = new Label();
            mv.visitLabel(size551);
            mv.visitLineNumber(551, size551);
            mv.visitVarInsn(Opcodes.ALOAD, 18);
            mv.visitVarInsn(Opcodes.ALOAD, 18);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleUp", "(I)I", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Point", "x", "I"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitLabel(dpicheck);
            mv.visitLineNumber(553, dpicheck);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/graphics/Point" }, 0, null); //$NON-NLS-1$
            // rect.right grows by the image width. Example: headerRect.left 100 and size.x 16 give
            // right 116. The F_APPEND at dpicheck adds size (slot 18) to the frame, and F_CHOP 1
            // at l75 removes it again, because the null-image path never set it.
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitInsn(Opcodes.DUP);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 18);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.IADD);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitLabel(l75);
            mv.visitLineNumber(555, l75);
            mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
            // Text handling runs only when getText is true. With fullText and clip both true, the
            // text area starts 3 past the current right edge and reaches the column's right edge.
            // Example: right 116 and headerRect.right 200 give left 119 and right 200.
            mv.visitVarInsn(Opcodes.ILOAD, 2);
            Label l80 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l80);
            Label l81 = new Label();
            mv.visitLabel(l81);
            mv.visitLineNumber(556, l81);
            mv.visitVarInsn(Opcodes.ILOAD, 4);
            Label l82 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l82);
            mv.visitVarInsn(Opcodes.ILOAD, 6);
            mv.visitJumpInsn(Opcodes.IFEQ, l82);
            Label l83 = new Label();
            mv.visitLabel(l83);
            mv.visitLineNumber(557, l83);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.ICONST_3);
            mv.visitInsn(Opcodes.IADD);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l84 = new Label();
            mv.visitLabel(l84);
            mv.visitLineNumber(558, l84);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 16);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l85 = new Label();
            mv.visitLabel(l85);
            mv.visitLineNumber(559, l85);
            mv.visitJumpInsn(Opcodes.GOTO, l80);
            mv.visitLabel(l82);
            mv.visitLineNumber(560, l82);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // The string is the text field for index 0, strings[index] when the strings array is
            // not null, and null otherwise. A null string skips measuring and goes to the clip
            // check at l80.
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            Label l86 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l86);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "text", //$NON-NLS-1$ //$NON-NLS-2$
                    "Ljava/lang/String;"); //$NON-NLS-1$
            Label l87 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l87);
            mv.visitLabel(l86);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "strings", //$NON-NLS-1$ //$NON-NLS-2$
                    "[Ljava/lang/String;"); //$NON-NLS-1$
            Label l88 = new Label();
            mv.visitJumpInsn(Opcodes.IFNULL, l88);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "strings", //$NON-NLS-1$ //$NON-NLS-2$
                    "[Ljava/lang/String;"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            mv.visitInsn(Opcodes.AALOAD);
            mv.visitJumpInsn(Opcodes.GOTO, l87);
            mv.visitLabel(l88);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(Opcodes.ACONST_NULL);
            mv.visitLabel(l87);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "java/lang/String" }); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ASTORE, 18);
            Label l89 = new Label();
            mv.visitLabel(l89);
            mv.visitLineNumber(561, l89);
            mv.visitVarInsn(Opcodes.ALOAD, 18);
            mv.visitJumpInsn(Opcodes.IFNULL, l80);
            Label l90 = new Label();
            mv.visitLabel(l90);
            mv.visitLineNumber(562, l90);
            // The text width is measured rather than read from the control. A new textRect
            // receives the output of OS.DrawText with flags 3104, and only textRect.right -
            // textRect.left is used afterwards. The string is wrapped in a TCHAR built with the
            // parent's code page.
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ASTORE, 19);
            Label l91 = new Label();
            mv.visitLabel(l91);
            mv.visitLineNumber(563, l91);
            mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/TCHAR"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.DUP);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getCodePage", "()I", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ALOAD, 18);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/TCHAR", "<init>", "(ILjava/lang/String;Z)V", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    false);
            mv.visitVarInsn(Opcodes.ASTORE, 20);
            Label l92 = new Label();
            mv.visitLabel(l92);
            mv.visitLineNumber(564, l92);
            mv.visitIntInsn(Opcodes.SIPUSH, 3104);
            mv.visitVarInsn(Opcodes.ISTORE, 21);
            Label l93 = new Label();
            mv.visitLabel(l93);
            mv.visitLineNumber(565, l93);
            // hNewDC starts as the caller's hDC, and hFont as 0. When hDC is 0, a DC is taken from
            // the tree with GetDC, and the font comes from fontHandle(index), or from
            // SendMessage(hwnd, 49, 0, 0) when fontHandle returns -1. SelectObject selects that
            // font, and the handle it returns replaces hFont. When hDC is non-zero, the caller's
            // DC is used with its current font.
            mv.visitVarInsn(Opcodes.LLOAD, 7);
            mv.visitVarInsn(Opcodes.LSTORE, 22);
            Label l94 = new Label();
            mv.visitLabel(l94);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitVarInsn(Opcodes.LSTORE, 24);
            Label l95 = new Label();
            mv.visitLabel(l95);
            mv.visitLineNumber(566, l95);
            mv.visitVarInsn(Opcodes.LLOAD, 7);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCMP);
            Label l96 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l96);
            Label l97 = new Label();
            mv.visitLabel(l97);
            mv.visitLineNumber(567, l97);
            mv.visitVarInsn(Opcodes.LLOAD, 9);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetDC", "(J)J", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.LSTORE, 22);
            Label l98 = new Label();
            mv.visitLabel(l98);
            mv.visitLineNumber(568, l98);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitVarInsn(Opcodes.ILOAD, 1);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "fontHandle", "(I)J", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.LSTORE, 24);
            Label l99 = new Label();
            mv.visitLabel(l99);
            mv.visitLineNumber(569, l99);
            mv.visitVarInsn(Opcodes.LLOAD, 24);
            mv.visitLdcInsn(new Long(-1L));
            mv.visitInsn(Opcodes.LCMP);
            Label l100 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l100);
            Label l101 = new Label();
            mv.visitLabel(l101);
            mv.visitLineNumber(570, l101);
            mv.visitVarInsn(Opcodes.LLOAD, 9);
            mv.visitIntInsn(Opcodes.BIPUSH, 49);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JIJJ)J", false); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.LSTORE, 24);
            mv.visitLabel(l100);
            mv.visitLineNumber(571, l100);
            // The F_FULL frame at l100 lists all 21 local entries (slots 0 to 25, longs counted
            // once), because the fallback-font path and the direct path meet here.
            mv.visitFrame(Opcodes.F_FULL, 21,
                    new Object[] { "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, //$NON-NLS-1$
                            Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.LONG, Opcodes.LONG, Opcodes.INTEGER,
                            Opcodes.INTEGER, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", //$NON-NLS-1$
                            "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/graphics/Image", //$NON-NLS-1$ //$NON-NLS-2$
                            "java/lang/String", "org/eclipse/swt/internal/win32/RECT", //$NON-NLS-1$ //$NON-NLS-2$
                            "org/eclipse/swt/internal/win32/TCHAR", Opcodes.INTEGER, Opcodes.LONG, Opcodes.LONG }, 0, //$NON-NLS-1$
                    new Object[0]);
            mv.visitVarInsn(Opcodes.LLOAD, 22);
            mv.visitVarInsn(Opcodes.LLOAD, 24);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SelectObject", "(JJ)J", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.LSTORE, 24);
            mv.visitLabel(l96);
            mv.visitLineNumber(573, l96);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.LLOAD, 22);
            mv.visitVarInsn(Opcodes.ALOAD, 20);
            mv.visitVarInsn(Opcodes.ALOAD, 20);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/internal/win32/TCHAR", "length", "()I", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitVarInsn(Opcodes.ALOAD, 19);
            mv.visitVarInsn(Opcodes.ILOAD, 21);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawText", //$NON-NLS-1$ //$NON-NLS-2$
                    "(JLorg/eclipse/swt/internal/win32/TCHAR;ILorg/eclipse/swt/internal/win32/RECT;I)I", false); //$NON-NLS-1$
            mv.visitInsn(Opcodes.POP);
            Label l102 = new Label();
            mv.visitLabel(l102);
            mv.visitLineNumber(574, l102);
            // Cleanup mirrors the setup and must keep this order. The previous font held in hFont
            // is selected back first, then the DC is released to the tree's window. Both steps run
            // only when hDC was 0, so a caller's DC is never released here. The return values are
            // popped unused.
            mv.visitVarInsn(Opcodes.LLOAD, 7);
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LCMP);
            Label l103 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l103);
            Label l104 = new Label();
            mv.visitLabel(l104);
            mv.visitLineNumber(575, l104);
            mv.visitVarInsn(Opcodes.LLOAD, 22);
            mv.visitVarInsn(Opcodes.LLOAD, 24);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SelectObject", "(JJ)J", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.POP2);
            Label l105 = new Label();
            mv.visitLabel(l105);
            mv.visitLineNumber(576, l105);
            mv.visitVarInsn(Opcodes.LLOAD, 9);
            mv.visitVarInsn(Opcodes.LLOAD, 22);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "ReleaseDC", "(JJ)I", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitInsn(Opcodes.POP);
            mv.visitLabel(l103);
            mv.visitLineNumber(578, l103);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // With getImage true, the text width plus 9 is added to right, extending a rectangle
            // that already includes the image. Example: right 116 and width 50 give 175. Otherwise
            // the rectangle covers the text alone: left = right + 3, then right = left + width +
            // 3. From right 116, that gives left 119 and right 172.
            mv.visitVarInsn(Opcodes.ILOAD, 3);
            Label l106 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l106);
            Label l107 = new Label();
            mv.visitLabel(l107);
            mv.visitLineNumber(579, l107);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitInsn(Opcodes.DUP);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 19);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 19);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.ISUB);
            mv.visitIntInsn(Opcodes.BIPUSH, 9);
            mv.visitInsn(Opcodes.IADD);
            mv.visitInsn(Opcodes.IADD);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l108 = new Label();
            mv.visitLabel(l108);
            mv.visitLineNumber(580, l108);
            mv.visitJumpInsn(Opcodes.GOTO, l80);
            mv.visitLabel(l106);
            mv.visitLineNumber(581, l106);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.ICONST_3);
            mv.visitInsn(Opcodes.IADD);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l109 = new Label();
            mv.visitLabel(l109);
            mv.visitLineNumber(582, l109);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 19);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 19);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitInsn(Opcodes.ISUB);
            mv.visitInsn(Opcodes.IADD);
            mv.visitInsn(Opcodes.ICONST_3);
            mv.visitInsn(Opcodes.IADD);
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitLabel(l80);
            mv.visitLineNumber(587, l80);
            // F_FULL at l80 trims the frame back to 15 entries, ending at image. string, textRect,
            // buffer, flags, hNewDC and hFont exist only on some of the paths that lead into l80.
            mv.visitFrame(Opcodes.F_FULL, 15,
                    new Object[] { "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, //$NON-NLS-1$
                            Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.LONG, Opcodes.LONG, Opcodes.INTEGER,
                            Opcodes.INTEGER, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", //$NON-NLS-1$
                            "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/graphics/Image" }, 0, //$NON-NLS-1$ //$NON-NLS-2$
                    new Object[0]);
            // When clip is true and the column ends before rect.right, right is lowered to
            // headerRect.right; otherwise rect keeps its measured value. Example: right 230 with
            // headerRect.right 200 becomes 200.
            mv.visitVarInsn(Opcodes.ILOAD, 6);
            mv.visitJumpInsn(Opcodes.IFEQ, l42);
            mv.visitVarInsn(Opcodes.ALOAD, 16);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitJumpInsn(Opcodes.IF_ICMPGE, l42);
            Label l110 = new Label();
            mv.visitLabel(l110);
            mv.visitLineNumber(588, l110);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 16);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitLabel(l42);
            mv.visitLineNumber(592, l42);
            mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
            // Final step shared by both branches. F_CHOP 2 drops slots 16 and 17, whose types
            // differ between the two branches. gridWidth (slot 16) is 1 only when the parent's
            // linesVisible is true and columnCount is non-zero; otherwise it is 0.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TreeItem", "parent", //$NON-NLS-1$ //$NON-NLS-2$
                    "Lorg/eclipse/swt/widgets/Tree;"); //$NON-NLS-1$
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Tree", "linesVisible", //$NON-NLS-1$ //$NON-NLS-2$
                    "Z"); //$NON-NLS-1$
            Label l111 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l111);
            mv.visitVarInsn(Opcodes.ILOAD, 12);
            mv.visitJumpInsn(Opcodes.IFEQ, l111);
            mv.visitInsn(Opcodes.ICONST_1);
            Label l112 = new Label();
            mv.visitJumpInsn(Opcodes.GOTO, l112);
            mv.visitLabel(l111);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitLabel(l112);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
            mv.visitVarInsn(Opcodes.ISTORE, 16);
            Label l113 = new Label();
            mv.visitLabel(l113);
            mv.visitLineNumber(593, l113);
            // right is reduced by gridWidth when getText is true or getImage is false, and
            // Math.max keeps it from dropping below left. Example: left 20, right 100 and
            // gridWidth 1 give 99, while left 20 and right 20 stay at 20.
            mv.visitVarInsn(Opcodes.ILOAD, 2);
            Label l114 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l114);
            mv.visitVarInsn(Opcodes.ILOAD, 3);
            Label l115 = new Label();
            mv.visitJumpInsn(Opcodes.IFNE, l115);
            mv.visitLabel(l114);
            mv.visitLineNumber(594, l114);
            mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ILOAD, 16);
            mv.visitInsn(Opcodes.ISUB);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "max", "(II)I", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitLabel(l115);
            mv.visitLineNumber(596, l115);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            // bottom is reduced by gridWidth on every path, never below top. Example: top 0 and
            // bottom 18 give 17 with grid lines and 18 without. rect is returned here; the early
            // exits above return separate new RECTs instead.
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            mv.visitVarInsn(Opcodes.ILOAD, 16);
            mv.visitInsn(Opcodes.ISUB);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "max", "(II)I", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", //$NON-NLS-1$ //$NON-NLS-2$
                    "I"); //$NON-NLS-1$
            Label l116 = new Label();
            mv.visitLabel(l116);
            mv.visitLineNumber(597, l116);
            mv.visitVarInsn(Opcodes.ALOAD, 15);
            mv.visitInsn(Opcodes.ARETURN);
            Label l117 = new Label();
            mv.visitLabel(l117);
            // The local-variable table only serves debuggers, but its ranges show the slot reuse
            // the frames depend on. Slot 11 holds tvItem, then firstColumn. Slot 16 holds full,
            // the second headerRect, then gridWidth. Slot 17 holds size, the first headerRect,
            // then image. Slot 18 holds size, then string.
            mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/TreeItem;", null, l0, l117, 0); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("index", "I", null, l0, l117, 1); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("getText", "Z", null, l0, l117, 2); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("getImage", "Z", null, l0, l117, 3); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("fullText", "Z", null, l0, l117, 4); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("fullImage", "Z", null, l0, l117, 5); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("clip", "Z", null, l0, l117, 6); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("hDC", "J", null, l0, l117, 7); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("hwnd", "J", null, l3, l117, 9); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("tvItem", "Lorg/eclipse/swt/internal/win32/TVITEM;", null, l6, l4, 11); //$NON-NLS-1$//$NON-NLS-2$
            mv.visitLocalVariable("firstColumn", "Z", null, l14, l117, 11); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("columnCount", "I", null, l15, l117, 12); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("hwndHeader", "J", null, l16, l117, 13); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("rect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l22, l117, 15); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("full", "Z", null, l27, l56, 16); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("size", "Lorg/eclipse/swt/graphics/Point;", null, l36, l39, 17); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("headerRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l44, l56, 17); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("headerRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l59, l42, 16); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("image", "Lorg/eclipse/swt/graphics/Image;", null, l69, l42, 17); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("size", "Lorg/eclipse/swt/graphics/Point;", null, size1918, l75, 18); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("string", "Ljava/lang/String;", null, l89, l80, 18); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("textRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l91, l80, 19); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("buffer", "Lorg/eclipse/swt/internal/win32/TCHAR;", null, l92, l80, 20); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("flags", "I", null, l93, l80, 21); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("hNewDC", "J", null, l94, l80, 22); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("hFont", "J", null, l95, l80, 24); //$NON-NLS-1$ //$NON-NLS-2$
            mv.visitLocalVariable("gridWidth", "I", null, l113, l117, 16); //$NON-NLS-1$ //$NON-NLS-2$
            // Declares an operand stack of 9 and 26 local slots. The value 26 covers slots 0 to
            // 25, the last being the second half of hFont in slots 24 and 25. Any new local or
            // deeper expression in the body needs these values raised to match.
            mv.visitMaxs(9, 26);
            // visitEnd completes the new MethodNode that visitMethod created for classNode, which
            // ends the emitted replacement for getBounds.
            mv.visitEnd();
        }
    }
}

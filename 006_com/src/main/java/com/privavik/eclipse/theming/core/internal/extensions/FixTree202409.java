/*
 * Removes the Tree method CDDS_ITEMPOSTPAINT (NMTVCUSTOMDRAW, long, long, returning LRESULT) from
 * the visited ClassNode and, only if the removal succeeds, emits a new body for it one instruction
 * at a time through an ASM MethodVisitor. The emitted code first returns early for ignored, empty,
 * itemless or invisible paints. It then walks the columns in header order, painting backgrounds,
 * images and text with Win32 calls, and sends the matching events when hooks(40), hooks(41) or
 * hooks(42) is true. After the loop it draws grid edges and the focus rectangle and returns
 * LRESULT(0). getCommonSuperClass answers supertype queries for a few SWT type names by fixed
 * string matching.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * Holds no state of its own. weave and getCommonSuperClass are its only members. The emitted
 * method keeps everything it needs in Tree fields, read and written through slot 0, and in its own
 * local slots 0 to 40.
 */
public class FixTree202409 extends AbstractWeaverExtension {
	/**
	 * Emits the new body only when the target method was found and removed. Every instruction
	 * below is written through mv in execution order. Forward jumps target Label objects that are
	 * placed later by visitLabel. Each Label must be placed exactly once, and moving a visitLabel
	 * call moves that branch target with it.
	 */
	@Override
	protected void weave(ClassNode classNode) {
		// removeMethod must report true for this exact name and descriptor. If it does not,
		// nothing at all is added to classNode. The same descriptor string is repeated in
		// visitMethod just below, and the two must stay identical, or the added method would have
		// a different signature from the one removed.
		if (removeMethod(classNode, "CDDS_ITEMPOSTPAINT",
				"(Lorg/eclipse/swt/internal/win32/NMTVCUSTOMDRAW;JJ)Lorg/eclipse/swt/internal/win32/LRESULT;")) {
			// rewrite the code
			MethodVisitor mv = classNode.visitMethod(0, "CDDS_ITEMPOSTPAINT",
					"(Lorg/eclipse/swt/internal/win32/NMTVCUSTOMDRAW;JJ)Lorg/eclipse/swt/internal/win32/LRESULT;", null,
					null);

			// Access flags 0 make the new method package-private and non-static, so slot 0 holds
			// this. ClassNode.visitMethod has already added a MethodNode to the class and returned
			// it, so every visit call from here on records into that node.
			mv.visitCode();
			// l0 marks the first instruction. The local variable table at the end uses it as the
			// start of the ranges for this, nmcd, wParam and lParam, so it must stay ahead of
			// every other label.
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(384, l0);
			// Returns null at once when the Tree's ignoreCustomDraw flag is set. IFEQ jumps to l1
			// only when the flag is false, so the ACONST_NULL and ARETURN pair runs only when the
			// flag is true.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreCustomDraw", "Z");
			Label l1 = new Label();
			mv.visitJumpInsn(IFEQ, l1);
			mv.visitInsn(ACONST_NULL);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l1);
			mv.visitLineNumber(385, l1);
			// Every branch target needs a stack map frame. F_SAME states that the locals match the
			// previous frame (here just the parameters) and that the operand stack is empty. If a
			// local is added or moved, every frame that spans it must be rewritten to match.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// An item whose left and right edges are equal has zero width and answers new
			// LRESULT(0) instead of null. The LRESULT is built with NEW, DUP and the (J)V
			// constructor, so one reference is left on the stack for ARETURN. For example left =
			// right = 40 returns here before the device context is touched.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "left", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			Label l2 = new Label();
			mv.visitJumpInsn(IF_ICMPNE, l2);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/LRESULT");
			mv.visitInsn(DUP);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/LRESULT", "<init>", "(J)V", false);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l2);
			mv.visitLineNumber(386, l2);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Copies nmcd.hdc into slot 6. Slots 2-3 and 4-5 hold the two long parameters, because
			// each long takes two slots. hDC therefore spans slots 6-7, and the next free slot is
			// 8.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "hdc", "J");
			mv.visitVarInsn(LSTORE, 6);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(387, l3);
			// Calls OS.RestoreDC on hDC with the literal -1 before anything is drawn, and drops
			// the boolean result with POP. The two later RestoreDC calls instead pass the value
			// returned by their own SaveDC.
			mv.visitVarInsn(LLOAD, 6);
			mv.visitInsn(ICONST_M1);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "RestoreDC", "(JI)Z", false);
			mv.visitInsn(POP);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(388, l4);
			// Gets the TreeItem for this custom-draw record through Tree.getItem and stores it in
			// slot 8. Every later cell, event and focus check refers to this one item.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getItem",
					"(Lorg/eclipse/swt/internal/win32/NMTVCUSTOMDRAW;)Lorg/eclipse/swt/widgets/TreeItem;", false);
			mv.visitVarInsn(ASTORE, 8);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(400, l5);
			// A null item ends the method with null, before any rectangle or visibility test runs.
			mv.visitVarInsn(ALOAD, 8);
			Label l6 = new Label();
			mv.visitJumpInsn(IFNONNULL, l6);
			mv.visitInsn(ACONST_NULL);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l6);
			mv.visitLineNumber(413, l6);
			// F_APPEND adds two locals to the frame: LONG for hDC and the TreeItem for slot 8. The
			// long is one frame entry even though it spans slots 6-7.
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem" }, 0, null);
			// Returns null when the rectangle is inverted horizontally or empty vertically.
			// Because left == right has already returned, the first test only fires for left >
			// right, for example left 50 and right 20. The second test fires for top >= bottom,
			// for example top 16 and bottom 16. IF_ICMPLT jumps to l8 only when top < bottom, so
			// falling through reaches the shared null return at l7.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "left", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			Label l7 = new Label();
			mv.visitJumpInsn(IF_ICMPGE, l7);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "top", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "bottom", "I");
			Label l8 = new Label();
			mv.visitJumpInsn(IF_ICMPLT, l8);
			mv.visitLabel(l7);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(ACONST_NULL);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l8);
			mv.visitLineNumber(414, l8);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// A tree whose window is not visible returns null. IFNE skips the return only when
			// IsWindowVisible answers true for handle.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsWindowVisible", "(J)Z", false);
			Label l9 = new Label();
			mv.visitJumpInsn(IFNE, l9);
			mv.visitInsn(ACONST_NULL);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l9);
			mv.visitLineNumber(415, l9);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Sets background mode 1 on hDC when any of four conditions holds: style bit 65536 is
			// set, findImageControl returns non-null, ignoreDrawSelection is true, or
			// explorerTheme is true. Each true test jumps straight to l10. Only the explorerTheme
			// test jumps away to l11 when false, so all four must be false to skip SetBkMode.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			Label l10 = new Label();
			mv.visitJumpInsn(IFNE, l10);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "findImageControl",
					"()Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitJumpInsn(IFNONNULL, l10);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			mv.visitJumpInsn(IFNE, l10);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l11 = new Label();
			mv.visitJumpInsn(IFEQ, l11);
			mv.visitLabel(l10);
			mv.visitLineNumber(416, l10);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitInsn(ICONST_1);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetBkMode", "(JI)I", false);
			mv.visitInsn(POP);
			mv.visitLabel(l11);
			mv.visitLineNumber(418, l11);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// selected is computed once per call by isItemSelected and stored in slot 9. All later
			// selection choices, event detail bits and theme state ids read this slot instead of
			// asking again.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "isItemSelected",
					"(Lorg/eclipse/swt/internal/win32/NMTVCUSTOMDRAW;)Z", false);
			mv.visitVarInsn(ISTORE, 9);
			Label l12 = new Label();
			mv.visitLabel(l12);
			mv.visitLineNumber(419, l12);
			// hot (slot 10) is explorerTheme && (nmcd.uItemState & 64) != 0, written as a ternary.
			// Both false tests jump to l13 and push 0; the true path pushes 1 and jumps to l14.
			// The frame at l13 appends selected, and F_SAME1 at l14 records the one int waiting to
			// be stored.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l13 = new Label();
			mv.visitJumpInsn(IFEQ, l13);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "uItemState", "I");
			mv.visitIntInsn(BIPUSH, 64);
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l13);
			mv.visitInsn(ICONST_1);
			Label l14 = new Label();
			mv.visitJumpInsn(GOTO, l14);
			mv.visitLabel(l13);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l14);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 10);
			Label l15 = new Label();
			mv.visitLabel(l15);
			mv.visitLineNumber(420, l15);
			// Only when the window is enabled and explorerTheme is set, it reads window long -16
			// into bits (slot 11). If bit 512 of bits is set, hDC's text color becomes
			// getForegroundPixel(). Any failing test jumps to l16 and leaves the text color
			// unchanged.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsWindowEnabled", "(J)Z", false);
			Label l16 = new Label();
			mv.visitJumpInsn(IFEQ, l16);
			Label l17 = new Label();
			mv.visitLabel(l17);
			mv.visitLineNumber(421, l17);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			mv.visitJumpInsn(IFEQ, l16);
			Label l18 = new Label();
			mv.visitLabel(l18);
			mv.visitLineNumber(422, l18);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(BIPUSH, -16);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetWindowLong", "(JI)I", false);
			mv.visitVarInsn(ISTORE, 11);
			Label l19 = new Label();
			mv.visitLabel(l19);
			mv.visitLineNumber(423, l19);
			mv.visitVarInsn(ILOAD, 11);
			mv.visitIntInsn(SIPUSH, 512);
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l16);
			Label l20 = new Label();
			mv.visitLabel(l20);
			mv.visitLineNumber(425, l20);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getForegroundPixel", "()I", false);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetTextColor", "(JI)I", false);
			mv.visitInsn(POP);
			mv.visitLabel(l16);
			mv.visitLineNumber(429, l16);
			// The frame at l16 appends only hot. bits is left out because only one path assigns
			// it, so no code after this label may treat slot 11 as an int.
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
			// Slot 11 is reused for order, starting as null. The local table gives bits the range
			// l19 to l16 and order the range from l21, so the two uses never overlap.
			mv.visitInsn(ACONST_NULL);
			mv.visitVarInsn(ASTORE, 11);
			Label l21 = new Label();
			mv.visitLabel(l21);
			mv.visitLineNumber(430, l21);
			// clientRect (slot 12) receives the client area of scrolledHandle(), and the boolean
			// from GetClientRect is dropped. Its left and right edges bound the column walk, the
			// full-width selection spans and the full-row focus rectangle.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 12);
			Label l22 = new Label();
			mv.visitLabel(l22);
			mv.visitLineNumber(431, l22);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "scrolledHandle", "()J", false);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetClientRect",
					"(JLorg/eclipse/swt/internal/win32/RECT;)Z", false);
			mv.visitInsn(POP);
			Label l23 = new Label();
			mv.visitLabel(l23);
			mv.visitLineNumber(432, l23);
			// When a header window exists (hwndHeader compared with 0 through LCMP), clientRect is
			// remapped with MapWindowPoints from hwndParent to handle, with the literal 2 as the
			// last argument. Without a header, order stays null and the loop uses the column
			// counter directly.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			Label l24 = new Label();
			mv.visitJumpInsn(IFEQ, l24);
			Label l25 = new Label();
			mv.visitLabel(l25);
			mv.visitLineNumber(433, l25);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndParent", "J");
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitVarInsn(ALOAD, 12);
			mv.visitInsn(ICONST_2);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "MapWindowPoints",
					"(JJLorg/eclipse/swt/internal/win32/RECT;I)I", false);
			mv.visitInsn(POP);
			Label l26 = new Label();
			mv.visitLabel(l26);
			mv.visitLineNumber(434, l26);
			mv.visitVarInsn(ALOAD, 0);
			// When columnCount is non-zero, order becomes an int array of columnCount entries,
			// filled by sending message 4625 to the header with columnCount as wParam. The long
			// result is dropped with POP2. With columnCount 0 the array is never created, even if
			// a header exists.
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitJumpInsn(IFEQ, l24);
			Label l27 = new Label();
			mv.visitLabel(l27);
			mv.visitLineNumber(435, l27);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitIntInsn(NEWARRAY, Opcodes.T_INT);
			mv.visitVarInsn(ASTORE, 11);
			Label l28 = new Label();
			mv.visitLabel(l28);
			mv.visitLineNumber(436, l28);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitIntInsn(SIPUSH, 4625);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitInsn(I2L);
			mv.visitVarInsn(ALOAD, 11);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJ[I)J", false);
			mv.visitInsn(POP2);
			mv.visitLabel(l24);
			mv.visitLineNumber(439, l24);
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { "[I", "org/eclipse/swt/internal/win32/RECT" }, 0, null);
			// sortIndex (slot 13) and clrSortBk (slot 14) start at -1, the value later comparisons
			// treat as unset. They change only when IsAppThemed is true, sortColumn is non-null,
			// sortDirection is non-zero and findImageControl returns null; any failing test jumps
			// to l31.
			mv.visitInsn(ICONST_M1);
			mv.visitVarInsn(ISTORE, 13);
			Label l29 = new Label();
			mv.visitLabel(l29);
			mv.visitInsn(ICONST_M1);
			mv.visitVarInsn(ISTORE, 14);
			Label l30 = new Label();
			mv.visitLabel(l30);
			mv.visitLineNumber(440, l30);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsAppThemed", "()Z", false);
			Label l31 = new Label();
			mv.visitJumpInsn(IFEQ, l31);
			Label l32 = new Label();
			mv.visitLabel(l32);
			mv.visitLineNumber(441, l32);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "sortColumn", "Lorg/eclipse/swt/widgets/TreeColumn;");
			mv.visitJumpInsn(IFNULL, l31);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "sortDirection", "I");
			mv.visitJumpInsn(IFEQ, l31);
			Label l33 = new Label();
			mv.visitLabel(l33);
			mv.visitLineNumber(442, l33);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "findImageControl",
					"()Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitJumpInsn(IFNONNULL, l31);
			Label l34 = new Label();
			mv.visitLabel(l34);
			mv.visitLineNumber(443, l34);
			// sortIndex becomes the sortColumn's position from indexOf, and clrSortBk comes from
			// getSortColumnPixel. A cell later gets clrSortBk as its background only when its
			// index equals sortIndex and no cell or item background was found.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "sortColumn", "Lorg/eclipse/swt/widgets/TreeColumn;");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "indexOf",
					"(Lorg/eclipse/swt/widgets/TreeColumn;)I", false);
			mv.visitVarInsn(ISTORE, 13);
			Label l35 = new Label();
			mv.visitLabel(l35);
			mv.visitLineNumber(444, l35);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getSortColumnPixel", "()I", false);
			mv.visitVarInsn(ISTORE, 14);
			mv.visitLabel(l31);
			mv.visitLineNumber(448, l31);
			// The frame at l31 appends sortIndex and clrSortBk. From here until the loop ends,
			// every full frame lists slots 0 to 14 unchanged.
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { Opcodes.INTEGER, Opcodes.INTEGER }, 0, null);
			// x (slot 15) is the running left edge of the current column and starts at 0. size
			// (slot 16) caches the image size: it stays null until a column needs it and is then
			// reused by every later column. i (slot 17) is the column counter.
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 15);
			Label l36 = new Label();
			mv.visitLabel(l36);
			mv.visitLineNumber(449, l36);
			mv.visitInsn(ACONST_NULL);
			mv.visitVarInsn(ASTORE, 16);
			Label l37 = new Label();
			mv.visitLabel(l37);
			mv.visitLineNumber(450, l37);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 17);
			Label l38 = new Label();
			mv.visitLabel(l38);
			Label l39 = new Label();
			// The loop test sits at l39 after the body, so this GOTO enters the loop at its test.
			// The bound is Math.max(1, columnCount), so the body always runs at least once.
			mv.visitJumpInsn(GOTO, l39);
			Label l40 = new Label();
			mv.visitLabel(l40);
			mv.visitLineNumber(451, l40);
			// l40 starts the loop body. Its frame appends x, size and i, and every full frame
			// inside the body must list these three slots in this order.
			mv.visitFrame(Opcodes.F_APPEND, 3,
					new Object[] { Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER }, 0, null);
			// index (slot 18) is order[i] when a header order exists, otherwise i. For example,
			// with order {2, 0, 1} the first pass draws column 2; with order null and columnCount
			// 0, the single pass uses index 0.
			mv.visitVarInsn(ALOAD, 11);
			Label l41 = new Label();
			mv.visitJumpInsn(IFNONNULL, l41);
			mv.visitVarInsn(ILOAD, 17);
			Label l42 = new Label();
			mv.visitJumpInsn(GOTO, l42);
			mv.visitLabel(l41);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 11);
			mv.visitVarInsn(ILOAD, 17);
			mv.visitInsn(IALOAD);
			mv.visitLabel(l42);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 18);
			Label l43 = new Label();
			mv.visitLabel(l43);
			// width (slot 19) defaults to the whole item width, nmcd.right - nmcd.left. For
			// example an item from 0 to 300 gives 300. This default holds when there are no
			// columns or no header.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "left", "I");
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ISTORE, 19);
			Label l44 = new Label();
			mv.visitLabel(l44);
			mv.visitLineNumber(452, l44);
			// With columns and a header, width is replaced by the header item's cxy. The value is
			// read by sending message 4619 for index into a fresh HDITEM whose mask is set to 1.
			// That hdItem lives in slot 20 only until l45.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			Label l45 = new Label();
			mv.visitJumpInsn(IFLE, l45);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFEQ, l45);
			Label l46 = new Label();
			mv.visitLabel(l46);
			mv.visitLineNumber(453, l46);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/HDITEM");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/HDITEM", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 20);
			Label l47 = new Label();
			mv.visitLabel(l47);
			mv.visitLineNumber(454, l47);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitInsn(ICONST_1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/HDITEM", "mask", "I");
			Label l48 = new Label();
			mv.visitLabel(l48);
			mv.visitLineNumber(455, l48);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitIntInsn(SIPUSH, 4619);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(I2L);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage",
					"(JIJLorg/eclipse/swt/internal/win32/HDITEM;)J", false);
			mv.visitInsn(POP2);
			Label l49 = new Label();
			mv.visitLabel(l49);
			mv.visitLineNumber(456, l49);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/HDITEM", "cxy", "I");
			mv.visitVarInsn(ISTORE, 19);
			mv.visitLabel(l45);
			mv.visitLineNumber(458, l45);
			// The frame at l45 appends index and width. The hdItem slot is not in it, because the
			// path without a header never writes slot 20.
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { Opcodes.INTEGER, Opcodes.INTEGER }, 0, null);
			// A first-column pre-pass runs only when i == 0 and style bit 65536 is set. It paints
			// a background across the item before the cell code below runs; any other column jumps
			// straight to l50.
			mv.visitVarInsn(ILOAD, 17);
			Label l50 = new Label();
			mv.visitJumpInsn(IFNE, l50);
			Label l51 = new Label();
			mv.visitLabel(l51);
			mv.visitLineNumber(459, l51);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l50);
			Label l52 = new Label();
			mv.visitLabel(l52);
			mv.visitLineNumber(460, l52);
			// clear (slot 20) is true only when explorerTheme and ignoreDrawSelection are both
			// false and findImageControl returns null. The ternary pushes 1 on that path, and 0 on
			// every path that reaches l53.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l53 = new Label();
			mv.visitJumpInsn(IFNE, l53);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			mv.visitJumpInsn(IFNE, l53);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "findImageControl",
					"()Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitJumpInsn(IFNONNULL, l53);
			mv.visitInsn(ICONST_1);
			Label l54 = new Label();
			mv.visitJumpInsn(GOTO, l54);
			mv.visitLabel(l53);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l54);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 20);
			Label l55 = new Label();
			mv.visitLabel(l55);
			mv.visitLineNumber(461, l55);
			// The pre-pass paints only when clear is true, or when the item is selected and
			// ignoreDrawSelection is false, or when it is hot and ignoreDrawHot is false.
			// Otherwise control jumps to l50 and the pre-pass does nothing. The frame at l57
			// appends clear.
			mv.visitVarInsn(ILOAD, 20);
			Label l56 = new Label();
			mv.visitJumpInsn(IFNE, l56);
			mv.visitVarInsn(ILOAD, 9);
			Label l57 = new Label();
			mv.visitJumpInsn(IFEQ, l57);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			mv.visitJumpInsn(IFEQ, l56);
			mv.visitLabel(l57);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
			mv.visitVarInsn(ILOAD, 10);
			mv.visitJumpInsn(IFEQ, l50);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawHot", "Z");
			mv.visitJumpInsn(IFNE, l50);
			mv.visitLabel(l56);
			mv.visitLineNumber(462, l56);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// draw (slot 21) starts true. Only the explorerTheme branch sets it false, after
			// painting through the theme API, so the fillBackground at the end of the pre-pass
			// runs only on the non-explorer path.
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ISTORE, 21);
			Label l58 = new Label();
			mv.visitLabel(l58);
			mv.visitLineNumber(463, l58);
			// pClipRect (slot 22) runs from the column width to nmcd.right, over the item's
			// height. For example, width 120 and an item from 0 to 300 give a clip from 120 to
			// 300.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 22);
			Label l59 = new Label();
			mv.visitLabel(l59);
			mv.visitLineNumber(464, l59);
			mv.visitVarInsn(ALOAD, 22);
			mv.visitVarInsn(ILOAD, 19);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "top", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l60 = new Label();
			mv.visitLabel(l60);
			mv.visitLineNumber(465, l60);
			// Explorer-themed trees paint the pre-pass through the theme API. Other trees jump to
			// l61 and fill pClipRect with hDC's current background color.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l61 = new Label();
			mv.visitJumpInsn(IFEQ, l61);
			Label l62 = new Label();
			mv.visitLabel(l62);
			mv.visitLineNumber(466, l62);
			// When hooks(40) is true, the clip is narrowed to the bounds of the item's cell for
			// index. When it is false, pClipRect keeps the range computed above.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 40);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "hooks", "(I)Z", false);
			Label l63 = new Label();
			mv.visitJumpInsn(IFEQ, l63);
			Label l64 = new Label();
			mv.visitLabel(l64);
			mv.visitLineNumber(467, l64);
			// itemRect (slot 23) comes from item.getBounds(index, true, true, false, false, true,
			// hDC). It is widened by 2 on the left and 3 on the right, so 40..100 becomes 38..103.
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 23);
			Label l65 = new Label();
			mv.visitLabel(l65);
			mv.visitLineNumber(468, l65);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(ISUB);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l66 = new Label();
			mv.visitLabel(l66);
			mv.visitLineNumber(469, l66);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitInsn(ICONST_3);
			mv.visitInsn(IADD);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label l67 = new Label();
			mv.visitLabel(l67);
			mv.visitLineNumber(470, l67);
			// pClipRect takes over the widened left and right edges but keeps its own top and
			// bottom from nmcd.
			mv.visitVarInsn(ALOAD, 22);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l68 = new Label();
			mv.visitLabel(l68);
			mv.visitLineNumber(471, l68);
			mv.visitVarInsn(ALOAD, 22);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label l69 = new Label();
			mv.visitLabel(l69);
			mv.visitLineNumber(472, l69);
			// With columns and a header, pClipRect's right edge is capped at nmcd.left plus the
			// header width of column index. For example, a widened right of 103 with nmcd.left 0
			// and cxy 80 gives Math.min(103, 80) = 80. This second HDITEM lives in slot 24.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitJumpInsn(IFLE, l63);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFEQ, l63);
			Label l70 = new Label();
			mv.visitLabel(l70);
			mv.visitLineNumber(473, l70);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/HDITEM");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/HDITEM", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 24);
			Label l71 = new Label();
			mv.visitLabel(l71);
			mv.visitLineNumber(474, l71);
			mv.visitVarInsn(ALOAD, 24);
			mv.visitInsn(ICONST_1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/HDITEM", "mask", "I");
			Label l72 = new Label();
			mv.visitLabel(l72);
			mv.visitLineNumber(475, l72);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitIntInsn(SIPUSH, 4619);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(I2L);
			mv.visitVarInsn(ALOAD, 24);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage",
					"(JIJLorg/eclipse/swt/internal/win32/HDITEM;)J", false);
			mv.visitInsn(POP2);
			Label l73 = new Label();
			mv.visitLabel(l73);
			mv.visitLineNumber(476, l73);
			mv.visitVarInsn(ALOAD, 22);
			mv.visitVarInsn(ALOAD, 22);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "left", "I");
			mv.visitVarInsn(ALOAD, 24);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/HDITEM", "cxy", "I");
			mv.visitInsn(IADD);
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitLabel(l63);
			mv.visitLineNumber(479, l63);
			// The frame at l63 appends draw and pClipRect. itemRect and the second hdItem go out
			// of scope here, freeing slots 23 and 24 for pRect and the theme handle.
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT" }, 0,
					null);
			// pRect (slot 23) starts as the full item rectangle from nmcd. It is the area passed
			// to DrawThemeBackground, while pClipRect is passed as the clip.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 23);
			Label l74 = new Label();
			mv.visitLabel(l74);
			mv.visitLineNumber(480, l74);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "left", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "top", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l75 = new Label();
			mv.visitLabel(l75);
			mv.visitLineNumber(481, l75);
			// With columns and a header, pRect is widened to span all columns. totalWidth (slot
			// 24) sums each header item's cxy read with message 4619. j (slot 26) runs from 0 to
			// columnCount - 1, reusing one HDITEM in slot 25.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			Label l76 = new Label();
			mv.visitJumpInsn(IFLE, l76);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFEQ, l76);
			Label l77 = new Label();
			mv.visitLabel(l77);
			mv.visitLineNumber(482, l77);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 24);
			Label l78 = new Label();
			mv.visitLabel(l78);
			mv.visitLineNumber(483, l78);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/HDITEM");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/HDITEM", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 25);
			Label l79 = new Label();
			mv.visitLabel(l79);
			mv.visitLineNumber(484, l79);
			mv.visitVarInsn(ALOAD, 25);
			mv.visitInsn(ICONST_1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/HDITEM", "mask", "I");
			Label l80 = new Label();
			mv.visitLabel(l80);
			mv.visitLineNumber(485, l80);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 26);
			Label l81 = new Label();
			mv.visitLabel(l81);
			Label l82 = new Label();
			mv.visitJumpInsn(GOTO, l82);
			Label l83 = new Label();
			mv.visitLabel(l83);
			mv.visitLineNumber(486, l83);
			// The full frame at the loop body l83 lists 24 entries, covering slots 0 to 26 (clear,
			// draw, pClipRect, pRect, totalWidth, hdItem and j after the loop state). Any new
			// local in this region must be added here.
			mv.visitFrame(Opcodes.F_FULL, 24,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT",
							"org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, "org/eclipse/swt/internal/win32/HDITEM",
							Opcodes.INTEGER },
					0, new Object[] {});
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitIntInsn(SIPUSH, 4619);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitInsn(I2L);
			mv.visitVarInsn(ALOAD, 25);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage",
					"(JIJLorg/eclipse/swt/internal/win32/HDITEM;)J", false);
			mv.visitInsn(POP2);
			Label l84 = new Label();
			mv.visitLabel(l84);
			mv.visitLineNumber(487, l84);
			mv.visitVarInsn(ILOAD, 24);
			mv.visitVarInsn(ALOAD, 25);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/HDITEM", "cxy", "I");
			mv.visitInsn(IADD);
			mv.visitVarInsn(ISTORE, 24);
			Label l85 = new Label();
			mv.visitLabel(l85);
			mv.visitLineNumber(485, l85);
			mv.visitIincInsn(26, 1);
			mv.visitLabel(l82);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitJumpInsn(IF_ICMPLT, l83);
			Label l86 = new Label();
			mv.visitLabel(l86);
			mv.visitLineNumber(489, l86);
			// If the columns together are wider than the client area, pRect spans 0 to totalWidth;
			// otherwise it matches clientRect's left and right. For example, widths 100 and 150
			// sum to 250, which exceeds a client width of 200, so pRect runs 0..250. With a client
			// width of 300, pRect would take clientRect's edges.
			mv.visitVarInsn(ILOAD, 24);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitInsn(ISUB);
			Label l87 = new Label();
			mv.visitJumpInsn(IF_ICMPLE, l87);
			Label l88 = new Label();
			mv.visitLabel(l88);
			mv.visitLineNumber(490, l88);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitInsn(ICONST_0);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l89 = new Label();
			mv.visitLabel(l89);
			mv.visitLineNumber(491, l89);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitVarInsn(ILOAD, 24);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label l90 = new Label();
			mv.visitLabel(l90);
			mv.visitLineNumber(492, l90);
			mv.visitJumpInsn(GOTO, l76);
			mv.visitLabel(l87);
			mv.visitLineNumber(493, l87);
			// F_CHOP 1 at l87 drops j from the frame. F_CHOP 2 at l76 then drops totalWidth and
			// hdItem, leaving draw, pClipRect and pRect.
			mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l91 = new Label();
			mv.visitLabel(l91);
			mv.visitLineNumber(494, l91);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitLabel(l76);
			mv.visitLineNumber(497, l76);
			// draw becomes false because the theme call below paints this background. As a result,
			// the fillBackground after l61 is skipped on the explorer path.
			mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 21);
			Label l92 = new Label();
			mv.visitLabel(l92);
			mv.visitLineNumber(498, l92);
			// hTheme (a long in slots 24-25) is opened for the tree handle with Display.TREEVIEW.
			// It is used for one DrawThemeBackground and closed right after, so the open and the
			// close must stay paired on this path.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "TREEVIEW", "[C");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "OpenThemeData", "(J[C)J", false);
			mv.visitVarInsn(LSTORE, 24);
			Label l93 = new Label();
			mv.visitLabel(l93);
			mv.visitLineNumber(499, l93);
			// iStateId (slot 26) is 3 for a selected item and 2 otherwise. It becomes 5 when the
			// focus window is not the tree, the item is selected and it is not hot. For example,
			// selected, unfocused and not hot gives 5, while selected and hot keeps 3.
			mv.visitVarInsn(ILOAD, 9);
			Label l94 = new Label();
			mv.visitJumpInsn(IFEQ, l94);
			mv.visitInsn(ICONST_3);
			Label l95 = new Label();
			mv.visitJumpInsn(GOTO, l95);
			mv.visitLabel(l94);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.LONG }, 0, null);
			mv.visitInsn(ICONST_2);
			mv.visitLabel(l95);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 26);
			Label l96 = new Label();
			mv.visitLabel(l96);
			mv.visitLineNumber(500, l96);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetFocus", "()J", false);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitInsn(LCMP);
			Label l97 = new Label();
			mv.visitJumpInsn(IFEQ, l97);
			mv.visitVarInsn(ILOAD, 9);
			mv.visitJumpInsn(IFEQ, l97);
			mv.visitVarInsn(ILOAD, 10);
			mv.visitJumpInsn(IFNE, l97);
			mv.visitInsn(ICONST_5);
			mv.visitVarInsn(ISTORE, 26);
			mv.visitLabel(l97);
			mv.visitLineNumber(501, l97);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
			// Paints theme part 1 in state iStateId over pRect, clipped to pClipRect. The int
			// results of DrawThemeBackground and CloseThemeData are dropped with POP.
			mv.visitVarInsn(LLOAD, 24);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitVarInsn(ALOAD, 23);
			mv.visitVarInsn(ALOAD, 22);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawThemeBackground",
					"(JJIILorg/eclipse/swt/internal/win32/RECT;Lorg/eclipse/swt/internal/win32/RECT;)I", false);
			mv.visitInsn(POP);
			Label l98 = new Label();
			mv.visitLabel(l98);
			mv.visitLineNumber(502, l98);
			mv.visitVarInsn(LLOAD, 24);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "CloseThemeData", "(J)I", false);
			mv.visitInsn(POP);
			mv.visitLabel(l61);
			mv.visitLineNumber(504, l61);
			// The frame at l61 chops pRect, hTheme and iStateId. If draw is still true, which
			// happens only on the non-explorer path, pClipRect is filled with hDC's current
			// background color through fillBackground.
			mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
			mv.visitVarInsn(ILOAD, 21);
			mv.visitJumpInsn(IFEQ, l50);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetBkColor", "(J)I", false);
			mv.visitVarInsn(ALOAD, 22);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "fillBackground",
					"(JILorg/eclipse/swt/internal/win32/RECT;)V", false);
			mv.visitLabel(l50);
			mv.visitLineNumber(508, l50);
			// l50 ends the pre-pass and chops clear, draw and pClipRect. A cell is painted only
			// when its right edge x + width passes clientRect.left. For example, x 0 and width 50
			// against a left edge of 60 give 50 <= 60, so the whole painting block is skipped and
			// only x advances.
			mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
			mv.visitVarInsn(ILOAD, 15);
			mv.visitVarInsn(ILOAD, 19);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l99 = new Label();
			mv.visitJumpInsn(IF_ICMPLE, l99);
			Label l100 = new Label();
			mv.visitLabel(l100);
			mv.visitLineNumber(509, l100);
			// rect (slot 20) and backgroundRect (slot 21) are the cell's content and fill
			// rectangles. drawItem, drawText and drawImage (slots 22-24) start true and
			// drawBackground (slot 25) false; the column-specific code below changes them.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 20);
			Label l101 = new Label();
			mv.visitLabel(l101);
			mv.visitInsn(ACONST_NULL);
			mv.visitVarInsn(ASTORE, 21);
			Label l102 = new Label();
			mv.visitLabel(l102);
			mv.visitLineNumber(510, l102);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ISTORE, 22);
			Label l103 = new Label();
			mv.visitLabel(l103);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ISTORE, 23);
			Label l104 = new Label();
			mv.visitLabel(l104);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ISTORE, 24);
			Label l105 = new Label();
			mv.visitLabel(l105);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 25);
			Label l106 = new Label();
			mv.visitLabel(l106);
			mv.visitLineNumber(511, l106);
			// In the first column (i == 0) drawItem, drawImage and drawText are all cleared. They
			// are set again only when findImageControl is non-null without explorerTheme (drawItem
			// and drawText), or when hooks(40) is true (all three).
			mv.visitVarInsn(ILOAD, 17);
			Label l107 = new Label();
			mv.visitJumpInsn(IFNE, l107);
			Label l108 = new Label();
			mv.visitLabel(l108);
			mv.visitLineNumber(512, l108);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ISTORE, 23);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ISTORE, 24);
			mv.visitVarInsn(ISTORE, 22);
			Label l109 = new Label();
			mv.visitLabel(l109);
			mv.visitLineNumber(513, l109);
			// With a background image control and explorerTheme, only the item's image is drawn
			// here. This happens only when the window is enabled and hooks(40) is false; every
			// failing test jumps to l110.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "findImageControl",
					"()Lorg/eclipse/swt/widgets/Control;", false);
			Label l110 = new Label();
			mv.visitJumpInsn(IFNULL, l110);
			Label l111 = new Label();
			mv.visitLabel(l111);
			mv.visitLineNumber(514, l111);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l112 = new Label();
			mv.visitJumpInsn(IFEQ, l112);
			Label l113 = new Label();
			mv.visitLabel(l113);
			mv.visitLineNumber(515, l113);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsWindowEnabled", "(J)Z", false);
			mv.visitJumpInsn(IFEQ, l110);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 40);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "hooks", "(I)Z", false);
			mv.visitJumpInsn(IFNE, l110);
			Label l114 = new Label();
			mv.visitLabel(l114);
			mv.visitLineNumber(516, l114);
			// image (slot 26) is item.image for index 0. For other indexes it is
			// item.images[index] when the images array is non-null; a null array leaves image
			// null. The full frame at l116 lists slots 0 to 26, with image last.
			mv.visitInsn(ACONST_NULL);
			mv.visitVarInsn(ASTORE, 26);
			Label l115 = new Label();
			mv.visitLabel(l115);
			mv.visitLineNumber(517, l115);
			mv.visitVarInsn(ILOAD, 18);
			Label l116 = new Label();
			mv.visitJumpInsn(IFNE, l116);
			Label l117 = new Label();
			mv.visitLabel(l117);
			mv.visitLineNumber(518, l117);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "image", "Lorg/eclipse/swt/graphics/Image;");
			mv.visitVarInsn(ASTORE, 26);
			Label l118 = new Label();
			mv.visitLabel(l118);
			mv.visitLineNumber(519, l118);
			Label l119 = new Label();
			mv.visitJumpInsn(GOTO, l119);
			mv.visitLabel(l116);
			mv.visitLineNumber(520, l116);
			mv.visitFrame(Opcodes.F_FULL, 24,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							"org/eclipse/swt/graphics/Image" },
					0, new Object[] {});
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "images", "[Lorg/eclipse/swt/graphics/Image;");
			mv.visitVarInsn(ASTORE, 27);
			Label l120 = new Label();
			mv.visitLabel(l120);
			mv.visitLineNumber(521, l120);
			mv.visitVarInsn(ALOAD, 27);
			mv.visitJumpInsn(IFNULL, l119);
			mv.visitVarInsn(ALOAD, 27);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(AALOAD);
			mv.visitVarInsn(ASTORE, 26);
			mv.visitLabel(l119);
			mv.visitLineNumber(523, l119);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// A null image skips drawing. bounds (slot 27) is the image's own size. size is filled
			// only if still null, from DPIUtil.autoScaleDown(getImageSize()), and reused by every
			// later column.
			mv.visitVarInsn(ALOAD, 26);
			mv.visitJumpInsn(IFNULL, l110);
			Label l121 = new Label();
			mv.visitLabel(l121);
			mv.visitLineNumber(524, l121);
			mv.visitVarInsn(ALOAD, 26);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "getBounds",
					"()Lorg/eclipse/swt/graphics/Rectangle;", false);
			mv.visitVarInsn(ASTORE, 27);
			Label l122 = new Label();
			mv.visitLabel(l122);
			mv.visitLineNumber(525, l122);
			mv.visitVarInsn(ALOAD, 16);
			Label l123 = new Label();
			mv.visitJumpInsn(IFNONNULL, l123);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getImageSize",
					"()Lorg/eclipse/swt/graphics/Point;", false);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown",
					"(Lorg/eclipse/swt/graphics/Point;)Lorg/eclipse/swt/graphics/Point;", false);
			mv.visitVarInsn(ASTORE, 16);
			mv.visitLabel(l123);
			mv.visitLineNumber(526, l123);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/graphics/Rectangle" }, 0, null);
			// ignoreDrawForeground suppresses the image draw, but the steps before it (bounds and
			// size) have already run.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawForeground", "Z");
			mv.visitJumpInsn(IFNE, l110);
			Label l124 = new Label();
			mv.visitLabel(l124);
			mv.visitLineNumber(527, l124);
			// Wraps hDC in a GC whose GCData device is the tree's display. iconRect (slot 30)
			// comes from getBounds(index, false, true, false, false, true, hDC).
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/GCData");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/GCData", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 28);
			Label l125 = new Label();
			mv.visitLabel(l125);
			mv.visitLineNumber(528, l125);
			mv.visitVarInsn(ALOAD, 28);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "display", "Lorg/eclipse/swt/widgets/Display;");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "device", "Lorg/eclipse/swt/graphics/Device;");
			Label l126 = new Label();
			mv.visitLabel(l126);
			mv.visitLineNumber(529, l126);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 28);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/graphics/GC", "win32_new",
					"(JLorg/eclipse/swt/graphics/GCData;)Lorg/eclipse/swt/graphics/GC;", false);
			mv.visitVarInsn(ASTORE, 29);
			Label l127 = new Label();
			mv.visitLabel(l127);
			mv.visitLineNumber(530, l127);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 30);
			Label l128 = new Label();
			mv.visitLabel(l128);
			mv.visitLineNumber(531, l128);
			// The clip is iconRect turned into x, y, width, height and then scaled down. For
			// example, 20,4,36,20 becomes x 20, y 4, width 16, height 16 before scaling.
			mv.visitVarInsn(ALOAD, 29);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Rectangle");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitInsn(ISUB);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Rectangle", "<init>", "(IIII)V", false);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown",
					"(Lorg/eclipse/swt/graphics/Rectangle;)Lorg/eclipse/swt/graphics/Rectangle;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "setClipping",
					"(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
			Label l129 = new Label();
			mv.visitLabel(l129);
			mv.visitLineNumber(532, l129);
			// Draws the whole source image (0, 0, bounds.width, bounds.height) at the scaled-down
			// iconRect corner, scaled to size.x by size.y. This call needs ten stack slots (gc,
			// image and eight ints), which is where the maximum stack of 10 in visitMaxs comes
			// from.
			mv.visitVarInsn(ALOAD, 29);
			mv.visitVarInsn(ALOAD, 26);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ALOAD, 27);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
			mv.visitVarInsn(ALOAD, 27);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown", "(I)I", false);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown", "(I)I", false);
			mv.visitVarInsn(ALOAD, 16);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
			mv.visitVarInsn(ALOAD, 16);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "y", "I");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "drawImage",
					"(Lorg/eclipse/swt/graphics/Image;IIIIIIII)V", false);
			Label l130 = new Label();
			mv.visitLabel(l130);
			mv.visitLineNumber(533, l130);
			// Clears the clip region on hDC with SelectClipRgn(hDC, 0) and disposes the GC. This
			// must happen before the next GC is created on the same hDC.
			mv.visitVarInsn(LLOAD, 6);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SelectClipRgn", "(JJ)I", false);
			mv.visitInsn(POP);
			Label l131 = new Label();
			mv.visitLabel(l131);
			mv.visitLineNumber(534, l131);
			mv.visitVarInsn(ALOAD, 29);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "dispose", "()V", false);
			Label l132 = new Label();
			mv.visitLabel(l132);
			mv.visitLineNumber(538, l132);
			mv.visitJumpInsn(GOTO, l110);
			mv.visitLabel(l112);
			mv.visitLineNumber(539, l112);
			// Without explorerTheme but with an image control, the first column is drawn by this
			// code. drawBackground, drawText and drawItem become true through one DUP chain,
			// drawImage stays false, and rect becomes getBounds(index, true, false, false, false,
			// true, hDC).
			mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ISTORE, 25);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ISTORE, 23);
			mv.visitVarInsn(ISTORE, 22);
			Label l133 = new Label();
			mv.visitLabel(l133);
			mv.visitLineNumber(540, l133);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 20);
			Label l134 = new Label();
			mv.visitLabel(l134);
			mv.visitLineNumber(541, l134);
			// When linesVisible is set, rect grows one pixel to the right and one down. For
			// example, right 200 and bottom 18 become 201 and 19.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "linesVisible", "Z");
			mv.visitJumpInsn(IFEQ, l110);
			Label l135 = new Label();
			mv.visitLabel(l135);
			mv.visitLineNumber(542, l135);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IADD);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label l136 = new Label();
			mv.visitLabel(l136);
			mv.visitLineNumber(543, l136);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IADD);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitLabel(l110);
			mv.visitLineNumber(547, l110);
			// l110 joins every first-column path. A selected item whose selection and background
			// are not ignored has rect filled with hDC's current background color, except under
			// explorerTheme. In both cases drawBackground is then cleared.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 9);
			Label l137 = new Label();
			mv.visitJumpInsn(IFEQ, l137);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			mv.visitJumpInsn(IFNE, l137);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawBackground", "Z");
			mv.visitJumpInsn(IFNE, l137);
			Label l138 = new Label();
			mv.visitLabel(l138);
			mv.visitLineNumber(548, l138);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l139 = new Label();
			mv.visitJumpInsn(IFNE, l139);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetBkColor", "(J)I", false);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "fillBackground",
					"(JILorg/eclipse/swt/internal/win32/RECT;)V", false);
			mv.visitLabel(l139);
			mv.visitLineNumber(549, l139);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 25);
			mv.visitLabel(l137);
			mv.visitLineNumber(551, l137);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// backgroundRect defaults to rect. The hooks(40) branch below may replace both of
			// them.
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ASTORE, 21);
			Label l140 = new Label();
			mv.visitLabel(l140);
			mv.visitLineNumber(552, l140);
			// When hooks(40) is true, the first column is drawn here after all. All three draw
			// flags become true, and rect becomes getBounds(index, true, true, false, false, true,
			// hDC).
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 40);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "hooks", "(I)Z", false);
			Label l141 = new Label();
			mv.visitJumpInsn(IFEQ, l141);
			Label l142 = new Label();
			mv.visitLabel(l142);
			mv.visitLineNumber(553, l142);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ISTORE, 24);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ISTORE, 23);
			mv.visitVarInsn(ISTORE, 22);
			Label l143 = new Label();
			mv.visitLabel(l143);
			mv.visitLineNumber(554, l143);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 20);
			Label l144 = new Label();
			mv.visitLabel(l144);
			mv.visitLineNumber(555, l144);
			// Under style bit 65536, backgroundRect is that same rect. Otherwise it is
			// getBounds(index, true, false, false, false, true, hDC), which differs from rect only
			// in the third argument.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			Label l145 = new Label();
			mv.visitJumpInsn(IFEQ, l145);
			Label l146 = new Label();
			mv.visitLabel(l146);
			mv.visitLineNumber(556, l146);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ASTORE, 21);
			Label l147 = new Label();
			mv.visitLabel(l147);
			mv.visitLineNumber(557, l147);
			mv.visitJumpInsn(GOTO, l141);
			mv.visitLabel(l145);
			mv.visitLineNumber(558, l145);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 21);
			Label l148 = new Label();
			mv.visitLabel(l148);
			mv.visitLineNumber(561, l148);
			mv.visitJumpInsn(GOTO, l141);
			mv.visitLabel(l107);
			mv.visitLineNumber(562, l107);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// For every column after the first, selectionForeground is reset to -1 and the five
			// ignoreDraw flags are cleared, so an event for one column does not carry over to the
			// next.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ICONST_M1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			Label l149 = new Label();
			mv.visitLabel(l149);
			mv.visitLineNumber(563, l149);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ICONST_0);
			// The five ALOAD 0 instructions stack this references. Each DUP_X1 copies the 0
			// beneath the next reference, so five PUTFIELDs all store false from one ICONST_0.
			// Reordering these instructions would misalign the references and values.
			mv.visitInsn(DUP_X1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawHot", "Z");
			mv.visitInsn(DUP_X1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawFocus", "Z");
			mv.visitInsn(DUP_X1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			mv.visitInsn(DUP_X1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawBackground", "Z");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawForeground", "Z");
			Label l150 = new Label();
			mv.visitLabel(l150);
			mv.visitLineNumber(564, l150);
			// rect for a later column spans x to x + width over the item's height. For example, x
			// 120 and width 80 give 120..200. backgroundRect is set to the same object.
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ILOAD, 15);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "top", "I");
			mv.visitVarInsn(ILOAD, 15);
			mv.visitVarInsn(ILOAD, 19);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l151 = new Label();
			mv.visitLabel(l151);
			mv.visitLineNumber(565, l151);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ASTORE, 21);
			mv.visitLabel(l141);
			mv.visitLineNumber(567, l141);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// l141 is where every column's path meets. clrText (slot 26) and clrTextBk (slot 27)
			// start at -1, which later code treats as no color chosen. hFont (slots 28-29) holds
			// item.fontHandle(index).
			mv.visitInsn(ICONST_M1);
			mv.visitVarInsn(ISTORE, 26);
			Label l152 = new Label();
			mv.visitLabel(l152);
			mv.visitInsn(ICONST_M1);
			mv.visitVarInsn(ISTORE, 27);
			Label l153 = new Label();
			mv.visitLabel(l153);
			mv.visitLineNumber(568, l153);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "fontHandle", "(I)J", false);
			mv.visitVarInsn(LSTORE, 28);
			Label l154 = new Label();
			mv.visitLabel(l154);
			mv.visitLineNumber(569, l154);
			// A pending selectionForeground from an earlier column's event overrides clrText
			// before the item colors are resolved.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			mv.visitInsn(ICONST_M1);
			Label l155 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l155);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			mv.visitVarInsn(ISTORE, 26);
			mv.visitLabel(l155);
			mv.visitLineNumber(570, l155);
			mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] { Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.LONG }, 0, null);
			// When the window is enabled, drawForeground (slot 30) decides whether the item's own
			// text color applies. On the disabled path only the sort color can apply, handled at
			// l156.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsWindowEnabled", "(J)Z", false);
			Label l156 = new Label();
			mv.visitJumpInsn(IFEQ, l156);
			Label l157 = new Label();
			mv.visitLabel(l157);
			mv.visitLineNumber(571, l157);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 30);
			Label l158 = new Label();
			mv.visitLabel(l158);
			mv.visitLineNumber(572, l158);
			// For a selected item, drawForeground and drawBackground are set only in later columns
			// without style bit 65536. In that case hDC's text and background colors are also set
			// from getForegroundPixel and getBackgroundPixel.
			mv.visitVarInsn(ILOAD, 9);
			Label l159 = new Label();
			mv.visitJumpInsn(IFEQ, l159);
			Label l160 = new Label();
			mv.visitLabel(l160);
			mv.visitLineNumber(573, l160);
			mv.visitVarInsn(ILOAD, 17);
			Label l161 = new Label();
			mv.visitJumpInsn(IFEQ, l161);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFNE, l161);
			Label l162 = new Label();
			mv.visitLabel(l162);
			mv.visitLineNumber(574, l162);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getForegroundPixel", "()I", false);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetTextColor", "(JI)I", false);
			mv.visitInsn(POP);
			Label l163 = new Label();
			mv.visitLabel(l163);
			mv.visitLineNumber(575, l163);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getBackgroundPixel", "()I", false);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetBkColor", "(JI)I", false);
			mv.visitInsn(POP);
			Label l164 = new Label();
			mv.visitLabel(l164);
			mv.visitLineNumber(576, l164);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ISTORE, 25);
			mv.visitVarInsn(ISTORE, 30);
			Label l165 = new Label();
			mv.visitLabel(l165);
			mv.visitLineNumber(578, l165);
			mv.visitJumpInsn(GOTO, l161);
			mv.visitLabel(l159);
			mv.visitLineNumber(579, l159);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
			// An unselected item sets both drawForeground and drawBackground. The F_APPEND at l159
			// adds drawForeground to the frame.
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ISTORE, 25);
			mv.visitVarInsn(ISTORE, 30);
			mv.visitLabel(l161);
			mv.visitLineNumber(581, l161);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// With drawForeground, clrText takes cellForeground[index] when that array exists,
			// else -1, and falls back to item.foreground when the result is still -1.
			mv.visitVarInsn(ILOAD, 30);
			Label l166 = new Label();
			mv.visitJumpInsn(IFEQ, l166);
			Label l167 = new Label();
			mv.visitLabel(l167);
			mv.visitLineNumber(582, l167);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "cellForeground", "[I");
			Label l168 = new Label();
			mv.visitJumpInsn(IFNULL, l168);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "cellForeground", "[I");
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(IALOAD);
			Label l169 = new Label();
			mv.visitJumpInsn(GOTO, l169);
			mv.visitLabel(l168);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(ICONST_M1);
			mv.visitLabel(l169);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 26);
			Label l170 = new Label();
			mv.visitLabel(l170);
			mv.visitLineNumber(583, l170);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitInsn(ICONST_M1);
			mv.visitJumpInsn(IF_ICMPNE, l166);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "foreground", "I");
			mv.visitVarInsn(ISTORE, 26);
			mv.visitLabel(l166);
			mv.visitLineNumber(585, l166);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// With drawBackground, clrTextBk takes cellBackground[index], then item.background. If
			// it is still -1 and this is the sort column (index == sortIndex), it takes clrSortBk.
			mv.visitVarInsn(ILOAD, 25);
			Label l171 = new Label();
			mv.visitJumpInsn(IFEQ, l171);
			Label l172 = new Label();
			mv.visitLabel(l172);
			mv.visitLineNumber(586, l172);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "cellBackground", "[I");
			Label l173 = new Label();
			mv.visitJumpInsn(IFNULL, l173);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "cellBackground", "[I");
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(IALOAD);
			Label l174 = new Label();
			mv.visitJumpInsn(GOTO, l174);
			mv.visitLabel(l173);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(ICONST_M1);
			mv.visitLabel(l174);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 27);
			Label l175 = new Label();
			mv.visitLabel(l175);
			mv.visitLineNumber(587, l175);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			Label l176 = new Label();
			mv.visitJumpInsn(IF_ICMPNE, l176);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "background", "I");
			mv.visitVarInsn(ISTORE, 27);
			mv.visitLabel(l176);
			mv.visitLineNumber(588, l176);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			mv.visitJumpInsn(IF_ICMPNE, l171);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitVarInsn(ILOAD, 13);
			mv.visitJumpInsn(IF_ICMPNE, l171);
			mv.visitVarInsn(ILOAD, 14);
			mv.visitVarInsn(ISTORE, 27);
			Label l177 = new Label();
			mv.visitLabel(l177);
			mv.visitLineNumber(590, l177);
			mv.visitJumpInsn(GOTO, l171);
			mv.visitLabel(l156);
			mv.visitLineNumber(591, l156);
			// On the disabled path, only the sort-column color can apply, and it also forces
			// drawBackground true. F_CHOP 1 at l156 drops drawForeground, which exists only on the
			// enabled path.
			mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			mv.visitJumpInsn(IF_ICMPNE, l171);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitVarInsn(ILOAD, 13);
			mv.visitJumpInsn(IF_ICMPNE, l171);
			Label l178 = new Label();
			mv.visitLabel(l178);
			mv.visitLineNumber(592, l178);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ISTORE, 25);
			Label l179 = new Label();
			mv.visitLabel(l179);
			mv.visitLineNumber(593, l179);
			mv.visitVarInsn(ILOAD, 14);
			mv.visitVarInsn(ISTORE, 27);
			mv.visitLabel(l171);
			mv.visitLineNumber(596, l171);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Under explorerTheme, an item that is selected or has bit 64 in uItemState gets no
			// background fill. With style bit 65536 this applies to every column; without it, only
			// to the first column, where drawText is also cleared unless hooks(40) is true.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l180 = new Label();
			mv.visitJumpInsn(IFEQ, l180);
			Label l181 = new Label();
			mv.visitLabel(l181);
			mv.visitLineNumber(597, l181);
			mv.visitVarInsn(ILOAD, 9);
			Label l182 = new Label();
			mv.visitJumpInsn(IFNE, l182);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "uItemState", "I");
			mv.visitIntInsn(BIPUSH, 64);
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l180);
			mv.visitLabel(l182);
			mv.visitLineNumber(598, l182);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			Label l183 = new Label();
			mv.visitJumpInsn(IFEQ, l183);
			Label l184 = new Label();
			mv.visitLabel(l184);
			mv.visitLineNumber(599, l184);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 25);
			Label l185 = new Label();
			mv.visitLabel(l185);
			mv.visitLineNumber(600, l185);
			mv.visitJumpInsn(GOTO, l180);
			mv.visitLabel(l183);
			mv.visitLineNumber(601, l183);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 17);
			mv.visitJumpInsn(IFNE, l180);
			Label l186 = new Label();
			mv.visitLabel(l186);
			mv.visitLineNumber(602, l186);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 25);
			Label l187 = new Label();
			mv.visitLabel(l187);
			mv.visitLineNumber(603, l187);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 40);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "hooks", "(I)Z", false);
			mv.visitJumpInsn(IFNE, l180);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 23);
			mv.visitLabel(l180);
			mv.visitLineNumber(608, l180);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Everything from here to l188 runs only when drawItem is true. The measure and erase
			// events below are limited to columns after the first (i != 0).
			mv.visitVarInsn(ILOAD, 22);
			Label l188 = new Label();
			mv.visitJumpInsn(IFEQ, l188);
			Label l189 = new Label();
			mv.visitLabel(l189);
			mv.visitLineNumber(609, l189);
			mv.visitVarInsn(ILOAD, 17);
			Label l190 = new Label();
			mv.visitJumpInsn(IFEQ, l190);
			Label l191 = new Label();
			mv.visitLabel(l191);
			mv.visitLineNumber(610, l191);
			// When hooks(41) is true, sendMeasureItemEvent receives item, index, hDC, and 2 for a
			// selected item or 0 otherwise. The returned Event is dropped with POP.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 41);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "hooks", "(I)Z", false);
			Label l192 = new Label();
			mv.visitJumpInsn(IFEQ, l192);
			Label l193 = new Label();
			mv.visitLabel(l193);
			mv.visitLineNumber(611, l193);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitVarInsn(LLOAD, 6);
			// The first arguments are pushed before the selected ternary. The frames at l194 and
			// l195 therefore carry an operand stack of Tree, TreeItem, int and long, plus the
			// chosen int at l195.
			mv.visitVarInsn(ILOAD, 9);
			Label l194 = new Label();
			mv.visitJumpInsn(IFEQ, l194);
			mv.visitInsn(ICONST_2);
			Label l195 = new Label();
			mv.visitJumpInsn(GOTO, l195);
			mv.visitLabel(l194);
			mv.visitFrame(Opcodes.F_FULL, 26,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG },
					4,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.LONG });
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l195);
			mv.visitFrame(Opcodes.F_FULL, 26,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG },
					5,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.LONG, Opcodes.INTEGER });
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "sendMeasureItemEvent",
					"(Lorg/eclipse/swt/widgets/TreeItem;IJI)Lorg/eclipse/swt/widgets/Event;", false);
			mv.visitInsn(POP);
			Label l196 = new Label();
			mv.visitLabel(l196);
			mv.visitLineNumber(612, l196);
			// A listener may dispose the tree or the item. If either isDisposed() returns true,
			// the loop is left through l197; the remaining columns are skipped, but grid lines and
			// focus are still drawn.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "isDisposed", "()Z", false);
			Label l197 = new Label();
			mv.visitJumpInsn(IFNE, l197);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "isDisposed", "()Z", false);
			mv.visitJumpInsn(IFEQ, l192);
			mv.visitJumpInsn(GOTO, l197);
			mv.visitLabel(l192);
			mv.visitLineNumber(614, l192);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// When hooks(40) is true, an event of type 40 is sent for the cell. cellRect (slot 30)
			// is getBounds(index, true, true, true, true, true, hDC).
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 40);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "hooks", "(I)Z", false);
			Label l198 = new Label();
			mv.visitJumpInsn(IFEQ, l198);
			Label l199 = new Label();
			mv.visitLabel(l199);
			mv.visitLineNumber(615, l199);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 30);
			Label l200 = new Label();
			mv.visitLabel(l200);
			mv.visitLineNumber(616, l200);
			// nSavedDC (slot 31) records hDC's state before the event. The RestoreDC after the
			// event uses this exact value, so the SaveDC and RestoreDC stay paired even if the
			// listener draws.
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SaveDC", "(J)I", false);
			mv.visitVarInsn(ISTORE, 31);
			Label l201 = new Label();
			mv.visitLabel(l201);
			mv.visitLineNumber(617, l201);
			// data (slot 32) starts with hDC's current text and background colors. Unless the item
			// is selected under style bit 65536, clrText and clrTextBk override those colors when
			// they are not -1.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/GCData");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/GCData", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 32);
			Label l202 = new Label();
			mv.visitLabel(l202);
			mv.visitLineNumber(618, l202);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "display", "Lorg/eclipse/swt/widgets/Display;");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "device", "Lorg/eclipse/swt/graphics/Device;");
			Label l203 = new Label();
			mv.visitLabel(l203);
			mv.visitLineNumber(619, l203);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetTextColor", "(J)I", false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			Label l204 = new Label();
			mv.visitLabel(l204);
			mv.visitLineNumber(620, l204);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetBkColor", "(J)I", false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			Label l205 = new Label();
			mv.visitLabel(l205);
			mv.visitLineNumber(621, l205);
			mv.visitVarInsn(ILOAD, 9);
			Label l206 = new Label();
			mv.visitJumpInsn(IFEQ, l206);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			Label l207 = new Label();
			mv.visitJumpInsn(IFNE, l207);
			mv.visitLabel(l206);
			mv.visitLineNumber(622, l206);
			mv.visitFrame(Opcodes.F_APPEND, 3,
					new Object[] { "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData" },
					0, null);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitInsn(ICONST_M1);
			Label l208 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l208);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			mv.visitLabel(l208);
			mv.visitLineNumber(623, l208);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			mv.visitJumpInsn(IF_ICMPEQ, l207);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			mv.visitLabel(l207);
			mv.visitLineNumber(625, l207);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The GC uses the item's font for this index and a uiState read by sending message 297
			// to the tree. The long result is narrowed to int with L2I.
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getFont", "(I)Lorg/eclipse/swt/graphics/Font;",
					false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "font", "Lorg/eclipse/swt/graphics/Font;");
			Label l209 = new Label();
			mv.visitLabel(l209);
			mv.visitLineNumber(626, l209);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(SIPUSH, 297);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitInsn(L2I);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "uiState", "I");
			Label l210 = new Label();
			mv.visitLabel(l210);
			mv.visitLineNumber(627, l210);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/graphics/GC", "win32_new",
					"(JLorg/eclipse/swt/graphics/GCData;)Lorg/eclipse/swt/graphics/GC;", false);
			mv.visitVarInsn(ASTORE, 33);
			Label l211 = new Label();
			mv.visitLabel(l211);
			mv.visitLineNumber(628, l211);
			// The Event (slot 34) carries item, index and gc, and its detail always gets bit 16.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/widgets/Event");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Event", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 34);
			Label l212 = new Label();
			mv.visitLabel(l212);
			mv.visitLineNumber(629, l212);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "item", "Lorg/eclipse/swt/widgets/Widget;");
			Label l213 = new Label();
			mv.visitLabel(l213);
			mv.visitLineNumber(630, l213);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "index", "I");
			Label l214 = new Label();
			mv.visitLabel(l214);
			mv.visitLineNumber(631, l214);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "gc", "Lorg/eclipse/swt/graphics/GC;");
			Label l215 = new Label();
			mv.visitLabel(l215);
			mv.visitLineNumber(632, l215);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 16);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			Label l216 = new Label();
			mv.visitLabel(l216);
			mv.visitLineNumber(633, l216);
			// Bit 8 is added to detail only when clrTextBk was resolved (not -1). After the event,
			// bit 16 and bit 8 are read back to set ignoreDrawForeground and ignoreDrawBackground.
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			Label l217 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l217);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 8);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitLabel(l217);
			mv.visitLineNumber(634, l217);
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { "org/eclipse/swt/graphics/GC", "org/eclipse/swt/widgets/Event" },
					0, null);
			// Under style bit 65536 more detail bits are set: 32 when hot and 2 when selected.
			// Without explorerTheme, bit 4 is also set when three tests pass.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			Label l218 = new Label();
			mv.visitJumpInsn(IFEQ, l218);
			Label l219 = new Label();
			mv.visitLabel(l219);
			mv.visitLineNumber(635, l219);
			mv.visitVarInsn(ILOAD, 10);
			Label l220 = new Label();
			mv.visitJumpInsn(IFEQ, l220);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 32);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitLabel(l220);
			mv.visitLineNumber(636, l220);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 9);
			Label l221 = new Label();
			mv.visitJumpInsn(IFEQ, l221);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitLabel(l221);
			mv.visitLineNumber(637, l221);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			mv.visitJumpInsn(IFNE, l218);
			Label l222 = new Label();
			mv.visitLabel(l222);
			mv.visitLineNumber(639, l222);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			// Those three tests are: the handle answered by message 4362 with wParam 9 equals
			// nmcd.dwItemSpec, the tree has focus, and bit 1 of the uiState from message 297 is
			// clear. Any failing test jumps to l218.
			mv.visitIntInsn(SIPUSH, 4362);
			mv.visitLdcInsn(new Long(9L));
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "dwItemSpec", "J");
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFNE, l218);
			Label l223 = new Label();
			mv.visitLabel(l223);
			mv.visitLineNumber(640, l223);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetFocus", "()J", false);
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFNE, l218);
			Label l224 = new Label();
			mv.visitLabel(l224);
			mv.visitLineNumber(641, l224);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(SIPUSH, 297);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitInsn(L2I);
			mv.visitVarInsn(ISTORE, 35);
			Label l225 = new Label();
			mv.visitLabel(l225);
			mv.visitLineNumber(642, l225);
			mv.visitVarInsn(ILOAD, 35);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFNE, l218);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitInsn(ICONST_4);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitLabel(l218);
			mv.visitLineNumber(647, l218);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// boundsInPixels (slot 35) is cellRect expressed as x, y, width, height. For example,
			// 120,0,200,18 gives 120, 0, 80, 18.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Rectangle");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitInsn(ISUB);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Rectangle", "<init>", "(IIII)V", false);
			mv.visitVarInsn(ASTORE, 35);
			Label l226 = new Label();
			mv.visitLabel(l226);
			mv.visitLineNumber(648, l226);
			// The event receives these bounds unscaled through setBounds, while the GC clip
			// receives DPIUtil.autoScaleDown of the same Rectangle.
			mv.visitVarInsn(ALOAD, 34);
			mv.visitVarInsn(ALOAD, 35);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Event", "setBounds",
					"(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
			Label l227 = new Label();
			mv.visitLabel(l227);
			mv.visitLineNumber(649, l227);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitVarInsn(ALOAD, 35);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown",
					"(Lorg/eclipse/swt/graphics/Rectangle;)Lorg/eclipse/swt/graphics/Rectangle;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "setClipping",
					"(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
			Label l228 = new Label();
			mv.visitLabel(l228);
			mv.visitLineNumber(650, l228);
			// Sends event type 40 to the tree's listeners. Everything after this reads back what
			// the event left in event and data.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 40);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "sendEvent", "(ILorg/eclipse/swt/widgets/Event;)V",
					false);
			Label l229 = new Label();
			mv.visitLabel(l229);
			mv.visitLineNumber(651, l229);
			// event.gc is cleared, and newTextClr (slot 36) records data.foreground as it stands
			// after the event. Both happen before gc.dispose(). A selected item later uses
			// newTextClr as selectionForeground.
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(ACONST_NULL);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "gc", "Lorg/eclipse/swt/graphics/GC;");
			Label l230 = new Label();
			mv.visitLabel(l230);
			mv.visitLineNumber(652, l230);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			mv.visitVarInsn(ISTORE, 36);
			Label l231 = new Label();
			mv.visitLabel(l231);
			mv.visitLineNumber(653, l231);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "dispose", "()V", false);
			Label l232 = new Label();
			mv.visitLabel(l232);
			mv.visitLineNumber(654, l232);
			// RestoreDC(hDC, nSavedDC) pairs with the SaveDC above and drops its boolean result.
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ILOAD, 31);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "RestoreDC", "(JI)Z", false);
			mv.visitInsn(POP);
			Label l233 = new Label();
			mv.visitLabel(l233);
			mv.visitLineNumber(655, l233);
			// Second disposal check, after the GC and DC are cleaned up. A disposed tree or item
			// ends the loop through l197.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "isDisposed", "()Z", false);
			mv.visitJumpInsn(IFNE, l197);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "isDisposed", "()Z", false);
			Label l234 = new Label();
			mv.visitJumpInsn(IFEQ, l234);
			mv.visitJumpInsn(GOTO, l197);
			mv.visitLabel(l234);
			mv.visitLineNumber(656, l234);
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER }, 0,
					null);
			// If the listener left doit true, each ignoreDraw flag becomes true when its detail
			// bit was cleared. For example, a final detail of 16|2 leaves the background ignored
			// and the foreground drawn.
			mv.visitVarInsn(ALOAD, 34);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "doit", "Z");
			Label l235 = new Label();
			mv.visitJumpInsn(IFEQ, l235);
			Label l236 = new Label();
			mv.visitLabel(l236);
			mv.visitLineNumber(657, l236);
			// Each flag is set by a ternary that keeps this on the stack under the computed
			// boolean. That is why the frames at these labels are F_SAME1 or F_FULL with Tree and
			// an int on the operand stack, ready for PUTFIELD.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 16);
			mv.visitInsn(IAND);
			Label l237 = new Label();
			mv.visitJumpInsn(IFNE, l237);
			mv.visitInsn(ICONST_1);
			Label l238 = new Label();
			mv.visitJumpInsn(GOTO, l238);
			mv.visitLabel(l237);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/widgets/Tree" });
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l238);
			mv.visitFrame(Opcodes.F_FULL, 33,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER,
							"org/eclipse/swt/graphics/GCData", "org/eclipse/swt/graphics/GC", "org/eclipse/swt/widgets/Event",
							"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER },
					2, new Object[] { "org/eclipse/swt/widgets/Tree", Opcodes.INTEGER });
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawForeground", "Z");
			Label l239 = new Label();
			mv.visitLabel(l239);
			mv.visitLineNumber(658, l239);
			// ignoreDrawBackground follows bit 8 in the same way: true when the listener cleared
			// it or when it was never set because clrTextBk was -1.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 8);
			mv.visitInsn(IAND);
			Label l240 = new Label();
			mv.visitJumpInsn(IFNE, l240);
			mv.visitInsn(ICONST_1);
			Label l241 = new Label();
			mv.visitJumpInsn(GOTO, l241);
			mv.visitLabel(l240);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/widgets/Tree" });
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l241);
			mv.visitFrame(Opcodes.F_FULL, 33,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER,
							"org/eclipse/swt/graphics/GCData", "org/eclipse/swt/graphics/GC", "org/eclipse/swt/widgets/Event",
							"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER },
					2, new Object[] { "org/eclipse/swt/widgets/Tree", Opcodes.INTEGER });
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawBackground", "Z");
			Label l242 = new Label();
			mv.visitLabel(l242);
			mv.visitLineNumber(659, l242);
			// Only under style bit 65536, ignoreDrawSelection follows bit 2, ignoreDrawFocus
			// follows bit 4 and ignoreDrawHot follows bit 32. Without that style bit these three
			// flags keep their earlier values.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			Label l243 = new Label();
			mv.visitJumpInsn(IFEQ, l243);
			Label l244 = new Label();
			mv.visitLabel(l244);
			mv.visitLineNumber(660, l244);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(IAND);
			Label l245 = new Label();
			mv.visitJumpInsn(IFNE, l245);
			mv.visitInsn(ICONST_1);
			Label l246 = new Label();
			mv.visitJumpInsn(GOTO, l246);
			mv.visitLabel(l245);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/widgets/Tree" });
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l246);
			mv.visitFrame(Opcodes.F_FULL, 33,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER,
							"org/eclipse/swt/graphics/GCData", "org/eclipse/swt/graphics/GC", "org/eclipse/swt/widgets/Event",
							"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER },
					2, new Object[] { "org/eclipse/swt/widgets/Tree", Opcodes.INTEGER });
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			Label l247 = new Label();
			mv.visitLabel(l247);
			mv.visitLineNumber(661, l247);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitInsn(ICONST_4);
			mv.visitInsn(IAND);
			Label l248 = new Label();
			mv.visitJumpInsn(IFNE, l248);
			mv.visitInsn(ICONST_1);
			Label l249 = new Label();
			mv.visitJumpInsn(GOTO, l249);
			mv.visitLabel(l248);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/widgets/Tree" });
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l249);
			mv.visitFrame(Opcodes.F_FULL, 33,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER,
							"org/eclipse/swt/graphics/GCData", "org/eclipse/swt/graphics/GC", "org/eclipse/swt/widgets/Event",
							"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER },
					2, new Object[] { "org/eclipse/swt/widgets/Tree", Opcodes.INTEGER });
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawFocus", "Z");
			Label l250 = new Label();
			mv.visitLabel(l250);
			mv.visitLineNumber(662, l250);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 32);
			mv.visitInsn(IAND);
			Label l251 = new Label();
			mv.visitJumpInsn(IFNE, l251);
			mv.visitInsn(ICONST_1);
			Label l252 = new Label();
			mv.visitJumpInsn(GOTO, l252);
			mv.visitLabel(l251);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/widgets/Tree" });
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l252);
			mv.visitFrame(Opcodes.F_FULL, 33,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER,
							"org/eclipse/swt/graphics/GCData", "org/eclipse/swt/graphics/GC", "org/eclipse/swt/widgets/Event",
							"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER },
					2, new Object[] { "org/eclipse/swt/widgets/Tree", Opcodes.INTEGER });
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawHot", "Z");
			Label l253 = new Label();
			mv.visitLabel(l253);
			mv.visitLineNumber(664, l253);
			mv.visitJumpInsn(GOTO, l243);
			mv.visitLabel(l235);
			mv.visitLineNumber(665, l235);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// A doit of false sets all five ignoreDraw flags true, through the same DUP_X1 chain
			// as the reset above but starting from ICONST_1.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DUP_X1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawHot", "Z");
			mv.visitInsn(DUP_X1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawFocus", "Z");
			mv.visitInsn(DUP_X1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			mv.visitInsn(DUP_X1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawBackground", "Z");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawForeground", "Z");
			mv.visitLabel(l243);
			mv.visitLineNumber(667, l243);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// A selected item whose selection drawing is ignored also ignores hot drawing.
			mv.visitVarInsn(ILOAD, 9);
			Label l254 = new Label();
			mv.visitJumpInsn(IFEQ, l254);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			mv.visitJumpInsn(IFEQ, l254);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ICONST_1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawHot", "Z");
			mv.visitLabel(l254);
			mv.visitLineNumber(668, l254);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The rest of this block applies to style bit 65536 only. An ignored selection latches
			// ignoreFullSelection to true, and nothing in this method sets it back.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l198);
			Label l255 = new Label();
			mv.visitLabel(l255);
			mv.visitLineNumber(669, l255);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			Label l256 = new Label();
			mv.visitJumpInsn(IFEQ, l256);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ICONST_1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreFullSelection", "Z");
			mv.visitLabel(l256);
			mv.visitLineNumber(670, l256);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// If selection or hot drawing is still wanted, this continues at l257; if both are
			// ignored, control goes to l258.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawSelection", "Z");
			Label l257 = new Label();
			mv.visitJumpInsn(IFEQ, l257);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawHot", "Z");
			Label l258 = new Label();
			mv.visitJumpInsn(IFNE, l258);
			mv.visitLabel(l257);
			mv.visitLineNumber(671, l257);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// An item that is neither selected nor hot gets selectionForeground from
			// GetSysColor(14), and painting continues at l198.
			mv.visitVarInsn(ILOAD, 9);
			Label l259 = new Label();
			mv.visitJumpInsn(IFNE, l259);
			mv.visitVarInsn(ILOAD, 10);
			mv.visitJumpInsn(IFNE, l259);
			Label l260 = new Label();
			mv.visitLabel(l260);
			mv.visitLineNumber(672, l260);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 14);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetSysColor", "(I)I", false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			Label l261 = new Label();
			mv.visitLabel(l261);
			mv.visitLineNumber(673, l261);
			mv.visitJumpInsn(GOTO, l198);
			mv.visitLabel(l259);
			mv.visitLineNumber(674, l259);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Selected or hot item without explorerTheme: drawBackground is forced on and
			// ignoreDrawBackground off, so the fill at l310 paints this cell.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l262 = new Label();
			mv.visitJumpInsn(IFNE, l262);
			Label l263 = new Label();
			mv.visitLabel(l263);
			mv.visitLineNumber(675, l263);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ISTORE, 25);
			Label l264 = new Label();
			mv.visitLabel(l264);
			mv.visitLineNumber(676, l264);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ICONST_0);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawBackground", "Z");
			Label l265 = new Label();
			mv.visitLabel(l265);
			mv.visitLineNumber(677, l265);
			// clrTextBk becomes GetSysColor(13) when the tree is enabled and is either the focus
			// window or in high-contrast mode; otherwise it becomes GetSysColor(15).
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetFocus", "()J", false);
			mv.visitInsn(LCMP);
			Label l266 = new Label();
			mv.visitJumpInsn(IFEQ, l266);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "display", "Lorg/eclipse/swt/widgets/Display;");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getHighContrast", "()Z", false);
			Label l267 = new Label();
			mv.visitJumpInsn(IFEQ, l267);
			mv.visitLabel(l266);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsWindowEnabled", "(J)Z", false);
			mv.visitJumpInsn(IFEQ, l267);
			Label l268 = new Label();
			mv.visitLabel(l268);
			mv.visitLineNumber(678, l268);
			mv.visitIntInsn(BIPUSH, 13);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetSysColor", "(I)I", false);
			mv.visitVarInsn(ISTORE, 27);
			Label l269 = new Label();
			mv.visitLabel(l269);
			mv.visitLineNumber(679, l269);
			Label l270 = new Label();
			mv.visitJumpInsn(GOTO, l270);
			mv.visitLabel(l267);
			mv.visitLineNumber(680, l267);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitIntInsn(BIPUSH, 15);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetSysColor", "(I)I", false);
			mv.visitVarInsn(ISTORE, 27);
			mv.visitLabel(l270);
			mv.visitLineNumber(682, l270);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Unless ignoreFullSelection is set, the last column (index == columnCount - 1)
			// stretches the fill to the end of the item. backgroundRect is replaced by a new
			// rectangle that keeps its left, top and bottom but takes nmcd.right. With 3 columns
			// this happens for index 2, for example 240..300 when nmcd.right is 300.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreFullSelection", "Z");
			mv.visitJumpInsn(IFNE, l198);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ISUB);
			mv.visitJumpInsn(IF_ICMPNE, l198);
			Label l271 = new Label();
			mv.visitLabel(l271);
			mv.visitLineNumber(683, l271);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 37);
			Label l272 = new Label();
			mv.visitLabel(l272);
			mv.visitLineNumber(684, l272);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitVarInsn(ALOAD, 21);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 21);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			mv.visitVarInsn(ALOAD, 21);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l273 = new Label();
			mv.visitLabel(l273);
			mv.visitLineNumber(685, l273);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitVarInsn(ASTORE, 21);
			Label l274 = new Label();
			mv.visitLabel(l274);
			mv.visitLineNumber(687, l274);
			mv.visitJumpInsn(GOTO, l198);
			mv.visitLabel(l262);
			mv.visitLineNumber(688, l262);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Explorer selection: pRect (slot 37) starts as the item rectangle from nmcd and is
			// widened by the same rule as the pre-pass. totalWidth is in slot 38, hdItem in slot
			// 39 and j in slot 40.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 37);
			Label l275 = new Label();
			mv.visitLabel(l275);
			mv.visitLineNumber(689, l275);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "left", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "top", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l276 = new Label();
			mv.visitLabel(l276);
			mv.visitLineNumber(690, l276);
			// The widening applies only with columns and a header; otherwise pRect stays at nmcd's
			// edges and backgroundRect is left as is.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			Label l277 = new Label();
			mv.visitJumpInsn(IFLE, l277);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFEQ, l277);
			Label l278 = new Label();
			mv.visitLabel(l278);
			mv.visitLineNumber(691, l278);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 38);
			Label l279 = new Label();
			mv.visitLabel(l279);
			mv.visitLineNumber(692, l279);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/HDITEM");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/HDITEM", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 39);
			Label l280 = new Label();
			mv.visitLabel(l280);
			mv.visitLineNumber(693, l280);
			mv.visitVarInsn(ALOAD, 39);
			mv.visitInsn(ICONST_1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/HDITEM", "mask", "I");
			Label l281 = new Label();
			mv.visitLabel(l281);
			mv.visitLineNumber(694, l281);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 40);
			Label l282 = new Label();
			mv.visitLabel(l282);
			Label l283 = new Label();
			mv.visitJumpInsn(GOTO, l283);
			Label l284 = new Label();
			mv.visitLabel(l284);
			mv.visitLineNumber(695, l284);
			mv.visitFrame(Opcodes.F_FULL, 37,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG, "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER,
							"org/eclipse/swt/graphics/GCData", "org/eclipse/swt/graphics/GC", "org/eclipse/swt/widgets/Event",
							"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/HDITEM", Opcodes.INTEGER },
					0, new Object[] {});
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitIntInsn(SIPUSH, 4619);
			mv.visitVarInsn(ILOAD, 40);
			mv.visitInsn(I2L);
			mv.visitVarInsn(ALOAD, 39);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage",
					"(JIJLorg/eclipse/swt/internal/win32/HDITEM;)J", false);
			mv.visitInsn(POP2);
			Label l285 = new Label();
			mv.visitLabel(l285);
			mv.visitLineNumber(696, l285);
			mv.visitVarInsn(ILOAD, 38);
			mv.visitVarInsn(ALOAD, 39);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/HDITEM", "cxy", "I");
			mv.visitInsn(IADD);
			mv.visitVarInsn(ISTORE, 38);
			Label l286 = new Label();
			mv.visitLabel(l286);
			mv.visitLineNumber(694, l286);
			mv.visitIincInsn(40, 1);
			mv.visitLabel(l283);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 40);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitJumpInsn(IF_ICMPLT, l284);
			Label l287 = new Label();
			mv.visitLabel(l287);
			mv.visitLineNumber(698, l287);
			// If the summed widths exceed the client width, pRect spans 0 to totalWidth; otherwise
			// it takes clientRect's left and right.
			mv.visitVarInsn(ILOAD, 38);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitInsn(ISUB);
			Label l288 = new Label();
			mv.visitJumpInsn(IF_ICMPLE, l288);
			Label l289 = new Label();
			mv.visitLabel(l289);
			mv.visitLineNumber(699, l289);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitInsn(ICONST_0);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l290 = new Label();
			mv.visitLabel(l290);
			mv.visitLineNumber(700, l290);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitVarInsn(ILOAD, 38);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label l291 = new Label();
			mv.visitLabel(l291);
			mv.visitLineNumber(701, l291);
			Label l292 = new Label();
			mv.visitJumpInsn(GOTO, l292);
			mv.visitLabel(l288);
			mv.visitLineNumber(702, l288);
			mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l293 = new Label();
			mv.visitLabel(l293);
			mv.visitLineNumber(703, l293);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitLabel(l292);
			mv.visitLineNumber(705, l292);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// For the last column, backgroundRect's right edge is moved to pRect.right.
			// selectionRect reuses slot 40 once j is out of scope.
			mv.visitVarInsn(ILOAD, 18);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ISUB);
			mv.visitJumpInsn(IF_ICMPNE, l277);
			Label l294 = new Label();
			mv.visitLabel(l294);
			mv.visitLineNumber(706, l294);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 40);
			Label l295 = new Label();
			mv.visitLabel(l295);
			mv.visitLineNumber(707, l295);
			mv.visitVarInsn(ALOAD, 40);
			mv.visitVarInsn(ALOAD, 21);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 21);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 37);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 21);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l296 = new Label();
			mv.visitLabel(l296);
			mv.visitLineNumber(708, l296);
			mv.visitVarInsn(ALOAD, 40);
			mv.visitVarInsn(ASTORE, 21);
			mv.visitLabel(l277);
			mv.visitLineNumber(711, l277);
			// Draws the themed selection over pRect, clipped to backgroundRect. The state is 3
			// when selected, 2 otherwise, and 5 when unfocused, selected and not hot. The theme
			// handle (slots 38-39) is closed right after.
			mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "TREEVIEW", "[C");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "OpenThemeData", "(J[C)J", false);
			mv.visitVarInsn(LSTORE, 38);
			Label l297 = new Label();
			mv.visitLabel(l297);
			mv.visitLineNumber(712, l297);
			mv.visitVarInsn(ILOAD, 9);
			Label l298 = new Label();
			mv.visitJumpInsn(IFEQ, l298);
			mv.visitInsn(ICONST_3);
			Label l299 = new Label();
			mv.visitJumpInsn(GOTO, l299);
			mv.visitLabel(l298);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.LONG }, 0, null);
			mv.visitInsn(ICONST_2);
			mv.visitLabel(l299);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 40);
			Label l300 = new Label();
			mv.visitLabel(l300);
			mv.visitLineNumber(713, l300);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetFocus", "()J", false);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitInsn(LCMP);
			Label l301 = new Label();
			mv.visitJumpInsn(IFEQ, l301);
			mv.visitVarInsn(ILOAD, 9);
			mv.visitJumpInsn(IFEQ, l301);
			mv.visitVarInsn(ILOAD, 10);
			mv.visitJumpInsn(IFNE, l301);
			mv.visitInsn(ICONST_5);
			mv.visitVarInsn(ISTORE, 40);
			mv.visitLabel(l301);
			mv.visitLineNumber(714, l301);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
			mv.visitVarInsn(LLOAD, 38);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ILOAD, 40);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitVarInsn(ALOAD, 21);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawThemeBackground",
					"(JJIILorg/eclipse/swt/internal/win32/RECT;Lorg/eclipse/swt/internal/win32/RECT;)I", false);
			mv.visitInsn(POP);
			Label l302 = new Label();
			mv.visitLabel(l302);
			mv.visitLineNumber(715, l302);
			mv.visitVarInsn(LLOAD, 38);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "CloseThemeData", "(J)I", false);
			mv.visitInsn(POP);
			Label l303 = new Label();
			mv.visitLabel(l303);
			mv.visitLineNumber(718, l303);
			mv.visitJumpInsn(GOTO, l198);
			mv.visitLabel(l258);
			mv.visitLineNumber(719, l258);
			// Selection and hot both ignored: a selected item sets selectionForeground to
			// newTextClr. Unselected items go straight to l198.
			mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
			mv.visitVarInsn(ILOAD, 9);
			mv.visitJumpInsn(IFEQ, l198);
			Label l304 = new Label();
			mv.visitLabel(l304);
			mv.visitLineNumber(720, l304);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ILOAD, 36);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			Label l305 = new Label();
			mv.visitLabel(l305);
			mv.visitLineNumber(721, l305);
			// On a non-explorer, enabled tree with no resolved clrTextBk, the background comes
			// from findBackgroundControl(). When that returns null, it comes from this tree's own
			// getBackgroundPixel.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			mv.visitJumpInsn(IFNE, l198);
			Label l306 = new Label();
			mv.visitLabel(l306);
			mv.visitLineNumber(722, l306);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			mv.visitJumpInsn(IF_ICMPNE, l198);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsWindowEnabled", "(J)Z", false);
			mv.visitJumpInsn(IFEQ, l198);
			Label l307 = new Label();
			mv.visitLabel(l307);
			mv.visitLineNumber(723, l307);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "findBackgroundControl",
					"()Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitVarInsn(ASTORE, 37);
			Label l308 = new Label();
			mv.visitLabel(l308);
			mv.visitLineNumber(724, l308);
			mv.visitVarInsn(ALOAD, 37);
			Label l309 = new Label();
			mv.visitJumpInsn(IFNONNULL, l309);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ASTORE, 37);
			mv.visitLabel(l309);
			mv.visitLineNumber(725, l309);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/widgets/Control" }, 0, null);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "getBackgroundPixel", "()I", false);
			mv.visitVarInsn(ISTORE, 27);
			mv.visitLabel(l198);
			mv.visitLineNumber(732, l198);
			// l198 joins all event-40 paths with locals 0 to 29, through hFont. Slots from 30 up
			// are out of scope here, so later code reuses them freely.
			mv.visitFrame(Opcodes.F_FULL, 26,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG },
					0, new Object[] {});
			// A selectionForeground that is not -1 overrides clrText for this cell.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			mv.visitInsn(ICONST_M1);
			mv.visitJumpInsn(IF_ICMPEQ, l190);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			mv.visitVarInsn(ISTORE, 26);
			mv.visitLabel(l190);
			mv.visitLineNumber(734, l190);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The background fill is skipped entirely when ignoreDrawBackground is true. A
			// resolved clrTextBk fills backgroundRect, but only if drawBackground is set.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawBackground", "Z");
			Label l310 = new Label();
			mv.visitJumpInsn(IFNE, l310);
			Label l311 = new Label();
			mv.visitLabel(l311);
			mv.visitLineNumber(735, l311);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			Label l312 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l312);
			Label l313 = new Label();
			mv.visitLabel(l313);
			mv.visitLineNumber(736, l313);
			mv.visitVarInsn(ILOAD, 25);
			mv.visitJumpInsn(IFEQ, l310);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitVarInsn(ALOAD, 21);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "fillBackground",
					"(JILorg/eclipse/swt/internal/win32/RECT;)V", false);
			Label l314 = new Label();
			mv.visitLabel(l314);
			mv.visitLineNumber(737, l314);
			mv.visitJumpInsn(GOTO, l310);
			mv.visitLabel(l312);
			mv.visitLineNumber(738, l312);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// With no resolved color, an image control, if findImageControl returns one, paints
			// its image background into rect through fillImageBackground with offsets 0 and 0,
			// again only if drawBackground is set.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "findImageControl",
					"()Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitVarInsn(ASTORE, 30);
			Label l315 = new Label();
			mv.visitLabel(l315);
			mv.visitLineNumber(739, l315);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitJumpInsn(IFNULL, l310);
			Label l316 = new Label();
			mv.visitLabel(l316);
			mv.visitLineNumber(740, l316);
			// In the first column, rect's right edge is first capped at width. For example, a
			// right of 150 with width 120 becomes 120. The capped value lives in slot 31 only for
			// this step.
			mv.visitVarInsn(ILOAD, 17);
			Label l317 = new Label();
			mv.visitJumpInsn(IFNE, l317);
			Label l318 = new Label();
			mv.visitLabel(l318);
			mv.visitLineNumber(741, l318);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ILOAD, 19);
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
			mv.visitVarInsn(ISTORE, 31);
			Label l319 = new Label();
			mv.visitLabel(l319);
			mv.visitLineNumber(742, l319);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ILOAD, 31);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l320 = new Label();
			mv.visitLabel(l320);
			mv.visitLineNumber(743, l320);
			mv.visitVarInsn(ILOAD, 25);
			mv.visitJumpInsn(IFEQ, l310);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "fillImageBackground",
					"(JLorg/eclipse/swt/widgets/Control;Lorg/eclipse/swt/internal/win32/RECT;II)V", false);
			Label l321 = new Label();
			mv.visitLabel(l321);
			mv.visitLineNumber(744, l321);
			mv.visitJumpInsn(GOTO, l310);
			mv.visitLabel(l317);
			mv.visitLineNumber(745, l317);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/widgets/Control" }, 0, null);
			mv.visitVarInsn(ILOAD, 25);
			mv.visitJumpInsn(IFEQ, l310);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "fillImageBackground",
					"(JLorg/eclipse/swt/widgets/Control;Lorg/eclipse/swt/internal/win32/RECT;II)V", false);
			mv.visitLabel(l310);
			mv.visitLineNumber(750, l310);
			mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			// The text and image area starts 2 pixels inside the background. For example,
			// rect.left 120 becomes 122. This runs whether or not anything was filled.
			mv.visitVarInsn(ALOAD, 20);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(IADD);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l322 = new Label();
			mv.visitLabel(l322);
			mv.visitLineNumber(751, l322);
			// drawImage picks image with the same index rule as before: item.image for index 0,
			// otherwise images[index] when the array exists.
			mv.visitVarInsn(ILOAD, 24);
			Label l323 = new Label();
			mv.visitJumpInsn(IFEQ, l323);
			Label l324 = new Label();
			mv.visitLabel(l324);
			mv.visitLineNumber(752, l324);
			mv.visitInsn(ACONST_NULL);
			mv.visitVarInsn(ASTORE, 30);
			Label l325 = new Label();
			mv.visitLabel(l325);
			mv.visitLineNumber(753, l325);
			mv.visitVarInsn(ILOAD, 18);
			Label l326 = new Label();
			mv.visitJumpInsn(IFNE, l326);
			Label l327 = new Label();
			mv.visitLabel(l327);
			mv.visitLineNumber(754, l327);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "image", "Lorg/eclipse/swt/graphics/Image;");
			mv.visitVarInsn(ASTORE, 30);
			Label l328 = new Label();
			mv.visitLabel(l328);
			mv.visitLineNumber(755, l328);
			Label l329 = new Label();
			mv.visitJumpInsn(GOTO, l329);
			mv.visitLabel(l326);
			mv.visitLineNumber(756, l326);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/graphics/Image" }, 0, null);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "images", "[Lorg/eclipse/swt/graphics/Image;");
			mv.visitVarInsn(ASTORE, 31);
			Label l330 = new Label();
			mv.visitLabel(l330);
			mv.visitLineNumber(757, l330);
			mv.visitVarInsn(ALOAD, 31);
			mv.visitJumpInsn(IFNULL, l329);
			mv.visitVarInsn(ALOAD, 31);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(AALOAD);
			mv.visitVarInsn(ASTORE, 30);
			mv.visitLabel(l329);
			mv.visitLineNumber(759, l329);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// inset (slot 31) is 3 for later columns and 0 for the first. offset (slot 32) is 3
			// for later columns and 5 for the first.
			mv.visitVarInsn(ILOAD, 17);
			Label l331 = new Label();
			mv.visitJumpInsn(IFEQ, l331);
			mv.visitInsn(ICONST_3);
			Label l332 = new Label();
			mv.visitJumpInsn(GOTO, l332);
			mv.visitLabel(l331);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(ICONST_0);
			mv.visitLabel(l332);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 31);
			Label l333 = new Label();
			mv.visitLabel(l333);
			mv.visitLineNumber(760, l333);
			mv.visitVarInsn(ILOAD, 17);
			Label l334 = new Label();
			mv.visitJumpInsn(IFEQ, l334);
			mv.visitInsn(ICONST_3);
			Label l335 = new Label();
			mv.visitJumpInsn(GOTO, l335);
			mv.visitLabel(l334);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
			mv.visitInsn(ICONST_5);
			mv.visitLabel(l335);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { Opcodes.INTEGER });
			mv.visitVarInsn(ISTORE, 32);
			Label l336 = new Label();
			mv.visitLabel(l336);
			mv.visitLineNumber(761, l336);
			// With an image, size is cached as before. Unless ignoreDrawForeground is set, the
			// image is drawn vertically centered.
			mv.visitVarInsn(ALOAD, 30);
			Label l337 = new Label();
			mv.visitJumpInsn(IFNULL, l337);
			Label l338 = new Label();
			mv.visitLabel(l338);
			mv.visitLineNumber(762, l338);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "getBounds",
					"()Lorg/eclipse/swt/graphics/Rectangle;", false);
			mv.visitVarInsn(ASTORE, 33);
			Label l339 = new Label();
			mv.visitLabel(l339);
			mv.visitLineNumber(763, l339);
			mv.visitVarInsn(ALOAD, 16);
			Label l340 = new Label();
			mv.visitJumpInsn(IFNONNULL, l340);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getImageSize",
					"()Lorg/eclipse/swt/graphics/Point;", false);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown",
					"(Lorg/eclipse/swt/graphics/Point;)Lorg/eclipse/swt/graphics/Point;", false);
			mv.visitVarInsn(ASTORE, 16);
			mv.visitLabel(l340);
			mv.visitLineNumber(764, l340);
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle" }, 0,
					null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawForeground", "Z");
			Label l341 = new Label();
			mv.visitJumpInsn(IFNE, l341);
			Label l342 = new Label();
			mv.visitLabel(l342);
			mv.visitLineNumber(766, l342);
			// y1 = rect.top + autoScaleUp((getItemHeight() - size.y) / 2); for example top 0, item
			// height 20 and image height 16 give 0 + autoScaleUp(2). x1 = Math.max(rect.left,
			// rect.left - inset + 1): inset 3 gives rect.left - 2, so x1 stays rect.left, while
			// inset 0 gives rect.left + 1.
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getItemHeight", "()I", false);
			mv.visitVarInsn(ALOAD, 16);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "y", "I");
			mv.visitInsn(ISUB);
			mv.visitInsn(ICONST_2);
			mv.visitInsn(IDIV);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleUp", "(I)I", false);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ISTORE, 34);
			Label l343 = new Label();
			mv.visitLabel(l343);
			mv.visitLineNumber(767, l343);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ILOAD, 31);
			mv.visitInsn(ISUB);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IADD);
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "max", "(II)I", false);
			mv.visitVarInsn(ISTORE, 35);
			Label l344 = new Label();
			mv.visitLabel(l344);
			mv.visitLineNumber(768, l344);
			// A fresh GC on hDC clips to x1 through rect.right over rect's height, scaled down. It
			// draws the whole image at the scaled-down x1 and y1 with size.x by size.y.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/GCData");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/GCData", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 36);
			Label l345 = new Label();
			mv.visitLabel(l345);
			mv.visitLineNumber(769, l345);
			mv.visitVarInsn(ALOAD, 36);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "display", "Lorg/eclipse/swt/widgets/Display;");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "device", "Lorg/eclipse/swt/graphics/Device;");
			Label l346 = new Label();
			mv.visitLabel(l346);
			mv.visitLineNumber(770, l346);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 36);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/graphics/GC", "win32_new",
					"(JLorg/eclipse/swt/graphics/GCData;)Lorg/eclipse/swt/graphics/GC;", false);
			mv.visitVarInsn(ASTORE, 37);
			Label l347 = new Label();
			mv.visitLabel(l347);
			mv.visitLineNumber(771, l347);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Rectangle");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ILOAD, 35);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ILOAD, 35);
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitInsn(ISUB);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Rectangle", "<init>", "(IIII)V", false);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown",
					"(Lorg/eclipse/swt/graphics/Rectangle;)Lorg/eclipse/swt/graphics/Rectangle;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "setClipping",
					"(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
			Label l348 = new Label();
			mv.visitLabel(l348);
			mv.visitLineNumber(772, l348);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
			mv.visitVarInsn(ALOAD, 33);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Rectangle", "height", "I");
			mv.visitVarInsn(ILOAD, 35);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown", "(I)I", false);
			mv.visitVarInsn(ILOAD, 34);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown", "(I)I", false);
			mv.visitVarInsn(ALOAD, 16);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
			mv.visitVarInsn(ALOAD, 16);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "y", "I");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "drawImage",
					"(Lorg/eclipse/swt/graphics/Image;IIIIIIII)V", false);
			Label l349 = new Label();
			mv.visitLabel(l349);
			mv.visitLineNumber(773, l349);
			// SelectClipRgn(hDC, 0) clears the clip and the GC is disposed before any text is
			// drawn on hDC.
			mv.visitVarInsn(LLOAD, 6);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SelectClipRgn", "(JJ)I", false);
			mv.visitInsn(POP);
			Label l350 = new Label();
			mv.visitLabel(l350);
			mv.visitLineNumber(774, l350);
			mv.visitVarInsn(ALOAD, 37);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "dispose", "()V", false);
			mv.visitLabel(l341);
			mv.visitLineNumber(776, l341);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Whether or not the image was drawn, rect moves past it: left advances by
			// autoScaleUp(size.x) plus offset, and right pulls in by inset. For example, left 122,
			// a scaled size.x of 16 and offset 3 give 141, while right 200 with inset 3 gives 197.
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 16);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleUp", "(I)I", false);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ILOAD, 32);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ILOAD, 31);
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l351 = new Label();
			mv.visitLabel(l351);
			mv.visitLineNumber(777, l351);
			mv.visitJumpInsn(GOTO, l323);
			mv.visitLabel(l337);
			mv.visitLineNumber(778, l337);
			mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			// No image in the first column: when message 4360 to the tree returns non-zero,
			// rect.left still skips an image-sized gap, capped at rect.right.
			mv.visitVarInsn(ILOAD, 17);
			Label l352 = new Label();
			mv.visitJumpInsn(IFNE, l352);
			Label l353 = new Label();
			mv.visitLabel(l353);
			mv.visitLineNumber(779, l353);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(SIPUSH, 4360);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFEQ, l323);
			Label l354 = new Label();
			mv.visitLabel(l354);
			mv.visitLineNumber(780, l354);
			// This gap uses getImageSize() without autoScaleDown. size is stored here only if
			// still null, and later columns then reuse that stored value.
			mv.visitVarInsn(ALOAD, 16);
			Label l355 = new Label();
			mv.visitJumpInsn(IFNONNULL, l355);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "getImageSize",
					"()Lorg/eclipse/swt/graphics/Point;", false);
			mv.visitVarInsn(ASTORE, 16);
			mv.visitLabel(l355);
			mv.visitLineNumber(781, l355);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 16);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
			mv.visitInsn(IADD);
			mv.visitVarInsn(ILOAD, 32);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label l356 = new Label();
			mv.visitLabel(l356);
			mv.visitLineNumber(783, l356);
			mv.visitJumpInsn(GOTO, l323);
			mv.visitLabel(l352);
			mv.visitLineNumber(784, l352);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// No image in a later column: rect is inset by offset on the left and inset on the
			// right. For example, 122..200 becomes 125..197.
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ILOAD, 32);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ILOAD, 31);
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			mv.visitLabel(l323);
			mv.visitLineNumber(788, l323);
			// l323 chops image, inset and offset. Text is drawn only when drawText is set and rect
			// still has width (left < right).
			mv.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
			mv.visitVarInsn(ILOAD, 23);
			mv.visitJumpInsn(IFEQ, l188);
			Label l357 = new Label();
			mv.visitLabel(l357);
			mv.visitLineNumber(795, l357);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 20);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitJumpInsn(IF_ICMPGE, l188);
			Label l358 = new Label();
			mv.visitLabel(l358);
			mv.visitLineNumber(796, l358);
			// string (slot 30) is item.text for index 0, or item.strings[index] when that array
			// exists. A null string skips all text drawing.
			mv.visitInsn(ACONST_NULL);
			mv.visitVarInsn(ASTORE, 30);
			Label l359 = new Label();
			mv.visitLabel(l359);
			mv.visitLineNumber(797, l359);
			mv.visitVarInsn(ILOAD, 18);
			Label l360 = new Label();
			mv.visitJumpInsn(IFNE, l360);
			Label l361 = new Label();
			mv.visitLabel(l361);
			mv.visitLineNumber(798, l361);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "text", "Ljava/lang/String;");
			mv.visitVarInsn(ASTORE, 30);
			Label l362 = new Label();
			mv.visitLabel(l362);
			mv.visitLineNumber(799, l362);
			Label l363 = new Label();
			mv.visitJumpInsn(GOTO, l363);
			mv.visitLabel(l360);
			mv.visitLineNumber(800, l360);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "java/lang/String" }, 0, null);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "strings", "[Ljava/lang/String;");
			mv.visitVarInsn(ASTORE, 31);
			Label l364 = new Label();
			mv.visitLabel(l364);
			mv.visitLineNumber(801, l364);
			mv.visitVarInsn(ALOAD, 31);
			mv.visitJumpInsn(IFNULL, l363);
			mv.visitVarInsn(ALOAD, 31);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(AALOAD);
			mv.visitVarInsn(ASTORE, 30);
			mv.visitLabel(l363);
			mv.visitLineNumber(803, l363);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Font, text color and background color are swapped in before drawing. SelectObject,
			// SetTextColor and SetBkColor return the previous values, which are stored back into
			// hFont, clrText and clrTextBk. The identical calls after DrawText then put the old
			// values back. A value of -1 means nothing is swapped.
			mv.visitVarInsn(ALOAD, 30);
			mv.visitJumpInsn(IFNULL, l188);
			Label l365 = new Label();
			mv.visitLabel(l365);
			mv.visitLineNumber(804, l365);
			mv.visitVarInsn(LLOAD, 28);
			mv.visitLdcInsn(new Long(-1L));
			mv.visitInsn(LCMP);
			Label l366 = new Label();
			mv.visitJumpInsn(IFEQ, l366);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(LLOAD, 28);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SelectObject", "(JJ)J", false);
			mv.visitVarInsn(LSTORE, 28);
			mv.visitLabel(l366);
			mv.visitLineNumber(805, l366);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitInsn(ICONST_M1);
			Label l367 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l367);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetTextColor", "(JI)I", false);
			mv.visitVarInsn(ISTORE, 26);
			mv.visitLabel(l367);
			mv.visitLineNumber(806, l367);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			Label l368 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l368);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetBkColor", "(JI)I", false);
			mv.visitVarInsn(ISTORE, 27);
			mv.visitLabel(l368);
			mv.visitLineNumber(807, l368);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// flags (slot 31) starts at 2084. Columns after the first add 32768.
			mv.visitIntInsn(SIPUSH, 2084);
			mv.visitVarInsn(ISTORE, 31);
			Label l369 = new Label();
			mv.visitLabel(l369);
			mv.visitLineNumber(808, l369);
			mv.visitVarInsn(ILOAD, 17);
			Label l370 = new Label();
			mv.visitJumpInsn(IFEQ, l370);
			mv.visitVarInsn(ILOAD, 31);
			mv.visitLdcInsn(new Integer(32768));
			mv.visitInsn(IOR);
			mv.visitVarInsn(ISTORE, 31);
			mv.visitLabel(l370);
			mv.visitLineNumber(809, l370);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
			// column (slot 32) is columns[index], or null when the tree has no columns array. A
			// column style with bit 16777216 adds 1 to flags, and one with bit 131072 adds 2.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columns", "[Lorg/eclipse/swt/widgets/TreeColumn;");
			Label l371 = new Label();
			mv.visitJumpInsn(IFNULL, l371);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columns", "[Lorg/eclipse/swt/widgets/TreeColumn;");
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(AALOAD);
			Label l372 = new Label();
			mv.visitJumpInsn(GOTO, l372);
			mv.visitLabel(l371);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(ACONST_NULL);
			mv.visitLabel(l372);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/widgets/TreeColumn" });
			mv.visitVarInsn(ASTORE, 32);
			Label l373 = new Label();
			mv.visitLabel(l373);
			mv.visitLineNumber(810, l373);
			mv.visitVarInsn(ALOAD, 32);
			Label l374 = new Label();
			mv.visitJumpInsn(IFNULL, l374);
			Label l375 = new Label();
			mv.visitLabel(l375);
			mv.visitLineNumber(811, l375);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeColumn", "style", "I");
			mv.visitLdcInsn(new Integer(16777216));
			mv.visitInsn(IAND);
			Label l376 = new Label();
			mv.visitJumpInsn(IFEQ, l376);
			mv.visitVarInsn(ILOAD, 31);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IOR);
			mv.visitVarInsn(ISTORE, 31);
			mv.visitLabel(l376);
			mv.visitLineNumber(812, l376);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/widgets/TreeColumn" }, 0, null);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeColumn", "style", "I");
			mv.visitLdcInsn(new Integer(131072));
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l374);
			mv.visitVarInsn(ILOAD, 31);
			mv.visitInsn(ICONST_2);
			mv.visitInsn(IOR);
			mv.visitVarInsn(ISTORE, 31);
			mv.visitLabel(l374);
			mv.visitLineNumber(814, l374);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Strings longer than 8192 chars are cut to 8192 minus 3 chars followed by three dots.
			// For example, a 10000-char string becomes 8189 chars plus the dots, exactly 8192 in
			// all. The result is built with StringBuilder.
			mv.visitVarInsn(ALOAD, 30);
			Label l377 = new Label();
			mv.visitJumpInsn(IFNULL, l377);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "length", "()I", false);
			mv.visitIntInsn(SIPUSH, 8192);
			mv.visitJumpInsn(IF_ICMPLE, l377);
			Label l378 = new Label();
			mv.visitLabel(l378);
			mv.visitLineNumber(815, l378);
			mv.visitTypeInsn(NEW, "java/lang/StringBuilder");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitInsn(ICONST_0);
			mv.visitIntInsn(SIPUSH, 8192);
			mv.visitLdcInsn("...");
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "length", "()I", false);
			mv.visitInsn(ISUB);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "substring", "(II)Ljava/lang/String;", false);
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/String", "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;", false);
			mv.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);
			mv.visitLdcInsn("...");
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append",
					"(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);
			mv.visitVarInsn(ASTORE, 30);
			mv.visitLabel(l377);
			mv.visitLineNumber(817, l377);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// buffer (slot 33) holds the characters passed to DrawText along with their count.
			// This draw is skipped when ignoreDrawForeground is set.
			mv.visitVarInsn(ALOAD, 30);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "toCharArray", "()[C", false);
			mv.visitVarInsn(ASTORE, 33);
			Label l379 = new Label();
			mv.visitLabel(l379);
			mv.visitLineNumber(818, l379);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawForeground", "Z");
			Label l380 = new Label();
			mv.visitJumpInsn(IFNE, l380);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ILOAD, 31);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawText",
					"(J[CILorg/eclipse/swt/internal/win32/RECT;I)I", false);
			mv.visitInsn(POP);
			mv.visitLabel(l380);
			mv.visitLineNumber(819, l380);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "[C" }, 0, null);
			// A second DrawText, with bit 1024 added to flags and the same rect, runs in every
			// case, including when the first call was skipped. Its int result is dropped.
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitVarInsn(ILOAD, 31);
			mv.visitIntInsn(SIPUSH, 1024);
			mv.visitInsn(IOR);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawText",
					"(J[CILorg/eclipse/swt/internal/win32/RECT;I)I", false);
			mv.visitInsn(POP);
			Label l381 = new Label();
			mv.visitLabel(l381);
			mv.visitLineNumber(820, l381);
			// Puts the font and colors back in the same -1-guarded way, using the previous values
			// saved by the swap above.
			mv.visitVarInsn(LLOAD, 28);
			mv.visitLdcInsn(new Long(-1L));
			mv.visitInsn(LCMP);
			Label l382 = new Label();
			mv.visitJumpInsn(IFEQ, l382);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(LLOAD, 28);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SelectObject", "(JJ)J", false);
			mv.visitVarInsn(LSTORE, 28);
			mv.visitLabel(l382);
			mv.visitLineNumber(821, l382);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitInsn(ICONST_M1);
			Label l383 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l383);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetTextColor", "(JI)I", false);
			mv.visitVarInsn(ISTORE, 26);
			mv.visitLabel(l383);
			mv.visitLineNumber(822, l383);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			mv.visitJumpInsn(IF_ICMPEQ, l188);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetBkColor", "(JI)I", false);
			mv.visitVarInsn(ISTORE, 27);
			mv.visitLabel(l188);
			mv.visitLineNumber(827, l188);
			// l188 joins all paths after drawItem handling. Its frame matches l198, with locals up
			// to hFont.
			mv.visitFrame(Opcodes.F_FULL, 26,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT",
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.LONG },
					0, new Object[] {});
			// Again, a pending selectionForeground replaces clrText, this time for every painted
			// column and before the type 42 event.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			mv.visitInsn(ICONST_M1);
			Label l384 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l384);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			mv.visitVarInsn(ISTORE, 26);
			mv.visitLabel(l384);
			mv.visitLineNumber(828, l384);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// When hooks(42) is true, an event of type 42 is sent for every painted column, the
			// first included. itemRect (slot 30) is getBounds(index, true, true, false, false,
			// false, hDC), and the DC state is saved into slot 31.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 42);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "hooks", "(I)Z", false);
			mv.visitJumpInsn(IFEQ, l99);
			Label l385 = new Label();
			mv.visitLabel(l385);
			mv.visitLineNumber(829, l385);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 30);
			Label l386 = new Label();
			mv.visitLabel(l386);
			mv.visitLineNumber(830, l386);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SaveDC", "(J)I", false);
			mv.visitVarInsn(ISTORE, 31);
			Label l387 = new Label();
			mv.visitLabel(l387);
			mv.visitLineNumber(831, l387);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/GCData");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/GCData", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 32);
			Label l388 = new Label();
			mv.visitLabel(l388);
			mv.visitLineNumber(832, l388);
			// data takes the item's font and hDC's current colors.
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "display", "Lorg/eclipse/swt/widgets/Display;");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "device", "Lorg/eclipse/swt/graphics/Device;");
			Label l389 = new Label();
			mv.visitLabel(l389);
			mv.visitLineNumber(833, l389);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getFont", "(I)Lorg/eclipse/swt/graphics/Font;",
					false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "font", "Lorg/eclipse/swt/graphics/Font;");
			Label l390 = new Label();
			mv.visitLabel(l390);
			mv.visitLineNumber(834, l390);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetTextColor", "(J)I", false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			Label l391 = new Label();
			mv.visitLabel(l391);
			mv.visitLineNumber(835, l391);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetBkColor", "(J)I", false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			Label l392 = new Label();
			mv.visitLabel(l392);
			mv.visitLineNumber(836, l392);
			// A selected item under style bit 65536 gets only selectionForeground, and only when
			// it is not -1. Any other item gets clrText and clrTextBk where they are not -1.
			mv.visitVarInsn(ILOAD, 9);
			Label l393 = new Label();
			mv.visitJumpInsn(IFEQ, l393);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l393);
			Label l394 = new Label();
			mv.visitLabel(l394);
			mv.visitLineNumber(837, l394);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			mv.visitInsn(ICONST_M1);
			Label l395 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l395);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "selectionForeground", "I");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			Label l396 = new Label();
			mv.visitLabel(l396);
			mv.visitLineNumber(838, l396);
			mv.visitJumpInsn(GOTO, l395);
			mv.visitLabel(l393);
			mv.visitLineNumber(839, l393);
			mv.visitFrame(Opcodes.F_APPEND, 3,
					new Object[] { "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData" },
					0, null);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitInsn(ICONST_M1);
			Label l397 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l397);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ILOAD, 26);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			mv.visitLabel(l397);
			mv.visitLineNumber(840, l397);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			mv.visitJumpInsn(IF_ICMPEQ, l395);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ILOAD, 27);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			mv.visitLabel(l395);
			mv.visitLineNumber(842, l395);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// uiState and the GC are set up as for event 40. detail always gets bit 16.
			mv.visitVarInsn(ALOAD, 32);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(SIPUSH, 297);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitInsn(L2I);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/graphics/GCData", "uiState", "I");
			Label l398 = new Label();
			mv.visitLabel(l398);
			mv.visitLineNumber(843, l398);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 32);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/graphics/GC", "win32_new",
					"(JLorg/eclipse/swt/graphics/GCData;)Lorg/eclipse/swt/graphics/GC;", false);
			mv.visitVarInsn(ASTORE, 33);
			Label l399 = new Label();
			mv.visitLabel(l399);
			mv.visitLineNumber(844, l399);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/widgets/Event");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Event", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 34);
			Label l400 = new Label();
			mv.visitLabel(l400);
			mv.visitLineNumber(845, l400);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "item", "Lorg/eclipse/swt/widgets/Widget;");
			Label l401 = new Label();
			mv.visitLabel(l401);
			mv.visitLineNumber(846, l401);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "index", "I");
			Label l402 = new Label();
			mv.visitLabel(l402);
			mv.visitLineNumber(847, l402);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "gc", "Lorg/eclipse/swt/graphics/GC;");
			Label l403 = new Label();
			mv.visitLabel(l403);
			mv.visitLineNumber(848, l403);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 16);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			Label l404 = new Label();
			mv.visitLabel(l404);
			mv.visitLineNumber(849, l404);
			// Bit 8 is added when clrTextBk is resolved, and bit 32 when the item is hot.
			mv.visitVarInsn(ILOAD, 27);
			mv.visitInsn(ICONST_M1);
			Label l405 = new Label();
			mv.visitJumpInsn(IF_ICMPEQ, l405);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 8);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitLabel(l405);
			mv.visitLineNumber(850, l405);
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { "org/eclipse/swt/graphics/GC", "org/eclipse/swt/widgets/Event" },
					0, null);
			mv.visitVarInsn(ILOAD, 10);
			Label l406 = new Label();
			mv.visitJumpInsn(IFEQ, l406);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitIntInsn(BIPUSH, 32);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitLabel(l406);
			mv.visitLineNumber(851, l406);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Bit 2 is set for a selected item when this is the first column or style bit 65536 is
			// set.
			mv.visitVarInsn(ILOAD, 9);
			Label l407 = new Label();
			mv.visitJumpInsn(IFEQ, l407);
			mv.visitVarInsn(ILOAD, 17);
			Label l408 = new Label();
			mv.visitJumpInsn(IFEQ, l408);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l407);
			mv.visitLabel(l408);
			mv.visitLineNumber(852, l408);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitLabel(l407);
			mv.visitLineNumber(854, l407);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Without explorerTheme, bit 4 is set when four tests pass: message 4362 with wParam 9
			// answers nmcd.dwItemSpec, the column is the first or the style bit is set, the tree
			// has focus, and uiState bit 1 is clear.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			Label l409 = new Label();
			mv.visitJumpInsn(IFNE, l409);
			Label l410 = new Label();
			mv.visitLabel(l410);
			mv.visitLineNumber(856, l410);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(SIPUSH, 4362);
			mv.visitLdcInsn(new Long(9L));
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "dwItemSpec", "J");
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFNE, l409);
			Label l411 = new Label();
			mv.visitLabel(l411);
			mv.visitLineNumber(857, l411);
			mv.visitVarInsn(ILOAD, 17);
			Label l412 = new Label();
			mv.visitJumpInsn(IFEQ, l412);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFEQ, l409);
			mv.visitLabel(l412);
			mv.visitLineNumber(858, l412);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetFocus", "()J", false);
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFNE, l409);
			Label l413 = new Label();
			mv.visitLabel(l413);
			mv.visitLineNumber(859, l413);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(SIPUSH, 297);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitInsn(L2I);
			mv.visitVarInsn(ISTORE, 35);
			Label l414 = new Label();
			mv.visitLabel(l414);
			mv.visitLineNumber(860, l414);
			mv.visitVarInsn(ILOAD, 35);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFNE, l409);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(DUP);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitInsn(ICONST_4);
			mv.visitInsn(IOR);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			mv.visitLabel(l409);
			mv.visitLineNumber(865, l409);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The event bounds come from itemRect, unscaled.
			mv.visitVarInsn(ALOAD, 34);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Rectangle");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitVarInsn(ALOAD, 30);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitInsn(ISUB);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Rectangle", "<init>", "(IIII)V", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Event", "setBounds",
					"(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
			Label l415 = new Label();
			mv.visitLabel(l415);
			mv.visitLineNumber(866, l415);
			// The GC clip comes from cellRect (slot 35), getBounds(index, true, true, true, true,
			// true, hDC). cellWidth (slot 36) and cellHeight (slot 37) are right - left and bottom
			// - top, and the clip is scaled down.
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 18);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 35);
			Label l416 = new Label();
			mv.visitLabel(l416);
			mv.visitLineNumber(867, l416);
			mv.visitVarInsn(ALOAD, 35);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 35);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ISTORE, 36);
			Label l417 = new Label();
			mv.visitLabel(l417);
			mv.visitLineNumber(868, l417);
			mv.visitVarInsn(ALOAD, 35);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitVarInsn(ALOAD, 35);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitInsn(ISUB);
			mv.visitVarInsn(ISTORE, 37);
			Label l418 = new Label();
			mv.visitLabel(l418);
			mv.visitLineNumber(869, l418);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Rectangle");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 35);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 35);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ILOAD, 36);
			mv.visitVarInsn(ILOAD, 37);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Rectangle", "<init>", "(IIII)V", false);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown",
					"(Lorg/eclipse/swt/graphics/Rectangle;)Lorg/eclipse/swt/graphics/Rectangle;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "setClipping",
					"(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
			Label l419 = new Label();
			mv.visitLabel(l419);
			mv.visitLineNumber(870, l419);
			// Sends event type 42.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitIntInsn(BIPUSH, 42);
			mv.visitVarInsn(ALOAD, 34);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "sendEvent", "(ILorg/eclipse/swt/widgets/Event;)V",
					false);
			Label l420 = new Label();
			mv.visitLabel(l420);
			mv.visitLineNumber(871, l420);
			// If the GC data reports focusDrawn, the tree's focusRect is cleared, so the
			// DrawFocusRect(focusRect) step after the loop is skipped.
			mv.visitVarInsn(ALOAD, 32);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/GCData", "focusDrawn", "Z");
			Label l421 = new Label();
			mv.visitJumpInsn(IFEQ, l421);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ACONST_NULL);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "focusRect", "Lorg/eclipse/swt/internal/win32/RECT;");
			mv.visitLabel(l421);
			mv.visitLineNumber(872, l421);
			mv.visitFrame(Opcodes.F_APPEND, 3,
					new Object[] { "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER }, 0, null);
			// event.gc is cleared before the GC is disposed, and RestoreDC pairs with this event's
			// SaveDC. A disposed tree or item ends the loop.
			mv.visitVarInsn(ALOAD, 34);
			mv.visitInsn(ACONST_NULL);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Event", "gc", "Lorg/eclipse/swt/graphics/GC;");
			Label l422 = new Label();
			mv.visitLabel(l422);
			mv.visitLineNumber(873, l422);
			mv.visitVarInsn(ALOAD, 33);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "dispose", "()V", false);
			Label l423 = new Label();
			mv.visitLabel(l423);
			mv.visitLineNumber(874, l423);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ILOAD, 31);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "RestoreDC", "(JI)Z", false);
			mv.visitInsn(POP);
			Label l424 = new Label();
			mv.visitLabel(l424);
			mv.visitLineNumber(875, l424);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "isDisposed", "()Z", false);
			mv.visitJumpInsn(IFNE, l197);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "isDisposed", "()Z", false);
			mv.visitJumpInsn(IFEQ, l99);
			mv.visitJumpInsn(GOTO, l197);
			mv.visitLabel(l99);
			mv.visitLineNumber(878, l99);
			// l99 ends the column body. Its frame lists locals 0 to 19 only, because every
			// cell-level slot from 20 up goes out of scope here.
			mv.visitFrame(Opcodes.F_FULL, 17,
					new Object[] { "org/eclipse/swt/widgets/Tree", "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW",
							Opcodes.LONG, Opcodes.LONG, Opcodes.LONG, "org/eclipse/swt/widgets/TreeItem", Opcodes.INTEGER,
							Opcodes.INTEGER, "[I", "org/eclipse/swt/internal/win32/RECT", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER, "org/eclipse/swt/graphics/Point", Opcodes.INTEGER, Opcodes.INTEGER,
							Opcodes.INTEGER },
					0, new Object[] {});
			// x advances by width, and once it passes clientRect.right the loop stops. For
			// example, x 380 plus width 50 gives 430, which is past a right edge of 400.
			mv.visitVarInsn(ILOAD, 15);
			mv.visitVarInsn(ILOAD, 19);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ISTORE, 15);
			Label l425 = new Label();
			mv.visitLabel(l425);
			mv.visitLineNumber(879, l425);
			mv.visitVarInsn(ILOAD, 15);
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label l426 = new Label();
			mv.visitJumpInsn(IF_ICMPLE, l426);
			mv.visitJumpInsn(GOTO, l197);
			mv.visitLabel(l426);
			mv.visitLineNumber(450, l426);
			// i is incremented, then tested with i < Math.max(1, columnCount). With columnCount 0
			// the body runs once; with 3 it runs for i = 0, 1 and 2 unless a break comes first.
			mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
			mv.visitIincInsn(17, 1);
			mv.visitLabel(l39);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 17);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "max", "(II)I", false);
			mv.visitJumpInsn(IF_ICMPLT, l40);
			mv.visitLabel(l197);
			mv.visitLineNumber(881, l197);
			// l197 is reached by the normal loop exit and by every break, whether for disposal or
			// for passing the client edge. The frame chops i, so slot 17 is free again.
			mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			// With linesVisible, style bit 65536 and a non-zero columnCount, an edge is drawn from
			// nmcd.left plus the width of header item 0 (read with message 4619) to nmcd.right.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "linesVisible", "Z");
			Label l427 = new Label();
			mv.visitJumpInsn(IFEQ, l427);
			Label l428 = new Label();
			mv.visitLabel(l428);
			mv.visitLineNumber(882, l428);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			Label l429 = new Label();
			mv.visitJumpInsn(IFEQ, l429);
			Label l430 = new Label();
			mv.visitLabel(l430);
			mv.visitLineNumber(883, l430);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "columnCount", "I");
			mv.visitJumpInsn(IFEQ, l429);
			Label l431 = new Label();
			mv.visitLabel(l431);
			mv.visitLineNumber(884, l431);
			// hdItem reuses slot 17 and rect reuses slot 18, now that i and index are out of
			// scope. DrawEdge is called with 8 and 8, and its result is dropped.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/HDITEM");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/HDITEM", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 17);
			Label l432 = new Label();
			mv.visitLabel(l432);
			mv.visitLineNumber(885, l432);
			mv.visitVarInsn(ALOAD, 17);
			mv.visitInsn(ICONST_1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/win32/HDITEM", "mask", "I");
			Label l433 = new Label();
			mv.visitLabel(l433);
			mv.visitLineNumber(886, l433);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitIntInsn(SIPUSH, 4619);
			mv.visitInsn(LCONST_0);
			mv.visitVarInsn(ALOAD, 17);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage",
					"(JIJLorg/eclipse/swt/internal/win32/HDITEM;)J", false);
			mv.visitInsn(POP2);
			Label l434 = new Label();
			mv.visitLabel(l434);
			mv.visitLineNumber(887, l434);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 18);
			Label l435 = new Label();
			mv.visitLabel(l435);
			mv.visitLineNumber(888, l435);
			mv.visitVarInsn(ALOAD, 18);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "left", "I");
			mv.visitVarInsn(ALOAD, 17);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/HDITEM", "cxy", "I");
			mv.visitInsn(IADD);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "top", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l436 = new Label();
			mv.visitLabel(l436);
			mv.visitLineNumber(889, l436);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 18);
			mv.visitIntInsn(BIPUSH, 8);
			mv.visitIntInsn(BIPUSH, 8);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawEdge",
					"(JLorg/eclipse/swt/internal/win32/RECT;II)Z", false);
			mv.visitInsn(POP);
			mv.visitLabel(l429);
			mv.visitLineNumber(892, l429);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// With linesVisible, a second edge always covers the whole item rectangle from nmcd,
			// whatever the style.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 17);
			Label l437 = new Label();
			mv.visitLabel(l437);
			mv.visitLineNumber(893, l437);
			mv.visitVarInsn(ALOAD, 17);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "left", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "top", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "right", "I");
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l438 = new Label();
			mv.visitLabel(l438);
			mv.visitLineNumber(894, l438);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 17);
			mv.visitIntInsn(BIPUSH, 8);
			mv.visitIntInsn(BIPUSH, 8);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawEdge",
					"(JLorg/eclipse/swt/internal/win32/RECT;II)Z", false);
			mv.visitInsn(POP);
			mv.visitLabel(l427);
			mv.visitLineNumber(896, l427);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// A stored focusRect is drawn and then cleared, unless ignoreDrawFocus is set.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawFocus", "Z");
			Label l439 = new Label();
			mv.visitJumpInsn(IFNE, l439);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "focusRect", "Lorg/eclipse/swt/internal/win32/RECT;");
			mv.visitJumpInsn(IFNULL, l439);
			Label l440 = new Label();
			mv.visitLabel(l440);
			mv.visitLineNumber(897, l440);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "focusRect", "Lorg/eclipse/swt/internal/win32/RECT;");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawFocusRect",
					"(JLorg/eclipse/swt/internal/win32/RECT;)Z", false);
			mv.visitInsn(POP);
			Label l441 = new Label();
			mv.visitLabel(l441);
			mv.visitLineNumber(898, l441);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ACONST_NULL);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Tree", "focusRect", "Lorg/eclipse/swt/internal/win32/RECT;");
			Label l442 = new Label();
			mv.visitLabel(l442);
			mv.visitLineNumber(899, l442);
			Label l443 = new Label();
			mv.visitJumpInsn(GOTO, l443);
			mv.visitLabel(l439);
			mv.visitLineNumber(900, l439);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Otherwise, for a non-explorer tree that is the focus window, focus may be drawn
			// here. uiState (slot 17) from message 297 must have bit 1 clear.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "explorerTheme", "Z");
			mv.visitJumpInsn(IFNE, l443);
			Label l444 = new Label();
			mv.visitLabel(l444);
			mv.visitLineNumber(901, l444);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetFocus", "()J", false);
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFNE, l443);
			Label l445 = new Label();
			mv.visitLabel(l445);
			mv.visitLineNumber(902, l445);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(SIPUSH, 297);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitInsn(L2I);
			mv.visitVarInsn(ISTORE, 17);
			Label l446 = new Label();
			mv.visitLabel(l446);
			mv.visitLineNumber(903, l446);
			mv.visitVarInsn(ILOAD, 17);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IAND);
			mv.visitJumpInsn(IFNE, l443);
			Label l447 = new Label();
			mv.visitLabel(l447);
			mv.visitLineNumber(904, l447);
			// The item handle answered by message 4362 with wParam 9 (hItem, slots 18-19) must
			// equal this item's handle. ignoreDrawFocus must be false and findImageControl
			// non-null; any failure jumps to l443.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "handle", "J");
			mv.visitIntInsn(SIPUSH, 4362);
			mv.visitLdcInsn(new Long(9L));
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitVarInsn(LSTORE, 18);
			Label l448 = new Label();
			mv.visitLabel(l448);
			mv.visitLineNumber(905, l448);
			mv.visitVarInsn(LLOAD, 18);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/TreeItem", "handle", "J");
			mv.visitInsn(LCMP);
			mv.visitJumpInsn(IFNE, l443);
			Label l449 = new Label();
			mv.visitLabel(l449);
			mv.visitLineNumber(906, l449);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "ignoreDrawFocus", "Z");
			mv.visitJumpInsn(IFNE, l443);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Tree", "findImageControl",
					"()Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitJumpInsn(IFNULL, l443);
			Label l450 = new Label();
			mv.visitLabel(l450);
			mv.visitLineNumber(907, l450);
			// Under style bit 65536, the focus spans the full row from 0 to clientRect.right + 1.
			// For example, a right edge of 400 gives 0..401.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "style", "I");
			mv.visitLdcInsn(new Integer(65536));
			mv.visitInsn(IAND);
			Label l451 = new Label();
			mv.visitJumpInsn(IFEQ, l451);
			Label l452 = new Label();
			mv.visitLabel(l452);
			mv.visitLineNumber(908, l452);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/RECT");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			mv.visitVarInsn(ASTORE, 20);
			Label l453 = new Label();
			mv.visitLabel(l453);
			mv.visitLineNumber(909, l453);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "top", "I");
			mv.visitVarInsn(ALOAD, 12);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/NMTVCUSTOMDRAW", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect",
					"(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			mv.visitInsn(POP);
			Label l454 = new Label();
			mv.visitLabel(l454);
			mv.visitLineNumber(910, l454);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 20);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawFocusRect",
					"(JLorg/eclipse/swt/internal/win32/RECT;)Z", false);
			mv.visitInsn(POP);
			Label l455 = new Label();
			mv.visitLabel(l455);
			mv.visitLineNumber(911, l455);
			mv.visitJumpInsn(GOTO, l443);
			mv.visitLabel(l451);
			mv.visitLineNumber(912, l451);
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { Opcodes.INTEGER, Opcodes.LONG }, 0, null);
			// Otherwise the column index (slot 20) comes from message 4623 to the header.
			// focusRect and clipRect are two getBounds results that differ only in the last
			// boolean.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Tree", "hwndHeader", "J");
			mv.visitIntInsn(SIPUSH, 4623);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			mv.visitInsn(L2I);
			mv.visitVarInsn(ISTORE, 20);
			Label l456 = new Label();
			mv.visitLabel(l456);
			mv.visitLineNumber(913, l456);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 20);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 21);
			Label l457 = new Label();
			mv.visitLabel(l457);
			mv.visitLineNumber(914, l457);
			mv.visitVarInsn(ALOAD, 8);
			mv.visitVarInsn(ILOAD, 20);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_0);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/TreeItem", "getBounds",
					"(IZZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			mv.visitVarInsn(ASTORE, 22);
			Label l458 = new Label();
			mv.visitLabel(l458);
			mv.visitLineNumber(915, l458);
			// DrawFocusRect is clipped to clipRect through IntersectClipRect, and
			// SelectClipRgn(hDC, 0) clears that clip afterward.
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 22);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			mv.visitVarInsn(ALOAD, 22);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			mv.visitVarInsn(ALOAD, 22);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			mv.visitVarInsn(ALOAD, 22);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IntersectClipRect", "(JIIII)I", false);
			mv.visitInsn(POP);
			Label l459 = new Label();
			mv.visitLabel(l459);
			mv.visitLineNumber(916, l459);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitVarInsn(ALOAD, 21);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawFocusRect",
					"(JLorg/eclipse/swt/internal/win32/RECT;)Z", false);
			mv.visitInsn(POP);
			Label l460 = new Label();
			mv.visitLabel(l460);
			mv.visitLineNumber(917, l460);
			mv.visitVarInsn(LLOAD, 6);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SelectClipRgn", "(JJ)I", false);
			mv.visitInsn(POP);
			mv.visitLabel(l443);
			mv.visitLineNumber(925, l443);
			mv.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
			// Every path that gets past the early checks ends here with new LRESULT(0). The early
			// exits return null, or LRESULT(0) for a zero-width item.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/win32/LRESULT");
			mv.visitInsn(DUP);
			mv.visitInsn(LCONST_0);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/win32/LRESULT", "<init>", "(J)V", false);
			mv.visitInsn(ARETURN);
			// l461 marks the end of the code. The entries below give each slot's name, type and
			// live range, and several slots carry different variables in ranges that do not
			// overlap.
			Label l461 = new Label();
			mv.visitLabel(l461);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Tree;", null, l0, l461, 0);
			mv.visitLocalVariable("nmcd", "Lorg/eclipse/swt/internal/win32/NMTVCUSTOMDRAW;", null, l0, l461, 1);
			mv.visitLocalVariable("wParam", "J", null, l0, l461, 2);
			mv.visitLocalVariable("lParam", "J", null, l0, l461, 4);
			// hDC starts at l3 and item at l5, the points just after their first stores. A range
			// that started earlier would cover a slot that is not yet written.
			mv.visitLocalVariable("hDC", "J", null, l3, l461, 6);
			mv.visitLocalVariable("item", "Lorg/eclipse/swt/widgets/TreeItem;", null, l5, l461, 8);
			mv.visitLocalVariable("selected", "Z", null, l12, l461, 9);
			mv.visitLocalVariable("hot", "Z", null, l15, l461, 10);
			// Slot 11 holds bits (int) from l19 to l16 and then order (int[]) from l21. Slot 20
			// holds hdItem, clear, rect, index and focusRect at different times.
			mv.visitLocalVariable("bits", "I", null, l19, l16, 11);
			mv.visitLocalVariable("order", "[I", null, l21, l461, 11);
			mv.visitLocalVariable("clientRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l22, l461, 12);
			mv.visitLocalVariable("sortIndex", "I", null, l29, l461, 13);
			mv.visitLocalVariable("clrSortBk", "I", null, l30, l461, 14);
			mv.visitLocalVariable("x", "I", null, l36, l461, 15);
			mv.visitLocalVariable("size", "Lorg/eclipse/swt/graphics/Point;", null, l37, l461, 16);
			// i ends at l197, while index and width end at l426. This matches the frames that chop
			// those slots.
			mv.visitLocalVariable("i", "I", null, l38, l197, 17);
			mv.visitLocalVariable("index", "I", null, l43, l426, 18);
			mv.visitLocalVariable("width", "I", null, l44, l426, 19);
			mv.visitLocalVariable("hdItem", "Lorg/eclipse/swt/internal/win32/HDITEM;", null, l47, l45, 20);
			mv.visitLocalVariable("clear", "Z", null, l55, l50, 20);
			mv.visitLocalVariable("draw", "Z", null, l58, l50, 21);
			mv.visitLocalVariable("pClipRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l59, l50, 22);
			mv.visitLocalVariable("itemRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l65, l63, 23);
			mv.visitLocalVariable("hdItem", "Lorg/eclipse/swt/internal/win32/HDITEM;", null, l71, l63, 24);
			mv.visitLocalVariable("pRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l74, l61, 23);
			mv.visitLocalVariable("totalWidth", "I", null, l78, l76, 24);
			mv.visitLocalVariable("hdItem", "Lorg/eclipse/swt/internal/win32/HDITEM;", null, l79, l76, 25);
			mv.visitLocalVariable("j", "I", null, l81, l86, 26);
			mv.visitLocalVariable("hTheme", "J", null, l93, l61, 24);
			mv.visitLocalVariable("iStateId", "I", null, l96, l61, 26);
			mv.visitLocalVariable("rect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l101, l99, 20);
			mv.visitLocalVariable("backgroundRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l102, l99, 21);
			mv.visitLocalVariable("drawItem", "Z", null, l103, l99, 22);
			mv.visitLocalVariable("drawText", "Z", null, l104, l99, 23);
			mv.visitLocalVariable("drawImage", "Z", null, l105, l99, 24);
			mv.visitLocalVariable("drawBackground", "Z", null, l106, l99, 25);
			mv.visitLocalVariable("image", "Lorg/eclipse/swt/graphics/Image;", null, l115, l132, 26);
			mv.visitLocalVariable("images", "[Lorg/eclipse/swt/graphics/Image;", null, l120, l119, 27);
			mv.visitLocalVariable("bounds", "Lorg/eclipse/swt/graphics/Rectangle;", null, l122, l132, 27);
			mv.visitLocalVariable("data", "Lorg/eclipse/swt/graphics/GCData;", null, l125, l132, 28);
			mv.visitLocalVariable("gc", "Lorg/eclipse/swt/graphics/GC;", null, l127, l132, 29);
			mv.visitLocalVariable("iconRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l128, l132, 30);
			mv.visitLocalVariable("clrText", "I", null, l152, l99, 26);
			mv.visitLocalVariable("clrTextBk", "I", null, l153, l99, 27);
			mv.visitLocalVariable("hFont", "J", null, l154, l99, 28);
			mv.visitLocalVariable("drawForeground", "Z", null, l158, l177, 30);
			mv.visitLocalVariable("cellRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l200, l198, 30);
			mv.visitLocalVariable("nSavedDC", "I", null, l201, l198, 31);
			mv.visitLocalVariable("data", "Lorg/eclipse/swt/graphics/GCData;", null, l202, l198, 32);
			mv.visitLocalVariable("gc", "Lorg/eclipse/swt/graphics/GC;", null, l211, l198, 33);
			mv.visitLocalVariable("event", "Lorg/eclipse/swt/widgets/Event;", null, l212, l198, 34);
			mv.visitLocalVariable("uiState", "I", null, l225, l218, 35);
			mv.visitLocalVariable("boundsInPixels", "Lorg/eclipse/swt/graphics/Rectangle;", null, l226, l198, 35);
			mv.visitLocalVariable("newTextClr", "I", null, l231, l198, 36);
			mv.visitLocalVariable("selectionRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l272, l274, 37);
			mv.visitLocalVariable("pRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l275, l303, 37);
			mv.visitLocalVariable("totalWidth", "I", null, l279, l277, 38);
			mv.visitLocalVariable("hdItem", "Lorg/eclipse/swt/internal/win32/HDITEM;", null, l280, l277, 39);
			mv.visitLocalVariable("j", "I", null, l282, l287, 40);
			mv.visitLocalVariable("selectionRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l295, l277, 40);
			mv.visitLocalVariable("hTheme", "J", null, l297, l303, 38);
			mv.visitLocalVariable("iStateId", "I", null, l300, l303, 40);
			mv.visitLocalVariable("control", "Lorg/eclipse/swt/widgets/Control;", null, l308, l198, 37);
			mv.visitLocalVariable("control", "Lorg/eclipse/swt/widgets/Control;", null, l315, l310, 30);
			mv.visitLocalVariable("right", "I", null, l319, l321, 31);
			mv.visitLocalVariable("image", "Lorg/eclipse/swt/graphics/Image;", null, l325, l323, 30);
			mv.visitLocalVariable("images", "[Lorg/eclipse/swt/graphics/Image;", null, l330, l329, 31);
			mv.visitLocalVariable("inset", "I", null, l333, l323, 31);
			mv.visitLocalVariable("offset", "I", null, l336, l323, 32);
			mv.visitLocalVariable("bounds", "Lorg/eclipse/swt/graphics/Rectangle;", null, l339, l351, 33);
			mv.visitLocalVariable("y1", "I", null, l343, l341, 34);
			mv.visitLocalVariable("x1", "I", null, l344, l341, 35);
			mv.visitLocalVariable("data", "Lorg/eclipse/swt/graphics/GCData;", null, l345, l341, 36);
			mv.visitLocalVariable("gc", "Lorg/eclipse/swt/graphics/GC;", null, l347, l341, 37);
			mv.visitLocalVariable("string", "Ljava/lang/String;", null, l359, l188, 30);
			mv.visitLocalVariable("strings", "[Ljava/lang/String;", null, l364, l363, 31);
			mv.visitLocalVariable("flags", "I", null, l369, l188, 31);
			mv.visitLocalVariable("column", "Lorg/eclipse/swt/widgets/TreeColumn;", null, l373, l188, 32);
			mv.visitLocalVariable("buffer", "[C", null, l379, l188, 33);
			mv.visitLocalVariable("itemRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l386, l99, 30);
			mv.visitLocalVariable("nSavedDC", "I", null, l387, l99, 31);
			mv.visitLocalVariable("data", "Lorg/eclipse/swt/graphics/GCData;", null, l388, l99, 32);
			mv.visitLocalVariable("gc", "Lorg/eclipse/swt/graphics/GC;", null, l399, l99, 33);
			mv.visitLocalVariable("event", "Lorg/eclipse/swt/widgets/Event;", null, l400, l99, 34);
			mv.visitLocalVariable("uiState", "I", null, l414, l409, 35);
			mv.visitLocalVariable("cellRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l416, l99, 35);
			mv.visitLocalVariable("cellWidth", "I", null, l417, l99, 36);
			mv.visitLocalVariable("cellHeight", "I", null, l418, l99, 37);
			mv.visitLocalVariable("hdItem", "Lorg/eclipse/swt/internal/win32/HDITEM;", null, l432, l429, 17);
			mv.visitLocalVariable("rect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l435, l429, 18);
			mv.visitLocalVariable("rect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l437, l427, 17);
			mv.visitLocalVariable("uiState", "I", null, l446, l443, 17);
			mv.visitLocalVariable("hItem", "J", null, l448, l443, 18);
			mv.visitLocalVariable("focusRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l453, l455, 20);
			mv.visitLocalVariable("index", "I", null, l456, l443, 20);
			mv.visitLocalVariable("focusRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l457, l443, 21);
			mv.visitLocalVariable("clipRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, l458, l443, 22);
			// A maximum stack of 10 matches the drawImage calls. Maximum locals of 41 covers slots
			// 0 to 40; slot 40 holds j, selectionRect and iStateId. A new local past slot 40 must
			// raise this value.
			mv.visitMaxs(10, 41);
			// visitEnd closes the method. Nothing else is added to classNode.
			mv.visitEnd();
		}
	}

	/**
	 * Answers a common-supertype query from fixed name pairs. The rules are tried from top to
	 * bottom and the first match wins, so their order matters. Names are in internal slash form,
	 * and the method only compares strings.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// type1 is dereferenced directly here and in the next two tests, so a null type1 throws
		// NullPointerException. The later tests call equals on the constant and accept null.
		// Composite paired with Control or Label yields Control, but only with Composite as type1.
		if (type1.equals("org/eclipse/swt/widgets/Composite") && (type2.equals("org/eclipse/swt/widgets/Control") || type2.equals("org/eclipse/swt/widgets/Label"))) {
			return "org/eclipse/swt/widgets/Control";
		}
		// Control with Label yields Control. Label with Control does not match here and falls
		// through to the final Object answer.
		if (type1.equals("org/eclipse/swt/widgets/Control") && type2.equals("org/eclipse/swt/widgets/Label")) {
			return "org/eclipse/swt/widgets/Control";
		}
		// Control paired with NSGraphicsContext yields Object.
		if (type1.equals("org/eclipse/swt/widgets/Control") && type2.equals("org/eclipse/swt/internal/cocoa/NSGraphicsContext")) {
			return "java/lang/Object";
		}

		// RECT on either side yields Object. This is checked before the later rules, so RECT with
		// TEXTMETRICW also gives Object.
		if ("org/eclipse/swt/internal/win32/RECT".equals(type1) || "org/eclipse/swt/internal/win32/RECT".equals(type2)) {
			return "java/lang/Object";
		} else if ("org/eclipse/swt/internal/win32/TVINSERTSTRUCT".equals(type1) || "org/eclipse/swt/internal/win32/TVINSERTSTRUCT".equals(type2)) {
			// TVINSERTSTRUCT on either side also yields Object.
			return "java/lang/Object";
		} else if ("org/eclipse/swt/widgets/Tree".equals(type1) && "org/eclipse/swt/widgets/Control".equals(type2)) {
			// Tree with Control yields Control only in this order. Control with Tree reaches the
			// final else and gets Object.
			return "org/eclipse/swt/widgets/Control";
		} else if ("org/eclipse/swt/internal/win32/TEXTMETRICW".equals(type1) || "org/eclipse/swt/internal/win32/TEXTMETRICW".equals(type2)) {
			// TEXTMETRICW on either side maps to TEXTMETRIC. For example, (TEXTMETRICW,
			// TEXTMETRICA) gives TEXTMETRIC.
			return "org/eclipse/swt/internal/win32/TEXTMETRIC";
		} else if ("org/eclipse/swt/internal/win32/TEXTMETRICA".equals(type1) || "org/eclipse/swt/internal/win32/TEXTMETRICA".equals(type2)) {
			// TEXTMETRICA on either side likewise maps to TEXTMETRIC.
			return "org/eclipse/swt/internal/win32/TEXTMETRIC";
		} else {
			// Any other pair falls back to java/lang/Object, including two identical names such as
			// (Tree, Tree).
			return "java/lang/Object";
		}
	}

}

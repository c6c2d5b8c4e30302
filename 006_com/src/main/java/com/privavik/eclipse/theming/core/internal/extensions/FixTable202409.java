/*
 * Swaps the body of a Table method for one emitted instruction by instruction through ASM, and
 * maps pairs of internal class names to a shared supertype from a fixed list. weave asks the
 * inherited removeMethod to drop sendEraseItemEvent with the descriptor below, and emits a new
 * body under the same name and descriptor only when that call returns true. The emitted body
 * resolves the cell's text and background colors into a GCData and wraps the native DC in a GC. It
 * then sends an erase Event, turns the returned detail bits into the table's ignoreDraw flags, and
 * may paint a hot, selection or cell background before writing item-state bits back to lParam.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * Holds just the two overrides below. removeMethod is called unqualified and is not declared here,
 * so it comes from AbstractWeaverExtension. The ClassNode handed to weave must be the Table class,
 * because every emitted field and method instruction names org/eclipse/swt/widgets/Table or its
 * helper types as owner. Pointed at any other class, the emitted body would reference members that
 * class lacks.
 */
public class FixTable202409 extends AbstractWeaverExtension {

	/**
	 * Emits instructions in layout order. Each visitLabel fixes a jump target at the current
	 * position, so moving a visitLabel call moves where branches land. Every visitFrame must
	 * describe the locals and stack as the verifier sees them at that label. F_APPEND adds locals,
	 * F_CHOP drops them, F_SAME keeps them with an empty stack, F_SAME1 keeps them with one stack
	 * value, and F_FULL lists everything. A long appears as one LONG entry even though it fills
	 * two slots.
	 */
	@Override
	protected void weave(ClassNode classNode) {
		// JVM descriptor shared by removal and emission. The parameters are TableItem in slot 1,
		// NMLVCUSTOMDRAW in slot 2, a long in slots 3 and 4 (named lParam below) and an Event in
		// slot 5 (named measureEvent), and the method returns void. Reusing one string keeps the
		// new body under exactly the signature that was removed, so call sites elsewhere in the
		// class still resolve.
		final String sendEraseItemEvent = "(Lorg/eclipse/swt/widgets/TableItem;Lorg/eclipse/swt/internal/win32/NMLVCUSTOMDRAW;JLorg/eclipse/swt/widgets/Event;)V";

		// replace Table.sendEraseItemEvent with a regenerated body
		if (removeMethod(classNode, "sendEraseItemEvent", sendEraseItemEvent)) {
			// Access flags 0 give a package-private instance method, which is why slot 0 is the
			// Table receiver throughout. No generic signature or exceptions are declared. This
			// block runs only after removeMethod returned true, so a class without the method gets
			// nothing added here.
			MethodVisitor methodVisitor = classNode.visitMethod(0, "sendEraseItemEvent", sendEraseItemEvent, null, null);
			methodVisitor.visitCode();
			Label label0 = new Label();
			methodVisitor.visitLabel(label0);
			methodVisitor.visitLineNumber(3400, label0);
			// hDC, in slots 6 and 7, is read once from nmcd.hdc. It is reused for every DC
			// operation below: GetTextColor, GetBkColor, SaveDC, GC.win32_new, each getBounds
			// call, fillBackground, DrawThemeBackground and the clip-region calls.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "hdc", "J");
			methodVisitor.visitVarInsn(Opcodes.LSTORE, 6);
			Label label1 = new Label();
			methodVisitor.visitLabel(label1);
			methodVisitor.visitLineNumber(3401, label1);
			// clrText, in slot 8, is item.cellForeground[nmcd.iSubItem] when that array exists,
			// else -1. The value -1 is the 'no color yet' marker tested throughout the body. The
			// array is indexed without a bounds check, so an iSubItem outside it throws
			// ArrayIndexOutOfBoundsException. The frame at the null branch appends hDC as the one
			// new LONG local. The F_SAME1 frame at the join records the int left on the stack by
			// either arm.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TableItem", "cellForeground", "[I");
			Label label2 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNULL, label2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TableItem", "cellForeground", "[I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitInsn(Opcodes.IALOAD);
			Label label3 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label3);
			methodVisitor.visitLabel(label2);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.LONG}, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			methodVisitor.visitLabel(label3);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 8);
			Label label4 = new Label();
			methodVisitor.visitLabel(label4);
			methodVisitor.visitLineNumber(3402, label4);
			// A -1 cell color falls back to the item's foreground field. That field may itself be
			// -1, in which case clrText stays unresolved until the enabled, non-selection path
			// asks a control. Example: cellForeground null and foreground 255 give clrText 255.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 8);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label5 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPNE, label5);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TableItem", "foreground", "I");
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 8);
			methodVisitor.visitLabel(label5);
			methodVisitor.visitLineNumber(3403, label5);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.INTEGER}, 0, null);
			// clrTextBk, in slot 9, starts at -1. The frame just before it appends clrText, the
			// INTEGER local that is definitely assigned on both paths into label5.
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 9);
			Label label6 = new Label();
			methodVisitor.visitLabel(label6);
			methodVisitor.visitLineNumber(3404, label6);
			// The sort-column branch needs every test to pass: visual styles active per
			// IsAppThemed, a non-null sortColumn, a non-zero sortDirection, findImageControl
			// returning null, and indexOf(sortColumn) equal to nmcd.iSubItem. Any failing test
			// jumps straight to label7 with clrTextBk still -1. Only when all five pass is
			// getSortColumnPixel stored into slot 9.
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsAppThemed", "()Z", false);
			Label label7 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label7);
			Label label8 = new Label();
			methodVisitor.visitLabel(label8);
			methodVisitor.visitLineNumber(3405, label8);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "sortColumn", "Lorg/eclipse/swt/widgets/TableColumn;");
			methodVisitor.visitJumpInsn(Opcodes.IFNULL, label7);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "sortDirection", "I");
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label7);
			Label label9 = new Label();
			methodVisitor.visitLabel(label9);
			methodVisitor.visitLineNumber(3406, label9);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "findImageControl", "()Lorg/eclipse/swt/widgets/Control;", false);
			methodVisitor.visitJumpInsn(Opcodes.IFNONNULL, label7);
			Label label10 = new Label();
			methodVisitor.visitLabel(label10);
			methodVisitor.visitLineNumber(3407, label10);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "sortColumn", "Lorg/eclipse/swt/widgets/TableColumn;");
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "indexOf", "(Lorg/eclipse/swt/widgets/TableColumn;)I", false);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPNE, label7);
			Label label11 = new Label();
			methodVisitor.visitLabel(label11);
			methodVisitor.visitLineNumber(3408, label11);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "getSortColumnPixel", "()I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 9);
			methodVisitor.visitLabel(label7);
			methodVisitor.visitLineNumber(3413, label7);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.INTEGER}, 0, null);
			// clrTextBk is assigned again here from item.cellBackground[nmcd.iSubItem], or -1 when
			// that array is null. It follows the same indexing rule as cellForeground. The
			// F_APPEND frame at label7 adds clrTextBk, which is assigned on every path reaching
			// this label.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TableItem", "cellBackground", "[I");
			Label label12 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNULL, label12);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TableItem", "cellBackground", "[I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitInsn(Opcodes.IALOAD);
			Label label13 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label13);
			methodVisitor.visitLabel(label12);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			methodVisitor.visitLabel(label13);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 9);
			Label label14 = new Label();
			methodVisitor.visitLabel(label14);
			methodVisitor.visitLineNumber(3414, label14);
			// A -1 cell background falls back to item.background. Like clrText, it can still be -1
			// afterwards. In that case only the enabled, non-selection branch resolves it from a
			// control.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 9);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label15 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPNE, label15);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/TableItem", "background", "I");
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 9);
			methodVisitor.visitLabel(label15);
			methodVisitor.visitLineNumber(3420, label15);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/LVITEM");
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/LVITEM", "<init>", "()V", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 10);
			Label label16 = new Label();
			methodVisitor.visitLabel(label16);
			methodVisitor.visitLineNumber(3421, label16);
			// lvItem is a request for the item's state. It carries mask 8, stateMask 2 and iItem
			// set to the low 32 bits of nmcd.dwItemSpec (L2I), so an item spec above
			// Integer.MAX_VALUE would wrap. Message 4171 on the table handle then fills
			// lvItem.state, and the long return value lands in result, slots 11 and 12.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 8);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/LVITEM", "mask", "I");
			Label label17 = new Label();
			methodVisitor.visitLabel(label17);
			methodVisitor.visitLineNumber(3422, label17);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/LVITEM", "stateMask", "I");
			Label label18 = new Label();
			methodVisitor.visitLabel(label18);
			methodVisitor.visitLineNumber(3423, label18);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "dwItemSpec", "J");
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/LVITEM", "iItem", "I");
			Label label19 = new Label();
			methodVisitor.visitLabel(label19);
			methodVisitor.visitLineNumber(3424, label19);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4171);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJLorg/eclipse/swt/internal/win32/LVITEM;)J", false);
			methodVisitor.visitVarInsn(Opcodes.LSTORE, 11);
			Label label20 = new Label();
			methodVisitor.visitLabel(label20);
			methodVisitor.visitLineNumber(3425, label20);
			// selected is true only when result is non-zero and bit 2 of lvItem.state is set.
			// Example: result 1 with state 3 gives true, while result 0 gives false whatever state
			// holds. The frame at the false arm appends lvItem and result, the two locals created
			// since the last frame.
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 11);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitInsn(Opcodes.LCMP);
			Label label21 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label21);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 10);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/LVITEM", "state", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitInsn(Opcodes.IAND);
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label21);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label22 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label22);
			methodVisitor.visitLabel(label21);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 2, new Object[] {"org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG}, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label22);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 13);
			Label label23 = new Label();
			methodVisitor.visitLabel(label23);
			methodVisitor.visitLineNumber(3426, label23);
			// data, in slot 14, is the GCData later handed to GC.win32_new. Its device is the
			// table's Display. Its colors, font and uiState are filled in by the branches below,
			// and all of that must happen before the GC is created.
			methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/GCData");
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/GCData", "<init>", "()V", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 14);
			Label label24 = new Label();
			methodVisitor.visitLabel(label24);
			methodVisitor.visitLineNumber(3427, label24);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "display", "Lorg/eclipse/swt/widgets/Display;");
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "device", "Lorg/eclipse/swt/graphics/Device;");
			Label label25 = new Label();
			methodVisitor.visitLabel(label25);
			methodVisitor.visitLineNumber(3428, label25);
			// These are the defaults before the column test: clrSelectionBk is -1, meaning no
			// selection fill, and drawSelected, drawBackground, drawHot and drawDrophilited are
			// all false. Each keeps its default unless a branch below assigns it, and these slots
			// (15 to 19) end the 17-entry F_FULL frames that follow.
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 15);
			Label label26 = new Label();
			methodVisitor.visitLabel(label26);
			methodVisitor.visitLineNumber(3429, label26);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 16);
			Label label27 = new Label();
			methodVisitor.visitLabel(label27);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 17);
			Label label28 = new Label();
			methodVisitor.visitLabel(label28);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 18);
			Label label29 = new Label();
			methodVisitor.visitLabel(label29);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 19);
			Label label30 = new Label();
			methodVisitor.visitLabel(label30);
			methodVisitor.visitLineNumber(3430, label30);
			// Hot and drop-highlight state are only examined for subitem 0, or for every column
			// when style bit 65536 is set. Other columns keep drawHot and drawDrophilited false.
			// The F_FULL frame at label31 spells out all 17 locals up to drawDrophilited because
			// two paths join there.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			Label label31 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label31);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "style", "I");
			// visitLdcInsn receives a boxed Integer here because 65536 lies outside the signed
			// 16-bit range of SIPUSH, whose maximum is 32767. The 32768 constant further down
			// needs LDC for the same reason.
			methodVisitor.visitLdcInsn(new Integer(65536));
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label32 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label32);
			methodVisitor.visitLabel(label31);
			methodVisitor.visitLineNumber(3431, label31);
			methodVisitor.visitFrame(Opcodes.F_FULL, 17, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER}, 0, new Object[] {});
			// drawHot compares hotIndex, widened to long by I2L, with dwItemSpec using LCMP.
			// Example: hotIndex 4 and dwItemSpec 4 make LCMP push 0, so IFNE does not jump and 1
			// is stored. A hotIndex of -1 never equals a non-negative item spec.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hotIndex", "I");
			methodVisitor.visitInsn(Opcodes.I2L);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "dwItemSpec", "J");
			methodVisitor.visitInsn(Opcodes.LCMP);
			Label label33 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label33);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label34 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label34);
			methodVisitor.visitLabel(label33);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label34);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 18);
			Label label35 = new Label();
			methodVisitor.visitLabel(label35);
			methodVisitor.visitLineNumber(3432, label35);
			// drawDrophilited is bit 4096 of nmcd.uItemState. It is turned into 1 or 0 by the same
			// two-constant pattern whose arms meet at an F_SAME1 frame holding the int.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4096);
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label36 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label36);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label37 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label37);
			methodVisitor.visitLabel(label36);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label37);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 19);
			methodVisitor.visitLabel(label32);
			methodVisitor.visitLineNumber(3434, label32);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Color choice splits three ways. A disabled window takes fixed system colors at
			// label38. An enabled window whose row is selected, in a column allowed to paint
			// selection, takes selection colors. Any other enabled case resolves the item's own
			// colors at label40. All three paths meet at label52 with data.foreground and
			// data.background set.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "IsWindowEnabled", "(J)Z", false);
			Label label38 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label38);
			Label label39 = new Label();
			methodVisitor.visitLabel(label39);
			methodVisitor.visitLineNumber(3435, label39);
			// The selection path needs selected plus the same column rule used for drawHot:
			// iSubItem 0 or style bit 65536. Failing either test sends control to the
			// unselected-color path at label40.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 13);
			Label label40 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label40);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			Label label41 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label41);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "style", "I");
			methodVisitor.visitLdcInsn(new Integer(65536));
			methodVisitor.visitInsn(Opcodes.IAND);
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label40);
			methodVisitor.visitLabel(label41);
			methodVisitor.visitLineNumber(3436, label41);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// If the table has focus, or the display reports high contrast, drawSelected becomes
			// true. The foreground is GetSysColor(14) and the background is GetSysColor(13). The
			// DUP before ISTORE 15 also keeps that background in clrSelectionBk, so the later
			// selection fill uses exactly the color the GC was given.
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetFocus", "()J", false);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitInsn(Opcodes.LCMP);
			Label label42 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label42);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "display", "Lorg/eclipse/swt/widgets/Display;");
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getHighContrast", "()Z", false);
			Label label43 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label43);
			methodVisitor.visitLabel(label42);
			methodVisitor.visitLineNumber(3437, label42);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 16);
			Label label44 = new Label();
			methodVisitor.visitLabel(label44);
			methodVisitor.visitLineNumber(3438, label44);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 14);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetSysColor", "(I)I", false);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			Label label45 = new Label();
			methodVisitor.visitLabel(label45);
			methodVisitor.visitLineNumber(3439, label45);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 13);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetSysColor", "(I)I", false);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 15);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			Label label46 = new Label();
			methodVisitor.visitLabel(label46);
			methodVisitor.visitLineNumber(3440, label46);
			Label label47 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label47);
			methodVisitor.visitLabel(label43);
			methodVisitor.visitLineNumber(3441, label43);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Without focus, drawSelected is true only while style bit 32768 is clear. The
			// foreground keeps the DC's current text color, and GetSysColor(15) becomes both
			// data.background and clrSelectionBk through the same DUP pattern.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "style", "I");
			methodVisitor.visitLdcInsn(new Integer(32768));
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label48 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label48);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label49 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label49);
			methodVisitor.visitLabel(label48);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label49);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 16);
			Label label50 = new Label();
			methodVisitor.visitLabel(label50);
			methodVisitor.visitLineNumber(3442, label50);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetTextColor", "(J)I", false);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			Label label51 = new Label();
			methodVisitor.visitLabel(label51);
			methodVisitor.visitLineNumber(3443, label51);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 15);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetSysColor", "(I)I", false);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 15);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			methodVisitor.visitLabel(label47);
			methodVisitor.visitLineNumber(3445, label47);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// With explorerTheme set, the selection foreground is replaced by the cell's own
			// color: clrText when it is not -1, else the table's getForegroundPixel. The F_FULL
			// frame at label55 lists all 17 locals plus the GCData and int still on the stack for
			// the PUTFIELD.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "explorerTheme", "Z");
			Label label52 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label52);
			Label label53 = new Label();
			methodVisitor.visitLabel(label53);
			methodVisitor.visitLineNumber(3446, label53);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 8);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label54 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPEQ, label54);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 8);
			Label label55 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label55);
			methodVisitor.visitLabel(label54);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/graphics/GCData"});
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "getForegroundPixel", "()I", false);
			methodVisitor.visitLabel(label55);
			methodVisitor.visitFrame(Opcodes.F_FULL, 17, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/graphics/GCData", Opcodes.INTEGER});
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			Label label56 = new Label();
			methodVisitor.visitLabel(label56);
			methodVisitor.visitLineNumber(3448, label56);
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label52);
			methodVisitor.visitLabel(label40);
			methodVisitor.visitLineNumber(3449, label40);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// drawBackground records only whether a cell or item background was found, before the
			// fallback below fills clrTextBk from a control. Example: cellBackground null and
			// item.background -1 leave drawBackground false, even though clrTextBk later receives
			// the control's background pixel.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 9);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label57 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPEQ, label57);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label58 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label58);
			methodVisitor.visitLabel(label57);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label58);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 17);
			Label label59 = new Label();
			methodVisitor.visitLabel(label59);
			methodVisitor.visitLineNumber(3457, label59);
			// findBackgroundControl is called only when either color is still -1, and a null
			// result falls back to the table itself. Each missing color is then taken from that
			// control separately, foreground and background. The control local in slot 20 ends at
			// label61, and the F_CHOP frame there drops it.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 8);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label60 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPEQ, label60);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 9);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label61 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPNE, label61);
			methodVisitor.visitLabel(label60);
			methodVisitor.visitLineNumber(3458, label60);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "findBackgroundControl", "()Lorg/eclipse/swt/widgets/Control;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 20);
			Label label62 = new Label();
			methodVisitor.visitLabel(label62);
			methodVisitor.visitLineNumber(3459, label62);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 20);
			Label label63 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNONNULL, label63);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 20);
			methodVisitor.visitLabel(label63);
			methodVisitor.visitLineNumber(3460, label63);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"org/eclipse/swt/widgets/Control"}, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 8);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label64 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPNE, label64);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 20);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "getForegroundPixel", "()I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 8);
			methodVisitor.visitLabel(label64);
			methodVisitor.visitLineNumber(3461, label64);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 9);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPNE, label61);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 20);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "getBackgroundPixel", "()I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 9);
			methodVisitor.visitLabel(label61);
			methodVisitor.visitLineNumber(3463, label61);
			methodVisitor.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			// data.foreground and data.background receive the resolved colors. GetTextColor or
			// GetBkColor of hDC serves as the fallback for any value still -1. Each conditional
			// leaves the GCData beneath the int, which is why both join frames carry a two-entry
			// stack.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 8);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label65 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPEQ, label65);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 8);
			Label label66 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label66);
			methodVisitor.visitLabel(label65);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/graphics/GCData"});
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetTextColor", "(J)I", false);
			methodVisitor.visitLabel(label66);
			methodVisitor.visitFrame(Opcodes.F_FULL, 17, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/graphics/GCData", Opcodes.INTEGER});
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			Label label67 = new Label();
			methodVisitor.visitLabel(label67);
			methodVisitor.visitLineNumber(3464, label67);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 9);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			Label label68 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPEQ, label68);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 9);
			Label label69 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label69);
			methodVisitor.visitLabel(label68);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/graphics/GCData"});
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetBkColor", "(J)I", false);
			methodVisitor.visitLabel(label69);
			methodVisitor.visitFrame(Opcodes.F_FULL, 17, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/graphics/GCData", Opcodes.INTEGER});
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			Label label70 = new Label();
			methodVisitor.visitLabel(label70);
			methodVisitor.visitLineNumber(3466, label70);
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label52);
			methodVisitor.visitLabel(label38);
			methodVisitor.visitLineNumber(3467, label38);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// A disabled table paints GetSysColor(17) text on a GetSysColor(15) background
			// whatever the cell colors are. clrSelectionBk is copied from that background only
			// when selected is true, so a selected row's later fill uses the disabled background
			// too.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 17);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetSysColor", "(I)I", false);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			Label label71 = new Label();
			methodVisitor.visitLabel(label71);
			methodVisitor.visitLineNumber(3468, label71);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 15);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetSysColor", "(I)I", false);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			Label label72 = new Label();
			methodVisitor.visitLabel(label72);
			methodVisitor.visitLineNumber(3469, label72);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 13);
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label52);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/GCData", "background", "I");
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 15);
			methodVisitor.visitLabel(label52);
			methodVisitor.visitLineNumber(3471, label52);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// All color paths meet here. The GC font comes from item.getFont for this subitem, and
			// uiState is the low 32 bits of message 297 on the table handle. These must be set
			// before GC.win32_new below, which receives data.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/TableItem", "getFont", "(I)Lorg/eclipse/swt/graphics/Font;", false);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "font", "Lorg/eclipse/swt/graphics/Font;");
			Label label73 = new Label();
			methodVisitor.visitLabel(label73);
			methodVisitor.visitLineNumber(3472, label73);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 297);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/GCData", "uiState", "I");
			Label label74 = new Label();
			methodVisitor.visitLabel(label74);
			methodVisitor.visitLineNumber(3473, label74);
			// SaveDC's number goes into nSavedDC, slot 20, reusing the slot of the finished
			// control local. RestoreDC below uses that number to undo DC changes made while the GC
			// and listeners used hDC.
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SaveDC", "(J)I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 20);
			Label label75 = new Label();
			methodVisitor.visitLabel(label75);
			methodVisitor.visitLineNumber(3474, label75);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/graphics/GC", "win32_new", "(JLorg/eclipse/swt/graphics/GCData;)Lorg/eclipse/swt/graphics/GC;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 21);
			// The GC is created on hDC with the filled GCData. cellRect, from item.getBounds with
			// all four flags true, is reused for three things: the event bounds, the left edge of
			// the explorer clip rectangle and the right-edge clamp against measureEvent.
			Label label76 = new Label();
			methodVisitor.visitLabel(label76);
			methodVisitor.visitLineNumber(3475, label76);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "dwItemSpec", "J");
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/TableItem", "getBounds", "(IIZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 22);
			Label label77 = new Label();
			methodVisitor.visitLabel(label77);
			methodVisitor.visitLineNumber(3476, label77);
			// event carries the item, the GC and the subitem index to the listeners. detail begins
			// with bit 16 ORed in, and a listener that clears that bit makes ignoreDrawForeground
			// true after the event returns.
			methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Event");
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Event", "<init>", "()V", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 23);
			Label label78 = new Label();
			methodVisitor.visitLabel(label78);
			methodVisitor.visitLineNumber(3477, label78);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "item", "Lorg/eclipse/swt/widgets/Widget;");
			Label label79 = new Label();
			methodVisitor.visitLabel(label79);
			methodVisitor.visitLineNumber(3478, label79);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 21);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "gc", "Lorg/eclipse/swt/graphics/GC;");
			Label label80 = new Label();
			methodVisitor.visitLabel(label80);
			methodVisitor.visitLineNumber(3479, label80);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "index", "I");
			Label label81 = new Label();
			methodVisitor.visitLabel(label81);
			methodVisitor.visitLineNumber(3480, label81);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 16);
			methodVisitor.visitInsn(Opcodes.IOR);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			Label label82 = new Label();
			methodVisitor.visitLabel(label82);
			methodVisitor.visitLineNumber(3482, label82);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4108);
			// Long -1 has no single-instruction constant, since only LCONST_0 and LCONST_1 exist,
			// so it is loaded with LDC of a boxed Long.
			methodVisitor.visitLdcInsn(new Long(-1L));
			methodVisitor.visitInsn(Opcodes.LCONST_1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "dwItemSpec", "J");
			methodVisitor.visitInsn(Opcodes.LCMP);
			Label label83 = new Label();
			// Bit 4 is offered only when message 4108 with -1 and 1 returns this item's
			// dwItemSpec, the column rule holds, GetFocus returns the table handle, and bit 1 of
			// the uiState from message 297 is clear. That uiState lives in slot 24 only until
			// label83, after which the slot holds focused.
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label83);
			Label label84 = new Label();
			methodVisitor.visitLabel(label84);
			methodVisitor.visitLineNumber(3483, label84);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			Label label85 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label85);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "style", "I");
			methodVisitor.visitLdcInsn(new Integer(65536));
			methodVisitor.visitInsn(Opcodes.IAND);
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label83);
			methodVisitor.visitLabel(label85);
			methodVisitor.visitLineNumber(3484, label85);
			methodVisitor.visitFrame(Opcodes.F_FULL, 21, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/GC", "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/widgets/Event"}, 0, new Object[] {});
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "GetFocus", "()J", false);
			methodVisitor.visitInsn(Opcodes.LCMP);
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label83);
			Label label86 = new Label();
			methodVisitor.visitLabel(label86);
			methodVisitor.visitLineNumber(3485, label86);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 297);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 24);
			Label label87 = new Label();
			methodVisitor.visitLabel(label87);
			methodVisitor.visitLineNumber(3486, label87);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 24);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.IAND);
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label83);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_4);
			methodVisitor.visitInsn(Opcodes.IOR);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitLabel(label83);
			methodVisitor.visitLineNumber(3490, label83);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// focused snapshots whether bit 4 was offered, before the listeners run. It therefore
			// records what was offered, not what a listener kept. The F_APPEND frame at label91
			// adds it as slot 24.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_4);
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label88 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label88);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label89 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label89);
			methodVisitor.visitLabel(label88);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label89);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 24);
			Label label90 = new Label();
			methodVisitor.visitLabel(label90);
			methodVisitor.visitLineNumber(3491, label90);
			// The remaining offered bits come straight from the booleans: drawHot adds 32,
			// drawSelected adds 2 and drawBackground adds 8. Example: a hot, selected cell without
			// a background gets detail 16 | 32 | 2 = 50, plus 4 if bit 4 was offered above.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 18);
			Label label91 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label91);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 32);
			methodVisitor.visitInsn(Opcodes.IOR);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitLabel(label91);
			methodVisitor.visitLineNumber(3492, label91);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.INTEGER}, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 16);
			Label label92 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label92);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitInsn(Opcodes.IOR);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitLabel(label92);
			methodVisitor.visitLineNumber(3493, label92);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 17);
			Label label93 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label93);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 8);
			methodVisitor.visitInsn(Opcodes.IOR);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitLabel(label93);
			methodVisitor.visitLineNumber(3494, label93);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// boundsInPixels converts cellRect's edges into x, y, width and height. Example: left
			// 10, top 20, right 110 and bottom 38 give width 110 - 10 = 100 and height 38 - 20 =
			// 18.
			methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/Rectangle");
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 22);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 22);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 22);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 22);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			methodVisitor.visitInsn(Opcodes.ISUB);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 22);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 22);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			methodVisitor.visitInsn(Opcodes.ISUB);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/Rectangle", "<init>", "(IIII)V", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 25);
			Label label94 = new Label();
			methodVisitor.visitLabel(label94);
			methodVisitor.visitLineNumber(3495, label94);
			// The event bounds and the GC clip are both scaled down from pixels first. At 200%
			// zoom, (10, 20, 100, 18) becomes (5, 10, 50, 9).
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 25);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown", "(Lorg/eclipse/swt/graphics/Rectangle;)Lorg/eclipse/swt/graphics/Rectangle;", false);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Event", "setBounds", "(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
			Label label95 = new Label();
			methodVisitor.visitLabel(label95);
			methodVisitor.visitLineNumber(3496, label95);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 21);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 25);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleDown", "(Lorg/eclipse/swt/graphics/Rectangle;)Lorg/eclipse/swt/graphics/Rectangle;", false);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "setClipping", "(Lorg/eclipse/swt/graphics/Rectangle;)V", false);
			Label label96 = new Label();
			methodVisitor.visitLabel(label96);
			methodVisitor.visitLineNumber(3497, label96);
			// sendEvent dispatches event type 40 to the table's listeners. Whatever they leave in
			// detail and doit is read back after the cleanup steps below.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 40);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "sendEvent", "(ILorg/eclipse/swt/widgets/Event;)V", false);
			Label label97 = new Label();
			methodVisitor.visitLabel(label97);
			methodVisitor.visitLineNumber(3498, label97);
			// Cleanup order matters. event.gc is cleared so the GC is not reached through the
			// event after disposal. clrSelectionText is read from data.foreground while the GC
			// still exists. The GC is then disposed, and finally RestoreDC returns hDC to the
			// state saved in nSavedDC.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitInsn(Opcodes.ACONST_NULL);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Event", "gc", "Lorg/eclipse/swt/graphics/GC;");
			Label label98 = new Label();
			methodVisitor.visitLabel(label98);
			methodVisitor.visitLineNumber(3499, label98);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 14);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/GCData", "foreground", "I");
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 26);
			Label label99 = new Label();
			methodVisitor.visitLabel(label99);
			methodVisitor.visitLineNumber(3500, label99);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 21);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/GC", "dispose", "()V", false);
			Label label100 = new Label();
			methodVisitor.visitLabel(label100);
			methodVisitor.visitLineNumber(3501, label100);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 20);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "RestoreDC", "(JI)Z", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label101 = new Label();
			methodVisitor.visitLabel(label101);
			methodVisitor.visitLineNumber(3502, label101);
			// If a listener disposed the table or the item, the method returns here before any
			// ignoreDraw flag or nmcd is touched. The frame at label102 appends boundsInPixels and
			// clrSelectionText.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "isDisposed", "()Z", false);
			Label label102 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label102);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/TableItem", "isDisposed", "()Z", false);
			Label label103 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label103);
			methodVisitor.visitLabel(label102);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 2, new Object[] {"org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER}, 0, null);
			methodVisitor.visitInsn(Opcodes.RETURN);
			methodVisitor.visitLabel(label103);
			methodVisitor.visitLineNumber(3503, label103);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "doit", "Z");
			Label label104 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label104);
			Label label105 = new Label();
			methodVisitor.visitLabel(label105);
			methodVisitor.visitLineNumber(3504, label105);
			// With doit true, each ignoreDraw flag is true exactly when its bit is clear in
			// detail: 16 for foreground, 8 for background, 2 for selection, 4 for focus and 32 for
			// hot. Example: detail 18 (16 | 2) makes ignoreDrawForeground and ignoreDrawSelection
			// false and the other three true. The receiver is pushed before each ternary, so the
			// join frames carry Table and an int on the stack.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 16);
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label106 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label106);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label107 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label107);
			methodVisitor.visitLabel(label106);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/widgets/Table"});
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label107);
			methodVisitor.visitFrame(Opcodes.F_FULL, 24, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/GC", "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/widgets/Event", Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/widgets/Table", Opcodes.INTEGER});
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawForeground", "Z");
			Label label108 = new Label();
			methodVisitor.visitLabel(label108);
			methodVisitor.visitLineNumber(3505, label108);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 8);
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label109 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label109);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label110 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label110);
			methodVisitor.visitLabel(label109);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/widgets/Table"});
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label110);
			methodVisitor.visitFrame(Opcodes.F_FULL, 24, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/GC", "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/widgets/Event", Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/widgets/Table", Opcodes.INTEGER});
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawBackground", "Z");
			Label label111 = new Label();
			methodVisitor.visitLabel(label111);
			methodVisitor.visitLineNumber(3506, label111);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label112 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label112);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label113 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label113);
			methodVisitor.visitLabel(label112);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/widgets/Table"});
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label113);
			methodVisitor.visitFrame(Opcodes.F_FULL, 24, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/GC", "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/widgets/Event", Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/widgets/Table", Opcodes.INTEGER});
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawSelection", "Z");
			Label label114 = new Label();
			methodVisitor.visitLabel(label114);
			methodVisitor.visitLineNumber(3507, label114);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_4);
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label115 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label115);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label116 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label116);
			methodVisitor.visitLabel(label115);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/widgets/Table"});
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label116);
			methodVisitor.visitFrame(Opcodes.F_FULL, 24, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/GC", "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/widgets/Event", Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/widgets/Table", Opcodes.INTEGER});
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawFocus", "Z");
			Label label117 = new Label();
			methodVisitor.visitLabel(label117);
			methodVisitor.visitLineNumber(3508, label117);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 23);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Event", "detail", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, 32);
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label118 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label118);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label119 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label119);
			methodVisitor.visitLabel(label118);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/widgets/Table"});
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label119);
			methodVisitor.visitFrame(Opcodes.F_FULL, 24, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/GC", "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/widgets/Event", Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/widgets/Table", Opcodes.INTEGER});
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawHot", "Z");
			Label label120 = new Label();
			methodVisitor.visitLabel(label120);
			methodVisitor.visitLineNumber(3509, label120);
			Label label121 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label121);
			methodVisitor.visitLabel(label104);
			methodVisitor.visitLineNumber(3510, label104);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// With doit false, all five flags become true in one DUP_X1 chain. Five copies of this
			// and a single 1 are pushed, and each DUP_X1 tucks a copy of 1 beneath the next
			// receiver. Each PUTFIELD then gets its own receiver-value pair, and the stack is
			// empty afterwards. Either branch therefore assigns all five flags.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.DUP_X1);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawHot", "Z");
			methodVisitor.visitInsn(Opcodes.DUP_X1);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawFocus", "Z");
			methodVisitor.visitInsn(Opcodes.DUP_X1);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawSelection", "Z");
			methodVisitor.visitInsn(Opcodes.DUP_X1);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawBackground", "Z");
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawForeground", "Z");
			methodVisitor.visitLabel(label121);
			methodVisitor.visitLineNumber(3512, label121);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// If drawSelected is true and ignoreDrawSelection is also true, hot drawing is
			// suppressed too. For subitem 0, or with style bit 65536, the table's
			// selectionForeground then takes clrSelectionText. Bit 0 of uItemState is cleared with
			// mask -2, which is ~1, and MoveMemory copies NMLVCUSTOMDRAW.sizeof bytes of nmcd back
			// to the address in lParam.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 16);
			Label label122 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label122);
			Label label123 = new Label();
			methodVisitor.visitLabel(label123);
			methodVisitor.visitLineNumber(3513, label123);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawSelection", "Z");
			Label label124 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label124);
			Label label125 = new Label();
			methodVisitor.visitLabel(label125);
			methodVisitor.visitLineNumber(3514, label125);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawHot", "Z");
			Label label126 = new Label();
			methodVisitor.visitLabel(label126);
			methodVisitor.visitLineNumber(3515, label126);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			Label label127 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label127);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "style", "I");
			methodVisitor.visitLdcInsn(new Integer(65536));
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label128 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label128);
			methodVisitor.visitLabel(label127);
			methodVisitor.visitLineNumber(3516, label127);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 26);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "selectionForeground", "I");
			methodVisitor.visitLabel(label128);
			methodVisitor.visitLineNumber(3518, label128);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, -2);
			methodVisitor.visitInsn(Opcodes.IAND);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			Label label129 = new Label();
			methodVisitor.visitLabel(label129);
			methodVisitor.visitLineNumber(3519, label129);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "sizeof", "I");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "MoveMemory", "(JLorg/eclipse/swt/internal/win32/NMLVCUSTOMDRAW;I)V", false);
			Label label130 = new Label();
			methodVisitor.visitLabel(label130);
			methodVisitor.visitLineNumber(3521, label130);
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label124);
			methodVisitor.visitLabel(label122);
			methodVisitor.visitLineNumber(3522, label122);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// When drawSelected is false but ignoreDrawSelection is true, bit 0 is set instead and
			// nmcd is copied back the same way. Every other combination leaves nmcd and lParam
			// untouched at this point.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawSelection", "Z");
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label124);
			Label label131 = new Label();
			methodVisitor.visitLabel(label131);
			methodVisitor.visitLineNumber(3523, label131);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.IOR);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			Label label132 = new Label();
			methodVisitor.visitLabel(label132);
			methodVisitor.visitLineNumber(3524, label132);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "sizeof", "I");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "MoveMemory", "(JLorg/eclipse/swt/internal/win32/NMLVCUSTOMDRAW;I)V", false);
			methodVisitor.visitLabel(label124);
			methodVisitor.visitLineNumber(3527, label124);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// firstColumn is true when iSubItem equals the value message 4623 on hwndHeader
			// returns for argument 0. iSubItem is widened to long first because LCMP compares two
			// longs.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitInsn(Opcodes.I2L);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hwndHeader", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4623);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			methodVisitor.visitInsn(Opcodes.LCMP);
			Label label133 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label133);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			Label label134 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label134);
			methodVisitor.visitLabel(label133);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitLabel(label134);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 27);
			Label label135 = new Label();
			methodVisitor.visitLabel(label135);
			methodVisitor.visitLineNumber(3528, label135);
			// The cell background is filled here only when all of these hold: listeners gave up
			// foreground and hot drawing, the cell is not drop-highlighted, background drawing was
			// kept, and drawBackground was set. backgroundRect comes from getBounds with flags
			// true, false, true, false and is filled with clrTextBk.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawForeground", "Z");
			Label label136 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label136);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawHot", "Z");
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label136);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 19);
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label136);
			Label label137 = new Label();
			methodVisitor.visitLabel(label137);
			methodVisitor.visitLineNumber(3529, label137);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawBackground", "Z");
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label136);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 17);
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label136);
			Label label138 = new Label();
			methodVisitor.visitLabel(label138);
			methodVisitor.visitLineNumber(3530, label138);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "dwItemSpec", "J");
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/TableItem", "getBounds", "(IIZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 28);
			Label label139 = new Label();
			methodVisitor.visitLabel(label139);
			methodVisitor.visitLineNumber(3531, label139);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 9);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 28);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "fillBackground", "(JILorg/eclipse/swt/internal/win32/RECT;)V", false);
			methodVisitor.visitLabel(label136);
			methodVisitor.visitLineNumber(3534, label136);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.INTEGER}, 0, null);
			// focusRect is reset to null for each call before the focus branch below may assign
			// textRect to it. This stops a rectangle from an earlier cell from carrying over.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitInsn(Opcodes.ACONST_NULL);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "focusRect", "Lorg/eclipse/swt/internal/win32/RECT;");
			Label label140 = new Label();
			methodVisitor.visitLabel(label140);
			methodVisitor.visitLineNumber(3535, label140);
			// The text-rectangle block runs when listeners kept hot, selection or focus drawing,
			// or when the cell is drop-highlighted. Otherwise control jumps past it to label142.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawHot", "Z");
			Label label141 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label141);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawSelection", "Z");
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label141);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawFocus", "Z");
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label141);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 19);
			Label label142 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label142);
			methodVisitor.visitLabel(label141);
			methodVisitor.visitLineNumber(3536, label141);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// fullText is false only when style bit 65536 is clear and firstColumn is true.
			// Example: bit clear and firstColumn true give 0, while bit set gives 1 whatever the
			// column. It becomes the fifth flag of the textRect getBounds call.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "style", "I");
			methodVisitor.visitLdcInsn(new Integer(65536));
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label143 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label143);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 27);
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label143);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			Label label144 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label144);
			methodVisitor.visitLabel(label143);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitLabel(label144);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 28);
			Label label145 = new Label();
			methodVisitor.visitLabel(label145);
			methodVisitor.visitLineNumber(3537, label145);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "dwItemSpec", "J");
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 28);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/TableItem", "getBounds", "(IIZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 29);
			Label label146 = new Label();
			methodVisitor.visitLabel(label146);
			methodVisitor.visitLineNumber(3538, label146);
			// Without style bit 65536, a non-null measureEvent clamps textRect.right to the
			// smaller of cellRect.right and the measured x + width. Example: cellRect.right 200, x
			// 20 and width 100 give min(200, 120) = 120. The frame at label149 appends fullText
			// and textRect.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "style", "I");
			methodVisitor.visitLdcInsn(new Integer(65536));
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label147 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label147);
			Label label148 = new Label();
			methodVisitor.visitLabel(label148);
			methodVisitor.visitLineNumber(3539, label148);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			Label label149 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNULL, label149);
			Label label150 = new Label();
			methodVisitor.visitLabel(label150);
			methodVisitor.visitLineNumber(3540, label150);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Event", "getBounds", "()Lorg/eclipse/swt/graphics/Rectangle;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 30);
			Label label151 = new Label();
			methodVisitor.visitLabel(label151);
			methodVisitor.visitLineNumber(3541, label151);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 29);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 22);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 30);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "x", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 30);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Rectangle", "width", "I");
			methodVisitor.visitInsn(Opcodes.IADD);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitLabel(label149);
			methodVisitor.visitLineNumber(3543, label149);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 2, new Object[] {Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT"}, 0, null);
			// If focus drawing was kept, bit 16 of uItemState is cleared with mask -17, which is
			// ~16. nmcd is then copied back to lParam, and focusRect keeps textRect.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawFocus", "Z");
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label147);
			Label label152 = new Label();
			methodVisitor.visitLabel(label152);
			methodVisitor.visitLineNumber(3544, label152);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, -17);
			methodVisitor.visitInsn(Opcodes.IAND);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			Label label153 = new Label();
			methodVisitor.visitLabel(label153);
			methodVisitor.visitLineNumber(3545, label153);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "sizeof", "I");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "MoveMemory", "(JLorg/eclipse/swt/internal/win32/NMLVCUSTOMDRAW;I)V", false);
			Label label154 = new Label();
			methodVisitor.visitLabel(label154);
			methodVisitor.visitLineNumber(3546, label154);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 29);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/widgets/Table", "focusRect", "Lorg/eclipse/swt/internal/win32/RECT;");
			methodVisitor.visitLabel(label147);
			methodVisitor.visitLineNumber(3551, label147);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Explorer-themed tables draw their highlight through theme data. Other tables fill
			// textRect with clrSelectionBk, but only when selection drawing was kept and a
			// selection color was chosen.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "explorerTheme", "Z");
			Label label155 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label155);
			Label label156 = new Label();
			methodVisitor.visitLabel(label156);
			methodVisitor.visitLineNumber(3552, label156);
			// backgroundWanted = !ignoreDrawHot || drawDrophilited || (!ignoreDrawSelection &&
			// clrSelectionBk != -1). Example: hot drawing dropped, no drop highlight, and
			// selection kept with clrSelectionBk -1 give false, so no theme background is drawn.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawHot", "Z");
			Label label157 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label157);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 19);
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label157);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawSelection", "Z");
			Label label158 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label158);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 15);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPNE, label157);
			methodVisitor.visitLabel(label158);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			Label label159 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label159);
			methodVisitor.visitLabel(label157);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitLabel(label159);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 30);
			Label label160 = new Label();
			methodVisitor.visitLabel(label160);
			methodVisitor.visitLineNumber(3564, label160);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 30);
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label142);
			Label label161 = new Label();
			methodVisitor.visitLabel(label161);
			methodVisitor.visitLineNumber(3565, label161);
			// pClipRect and rect both start as nmcd's left, top, right and bottom. rect is the
			// area the theme part is drawn over, and pClipRect limits where that drawing appears.
			methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT");
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 31);
			Label label162 = new Label();
			methodVisitor.visitLabel(label162);
			methodVisitor.visitLineNumber(3566, label162);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 31);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "left", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "top", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "right", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "bottom", "I");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect", "(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label163 = new Label();
			methodVisitor.visitLabel(label163);
			methodVisitor.visitLineNumber(3567, label163);
			methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT");
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 32);
			Label label164 = new Label();
			methodVisitor.visitLabel(label164);
			methodVisitor.visitLineNumber(3568, label164);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 32);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "left", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "top", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "right", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "bottom", "I");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SetRect", "(Lorg/eclipse/swt/internal/win32/RECT;IIII)Z", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label165 = new Label();
			methodVisitor.visitLabel(label165);
			methodVisitor.visitLineNumber(3569, label165);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "style", "I");
			methodVisitor.visitLdcInsn(new Integer(65536));
			methodVisitor.visitInsn(Opcodes.IAND);
			Label label166 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label166);
			Label label167 = new Label();
			methodVisitor.visitLabel(label167);
			methodVisitor.visitLineNumber(3570, label167);
			// With style bit 65536, rect is stretched across the header items. Message 4608 gives
			// count, and 4623 maps position count - 1 to an item index. Message 4615 fills
			// headerRect for that item, and MapWindowPoints with 2 converts the rectangle's two
			// corner points from header to table coordinates, giving rect its right edge.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hwndHeader", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4608);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 33);
			Label label168 = new Label();
			methodVisitor.visitLabel(label168);
			methodVisitor.visitLineNumber(3571, label168);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hwndHeader", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4623);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 33);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ISUB);
			methodVisitor.visitInsn(Opcodes.I2L);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 34);
			Label label169 = new Label();
			methodVisitor.visitLabel(label169);
			methodVisitor.visitLineNumber(3572, label169);
			methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/win32/RECT");
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/win32/RECT", "<init>", "()V", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 35);
			Label label170 = new Label();
			methodVisitor.visitLabel(label170);
			methodVisitor.visitLineNumber(3573, label170);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hwndHeader", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4615);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 34);
			methodVisitor.visitInsn(Opcodes.I2L);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 35);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJLorg/eclipse/swt/internal/win32/RECT;)J", false);
			// SendMessage returns a long, which occupies two stack slots, so its unused result is
			// discarded with POP2. The int-returning OS calls use POP.
			methodVisitor.visitInsn(Opcodes.POP2);
			Label label171 = new Label();
			methodVisitor.visitLabel(label171);
			methodVisitor.visitLineNumber(3574, label171);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hwndHeader", "J");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 35);
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "MapWindowPoints", "(JJLorg/eclipse/swt/internal/win32/RECT;I)I", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label172 = new Label();
			methodVisitor.visitLabel(label172);
			methodVisitor.visitLineNumber(3575, label172);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 32);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 35);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label label173 = new Label();
			methodVisitor.visitLabel(label173);
			methodVisitor.visitLineNumber(3576, label173);
			// The same lookup for position 0 gives rect its left edge, so rect runs from the first
			// to the last header item. pClipRect then starts at cellRect.left and reaches 2 pixels
			// past nmcd.right.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hwndHeader", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4623);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJJ)J", false);
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 34);
			Label label174 = new Label();
			methodVisitor.visitLabel(label174);
			methodVisitor.visitLineNumber(3577, label174);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hwndHeader", "J");
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 4615);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 34);
			methodVisitor.visitInsn(Opcodes.I2L);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 35);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SendMessage", "(JIJLorg/eclipse/swt/internal/win32/RECT;)J", false);
			methodVisitor.visitInsn(Opcodes.POP2);
			Label label175 = new Label();
			methodVisitor.visitLabel(label175);
			methodVisitor.visitLineNumber(3578, label175);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "hwndHeader", "J");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 35);
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "MapWindowPoints", "(JJLorg/eclipse/swt/internal/win32/RECT;I)I", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label176 = new Label();
			methodVisitor.visitLabel(label176);
			methodVisitor.visitLineNumber(3579, label176);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 32);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 35);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label label177 = new Label();
			methodVisitor.visitLabel(label177);
			methodVisitor.visitLineNumber(3580, label177);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 31);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 22);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			Label label178 = new Label();
			methodVisitor.visitLabel(label178);
			methodVisitor.visitLineNumber(3581, label178);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 31);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitInsn(Opcodes.IADD);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label label179 = new Label();
			methodVisitor.visitLabel(label179);
			methodVisitor.visitLineNumber(3582, label179);
			Label label180 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label180);
			methodVisitor.visitLabel(label166);
			methodVisitor.visitLineNumber(3583, label166);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 3, new Object[] {Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/internal/win32/RECT"}, 0, null);
			// Without that style bit, only the right edges of rect and pClipRect move out by 2.
			// Example: nmcd.right 150 gives 152 for both.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 32);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitInsn(Opcodes.IADD);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			Label label181 = new Label();
			methodVisitor.visitLabel(label181);
			methodVisitor.visitLineNumber(3584, label181);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 31);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitInsn(Opcodes.IADD);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitLabel(label180);
			methodVisitor.visitLineNumber(3587, label180);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The theme handle from OpenThemeData with Display.TREEVIEW serves a single
			// DrawThemeBackground and is closed straight after. Part 1 is drawn in state 3 when
			// the row is selected or drop-highlighted, and in state 2 otherwise.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "handle", "J");
			methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "TREEVIEW", "[C");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "OpenThemeData", "(J[C)J", false);
			methodVisitor.visitVarInsn(Opcodes.LSTORE, 33);
			Label label182 = new Label();
			methodVisitor.visitLabel(label182);
			methodVisitor.visitLineNumber(3588, label182);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 13);
			Label label183 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label183);
			methodVisitor.visitInsn(Opcodes.ICONST_3);
			Label label184 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label184);
			methodVisitor.visitLabel(label183);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.LONG}, 0, null);
			methodVisitor.visitInsn(Opcodes.ICONST_2);
			methodVisitor.visitLabel(label184);
			methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 35);
			Label label185 = new Label();
			methodVisitor.visitLabel(label185);
			methodVisitor.visitLineNumber(3589, label185);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 19);
			Label label186 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label186);
			methodVisitor.visitInsn(Opcodes.ICONST_3);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 35);
			methodVisitor.visitLabel(label186);
			methodVisitor.visitLineNumber(3590, label186);
			methodVisitor.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.INTEGER}, 0, null);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 33);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 35);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 32);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 31);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "DrawThemeBackground", "(JJIILorg/eclipse/swt/internal/win32/RECT;Lorg/eclipse/swt/internal/win32/RECT;)I", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label187 = new Label();
			methodVisitor.visitLabel(label187);
			methodVisitor.visitLineNumber(3591, label187);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 33);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "CloseThemeData", "(J)I", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label188 = new Label();
			methodVisitor.visitLabel(label188);
			methodVisitor.visitLineNumber(3593, label188);
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label142);
			methodVisitor.visitLabel(label155);
			methodVisitor.visitLineNumber(3594, label155);
			methodVisitor.visitFrame(Opcodes.F_FULL, 27, new Object[] {"org/eclipse/swt/widgets/Table", "org/eclipse/swt/widgets/TableItem", "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", Opcodes.LONG, "org/eclipse/swt/widgets/Event", Opcodes.LONG, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/LVITEM", Opcodes.LONG, Opcodes.INTEGER, "org/eclipse/swt/graphics/GCData", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/graphics/GC", "org/eclipse/swt/internal/win32/RECT", "org/eclipse/swt/widgets/Event", Opcodes.INTEGER, "org/eclipse/swt/graphics/Rectangle", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, "org/eclipse/swt/internal/win32/RECT"}, 0, new Object[] {});
			// The non-explorer fill needs selection drawing kept and clrSelectionBk not -1, and it
			// paints textRect in that color. Its F_FULL frame lists 27 locals ending with fullText
			// and textRect, because the explorer branch had pushed more locals on its own path.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawSelection", "Z");
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label142);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 15);
			methodVisitor.visitInsn(Opcodes.ICONST_M1);
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPEQ, label142);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 15);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 29);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "fillBackground", "(JILorg/eclipse/swt/internal/win32/RECT;)V", false);
			methodVisitor.visitLabel(label142);
			methodVisitor.visitLineNumber(3597, label142);
			methodVisitor.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
			// Every path joins here, and the F_CHOP frame drops fullText and textRect. If bit 4
			// was offered (focused) but listeners cleared it, bit 16 of uItemState is cleared and
			// nmcd is copied back to lParam.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 24);
			Label label189 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label189);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawFocus", "Z");
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label189);
			Label label190 = new Label();
			methodVisitor.visitLabel(label190);
			methodVisitor.visitLineNumber(3598, label190);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			methodVisitor.visitIntInsn(Opcodes.BIPUSH, -17);
			methodVisitor.visitInsn(Opcodes.IAND);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "uItemState", "I");
			Label label191 = new Label();
			methodVisitor.visitLabel(label191);
			methodVisitor.visitLineNumber(3599, label191);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "sizeof", "I");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "MoveMemory", "(JLorg/eclipse/swt/internal/win32/NMLVCUSTOMDRAW;I)V", false);
			methodVisitor.visitLabel(label189);
			methodVisitor.visitLineNumber(3601, label189);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// When foreground drawing was given up, clipRect (flags true, true, true, false) is
			// cut out of hDC's clipping. SaveDC's result is dropped, SelectClipRgn with 0 resets
			// the clip region, and ExcludeClipRect removes clipRect, so later painting on hDC
			// leaves that area alone.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/widgets/Table", "ignoreDrawForeground", "Z");
			Label label192 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label192);
			Label label193 = new Label();
			methodVisitor.visitLabel(label193);
			methodVisitor.visitLineNumber(3602, label193);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "dwItemSpec", "J");
			methodVisitor.visitInsn(Opcodes.L2I);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/NMLVCUSTOMDRAW", "iSubItem", "I");
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/TableItem", "getBounds", "(IIZZZZJ)Lorg/eclipse/swt/internal/win32/RECT;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 28);
			Label label194 = new Label();
			methodVisitor.visitLabel(label194);
			methodVisitor.visitLineNumber(3603, label194);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SaveDC", "(J)I", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label195 = new Label();
			methodVisitor.visitLabel(label195);
			methodVisitor.visitLineNumber(3604, label195);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitInsn(Opcodes.LCONST_0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "SelectClipRgn", "(JJ)I", false);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label196 = new Label();
			methodVisitor.visitLabel(label196);
			methodVisitor.visitLineNumber(3605, label196);
			methodVisitor.visitVarInsn(Opcodes.LLOAD, 6);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 28);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "left", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 28);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "top", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 28);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "right", "I");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 28);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/internal/win32/RECT", "bottom", "I");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/win32/OS", "ExcludeClipRect", "(JIIII)I", false);
			methodVisitor.visitInsn(Opcodes.POP);
			methodVisitor.visitLabel(label192);
			methodVisitor.visitLineNumber(3607, label192);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitInsn(Opcodes.RETURN);
			Label label197 = new Label();
			methodVisitor.visitLabel(label197);
			// The local-variable table is debug information naming each slot over its live range.
			// Slots 20, 24, 28, 30, 33, 34 and 35 are each shared by locals with non-overlapping
			// ranges, matching the F_CHOP and F_APPEND frames above.
			methodVisitor.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Table;", null, label0, label197, 0);
			methodVisitor.visitLocalVariable("item", "Lorg/eclipse/swt/widgets/TableItem;", null, label0, label197, 1);
			methodVisitor.visitLocalVariable("nmcd", "Lorg/eclipse/swt/internal/win32/NMLVCUSTOMDRAW;", null, label0, label197, 2);
			methodVisitor.visitLocalVariable("lParam", "J", null, label0, label197, 3);
			methodVisitor.visitLocalVariable("measureEvent", "Lorg/eclipse/swt/widgets/Event;", null, label0, label197, 5);
			methodVisitor.visitLocalVariable("hDC", "J", null, label1, label197, 6);
			methodVisitor.visitLocalVariable("clrText", "I", null, label4, label197, 8);
			methodVisitor.visitLocalVariable("clrTextBk", "I", null, label6, label197, 9);
			methodVisitor.visitLocalVariable("lvItem", "Lorg/eclipse/swt/internal/win32/LVITEM;", null, label16, label197, 10);
			methodVisitor.visitLocalVariable("result", "J", null, label20, label197, 11);
			methodVisitor.visitLocalVariable("selected", "Z", null, label23, label197, 13);
			methodVisitor.visitLocalVariable("data", "Lorg/eclipse/swt/graphics/GCData;", null, label24, label197, 14);
			methodVisitor.visitLocalVariable("clrSelectionBk", "I", null, label26, label197, 15);
			methodVisitor.visitLocalVariable("drawSelected", "Z", null, label27, label197, 16);
			methodVisitor.visitLocalVariable("drawBackground", "Z", null, label28, label197, 17);
			methodVisitor.visitLocalVariable("drawHot", "Z", null, label29, label197, 18);
			methodVisitor.visitLocalVariable("drawDrophilited", "Z", null, label30, label197, 19);
			methodVisitor.visitLocalVariable("control", "Lorg/eclipse/swt/widgets/Control;", null, label62, label61, 20);
			methodVisitor.visitLocalVariable("nSavedDC", "I", null, label75, label197, 20);
			methodVisitor.visitLocalVariable("gc", "Lorg/eclipse/swt/graphics/GC;", null, label76, label197, 21);
			methodVisitor.visitLocalVariable("cellRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, label77, label197, 22);
			methodVisitor.visitLocalVariable("event", "Lorg/eclipse/swt/widgets/Event;", null, label78, label197, 23);
			methodVisitor.visitLocalVariable("uiState", "I", null, label87, label83, 24);
			methodVisitor.visitLocalVariable("focused", "Z", null, label90, label197, 24);
			methodVisitor.visitLocalVariable("boundsInPixels", "Lorg/eclipse/swt/graphics/Rectangle;", null, label94, label197, 25);
			methodVisitor.visitLocalVariable("clrSelectionText", "I", null, label99, label197, 26);
			methodVisitor.visitLocalVariable("firstColumn", "Z", null, label135, label197, 27);
			methodVisitor.visitLocalVariable("backgroundRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, label139, label136, 28);
			methodVisitor.visitLocalVariable("fullText", "Z", null, label145, label142, 28);
			methodVisitor.visitLocalVariable("textRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, label146, label142, 29);
			methodVisitor.visitLocalVariable("boundInPixels", "Lorg/eclipse/swt/graphics/Rectangle;", null, label151, label149, 30);
			methodVisitor.visitLocalVariable("backgroundWanted", "Z", null, label160, label188, 30);
			methodVisitor.visitLocalVariable("pClipRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, label162, label188, 31);
			methodVisitor.visitLocalVariable("rect", "Lorg/eclipse/swt/internal/win32/RECT;", null, label164, label188, 32);
			methodVisitor.visitLocalVariable("count", "I", null, label168, label179, 33);
			methodVisitor.visitLocalVariable("index", "I", null, label169, label179, 34);
			methodVisitor.visitLocalVariable("headerRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, label170, label179, 35);
			methodVisitor.visitLocalVariable("hTheme", "J", null, label182, label188, 33);
			methodVisitor.visitLocalVariable("iStateId", "I", null, label185, label188, 35);
			methodVisitor.visitLocalVariable("clipRect", "Lorg/eclipse/swt/internal/win32/RECT;", null, label194, label192, 28);
			// The deepest stack is each getBounds call. It holds the item, two ints, four boolean
			// ints and the long hDC: 1 + 2 + 4 + 2 = 9. The highest local slot is 35, hence 36
			// locals. Adding wider calls or new locals means raising these numbers.
			methodVisitor.visitMaxs(9, 36);
			methodVisitor.visitEnd();
		}
	}

	/**
	 * Looks pairs of internal names up in a fixed list, top to bottom, where the first match wins
	 * and anything unmatched gets java/lang/Object. Most checks test owner and other in one
	 * argument order only. For example, (Control, Composite) and (Control, Table) both reach the
	 * final Object.
	 */
	@Override
	protected String getCommonSuperClass(String owner, String other) {
		// Composite paired with Control or Label merges at Control.
		if (owner.equals("org/eclipse/swt/widgets/Composite") && (other.equals("org/eclipse/swt/widgets/Control") || other.equals("org/eclipse/swt/widgets/Label"))) {
			return "org/eclipse/swt/widgets/Control";
		}
		// Control paired with Label also merges at Control.
		if (owner.equals("org/eclipse/swt/widgets/Control") && other.equals("org/eclipse/swt/widgets/Label")) {
			return "org/eclipse/swt/widgets/Control";
		}
		// Control paired with NSGraphicsContext merges at Object.
		if (owner.equals("org/eclipse/swt/widgets/Control") && other.equals("org/eclipse/swt/internal/cocoa/NSGraphicsContext")) {
			return "java/lang/Object";
		}
		// RECT on either side gives Object. This check runs before the TEXTMETRIC ones, so a RECT
		// and TEXTMETRICW pair also ends at Object.
		if ("org/eclipse/swt/internal/win32/RECT".equals(owner) || "org/eclipse/swt/internal/win32/RECT".equals(other)) {
			return "java/lang/Object";
		}
		// TVINSERTSTRUCT on either side gives Object, whatever the other name is.
		if ("org/eclipse/swt/internal/win32/TVINSERTSTRUCT".equals(owner) || "org/eclipse/swt/internal/win32/TVINSERTSTRUCT".equals(other)) {
			return "java/lang/Object";
		}
		// Table with Control gives Control, but only in this argument order.
		if ("org/eclipse/swt/widgets/Table".equals(owner) && "org/eclipse/swt/widgets/Control".equals(other)) {
			return "org/eclipse/swt/widgets/Control";
		}
		// TEXTMETRICW on either side gives TEXTMETRIC even when the other type is unrelated; for
		// example, (TEXTMETRICW, Table) also gives TEXTMETRIC.
		if ("org/eclipse/swt/internal/win32/TEXTMETRICW".equals(owner) || "org/eclipse/swt/internal/win32/TEXTMETRICW".equals(other)) {
			return "org/eclipse/swt/internal/win32/TEXTMETRIC";
		}
		// TEXTMETRICA is handled the same way. Since the W check runs first, a W and A pair
		// reaches TEXTMETRIC through that earlier branch.
		if ("org/eclipse/swt/internal/win32/TEXTMETRICA".equals(owner) || "org/eclipse/swt/internal/win32/TEXTMETRICA".equals(other)) {
			return "org/eclipse/swt/internal/win32/TEXTMETRIC";
		}
		// Every other pair returns Object, including the reversed orders noted above and two
		// identical names such as (Table, Table).
		return "java/lang/Object";
	}

}

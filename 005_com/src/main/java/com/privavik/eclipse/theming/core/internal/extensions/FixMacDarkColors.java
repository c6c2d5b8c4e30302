/*
 * Rewrites a class that holds static NSColor factory methods so that several of them return
 * different colors. For each target method found by name and descriptor, weave renames the
 * existing method with a leading underscore. It then appends a new public static method under the
 * original name, generated instruction by instruction through ASM's MethodVisitor. Four
 * replacements read the system property com.privavik.eclipse.theming.ui.isDark; when it is true
 * they build an NSColor from a Display system color's handle, and otherwise, or on an exception,
 * they call the renamed original. Three others send a selector to the NSColor class through
 * OS.objc_msgSend, wrapping a nonzero result in a new NSColor and returning null for zero.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * The color blocks are independent: a method that findMethod cannot find only skips its own block.
 * They run in a fixed order starting with blackColor, whose renamed form is the marker checked
 * first.
 */
public class FixMacDarkColors extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		// An existing _blackColor means a previous pass already ran. Weaving again would rename
		// the generated blackColor too, leaving two methods named _blackColor with the same
		// descriptor.
		if (findMethod(classNode, "_blackColor",
				"()Lorg/eclipse/swt/internal/cocoa/NSColor;") != null) {
			// already injected
			return;
		}

		MethodNode methodNode = findMethod(classNode, "blackColor",
				"()Lorg/eclipse/swt/internal/cocoa/NSColor;");
		if (methodNode != null) {
			// Renaming first frees the original name, so the method that ClassNode.visitMethod
			// appends to the class below does not clash with it. The replacement can still reach
			// the old body as _blackColor.
			methodNode.name = "_blackColor";
			MethodVisitor mv = classNode.visitMethod(ACC_STATIC|ACC_PUBLIC, "blackColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// l0 to l1 is the protected range around the color lookup. l1 is exclusive, so the
			// ARETURN placed at l1 is outside it. l2 is the handler, and l4 is the fallback shared
			// with the false-property path.
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(46, l3);
			// Boolean.getBoolean is true only when the property exists and equals "true", ignoring
			// case. Any other value, or no property at all, makes IFEQ jump straight to the
			// fallback at l4.
			mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean",
					"(Ljava/lang/String;)Z", false);
			Label l4 = new Label();
			mv.visitJumpInsn(IFEQ, l4);
			mv.visitLabel(l0);
			mv.visitLineNumber(48, l0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/widgets/Display",
					"getDefault", "()Lorg/eclipse/swt/widgets/Display;", false);
			mv.visitIntInsn(BIPUSH, 21);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display",
					"getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			// Slot 0 is the only local: the method is static with no parameters, so it starts
			// empty. The handler later reuses the slot for the caught exception.
			mv.visitVarInsn(ASTORE, 0);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(49, l5);
			// Elements 0 to 3 of the Color's double-array handle are pushed in order as the four
			// arguments of colorWithDeviceRed. A null handle or an array shorter than four
			// elements throws inside the try range and lands in the handler.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_0);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_3);
			mv.visitInsn(DALOAD);
			mv.visitMethodInsn(INVOKESTATIC,
					"org/eclipse/swt/internal/cocoa/NSColor",
					"colorWithDeviceRed",
					"(DDDD)Lorg/eclipse/swt/internal/cocoa/NSColor;",
					false);
			mv.visitLabel(l1);
			mv.visitInsn(ARETURN);
			// The handler frame holds one Exception on the stack and no locals. The exception is
			// stored and dropped, then execution falls into the same fallback used when the
			// property is false.
			mv.visitLabel(l2);
			mv.visitLineNumber(50, l2);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1,
					new Object[] {"java/lang/Exception"});
			mv.visitVarInsn(ASTORE, 0);
			mv.visitLabel(l4);
			mv.visitLineNumber(54, l4);
			// Both paths meet at l4 with an empty stack and no declared locals, matching the state
			// at the IFEQ jump from the method's start.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Calls the renamed original, so with the property off, or after any Exception in the
			// lookup, the result is whatever the unmodified method returns.
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSColor",
					"_blackColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", false);
			mv.visitInsn(ARETURN);
			// Debug entry naming slot 0 only from l5 to l2, the range where it holds the Color;
			// after l2 the slot holds the exception.
			mv.visitLocalVariable("foregroundColor",
					"Lorg/eclipse/swt/graphics/Color;", null, l5, l2, 0);
			// The four double arguments take two stack slots each, so the maximum stack is 4 × 2 =
			// 8; max locals 1 covers slot 0.
			mv.visitMaxs(8, 1);
			mv.visitEnd();
		}

		methodNode = findMethod(classNode, "controlBackgroundColor",
				"()Lorg/eclipse/swt/internal/cocoa/NSColor;");
		// Same shape as the blackColor replacement, differing only in the constant passed to
		// getSystemColor, the fallback _controlBackgroundColor and the debug local name.
		if (methodNode != null) {
			methodNode.name = "_controlBackgroundColor";
			MethodVisitor mv = classNode.visitMethod(ACC_STATIC|ACC_PUBLIC, "controlBackgroundColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(97, l3);
			mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean",
					"(Ljava/lang/String;)Z", false);
			Label l4 = new Label();
			mv.visitJumpInsn(IFEQ, l4);
			mv.visitLabel(l0);
			mv.visitLineNumber(99, l0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/widgets/Display",
					"getDefault", "()Lorg/eclipse/swt/widgets/Display;", false);
			mv.visitIntInsn(BIPUSH, 22);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display",
					"getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitVarInsn(ASTORE, 0);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(100, l5);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_0);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_3);
			mv.visitInsn(DALOAD);
			mv.visitMethodInsn(INVOKESTATIC,
					"org/eclipse/swt/internal/cocoa/NSColor",
					"colorWithDeviceRed",
					"(DDDD)Lorg/eclipse/swt/internal/cocoa/NSColor;",
					false);
			mv.visitLabel(l1);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l2);
			mv.visitLineNumber(101, l2);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1,
					new Object[] {"java/lang/Exception"});
			mv.visitVarInsn(ASTORE, 0);
			mv.visitLabel(l4);
			mv.visitLineNumber(105, l4);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSColor",
					"_controlBackgroundColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", false);
			mv.visitInsn(ARETURN);
			mv.visitLocalVariable("bgColor",
					"Lorg/eclipse/swt/graphics/Color;", null, l5, l2, 0);
			mv.visitMaxs(8, 1);
			mv.visitEnd();
		}

		methodNode = findMethod(classNode, "controlHighlightColor",
				"()Lorg/eclipse/swt/internal/cocoa/NSColor;");
		// Unlike the property-checked blocks, this replacement never reads the isDark property and
		// never calls the renamed original; it sends the selector to the NSColor class directly.
		if (methodNode != null) {
			methodNode.name = "_controlHighlightColor";
			MethodVisitor mv = classNode.visitMethod(ACC_STATIC|ACC_PUBLIC, "controlHighlightColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(119, l0);
			// objc_msgSend takes the class and selector as long values and returns a long, which
			// LSTORE keeps in slots 0 and 1.
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"class_NSColor", "J");
			mv.visitFieldInsn(
					GETSTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"sel_controlHighlightColor", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"objc_msgSend", "(JJ)J", false);
			mv.visitVarInsn(LSTORE, 0);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(120, l1);
			mv.visitVarInsn(LLOAD, 0);
			// LCMP against 0 yields 0 only when they are equal, so IFEQ branches to l2 on a zero
			// result. A result of 0 returns null; any other value, say 5, returns new NSColor(5).
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			Label l2 = new Label();
			mv.visitJumpInsn(IFEQ, l2);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/cocoa/NSColor");
			mv.visitInsn(DUP);
			mv.visitVarInsn(LLOAD, 0);
			mv.visitMethodInsn(INVOKESPECIAL,
					"org/eclipse/swt/internal/cocoa/NSColor", "<init>",
					"(J)V", false);
			Label l3 = new Label();
			mv.visitJumpInsn(GOTO, l3);
			mv.visitLabel(l2);
			// F_APPEND adds the long in slot 0 to the frame at l2. The F_SAME1 frame at l3
			// describes the merge of both branches, with one NSColor or null on the stack.
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.LONG}, 0,
					null);
			mv.visitInsn(ACONST_NULL);
			mv.visitLabel(l3);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1,
					new Object[] {"org/eclipse/swt/internal/cocoa/NSColor"});
			mv.visitInsn(ARETURN);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLocalVariable("result", "J", null, l1, l4, 0);
			// The maximum stack is 4: NEW and DUP take one slot each and the long argument takes
			// two. Max locals 2 covers the long in slots 0 and 1.
			mv.visitMaxs(4, 2);
			mv.visitEnd();
		}

		methodNode = findMethod(classNode, "controlLightHighlightColor",
				"()Lorg/eclipse/swt/internal/cocoa/NSColor;");
		// Same shape as the controlHighlightColor replacement, using the
		// sel_controlLightHighlightColor selector.
		if (methodNode != null) {
			methodNode.name = "_controlLightHighlightColor";
			MethodVisitor mv = classNode.visitMethod(ACC_STATIC|ACC_PUBLIC, "controlLightHighlightColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(136, l0);
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"class_NSColor", "J");
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"sel_controlLightHighlightColor", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"objc_msgSend", "(JJ)J", false);
			mv.visitVarInsn(LSTORE, 0);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(137, l1);
			mv.visitVarInsn(LLOAD, 0);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			Label l2 = new Label();
			mv.visitJumpInsn(IFEQ, l2);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/cocoa/NSColor");
			mv.visitInsn(DUP);
			mv.visitVarInsn(LLOAD, 0);
			mv.visitMethodInsn(INVOKESPECIAL,
					"org/eclipse/swt/internal/cocoa/NSColor", "<init>",
					"(J)V", false);
			Label l3 = new Label();
			mv.visitJumpInsn(GOTO, l3);
			mv.visitLabel(l2);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.LONG}, 0,
					null);
			mv.visitInsn(ACONST_NULL);
			mv.visitLabel(l3);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1,
					new Object[] {"org/eclipse/swt/internal/cocoa/NSColor"});
			mv.visitInsn(ARETURN);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLocalVariable("result", "J", null, l1, l4, 0);
			mv.visitMaxs(4, 2);
			mv.visitEnd();
		}

		methodNode = findMethod(classNode, "controlShadowColor",
				"()Lorg/eclipse/swt/internal/cocoa/NSColor;");
		// Same shape as the blackColor replacement, with its own system color constant and the
		// fallback _controlShadowColor.
		if (methodNode != null) {
			methodNode.name = "_controlShadowColor";
			MethodVisitor mv = classNode.visitMethod(ACC_STATIC|ACC_PUBLIC, "controlShadowColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(153, l3);
			mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean",
					"(Ljava/lang/String;)Z", false);
			Label l4 = new Label();
			mv.visitJumpInsn(IFEQ, l4);
			mv.visitLabel(l0);
			mv.visitLineNumber(155, l0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/widgets/Display",
					"getDefault", "()Lorg/eclipse/swt/widgets/Display;", false);
			mv.visitIntInsn(BIPUSH, 18);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display",
					"getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitVarInsn(ASTORE, 0);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(156, l5);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_0);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_3);
			mv.visitInsn(DALOAD);
			mv.visitMethodInsn(INVOKESTATIC,
					"org/eclipse/swt/internal/cocoa/NSColor",
					"colorWithDeviceRed",
					"(DDDD)Lorg/eclipse/swt/internal/cocoa/NSColor;",
					false);
			mv.visitLabel(l1);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l2);
			mv.visitLineNumber(157, l2);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1,
					new Object[] {"java/lang/Exception"});
			mv.visitVarInsn(ASTORE, 0);
			mv.visitLabel(l4);
			mv.visitLineNumber(161, l4);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSColor",
					"_controlShadowColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", false);
			mv.visitInsn(ARETURN);
			mv.visitLocalVariable("shadowColor",
					"Lorg/eclipse/swt/graphics/Color;", null, l5, l2, 0);
			mv.visitMaxs(8, 1);
			mv.visitEnd();
		}

		methodNode = findMethod(classNode, "selectedControlColor",
				"()Lorg/eclipse/swt/internal/cocoa/NSColor;");
		// Same shape as the blackColor replacement, with its own system color constant and the
		// fallback _selectedControlColor.
		if (methodNode != null) {
			methodNode.name = "_selectedControlColor";
			MethodVisitor mv = classNode.visitMethod(ACC_STATIC|ACC_PUBLIC, "selectedControlColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(201, l3);
			mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean",
					"(Ljava/lang/String;)Z", false);
			Label l4 = new Label();
			mv.visitJumpInsn(IFEQ, l4);
			mv.visitLabel(l0);
			mv.visitLineNumber(203, l0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/widgets/Display",
					"getDefault", "()Lorg/eclipse/swt/widgets/Display;", false);
			mv.visitIntInsn(BIPUSH, 26);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display",
					"getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitVarInsn(ASTORE, 0);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(204, l5);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_0);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_1);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_2);
			mv.visitInsn(DALOAD);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Color",
					"handle", "[D");
			mv.visitInsn(ICONST_3);
			mv.visitInsn(DALOAD);
			mv.visitMethodInsn(INVOKESTATIC,
					"org/eclipse/swt/internal/cocoa/NSColor",
					"colorWithDeviceRed",
					"(DDDD)Lorg/eclipse/swt/internal/cocoa/NSColor;",
					false);
			mv.visitLabel(l1);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l2);
			mv.visitLineNumber(205, l2);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1,
					new Object[] {"java/lang/Exception"});
			mv.visitVarInsn(ASTORE, 0);
			mv.visitLabel(l4);
			mv.visitLineNumber(209, l4);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSColor",
					"_selectedControlColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", false);
			mv.visitInsn(ARETURN);
			mv.visitLocalVariable("selectionColor",
					"Lorg/eclipse/swt/graphics/Color;", null, l5, l2, 0);
			mv.visitMaxs(8, 1);
			mv.visitEnd();
		}

		methodNode = findMethod(classNode, "secondarySelectedControlColor",
				"()Lorg/eclipse/swt/internal/cocoa/NSColor;");
		// Same shape as the controlHighlightColor replacement, using the
		// sel_secondarySelectedControlColor selector.
		if (methodNode != null) {
			methodNode.name = "_secondarySelectedControlColor";
			MethodVisitor mv = classNode.visitMethod(ACC_STATIC|ACC_PUBLIC, "secondarySelectedControlColor",
					"()Lorg/eclipse/swt/internal/cocoa/NSColor;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(196, l0);
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"class_NSColor", "J");
			mv.visitFieldInsn(
					GETSTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"sel_secondarySelectedControlColor", "J");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/cocoa/OS",
					"objc_msgSend", "(JJ)J", false);
			mv.visitVarInsn(LSTORE, 0);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(197, l1);
			mv.visitVarInsn(LLOAD, 0);
			mv.visitInsn(LCONST_0);
			mv.visitInsn(LCMP);
			Label l2 = new Label();
			mv.visitJumpInsn(IFEQ, l2);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/cocoa/NSColor");
			mv.visitInsn(DUP);
			mv.visitVarInsn(LLOAD, 0);
			mv.visitMethodInsn(INVOKESPECIAL,
					"org/eclipse/swt/internal/cocoa/NSColor", "<init>",
					"(J)V", false);
			Label l3 = new Label();
			mv.visitJumpInsn(GOTO, l3);
			mv.visitLabel(l2);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.LONG}, 0,
					null);
			mv.visitInsn(ACONST_NULL);
			mv.visitLabel(l3);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1,
					new Object[] {"org/eclipse/swt/internal/cocoa/NSColor"});
			mv.visitInsn(ARETURN);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLocalVariable("result", "J", null, l1, l4, 0);
			mv.visitMaxs(4, 2);
			mv.visitEnd();
		}

	}

	/**
	 * Delegates unchanged to the base extension's resolution of a common superclass for two types.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}

}

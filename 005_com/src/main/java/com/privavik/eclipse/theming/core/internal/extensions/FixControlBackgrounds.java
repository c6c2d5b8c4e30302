/*
 * Rewrites the bytecode of an SWT widget class with ASM so that, while a static flag on Display is
 * set, the class's default colors come from the display's system colors. weave first looks for an
 * underscored copy of defaultBackground to skip classes it has already processed, then runs each
 * platform patch. A patch renames an existing method to an underscored, package-private name and
 * adds a new method under the old name and descriptor; that method tests the flag and either
 * returns a system color or calls the renamed original. Patches whose descriptor is not found
 * change nothing, so the return types the class declares decide which code is altered, while on
 * Linux instructions are spliced into the two-argument constructor instead.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

/**
 * Each patch changes the ClassNode passed to weave in place; methods created through
 * ClassNode.visitMethod are appended to that node's method list.
 */
public class FixControlBackgrounds extends AbstractWeaverExtension {

	/**
	 * Returns early when clazz already has a _defaultBackground method in either its Color or its
	 * int variant; otherwise it applies every patch to clazz.
	 */
	@Override
	protected void weave(ClassNode clazz) {
		// Without this check, a second run would rename the generated defaultBackground wrapper as
		// well, leaving two methods with the same name and descriptor.
		MethodNode newDefBg = findMethod(clazz, "_defaultBackground",
				"()Lorg/eclipse/swt/graphics/Color;");
		if (newDefBg != null) {
			// already patched
			return;
		}

		// already patched (int based variant)
		if (findMethod(clazz, "_defaultBackground", "()I") != null) {
			return;
		}

		/*
		 * default background
		 */
		patchDefaultBackgroundMac(clazz);
		// Each patch looks up its own descriptor, so on a class built for one platform the other
		// platforms' calls find nothing and return without change.
		patchDefaultForegroundMac(clazz);
		patchDefaultControlColorsMac(clazz);

		// The Windows patches look for int-returning variants and the Mac ones for Color-returning
		// ones, so the group that acts depends on which return type the class declares.
		patchDefaultBackgroundWin(clazz);
		patchDefaultForegroundWin(clazz);

		// Unlike the other patches, this one is chosen by the running OS rather than by finding a
		// method; the woven class must declare a constructor taking (Composite, int), because m is
		// used directly.
		if (CUR_OS == OS.LINUX) {
			MethodNode m = findMethod(clazz, "<init>",
					"(Lorg/eclipse/swt/widgets/Composite;I)V");
			// A new list is built on each call, so its instruction nodes belong to no other method
			// when they are inserted.
			InsnList insnList = patchForegroundLinux();
			insertBeforeReturn(m.instructions, insnList);
		}
	}

	/**
	 * Renames the Color-returning defaultBackground to _defaultBackground and adds a replacement
	 * that returns display.getSystemColor(22) when Display.useReplacementIcons is true and
	 * otherwise returns the result of _defaultBackground.
	 */
	private void patchDefaultBackgroundMac(ClassNode clazz) {

		MethodVisitor defBg;
		MethodNode defBgRep = findMethod(clazz, "defaultBackground",
				"()Lorg/eclipse/swt/graphics/Color;");
		if (defBgRep != null) {
			defBgRep.name = "_defaultBackground";
			// Access 0 drops every modifier flag of the original, leaving a package-private
			// instance method that the wrapper in the same class can still call.
			defBgRep.access = 0;
			// create replacement
			defBg = clazz.visitMethod(0, "defaultBackground",
					"()Lorg/eclipse/swt/graphics/Color;", null, null);
			defBg.visitCode();
			Label l0 = new Label();
			defBg.visitLabel(l0);
			defBg.visitLineNumber(1040, l0);
			defBg.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display",
					"useReplacementIcons", "Z");
			Label l1 = new Label();
			// IFEQ jumps to l1 when the static flag is false (0), skipping the system color
			// branch.
			defBg.visitJumpInsn(IFEQ, l1);
			Label l2 = new Label();
			defBg.visitLabel(l2);
			defBg.visitLineNumber(1041, l2);
			defBg.visitVarInsn(ALOAD, 0);
			defBg.visitFieldInsn(GETFIELD, clazz.name, "display",
					"Lorg/eclipse/swt/widgets/Display;");
			// The stack now holds the Display and this int, which is the depth of 2 declared in
			// visitMaxs.
			defBg.visitIntInsn(BIPUSH, 22);
			defBg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Display", "getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			defBg.visitInsn(ARETURN);
			defBg.visitLabel(l1);
			defBg.visitLineNumber(1042, l1);
			// l1 is a jump target, so it needs a stack map frame; F_SAME fits because only this is
			// a local and the stack is empty there.
			defBg.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			defBg.visitVarInsn(ALOAD, 0);
			// Calling the renamed original keeps the class's own behaviour whenever the flag is
			// off.
			defBg.visitMethodInsn(INVOKEVIRTUAL, clazz.name,
					"_defaultBackground", "()Lorg/eclipse/swt/graphics/Color;",
					false);
			defBg.visitInsn(ARETURN);
			Label l3 = new Label();
			defBg.visitLabel(l3);
			defBg.visitLocalVariable("this",
					"Lorg/eclipse/swt/widgets/Control;", null, l0, l3, 0);
			// Max stack 2 (Display plus the int argument) and one local slot for this.
			defBg.visitMaxs(2, 1);
			defBg.visitEnd();
		}

	}

	/**
	 * Same structure as patchDefaultBackgroundMac; only the method names and the getSystemColor
	 * argument (21 instead of 22) differ.
	 */
	private void patchDefaultForegroundMac(ClassNode clazz) {

		MethodVisitor defFg;
		MethodNode defFgRep = findMethod(clazz, "defaultForeground",
				"()Lorg/eclipse/swt/graphics/Color;");
		if (defFgRep != null) {
			defFgRep.name = "_defaultForeground";
			defFgRep.access = 0;
			// create replacement
			defFg = clazz.visitMethod(0, "defaultForeground",
					"()Lorg/eclipse/swt/graphics/Color;", null, null);
			defFg.visitCode();
			Label l0 = new Label();
			defFg.visitLabel(l0);
			defFg.visitLineNumber(1040, l0);
			defFg.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display",
					"useReplacementIcons", "Z");
			Label l1 = new Label();
			defFg.visitJumpInsn(IFEQ, l1);
			Label l2 = new Label();
			defFg.visitLabel(l2);
			defFg.visitLineNumber(1041, l2);
			defFg.visitVarInsn(ALOAD, 0);
			defFg.visitFieldInsn(GETFIELD, clazz.name, "display",
					"Lorg/eclipse/swt/widgets/Display;");
			defFg.visitIntInsn(BIPUSH, 21);
			defFg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Display", "getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			defFg.visitInsn(ARETURN);
			defFg.visitLabel(l1);
			defFg.visitLineNumber(1042, l1);
			defFg.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			defFg.visitVarInsn(ALOAD, 0);
			defFg.visitMethodInsn(INVOKEVIRTUAL, clazz.name,
					"_defaultForeground", "()Lorg/eclipse/swt/graphics/Color;",
					false);
			defFg.visitInsn(ARETURN);
			Label l3 = new Label();
			defFg.visitLabel(l3);
			defFg.visitLocalVariable("this",
					"Lorg/eclipse/swt/widgets/Control;", null, l0, l3, 0);
			defFg.visitMaxs(2, 1);
			defFg.visitEnd();
		}

	}

	/**
	 * Renames the Mac createString to _createString and adds a replacement that, when
	 * Display.useDarkestDarkColors is true and the foreground argument in slot 3 is null, fills
	 * that slot with an RGBA double array built from getSystemColor(21), then passes all seven
	 * arguments on to _createString.
	 */
	private void patchDefaultControlColorsMac(ClassNode clazz) {

		MethodVisitor createString;
		MethodNode createStringRep = findMethod(
				clazz,
				"createString",
				"(Ljava/lang/String;Lorg/eclipse/swt/graphics/Font;[DIZZZ)Lorg/eclipse/swt/internal/cocoa/NSAttributedString;");
		if (createStringRep != null) {
			createStringRep.name = "_createString";
			createStringRep.access = 0;
			createString = clazz.visitMethod(
					0,
					"createString",
					"(Ljava/lang/String;Lorg/eclipse/swt/graphics/Font;[DIZZZ)Lorg/eclipse/swt/internal/cocoa/NSAttributedString;",
					null, null);

			createString.visitCode();
			Label l0 = new Label();
			createString.visitLabel(l0);
			createString.visitLineNumber(1039, l0);
			createString.visitFieldInsn(GETSTATIC,
					"org/eclipse/swt/widgets/Display", "useDarkestDarkColors",
					"Z");
			Label l1 = new Label();
			// Both conditions must hold: IFEQ leaves when the flag is false and IFNONNULL leaves
			// when the caller passed a foreground array, so a caller-supplied foreground is never
			// replaced.
			createString.visitJumpInsn(IFEQ, l1);
			createString.visitVarInsn(ALOAD, 3);
			createString.visitJumpInsn(IFNONNULL, l1);
			Label l2 = new Label();
			createString.visitLabel(l2);
			createString.visitLineNumber(1040, l2);
			createString.visitVarInsn(ALOAD, 0);
			createString.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Control", "getDisplay",
					"()Lorg/eclipse/swt/widgets/Display;", false);
			createString.visitIntInsn(BIPUSH, 21);
			createString
					.visitMethodInsn(INVOKEVIRTUAL,
							"org/eclipse/swt/widgets/Display",
							"getSystemColor",
							"(I)Lorg/eclipse/swt/graphics/Color;", false);
			// Slot 8 is the first free slot after this and the seven parameters, each of which
			// takes one slot.
			createString.visitVarInsn(ASTORE, 8);
			Label l3 = new Label();
			createString.visitLabel(l3);
			createString.visitLineNumber(1041, l3);
			// Builds a double[4] in red, green, blue, alpha order; DUP keeps the array reference
			// on the stack beneath each index and value that DASTORE consumes.
			createString.visitInsn(ICONST_4);
			createString.visitIntInsn(NEWARRAY, T_DOUBLE);
			createString.visitInsn(DUP);
			createString.visitInsn(ICONST_0);
			createString.visitVarInsn(ALOAD, 8);
			createString.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getRed", "()I", false);
			// Each component is turned into a float, divided by 255 and widened to double, so 255
			// gives 1.0 and 51 gives about 0.2 at float precision.
			createString.visitInsn(I2F);
			createString.visitLdcInsn(new Float("255.0"));
			createString.visitInsn(FDIV);
			createString.visitInsn(F2D);
			createString.visitInsn(DASTORE);
			createString.visitInsn(DUP);
			createString.visitInsn(ICONST_1);
			createString.visitVarInsn(ALOAD, 8);
			createString.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getGreen", "()I", false);
			createString.visitInsn(I2F);
			createString.visitLdcInsn(new Float("255.0"));
			createString.visitInsn(FDIV);
			createString.visitInsn(F2D);
			createString.visitInsn(DASTORE);
			createString.visitInsn(DUP);
			createString.visitInsn(ICONST_2);
			createString.visitVarInsn(ALOAD, 8);
			createString.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getBlue", "()I", false);
			createString.visitInsn(I2F);
			createString.visitLdcInsn(new Float("255.0"));
			createString.visitInsn(FDIV);
			createString.visitInsn(F2D);
			createString.visitInsn(DASTORE);
			createString.visitInsn(DUP);
			createString.visitInsn(ICONST_3);
			createString.visitVarInsn(ALOAD, 8);
			createString.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getAlpha", "()I", false);
			createString.visitInsn(I2F);
			createString.visitLdcInsn(new Float("255.0"));
			createString.visitInsn(FDIV);
			createString.visitInsn(F2D);
			createString.visitInsn(DASTORE);
			// The new array overwrites the foreground parameter slot, so the delegating call below
			// reads it from slot 3.
			createString.visitVarInsn(ASTORE, 3);
			createString.visitLabel(l1);
			createString.visitLineNumber(1043, l1);
			// The F_SAME frame leaves out slot 8; that is sound because c is not read after this
			// join, and c's local variable range ends at l1 for the same reason.
			createString.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Pushes this and all seven parameters in their declared order before calling the
			// renamed original.
			createString.visitVarInsn(ALOAD, 0);
			createString.visitVarInsn(ALOAD, 1);
			createString.visitVarInsn(ALOAD, 2);
			createString.visitVarInsn(ALOAD, 3);
			createString.visitVarInsn(ILOAD, 4);
			createString.visitVarInsn(ILOAD, 5);
			createString.visitVarInsn(ILOAD, 6);
			createString.visitVarInsn(ILOAD, 7);
			createString
					.visitMethodInsn(
							INVOKEVIRTUAL,
							"org/eclipse/swt/widgets/Control",
							"_createString",
							"(Ljava/lang/String;Lorg/eclipse/swt/graphics/Font;[DIZZZ)Lorg/eclipse/swt/internal/cocoa/NSAttributedString;",
							false);
			createString.visitInsn(ARETURN);
			Label l4 = new Label();
			createString.visitLabel(l4);
			createString.visitLocalVariable("this",
					"Lorg/eclipse/swt/widgets/Control;", null, l0, l4, 0);
			createString.visitLocalVariable("string", "Ljava/lang/String;",
					null, l0, l4, 1);
			createString.visitLocalVariable("font",
					"Lorg/eclipse/swt/graphics/Font;", null, l0, l4, 2);
			createString.visitLocalVariable("foreground", "[D", null, l0, l4, 3);
			createString.visitLocalVariable("alignment", "I", null, l0, l4, 4);
			createString.visitLocalVariable("wrap", "Z", null, l0, l4, 5);
			createString.visitLocalVariable("enabled", "Z", null, l0, l4, 6);
			createString.visitLocalVariable("mnemonics", "Z", null, l0, l4, 7);
			createString.visitLocalVariable("c",
					"Lorg/eclipse/swt/graphics/Color;", null, l3, l1, 8);
			// Max stack 8 is reached at the delegating call (this plus seven arguments); nine
			// locals cover the parameters plus c.
			createString.visitMaxs(8, 9);
			createString.visitEnd();
		}

	}

	/**
	 * Renames the int-returning defaultBackground to _defaultBackground and adds a replacement
	 * that, while Display.useReplacementIcons is true, packs getSystemColor(22) into an int as red
	 * + (green << 8) + (blue << 16), and otherwise returns _defaultBackground(). If the class
	 * lacks getSlightlyDifferentColor, the color helper methods are added as well.
	 */
	private void patchDefaultBackgroundWin(ClassNode clazz) {

		MethodVisitor defBg;

		MethodNode defBgRep = findMethod(clazz, "defaultBackground", "()I");
		if (defBgRep != null) {
			defBgRep.name = "_defaultBackground";
			defBgRep.access = 0;
			// create replacement
			defBg = clazz.visitMethod(0, "defaultBackground", "()I",
					null, null);
			defBg.visitCode();
			Label l0 = new Label();
			defBg.visitLabel(l0);
			defBg.visitLineNumber(839, l0);
			defBg.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display",
					"useReplacementIcons", "Z");
			Label l1 = new Label();
			defBg.visitJumpInsn(IFEQ, l1);
			Label l2 = new Label();
			defBg.visitLabel(l2);
			defBg.visitLineNumber(840, l2);
			defBg.visitVarInsn(ALOAD, 0);
			defBg.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Control",
					"display", "Lorg/eclipse/swt/widgets/Display;");
			defBg.visitIntInsn(BIPUSH, 22);
			defBg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Display", "getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			// Storing the Color in slot 1 lets its three components be read without calling
			// getSystemColor again.
			defBg.visitVarInsn(ASTORE, 1);
			Label l3 = new Label();
			defBg.visitLabel(l3);
			defBg.visitLineNumber(841, l3);
			// Example: red 240, green 240, blue 240 give 240 + 61440 + 15728640 = 15790320;
			// addition acts like OR here while each component stays within 0 to 255.
			defBg.visitVarInsn(ALOAD, 1);
			defBg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getRed", "()I", false);
			defBg.visitVarInsn(ALOAD, 1);
			defBg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getGreen", "()I", false);
			defBg.visitIntInsn(BIPUSH, 8);
			defBg.visitInsn(ISHL);
			defBg.visitInsn(IADD);
			defBg.visitVarInsn(ALOAD, 1);
			defBg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getBlue", "()I", false);
			defBg.visitIntInsn(BIPUSH, 16);
			defBg.visitInsn(ISHL);
			defBg.visitInsn(IADD);
			defBg.visitInsn(IRETURN);
			defBg.visitLabel(l1);
			defBg.visitLineNumber(843, l1);
			// The color local is not live at l1, so the F_SAME frame, with only this, matches both
			// paths that reach it.
			defBg.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			defBg.visitVarInsn(ALOAD, 0);
			defBg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Control", "_defaultBackground",
					"()I", false);
			defBg.visitInsn(IRETURN);
			Label l4 = new Label();
			defBg.visitLabel(l4);
			defBg.visitLocalVariable("this",
					"Lorg/eclipse/swt/widgets/Control;", null, l0, l4, 0);
			defBg.visitLocalVariable("color",
					"Lorg/eclipse/swt/graphics/Color;", null, l3, l1, 1);
			// Stack peaks at 3 (partial sum, component, shift count); the locals are this and
			// color.
			defBg.visitMaxs(3, 2);
			defBg.visitEnd();

			// also generate the color helpers if getSlightlyDifferentColor is missing
			MethodNode sdc = findMethod(clazz, "getSlightlyDifferentColor",
					"(I)I");
			if (sdc == null) {
				// create getSlightlyDifferentColor
				MethodVisitor getSlightlyDifferentColor = clazz.visitMethod(0,
						"getSlightlyDifferentColor", "(I)I", null, null);
				// The generated getSlightlyDifferentColor(pixel) returns getDifferentColor(pixel,
				// 0.1).
				getSlightlyDifferentColor.visitCode();
				Label L0 = new Label();
				getSlightlyDifferentColor.visitLabel(L0);
				getSlightlyDifferentColor.visitLineNumber(6315, L0);
				getSlightlyDifferentColor.visitVarInsn(ALOAD, 0);
				getSlightlyDifferentColor.visitVarInsn(ILOAD, 1);
				// The Double constant takes two stack slots, so with this and pixel the stack
				// reaches 4, matching visitMaxs(4, 2).
				getSlightlyDifferentColor.visitLdcInsn(new Double("0.1"));
				getSlightlyDifferentColor
						.visitMethodInsn(INVOKEVIRTUAL,
								"org/eclipse/swt/widgets/Control",
								"getDifferentColor", "(ID)I", false);
				getSlightlyDifferentColor.visitInsn(IRETURN);
				Label L1 = new Label();
				getSlightlyDifferentColor.visitLabel(L1);
				getSlightlyDifferentColor.visitLocalVariable("this",
						"Lorg/eclipse/swt/widgets/Control;", null, L0, L1, 0);
				getSlightlyDifferentColor.visitLocalVariable("pixel", "I", null,
						L0, L1, 1);
				getSlightlyDifferentColor.visitMaxs(4, 2);
				getSlightlyDifferentColor.visitEnd();

				// create getDifferentColor
				MethodVisitor getDifferentColor = clazz.visitMethod(0,
						"getDifferentColor", "(ID)I", null, null);
				// The generated getDifferentColor(pixel, factor) splits the pixel into red (bits 0
				// to 7), green (8 to 15) and blue (16 to 23), shifts each by calcDiff, then masks
				// each back to 8 bits and repacks them. The double factor fills slots 2 and 3, so
				// the components go in slots 4 to 6.
				getDifferentColor.visitCode();
				Label L2 = new Label();
				getDifferentColor.visitLabel(L2);
				getDifferentColor.visitLineNumber(6322, L2);
				getDifferentColor.visitVarInsn(ILOAD, 1);
				getDifferentColor.visitIntInsn(SIPUSH, 255);
				getDifferentColor.visitInsn(IAND);
				getDifferentColor.visitVarInsn(ISTORE, 4);
				Label L3 = new Label();
				getDifferentColor.visitLabel(L3);
				getDifferentColor.visitLineNumber(6323, L3);
				getDifferentColor.visitVarInsn(ILOAD, 1);
				getDifferentColor.visitLdcInsn(new Integer(65280));
				getDifferentColor.visitInsn(IAND);
				getDifferentColor.visitIntInsn(BIPUSH, 8);
				getDifferentColor.visitInsn(ISHR);
				getDifferentColor.visitVarInsn(ISTORE, 5);
				Label L4 = new Label();
				getDifferentColor.visitLabel(L4);
				getDifferentColor.visitLineNumber(6324, L4);
				getDifferentColor.visitVarInsn(ILOAD, 1);
				getDifferentColor.visitLdcInsn(new Integer(16711680));
				getDifferentColor.visitInsn(IAND);
				getDifferentColor.visitIntInsn(BIPUSH, 16);
				getDifferentColor.visitInsn(ISHR);
				getDifferentColor.visitVarInsn(ISTORE, 6);
				Label L5 = new Label();
				getDifferentColor.visitLabel(L5);
				getDifferentColor.visitLineNumber(6325, L5);
				// Each component is widened to long, added to calcDiff's long result and narrowed
				// back with L2I.
				getDifferentColor.visitVarInsn(ILOAD, 4);
				getDifferentColor.visitInsn(I2L);
				getDifferentColor.visitVarInsn(ALOAD, 0);
				getDifferentColor.visitVarInsn(ILOAD, 4);
				getDifferentColor.visitVarInsn(DLOAD, 2);
				getDifferentColor.visitMethodInsn(INVOKEVIRTUAL,
						"org/eclipse/swt/widgets/Control", "calcDiff",
						"(ID)J", false);
				getDifferentColor.visitInsn(LADD);
				getDifferentColor.visitInsn(L2I);
				getDifferentColor.visitVarInsn(ISTORE, 4);
				Label L6 = new Label();
				getDifferentColor.visitLabel(L6);
				getDifferentColor.visitLineNumber(6326, L6);
				// Example with factor 0.1 and pixel 0x3280C8 (red 200, green 128, blue 50): red
				// 200 - 20 = 180, green 128 + round(-12.8) = 115, blue 50 + round(20.5) = 71,
				// giving 0x4773B4.
				getDifferentColor.visitVarInsn(ILOAD, 5);
				getDifferentColor.visitInsn(I2L);
				getDifferentColor.visitVarInsn(ALOAD, 0);
				getDifferentColor.visitVarInsn(ILOAD, 5);
				getDifferentColor.visitVarInsn(DLOAD, 2);
				getDifferentColor.visitMethodInsn(INVOKEVIRTUAL,
						"org/eclipse/swt/widgets/Control", "calcDiff",
						"(ID)J", false);
				getDifferentColor.visitInsn(LADD);
				getDifferentColor.visitInsn(L2I);
				getDifferentColor.visitVarInsn(ISTORE, 5);
				Label L7 = new Label();
				getDifferentColor.visitLabel(L7);
				getDifferentColor.visitLineNumber(6327, L7);
				getDifferentColor.visitVarInsn(ILOAD, 6);
				getDifferentColor.visitInsn(I2L);
				getDifferentColor.visitVarInsn(ALOAD, 0);
				getDifferentColor.visitVarInsn(ILOAD, 6);
				getDifferentColor.visitVarInsn(DLOAD, 2);
				getDifferentColor.visitMethodInsn(INVOKEVIRTUAL,
						"org/eclipse/swt/widgets/Control", "calcDiff",
						"(ID)J", false);
				getDifferentColor.visitInsn(LADD);
				getDifferentColor.visitInsn(L2I);
				getDifferentColor.visitVarInsn(ISTORE, 6);
				Label L8 = new Label();
				getDifferentColor.visitLabel(L8);
				getDifferentColor.visitLineNumber(6328, L8);
				// The & 255 masks keep each component in its own byte; with calcDiff's rule the
				// sums already stay within 0 to 255 for any factor between 0 and 1.
				getDifferentColor.visitVarInsn(ILOAD, 4);
				getDifferentColor.visitIntInsn(SIPUSH, 255);
				getDifferentColor.visitInsn(IAND);
				getDifferentColor.visitVarInsn(ILOAD, 5);
				getDifferentColor.visitIntInsn(SIPUSH, 255);
				getDifferentColor.visitInsn(IAND);
				getDifferentColor.visitIntInsn(BIPUSH, 8);
				getDifferentColor.visitInsn(ISHL);
				getDifferentColor.visitInsn(IOR);
				getDifferentColor.visitVarInsn(ILOAD, 6);
				getDifferentColor.visitIntInsn(SIPUSH, 255);
				getDifferentColor.visitInsn(IAND);
				getDifferentColor.visitIntInsn(BIPUSH, 16);
				getDifferentColor.visitInsn(ISHL);
				getDifferentColor.visitInsn(IOR);
				getDifferentColor.visitInsn(IRETURN);
				Label L9 = new Label();
				getDifferentColor.visitLabel(L9);
				getDifferentColor.visitLocalVariable("this",
						"Lorg/eclipse/swt/widgets/Control;", null, L2, L9, 0);
				getDifferentColor.visitLocalVariable("pixel", "I", null, L2, L9,
						1);
				getDifferentColor.visitLocalVariable("factor", "D", null, L2,
						L9, 2);
				getDifferentColor.visitLocalVariable("red", "I", null, L3, L9, 4);
				getDifferentColor.visitLocalVariable("green", "I", null, L4, L9,
						5);
				getDifferentColor.visitLocalVariable("blue", "I", null, L5, L9,
						6);
				// Max stack 6 is a long (2 slots) plus this, the component and the double factor
				// (2 slots); seven locals reach blue in slot 6.
				getDifferentColor.visitMaxs(6, 7);
				getDifferentColor.visitEnd();

				// create getDifferentColor with the default factor
				MethodVisitor getDifferentColorDefault = clazz.visitMethod(0,
						"getDifferentColor", "(I)I", null, null);
				// The one-argument getDifferentColor(pixel) uses factor 0.2, twice the step of
				// getSlightlyDifferentColor.
				getDifferentColorDefault.visitCode();
				Label L0d = new Label();
				getDifferentColorDefault.visitLabel(L0d);
				getDifferentColorDefault.visitLineNumber(6324, L0d);
				getDifferentColorDefault.visitVarInsn(ALOAD, 0);
				getDifferentColorDefault.visitVarInsn(ILOAD, 1);
				getDifferentColorDefault.visitLdcInsn(new Double("0.2"));
				getDifferentColorDefault.visitMethodInsn(INVOKEVIRTUAL,
						"org/eclipse/swt/widgets/Control", "getDifferentColor",
						"(ID)I", false);
				getDifferentColorDefault.visitInsn(IRETURN);
				Label L1d = new Label();
				getDifferentColorDefault.visitLabel(L1d);
				getDifferentColorDefault.visitLocalVariable("this",
						"Lorg/eclipse/swt/widgets/Control;", null, L0d, L1d, 0);
				getDifferentColorDefault.visitLocalVariable("pixel", "I", null, L0d, L1d, 1);
				getDifferentColorDefault.visitMaxs(4, 2);
				getDifferentColorDefault.visitEnd();

				// create calcDiff
				MethodVisitor calcDiff = clazz.visitMethod(0, "calcDiff",
						"(ID)J", null, null);
				// The generated calcDiff(component, factor) returns a signed step: for a component
				// above 127 it is round(-component * factor), toward 0, and for 127 or below it is
				// round((255 - component) * factor), toward 255. Example with factor 0.2: 200
				// gives -40 and 100 gives 31.
				calcDiff.visitCode();
				Label L0c = new Label();
				calcDiff.visitLabel(L0c);
				calcDiff.visitLineNumber(6332, L0c);
				calcDiff.visitVarInsn(ILOAD, 1);
				calcDiff.visitIntInsn(BIPUSH, 127);
				Label L1c = new Label();
				// IF_ICMPLE branches to the lightening step when component <= 127, so 127 lightens
				// and 128 darkens.
				calcDiff.visitJumpInsn(IF_ICMPLE, L1c);
				Label L2c = new Label();
				calcDiff.visitLabel(L2c);
				calcDiff.visitLineNumber(6333, L2c);
				calcDiff.visitVarInsn(ILOAD, 1);
				calcDiff.visitInsn(ICONST_M1);
				calcDiff.visitInsn(IMUL);
				calcDiff.visitInsn(I2D);
				calcDiff.visitVarInsn(DLOAD, 2);
				calcDiff.visitInsn(DMUL);
				// Math.round(double) returns a long, which is why calcDiff's descriptor ends in J
				// and its callers use LADD.
				calcDiff.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "round",
						"(D)J", false);
				calcDiff.visitInsn(LRETURN);
				calcDiff.visitLabel(L1c);
				calcDiff.visitLineNumber(6335, L1c);
				calcDiff.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
				calcDiff.visitIntInsn(SIPUSH, 255);
				calcDiff.visitVarInsn(ILOAD, 1);
				calcDiff.visitInsn(ISUB);
				calcDiff.visitInsn(I2D);
				calcDiff.visitVarInsn(DLOAD, 2);
				calcDiff.visitInsn(DMUL);
				calcDiff.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "round",
						"(D)J", false);
				calcDiff.visitInsn(LRETURN);
				Label L3c = new Label();
				calcDiff.visitLabel(L3c);
				calcDiff.visitLocalVariable("this",
						"Lorg/eclipse/swt/widgets/Control;", null, L0c, L3c, 0);
				calcDiff.visitLocalVariable("component", "I", null, L0c, L3c, 1);
				calcDiff.visitLocalVariable("factor", "D", null, L0c, L3c, 2);
				// Max stack 4 covers the int widened to a double plus the double factor; the
				// locals are this, component and the two-slot factor.
				calcDiff.visitMaxs(4, 4);
				calcDiff.visitEnd();
			}
		}
	}

	/**
	 * Same shape as the Windows background wrapper but uses getSystemColor(21) and calls
	 * _defaultForeground; it generates no helper methods.
	 */
	private void patchDefaultForegroundWin(ClassNode clazz) {

		MethodVisitor defFg;

		MethodNode defFgRep = findMethod(clazz, "defaultForeground",
				"()I");
		if (defFgRep != null) {
			defFgRep.name = "_defaultForeground";
			defFgRep.access = 0;
			// create replacement
			defFg = clazz.visitMethod(0, "defaultForeground",
					"()I", null, null);
			defFg.visitCode();
			Label l0 = new Label();
			defFg.visitLabel(l0);
			defFg.visitLineNumber(851, l0);
			defFg.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display",
					"useReplacementIcons", "Z");
			Label l1 = new Label();
			defFg.visitJumpInsn(IFEQ, l1);
			Label l2 = new Label();
			defFg.visitLabel(l2);
			defFg.visitLineNumber(852, l2);
			defFg.visitVarInsn(ALOAD, 0);
			defFg.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Control",
					"display", "Lorg/eclipse/swt/widgets/Display;");
			defFg.visitIntInsn(BIPUSH, 21);
			defFg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Display", "getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			defFg.visitVarInsn(ASTORE, 1);
			Label l3 = new Label();
			defFg.visitLabel(l3);
			defFg.visitLineNumber(853, l3);
			defFg.visitVarInsn(ALOAD, 1);
			defFg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getRed", "()I", false);
			defFg.visitVarInsn(ALOAD, 1);
			defFg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getGreen", "()I", false);
			defFg.visitIntInsn(BIPUSH, 8);
			defFg.visitInsn(ISHL);
			defFg.visitInsn(IADD);
			defFg.visitVarInsn(ALOAD, 1);
			defFg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Color", "getBlue", "()I", false);
			defFg.visitIntInsn(BIPUSH, 16);
			defFg.visitInsn(ISHL);
			defFg.visitInsn(IADD);
			defFg.visitInsn(IRETURN);
			defFg.visitLabel(l1);
			defFg.visitLineNumber(855, l1);
			// color is out of scope at l1, so the F_SAME frame, with only this, matches both
			// incoming paths.
			defFg.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			defFg.visitVarInsn(ALOAD, 0);
			defFg.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Control", "_defaultForeground",
					"()I", false);
			defFg.visitInsn(IRETURN);
			Label l4 = new Label();
			defFg.visitLabel(l4);
			defFg.visitLocalVariable("this",
					"Lorg/eclipse/swt/widgets/Control;", null, l0, l4, 0);
			defFg.visitLocalVariable("color",
					"Lorg/eclipse/swt/graphics/Color;", null, l3, l1, 1);
			defFg.visitMaxs(3, 2);
			defFg.visitEnd();
		}
	}

	/**
	 * Builds, in a detached MethodNode, the code inserted before the constructor returns: if
	 * Display.useReplacementIcons is true, the parent in slot 1 is null or its background mode is
	 * 0, and this is a Text, it sets the foreground to getSystemColor(21) and clears one bit of
	 * the state field.
	 */
	private InsnList patchForegroundLinux() {
		MethodNode data = new MethodNode();

		Label L0 = new Label();
		data.visitLabel(L0);
		data.visitLineNumber(108, L0);
		data.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display",
				"useReplacementIcons", "Z");
		Label L1a = new Label();
		data.visitJumpInsn(IFEQ, L1a);
		// Slot 1 is the constructor's Composite parameter, so this code only works in a
		// constructor whose slot 1 holds that parameter.
		data.visitVarInsn(ALOAD, 1);
		Label L2a = new Label();
		data.visitJumpInsn(IFNULL, L2a);
		data.visitVarInsn(ALOAD, 1);
		data.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/swt/widgets/Composite",
				"getBackgroundMode", "()I", false);
		// A nonzero background mode jumps to the end; a null parent skips getBackgroundMode and
		// goes straight to the Text check at L2a.
		data.visitJumpInsn(IFNE, L1a);
		data.visitLabel(L2a);
		// L2a is reached from two paths, so it gets a full frame: this as Control, the Composite
		// parameter and the int style, with an empty stack; the insertion point must have no other
		// live locals.
		data.visitFrame(Opcodes.F_FULL, 3,
				new Object[] { "org/eclipse/swt/widgets/Control",
						"org/eclipse/swt/widgets/Composite", Opcodes.INTEGER },
				0, new Object[] {});
		data.visitVarInsn(ALOAD, 0);
		data.visitTypeInsn(INSTANCEOF, "org/eclipse/swt/widgets/Text");
		data.visitJumpInsn(IFEQ, L1a);
		Label L3a = new Label();
		data.visitLabel(L3a);
		data.visitLineNumber(109, L3a);
		data.visitVarInsn(ALOAD, 0);
		// this is pushed twice, once as the receiver of setForeground and once to call getDisplay.
		data.visitVarInsn(ALOAD, 0);
		data.visitMethodInsn(INVOKEVIRTUAL,
				"org/eclipse/swt/widgets/Control", "getDisplay",
				"()Lorg/eclipse/swt/widgets/Display;", false);
		data.visitIntInsn(BIPUSH, 21);
		data.visitMethodInsn(INVOKEVIRTUAL,
				"org/eclipse/swt/widgets/Display", "getSystemColor",
				"(I)Lorg/eclipse/swt/graphics/Color;", false);
		data.visitMethodInsn(INVOKEVIRTUAL,
				"org/eclipse/swt/widgets/Control", "setForeground",
				"(Lorg/eclipse/swt/graphics/Color;)V", false);
		Label L4a = new Label();
		data.visitLabel(L4a);
		data.visitLineNumber(110, L4a);
		data.visitVarInsn(ALOAD, 0);
		// DUP keeps one copy of this for PUTFIELD after GETFIELD consumes the other.
		data.visitInsn(DUP);
		data.visitFieldInsn(GETFIELD,
				"org/eclipse/swt/widgets/Control", "state", "I");
		// -4097 is ~0x1000, so the AND clears only bit 12 (value 4096) of state and keeps the
		// rest.
		data.visitIntInsn(SIPUSH, -4097);
		data.visitInsn(IAND);
		data.visitFieldInsn(PUTFIELD,
				"org/eclipse/swt/widgets/Control", "state", "I");
		data.visitLabel(L1a);
		data.visitLineNumber(111, L1a);
		// F_SAME here reuses the locals of the full frame at L2a, the previous frame in this list,
		// with an empty stack.
		data.visitFrame(Opcodes.F_SAME, 0, null, 0, null);

		// Labels, line entries and frames are nodes in the returned list; nothing else from the
		// MethodNode is used.
		return data.instructions;
	}

	/**
	 * Gives fixed answers for three ordered type pairs and passes every other pair to the base
	 * class. Order matters: (Composite, Control) and (Composite, Label) map to Control, but
	 * (Control, Composite) and (Label, Composite) fall through to super. Control paired with
	 * NSGraphicsContext yields Object.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		if (type1.equals("org/eclipse/swt/widgets/Composite")
				&& (type2.equals("org/eclipse/swt/widgets/Control") || type2
						.equals("org/eclipse/swt/widgets/Label"))) {
			return "org/eclipse/swt/widgets/Control";
		}
		if (type1.equals("org/eclipse/swt/widgets/Control")
				&& type2.equals("org/eclipse/swt/widgets/Label")) {
			return "org/eclipse/swt/widgets/Control";
		}
		if (type1.equals("org/eclipse/swt/widgets/Control")
				&& type2.equals("org/eclipse/swt/internal/cocoa/NSGraphicsContext")) {
			return "java/lang/Object";
		}
		return super.getCommonSuperClass(type1, type2);
	}

}

/*
 * Rewrites the bytecode of SWT's Display class so that system colors can be replaced by a table
 * supplied at runtime; every generated instruction names org/eclipse/swt/widgets/Display as owner.
 * weave moves the original getSystemColor body into a private _getSystemColor and emits a new
 * getSystemColor that reads the static fields it adds (useReplacementIcons, replacementDarkColors,
 * useDarkestDarkColors) before falling back to that copy. It also wraps setData, so two menu-bar
 * color keys are resolved through the new getSystemColor. On Linux it adds initBackgroundRGBA and
 * splices a call to it into gtk_css_parse_background. The early return on an existing
 * _getSystemColor keeps a class from being woven twice.
 */
package com.privavik.eclipse.theming.core.internal.images;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.eclipse.core.runtime.Platform;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Carries no state of its own, so weave depends only on the class node passed in and on the
 * platform checks.
 */
public class FixDisplaySystemColorsWeaver extends AbstractWeaverExtension {

	/**
	 * Steps run in a fixed order: guard, added fields, moving the original body, the new
	 * getSystemColor, the setData wrapper, then the OS-specific additions. Later generated code
	 * reads fields and calls methods that earlier steps create.
	 */
	@Override
	protected void weave(ClassNode cw) {

		// _getSystemColor only exists once this weaver has run, so finding it means every later
		// step has already been applied and the class is left as it is.
		if (findMethod(cw, "_getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;") != null) {
			return;
		}

		// Without an original getSystemColor there is no body to move and nothing to delegate to,
		// so no field or method is added.
		MethodNode mn = findMethod(cw, "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;");
		if (mn == null) {
			return;
		}

		// Each field is added only when missing, so a class that already declares it with the same
		// descriptor keeps its own declaration. As statics, they default to false and null until
		// runtime code assigns them.
		if (findField(cw, "useDarkestDarkColors", "Z") == null) {
			FieldVisitor fv = cw.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "useDarkestDarkColors", "Z", null,
					null);
			fv.visitEnd();
		}

		if (findField(cw, "useReplacementIcons", "Z") == null) {
			FieldVisitor fv = cw.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "useReplacementIcons", "Z", null,
					null);
			fv.visitEnd();
		}

		if (findField(cw, "replacementDarkColors", "[Lorg/eclipse/swt/graphics/RGB;") == null) {
			FieldVisitor fv2 = cw.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "replacementDarkColors",
					"[Lorg/eclipse/swt/graphics/RGB;", null, null);
			fv2.visitEnd();
		}

		// Replays the original body's instruction list into a new private method with the same
		// descriptor; the generated getSystemColor below calls it as its fallback.
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PRIVATE, "_getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;",
				null, null);
		mn.instructions.accept(mv);
		// The original must be removed before the replacement is emitted, or the class would hold
		// two methods with the same name and descriptor.
		removeMethod(cw, "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;");
		
		// The two bodies differ: the isRunningLinuxPhoton variant adds a caller-dependent case for
		// ids 22 and 25 and does not null-check the replacement array.
		if (isRunningLinuxPhoton()) {

			MethodVisitor mv2;
			// Generated logic: if useReplacementIcons is false, return _getSystemColor(id) at
			// once. Otherwise, after checkDevice, use a non-null entry of replacementDarkColors
			// for id when the array is longer than id, and fall back to _getSystemColor(id) in
			// every other case.
			mv2 = cw.visitMethod(Opcodes.ACC_PUBLIC, "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", null,
					null);
			mv2.visitCode();
			Label l0 = new Label();
			mv2.visitLabel(l0);
			mv2.visitLineNumber(2886, l0);
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
			Label l1 = new Label();
			mv2.visitJumpInsn(Opcodes.IFNE, l1);
			Label l2 = new Label();
			mv2.visitLabel(l2);
			mv2.visitLineNumber(2887, l2);
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			// INVOKESPECIAL binds straight to the private copy in Display, so the call cannot be
			// dispatched to an override.
			mv2.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Display", "_getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv2.visitInsn(Opcodes.ARETURN);
			mv2.visitLabel(l1);
			mv2.visitLineNumber(2889, l1);
			mv2.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "checkDevice", "()V", false);
			Label l3 = new Label();
			mv2.visitLabel(l3);
			mv2.visitLineNumber(2890, l3);
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "replacementDarkColors",
					"[Lorg/eclipse/swt/graphics/RGB;");
			mv2.visitInsn(Opcodes.ARRAYLENGTH);
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			Label l4 = new Label();
			// IF_ICMPLE jumps to the fallback when length <= id. With a 30-entry array, id 29
			// reads the table and id 30 falls back, so the index read below stays within the array
			// for non-negative ids.
			mv2.visitJumpInsn(Opcodes.IF_ICMPLE, l4);
			Label l5 = new Label();
			mv2.visitLabel(l5);
			mv2.visitLineNumber(2891, l5);
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z");
			Label l6 = new Label();
			// The special case applies only when useDarkestDarkColors is set and id is 22 or 25.
			// For any other id, control goes to l6 and takes the plain table lookup.
			mv2.visitJumpInsn(Opcodes.IFEQ, l6);
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			mv2.visitIntInsn(Opcodes.BIPUSH, 22);
			Label l7 = new Label();
			mv2.visitJumpInsn(Opcodes.IF_ICMPEQ, l7);
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			mv2.visitIntInsn(Opcodes.BIPUSH, 25);
			mv2.visitJumpInsn(Opcodes.IF_ICMPNE, l6);
			mv2.visitLabel(l7);
			mv2.visitLineNumber(2892, l7);
			mv2.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// In the array from getStackTrace, index 0 is getStackTrace itself and index 1 is this
			// getSystemColor, so index 2 is the method that called getSystemColor. The special
			// color is returned only when that caller is named defaultBackground.
			mv2.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;",
					false);
			mv2.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Thread", "getStackTrace",
					"()[Ljava/lang/StackTraceElement;", false);
			mv2.visitVarInsn(Opcodes.ASTORE, 2);
			Label l8 = new Label();
			mv2.visitLabel(l8);
			mv2.visitLineNumber(2893, l8);
			mv2.visitVarInsn(Opcodes.ALOAD, 2);
			mv2.visitInsn(Opcodes.ICONST_2);
			mv2.visitInsn(Opcodes.AALOAD);
			mv2.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/StackTraceElement", "getMethodName",
					"()Ljava/lang/String;", false);
			mv2.visitLdcInsn("defaultBackground");
			mv2.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			mv2.visitJumpInsn(Opcodes.IFEQ, l6);
			Label l9 = new Label();
			mv2.visitLabel(l9);
			mv2.visitLineNumber(2894, l9);
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "replacementDarkColors",
					"[Lorg/eclipse/swt/graphics/RGB;");
			// Both ids 22 and 25 read entry 22 here. A replacement of (30, 30, 30) gives new
			// Color(this, 32, 32, 32), with each channel raised by 2. The ICONST_2/IADD pairs keep
			// no upper bound, so a channel of 254 or 255 becomes 256 or 257.
			mv2.visitIntInsn(Opcodes.BIPUSH, 22);
			mv2.visitInsn(Opcodes.AALOAD);
			mv2.visitVarInsn(Opcodes.ASTORE, 3);
			Label l10 = new Label();
			mv2.visitLabel(l10);
			mv2.visitLineNumber(2895, l10);
			mv2.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/Color");
			mv2.visitInsn(Opcodes.DUP);
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitVarInsn(Opcodes.ALOAD, 3);
			mv2.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "red", "I");
			mv2.visitInsn(Opcodes.ICONST_2);
			mv2.visitInsn(Opcodes.IADD);
			mv2.visitVarInsn(Opcodes.ALOAD, 3);
			mv2.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "green", "I");
			mv2.visitInsn(Opcodes.ICONST_2);
			mv2.visitInsn(Opcodes.IADD);
			mv2.visitVarInsn(Opcodes.ALOAD, 3);
			mv2.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "blue", "I");
			mv2.visitInsn(Opcodes.ICONST_2);
			mv2.visitInsn(Opcodes.IADD);
			mv2.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/Color", "<init>",
					"(Lorg/eclipse/swt/graphics/Device;III)V", false);
			mv2.visitInsn(Opcodes.ARETURN);
			mv2.visitLabel(l6);
			mv2.visitLineNumber(2899, l6);
			mv2.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Reached when the special case does not apply. A null entry at index id jumps to l4,
			// so a table may leave some ids unreplaced.
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "replacementDarkColors",
					"[Lorg/eclipse/swt/graphics/RGB;");
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			mv2.visitInsn(Opcodes.AALOAD);
			mv2.visitVarInsn(Opcodes.ASTORE, 2);
			Label l11 = new Label();
			mv2.visitLabel(l11);
			mv2.visitLineNumber(2900, l11);
			mv2.visitVarInsn(Opcodes.ALOAD, 2);
			mv2.visitJumpInsn(Opcodes.IFNULL, l4);
			Label l12 = new Label();
			mv2.visitLabel(l12);
			mv2.visitLineNumber(2901, l12);
			mv2.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/Color");
			mv2.visitInsn(Opcodes.DUP);
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitVarInsn(Opcodes.ALOAD, 2);
			mv2.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/Color", "<init>",
					"(Lorg/eclipse/swt/graphics/Device;Lorg/eclipse/swt/graphics/RGB;)V", false);
			mv2.visitInsn(Opcodes.ARETURN);
			mv2.visitLabel(l4);
			mv2.visitLineNumber(2903, l4);
			mv2.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// A single fallback target shared by the out-of-range and null-entry paths.
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			mv2.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Display", "_getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv2.visitInsn(Opcodes.ARETURN);
			Label l13 = new Label();
			mv2.visitLabel(l13);
			// The local-variable table only names the slots for debuggers. The two ranges for slot
			// 2 reflect that it holds the stack array on one path and the RGB entry on the other.
			mv2.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Display;", null, l0, l13, 0);
			mv2.visitLocalVariable("id", "I", null, l0, l13, 1);
			mv2.visitLocalVariable("stack", "[Ljava/lang/StackTraceElement;", null, l8, l6, 2);
			mv2.visitLocalVariable("replacement", "Lorg/eclipse/swt/graphics/RGB;", null, l10, l6, 3);
			mv2.visitLocalVariable("replacement", "Lorg/eclipse/swt/graphics/RGB;", null, l11, l4, 2);
			mv2.visitMaxs(7, 4);
			mv2.visitEnd();			
		} else {

			MethodVisitor mv2;
			// Same flow without the caller check, plus a null test on replacementDarkColors, so an
			// unset table makes every id fall back to _getSystemColor.
			mv2 = cw.visitMethod(Opcodes.ACC_PUBLIC, "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", null,
					null);
			mv2.visitCode();
			Label l0 = new Label();
			mv2.visitLabel(l0);
			mv2.visitLineNumber(2510, l0);
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
			Label l1 = new Label();
			mv2.visitJumpInsn(Opcodes.IFNE, l1);
			Label l2 = new Label();
			mv2.visitLabel(l2);
			mv2.visitLineNumber(2511, l2);
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			mv2.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "_getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv2.visitInsn(Opcodes.ARETURN);
			mv2.visitLabel(l1);
			mv2.visitLineNumber(2513, l1);
			mv2.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "checkDevice", "()V", false);
			Label l3 = new Label();
			mv2.visitLabel(l3);
			mv2.visitLineNumber(2514, l3);
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "replacementDarkColors",
					"[Lorg/eclipse/swt/graphics/RGB;");
			Label l4 = new Label();
			mv2.visitJumpInsn(Opcodes.IFNULL, l4);
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "replacementDarkColors",
					"[Lorg/eclipse/swt/graphics/RGB;");
			mv2.visitInsn(Opcodes.ARRAYLENGTH);
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			// Like the other variant, the entry is read only when the array length is greater than
			// id.
			mv2.visitJumpInsn(Opcodes.IF_ICMPLE, l4);
			Label l5 = new Label();
			mv2.visitLabel(l5);
			mv2.visitLineNumber(2515, l5);
			mv2.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "replacementDarkColors",
					"[Lorg/eclipse/swt/graphics/RGB;");
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			mv2.visitInsn(Opcodes.AALOAD);
			mv2.visitVarInsn(Opcodes.ASTORE, 2);
			Label l6 = new Label();
			mv2.visitLabel(l6);
			mv2.visitLineNumber(2516, l6);
			mv2.visitVarInsn(Opcodes.ALOAD, 2);
			mv2.visitJumpInsn(Opcodes.IFNULL, l4);
			Label l7 = new Label();
			mv2.visitLabel(l7);
			mv2.visitLineNumber(2517, l7);
			mv2.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/Color");
			mv2.visitInsn(Opcodes.DUP);
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitVarInsn(Opcodes.ALOAD, 2);
			mv2.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/Color", "<init>",
					"(Lorg/eclipse/swt/graphics/Device;Lorg/eclipse/swt/graphics/RGB;)V", false);
			mv2.visitInsn(Opcodes.ARETURN);
			mv2.visitLabel(l4);
			mv2.visitLineNumber(2519, l4);
			mv2.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv2.visitVarInsn(Opcodes.ALOAD, 0);
			mv2.visitVarInsn(Opcodes.ILOAD, 1);
			mv2.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "_getSystemColor",
					"(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv2.visitInsn(Opcodes.ARETURN);
			Label l8 = new Label();
			mv2.visitLabel(l8);
			mv2.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Display;", null, l0, l8, 0);
			mv2.visitLocalVariable("id", "I", null, l0, l8, 1);
			mv2.visitLocalVariable("replacement", "Lorg/eclipse/swt/graphics/RGB;", null, l6, l4, 2);
			mv2.visitMaxs(4, 3);
			mv2.visitEnd();			
		}

		// Guarded by its own check on _setData, so the wrapper is added only once even though the
		// rest of weave could in principle run again.
		if (findMethod(cw, "_setData", "(Ljava/lang/String;Ljava/lang/Object;)V") == null) {
			MethodNode mn7 = findMethod(cw, "setData", "(Ljava/lang/String;Ljava/lang/Object;)V");
			if (mn7 != null) {
				// The original keeps its body and access flags and is only renamed, so the wrapper
				// below can forward to it under that name.
				mn7.name = "_setData";

				MethodVisitor mv7;
				mv7 = cw.visitMethod(Opcodes.ACC_PUBLIC, "setData", "(Ljava/lang/String;Ljava/lang/Object;)V", null,
						null);
				mv7.visitCode();
				Label l0 = new Label();
				mv7.visitLabel(l0);
				mv7.visitLineNumber(4345, l0);
				// Calling equals on the string constant makes a null key compare false instead of
				// failing, so a null key is passed through unchanged.
				mv7.visitLdcInsn("org.eclipse.swt.internal.win32.menuBarBackgroundColor");
				mv7.visitVarInsn(Opcodes.ALOAD, 1);
				mv7.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z",
						false);
				Label l1 = new Label();
				mv7.visitJumpInsn(Opcodes.IFEQ, l1);
				Label l2 = new Label();
				mv7.visitLabel(l2);
				mv7.visitLineNumber(4346, l2);
				mv7.visitVarInsn(Opcodes.ALOAD, 2);
				Label l3 = new Label();
				// Rewrites value as value == null ? null : getSystemColor(22), so any non-null
				// value for the background key is replaced by whatever the woven getSystemColor
				// returns for 22.
				mv7.visitJumpInsn(Opcodes.IFNULL, l3);
				mv7.visitVarInsn(Opcodes.ALOAD, 0);
				mv7.visitIntInsn(Opcodes.BIPUSH, 22);
				mv7.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor",
						"(I)Lorg/eclipse/swt/graphics/Color;", false);
				Label l4 = new Label();
				mv7.visitJumpInsn(Opcodes.GOTO, l4);
				mv7.visitLabel(l3);
				mv7.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
				mv7.visitInsn(Opcodes.ACONST_NULL);
				mv7.visitLabel(l4);
				// At the merge point after the ternary, the operand stack holds one Color
				// whichever branch was taken, and the frame declares exactly that.
				mv7.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/graphics/Color" });
				mv7.visitVarInsn(Opcodes.ASTORE, 2);
				mv7.visitLabel(l1);
				mv7.visitLineNumber(4349, l1);
				mv7.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
				mv7.visitLdcInsn("org.eclipse.swt.internal.win32.menuBarForegroundColor");
				mv7.visitVarInsn(Opcodes.ALOAD, 1);
				mv7.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z",
						false);
				Label l5 = new Label();
				mv7.visitJumpInsn(Opcodes.IFEQ, l5);
				Label l6 = new Label();
				mv7.visitLabel(l6);
				mv7.visitLineNumber(4350, l6);
				mv7.visitVarInsn(Opcodes.ALOAD, 2);
				Label l7 = new Label();
				mv7.visitJumpInsn(Opcodes.IFNULL, l7);
				mv7.visitVarInsn(Opcodes.ALOAD, 0);
				// The foreground key gets the same treatment, with id 21.
				mv7.visitIntInsn(Opcodes.BIPUSH, 21);
				mv7.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor",
						"(I)Lorg/eclipse/swt/graphics/Color;", false);
				Label l8 = new Label();
				mv7.visitJumpInsn(Opcodes.GOTO, l8);
				mv7.visitLabel(l7);
				mv7.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
				mv7.visitInsn(Opcodes.ACONST_NULL);
				mv7.visitLabel(l8);
				mv7.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/graphics/Color" });
				mv7.visitVarInsn(Opcodes.ASTORE, 2);
				mv7.visitLabel(l5);
				mv7.visitLineNumber(4352, l5);
				mv7.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
				mv7.visitVarInsn(Opcodes.ALOAD, 0);
				mv7.visitVarInsn(Opcodes.ALOAD, 1);
				mv7.visitVarInsn(Opcodes.ALOAD, 2);
				// Forwards key and the possibly replaced value to the original implementation, so
				// every other key behaves as before.
				mv7.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "_setData",
						"(Ljava/lang/String;Ljava/lang/Object;)V", false);
				Label l9 = new Label();
				mv7.visitLabel(l9);
				mv7.visitLineNumber(4353, l9);
				mv7.visitInsn(Opcodes.RETURN);
				Label l10 = new Label();
				mv7.visitLabel(l10);
				mv7.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Display;", null, l0, l10, 0);
				mv7.visitLocalVariable("key", "Ljava/lang/String;", null, l0, l10, 1);
				mv7.visitLocalVariable("value", "Ljava/lang/Object;", null, l0, l10, 2);
				mv7.visitMaxs(3, 3);
				mv7.visitEnd();
			}
		}

		// Only declares isMojaveDark as a static boolean defaulting to false; nothing in this
		// method reads it.
		if(CUR_OS == OS.MAC) {
			if (findField(cw, "isMojaveDark", "Z") == null) {
				FieldVisitor fv = cw.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "isMojaveDark", "Z", null,
						null);
				fv.visitEnd();
			}
		}
		
		// initBackgroundRGBA is generated on Linux even when neither gtk_css_parse_background
		// descriptor is found below, in which case nothing in this method calls it.
		if(CUR_OS == OS.LINUX) {
			MethodVisitor mv3;
			// Generated logic: rgba = new GdkRGBA(). If useReplacementIcons is set, each channel
			// of getSystemColor(22) is copied in, scaled to the 0..1 range, and alpha is set to
			// 1.0. Otherwise the freshly constructed object is returned as is.
			mv3 = cw.visitMethod(Opcodes.ACC_PRIVATE, "initBackgroundRGBA", "()Lorg/eclipse/swt/internal/gtk/GdkRGBA;", null, null);
			mv3.visitCode();
			Label l0 = new Label();
			mv3.visitLabel(l0);
			mv3.visitLineNumber(5567, l0);
			mv3.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/internal/gtk/GdkRGBA");
			mv3.visitInsn(Opcodes.DUP);
			mv3.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/internal/gtk/GdkRGBA", "<init>", "()V", false);
			mv3.visitVarInsn(Opcodes.ASTORE, 1);
			Label l1 = new Label();
			mv3.visitLabel(l1);
			mv3.visitLineNumber(5568, l1);
			mv3.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
			Label l2 = new Label();
			mv3.visitJumpInsn(Opcodes.IFEQ, l2);
			Label l3 = new Label();
			mv3.visitLabel(l3);
			mv3.visitLineNumber(5569, l3);
			mv3.visitVarInsn(Opcodes.ALOAD, 0);
			mv3.visitIntInsn(Opcodes.BIPUSH, 22);
			mv3.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv3.visitVarInsn(Opcodes.ASTORE, 2);
			Label l4 = new Label();
			mv3.visitLabel(l4);
			mv3.visitLineNumber(5571, l4);
			mv3.visitVarInsn(Opcodes.ALOAD, 1);
			mv3.visitVarInsn(Opcodes.ALOAD, 2);
			mv3.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getRed", "()I", false);
			mv3.visitInsn(Opcodes.I2D);
			// Each 0..255 channel is divided by 255.0. For example, red 51 becomes 0.2 and 255
			// becomes 1.0.
			mv3.visitLdcInsn(new Double("255.0"));
			mv3.visitInsn(Opcodes.DDIV);
			mv3.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/gtk/GdkRGBA", "red", "D");
			Label l5 = new Label();
			mv3.visitLabel(l5);
			mv3.visitLineNumber(5572, l5);
			mv3.visitVarInsn(Opcodes.ALOAD, 1);
			mv3.visitVarInsn(Opcodes.ALOAD, 2);
			mv3.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getGreen", "()I", false);
			mv3.visitInsn(Opcodes.I2D);
			mv3.visitLdcInsn(new Double("255.0"));
			mv3.visitInsn(Opcodes.DDIV);
			mv3.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/gtk/GdkRGBA", "green", "D");
			Label l6 = new Label();
			mv3.visitLabel(l6);
			mv3.visitLineNumber(5573, l6);
			mv3.visitVarInsn(Opcodes.ALOAD, 1);
			mv3.visitVarInsn(Opcodes.ALOAD, 2);
			mv3.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getBlue", "()I", false);
			mv3.visitInsn(Opcodes.I2D);
			mv3.visitLdcInsn(new Double("255.0"));
			mv3.visitInsn(Opcodes.DDIV);
			mv3.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/gtk/GdkRGBA", "blue", "D");
			Label l7 = new Label();
			mv3.visitLabel(l7);
			mv3.visitLineNumber(5574, l7);
			mv3.visitVarInsn(Opcodes.ALOAD, 1);
			// DCONST_1 pushes 1.0, so a replaced background is always fully opaque.
			mv3.visitInsn(Opcodes.DCONST_1);
			mv3.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/internal/gtk/GdkRGBA", "alpha", "D");
			mv3.visitLabel(l2);
			mv3.visitLineNumber(5576, l2);
			// F_APPEND records the one extra local (rgba) that is live at l2 on both the replaced
			// and the untouched path.
			mv3.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "org/eclipse/swt/internal/gtk/GdkRGBA" }, 0, null);
			mv3.visitVarInsn(Opcodes.ALOAD, 1);
			mv3.visitInsn(Opcodes.ARETURN);
			Label l8 = new Label();
			mv3.visitLabel(l8);
			mv3.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Display;", null, l0, l8, 0);
			mv3.visitLocalVariable("rgba", "Lorg/eclipse/swt/internal/gtk/GdkRGBA;", null, l1, l8, 1);
			mv3.visitLocalVariable("c", "Lorg/eclipse/swt/graphics/Color;", null, l4, l2, 2);
			mv3.visitMaxs(5, 3);
			mv3.visitEnd();			
			
			// Two descriptors are tried in turn, one taking a long and returning GdkColor, the
			// other taking two strings and returning GdkRGBA. Only the first that is found gets
			// patched.
			mn = findMethod(cw, "gtk_css_parse_background", "(JLjava/lang/String;)Lorg/eclipse/swt/internal/gtk/GdkColor;");
			if (mn == null) {
				mn = findMethod(cw, "gtk_css_parse_background", "(Ljava/lang/String;Ljava/lang/String;)Lorg/eclipse/swt/internal/gtk/GdkRGBA;");
			}
			if(mn != null) {
				// Replace the first object allocation (NEW, DUP, <init>) with a call to initBackgroundRGBA()
				AbstractInsnNode insn = mn.instructions.getFirst();
				// Stops at the first NEW in instruction order. If none exists, insn ends as null
				// and the method is left unchanged.
				while(insn != null && !(insn instanceof TypeInsnNode && insn.getOpcode() == Opcodes.NEW)) {
					insn = insn.getNext();
				}
				if(insn != null) {
					// Anchoring on the instruction before NEW gives a node that survives the
					// removals, so the replacement can be inserted at the same position.
					insn = insn.getPrevious();		
					
					// Removes the three nodes that follow the anchor, farthest first, so each
					// getNext chain is evaluated before any of its links is unlinked. This assumes
					// NEW is directly followed by the DUP and the <init> call.
					mn.instructions.remove(insn.getNext().getNext().getNext());
					mn.instructions.remove(insn.getNext().getNext());
					mn.instructions.remove(insn.getNext());
					
					// The inserted pair leaves one object reference on the stack, just as NEW, DUP
					// and <init> did, so the instructions that follow still find a single value to
					// consume.
					mn.instructions.insert(insn, generateNewInstructions());		
				}		
			}
		}
	}
	
	/**
	 * Returns true only when Platform.getOS() is exactly "linux" and the org.eclipse.swt bundle is
	 * installed at version 3.107.0 or later. If the bundle is missing, the result is false.
	 */
	private boolean isRunningLinuxPhoton() {
		if (!"linux".equals(Platform.getOS())) //$NON-NLS-1$
			return false;
		Bundle b = Platform.getBundle("org.eclipse.swt"); //$NON-NLS-1$
		// Version.compareTo orders by major, minor, micro, then qualifier, so 3.107.0 itself and
		// anything like 3.108.0 pass, while 3.106.9 does not.
		if (b != null && b.getVersion().compareTo(Version.parseVersion("3.107.0")) >= 0) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a fresh list on each call because an InsnList's nodes move into the target method on
	 * insert. The call uses INVOKESPECIAL because initBackgroundRGBA is generated as private.
	 */
	private InsnList generateNewInstructions() {
		InsnList list = new InsnList();
		// ----- ALOAD 0
		list.add(new VarInsnNode(Opcodes.ALOAD, 0));
		// ----- INVOKESPECIAL initBackgroundRGBA ()Lorg/eclipse/swt/internal/gtk/GdkRGBA;
		list.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Display", "initBackgroundRGBA", "()Lorg/eclipse/swt/internal/gtk/GdkRGBA;", false));
		return list;
	}

}

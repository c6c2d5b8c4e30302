/*
 * Rewrites the SWT Label class so that, while Display.useDarkestDarkColors is set and the label
 * has no image, a disabled label is shown by swapping its foreground color rather than by calling
 * Control's enableWidget. weave adds three private fields that the generated methods share:
 * _enabled, a cached _disabledColor, and _foregroundColor kept as an RGB. The constructor is
 * patched to start _enabled at true. setForeground records the RGB of each non-null color,
 * enableWidget paints from these fields, and getEnabled and getForeground read them back. When the
 * flag is off, each generated method only calls Control's version, and enableWidget and getEnabled
 * also do so when an image is set.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class FixWindowsDisabledLabel extends AbstractWeaverExtension {

	/**
	 * Answers the common supertype of two internal class names from a fixed table, without loading
	 * either class. A Composite on either side gives Control, so (Composite, Label) gives Control
	 * through the first test. The other pairs match only in the order written, so (Label, Control)
	 * falls through to Object.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		if ("org/eclipse/swt/widgets/Composite".equals(type1) //$NON-NLS-1$
		    || "org/eclipse/swt/widgets/Composite".equals(type2)) { //$NON-NLS-1$
			return "org/eclipse/swt/widgets/Control"; //$NON-NLS-1$
		}

		if ("org/eclipse/swt/widgets/Control".equals(type1) && "org/eclipse/swt/widgets/Label".equals(type2)) { //$NON-NLS-1$ //$NON-NLS-2$
			return "org/eclipse/swt/widgets/Control"; //$NON-NLS-1$
		}

		if ("org/eclipse/swt/internal/win32/TEXTMETRICW".equals(type1) //$NON-NLS-1$
		    && "org/eclipse/swt/internal/win32/TEXTMETRICA".equals(type2)) { //$NON-NLS-1$
			return "org/eclipse/swt/internal/win32/TEXTMETRIC"; //$NON-NLS-1$
		}
		
		// TEXTMETRIC paired with TEXTMETRICA is treated like the TEXTMETRICW pair above and gives
		// the shared TEXTMETRIC type.
		if ("org/eclipse/swt/internal/win32/TEXTMETRIC".equals(type1) //$NON-NLS-1$
			    && "org/eclipse/swt/internal/win32/TEXTMETRICA".equals(type2)) { //$NON-NLS-1$
				return "org/eclipse/swt/internal/win32/TEXTMETRIC"; //$NON-NLS-1$
			}
		
		return "java/lang/Object"; //$NON-NLS-1$
	}

	@Override
	protected void weave(final ClassNode classNode) {

		// let's see if the class is already customized
		FieldNode field = findField(classNode, "_enabled", "Z"); //$NON-NLS-1$ //$NON-NLS-2$
		if (field != null) {
			return;
		}

		// add custom fields
		FieldVisitor fieldVisitor = classNode.visitField(ACC_PRIVATE, "_enabled", "Z", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		fieldVisitor.visitEnd();
		fieldVisitor = classNode.visitField(ACC_PRIVATE, "_disabledColor", "Lorg/eclipse/swt/graphics/Color;", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		fieldVisitor.visitEnd();
		fieldVisitor = classNode.visitField(ACC_PRIVATE, "_foregroundColor", "Lorg/eclipse/swt/graphics/RGB;", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		fieldVisitor.visitEnd();

		// insert enabled field assignment
		MethodNode constructor = findMethod(classNode, "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V"); //$NON-NLS-1$ //$NON-NLS-2$
		InsnList instructions = new InsnList();
		instructions.add(new VarInsnNode(ALOAD, 0));
		instructions.add(new InsnNode(ICONST_1));
		// The field owner is given as Label, so this instruction assumes the woven class is
		// org/eclipse/swt/widgets/Label.
		instructions.add(new FieldInsnNode(PUTFIELD, "org/eclipse/swt/widgets/Label", "_enabled", "Z")); //$NON-NLS-1$ //$NON-NLS-2$
		insertBeforeReturn(constructor.instructions, instructions);
		
		MethodVisitor mv;

		// create enableWidget method
		{
			// Access 0 makes this package-private, with the same name and descriptor as
			// Control.enableWidget, so it overrides it. Trace: flag false jumps to l1; flag true
			// with an image set falls into l1; in both cases Control's version runs. Only flag
			// true with a null image reaches l2, the color-swapping path.
			mv = classNode.visitMethod(0, "enableWidget", "(Z)V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(134, l0);
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Label l1 = new Label();
			mv.visitJumpInsn(IFEQ, l1);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "image", "Lorg/eclipse/swt/graphics/Image;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Label l2 = new Label();
			mv.visitJumpInsn(IFNULL, l2);
			mv.visitLabel(l1);
			mv.visitLineNumber(135, l1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ILOAD, 1);
			// INVOKESPECIAL calls Control's implementation directly, so the call does not come
			// back to this override.
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Control", "enableWidget", "(Z)V", false); //$NON-NLS-1$ //$NON-NLS-2$
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(136, l3);
			mv.visitInsn(RETURN);
			mv.visitLabel(l2);
			mv.visitLineNumber(138, l2);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ILOAD, 1);
			// _enabled is stored before any color work, so getEnabled already reflects the request
			// even if the color lookup below throws.
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Label", "_enabled", "Z"); //$NON-NLS-1$ //$NON-NLS-2$
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(139, l4);
			mv.visitVarInsn(ILOAD, 1);
			Label l5 = new Label();
			mv.visitJumpInsn(IFEQ, l5);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(140, l6);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "_foregroundColor", "Lorg/eclipse/swt/graphics/RGB;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Label l7 = new Label();
			// The enabled color is fetched only when nothing is recorded yet, either from a
			// setForeground call or from an earlier enable.
			mv.visitJumpInsn(IFNONNULL, l7);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(141, l8);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "display", "Lorg/eclipse/swt/widgets/Display;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The RGB of this system color is used as the default enabled foreground and is kept
			// in _foregroundColor for later enables.
			mv.visitIntInsn(BIPUSH, 21);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getRGB", "()Lorg/eclipse/swt/graphics/RGB;", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Label", "_foregroundColor", "Lorg/eclipse/swt/graphics/RGB;"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLabel(l7);
			mv.visitLineNumber(143, l7);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Color"); //$NON-NLS-1$
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "display", "Lorg/eclipse/swt/widgets/Display;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "_foregroundColor", "Lorg/eclipse/swt/graphics/RGB;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Color", "<init>", "(Lorg/eclipse/swt/graphics/Device;Lorg/eclipse/swt/graphics/RGB;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
			// Control's setter is called directly, so the woven setForeground does not store this
			// color again.
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Control", "setForeground", "(Lorg/eclipse/swt/graphics/Color;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(144, l9);
			Label l10 = new Label();
			mv.visitJumpInsn(GOTO, l10);
			mv.visitLabel(l5);
			mv.visitLineNumber(145, l5);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "_disabledColor", "Lorg/eclipse/swt/graphics/Color;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Label l11 = new Label();
			// The disabled color is looked up once and then reused from the field.
			mv.visitJumpInsn(IFNONNULL, l11);
			Label l12 = new Label();
			mv.visitLabel(l12);
			mv.visitLineNumber(146, l12);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "display", "Lorg/eclipse/swt/widgets/Display;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			mv.visitIntInsn(BIPUSH, 15);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Label", "_disabledColor", "Lorg/eclipse/swt/graphics/Color;"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLabel(l11);
			mv.visitLineNumber(148, l11);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "_disabledColor", "Lorg/eclipse/swt/graphics/Color;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// This bypasses the woven setForeground on purpose. Otherwise the disabled color's RGB
			// would overwrite _foregroundColor, and the next enable would restore the disabled
			// color instead of the label's own color.
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Control", "setForeground", "(Lorg/eclipse/swt/graphics/Color;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLabel(l10);
			mv.visitLineNumber(150, l10);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(RETURN);
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Label;", null, l0, l13, 0); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLocalVariable("enabled", "Z", null, l0, l13, 1); //$NON-NLS-1$ //$NON-NLS-2$
			// The deepest stack is on the enabled path: this, the new Color, its DUP copy,
			// display, and the RGB, which makes five. The two locals are this and enabled.
			mv.visitMaxs(5, 2);
			mv.visitEnd();
		}
		
		// create getEnabled method
		{
			// This pairs with enableWidget: on the custom path Control's enable state is never
			// changed, so the answer must come from _enabled. Otherwise Control.getEnabled is
			// returned unchanged.
			mv = classNode.visitMethod(ACC_PUBLIC, "getEnabled", "()Z", null, null); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(148, l0);
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Label l1 = new Label();
			// The condition is the same as in enableWidget, so both methods always agree on which
			// path a label is on.
			mv.visitJumpInsn(IFEQ, l1);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "image", "Lorg/eclipse/swt/graphics/Image;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Label l2 = new Label();
			mv.visitJumpInsn(IFNULL, l2);
			mv.visitLabel(l1);
			mv.visitLineNumber(149, l1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Control", "getEnabled", "()Z", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitInsn(IRETURN);
			mv.visitLabel(l2);
			mv.visitLineNumber(151, l2);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "_enabled", "Z"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitInsn(IRETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Label;", null, l0, l3, 0); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitMaxs(1, 1);
			mv.visitEnd();
		}
		
		// create setForeground method
		{
			// When the flag is on and the color is non-null, its RGB is recorded so that
			// enableWidget can restore it after a disable. A null color records nothing and leaves
			// any earlier RGB in place. Control.setForeground is called in every case.
			mv = classNode.visitMethod(ACC_PUBLIC, "setForeground", "(Lorg/eclipse/swt/graphics/Color;)V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(118, l0);
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Label l1 = new Label();
			mv.visitJumpInsn(IFEQ, l1);
			// A null color jumps straight to l1, which avoids calling getRGB on null.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitJumpInsn(IFNULL, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(119, l2);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getRGB", "()Lorg/eclipse/swt/graphics/RGB;", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Label", "_foregroundColor", "Lorg/eclipse/swt/graphics/RGB;"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLabel(l1);
			mv.visitLineNumber(121, l1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Control", "setForeground", "(Lorg/eclipse/swt/graphics/Color;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(122, l3);
			mv.visitInsn(RETURN);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Label;", null, l0, l4, 0); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLocalVariable("color", "Lorg/eclipse/swt/graphics/Color;", null, l0, l4, 1); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitMaxs(2, 2);
			mv.visitEnd();
		}
		
		// create getForeground method
		{
			// When the flag is on and an RGB is recorded, this returns a new Color built from it
			// on each call, not the object passed to setForeground. Otherwise it returns
			// Control.getForeground.
			mv = classNode.visitMethod(ACC_PUBLIC, "getForeground", "()Lorg/eclipse/swt/graphics/Color;", null, null); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(110, l0);
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Label l1 = new Label();
			mv.visitJumpInsn(IFEQ, l1);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "_foregroundColor", "Lorg/eclipse/swt/graphics/RGB;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			mv.visitJumpInsn(IFNULL, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(111, l2);
			mv.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Color"); //$NON-NLS-1$
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "display", "Lorg/eclipse/swt/widgets/Display;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Label", "_foregroundColor", "Lorg/eclipse/swt/graphics/RGB;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Color", "<init>", "(Lorg/eclipse/swt/graphics/Device;Lorg/eclipse/swt/graphics/RGB;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitInsn(ARETURN);
			mv.visitLabel(l1);
			mv.visitLineNumber(113, l1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Control", "getForeground", "()Lorg/eclipse/swt/graphics/Color;", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitInsn(ARETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Label;", null, l0, l3, 0); //$NON-NLS-1$ //$NON-NLS-2$
			// Stack depth four comes from the new Color, its DUP copy, display, and the RGB.
			mv.visitMaxs(4, 1);
			mv.visitEnd();
		}
	}

}

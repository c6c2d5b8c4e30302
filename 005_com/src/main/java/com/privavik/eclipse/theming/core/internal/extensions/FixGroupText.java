/*
 * Rewrites the SWT Group class so that it paints through a paint listener and redraws when its
 * enabled state changes. The weave adds a String field, replaces the (Composite, int) constructor
 * with one that registers a Group$GroupPaintListener and may copy the parent's background, and
 * adds a setEnabled(boolean) override. Because setEnabled is added here, the guard at the top also
 * stops the class from being woven a second time. Unlike the border variant, this one emits the
 * replacement constructor whether or not removal found an existing one.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixGroupText extends AbstractWeaverExtension {


	@Override
	protected void weave(ClassNode classNode) {
		// group known to have a compatible setEnabled functionality
		if( findMethod(classNode, "setEnabled", "(Z)V") != null ) {
			return;
		}
				
		{
			// Access flags 0 make the field package-private; it has no generic signature and no
			// initial constant value.
			FieldVisitor fv = classNode.visitField(0, "realText", "Ljava/lang/String;", null, null);

			fv.visitEnd();
		}
		
		removeMethod(classNode, "<init>","(Lorg/eclipse/swt/widgets/Composite;I)V");
		{
			MethodVisitor mv;

			mv = classNode.visitMethod(ACC_PUBLIC, "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(142, l0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ILOAD, 2);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/widgets/Group", "checkStyle", "(I)I", false);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(58, l1);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitLdcInsn("");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Group", "text", "Ljava/lang/String;");
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(143, l2);
			mv.visitVarInsn(ALOAD, 0);
			// The listener is constructed with this and a null second argument, matching the
			// two-parameter constructor descriptor, and is then registered through
			// Group.addPaintListener with invokevirtual.
			mv.visitTypeInsn(NEW, "org/eclipse/swt/widgets/Group$GroupPaintListener");
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ACONST_NULL);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Group$GroupPaintListener", "<init>", "(Lorg/eclipse/swt/widgets/Group;Lorg/eclipse/swt/widgets/Group$GroupPaintListener;)V", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Group", "addPaintListener", "(Lorg/eclipse/swt/events/PaintListener;)V", false);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(145, l3);
			// This uses the same three-step guard as the border weave: replacement icons are
			// enabled, the skip.group.background.init system property is not true, and the parent
			// background is non-null; otherwise control jumps to l4.
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
			Label l4 = new Label();
			mv.visitJumpInsn(IFEQ, l4);
			mv.visitLdcInsn("skip.group.background.init");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean", "(Ljava/lang/String;)Z", false);
			mv.visitJumpInsn(IFNE, l4);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getBackground", "()Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitJumpInsn(IFNULL, l4);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(146, l5);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getBackground", "()Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "setBackground", "(Lorg/eclipse/swt/graphics/Color;)V", false);
			mv.visitLabel(l4);
			mv.visitLineNumber(148, l4);
			// l4 merges the fall-through path with three branch targets, so the full frame lists
			// this, parent and style with an empty stack.
			mv.visitFrame(Opcodes.F_FULL, 3, new Object[] {"org/eclipse/swt/widgets/Group", "org/eclipse/swt/widgets/Composite", Opcodes.INTEGER}, 0, new Object[0]);
			mv.visitInsn(RETURN);
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Group;", null, l0, l7, 0);
			mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l7, 1);
			mv.visitLocalVariable("style", "I", null, l0, l7, 2);
			// A max stack of 5 is reached while the listener is built: this, the new object, its
			// duplicate, this again and null.
			mv.visitMaxs(5, 3);
			mv.visitEnd();
		}

		{
			// The generated setEnabled first calls redraw and then delegates to
			// Composite.setEnabled with invokespecial; a virtual call there would dispatch back to
			// this override and recurse.
			MethodVisitor mv = classNode.visitMethod(ACC_PUBLIC, "setEnabled", "(Z)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(128, l0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Group", "redraw", "()V", false);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(129, l1);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ILOAD, 1);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "setEnabled", "(Z)V", false);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(130, l2);
			mv.visitInsn(RETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Group;", null, l0, l3, 0);
			mv.visitLocalVariable("enabled", "Z", null, l0, l3, 1);
			// Two local slots and two stack entries hold this and the boolean.
			mv.visitMaxs(2, 2);
			mv.visitEnd();
		}
		
		
	}
	
	@Override
	protected boolean removeMethod(ClassNode wovenClass, String name, String descr) {
		// Matches by name and descriptor; the weave above does not use the returned flag.
		MethodNode mn = findMethod(wovenClass, name, descr);
		if( mn != null ) {
			wovenClass.methods.remove(mn);
			return true;
		}
		return false;
	}

}

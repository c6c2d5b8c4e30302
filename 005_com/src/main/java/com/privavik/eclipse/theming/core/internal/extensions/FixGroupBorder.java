/*
 * Rewrites the SWT Group class bytecode during weaving, replacing its (Composite, int) constructor
 * with a generated one built through ASM's visitor API. Classes that already declare
 * setEnabled(boolean) are left untouched. The new constructor is generated only when an existing
 * one was found and removed, so the class never ends up with two constructors of that descriptor.
 * The removeMethod override drives that decision by reporting whether anything was removed.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixGroupBorder extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		// group known to have a compatible setEnabled functionality
		if( findMethod(classNode, "setEnabled", "(Z)V") != null ) {
			return;
		}
		
		if( removeMethod(classNode, "<init>","(Lorg/eclipse/swt/widgets/Composite;I)V") ) {						
			MethodVisitor mv = classNode.visitMethod(ACC_PUBLIC, "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(108, l0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ILOAD, 2);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/widgets/Group", "checkStyle", "(I)I", false);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(50, l1);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitLdcInsn("");
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/widgets/Group", "text", "Ljava/lang/String;");
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(109, l2);									
			// Background copying needs three conditions in turn: Display.useReplacementIcons is
			// true, the system property skip.group.background.init is not set to true (read with
			// Boolean.getBoolean), and parent.getBackground() is non-null; any failed test jumps
			// to l3.
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
			Label l3 = new Label();
			mv.visitJumpInsn(IFEQ, l3);
			mv.visitLdcInsn("skip.group.background.init");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean", "(Ljava/lang/String;)Z", false);
			mv.visitJumpInsn(IFNE, l3);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getBackground", "()Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitJumpInsn(IFNULL, l3);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(110, l4);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getBackground", "()Lorg/eclipse/swt/graphics/Color;", false);
			// invokespecial calls Composite.setBackground directly, bypassing any setBackground
			// override on Group.
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "setBackground", "(Lorg/eclipse/swt/graphics/Color;)V", false);
			mv.visitLabel(l3);
			mv.visitLineNumber(111, l3);
			// l3 is reached by three jumps and by fall-through, so a full frame is declared:
			// locals this, parent and style, with an empty stack.
			mv.visitFrame(Opcodes.F_FULL, 3, new Object[] {"org/eclipse/swt/widgets/Group", "org/eclipse/swt/widgets/Composite", Opcodes.INTEGER}, 0, new Object[0]);
			mv.visitInsn(RETURN);									
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Group;", null, l0, l6, 0);
			mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l6, 1);
			mv.visitLocalVariable("style", "I", null, l0, l6, 2);
			// A max stack of 3 comes from this, parent and the checked style, all held before the
			// super constructor call.
			mv.visitMaxs(3, 3);
			mv.visitEnd();			
		}
	}
	
	@Override
	protected boolean removeMethod(ClassNode wovenClass, String name, String descr) {
		// Matches by name and descriptor and returns true only when a method was removed, which
		// weave uses to decide whether to emit the replacement.
		MethodNode mn = findMethod(wovenClass, name, descr);
		if( mn != null ) {
			wovenClass.methods.remove(mn);
			return true;
		}
		return false;
	}

}

/*
 * Makes JavaScriptStackFrame implement IDropToFrame by adding the interface and generating
 * canDropToFrame and dropToFrame with ASM. Both generated methods forward to the frame's wrapped
 * stackFrame field. weave adds the interface first, then each method, and each method generator
 * skips itself if a method of that name already exists.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

@SuppressWarnings("nls")
public class JavaScriptStackFrameDropToFramePatch extends AbstractPatch {

	@Override
	protected void weave(ClassNode wovenClass) {
		// A class that already lists the interface gets neither method, which also keeps the
		// interface from being added twice.
		if(wovenClass.interfaces.contains("org/eclipse/debug/core/model/IDropToFrame"))
			return;
				
		wovenClass.interfaces.add("org/eclipse/debug/core/model/IDropToFrame");
		
		addCanDropToFrame(wovenClass);
		addDropToFrame(wovenClass);
	}

	/**
	 * Adds canDropToFrame(), delegating to the wrapped stack frame when it supports IDropToFrame.
	 */
	private void addCanDropToFrame(ClassNode wovenClass) {
		
		// The match is by name only, so an existing canDropToFrame with any descriptor blocks
		// generation.
		for(Object o : wovenClass.methods){
			MethodNode mn = (MethodNode)o;
			if(mn.name.equals("canDropToFrame"))
				return;
		}
		
		MethodVisitor mv = wovenClass.visitMethod(ACC_PUBLIC, "canDropToFrame", "()Z", null, null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(390, l0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/debug/internal/core/model/JavaScriptStackFrame", "stackFrame", "Lorg/eclipse/wst/jsdt/debug/core/jsdi/StackFrame;");
		mv.visitTypeInsn(INSTANCEOF, "org/eclipse/debug/core/model/IDropToFrame");
		Label l1 = new Label();
		// instanceof also yields false for a null stackFrame, so a frame with no wrapped frame
		// reports false.
		mv.visitJumpInsn(IFEQ, l1);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(391, l2);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/debug/internal/core/model/JavaScriptStackFrame", "stackFrame", "Lorg/eclipse/wst/jsdt/debug/core/jsdi/StackFrame;");
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/debug/core/model/IDropToFrame");
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/debug/core/model/IDropToFrame", "canDropToFrame", "()Z",true);
		// Both tests fall through to l1, which returns false. Together they act as a short-circuit
		// "instanceof && canDropToFrame()".
		mv.visitJumpInsn(IFEQ, l1);
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(390, l3);
		mv.visitInsn(ICONST_1);
		mv.visitInsn(IRETURN);
		mv.visitLabel(l1);
		mv.visitInsn(ICONST_0);
		mv.visitInsn(IRETURN);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/debug/internal/core/model/JavaScriptStackFrame;", null, l0, l4, 0);
		// No more than one value is ever on the stack, and the only local is this.
		mv.visitMaxs(1, 1);
		mv.visitEnd();
		
	}

	/**
	 * Adds dropToFrame(), delegating to the wrapped stack frame.
	 */
	private void addDropToFrame(ClassNode wovenClass) {
		
		// As with canDropToFrame, an existing method named dropToFrame stops generation.
		for(Object o : wovenClass.methods){
			MethodNode mn = (MethodNode)o;
			if(mn.name.equals("dropToFrame"))
				return;
		}
		
		// DebugException is declared in the generated method's throws clause.
		MethodVisitor mv = wovenClass.visitMethod(ACC_PUBLIC, "dropToFrame", "()V", null, new String[] { "org/eclipse/debug/core/DebugException" });
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(395, l0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/debug/internal/core/model/JavaScriptStackFrame", "stackFrame", "Lorg/eclipse/wst/jsdt/debug/core/jsdi/StackFrame;");
		// The cast is unchecked here and throws ClassCastException when the wrapped frame does not
		// implement IDropToFrame, the case in which canDropToFrame reports false.
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/debug/core/model/IDropToFrame");
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/debug/core/model/IDropToFrame", "dropToFrame", "()V",true);
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(396, l1);
		mv.visitInsn(RETURN);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/debug/internal/core/model/JavaScriptStackFrame;", null, l0, l2, 0);
		mv.visitMaxs(1, 1);
		mv.visitEnd();
		
	}

}

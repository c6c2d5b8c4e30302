/*
 * Patches DeltaProcessor.isAffectedBy(IResourceDelta) so that a static check in
 * DeltaProcessorHelper runs first. The original body is renamed to _isAffectedBy, and a new
 * private isAffectedBy returns false whenever the helper returns false; otherwise it returns the
 * original's result. getCommonSuperClass answers two fixed type pairs and returns Object for
 * everything else.
 */
package com.privavik.eclipse.code.core.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class DeltaProcessorExclusionWeaver extends AbstractWeaverExtension {
	@Override
	protected void weave(ClassNode clazz) {
		// An existing _isAffectedBy means the class is already woven, so weaving stops instead of
		// adding a duplicate method.
		MethodNode existing = findMethod(clazz, "_isAffectedBy", "(Lorg/eclipse/core/resources/IResourceDelta;)Z");
		if( existing != null ) { //Already done.
			return;
		}
		MethodNode createEmptyAreaNode = findMethod(clazz, "isAffectedBy", "(Lorg/eclipse/core/resources/IResourceDelta;)Z");
		if( createEmptyAreaNode != null ) {
			// Only the name changes here; the original access flags are kept.
			createEmptyAreaNode.name = "_isAffectedBy";
			MethodVisitor mv = clazz.visitMethod(Opcodes.ACC_PRIVATE, "isAffectedBy", "(Lorg/eclipse/core/resources/IResourceDelta;)Z", null, null);
			mv.visitCode();
			Label label0 = new Label();
			mv.visitLabel(label0);
			mv.visitLineNumber(1431, label0);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/internal/core/DeltaProcessorHelper" , "isAffectedBy", "(Lorg/eclipse/core/resources/IResourceDelta;)Z", false);
			Label label1 = new Label();
			// IFNE jumps when the helper returns true. For example, if the helper returns false,
			// control falls through and the method returns 0 without running the original.
			mv.visitJumpInsn(Opcodes.IFNE, label1);
			Label label2 = new Label();
			mv.visitLabel(label2);
			mv.visitLineNumber(1432, label2);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitInsn(Opcodes.IRETURN);
			mv.visitLabel(label1);
			mv.visitLineNumber(1434, label1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/wst/jsdt/internal/core/DeltaProcessor", "_isAffectedBy", "(Lorg/eclipse/core/resources/IResourceDelta;)Z", false);
			mv.visitInsn(Opcodes.IRETURN);
			Label label3 = new Label();
			mv.visitLabel(label3);
			mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/core/DeltaProcessor;", null, label0, label3, 0);
			mv.visitLocalVariable("rootDelta", "Lorg/eclipse/core/resources/IResourceDelta;", null, label0, label3, 1);
			// The max stack is 2, for this plus the delta; the max locals is 2, for the same two
			// values.
			mv.visitMaxs(2, 2);
			mv.visitEnd();
		}
	}
	
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// The pairs match only in the order given. For example, the reverse order
		// (IJavaScriptProject, JavaProject) falls through to java/lang/Object.
		if("org/eclipse/wst/jsdt/internal/core/Openable".equals(type1) && "org/eclipse/wst/jsdt/internal/core/JavaProject".equals(type2)) {
			return "org/eclipse/wst/jsdt/internal/core/Openable";
		}
		if("org/eclipse/wst/jsdt/internal/core/JavaProject".equals(type1) && "org/eclipse/wst/jsdt/core/IJavaScriptProject".equals(type2)) {
			return "org/eclipse/wst/jsdt/core/IJavaScriptProject";
		}
		return "java/lang/Object";
	}
}

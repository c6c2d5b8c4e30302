/*
 * Replaces CPListElement.getChildren() with generated bytecode that picks the attribute keys
 * passed to the private getFilteredChildren based on fEntryKind. When the kind equals 2, three
 * keys are passed: combineaccessrules, javadoc_location and accessrules. Any other kind gets
 * accessrules and javadoc_location. Failure to remove the old method leaves the class alone and
 * returns false.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * This replaces getChildren() with a version whose children of source
 * entries are filtered to "combineaccessrules", "javadoc_location" and
 * "accessrules", and of other entries to "accessrules" and "javadoc_location".
 */
public class SrcPathIntegrationCPListElementPatch extends AbstractPatch {

	/**
	 * Returns true whenever the old method was removed, because the replacement is then always
	 * added.
	 */
	@Override
	protected boolean weave(ClassNode wovenClass) {
		// first, remove old method
		if (!removeMethod(
				wovenClass,
				"getChildren",
				"()[Ljava/lang/Object;")) {
			// Without removal a second getChildren with the same descriptor would be added, so
			// weaving stops here.
			return false;
		}
		MethodVisitor mv = wovenClass
				.visitMethod(
						Opcodes.ACC_PUBLIC,
						"getChildren",
						"()[Ljava/lang/Object;",
						null,
						null
						);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(372, l0);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/wst/jsdt/internal/ui/wizards/buildpaths/CPListElement",
					"fEntryKind", "I");
			// Compares fEntryKind with 2; any other value jumps to l1 and the two-key branch.
			mv.visitInsn(Opcodes.ICONST_2);
			Label l1 = new Label();
			mv.visitJumpInsn(Opcodes.IF_ICMPNE, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(373, l2);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			// Builds a three-element String array in place, using DUP to keep the array reference
			// on the stack after each store.
			mv.visitInsn(Opcodes.ICONST_3);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/String");
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitLdcInsn("combineaccessrules");
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitLdcInsn("javadoc_location");
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitLdcInsn("accessrules");
			mv.visitInsn(Opcodes.AASTORE);
			// INVOKESPECIAL calls the class's own getFilteredChildren without virtual dispatch;
			// its result is returned directly.
			mv.visitMethodInsn(
					Opcodes.INVOKESPECIAL,
					"org/eclipse/wst/jsdt/internal/ui/wizards/buildpaths/CPListElement",
					"getFilteredChildren",
					"([Ljava/lang/String;)[Ljava/lang/Object;",
					false);
			mv.visitInsn(Opcodes.ARETURN);
			// Reached for every kind other than 2.
			mv.visitLabel(l1);
			mv.visitLineNumber(375, l1);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/String");
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitLdcInsn("accessrules");
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitLdcInsn("javadoc_location");
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitMethodInsn(
					Opcodes.INVOKESPECIAL,
					"org/eclipse/wst/jsdt/internal/ui/wizards/buildpaths/CPListElement",
					"getFilteredChildren",
					"([Ljava/lang/String;)[Ljava/lang/Object;",
					false);
			mv.visitInsn(Opcodes.ARETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable(
					"this",
					"Lorg/eclipse/wst/jsdt/internal/ui/wizards/buildpaths/CPListElement;",
					null, l0, l3, 0);
			// Stack peaks at 5 (this, array, dup, index, string); the only local is this.
			mv.visitMaxs(5, 1);
			mv.visitEnd();

		return true;
	}

}

/*
 * Adds a public instance method getDefaultClasspathExclusionPatterns() to JavaScriptCore,
 * returning the static ClasspathEntry.EXCLUDE_NONE array. It is added only when findMethod reports
 * no method with that name and descriptor.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * This adds JavaScriptCore.getDefaultClasspathExclusionPatterns(), returning
 * ClasspathEntry.EXCLUDE_NONE, if the method is missing.
 */
public class SrcPathIntegrationJavaScriptCorePatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {
		
		MethodNode mn = findMethod(
				wovenClass,
				"getDefaultClasspathExclusionPatterns",
				"()[Lorg/eclipse/core/runtime/IPath;");
		// Null from findMethod is the only case in which the method is generated.
		if (mn == null) {

			MethodVisitor mv = wovenClass
					.visitMethod(
							Opcodes.ACC_PUBLIC,
							"getDefaultClasspathExclusionPatterns",
							"()[Lorg/eclipse/core/runtime/IPath;",
							null,
							null
							);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(4145, l0);
			// The method only reads the static field and returns it; no instance state is used.
			mv.visitFieldInsn(
					Opcodes.GETSTATIC,
					"org/eclipse/wst/jsdt/internal/core/ClasspathEntry",
					"EXCLUDE_NONE",
					"[Lorg/eclipse/core/runtime/IPath;");
			mv.visitInsn(Opcodes.ARETURN);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLocalVariable(
					"this",
					"Lorg/eclipse/wst/jsdt/core/JavaScriptCore;",
					null,
					l0, l1, 0);
			// One stack slot for the array and one local for this.
			mv.visitMaxs(1, 1);
			mv.visitEnd();
			
		}

		// Returns true whether the method was added or already present.
		return true;
	}

}

package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * This patch makes the class public
 */
public class RefreshCallHierarchyViewerPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {
		// Returns true only when the public flag is added; a class that is already public reports
		// false.
		int modCount = 0;
		// make the class public:
		if ( (wovenClass.access & Opcodes.ACC_PUBLIC) == 0) {
			// add public
			wovenClass.access = wovenClass.access + Opcodes.ACC_PUBLIC;
			modCount++;
		}

		if (modCount == 1) {
			return true;
		}
		return false;
	}

}

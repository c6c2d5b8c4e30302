/*
 * Widens members of a class from private to protected: the FilterItem inner class entry, four
 * fields and three methods named in the arrays. Each change is counted, and the total decides
 * whether the patch was newly applied, already present, or only partly possible.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InnerClassNode;
import org.objectweb.asm.tree.MethodNode;

public class QuickOutlineCustomFiltersActionGroupPatch extends AbstractPatch {

	private String[] fields = new String[] {
		"fViewer",
		"fUserDefinedPatterns",
		"fPreviousPatterns",
		"fFilterItems"
	};
	
	private String[] methods = new String[] {
		"areUserDefinedPatternsEnabled",
		"updateViewerFilters",
		"hasChanges"
	};

	protected boolean weave(final ClassNode cn)
			throws PartiallyAppliedPatchException {
		int modCount = 0;

		// make FilterItem inner class accessible
		for (final InnerClassNode inCn : cn.innerClasses) {
			if ("FilterItem".equals(inCn.innerName)
					&& (inCn.access & Opcodes.ACC_PRIVATE) != 0) {
				// The PRIVATE bit is known to be set here, so subtracting it and adding PROTECTED
				// swaps that one flag without touching the others.
				inCn.access = inCn.access - Opcodes.ACC_PRIVATE
						+ Opcodes.ACC_PROTECTED;
				modCount++;
				break;
			}
		}
		// make accessible/visible fields: fViewer, fUserDefinedPatterns,
		// fPreviousPatterns, fFilterItems
		for (final FieldNode fn : cn.fields) {
			for (final String toChange : fields) {
				if (fn.name.equals(toChange)
						&& (fn.access & Opcodes.ACC_PRIVATE) != 0) {
					fn.access = fn.access - Opcodes.ACC_PRIVATE
							+ Opcodes.ACC_PROTECTED;
					modCount++;
					break;
				}
			}
		}
		// make accessible/visible methods: areUserDefinedPatternsEnabled,
		// updateViewerFilters, hasChanges
		for (final MethodNode mn : cn.methods) {
			for (final String toChange : methods) {
				if (mn.name.equals(toChange)
						&& (mn.access & Opcodes.ACC_PRIVATE) != 0) {
					mn.access = mn.access - Opcodes.ACC_PRIVATE
							+ Opcodes.ACC_PROTECTED;
					modCount++;
					break;
				}
			}
		}
		// A complete run makes 1 + 4 + 3 = 8 changes. Zero means every member was already
		// non-private and returns false; any other count throws. Overloads that share a listed
		// name each count, so the total assumes one private method per name.
		if (modCount > 0 && modCount != fields.length + methods.length + 1) {
			throw new PartiallyAppliedPatchException();
		}
		if (modCount == fields.length + methods.length + 1) {
			return true;
		}
		return false;
	}

}

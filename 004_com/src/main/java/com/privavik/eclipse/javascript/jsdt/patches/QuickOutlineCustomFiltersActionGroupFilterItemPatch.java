/*
 * Makes a class and its fields enabled, previouslyEnabled, descriptor and id public. Each change
 * is counted so the patch can tell an unpatched class from one that is already patched or only
 * half patched.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

public class QuickOutlineCustomFiltersActionGroupFilterItemPatch
		extends AbstractPatch {

	private String[] fields = new String[] {
		"enabled",
		"previouslyEnabled",
		"descriptor",
		"id"
	};

	protected boolean weave(final ClassNode cn)
			throws PartiallyAppliedPatchException {
		int modCount = 0;

		// make class public
		if ((cn.access & Opcodes.ACC_PUBLIC) == 0) {
			cn.access++; // assumes package-private, so adding 1 makes it public
			modCount++;
		}
		// make accessible/visible fields: enabled, previouslyEnabled,
		// descriptor, id
		for (final FieldNode fn : cn.fields) {
			for (final String toChange : fields) {
				if (fn.name.equals(toChange)
						&& (fn.access & Opcodes.ACC_PUBLIC) == 0) {
					fn.access |= Opcodes.ACC_PUBLIC;
					modCount++;
					break;
				}
			}
		}
		// A full application changes the class plus all four fields, 5 changes in total. A count
		// of 0 means everything was already public and returns false; any count from 1 to 4
		// throws.
		if (modCount > 0 && modCount != fields.length + 1) {
			throw new PartiallyAppliedPatchException();
		}
		if (modCount == fields.length + 1) {
			return true;
		}
		return false;
	}

}

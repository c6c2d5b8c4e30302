/*
 * Rewrites the bytecode of updateBar(III)V so that it no longer calls the static method
 * gtk_main_iteration_do. It scans the instructions for the first static call with that name, and
 * removes both the call and the constant 0 pushed before it. weave returns true on every path,
 * including when the method or the call is absent.
 */
package com.privavik.eclipse.code.patches.swt;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class FixProgressBarEnteringUILoop extends AbstractClassPatch {

	public FixProgressBarEnteringUILoop() {
	}

	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {
		
		MethodNode method = findMethod(wovenClass, "updateBar", "(III)V");
		if (method != null) {
			AbstractInsnNode insn = method.instructions.getFirst();
			// Matching is by name only, not by owner or descriptor. insn ends as null when no such
			// static call exists.
			while (insn != null) {
				if (insn.getOpcode() == Opcodes.INVOKESTATIC) {
					MethodInsnNode mn = (MethodInsnNode) insn;
					if (mn.name.equals("gtk_main_iteration_do")) {
						break;
					}
				}
				insn = insn.getNext();
			}
			if (insn != null) {
				// drop the gtk_main_iteration_do call together with its constant argument
				if (insn.getPrevious().getOpcode() == Opcodes.ICONST_0) {
					// Only the exact pattern of a constant 0 followed by the call is removed. Any
					// other preceding instruction leaves the method unchanged.
					method.instructions.remove(insn.getPrevious());
					method.instructions.remove(insn);
					return true;
				}
			}
		}
		// The result is the same whether or not anything was removed.
		return true;
	}

}

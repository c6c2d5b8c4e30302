/*
 * Extends the static initializer of the woven class so that the Set in local slot 0 also receives
 * both template literal partition types. It scans for the LDC of "__java_character", then for the
 * first POP at or after it. The two add calls are inserted directly after that POP.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class ES6SytaxColorCompletionProposalsComputerDescr extends AbstractPatch {

	protected boolean weave(ClassNode wovenClass) {
		MethodNode method = findMethod(wovenClass, "<clinit>", "()V");
		if (method == null)
			return false;

		// Stays null unless a POP is found after the anchor.
		AbstractInsnNode insertInstNode = null;
		AbstractInsnNode currNode = method.instructions.getFirst();
		// look for LDC "__java_character"
		while (currNode != null) {
			if (currNode.getOpcode() == LDC) {
				Object cst = ((LdcInsnNode) currNode).cst;
				if ("__java_character".equals(cst)) {
					break;
				}
			}
			currNode = currNode.getNext();
		}

		// if we could not find anchor instruction, we have failed
		if (currNode == null)
			return false;

		// look for the POP that follows it
		while (currNode != null) {
			if (currNode.getOpcode() == POP) {
				insertInstNode = currNode;
				break;
			}
			currNode = currNode.getNext();
		}

		InsnList insnList = generatePatch();
		method.instructions.insert(insertInstNode, insnList);

		return true;
	}

	private InsnList generatePatch() {

		MethodNode patch = new MethodNode();
		// Local slot 0 must hold the Set at the insertion point for the interface call to work.
		patch.visitVarInsn(ALOAD, 0);
		patch.visitLdcInsn("__javascript_template_literal");
		patch.visitMethodInsn(INVOKEINTERFACE, "java/util/Set", "add", "(Ljava/lang/Object;)Z", true);
		// Set.add returns a boolean, which is popped so the stack is left as it was before the
		// inserted code.
		patch.visitInsn(POP);
		patch.visitVarInsn(ALOAD, 0);
		patch.visitLdcInsn("__javascript_template_literal_code");
		patch.visitMethodInsn(INVOKEINTERFACE, "java/util/Set", "add", "(Ljava/lang/Object;)Z", true);
		patch.visitInsn(POP);
		return patch.instructions;

	}

}

/*
 * Rewrites the bytecode of the woven class's performNewSearch()Z so that the construction of a
 * JavaSearchQuery becomes a static call to TernUIBridge.createSearchQuery taking the same
 * QuerySpecification. weave hands the method to patchPerformNewSearch and throws
 * PartiallyAppliedPatchException if either the method or the NEW instruction is missing. After the
 * rewrite, the stack holds the returned query where the constructed object would have been.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

public class JavaSearchPagePatch extends AbstractPatch {
	@Override
	protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException {
		MethodNode mn = findMethod(wovenClass, "performNewSearch", "()Z");
		if (mn == null) {
			throw new PartiallyAppliedPatchException();
		}
		if (!patchPerformNewSearch(mn)) {
			throw new PartiallyAppliedPatchException();
		}
		return true;
	}

	private boolean patchPerformNewSearch(MethodNode mn) throws PartiallyAppliedPatchException {
		AbstractInsnNode node = mn.instructions.getFirst();
		//locate "new JavaSearchQuery"
		while (node != null) {
			if (node instanceof TypeInsnNode) {
				if ("org/eclipse/wst/jsdt/internal/ui/search/JavaSearchQuery".equals(((TypeInsnNode) node).desc)) {
					break;
				}
			}
			node = node.getNext();
		}
		if (node == null) {
			return false;
		}
		AbstractInsnNode newNode = node;
		AbstractInsnNode dupNode = node.getNext();
		// Steps past the DUP and then exactly one more instruction, which is expected to push the
		// QuerySpecification argument, so that node lands on the constructor call.
		node = dupNode.getNext();
		node = node.getNext();
		//node should now be the constructor call
		if (node != null && node.getOpcode() == Opcodes.INVOKESPECIAL) {
			MethodInsnNode invokeNode = (MethodInsnNode) node;
			//replace with new call, static method, (e.g. invokestatic)
			invokeNode.setOpcode(Opcodes.INVOKESTATIC);
			invokeNode.owner = "org/eclipse/wst/jsdt/ui/TernUIBridge";
			invokeNode.name = "createSearchQuery";						
			invokeNode.desc= "(Lorg/eclipse/wst/jsdt/ui/search/QuerySpecification;)Lorg/eclipse/wst/jsdt/internal/ui/search/JavaSearchQuery;";
		}
		// The NEW and DUP are removed because the static call consumes only the argument and
		// pushes its own result. If they stayed, the uninitialized reference and its copy would be
		// left on the operand stack.
		mn.instructions.remove(newNode);
		mn.instructions.remove(dupNode);
		return true;
	}

}

package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * This makes elementDecode skip the newContainerEntry call for containers
 * whose first path segment is "org.eclipse.wst.jsdt.launching.JRE_CONTAINER",
 * "org.eclipse.wst.jsdt.launching.WebProject" or
 * "org.eclipse.wst.jsdt.launching.baseBrowserLibrary".
 */
public class SrcPathIntegrationClasspathEntryPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) {
		MethodNode mn = findMethod(
				wovenClass,
				"elementDecode",
				"(Lorg/w3c/dom/Element;Lorg/eclipse/wst/jsdt/core/IJavaScriptProject;Ljava/util/Map;)Lorg/eclipse/wst/jsdt/core/IIncludePathEntry;");
		if (mn == null) {
			// patch is not needed
			return false;
		}
		
		// Scans forward for the first static call named newContainerEntry; its owner and
		// descriptor are not checked.
		AbstractInsnNode p = mn.instructions.getFirst();
		// find the newContainerEntry call
		while (p != null) {
			if (p.getOpcode() == Opcodes.INVOKESTATIC) {
				MethodInsnNode mi = (MethodInsnNode)p;
				if (mi.name.equals("newContainerEntry")) {
					break;
				}
			}
			p = p.getNext();
		}
		
		// search backward to find a GOTO:
		while (p != null) {
			if (p.getOpcode() == Opcodes.GOTO) {
				break;
			}
			p = p.getPrevious();
		}
		if (p == null) {
			// bad weave
			return false;
		}
		JumpInsnNode ji = (JumpInsnNode)p;
		LabelNode jumpLabel = ji.label;
		
		// move to the label following the GOTO and past any line number or frame nodes after it
		p = p.getNext();
		while (p != null && !(p instanceof LabelNode)) {
			p = p.getNext();
		}
		while (p != null && p.getNext() != null && p.getNext().getOpcode() < 0) {
			p = p.getNext();
		}
		if (p == null) {
			// bad weave
			return false;
		}
		
		InsnList patch = generatePatch(jumpLabel);
		// The checks go after the label following the GOTO found above and branch to that GOTO's
		// target on a match.
		mn.instructions.insert(p, patch);
		
		return true;
	}

	private InsnList generatePatch(LabelNode jumpLabel) {
		MethodNode mv = new MethodNode();
		// Slot 9 is read as an IPath and slot 25 is overwritten with its first segment. Both
		// indices are fixed to elementDecode's local layout.
		mv.visitVarInsn(Opcodes.ALOAD, 9);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitMethodInsn(
				Opcodes.INVOKEINTERFACE,
				"org/eclipse/core/runtime/IPath",
				"segment",
				"(I)Ljava/lang/String;",
				true);
		mv.visitMethodInsn(
				Opcodes.INVOKEVIRTUAL,
				"java/lang/String",
				"toString",
				"()Ljava/lang/String;",
				false);
		mv.visitVarInsn(Opcodes.ASTORE, 25);
		mv.visitVarInsn(Opcodes.ALOAD, 25);
		mv.visitLdcInsn("org.eclipse.wst.jsdt.launching.JRE_CONTAINER");
		mv.visitMethodInsn(
				Opcodes.INVOKEVIRTUAL,
				"java/lang/String",
				"equals",
				"(Ljava/lang/Object;)Z",
				false);
		// Each match jumps to the GOTO target; only a name equal to none of the three falls
		// through.
		mv.visitJumpInsn(Opcodes.IFNE, jumpLabel.getLabel());
		mv.visitVarInsn(Opcodes.ALOAD, 25);
		mv.visitLdcInsn("org.eclipse.wst.jsdt.launching.WebProject");
		mv.visitMethodInsn(
				Opcodes.INVOKEVIRTUAL,
				"java/lang/String",
				"equals",
				"(Ljava/lang/Object;)Z",
				false);
		mv.visitJumpInsn(Opcodes.IFNE, jumpLabel.getLabel());
		mv.visitVarInsn(Opcodes.ALOAD, 25);
		mv.visitLdcInsn("org.eclipse.wst.jsdt.launching.baseBrowserLibrary");
		mv.visitMethodInsn(
				Opcodes.INVOKEVIRTUAL,
				"java/lang/String",
				"equals",
				"(Ljava/lang/Object;)Z",
				false);
		mv.visitJumpInsn(Opcodes.IFNE, jumpLabel.getLabel());
		
		return mv.instructions;
	}

}

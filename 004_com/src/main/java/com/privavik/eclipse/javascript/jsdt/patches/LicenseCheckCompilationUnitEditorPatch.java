/*
 * Patches createActions()V so that the TextOperationAction built after the
 * configureToggleCommentAction call comes from TernUIBridge.createFormatAction instead. The
 * instructions from that NEW up to, but not including, the next ASTORE are deleted, and the bridge
 * call is inserted before that ASTORE. The ASTORE therefore stores the returned action in the same
 * local. When the method or either anchor is missing, weave returns false before changing
 * anything. When no ASTORE follows, it throws, because instructions are already gone by then.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

public class LicenseCheckCompilationUnitEditorPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException {
		MethodNode m = findMethod(wovenClass, "createActions", "()V");
		if (m == null) {
			return false;
		}
		AbstractInsnNode node = m.instructions.getFirst();
		while (node != null) {
			if ((node.getOpcode() == Opcodes.INVOKESPECIAL) && 
				(((MethodInsnNode)node).name.equals("configureToggleCommentAction"))) {
				break;
			}
			node = node.getNext();
		}
		if (node == null) {
			return false;
		}
		// The search starts at the configureToggleCommentAction call, so a TextOperationAction
		// created earlier in the method is never matched.
		while (node != null) {
			if (node.getOpcode() == Opcodes.NEW) {
				if (((TypeInsnNode)node).desc.equals("org/eclipse/ui/texteditor/TextOperationAction")) {
					break;
				}
			}
			node = node.getNext();
		}
		if (node == null) {
			return false;
		}
		// drop the original action construction up to the store into the local
		while (node != null) {
			if (node.getOpcode() == Opcodes.ASTORE) {
				break;
			}
			AbstractInsnNode next = node.getNext();
			m.instructions.remove(node);
			node = next;
		}
		if (node == null) {
			throw new PartiallyAppliedPatchException();
		}
		m.instructions.insertBefore(node, createPatch());
		return true;
	}

	private InsnList createPatch() {
		// The MethodNode serves only as an instruction buffer. Its visit calls append to
		// instructions, which is returned for insertion. The sequence consumes this and the bundle
		// and leaves one TextEditorAction on the stack for the ASTORE.
		MethodNode mv = new MethodNode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditorMessages", "getBundleForConstructedKeys", "()Ljava/util/ResourceBundle;", false);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/ui/TernUIBridge", "createFormatAction", "(Lorg/eclipse/ui/texteditor/ITextEditor;Ljava/util/ResourceBundle;)Lorg/eclipse/ui/texteditor/TextEditorAction;", false);
		return mv.instructions;
	}
}

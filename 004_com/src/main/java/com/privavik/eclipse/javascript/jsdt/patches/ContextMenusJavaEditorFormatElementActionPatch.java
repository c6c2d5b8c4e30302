/*
 * Adds a setText("Format Element") call to the FormatElementAction constructor that takes a
 * JavaEditor. The instructions built by createPatch are placed before the constructor's return by
 * the inherited insertBeforeReturn, so the label is set after the rest of construction.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

public class ContextMenusJavaEditorFormatElementActionPatch extends
		AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) 
	{
		MethodNode mn = findMethod(wovenClass, "<init>", 
				"(Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;)V");
		if (mn != null)
		{
			return insertBeforeReturn(mn.instructions, createPatch());
		}
		return false;
	}

	/**
	 * A scratch MethodNode serves only as a visitor that collects three instructions: load this,
	 * push the string, and call setText.
	 */
	private InsnList createPatch() {
		MethodNode mv = new MethodNode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitLdcInsn("Format Element");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$FormatElementAction",
				"setText", "(Ljava/lang/String;)V", false);
		return mv.instructions;
	}

}

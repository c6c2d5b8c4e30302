/*
 * Patches the plugin class's getJavaEditorTextHoverDescriptors method so that, once the hover
 * descriptors are sorted, the descriptor with the debug variable value hover id is moved to index
 * 0. weave scans the method's bytecode for the ConfigurationElementSorter.sort call and inserts a
 * call to moveDebugVarValueHoverToFront just after it. createMoveDebugVarValueMethod then
 * generates that private helper with ASM. The helper shifts earlier entries of
 * fJavaEditorTextHoverDescriptors up one slot, so every other descriptor keeps its relative order.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class JavaScriptPluginDebugVarValueHoverPriorityPatch extends
		AbstractPatch {

	@Override
	protected void weave(ClassNode wovenClass) {
		for(Object o : wovenClass.methods){
			MethodNode mn = (MethodNode)o;
			// Both the break for a missing sort call and the break after patching end the outer
			// loop, so only the first method with this name is ever looked at.
			if(!mn.name.equals("getJavaEditorTextHoverDescriptors"))
				continue;
			
			AbstractInsnNode sortCall = mn.instructions.getFirst();

			// Linear forward scan that skips non-call nodes and calls with another name or owner,
			// stopping at the first sort call on ConfigurationElementSorter.
			while(sortCall != null){
				if(!(sortCall instanceof MethodInsnNode)){
					sortCall = sortCall.getNext();
					continue;
				}
				
				if(((MethodInsnNode)sortCall).name.equals("sort") && 
						((MethodInsnNode)sortCall).owner.equals("org/eclipse/ui/texteditor/ConfigurationElementSorter"))
					break;

				sortCall = sortCall.getNext();
			}

			// With no sort call the method gets no inserted call and the class gets no helper
			// method, so the class is left unchanged.
			if(sortCall == null)
				break;
			
			// call moveDebugVarValueHoverToFront() right after the descriptors are sorted
			InsnList list = new InsnList();
			// The fresh label and line-number entry give the inserted call its own debug line.
			LabelNode insertLabel = new LabelNode();
			list.add(insertLabel);
			list.add(new LineNumberNode(690, insertLabel));
			// The helper is a private instance method, so it is invoked with invokespecial on
			// local 0, which holds this only in an instance method.
			list.add(new VarInsnNode(Opcodes.ALOAD, 0));			
			list.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "org/eclipse/wst/jsdt/internal/ui/JavaScriptPlugin", "moveDebugVarValueHoverToFront", "()V",false));
			
			// Inserting after the sort call means the sort cannot reorder the descriptors again
			// once the hover has been moved.
			mn.instructions.insert(sortCall, list);
		
			createMoveDebugVarValueMethod(wovenClass);
			
			break;
		}		
	}

	/**
	 * Adds a private method that moves the debug variable value hover descriptor
	 * to the front of fJavaEditorTextHoverDescriptors, unless the method already exists.
	 */
	private void createMoveDebugVarValueMethod(ClassNode wovenClass) {
		// The check is by name only, so an existing method of that name with any descriptor stops
		// generation.
		for(Object o : wovenClass.methods){
			MethodNode mn = (MethodNode)o;
			if(mn.name.equals("moveDebugVarValueHoverToFront"))
				return;
		}
		
		MethodVisitor mv = wovenClass.visitMethod(ACC_PRIVATE, "moveDebugVarValueHoverToFront", "()V", null, null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(709, l0);
		// Local 1 is i, the outer index, scanned while i <= length - 1.
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, 1);
		Label l1 = new Label();
		mv.visitLabel(l1);
		Label l2 = new Label();
		// Jumping straight to the loop test at l2 means an empty array (0 <= -1 is false) returns
		// without reading any element.
		mv.visitJumpInsn(GOTO, l2);
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(710, l3);
		mv.visitFrame(Opcodes.F_APPEND,1, new Object[] {Opcodes.INTEGER}, 0, null);
		// The literal is the receiver of equals, so a descriptor whose getId() returns null does
		// not match and nothing throws.
		mv.visitLdcInsn("org.eclipse.wst.jsdt.debug.ui.variable.value.hover");
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/ui/JavaScriptPlugin", "fJavaEditorTextHoverDescriptors", "[Lorg/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor;");
		mv.visitVarInsn(Opcodes.ILOAD, 1);
		mv.visitInsn(Opcodes.AALOAD);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor", "getId", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label l4 = new Label();
		// A non-matching id jumps to l4, which increments i and tests again.
		mv.visitJumpInsn(Opcodes.IFEQ, l4);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(711, l5);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/internal/ui/JavaScriptPlugin", "fJavaEditorTextHoverDescriptors", "[Lorg/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor;");
		mv.visitVarInsn(Opcodes.ILOAD, 1);
		mv.visitInsn(Opcodes.AALOAD);
		// Local 2 saves the matching descriptor before the shift overwrites its slot.
		mv.visitVarInsn(Opcodes.ASTORE, 2);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(712, l6);
		mv.visitVarInsn(Opcodes.ILOAD, 1);
		mv.visitVarInsn(Opcodes.ISTORE, 3);
		Label l7 = new Label();
		mv.visitLabel(l7);
		Label l8 = new Label();
		mv.visitJumpInsn(Opcodes.GOTO, l8);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLineNumber(713, l9);
		mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] {"org/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor", Opcodes.INTEGER}, 0, null);
		// Shift step arr[j] = arr[j-1], repeated while j > 0. For [A,B,H,C] with H at index 2, j=2
		// gives [A,B,B,C] and j=1 gives [A,A,B,C].
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/internal/ui/JavaScriptPlugin", "fJavaEditorTextHoverDescriptors", "[Lorg/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor;");
		mv.visitVarInsn(Opcodes.ILOAD, 3);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/internal/ui/JavaScriptPlugin", "fJavaEditorTextHoverDescriptors", "[Lorg/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor;");
		mv.visitVarInsn(Opcodes.ILOAD, 3);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitInsn(Opcodes.ISUB);
		mv.visitInsn(Opcodes.AALOAD);
		mv.visitInsn(Opcodes.AASTORE);
		Label l10 = new Label();
		mv.visitLabel(l10);
		mv.visitLineNumber(712, l10);
		mv.visitIincInsn(3, -1);
		mv.visitLabel(l8);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(Opcodes.ILOAD, 3);
		// When the match is already at index 0, j starts at 0 and the shift body never runs.
		mv.visitJumpInsn(Opcodes.IFGT, l9);
		Label l11 = new Label();
		mv.visitLabel(l11);
		mv.visitLineNumber(714, l11);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/internal/ui/JavaScriptPlugin", "fJavaEditorTextHoverDescriptors", "[Lorg/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor;");
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitVarInsn(Opcodes.ALOAD, 2);
		// The saved descriptor goes into slot 0, turning [A,A,B,C] into [H,A,B,C].
		mv.visitInsn(Opcodes.AASTORE);
		Label l12 = new Label();
		mv.visitLabel(l12);
		mv.visitLineNumber(715, l12);
		Label l13 = new Label();
		// Returning after the first match leaves any later descriptor with the same id where it
		// is.
		mv.visitJumpInsn(Opcodes.GOTO, l13);
		mv.visitLabel(l4);
		mv.visitLineNumber(709, l4);
		mv.visitFrame(Opcodes.F_CHOP,2, null, 0, null);
		mv.visitIincInsn(1, 1);
		mv.visitLabel(l2);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(Opcodes.ILOAD, 1);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/internal/ui/JavaScriptPlugin", "fJavaEditorTextHoverDescriptors", "[Lorg/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor;");
		mv.visitInsn(Opcodes.ARRAYLENGTH);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitInsn(Opcodes.ISUB);
		// The outer loop runs while i <= length - 1. If the id is absent, every index fails the
		// test and the array is left untouched.
		mv.visitJumpInsn(Opcodes.IF_ICMPLE, l3);
		mv.visitLabel(l13);
		mv.visitLineNumber(718, l13);
		mv.visitFrame(Opcodes.F_CHOP,1, null, 0, null);
		mv.visitInsn(Opcodes.RETURN);
		Label l14 = new Label();
		mv.visitLabel(l14);
		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/ui/JavaScriptPlugin;", null, l0, l14, 0);
		mv.visitLocalVariable("i", "I", null, l1, l13, 1);
		mv.visitLocalVariable("hoverDescriptor", "Lorg/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverDescriptor;", null, l6, l4, 2);
		mv.visitLocalVariable("j", "I", null, l7, l11, 3);
		// The shift step pushes five values before its AASTORE (arr, j, arr, j, 1), and the locals
		// are this, i, hoverDescriptor and j.
		mv.visitMaxs(5, 4);
		mv.visitEnd();


	}

}

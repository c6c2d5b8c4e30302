/*
 * Rewrites OpenCallHierarchyAction.run(ITextSelection) so the call hierarchy roots come from
 * TernUIBridge.getCallHierarchyRootsAt. The bridge is given the editor input, the editor's
 * document, and the selection's offset and length. The new body returns early when
 * ActionUtil.isProcessable rejects the input or when the bridge returns null. Otherwise it turns
 * the list into an IJavaScriptElement array and passes that to run(IJavaScriptElement[]). The old
 * method is removed before the new one is visited in, and weave returns false if the old method
 * was missing.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * Change OpenCallHierarchyAction.run(ITextSelection selection)
 * to include call to TernUIBridge.getCallHierarchyRootsAt(...)
 */
public class CallHierarchySupportOpenCallHierarchyActionPatch extends
		AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) 
	{
		// The old run must be gone before a method with the same name and descriptor is added.
		if(!removeMethod(wovenClass, "run", "(Lorg/eclipse/jface/text/ITextSelection;)V"))
		{
			return false;
		}
		// The replacement keeps public access, the same name and the same descriptor, so existing
		// call sites still link to it.
		MethodVisitor mv = wovenClass.visitMethod(Opcodes.ACC_PUBLIC, 
				"run", 
				"(Lorg/eclipse/jface/text/ITextSelection;)V", 
				null, null);
		
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(124, l0);
		// Local 2 (input) is set to SelectionConverter.getInput(fEditor) and reused for both the
		// check and the bridge call.
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/internal/ui/callhierarchy/OpenCallHierarchyAction", 
				"fEditor", "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;");
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/internal/ui/actions/SelectionConverter", 
				"getInput", "(Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;)Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;", false);
		mv.visitVarInsn(Opcodes.ASTORE, 2);
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(125, l1);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/callhierarchy/OpenCallHierarchyAction", 
				"getShell", "()Lorg/eclipse/swt/widgets/Shell;", false);
		mv.visitVarInsn(Opcodes.ALOAD, 2);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/internal/ui/actions/ActionUtil", 
				"isProcessable", "(Lorg/eclipse/swt/widgets/Shell;Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;)Z", false);
		Label l2 = new Label();
		// IFNE jumps to l2 when isProcessable returns true; a false result falls through to the
		// bare RETURN.
		mv.visitJumpInsn(Opcodes.IFNE, l2);
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(126, l3);
		mv.visitInsn(Opcodes.RETURN);
		mv.visitLabel(l2);
		mv.visitLineNumber(129, l2);
		// Arguments are pushed in the bridge's parameter order: input, the document from fEditor's
		// viewer, then the selection offset and length.
		mv.visitVarInsn(Opcodes.ALOAD, 2);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/internal/ui/callhierarchy/OpenCallHierarchyAction", 
				"fEditor", "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor", 
				"getViewer", "()Lorg/eclipse/jface/text/source/ISourceViewer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/jface/text/source/ISourceViewer", 
				"getDocument", "()Lorg/eclipse/jface/text/IDocument;", true);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(130, l4);
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/jface/text/ITextSelection", 
				"getOffset", "()I", true);
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/jface/text/ITextSelection", 
				"getLength", "()I", true);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(128, l5);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/ui/TernUIBridge", 
				"getCallHierarchyRootsAt", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;Lorg/eclipse/jface/text/IDocument;II)Ljava/util/List;", false);
		// Local 3 (elements) holds the bridge's list of roots.
		mv.visitVarInsn(Opcodes.ASTORE, 3);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(132, l6);
		mv.visitVarInsn(Opcodes.ALOAD, 3);
		Label l7 = new Label();
		// A null list ends the method without calling run(IJavaScriptElement[]). An empty list
		// passes this check and reaches run as a zero-length array.
		mv.visitJumpInsn(Opcodes.IFNONNULL, l7);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(133, l8);
		mv.visitInsn(Opcodes.RETURN);
		mv.visitLabel(l7);
		mv.visitLineNumber(135, l7);
		// Builds elements.toArray(new IJavaScriptElement[elements.size()]). For example, a
		// 2-element list gives a length-2 array, which toArray fills and returns.
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitVarInsn(Opcodes.ALOAD, 3);
		mv.visitVarInsn(Opcodes.ALOAD, 3);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", 
				"size", "()I", true);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "org/eclipse/wst/jsdt/core/IJavaScriptElement");
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", 
				"toArray", "([Ljava/lang/Object;)[Ljava/lang/Object;", true);
		// The toArray descriptor returns Object[], so CHECKCAST restores the IJavaScriptElement[]
		// type that run expects.
		mv.visitTypeInsn(Opcodes.CHECKCAST, 
				"[Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/callhierarchy/OpenCallHierarchyAction", 
				"run", "([Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;)V", false);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLineNumber(136, l9);
		mv.visitInsn(Opcodes.RETURN);
		Label l10 = new Label();
		mv.visitLabel(l10);
		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/ui/callhierarchy/OpenCallHierarchyAction;", null, l0, l10, 0);
		mv.visitLocalVariable("selection", "Lorg/eclipse/jface/text/ITextSelection;", null, l0, l10, 1);
		mv.visitLocalVariable("input", "Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;", null, l1, l10, 2);
		// The signature argument records the generic type List<IJavaScriptElement> for debuggers
		// only.
		mv.visitLocalVariable("elements", "Ljava/util/List;",  "Ljava/util/List<Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;>;", l6, l10, 3);
		// The max stack of 4 is reached twice: with input, document, offset and length before the
		// bridge call, and with this, list, list and array before toArray. The 4 locals are this,
		// selection, input and elements.
		mv.visitMaxs(4, 4);
		mv.visitEnd();
		return true;
	}

}

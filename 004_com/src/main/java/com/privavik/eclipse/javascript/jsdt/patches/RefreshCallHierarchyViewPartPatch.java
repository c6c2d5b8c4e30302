/*
 * Makes the fLocationViewer and fCallHierarchyViewer fields of the call hierarchy view part
 * protected instead of private. Then swaps its no-argument fillActionBars for generated bytecode.
 * The generated body gets the part's action bars and lets fActionGroups fill them. It then adds
 * the refresh action, the cancel-search action, every toggle-call-mode action and the history
 * drop-down action to the tool bar, in that order. Each widened field and the replaced method add
 * one to modCount, so a full application counts 3; any other nonzero count raises
 * PartiallyAppliedPatchException.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

/**
 * Makes the viewer fields of the Call Hierarchy view part protected and
 * re-creates the fillActionBars method that populates its tool bar.
 */
public class RefreshCallHierarchyViewPartPatch extends AbstractPatch {

	/**
	 * Each name matched on a private field adds one to the expected total checked at the end of
	 * weave.
	 */
	private String[] fields = new String[]{
		"fLocationViewer",
		"fCallHierarchyViewer"
	};
	
	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {
		// Counts field changes plus the method replacement.
		int modCount = 0;
		// change the private fields to protected:
		for (FieldNode field : wovenClass.fields) {
			for (String toChange: fields) {
				// A field already lacking the private bit is left as is and not counted.
				if (field.name.equals(toChange)) {
					// private -> protected
					if ( (field.access & Opcodes.ACC_PRIVATE) != 0) {
						// Subtracting is sound only because the bit was just checked as set: for
						// example, access 0x0002 (private) becomes 0x0004 (protected).
						field.access -= Opcodes.ACC_PRIVATE;
						field.access += Opcodes.ACC_PROTECTED;
						modCount++;
						// Once a field has matched one name, its remaining names are not checked.
						break;
					}
				}
			}
		}

		// The old method must go before the new one is added, or the class would hold two methods
		// with the same name and descriptor; if removal is reported as failed, weave returns
		// false.
		if (! removeMethod(
				wovenClass,
				"fillActionBars",
				"()V")
				) {
			// failed to remove fillActionBars
			return false;
		}
		{
			// The replacement stays private and declares no exceptions.
			MethodVisitor mv = wovenClass
					.visitMethod(
							Opcodes.ACC_PRIVATE,
							"fillActionBars",
							"()V",
							null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(800, l0);
			// Stores the action bars in slot 1 and their tool bar manager in slot 2; later steps
			// reuse both.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(
					Opcodes.INVOKESPECIAL,
					"org/eclipse/wst/jsdt/internal/ui/callhierarchy/CallHierarchyViewPart",
					"getActionBars",
					"()Lorg/eclipse/ui/IActionBars;",
					false);
			mv.visitVarInsn(Opcodes.ASTORE, 1);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(801, l1);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(
					Opcodes.INVOKEINTERFACE,
					"org/eclipse/ui/IActionBars",
					"getToolBarManager",
					"()Lorg/eclipse/jface/action/IToolBarManager;",
					true);
			mv.visitVarInsn(Opcodes.ASTORE, 2);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(803, l2);
			// Lets the composite action group contribute to the action bars before the single tool
			// bar actions are added.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/wst/jsdt/internal/ui/callhierarchy/CallHierarchyViewPart",
					"fActionGroups",
					"Lorg/eclipse/wst/jsdt/internal/ui/actions/CompositeActionGroup;");
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(
					Opcodes.INVOKEVIRTUAL,
					"org/eclipse/wst/jsdt/internal/ui/actions/CompositeActionGroup",
					"fillActionBars",
					"(Lorg/eclipse/ui/IActionBars;)V",
					false);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(805, l3);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/wst/jsdt/internal/ui/callhierarchy/CallHierarchyViewPart",
					"fRefreshAction",
					"Lorg/eclipse/wst/jsdt/internal/ui/callhierarchy/RefreshAction;");
			mv.visitMethodInsn(
					Opcodes.INVOKEINTERFACE,
					"org/eclipse/jface/action/IToolBarManager",
					"add",
					"(Lorg/eclipse/jface/action/IAction;)V",
					true);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(806, l4);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/wst/jsdt/internal/ui/callhierarchy/CallHierarchyViewPart",
					"fCancelSearchAction",
					"Lorg/eclipse/wst/jsdt/internal/ui/callhierarchy/CancelSearchAction;");
			mv.visitMethodInsn(
					Opcodes.INVOKEINTERFACE,
					"org/eclipse/jface/action/IToolBarManager",
					"add",
					"(Lorg/eclipse/jface/action/IAction;)V",
					true);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(807, l5);
			// Slot 3 holds the loop index starting at 0, and control jumps straight to the test at
			// l7. As a result, an empty fToggleCallModeActions array adds nothing.
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, 3);
			Label l6 = new Label();
			mv.visitLabel(l6);
			Label l7 = new Label();
			mv.visitJumpInsn(Opcodes.GOTO, l7);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(808, l8);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/wst/jsdt/internal/ui/callhierarchy/CallHierarchyViewPart",
					"fToggleCallModeActions",
					"[Lorg/eclipse/wst/jsdt/internal/ui/callhierarchy/ToggleCallModeAction;");
			mv.visitVarInsn(Opcodes.ILOAD, 3);
			mv.visitInsn(Opcodes.AALOAD);
			mv.visitMethodInsn(
					Opcodes.INVOKEINTERFACE,
					"org/eclipse/jface/action/IToolBarManager",
					"add",
					"(Lorg/eclipse/jface/action/IAction;)V",
					true);
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(807, l9);
			// Increments the index by 1 after each action is added.
			mv.visitIincInsn(3, 1);
			mv.visitLabel(l7);
			mv.visitVarInsn(Opcodes.ILOAD, 3);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/wst/jsdt/internal/ui/callhierarchy/CallHierarchyViewPart",
					"fToggleCallModeActions",
					"[Lorg/eclipse/wst/jsdt/internal/ui/callhierarchy/ToggleCallModeAction;");
			mv.visitInsn(Opcodes.ARRAYLENGTH);
			// Branches back to the body while index < array length; with 2 actions the body runs
			// for indices 0 and 1, then falls through.
			mv.visitJumpInsn(Opcodes.IF_ICMPLT, l8);
			Label l10 = new Label();
			mv.visitLabel(l10);
			mv.visitLineNumber(810, l10);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/wst/jsdt/internal/ui/callhierarchy/CallHierarchyViewPart",
					"fHistoryDropDownAction",
					"Lorg/eclipse/wst/jsdt/internal/ui/callhierarchy/HistoryDropDownAction;");
			mv.visitMethodInsn(
					Opcodes.INVOKEINTERFACE,
					"org/eclipse/jface/action/IToolBarManager",
					"add",
					"(Lorg/eclipse/jface/action/IAction;)V",
					true);
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(811, l11);
			mv.visitInsn(Opcodes.RETURN);
			Label l12 = new Label();
			mv.visitLabel(l12);
			mv.visitLocalVariable(
					"this",
					"Lorg/eclipse/wst/jsdt/internal/ui/callhierarchy/CallHierarchyViewPart;",
					null, l0, l12, 0);
			mv.visitLocalVariable(
					"actionBars",
					"Lorg/eclipse/ui/IActionBars;",
					null, l1, l12, 1);
			mv.visitLocalVariable(
					"toolBar",
					"Lorg/eclipse/jface/action/IToolBarManager;",
					null, l2, l12, 2);
			// The index is visible to debuggers only from l6 to l10, the span of the loop.
			mv.visitLocalVariable("i", "I", null, l6, l10, 3);
			// Stack peaks at 3 (tool bar, array, index); locals are this, actionBars, toolBar and
			// i.
			mv.visitMaxs(3, 4);
			modCount += 1;
		}
		
		// For example, a class whose two fields are already protected still has its method
		// replaced, giving 1, which raises the exception; an untouched class gives 3 and returns
		// true.
		if (modCount > 0) {
			if (modCount != 3) {
				throw new PartiallyAppliedPatchException();
			}
			else {
				return true;
			}
		}
		return false;
	}

}

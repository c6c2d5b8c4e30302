/*
 * Replaces two methods of TypeHierarchyLifeCycle as one unit. createTypeHierarchy builds a
 * hierarchy straight from the element treated as an IType, and elementChanged only sets a refresh
 * flag, and only when listeners are registered. Each true result from removeMethod is followed by
 * the new body and increments modCount. The final count decides the outcome: two means applied,
 * zero means false, and one throws PartiallyAppliedPatchException.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class TypeHierarchyTypeHierarchyLifeCyclePatch extends AbstractPatch {

    @Override
    protected boolean weave(ClassNode wovenClass)
            throws PartiallyAppliedPatchException {
        // Counts how many of the two replacements were emitted; it is read only at the end.
        int modCount = 0; 
    	if (removeMethod(wovenClass, "createTypeHierarchy", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;Lorg/eclipse/core/runtime/IProgressMonitor;)Lorg/eclipse/wst/jsdt/core/ITypeHierarchy;")) { //$NON-NLS-1$ //$NON-NLS-2$
    		MethodVisitor mv;
    		mv = wovenClass.visitMethod(ACC_PRIVATE, "createTypeHierarchy", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;Lorg/eclipse/core/runtime/IProgressMonitor;)Lorg/eclipse/wst/jsdt/core/ITypeHierarchy;", null, new String[] { "org/eclipse/wst/jsdt/core/JavaScriptModelException" }); //$NON-NLS-1$ //$NON-NLS-2$
    		mv.visitCode();
    		Label l0 = new Label();
    		mv.visitLabel(l0);
    		mv.visitLineNumber(120, l0);
    		mv.visitVarInsn(ALOAD, 1);
    		// CHECKCAST makes a non-IType element fail with ClassCastException; a null element
    		// passes the cast and then fails with NullPointerException on the interface call.
    		mv.visitTypeInsn(CHECKCAST, "org/eclipse/wst/jsdt/core/IType"); //$NON-NLS-1$
    		mv.visitVarInsn(ALOAD, 2);
    		// The monitor in slot 2 is passed through unchanged, and a JavaScriptModelException
    		// from newTypeHierarchy propagates, which is why it appears in the exceptions array
    		// given to visitMethod.
    		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/wst/jsdt/core/IType", "newTypeHierarchy", "(Lorg/eclipse/core/runtime/IProgressMonitor;)Lorg/eclipse/wst/jsdt/core/ITypeHierarchy;", true); //$NON-NLS-1$ //$NON-NLS-2$
    		mv.visitInsn(ARETURN);
    		Label l1 = new Label();
    		mv.visitLabel(l1);
    		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/ui/typehierarchy/TypeHierarchyLifeCycle;", null, l0, l1, 0); //$NON-NLS-1$ //$NON-NLS-2$
    		mv.visitLocalVariable("element", "Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;", null, l0, l1, 1); //$NON-NLS-1$ //$NON-NLS-2$
    		mv.visitLocalVariable("pm", "Lorg/eclipse/core/runtime/IProgressMonitor;", null, l0, l1, 2); //$NON-NLS-1$ //$NON-NLS-2$
    		mv.visitMaxs(2, 3);
    		mv.visitEnd();
    		modCount++;
        }
    	if (removeMethod(wovenClass, "elementChanged", "(Lorg/eclipse/wst/jsdt/core/ElementChangedEvent;)V")) { //$NON-NLS-1$ //$NON-NLS-2$
    		MethodVisitor mv;
    		mv = wovenClass.visitMethod(ACC_PUBLIC, "elementChanged", "(Lorg/eclipse/wst/jsdt/core/ElementChangedEvent;)V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
    		mv.visitCode();
    		Label l0 = new Label();
    		mv.visitLabel(l0);
    		mv.visitLineNumber(158, l0);
    		mv.visitVarInsn(ALOAD, 0);
    		mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/ui/typehierarchy/TypeHierarchyLifeCycle", "fChangeListeners", "Ljava/util/List;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "isEmpty", "()Z", true); //$NON-NLS-1$ //$NON-NLS-2$
    		Label l1 = new Label();
    		// isEmpty yields 1 when there are no listeners, so IFEQ jumps to the flag store only
    		// when at least one listener exists; otherwise the method returns with the field
    		// unchanged.
    		mv.visitJumpInsn(IFEQ, l1);
    		Label l2 = new Label();
    		mv.visitLabel(l2);
    		mv.visitLineNumber(159, l2);
    		mv.visitInsn(RETURN);
    		mv.visitLabel(l1);
    		mv.visitLineNumber(161, l1);
    		mv.visitVarInsn(ALOAD, 0);
    		mv.visitInsn(ICONST_1);
    		mv.visitFieldInsn(PUTFIELD, "org/eclipse/wst/jsdt/internal/ui/typehierarchy/TypeHierarchyLifeCycle", "fHierarchyRefreshNeeded", "Z"); //$NON-NLS-1$ //$NON-NLS-2$
    		Label l3 = new Label();
    		mv.visitLabel(l3);
    		mv.visitLineNumber(162, l3);
    		mv.visitInsn(RETURN);
    		Label l4 = new Label();
    		mv.visitLabel(l4);
    		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/ui/typehierarchy/TypeHierarchyLifeCycle;", null, l0, l4, 0); //$NON-NLS-1$ //$NON-NLS-2$
    		mv.visitLocalVariable("event", "Lorg/eclipse/wst/jsdt/core/ElementChangedEvent;", null, l0, l4, 1); //$NON-NLS-1$ //$NON-NLS-2$
    		mv.visitMaxs(2, 2);
    		mv.visitEnd();
    		modCount++;
    	}
    	// Replacing only one of the two methods is reported by throwing rather than by returning
    	// false.
    	if (modCount==1) throw new PartiallyAppliedPatchException();
    	if (modCount==2) return true;
    	return false;
    }

}

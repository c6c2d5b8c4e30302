/*
 * Rewrites the bytecode of the launch configurations dialog so that, once its dialog area is
 * built, its launch configuration view is passed to LaunchConfigurationsDialogSupport.hook().
 * weave() renames the existing createDialogArea to _createDialogArea and uses ASM to emit a
 * replacement with the same descriptor. The replacement makes the superclass call, runs addContent
 * and the filter label update, loads the support class through the named OSGi bundle, and calls
 * hook reflectively. The woven class therefore holds no direct reference to the support class.
 */
package com.privavik.eclipse.codetogether.idetoide.run;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class LaunchConfigurationsDialogWeaver extends AbstractClassPatch implements Opcodes {
	
	/**
	 * Returns true even when no createDialogArea with the expected descriptor exists, in which
	 * case the class is left unchanged.
	 */
	protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException {
		
		/*
		 * The generated createDialogArea() builds the dialog area as before,
		 * updates the filter label when the launch configuration view exists,
		 * and then reflectively calls LaunchConfigurationsDialogSupport.hook()
		 * with that view, ignoring any exception.
		 */
		
		MethodNode createDialogAreaMethod = findMethod(wovenClass, "createDialogArea", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;");
		if (createDialogAreaMethod != null) {
			
			/*
			 * rename the original createDialogArea() to _createDialogArea()
			 */
			
			createDialogAreaMethod.name = "_createDialogArea";
			
			/*
			 * create a new createDialogArea()
			 */
				
			MethodVisitor mv = wovenClass.visitMethod(ACC_PROTECTED, "createDialogArea", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;", null, null);
			mv.visitCode();
			
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// The try range runs from l0 to l1 and covers only the bundle lookup and the
			// reflective call. Exceptions from the superclass call, addContent or
			// updateFilterLabel still reach the caller.
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			
			Label l3 = new Label();
			mv.visitLabel(l3);
			
			// Line numbers are debug information only and do not change behaviour.
			mv.visitLineNumber(479, l3);
			
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			// INVOKESPECIAL on TitleAreaDialog calls the superclass method directly and skips this
			// class's own override. The result is cast and kept in local slot 2 as the return
			// value.
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jface/dialogs/TitleAreaDialog", "createDialogArea", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitTypeInsn(CHECKCAST, "org/eclipse/swt/widgets/Composite");
			mv.visitVarInsn(ASTORE, 2);
			
			Label l5 = new Label();
			mv.visitLabel(l5);
			
			mv.visitLineNumber(480, l5);
			
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationsDialog", "addContent", "(Lorg/eclipse/swt/widgets/Composite;)V", false);
			
			Label l6 = new Label();
			mv.visitLabel(l6);
			
			mv.visitLineNumber(481, l6);
			
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationsDialog", "fLaunchConfigurationView", 
								"Lorg/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationView;");
			// The null check guards only updateFilterLabel. Because l0 also starts the try range,
			// the hook call runs either way; with a null view, the exception raised inside hook is
			// caught by the handler.
			mv.visitJumpInsn(IFNULL, l0);
			
			Label l7 = new Label();
			mv.visitLabel(l7);
			
			mv.visitLineNumber(482, l7);
			
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationsDialog", "fLaunchConfigurationView", 
								"Lorg/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationView;");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationView", "updateFilterLabel", "()V", false);
			
			mv.visitLabel(l0);
			
			mv.visitLineNumber(486, l0);
			
			// Marks the merge point at l0, where the locals gain the Composite in slot 2 compared
			// with the method's entry frame.
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"org/eclipse/swt/widgets/Composite"}, 0, null);

			mv.visitLdcInsn("com.privavik.eclipse.codetogether.ui");
			// Platform.getBundle returns null when the bundle is not installed. The following
			// loadClass then throws NullPointerException, and the handler absorbs it.
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
			
			Label bundleLoadLabel = new Label();
			mv.visitLabel(bundleLoadLabel);
			
			mv.visitLineNumber(487, bundleLoadLabel);
			
			mv.visitLdcInsn("com.privavik.eclipse.codetogether.idetoide.run.LaunchConfigurationsDialogSupport");
			// Bundle is an interface, so the call uses INVOKEINTERFACE with the interface flag set
			// to true.
			mv.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
			
			Label loadClassLabel = new Label();
			mv.visitLabel(loadClassLabel);
			
			mv.visitLineNumber(486, loadClassLabel);
			
			mv.visitVarInsn(ASTORE, 3);
			
			Label l9 = new Label();
			mv.visitLabel(l9);
			
			mv.visitLineNumber(488, l9);
			
			mv.visitVarInsn(ALOAD, 3);
			mv.visitLdcInsn("hook");
			mv.visitInsn(ICONST_1);
			mv.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			mv.visitInsn(DUP);
			mv.visitInsn(ICONST_0);
			mv.visitLdcInsn(Type.getType("Lorg/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationView;"));
			mv.visitInsn(AASTORE);
			// Builds a one-element Class array holding LaunchConfigurationView, so the lookup is
			// getDeclaredMethod("hook", LaunchConfigurationView.class). The Method is stored in
			// slot 4.
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			
			mv.visitVarInsn(ASTORE, 4);
			
			Label l10 = new Label();
			mv.visitLabel(l10);
			
			mv.visitLineNumber(489, l10);
			
			mv.visitVarInsn(ALOAD, 4);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitInsn(ICONST_1);
			mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			mv.visitInsn(DUP);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationsDialog", "fLaunchConfigurationView", 
								"Lorg/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationView;");
			mv.visitInsn(AASTORE);
			// The class object is passed as the invoke target, which is ignored because hook is
			// static. The single argument is the dialog's view, and the null result is popped.
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			mv.visitInsn(POP);
			
			mv.visitLabel(l1);
			
			mv.visitLineNumber(490, l1);
			
			Label l11 = new Label();
			// The normal path jumps over the handler so that both paths join at l11.
			mv.visitJumpInsn(GOTO, l11);
			mv.visitLabel(l2);
			
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
			// The handler stores the caught exception in slot 3, reusing the class variable's
			// slot, and discards it.
			mv.visitVarInsn(ASTORE, 3);
			
			mv.visitLabel(l11);
			
			mv.visitLineNumber(494, l11);
			
			// At l11 only this, parent and dialogComp are live, which matches the frame recorded
			// at l0.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARETURN);
			
			Label l13 = new Label();
			mv.visitLabel(l13);
			
			mv.visitLocalVariable("this", "Lorg/eclipse/debug/internal/ui/launchConfigurations/LaunchConfigurationsDialog;", null, l3, l13, 0);
			mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l3, l13, 1);
			mv.visitLocalVariable("dialogComp", "Lorg/eclipse/swt/widgets/Composite;", null, l5, l13, 2);
			mv.visitLocalVariable("LaunchConfigurationActionsSupportClass", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l9, l1, 3);
			mv.visitLocalVariable("hookMethod", "Ljava/lang/reflect/Method;", null, l10, l1, 4);
			
			// The maximum stack of 6 is reached while building the invoke call: Method, Class,
			// array, duplicated array, index 0 and this, with this later replaced by the view.
			// Five locals cover slots 0 to 4.
			mv.visitMaxs(6, 5);
			mv.visitEnd();
			
		}
		
		
		return true;
		
	}

}

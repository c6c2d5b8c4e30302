/*
 * Rewrites the workbench page class so that creating an editor reference first runs a one-time
 * hook. weave renames the existing createEditorReferenceForPart to _createEditorReferenceForPart
 * and adds a private boolean field. It then emits a new method under the old name that checks the
 * field and reflectively calls a static startup method from another bundle. The new method ends by
 * passing the same four arguments to the renamed method. getCommonSuperClass answers super type
 * queries for the model types the emitted code mixes, returning fixed names instead of loading
 * classes.
 */
package com.privavik.eclipse.code.core.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

@SuppressWarnings("restriction")
public class WorkbenchPageWeaver extends AbstractWeaverExtension {

	/**
	 * Adds a flag field and replaces createEditorReferenceForPart with a version that, on its
	 * first call, invokes FixOpenEditorsInPerspective.startup(MApplication) and then delegates
	 * to the renamed original method.
	 */
	@Override
	protected void weave(ClassNode classNode) {
		// do not patch again within a single VM instance
		if (findMethod(classNode, "_createEditorReferenceForPart", "(Lorg/eclipse/e4/ui/model/application/ui/basic/MPart;Lorg/eclipse/ui/IEditorInput;Ljava/lang/String;Lorg/eclipse/ui/IMemento;)Lorg/eclipse/ui/internal/EditorReference;") != null) {
			return;
		}
		
		// This is an instance field that starts at false, so the hook is attempted at most once
		// per page object rather than once per VM.
		FieldVisitor fv = classNode.visitField(ACC_PRIVATE, "_updateEditorsInUse", "Z", null, null);
		fv.visitEnd();
		
		MethodNode mn = findMethod(classNode, "createEditorReferenceForPart", "(Lorg/eclipse/e4/ui/model/application/ui/basic/MPart;Lorg/eclipse/ui/IEditorInput;Ljava/lang/String;Lorg/eclipse/ui/IMemento;)Lorg/eclipse/ui/internal/EditorReference;");
		if (mn != null) {
			// rename original so we can replace it with our version
			mn.name = "_createEditorReferenceForPart";
			
			MethodVisitor mv = classNode.visitMethod(ACC_PUBLIC, "createEditorReferenceForPart", "(Lorg/eclipse/e4/ui/model/application/ui/basic/MPart;Lorg/eclipse/ui/IEditorInput;Ljava/lang/String;Lorg/eclipse/ui/IMemento;)Lorg/eclipse/ui/internal/EditorReference;", null, null);
			mv.visitCode();
			
			Label l1 = new Label();
			Label l2 = new Label();
			Label l3 = new Label();
			// The protected range runs from l1 to l2 and covers the bundle lookup, class loading,
			// method lookup and invocation; any Exception thrown there jumps to the handler at l3.
			mv.visitTryCatchBlock(l1, l2, l3, "java/lang/Exception");
			
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(1073, l4);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/ui/internal/WorkbenchPage", "_updateEditorsInUse", "Z");
			Label l5 = new Label();
			mv.visitJumpInsn(IFNE, l5);
			
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(1074, l6);
			// The flag is set before the protected range, so the hook is not retried on later
			// calls even when it throws or the bundle is missing.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitInsn(ICONST_1);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/ui/internal/WorkbenchPage", "_updateEditorsInUse", "Z");
			
			mv.visitLabel(l1);
			mv.visitLineNumber(1076, l1);
			mv.visitLdcInsn("com.privavik.eclipse.code.ui");
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
			mv.visitVarInsn(ASTORE, 5);
			
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLineNumber(1077, l7);
			mv.visitVarInsn(ALOAD, 5);
			// A null bundle jumps straight to the delegation point at l5 and skips every
			// reflection step.
			mv.visitJumpInsn(IFNULL, l5);
			
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(1078, l8);
			mv.visitVarInsn(ALOAD, 5);
			mv.visitLdcInsn("com.privavik.eclipse.code.ui.FixOpenEditorsInPerspective");
			mv.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
			mv.visitVarInsn(ASTORE, 6);
			
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(1079, l9);
			mv.visitVarInsn(ALOAD, 6);
			mv.visitLdcInsn("startup");
			mv.visitInsn(ICONST_1);
			// Builds a one-element Class array holding MApplication, so getDeclaredMethod finds
			// startup(MApplication) on the loaded class.
			mv.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			mv.visitInsn(DUP);
			mv.visitInsn(ICONST_0);
			mv.visitLdcInsn(Type.getType("Lorg/eclipse/e4/ui/model/application/MApplication;"));
			mv.visitInsn(AASTORE);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			mv.visitVarInsn(ASTORE, 7);
			
			Label l10 = new Label();
			mv.visitLabel(l10);
			mv.visitLineNumber(1080, l10);
			mv.visitVarInsn(ALOAD, 7);
			// The null receiver makes this a static call; the argument array holds this page's
			// application field, and POP discards the return value.
			mv.visitInsn(ACONST_NULL);
			mv.visitInsn(ICONST_1);
			mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			mv.visitInsn(DUP);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/ui/internal/WorkbenchPage", "application", "Lorg/eclipse/e4/ui/model/application/MApplication;");
			mv.visitInsn(AASTORE);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			mv.visitInsn(POP);
			
			mv.visitLabel(l2);
			mv.visitLineNumber(1082, l2);
			mv.visitJumpInsn(GOTO, l5);
			
			mv.visitLabel(l3);
			// At the handler the locals match the method entry and the stack holds only the caught
			// Exception, which is stored into slot 5, the slot the bundle variable used.
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
			mv.visitVarInsn(ASTORE, 5);
			
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(1083, l11);
			mv.visitVarInsn(ALOAD, 5);
			// The exception is only printed; execution then falls through to l5, so editor
			// creation still proceeds.
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Exception", "printStackTrace", "()V", false);
			
			mv.visitLabel(l5);
			mv.visitLineNumber(1086, l5);
			// Three paths reach l5: flag already set, null bundle, and the end of the try or
			// catch. All arrive with an empty stack, hence F_SAME.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitVarInsn(ALOAD, 4);
			// Slots 0 to 4 still hold this and the four parameters, so the renamed method gets the
			// caller's exact arguments and its result is returned unchanged.
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/ui/internal/WorkbenchPage", "_createEditorReferenceForPart", "(Lorg/eclipse/e4/ui/model/application/ui/basic/MPart;Lorg/eclipse/ui/IEditorInput;Ljava/lang/String;Lorg/eclipse/ui/IMemento;)Lorg/eclipse/ui/internal/EditorReference;", false);
			mv.visitInsn(ARETURN);
			
			Label l12 = new Label();
			mv.visitLabel(l12);
			mv.visitLocalVariable("this", "Lorg/eclipse/ui/internal/WorkbenchPage;", null, l4, l12, 0);
			mv.visitLocalVariable("part", "Lorg/eclipse/e4/ui/model/application/ui/basic/MPart;", null, l4, l12, 1);
			mv.visitLocalVariable("input", "Lorg/eclipse/ui/IEditorInput;", null, l4, l12, 2);
			mv.visitLocalVariable("editorId", "Ljava/lang/String;", null, l4, l12, 3);
			mv.visitLocalVariable("memento", "Lorg/eclipse/ui/IMemento;", null, l4, l12, 4);
			// e shares slot 5 with b because their label ranges do not overlap.
			mv.visitLocalVariable("b", "Lorg/osgi/framework/Bundle;", null, l7, l2, 5);
			mv.visitLocalVariable("c", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l9, l2, 6);
			mv.visitLocalVariable("m", "Ljava/lang/reflect/Method;", null, l10, l2, 7);
			mv.visitLocalVariable("e", "Ljava/lang/Exception;", null, l11, l5, 5);
			// The stack peaks at six while preparing invoke: method, null, array, duplicated
			// array, index 0 and this, which is then replaced by application. Eight locals cover
			// slots 0 to 7.
			mv.visitMaxs(6, 8);
			mv.visitEnd();						
		}
	}
	
    /**
     * Matching is exact and depends on argument order, so each ordering of a pair must be listed
     * on its own, as MPart with MPlaceholder and MPlaceholder with MPart are.
     */
    @Override
    protected String getCommonSuperClass(String type1, String type2) {
    	// these model types cannot be loaded here, so the common super class
    	// resolution is faked for the combinations that occur in the patched code.
    	if (type1.equals("org/eclipse/e4/ui/model/application/ui/advanced/MPlaceholder") && type2.equals("org/eclipse/e4/ui/model/application/ui/basic/MPart")) {
    		return "org/eclipse/e4/ui/model/application/ui/MUIElement";
    	}
    	
    	if (type1.equals("org/eclipse/e4/ui/model/application/ui/MUIElement") && type2.equals("org/eclipse/e4/ui/model/application/ui/basic/MPart")) {
    		return "org/eclipse/e4/ui/model/application/ui/MUIElement";
    	}
    	
    	if (type1.equals("org/eclipse/e4/ui/model/application/ui/advanced/MPlaceholder") && type2.equals("org/eclipse/e4/ui/model/application/ui/MElementContainer")) {
    		return "org/eclipse/e4/ui/model/application/ui/MUIElement";
    	}
    	
    	if (type1.equals("org/eclipse/e4/ui/model/application/ui/basic/MPart") && type2.equals("org/eclipse/e4/ui/model/application/ui/advanced/MPlaceholder")) {
    		return "org/eclipse/e4/ui/model/application/ui/MUIElement";
    	}
    	
    	// everything else resolves to Object without loading any class
    	return "java/lang/Object";
    }
	
}

/*
 * Weaves a private refresher field into a content provider class and replaces its
 * resourceChanged(IResourceChangeEvent) method. The new method hands each event, together with the
 * provider's viewer, to a RefreshHelper that is created on first use. The field check at the start
 * turns any later weave pass into a no-op. getCommonSuperClass returns java/lang/Object for any
 * pair of types.
 */
package com.privavik.eclipse.code.core.patches;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class FixNPMContentProvider extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode cw) {
		// already woven
		if (findField(cw, "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;") != null) {
			return;
		}
		
		// The field is added before the method swap, even when no resourceChanged method gets
		// removed, so the presence check above also stops later passes on such a class.
		FieldVisitor fv = cw.visitField(Opcodes.ACC_PRIVATE, "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;", null, null);
		fv.visitEnd();
		// A replacement is emitted only when removeMethod returns true; otherwise the class keeps
		// its own method next to the new, unused field.
		if (removeMethod(cw, "resourceChanged", "(Lorg/eclipse/core/resources/IResourceChangeEvent;)V")) {
			// replacement lazily creates a RefreshHelper and delegates the event to it
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "resourceChanged", "(Lorg/eclipse/core/resources/IResourceChangeEvent;)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(143, l0);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			// The field instructions name NpmScriptContentProvider as owner and also read its
			// viewer field, so the woven class must be that class and declare a Viewer field
			// called viewer.
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider", "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;");
			Label l1 = new Label();
			// The first event builds the helper, and every later event reuses it, because this
			// branch skips creation once the field is non-null.
			mv.visitJumpInsn(Opcodes.IFNONNULL, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(144, l2);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper");
			mv.visitInsn(Opcodes.DUP);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper", "<init>", "()V", false);
			mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider", "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;");
			mv.visitLabel(l1);
			mv.visitLineNumber(145, l1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider", "refresher", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper;");
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider", "viewer", "Lorg/eclipse/jface/viewers/Viewer;");
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/js/npm/internal/ui/RefreshHelper", "resourceChanged", "(Lorg/eclipse/jface/viewers/Viewer;Lorg/eclipse/core/resources/IResourceChangeEvent;)V", false);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(146, l3);
			mv.visitInsn(Opcodes.RETURN);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/js/npm/internal/ui/NpmScriptContentProvider;", null, l0, l4, 0);
			mv.visitLocalVariable("arg0", "Lorg/eclipse/core/resources/IResourceChangeEvent;", null, l0, l4, 1);
			// A max stack of 3 is the helper, the viewer and the event pushed for the delegate
			// call; the 2 locals are this and the event.
			mv.visitMaxs(3, 2);
			mv.visitEnd();
		}
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Answers with Object for any two types without looking either of them up.
		return "java/lang/Object";
	}
}

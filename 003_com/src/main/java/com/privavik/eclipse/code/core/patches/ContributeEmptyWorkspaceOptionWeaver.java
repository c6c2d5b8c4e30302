/*
 * Replaces the createEmptyArea(Composite) method of the class being woven with a wrapper that adds
 * one extra option to the panel it builds. The original body is kept under the name
 * _createEmptyArea, and the new method is emitted instruction by instruction through ASM: it runs
 * the original first, then finds the nested Composite to add to and reads the emptyArea field. It
 * then loads an icon by reflection from a separate bundle and calls the class's private
 * createOption helper with a fixed label. If the icon cannot be loaded, the option is still added
 * with a null image.
 */
package com.privavik.eclipse.code.core.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class ContributeEmptyWorkspaceOptionWeaver extends AbstractWeaverExtension {
	
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}

	@Override
	protected void weave(ClassNode clazz) {
		// If _createEmptyArea already exists, the class was woven before. Weaving again would
		// rename nothing and add a second createEmptyArea with the same descriptor, so it returns
		// here.
		MethodNode existing = findMethod(clazz, "_createEmptyArea", "(Lorg/eclipse/swt/widgets/Composite;)V");
		if( existing != null ) { //Already done.
			return;
		}
		MethodNode createEmptyAreaNode = findMethod(clazz, "createEmptyArea", "(Lorg/eclipse/swt/widgets/Composite;)V");
		if( createEmptyAreaNode != null ) {
			// The original body keeps its instructions but moves to the new name, so the wrapper
			// can call it. Setting access to 0 clears every flag, which leaves it package-private
			// and non-static.
			createEmptyAreaNode.name = "_createEmptyArea";
			createEmptyAreaNode.access = 0;
			// On a ClassNode, visitMethod adds a new method to the class and returns it as the
			// visitor, so each later mv call writes into it. Its name and descriptor match the
			// method just renamed, so existing callers reach the wrapper.
			MethodVisitor mv = clazz.visitMethod(Opcodes.ACC_PRIVATE, "createEmptyArea", "(Lorg/eclipse/swt/widgets/Composite;)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// ASM needs the try/catch range declared before its labels are visited. The range l0
			// to l1 covers only the reflective icon lookup; the loops and the createOption call
			// are outside it.
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Throwable");
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(167, l3);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			// The first step calls the renamed original non-virtually with the same Composite
			// argument. The fields read below, such as emptyArea, are read only after it returns.
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper", "_createEmptyArea", "(Lorg/eclipse/swt/widgets/Composite;)V", false);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(169, l4);
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/ui/forms/widgets/FormToolkit");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper", "emptyArea", "Lorg/eclipse/swt/widgets/Composite;");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getDisplay", "()Lorg/eclipse/swt/widgets/Display;", false);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/ui/forms/widgets/FormToolkit", "<init>", "(Lorg/eclipse/swt/widgets/Display;)V", false);
			mv.visitVarInsn(Opcodes.ASTORE, 2);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(170, l5);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper", "emptyArea", "Lorg/eclipse/swt/widgets/Composite;");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getDisplay", "()Lorg/eclipse/swt/widgets/Display;", false);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/jface/resource/JFaceColors", "getHyperlinkText", "(Lorg/eclipse/swt/widgets/Display;)Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 3);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(172, l6);
			// The action is stored in a local whose frame type is Action. createOption takes it as
			// IAction.
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/ui/internal/views/helpers/StartCodeMixTutorialAction");
			mv.visitInsn(Opcodes.DUP);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/ui/internal/views/helpers/StartCodeMixTutorialAction", "<init>", "()V", false);
			mv.visitVarInsn(Opcodes.ASTORE, 4);
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLineNumber(174, l7);
			// lastComposite starts as null and ends as the last child of emptyArea that is a
			// Composite. For example, with children [Label, A, B] where A and B are Composites, it
			// ends as B.
			mv.visitInsn(Opcodes.ACONST_NULL);
			mv.visitVarInsn(Opcodes.ASTORE, 5);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(175, l8);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper", "emptyArea", "Lorg/eclipse/swt/widgets/Composite;");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getChildren", "()[Lorg/eclipse/swt/widgets/Control;", false);
			// This is the usual for-each pattern: the array is kept in slot 9, its length in slot
			// 8 and the index in slot 7. The jump to the condition at l9 comes first, so an empty
			// array runs no iterations.
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ASTORE, 9);
			mv.visitInsn(Opcodes.ARRAYLENGTH);
			mv.visitVarInsn(Opcodes.ISTORE, 8);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, 7);
			Label l9 = new Label();
			mv.visitJumpInsn(Opcodes.GOTO, l9);
			Label l10 = new Label();
			mv.visitLabel(l10);
			// At the loop head the frame is written out in full. Slot 6 is TOP because the current
			// child is not live yet, and the body must store into it before reading it.
			mv.visitFrame(Opcodes.F_FULL, 10, new Object[] {"org/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper", "org/eclipse/swt/widgets/Composite", "org/eclipse/ui/forms/widgets/FormToolkit", "org/eclipse/swt/graphics/Color", "org/eclipse/jface/action/Action", "org/eclipse/swt/widgets/Composite", Opcodes.TOP, Opcodes.INTEGER, Opcodes.INTEGER, "[Lorg/eclipse/swt/widgets/Control;"}, 0, new Object[] {});
			mv.visitVarInsn(Opcodes.ALOAD, 9);
			mv.visitVarInsn(Opcodes.ILOAD, 7);
			mv.visitInsn(Opcodes.AALOAD);
			mv.visitVarInsn(Opcodes.ASTORE, 6);
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(176, l11);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitTypeInsn(Opcodes.INSTANCEOF, "org/eclipse/swt/widgets/Composite");
			Label l12 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l12);
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLineNumber(177, l13);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/widgets/Composite");
			mv.visitVarInsn(Opcodes.ASTORE, 5);
			mv.visitLabel(l12);
			mv.visitLineNumber(175, l12);
			// The join after the instanceof test and the loop condition keep the previous locals
			// and have an empty stack, so F_SAME is enough.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitIincInsn(7, 1);
			mv.visitLabel(l9);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ILOAD, 7);
			mv.visitVarInsn(Opcodes.ILOAD, 8);
			mv.visitJumpInsn(Opcodes.IF_ICMPLT, l10);
			Label l14 = new Label();
			mv.visitLabel(l14);
			mv.visitLineNumber(180, l14);
			mv.visitInsn(Opcodes.ACONST_NULL);
			mv.visitVarInsn(Opcodes.ASTORE, 6);
			Label l15 = new Label();
			mv.visitLabel(l15);
			mv.visitLineNumber(181, l15);
			// This requires at least one Composite child in emptyArea, because getChildren is
			// called on lastComposite without a null check. The same search then picks the last
			// Composite child of lastComposite as optionsArea.
			mv.visitVarInsn(Opcodes.ALOAD, 5);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getChildren", "()[Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ASTORE, 10);
			mv.visitInsn(Opcodes.ARRAYLENGTH);
			mv.visitVarInsn(Opcodes.ISTORE, 9);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, 8);
			Label l16 = new Label();
			mv.visitJumpInsn(Opcodes.GOTO, l16);
			Label l17 = new Label();
			mv.visitLabel(l17);
			// Slot 6 is now optionsArea, a Composite, and the loop reuses slots 7 to 10, shifted
			// by one from the first loop. That is why this frame has eleven entries.
			mv.visitFrame(Opcodes.F_FULL, 11, new Object[] {"org/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper", "org/eclipse/swt/widgets/Composite", "org/eclipse/ui/forms/widgets/FormToolkit", "org/eclipse/swt/graphics/Color", "org/eclipse/jface/action/Action", "org/eclipse/swt/widgets/Composite", "org/eclipse/swt/widgets/Composite", Opcodes.TOP, Opcodes.INTEGER, Opcodes.INTEGER, "[Lorg/eclipse/swt/widgets/Control;"}, 0, new Object[] {});
			mv.visitVarInsn(Opcodes.ALOAD, 10);
			mv.visitVarInsn(Opcodes.ILOAD, 8);
			mv.visitInsn(Opcodes.AALOAD);
			mv.visitVarInsn(Opcodes.ASTORE, 7);
			Label l18 = new Label();
			mv.visitLabel(l18);
			mv.visitLineNumber(182, l18);
			mv.visitVarInsn(Opcodes.ALOAD, 7);
			mv.visitTypeInsn(Opcodes.INSTANCEOF, "org/eclipse/swt/widgets/Composite");
			Label l19 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l19);
			Label l20 = new Label();
			mv.visitLabel(l20);
			mv.visitLineNumber(183, l20);
			mv.visitVarInsn(Opcodes.ALOAD, 7);
			mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/widgets/Composite");
			mv.visitVarInsn(Opcodes.ASTORE, 6);
			mv.visitLabel(l19);
			mv.visitLineNumber(181, l19);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitIincInsn(8, 1);
			mv.visitLabel(l16);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ILOAD, 8);
			mv.visitVarInsn(Opcodes.ILOAD, 9);
			mv.visitJumpInsn(Opcodes.IF_ICMPLT, l17);
			Label l21 = new Label();
			mv.visitLabel(l21);
			mv.visitLineNumber(186, l21);
			// descriptor is set to null before l0 because the handler frame and the code after l32
			// both treat slot 7 as an ImageDescriptor. This keeps it assigned on both paths, and
			// it stays null if anything in the try range throws.
			mv.visitInsn(Opcodes.ACONST_NULL);
			mv.visitVarInsn(Opcodes.ASTORE, 7);
			mv.visitLabel(l0);
			mv.visitLineNumber(188, l0);
			// The icon classes are reached only through Bundle.loadClass, so no direct reference
			// to them is emitted. If the bundle is absent, getBundle yields null and the next
			// loadClass throws, which the Throwable handler catches.
			mv.visitLdcInsn("com.privavik.eclipse.code.webicons");
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 8);
			Label l22 = new Label();
			mv.visitLabel(l22);
			mv.visitLineNumber(189, l22);
			mv.visitVarInsn(Opcodes.ALOAD, 8);
			mv.visitLdcInsn("com.privavik.eclipse.code.webicons.WebIcon");
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
			mv.visitVarInsn(Opcodes.ASTORE, 9);
			Label l23 = new Label();
			mv.visitLabel(l23);
			mv.visitLineNumber(190, l23);
			mv.visitVarInsn(Opcodes.ALOAD, 9);
			mv.visitLdcInsn("lookupByID");
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitLdcInsn(Type.getType("Ljava/lang/String;"));
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_1);
			// This looks up lookupByID(String, boolean) on the loaded class. It is invoked below
			// with a null receiver, so it has to be static there, and it gets the id
			// "materialdesign:code-tags" and Boolean false.
			mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/Boolean", "TYPE", "Ljava/lang/Class;");
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 10);
			Label l24 = new Label();
			mv.visitLabel(l24);
			mv.visitLineNumber(191, l24);
			mv.visitVarInsn(Opcodes.ALOAD, 10);
			mv.visitInsn(Opcodes.ACONST_NULL);
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitLdcInsn("materialdesign:code-tags");
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;", false);
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 11);
			Label l25 = new Label();
			mv.visitLabel(l25);
			mv.visitLineNumber(192, l25);
			mv.visitVarInsn(Opcodes.ALOAD, 8);
			mv.visitLdcInsn("com.privavik.eclipse.code.webicons.IconColor");
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
			mv.visitVarInsn(Opcodes.ASTORE, 12);
			Label l26 = new Label();
			mv.visitLabel(l26);
			mv.visitLineNumber(193, l26);
			// createImageDescriptor is found on the runtime class of the returned object, with
			// parameters (IconColor, int). A null result from lookupByID makes getClass throw, and
			// the handler catches that.
			mv.visitVarInsn(Opcodes.ALOAD, 11);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
			mv.visitLdcInsn("createImageDescriptor");
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_0);
			Label l27 = new Label();
			mv.visitLabel(l27);
			mv.visitLineNumber(194, l27);
			mv.visitVarInsn(Opcodes.ALOAD, 12);
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/Integer", "TYPE", "Ljava/lang/Class;");
			mv.visitInsn(Opcodes.AASTORE);
			Label l28 = new Label();
			mv.visitLabel(l28);
			mv.visitLineNumber(193, l28);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 13);
			Label l29 = new Label();
			mv.visitLabel(l29);
			mv.visitLineNumber(195, l29);
			mv.visitVarInsn(Opcodes.ALOAD, 13);
			mv.visitVarInsn(Opcodes.ALOAD, 11);
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_0);
			Label l30 = new Label();
			mv.visitLabel(l30);
			mv.visitLineNumber(196, l30);
			// Enum.valueOf resolves the constant named "blue" on the loaded IconColor class and
			// throws if there is none. The second argument is the int 16, boxed by
			// Integer.valueOf.
			mv.visitVarInsn(Opcodes.ALOAD, 12);
			mv.visitLdcInsn("blue");
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Enum", "valueOf", "(Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/Enum;", false);
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitIntInsn(Opcodes.BIPUSH, 16);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitInsn(Opcodes.AASTORE);
			Label l31 = new Label();
			mv.visitLabel(l31);
			mv.visitLineNumber(195, l31);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			// A result that is not an ImageDescriptor throws ClassCastException inside the try
			// range. In that case slot 7 keeps its null.
			mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/jface/resource/ImageDescriptor");
			mv.visitVarInsn(Opcodes.ASTORE, 7);
			mv.visitLabel(l1);
			mv.visitLineNumber(197, l1);
			Label l32 = new Label();
			// On success, control jumps over the handler, which is reached only through the
			// exception table.
			mv.visitJumpInsn(Opcodes.GOTO, l32);
			mv.visitLabel(l2);
			// The handler frame lists eight locals, ending with descriptor, and has the caught
			// Throwable on the stack. Slot 8 is then reused to hold it.
			mv.visitFrame(Opcodes.F_FULL, 8, new Object[] {"org/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper", "org/eclipse/swt/widgets/Composite", "org/eclipse/ui/forms/widgets/FormToolkit", "org/eclipse/swt/graphics/Color", "org/eclipse/jface/action/Action", "org/eclipse/swt/widgets/Composite", "org/eclipse/swt/widgets/Composite", "org/eclipse/jface/resource/ImageDescriptor"}, 1, new Object[] {"java/lang/Throwable"});
			mv.visitVarInsn(Opcodes.ASTORE, 8);
			Label l33 = new Label();
			mv.visitLabel(l33);
			mv.visitLineNumber(198, l33);
			mv.visitVarInsn(Opcodes.ALOAD, 8);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Throwable", "printStackTrace", "()V", false);
			mv.visitLabel(l32);
			mv.visitLineNumber(201, l32);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The stack is loaded as this, then optionsArea, toolkit, linkColor, action and
			// descriptor, and then the label. This order must match createOption's descriptor
			// exactly, and it reaches seven entries, which is the max stack declared below.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitVarInsn(Opcodes.ALOAD, 3);
			mv.visitVarInsn(Opcodes.ALOAD, 4);
			mv.visitVarInsn(Opcodes.ALOAD, 7);
			Label l34 = new Label();
			mv.visitLabel(l34);
			mv.visitLineNumber(202, l34);
			mv.visitLdcInsn("Explore CodeMix tutorials...");
			Label l35 = new Label();
			mv.visitLabel(l35);
			mv.visitLineNumber(201, l35);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper", "createOption", "(Lorg/eclipse/swt/widgets/Composite;Lorg/eclipse/ui/forms/widgets/FormToolkit;Lorg/eclipse/swt/graphics/Color;Lorg/eclipse/jface/action/IAction;Lorg/eclipse/jface/resource/ImageDescriptor;Ljava/lang/String;)V", false);
			Label l36 = new Label();
			mv.visitLabel(l36);
			mv.visitLineNumber(203, l36);
			mv.visitInsn(Opcodes.RETURN);
			Label l37 = new Label();
			mv.visitLabel(l37);
			// The local variable table gives debuggers names for each slot over its live range.
			// Slots 6 to 9 carry different names in different ranges because the code reuses them.
			mv.visitLocalVariable("this", "Lorg/eclipse/ui/internal/views/helpers/EmptyWorkspaceHelper;", null, l3, l37, 0);
			mv.visitLocalVariable("displayAreas", "Lorg/eclipse/swt/widgets/Composite;", null, l3, l37, 1);
			mv.visitLocalVariable("toolkit", "Lorg/eclipse/ui/forms/widgets/FormToolkit;", null, l5, l37, 2);
			mv.visitLocalVariable("linkColor", "Lorg/eclipse/swt/graphics/Color;", null, l6, l37, 3);
			mv.visitLocalVariable("action", "Lorg/eclipse/jface/action/Action;", null, l7, l37, 4);
			mv.visitLocalVariable("lastComposite", "Lorg/eclipse/swt/widgets/Composite;", null, l8, l37, 5);
			mv.visitLocalVariable("next", "Lorg/eclipse/swt/widgets/Control;", null, l11, l12, 6);
			mv.visitLocalVariable("optionsArea", "Lorg/eclipse/swt/widgets/Composite;", null, l15, l37, 6);
			mv.visitLocalVariable("next", "Lorg/eclipse/swt/widgets/Control;", null, l18, l19, 7);
			mv.visitLocalVariable("descriptor", "Lorg/eclipse/jface/resource/ImageDescriptor;", null, l0, l37, 7);
			mv.visitLocalVariable("bundle", "Lorg/osgi/framework/Bundle;", null, l22, l1, 8);
			mv.visitLocalVariable("WebIconClass", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l23, l1, 9);
			mv.visitLocalVariable("method", "Ljava/lang/reflect/Method;", null, l24, l1, 10);
			mv.visitLocalVariable("webicon", "Ljava/lang/Object;", null, l25, l1, 11);
			mv.visitLocalVariable("iconColorEnum", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l26, l1, 12);
			mv.visitLocalVariable("createDescriptorMethod", "Ljava/lang/reflect/Method;", null, l29, l1, 13);
			mv.visitLocalVariable("e", "Ljava/lang/Throwable;", null, l33, l32, 8);
			// The max stack is 7, reached at the createOption call: this plus six arguments. The
			// max locals is 14, covering slots 0 to 13, with createDescriptorMethod in the highest
			// slot.
			mv.visitMaxs(7, 14);
			mv.visitEnd();
		}
	}
}

/*
 * Rewrites a renderer class during weaving so that its adornImage method builds the pin overlay
 * descriptor once, caches it in a new instance field, and disposes the image it made on the
 * previous call for the same element. weave checks for that field, adds it, and then replaces the
 * old adornImage with generated bytecode that reads and writes both the field and the element's
 * transient data. getCommonSuperClass answers ASM's common-supertype queries for e4 model
 * interfaces.
 */
package com.privavik.eclipse.theming.core.internal.colors;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Keeps no state of its own: weave changes the supplied ClassNode in place.
 */
public class FixPinnedEditorSWTRenderer extends AbstractWeaverExtension {

    @Override
    protected void weave(ClassNode classNode) {
        // The field also serves as a marker. Finding it means nothing else is changed, so weaving
        // the same class again adds no second field or method.
        FieldNode existingField = findField(classNode, "pinImageDescriptor",
                "Lorg/eclipse/jface/resource/ImageDescriptor;"); //$NON-NLS-1$
		if (existingField != null) {
			return;
		}
		// The field is added with no initial value, so the generated method sees null on first use
		// and fills it in then.
		FieldVisitor fieldVisitor = classNode.visitField(
				Opcodes.ACC_PRIVATE,
				"pinImageDescriptor", //$NON-NLS-1$
				"Lorg/eclipse/jface/resource/ImageDescriptor;", //$NON-NLS-1$
				null,
				null);
		fieldVisitor.visitEnd();

		// Only a method with exactly this name and descriptor is replaced. If none exists, the
		// field is still added but no code reads it.
		MethodNode existingAdornImageMethod = findMethod(
				classNode,
				"adornImage",
				"(Lorg/eclipse/e4/ui/model/application/ui/MUIElement;Lorg/eclipse/swt/graphics/Image;)Lorg/eclipse/swt/graphics/Image;");
		if (existingAdornImageMethod != null) {
			// The old method must go first, since a class may not hold two methods with the same
			// name and descriptor.
			removeMethod(
					classNode,
					"adornImage",
					"(Lorg/eclipse/e4/ui/model/application/ui/MUIElement;Lorg/eclipse/swt/graphics/Image;)Lorg/eclipse/swt/graphics/Image;");

			// The replacement is emitted private whatever access the removed method had. Locals
			// are 0 this, 1 element, 2 incoming image, 3 image from the previous call and 4 image
			// to return.
			MethodVisitor methodVisitor = classNode
					.visitMethod(
							Opcodes.ACC_PRIVATE,
							"adornImage", //$NON-NLS-1$
							"(Lorg/eclipse/e4/ui/model/application/ui/MUIElement;Lorg/eclipse/swt/graphics/Image;)Lorg/eclipse/swt/graphics/Image;", //$NON-NLS-1$
							null, null);
			methodVisitor.visitCode();
			Label label0 = new Label();
			methodVisitor.visitLabel(label0);
			methodVisitor.visitLineNumber(271, label0);
			// Loads element.getTransientData().get("previouslyAdorned") into slot 3. The CHECKCAST
			// lets null through but throws if another type was stored under that key.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/MUIElement",
					"getTransientData", "()Ljava/util/Map;", true);
			Label label1 = new Label();
			methodVisitor.visitLabel(label1);
			methodVisitor.visitLineNumber(272, label1);
			methodVisitor.visitLdcInsn("previouslyAdorned");
			Label label2 = new Label();
			methodVisitor.visitLabel(label2);
			methodVisitor.visitLineNumber(271, label2);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map",
					"get", "(Ljava/lang/Object;)Ljava/lang/Object;", true);
			methodVisitor.visitTypeInsn(Opcodes.CHECKCAST,
					"org/eclipse/swt/graphics/Image");
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 3);
			Label label3 = new Label();
			methodVisitor.visitLabel(label3);
			methodVisitor.visitLineNumber(273, label3);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			Label label4 = new Label();
			// A null or already-disposed previous image is skipped. Otherwise the image built by
			// the last call is disposed before a new one is made, so this key never keeps more
			// than one generated image alive per element.
			methodVisitor.visitJumpInsn(Opcodes.IFNULL, label4);
			Label label5 = new Label();
			methodVisitor.visitLabel(label5);
			methodVisitor.visitLineNumber(274, label5);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Image", "isDisposed", "()Z", false);
			methodVisitor.visitJumpInsn(Opcodes.IFNE, label4);
			Label label6 = new Label();
			methodVisitor.visitLabel(label6);
			methodVisitor.visitLineNumber(275, label6);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/Image", "dispose", "()V", false);
			methodVisitor.visitLabel(label4);
			methodVisitor.visitLineNumber(276, label4);
			// Join point for both skip branches and the dispose path. The frame appends slot 3 as
			// Image, matching its declared local.
			methodVisitor.visitFrame(Opcodes.F_APPEND,
					1, new Object[] { "org/eclipse/swt/graphics/Image" }, 0, null);
			// The "Pin Adornment" transient entry is removed on every call. POP drops the value
			// that Map.remove returns.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/MUIElement",
					"getTransientData", "()Ljava/util/Map;", true);
			methodVisitor.visitLdcInsn("Pin Adornment"); //$NON-NLS-1$
			methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map",
					"remove", "(Ljava/lang/Object;)Ljava/lang/Object;", true);
			methodVisitor.visitInsn(Opcodes.POP);
			Label label7 = new Label();
			methodVisitor.visitLabel(label7);
			methodVisitor.visitLineNumber(278, label7);
			// Slot 4 starts as the incoming image, and that is what gets returned when the element
			// lacks the pin tag.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 4);
			Label label8 = new Label();
			methodVisitor.visitLabel(label8);
			methodVisitor.visitLineNumber(279, label8);
			// Pinned state is read from the tag list, not from transient data. IFEQ jumps straight
			// to the return when the tag is absent.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/MUIElement", "getTags",
					"()Ljava/util/List;", true);
			methodVisitor.visitLdcInsn("Pin Adornment");
			methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List",
					"contains", "(Ljava/lang/Object;)Z", true);
			Label label9 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label9);
			Label label10 = new Label();
			methodVisitor.visitLabel(label10);
			methodVisitor.visitLineNumber(281, label10);
			// The descriptor is built from resUtils and pinURI on first need and then reused.
			// These field instructions name SWTPartRenderer as owner, so they resolve against the
			// field added above only when that is the class being woven.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD,
					"org/eclipse/e4/ui/workbench/renderers/swt/SWTPartRenderer",
					"pinImageDescriptor",
					"Lorg/eclipse/jface/resource/ImageDescriptor;");
			Label label11 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFNONNULL, label11);
			Label label12 = new Label();
			methodVisitor.visitLabel(label12);
			methodVisitor.visitLineNumber(282, label12);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD,
					"org/eclipse/e4/ui/workbench/renderers/swt/SWTPartRenderer",
					"resUtils",
					"Lorg/eclipse/e4/ui/workbench/swt/util/ISWTResourceUtilities;");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD,
					"org/eclipse/e4/ui/workbench/renderers/swt/SWTPartRenderer",
					"pinURI", "Ljava/lang/String;");
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC,
					"org/eclipse/emf/common/util/URI", "createURI",
					"(Ljava/lang/String;)Lorg/eclipse/emf/common/util/URI;", false);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE,
					"org/eclipse/e4/ui/workbench/swt/util/ISWTResourceUtilities",
					"imageDescriptorFromURI",
					"(Lorg/eclipse/emf/common/util/URI;)Ljava/lang/Object;", true);
			// imageDescriptorFromURI is typed to return Object, so the value is cast before it is
			// stored in the field.
			methodVisitor.visitTypeInsn(Opcodes.CHECKCAST,
					"org/eclipse/jface/resource/ImageDescriptor");
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD,
					"org/eclipse/e4/ui/workbench/renderers/swt/SWTPartRenderer",
					"pinImageDescriptor",
					"Lorg/eclipse/jface/resource/ImageDescriptor;");
			methodVisitor.visitLabel(label11);
			methodVisitor.visitLineNumber(285, label11);
			// Reached both after the lazy setup and when the descriptor was already set. The frame
			// appends slot 4 as Image.
			methodVisitor.visitFrame(Opcodes.F_APPEND,
					1, new Object[] { "org/eclipse/swt/graphics/Image" }, 0, null);
			// Builds new DecorationOverlayIcon(image, pinImageDescriptor, 1).createImage(). The
			// stack peaks here at five values (new, dup, image, descriptor, int), which is the
			// stack size given to visitMaxs.
			methodVisitor.visitTypeInsn(Opcodes.NEW,
					"org/eclipse/jface/viewers/DecorationOverlayIcon");
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitFieldInsn(Opcodes.GETFIELD,
					"org/eclipse/e4/ui/workbench/renderers/swt/SWTPartRenderer",
					"pinImageDescriptor",
					"Lorg/eclipse/jface/resource/ImageDescriptor;");
			methodVisitor.visitInsn(Opcodes.ICONST_1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL,
					"org/eclipse/jface/viewers/DecorationOverlayIcon", "<init>",
					"(Lorg/eclipse/swt/graphics/Image;Lorg/eclipse/jface/resource/ImageDescriptor;I)V",
					false);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
					"org/eclipse/jface/viewers/DecorationOverlayIcon", "createImage",
					"()Lorg/eclipse/swt/graphics/Image;", false);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 4);
			Label label13 = new Label();
			methodVisitor.visitLabel(label13);
			methodVisitor.visitLineNumber(286, label13);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
			// Only an image distinct from the input is remembered. Storing the input itself would
			// make the next call dispose the caller's image.
			methodVisitor.visitJumpInsn(Opcodes.IF_ACMPEQ, label9);
			Label label14 = new Label();
			methodVisitor.visitLabel(label14);
			methodVisitor.visitLineNumber(287, label14);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE,
					"org/eclipse/e4/ui/model/application/ui/MUIElement",
					"getTransientData", "()Ljava/util/Map;", true);
			Label label15 = new Label();
			methodVisitor.visitLabel(label15);
			methodVisitor.visitLineNumber(288, label15);
			methodVisitor.visitLdcInsn("previouslyAdorned");
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			Label label16 = new Label();
			methodVisitor.visitLabel(label16);
			methodVisitor.visitLineNumber(287, label16);
			methodVisitor.visitMethodInsn(
					Opcodes.INVOKEINTERFACE, "java/util/Map", "put",
					"(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
			// The previous value returned by Map.put is discarded.
			methodVisitor.visitInsn(Opcodes.POP);
			methodVisitor.visitLabel(label9);
			methodVisitor.visitLineNumber(291, label9);
			// Shared exit for untagged elements, for an overlay identical to the input and after
			// storing. All three return slot 4, and the locals match the last frame.
			methodVisitor.visitFrame(Opcodes.F_SAME,
					0, null, 0, null);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitInsn(Opcodes.ARETURN);
			Label label17 = new Label();
			methodVisitor.visitLabel(label17);
			// The debug scopes for slots 3 and 4 start after their first assignment and run to the
			// end of the method.
			methodVisitor.visitLocalVariable("this",
					"Lorg/eclipse/e4/ui/workbench/renderers/swt/SWTPartRenderer;",
					null, label0, label17, 0);
			methodVisitor.visitLocalVariable("element",
					"Lorg/eclipse/e4/ui/model/application/ui/MUIElement;", null,
					label0, label17, 1);
			methodVisitor.visitLocalVariable("image",
					"Lorg/eclipse/swt/graphics/Image;", null, label0, label17, 2);
			methodVisitor.visitLocalVariable("previouslyAdornedImage",
					"Lorg/eclipse/swt/graphics/Image;", null, label3, label17, 3);
			methodVisitor.visitLocalVariable("adornedImage",
					"Lorg/eclipse/swt/graphics/Image;", null, label8, label17, 4);
			methodVisitor.visitMaxs(5, 5);
			methodVisitor.visitEnd();
		}
    }

	/**
	 * The e4 model types that the renderer's frames merge are interfaces, which merge to Object;
	 * the generic lookup's context class loader does not see their bundle.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Any pair where either side lies in the e4 model package, for example MUIElement with
		// another model type, merges as Object without loading either class.
		if (type1.startsWith("org/eclipse/e4/ui/model/") || type2.startsWith("org/eclipse/e4/ui/model/")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "java/lang/Object"; //$NON-NLS-1$
		}
		// Every other pair gets null from this override.
		return null;
	}
}

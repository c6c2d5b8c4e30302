/*
 * Patches the SWT Image constructor Image(Device, Image, int) with ASM so that, when
 * Display.useReplacementIcons is true and the int flag is 1, the new image is built from the
 * source image's provider instead of by the constructor's own code. weave first checks for the
 * marker field _gdp and stops if it is already present. Otherwise it finds the first jump after
 * the constructor's isDisposed() call and inserts, at that jump's target, a call to a generated
 * private method _createDisabled; when that call returns true, the constructor returns at once.
 * weave then adds two private reflection-cache fields, _gdp and _idp, and generates
 * _createDisabled, which fills those fields on first use and turns any Exception into a false
 * result.
 */
package com.privavik.eclipse.theming.core.internal.colors;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import java.util.ListIterator;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Uses the inherited findField and findMethod helpers to locate members by name and JVM
 * descriptor; all of its work happens in weave.
 */
public class FixDisabledImage202403 extends AbstractWeaverExtension {

	/**
	 * Keeps no state, so each weave call depends only on the ClassNode it is given.
	 */
	public FixDisabledImage202403() {
	}

	/**
	 * If the constructor is missing, the fields and the method are still added. If the constructor
	 * exists but no jump follows isDisposed(), the class is left completely unchanged.
	 */
	@Override
	protected void weave(ClassNode clazz) {
		// _gdp acts as a marker, because every path that changes the class adds it. Finding it
		// means the class was already woven, and weaving again would add duplicate fields and a
		// duplicate _createDisabled.
		if (findField(clazz, "_gdp", "Ljava/lang/reflect/Method;") != null) {
			return;
		}

		// Only the exact descriptor (Device, Image, int) returning void matches, so a constructor
		// with any other signature leaves init null.
		MethodNode init = findMethod(clazz, "<init>",
				"(Lorg/eclipse/swt/graphics/Device;Lorg/eclipse/swt/graphics/Image;I)V");
		if (init != null) {
			// Two-state scan. It first looks for an INVOKEVIRTUAL named isDisposed, whose owner
			// and descriptor are not checked. It then takes the first JumpInsnNode of any opcode
			// after that call.
			boolean isDisposedSeen = false;
			LabelNode labelNodeForJump1 = null;
			// find the target of the first jump following the isDisposed() call
			for (ListIterator<AbstractInsnNode> it = init.instructions.iterator(); it.hasNext();) {
				AbstractInsnNode insnNode = it.next();
				if (!isDisposedSeen && insnNode instanceof MethodInsnNode) {
					MethodInsnNode mnode = (MethodInsnNode) insnNode;
					if (mnode.getOpcode() == Opcodes.INVOKEVIRTUAL && mnode.name.equals("isDisposed")) {
						isDisposedSeen = true;
					}
				} else if (isDisposedSeen && insnNode instanceof JumpInsnNode) {
					// Only the first jump after isDisposed() is used, because of the break below.
					// A conditional and a GOTO are treated alike.
					JumpInsnNode jnode = (JumpInsnNode) insnNode;
					// The jump's target label, not the jump itself, marks where the check goes, so
					// the injected code runs whenever control reaches that label.
					labelNodeForJump1 = jnode.label;
					break;
				}
			}

			// Without such a jump the constructor's shape is not the one expected. Returning here
			// skips the field and method generation as well.
			if (labelNodeForJump1 == null) {
				return;
			}
			// Taken before insertion. insertBefore places the new code between the label and its
			// former successor, which makes the check the first thing executed at the label.
			AbstractInsnNode afterOurCode = labelNodeForJump1.getNext();

			// Used only as a builder for an InsnList. Its instructions are moved into the
			// constructor by insertBefore.
			MethodNode ourNode = new MethodNode();
			// if (_createDisabled(image, flag)) return;
			ourNode.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Constructor slots are 0 this, 1 Device, 2 source Image and 3 int flag. The receiver
			// is this and the arguments come from slots 2 and 3.
			ourNode.visitVarInsn(Opcodes.ALOAD, 0);
			ourNode.visitVarInsn(Opcodes.ALOAD, 2);
			ourNode.visitVarInsn(Opcodes.ILOAD, 3);
			// The call only links because weave adds _createDisabled to this same class below.
			ourNode.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "_createDisabled",
					"(Lorg/eclipse/swt/graphics/Image;I)Z", false);
			Label label1 = new Label();
			// A false result skips the RETURN and lets the constructor run on as before. A true
			// result returns with the image already initialised by _createDisabled.
			ourNode.visitJumpInsn(Opcodes.IFEQ, label1);
			ourNode.visitInsn(Opcodes.RETURN);
			// label1 lands just before the instruction that originally followed the jump target,
			// so the rest of the constructor is unchanged.
			ourNode.visitLabel(label1);
			init.instructions.insertBefore(afterOurCode, ourNode.instructions);
		}

		{
			// Caches the getDisabledProvider Method. It is an instance field that starts null in
			// every new Image, so the reflective lookup runs once per image that reaches it.
			FieldVisitor fv = clazz.visitField(Opcodes.ACC_PRIVATE, "_gdp", "Ljava/lang/reflect/Method;", null, null);
			fv.visitEnd();
		}

		{
			// Caches the Field for Image.imageDataProvider, filled on first use by
			// _createDisabled.
			FieldVisitor fv = clazz.visitField(Opcodes.ACC_PRIVATE, "_idp", "Ljava/lang/reflect/Field;", null, null);
			fv.visitEnd();
		}
		{
			 {
			        // private boolean _createDisabled(Image image, int flag)
			        MethodVisitor methodVisitor = clazz.visitMethod(Opcodes.ACC_PRIVATE, "_createDisabled", "(Lorg/eclipse/swt/graphics/Image;I)Z", null, null);
			        // The generated body returns false unless Display.useReplacementIcons is true
			        // and flag equals 1. In that case it reads the source image's provider. If the
			        // provider's class name ends in IconImageDataProvider, it swaps in that
			        // provider's disabled provider, initialises this image from it and returns
			        // true.
			        methodVisitor.visitCode();
			        Label label0 = new Label();
			        Label label1 = new Label();
			        Label label2 = new Label();
			        // The try range runs from label0, the start of the real work, to label1, just
			        // before the final true return. Any Exception inside it goes to label2, which
			        // discards the exception and returns false.
			        methodVisitor.visitTryCatchBlock(label0, label1, label2, "java/lang/Exception");
			        Label label3 = new Label();
			        methodVisitor.visitLabel(label3);
			        methodVisitor.visitLineNumber(2511, label3);
			        // Both conditions must hold to reach label0. A false static flag jumps to
			        // label4, and a flag other than 1 falls through to label4; both then return
			        // false.
			        methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
			        Label label4 = new Label();
			        methodVisitor.visitJumpInsn(Opcodes.IFEQ, label4);
			        methodVisitor.visitVarInsn(Opcodes.ILOAD, 2);
			        methodVisitor.visitInsn(Opcodes.ICONST_1);
			        methodVisitor.visitJumpInsn(Opcodes.IF_ICMPEQ, label0);
			        methodVisitor.visitLabel(label4);
			        methodVisitor.visitLineNumber(2512, label4);
			        methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			        methodVisitor.visitInsn(Opcodes.ICONST_0);
			        methodVisitor.visitInsn(Opcodes.IRETURN);
			        methodVisitor.visitLabel(label0);
			        methodVisitor.visitLineNumber(2515, label0);
			        methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        // When _idp is already set, control skips to label5. Otherwise
			        // Image.class.getDeclaredField("imageDataProvider") is stored, and
			        // setAccessible(true) allows it to be read from another instance.
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_idp", "Ljava/lang/reflect/Field;");
			        Label label5 = new Label();
			        methodVisitor.visitJumpInsn(Opcodes.IFNONNULL, label5);
			        Label label6 = new Label();
			        methodVisitor.visitLabel(label6);
			        methodVisitor.visitLineNumber(2516, label6);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitLdcInsn(Type.getType("Lorg/eclipse/swt/graphics/Image;"));
			        methodVisitor.visitLdcInsn("imageDataProvider");
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getDeclaredField", "(Ljava/lang/String;)Ljava/lang/reflect/Field;", false);
			        methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Image", "_idp", "Ljava/lang/reflect/Field;");
			        Label label7 = new Label();
			        methodVisitor.visitLabel(label7);
			        methodVisitor.visitLineNumber(2517, label7);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_idp", "Ljava/lang/reflect/Field;");
			        methodVisitor.visitInsn(Opcodes.ICONST_1);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Field", "setAccessible", "(Z)V", false);
			        methodVisitor.visitLabel(label5);
			        methodVisitor.visitLineNumber(2519, label5);
			        methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_idp", "Ljava/lang/reflect/Field;");
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
			        // Reads the provider from the source image in slot 1 into slot 3, then its
			        // runtime class into slot 4. A null provider makes getClass throw
			        // NullPointerException, which the handler turns into false.
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Field", "get", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
			        methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/graphics/ImageDataProvider");
			        methodVisitor.visitVarInsn(Opcodes.ASTORE, 3);
			        Label label8 = new Label();
			        methodVisitor.visitLabel(label8);
			        methodVisitor.visitLineNumber(2520, label8);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
			        methodVisitor.visitVarInsn(Opcodes.ASTORE, 4);
			        Label label9 = new Label();
			        methodVisitor.visitLabel(label9);
			        methodVisitor.visitLineNumber(2521, label9);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getName", "()Ljava/lang/String;", false);
			        // The match uses the class name suffix, not the type. For example,
			        // x.MyIconImageDataProvider qualifies, while any other name jumps to label10
			        // and returns false.
			        methodVisitor.visitLdcInsn("IconImageDataProvider");
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "endsWith", "(Ljava/lang/String;)Z", false);
			        Label label10 = new Label();
			        methodVisitor.visitJumpInsn(Opcodes.IFEQ, label10);
			        Label label11 = new Label();
			        methodVisitor.visitLabel(label11);
			        methodVisitor.visitLineNumber(2522, label11);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        // Mirrors the _idp caching. getDeclaredMethod with an empty Class array finds
			        // a no-argument getDisabledProvider declared on the provider's exact runtime
			        // class, not an inherited one, and setAccessible(true) allows it to be
			        // invoked.
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_gdp", "Ljava/lang/reflect/Method;");
			        Label label12 = new Label();
			        methodVisitor.visitJumpInsn(Opcodes.IFNONNULL, label12);
			        Label label13 = new Label();
			        methodVisitor.visitLabel(label13);
			        methodVisitor.visitLineNumber(2523, label13);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			        methodVisitor.visitLdcInsn("getDisabledProvider");
			        methodVisitor.visitInsn(Opcodes.ICONST_0);
			        methodVisitor.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			        methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Image", "_gdp", "Ljava/lang/reflect/Method;");
			        Label label14 = new Label();
			        methodVisitor.visitLabel(label14);
			        methodVisitor.visitLineNumber(2524, label14);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_gdp", "Ljava/lang/reflect/Method;");
			        methodVisitor.visitInsn(Opcodes.ICONST_1);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "setAccessible", "(Z)V", false);
			        methodVisitor.visitLabel(label12);
			        methodVisitor.visitLineNumber(2526, label12);
			        // At label12 the cached and freshly looked-up paths join, so the verifier
			        // needs slots 3 and 4 declared with their types here.
			        methodVisitor.visitFrame(Opcodes.F_APPEND, 2, new Object[] {"org/eclipse/swt/graphics/ImageDataProvider", "java/lang/Class"}, 0, null);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_gdp", "Ljava/lang/reflect/Method;");
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
			        methodVisitor.visitInsn(Opcodes.ICONST_0);
			        methodVisitor.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
			        // Invokes getDisabledProvider on the source provider with no arguments. The
			        // result becomes this image's imageDataProvider.
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			        methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/graphics/ImageDataProvider");
			        methodVisitor.visitVarInsn(Opcodes.ASTORE, 5);
			        Label label15 = new Label();
			        methodVisitor.visitLabel(label15);
			        methodVisitor.visitLineNumber(2527, label15);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 5);
			        methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Image", "imageDataProvider", "Lorg/eclipse/swt/graphics/ImageDataProvider;");
			        Label label16 = new Label();
			        methodVisitor.visitLabel(label16);
			        methodVisitor.visitLineNumber(2528, label16);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        // currentDeviceZoom is set before fetching, because the next call asks the new
			        // provider for data at exactly that zoom.
			        methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "getDeviceZoom", "()I", false);
			        methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Image", "currentDeviceZoom", "I");
			        Label label17 = new Label();
			        methodVisitor.visitLabel(label17);
			        methodVisitor.visitLineNumber(2529, label17);
			        methodVisitor.visitInsn(Opcodes.ICONST_1);
			        methodVisitor.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_BOOLEAN);
			        methodVisitor.visitVarInsn(Opcodes.ASTORE, 6);
			        Label label18 = new Label();
			        methodVisitor.visitLabel(label18);
			        methodVisitor.visitLineNumber(2530, label18);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "imageDataProvider", "Lorg/eclipse/swt/graphics/ImageDataProvider;");
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "currentDeviceZoom", "I");
			        // A null ElementAtZoom, or one whose element() is null, sends control to
			        // label20, the fallback path.
			        methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "validateAndGetImageDataAtZoom", "(Lorg/eclipse/swt/graphics/ImageDataProvider;I)Lorg/eclipse/swt/internal/DPIUtil$ElementAtZoom;", false);
			        methodVisitor.visitVarInsn(Opcodes.ASTORE, 7);
			        Label label19 = new Label();
			        methodVisitor.visitLabel(label19);
			        methodVisitor.visitLineNumber(2531, label19);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
			        Label label20 = new Label();
			        methodVisitor.visitJumpInsn(Opcodes.IFNULL, label20);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/internal/DPIUtil$ElementAtZoom", "element", "()Ljava/lang/Object;", false);
			        methodVisitor.visitJumpInsn(Opcodes.IFNULL, label20);
			        Label label21 = new Label();
			        methodVisitor.visitLabel(label21);
			        methodVisitor.visitLineNumber(2532, label21);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/internal/DPIUtil$ElementAtZoom", "element", "()Ljava/lang/Object;", false);
			        methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/graphics/ImageData");
			        // Success path: init receives the element cast to ImageData, then GOTO label23
			        // skips the fallback.
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "init", "(Lorg/eclipse/swt/graphics/ImageData;)V", false);
			        Label label22 = new Label();
			        methodVisitor.visitLabel(label22);
			        methodVisitor.visitLineNumber(2533, label22);
			        Label label23 = new Label();
			        methodVisitor.visitJumpInsn(Opcodes.GOTO, label23);
			        methodVisitor.visitLabel(label20);
			        methodVisitor.visitLineNumber(2534, label20);
			        // Declares slots 5 to 7 for the verifier at this join point. These types must
			        // match the stores above, or loading the class fails with a VerifyError.
			        methodVisitor.visitFrame(Opcodes.F_APPEND, 3, new Object[] {"org/eclipse/swt/graphics/ImageDataProvider", "[Z", "org/eclipse/swt/internal/DPIUtil$ElementAtZoom"}, 0, null);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "device", "Lorg/eclipse/swt/graphics/Device;");
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "imageDataProvider", "Lorg/eclipse/swt/graphics/ImageDataProvider;");
			        // Fallback path: asks the provider for data at 100, scales it with
			        // DPIUtil.autoScaleUp against this image's device, and passes the result from
			        // slot 8 to init.
			        methodVisitor.visitIntInsn(Opcodes.BIPUSH, 100);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/swt/graphics/ImageDataProvider", "getImageData", "(I)Lorg/eclipse/swt/graphics/ImageData;", true);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleUp", "(Lorg/eclipse/swt/graphics/Device;Lorg/eclipse/swt/graphics/ImageData;)Lorg/eclipse/swt/graphics/ImageData;", false);
			        methodVisitor.visitVarInsn(Opcodes.ASTORE, 8);
			        Label label24 = new Label();
			        methodVisitor.visitLabel(label24);
			        methodVisitor.visitLineNumber(2535, label24);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 8);
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "init", "(Lorg/eclipse/swt/graphics/ImageData;)V", false);
			        methodVisitor.visitLabel(label23);
			        methodVisitor.visitLineNumber(2537, label23);
			        methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			        methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			        // Both paths meet at label23 and call the no-argument init(), then return true
			        // at label1, the end of the try range.
			        methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "init", "()V", false);
			        methodVisitor.visitLabel(label1);
			        methodVisitor.visitLineNumber(2538, label1);
			        methodVisitor.visitInsn(Opcodes.ICONST_1);
			        methodVisitor.visitInsn(Opcodes.IRETURN);
			        methodVisitor.visitLabel(label2);
			        methodVisitor.visitLineNumber(2541, label2);
			        // The handler frame is written in full with only this, image and flag, since
			        // the exception may be thrown before slots 3 to 8 are assigned. The exception
			        // goes into slot 3 and control falls into label10.
			        methodVisitor.visitFrame(Opcodes.F_NEW, 3, new Object[] {"org/eclipse/swt/graphics/Image", "org/eclipse/swt/graphics/Image", Opcodes.INTEGER}, 1, new Object[] {"java/lang/Exception"});
			        methodVisitor.visitVarInsn(Opcodes.ASTORE, 3);
			        methodVisitor.visitLabel(label10);
			        methodVisitor.visitLineNumber(2545, label10);
			        // label10 is shared by the name-suffix mismatch and the exception handler, and
			        // both return false.
			        methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			        methodVisitor.visitInsn(Opcodes.ICONST_0);
			        methodVisitor.visitInsn(Opcodes.IRETURN);
			        Label label25 = new Label();
			        methodVisitor.visitLabel(label25);
			        // These entries are debug information only. Each slot range starts where that
			        // slot is first assigned.
			        methodVisitor.visitLocalVariable("this", "Lorg/eclipse/swt/graphics/Image;", null, label3, label25, 0);
			        methodVisitor.visitLocalVariable("image", "Lorg/eclipse/swt/graphics/Image;", null, label3, label25, 1);
			        methodVisitor.visitLocalVariable("flag", "I", null, label3, label25, 2);
			        methodVisitor.visitLocalVariable("provider", "Lorg/eclipse/swt/graphics/ImageDataProvider;", null, label8, label2, 3);
			        methodVisitor.visitLocalVariable("providerClass", "Ljava/lang/Class;", "Ljava/lang/Class<+Lorg/eclipse/swt/graphics/ImageDataProvider;>;", label9, label2, 4);
			        methodVisitor.visitLocalVariable("disabledProvider", "Lorg/eclipse/swt/graphics/ImageDataProvider;", null, label15, label2, 5);
			        methodVisitor.visitLocalVariable("found", "[Z", null, label18, label2, 6);
			        methodVisitor.visitLocalVariable("elementAtZoom", "Lorg/eclipse/swt/internal/DPIUtil$ElementAtZoom;", "Lorg/eclipse/swt/internal/DPIUtil$ElementAtZoom<Lorg/eclipse/swt/graphics/ImageData;>;", label19, label2, 7);
			        methodVisitor.visitLocalVariable("resizedData", "Lorg/eclipse/swt/graphics/ImageData;", null, label24, label23, 8);
			        // A max stack of 4 covers the deepest push, such as this, the class, the name
			        // and the array for getDeclaredMethod. Nine locals cover slots 0 to 8.
			        methodVisitor.visitMaxs(4, 9);
			        methodVisitor.visitEnd();
			    }
			}
	}
}

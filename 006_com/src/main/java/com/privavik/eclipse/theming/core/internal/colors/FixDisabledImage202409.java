/*
 * Patches SWT's Image class bytecode with ASM so that a disabled copy of an image whose data comes
 * from a provider class named ...IconImageDataProvider is built from that provider's own disabled
 * variant. weave adds two private reflection-cache fields and a private boolean method
 * _createDisabled to the class. When the (Device, Image, int) constructor exists, it also splices
 * a call to that method in at the target of the branch that follows the constructor's isDisposed
 * call. When the method answers true the constructor returns at once; when it answers false,
 * including after catching an Exception, the constructor goes on with its own code. The presence
 * of the _gdp field marks a class as already woven, so a second pass does nothing.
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

public class FixDisabledImage202409 extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		// The _gdp field is only added by this method, so finding it means the class was woven
		// before; weaving again would insert a second call and define the field and method twice.
		if (findField(classNode, "_gdp", "Ljava/lang/reflect/Method;") != null) {
			return;
		}

		// Only the constructor with this exact descriptor is patched; in it, local 0 is this, 1
		// the Device, 2 the source Image and 3 the int flag, which the injected code below relies
		// on.
		MethodNode constructor = findMethod(classNode, "<init>", "(Lorg/eclipse/swt/graphics/Device;Lorg/eclipse/swt/graphics/Image;I)V");
		if (constructor != null) {
			// Two-phase scan: first the first INVOKEVIRTUAL named isDisposed (owner and descriptor
			// are not checked), then the first jump instruction after it, whose target label is
			// where the call goes; jumps before the isDisposed call are ignored because the jump
			// branch only runs once foundIsDisposed is true.
			boolean foundIsDisposed = false;
			LabelNode foundLabel = null;
			ListIterator<AbstractInsnNode> iterator = constructor.instructions.iterator();
			while (iterator.hasNext()) {
				AbstractInsnNode next = iterator.next();
				if (!foundIsDisposed && next instanceof MethodInsnNode) {
					MethodInsnNode ins = (MethodInsnNode) next;
					if (ins.getOpcode() == Opcodes.INVOKEVIRTUAL
							&& ins.name.equals("isDisposed")) {
						foundIsDisposed = true;
					}
				} else if (foundIsDisposed && next instanceof JumpInsnNode) {
					JumpInsnNode jump = (JumpInsnNode) next;
					foundLabel = jump.label;
					break;
				}
			}

			// Without an isDisposed call followed by a jump the constructor shape is not
			// recognised, and weave returns before adding the fields and helper, leaving the class
			// unchanged.
			if (foundLabel == null) {
				return;
			}

			// Inserting before the label's successor puts the code after the label, so both
			// fall-through and every jump to that label run it; code placed before the label would
			// be skipped by the jumps.
			AbstractInsnNode afterOurCode = foundLabel.getNext();

			// Return early from the constructor when _createDisabled has built the image
			MethodNode injected = new MethodNode();
			// The code sits right after a branch target, so it opens with an F_SAME frame; it
			// pushes this, the source image and the flag, and the IFEQ skips the RETURN when
			// _createDisabled answers false.
			injected.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			injected.visitVarInsn(Opcodes.ALOAD, 0);
			injected.visitVarInsn(Opcodes.ALOAD, 2);
			injected.visitVarInsn(Opcodes.ILOAD, 3);
			injected.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "_createDisabled",
					"(Lorg/eclipse/swt/graphics/Image;I)Z", false);
			Label skipReturn = new Label();
			injected.visitJumpInsn(Opcodes.IFEQ, skipReturn);
			injected.visitInsn(Opcodes.RETURN);
			injected.visitLabel(skipReturn);
			// InsnList.insertBefore moves the instructions out of the temporary MethodNode into
			// the constructor's list, so the temporary node is left empty.
			constructor.instructions.insertBefore(afterOurCode, injected.instructions);
		}

		// Both caches are private instance fields (not static) that start null; _createDisabled
		// fills each on its first use for that image.
		FieldVisitor gdpField = classNode.visitField(Opcodes.ACC_PRIVATE, "_gdp", "Ljava/lang/reflect/Method;", null, null);
		gdpField.visitEnd();

		FieldVisitor idpField = classNode.visitField(Opcodes.ACC_PRIVATE, "_idp", "Ljava/lang/reflect/Field;", null, null);
		idpField.visitEnd();

		// _createDisabled(image, flag) returns true only after it has fully initialised this image
		// from the source image's disabled provider; every other path returns false so the
		// constructor runs its normal code.
		MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PRIVATE, "_createDisabled", "(Lorg/eclipse/swt/graphics/Image;I)Z", null, null);
		mv.visitCode();
		Label tryStart = new Label();
		Label tryEnd = new Label();
		Label handler = new Label();
		// Any Exception thrown between tryStart and tryEnd jumps to handler, which ends in the
		// shared return false at localLabel0.
		mv.visitTryCatchBlock(tryStart, tryEnd, handler, "java/lang/Exception");
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(746, l0);
		// Returns false at once unless Display.useReplacementIcons is set; then, for example, flag
		// 1 gives 1 & 1 = 1 and enters the try, while flag 2 gives 0 and reaches the return false
		// at l1.
		mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
		Label l1 = new Label();
		mv.visitJumpInsn(Opcodes.IFEQ, l1);
		mv.visitVarInsn(Opcodes.ILOAD, 2);
		// flag & 1 is non-zero only for the disable flag, so once useReplacementIcons is set the
		// branch to tryStart is taken only when a disabled image is requested.
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitInsn(Opcodes.IAND);
		mv.visitJumpInsn(Opcodes.IFNE, tryStart);
		mv.visitLabel(l1);
		mv.visitLineNumber(747, l1);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitInsn(Opcodes.IRETURN);
		mv.visitLabel(tryStart);
		mv.visitLineNumber(750, tryStart);
		// Resolves Image.imageDataProvider reflectively and makes it accessible when _idp is still
		// null; when it is already set, IFNONNULL goes straight to l4.
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_idp", "Ljava/lang/reflect/Field;");
		Label l4 = new Label();
		mv.visitJumpInsn(Opcodes.IFNONNULL, l4);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(751, l5);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitLdcInsn(Type.getType("Lorg/eclipse/swt/graphics/Image;"));
		mv.visitLdcInsn("imageDataProvider");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getDeclaredField", "(Ljava/lang/String;)Ljava/lang/reflect/Field;", false);
		mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Image", "_idp", "Ljava/lang/reflect/Field;");
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(752, l6);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_idp", "Ljava/lang/reflect/Field;");
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Field", "setAccessible", "(Z)V", false);
		mv.visitLabel(l4);
		mv.visitLineNumber(754, l4);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		// The provider is read from the source image in slot 1, not from this, and kept with its
		// runtime class in slots 3 and 4.
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_idp", "Ljava/lang/reflect/Field;");
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Field", "get", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
		mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/graphics/ImageDataProvider");
		mv.visitVarInsn(Opcodes.ASTORE, 3);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(755, l8);
		mv.visitVarInsn(Opcodes.ALOAD, 3);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
		mv.visitVarInsn(Opcodes.ASTORE, 4);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLineNumber(756, l9);
		// Only a provider whose class name ends with IconImageDataProvider goes on; any other
		// class branches to localLabel0 and returns false without touching this image.
		mv.visitVarInsn(Opcodes.ALOAD, 4);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getName", "()Ljava/lang/String;", false);
		mv.visitLdcInsn("IconImageDataProvider");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "endsWith", "(Ljava/lang/String;)Z", false);
		Label localLabel0 = new Label();
		mv.visitJumpInsn(Opcodes.IFEQ,localLabel0);
		Label localLabel1 = new Label();
		mv.visitLabel(localLabel1);
		mv.visitLineNumber(757, localLabel1);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		// getDisabledProvider is looked up with no parameter types as a declared method of the
		// provider's exact runtime class, so a method declared only in a superclass raises
		// NoSuchMethodException and ends in the handler.
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_gdp", "Ljava/lang/reflect/Method;");
		Label localLabel2 = new Label();
		mv.visitJumpInsn(Opcodes.IFNONNULL,localLabel2);
		Label local = new Label();
		mv.visitLabel(local);
		mv.visitLineNumber(758, local);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitVarInsn(Opcodes.ALOAD, 4);
		mv.visitLdcInsn("getDisabledProvider");
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
		mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Image", "_gdp", "Ljava/lang/reflect/Method;");
		Label local1 = new Label();
		mv.visitLabel(local1);
		mv.visitLineNumber(759, local1);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_gdp", "Ljava/lang/reflect/Method;");
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "setAccessible", "(Z)V", false);
		mv.visitLabel(localLabel2);
		mv.visitLineNumber(761, localLabel2);
		// The appended frame adds the provider and its class as locals 3 and 4 after the three
		// argument locals, which matches both paths that reach localLabel2.
		mv.visitFrame(Opcodes.F_APPEND,2, new Object[] {"org/eclipse/swt/graphics/ImageDataProvider", "java/lang/Class"}, 0, null);
		// Calls getDisabledProvider on the source provider with an empty argument array and
		// installs the result as this image's imageDataProvider, then sets initialNativeZoom to
		// the device zoom.
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "_gdp", "Ljava/lang/reflect/Method;");
		mv.visitVarInsn(Opcodes.ALOAD, 3);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
		mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/graphics/ImageDataProvider");
		mv.visitVarInsn(Opcodes.ASTORE, 5);
		Label local2 = new Label();
		mv.visitLabel(local2);
		mv.visitLineNumber(762, local2);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitVarInsn(Opcodes.ALOAD, 5);
		mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Image", "imageDataProvider", "Lorg/eclipse/swt/graphics/ImageDataProvider;");
		Label local3 = new Label();
		mv.visitLabel(local3);
		mv.visitLineNumber(763, local3);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC,"org/eclipse/swt/internal/DPIUtil","getDeviceZoom", "()I", false);
		mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Image", "initialNativeZoom", "I");
		Label local4 = new Label();
		mv.visitLabel(local4);
		mv.visitLineNumber(764, local4);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitIntInsn(Opcodes.NEWARRAY,Opcodes.T_BOOLEAN);
		mv.visitVarInsn(Opcodes.ASTORE, 6);
		Label local5 = new Label();
		mv.visitLabel(local5);
		mv.visitLineNumber(765, local5);
		// Asks the new provider for data at initialNativeZoom; only when
		// validateAndGetImageDataAtZoom returns a non-null result whose element is also non-null
		// is that ImageData used directly to initialise the image.
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "imageDataProvider", "Lorg/eclipse/swt/graphics/ImageDataProvider;");
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "initialNativeZoom","I");
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "validateAndGetImageDataAtZoom",
		"(Lorg/eclipse/swt/graphics/ImageDataProvider;I)Lorg/eclipse/swt/internal/DPIUtil$ElementAtZoom;",false);
		mv.visitVarInsn(Opcodes.ASTORE, 7);
		Label local6 = new Label();
		mv.visitLabel(local6);
		mv.visitLineNumber(766, local6);
		mv.visitVarInsn(Opcodes.ALOAD, 7);
		Label local7 = new Label();
		mv.visitJumpInsn(Opcodes.IFNULL, local7);
		mv.visitVarInsn(Opcodes.ALOAD, 7);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/internal/DPIUtil$ElementAtZoom", "element", "()Ljava/lang/Object;", false);
		mv.visitJumpInsn(Opcodes.IFNULL, local7);
		Label local8 = new Label();
		mv.visitLabel(local8);
		mv.visitLineNumber(767, local8);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitVarInsn(Opcodes.ALOAD, 7);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/internal/DPIUtil$ElementAtZoom", "element", "()Ljava/lang/Object;", false);
		mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/graphics/ImageData");
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "initialNativeZoom", "I");
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "init", "(Lorg/eclipse/swt/graphics/ImageData;Ljava/lang/Integer;)V", false);
		Label local9 = new Label();
		mv.visitLabel(local9);
		mv.visitLineNumber(768, local9);
		Label local10 = new Label();
		mv.visitJumpInsn(Opcodes.GOTO,local10);
		mv.visitLabel(local7);
		mv.visitLineNumber(769, local7);
		mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] {"org/eclipse/swt/graphics/ImageDataProvider", "[Z", "org/eclipse/swt/internal/DPIUtil$ElementAtZoom"}, 0, null);
		// Otherwise falls back to the provider's data for zoom 100, passed through
		// DPIUtil.autoScaleUp for this image's device; both branches pass the same
		// initialNativeZoom as the Integer argument of init.
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "device","Lorg/eclipse/swt/graphics/Device;");
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image", "imageDataProvider","Lorg/eclipse/swt/graphics/ImageDataProvider;");
		mv.visitIntInsn(Opcodes.BIPUSH,100);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/swt/graphics/ImageDataProvider", "getImageData", "(I)Lorg/eclipse/swt/graphics/ImageData;", true);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC,"org/eclipse/swt/internal/DPIUtil", "autoScaleUp","(Lorg/eclipse/swt/graphics/Device;Lorg/eclipse/swt/graphics/ImageData;)Lorg/eclipse/swt/graphics/ImageData;",false);
		mv.visitVarInsn(Opcodes.ASTORE, 8);
		Label local11 = new Label();
		mv.visitLabel(local11);
		mv.visitLineNumber(770, local11);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitVarInsn(Opcodes.ALOAD, 8);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Image","initialNativeZoom", "I");
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf","(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "init","(Lorg/eclipse/swt/graphics/ImageData;Ljava/lang/Integer;)V",false);
		mv.visitLabel(local10);
		mv.visitLineNumber(772, local10);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		// Both branches meet at local10, where the no-argument init() runs before the method
		// answers true.
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "init","()V", false);
		mv.visitLabel(tryEnd);
		mv.visitLineNumber(773, tryEnd);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitInsn(Opcodes.IRETURN);
		mv.visitLabel(handler);
		mv.visitLineNumber(776, handler);
		// The handler frame lists only the three argument locals, with the caught Exception on the
		// stack; the exception is stored in slot 3 and control falls through to the return false.
		mv.visitFrame(Opcodes.F_FULL, 3, new Object[]{"org/eclipse/swt/graphics/Image", "org/eclipse/swt/graphics/Image", Opcodes.INTEGER}, 1, new Object[]{"java/lang/Exception"});
		mv.visitVarInsn(Opcodes.ASTORE, 3);
		mv.visitLabel(localLabel0);
		mv.visitLineNumber(780, localLabel0);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitInsn(Opcodes.IRETURN);
		Label l24 = new Label();
		mv.visitLabel(l24);
		// The debug entries follow the slot layout used above: slots 0 to 2 are the arguments, 3
		// to 7 live from their first store until handler, and 8 only in the fallback branch
		// between local11 and local10.
		mv.visitLocalVariable("this", "Lorg/eclipse/swt/graphics/Image;", null, l0, l24, 0);
		mv.visitLocalVariable("image", "Lorg/eclipse/swt/graphics/Image;", null, l0, l24, 1);
		mv.visitLocalVariable("flag", "I", null, l0, l24, 2);
		mv.visitLocalVariable("provider", "Lorg/eclipse/swt/graphics/ImageDataProvider;", null, l8, handler, 3);
		mv.visitLocalVariable("providerClass", "Ljava/lang/Class;", "Ljava/lang/Class<+Lorg/eclipse/swt/graphics/ImageDataProvider;>;", l9, handler, 4);
		mv.visitLocalVariable("disabledProvider", "Lorg/eclipse/swt/graphics/ImageDataProvider;", null, local2, handler, 5);
		mv.visitLocalVariable("found", "[Z", null, local5, handler, 6);
		mv.visitLocalVariable("elementAtZoom", "Lorg/eclipse/swt/internal/DPIUtil$ElementAtZoom;", "Lorg/eclipse/swt/internal/DPIUtil$ElementAtZoom<Lorg/eclipse/swt/graphics/ImageData;>;", local6, handler, 7);
		mv.visitLocalVariable("resizedData", "Lorg/eclipse/swt/graphics/ImageData;", null, local11, local10, 8);
		// Max stack 4 is reached when this, providerClass, the method name and the empty Class
		// array are pushed for getDeclaredMethod; max locals 9 covers slots 0 through 8.
		mv.visitMaxs(4, 9);
		mv.visitEnd();

	}
}

/*
 * When ImageReplacementService.TRACK_MISSING is set, rewrites JFace's URLImageDescriptor so that
 * each image it creates passes through ImageInterceptor.markLoadedDelegate. The original
 * createImage is renamed to the private _createImage. The weaver adds two static fields and a
 * static initialize() that finds the delegate by reflection. The new createImage runs initialize()
 * on the first call, creates the image through the original, then passes the url field and the
 * image to the delegate. It returns the delegate's result, or the original image when that result
 * is null or the call throws.
 */
package com.privavik.eclipse.theming.core.internal.images;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;
import com.privavik.eclipse.theming.core.services.ImageReplacementService;

import org.eclipse.core.runtime.Platform;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

public class URLImageDescriptorWeaver extends AbstractWeaverExtension
{
	@Override
	protected void weave(ClassNode cw)
	{
		// With tracking off, the class is not changed.
		if (!ImageReplacementService.TRACK_MISSING)
			return;

		// An existing _createImage means the class is already woven.
		if (findMethod(cw, "_createImage", "(ZLorg/eclipse/swt/graphics/Device;)Lorg/eclipse/swt/graphics/Image;") != null)
			return;

		MethodNode mn = findMethod(cw, "createImage", "(ZLorg/eclipse/swt/graphics/Device;)Lorg/eclipse/swt/graphics/Image;");
		if (mn == null)
			return;

		mn.name = "_createImage";
		mn.access = ACC_PRIVATE;

		// The flag and the delegate that the new createImage reads, and initialize(), which looks
		// the delegate up in this bundle through the always started equinox.common bundle.
		cw.visitField(ACC_PUBLIC | ACC_STATIC | ACC_VOLATILE, "initialized", "Z", null, null).visitEnd();
		cw.visitField(ACC_PUBLIC | ACC_STATIC, "markLoadedURLDelegate", "Ljava/lang/reflect/Method;", null, null).visitEnd();
		// the url field's type depends on the platform version; without a platform bundle the
		// woven class's own field tells it
		Bundle platform = Platform.getBundle("org.eclipse.platform");
		// At or above the parsed platform version, url is taken to be a String, and below it a
		// URL. This choice sets both the delegate overload and the GETFIELD descriptor.
		boolean stringURL = platform != null
				? platform.getVersion().compareTo(Version.parseVersion("4.7.0.v20170126-1030")) >= 0
				: findField(cw, "url", "Ljava/lang/String;") != null;
		// In bytecode: take IProgressMonitor's bundle and its context, then look up this plugin's
		// bundle by an id fixed when weaving. Load ImageInterceptor from that bundle and call
		// getMethod for markLoadedDelegate with the (url type, Image) parameters.
		MethodVisitor mv = cw.visitMethod(ACC_STATIC, "initialize", "()V", null, null);
		mv.visitCode();
		Label i0 = new Label(), i1 = new Label(), i2 = new Label();
		mv.visitTryCatchBlock(i0, i1, i2, "java/lang/Exception");
		mv.visitLabel(i0);
		mv.visitLdcInsn(Type.getType("Lorg/eclipse/core/runtime/IProgressMonitor;"));
		mv.visitMethodInsn(INVOKESTATIC, "org/osgi/framework/FrameworkUtil", "getBundle", "(Ljava/lang/Class;)Lorg/osgi/framework/Bundle;", false);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "getBundleContext", "()Lorg/osgi/framework/BundleContext;", true);
		mv.visitLdcInsn(FrameworkUtil.getBundle(ImageInterceptor.class).getBundleId());
		mv.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/BundleContext", "getBundle", "(J)Lorg/osgi/framework/Bundle;", true);
		mv.visitLdcInsn(ImageInterceptor.class.getName());
		mv.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
		mv.visitLdcInsn("markLoadedDelegate");
		mv.visitInsn(ICONST_2);
		mv.visitTypeInsn(ANEWARRAY, "java/lang/Class");
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_0);
		// The parameter type must equal the url field's type, so that getMethod picks the overload
		// that createImage's argument fits.
		mv.visitLdcInsn(Type.getType(stringURL ? "Ljava/lang/String;" : "Ljava/net/URL;"));
		mv.visitInsn(AASTORE);
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_1);
		mv.visitLdcInsn(Type.getType("Lorg/eclipse/swt/graphics/Image;"));
		mv.visitInsn(AASTORE);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
		mv.visitFieldInsn(PUTSTATIC, "org/eclipse/jface/resource/URLImageDescriptor", "markLoadedURLDelegate", "Ljava/lang/reflect/Method;");
		mv.visitLabel(i1);
		// the flag is set once the lookup has ended, so a call that sees it set also sees the delegate
		mv.visitInsn(ICONST_1);
		mv.visitFieldInsn(PUTSTATIC, "org/eclipse/jface/resource/URLImageDescriptor", "initialized", "Z");
		mv.visitInsn(RETURN);
		// without the delegate, createImage's own handler returns the original image
		mv.visitLabel(i2);
		// Drops the caught exception. The flag is still set, so the lookup is not retried and
		// markLoadedURLDelegate stays null.
		mv.visitInsn(POP);
		mv.visitInsn(ICONST_1);
		mv.visitFieldInsn(PUTSTATIC, "org/eclipse/jface/resource/URLImageDescriptor", "initialized", "Z");
		mv.visitInsn(RETURN);
		// Stack depth 6 is reached while filling the array: class, name, array, array copy, index,
		// element type.
		mv.visitMaxs(6, 0);
		mv.visitEnd();

		mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "createImage",
				"(ZLorg/eclipse/swt/graphics/Device;)Lorg/eclipse/swt/graphics/Image;", null, null);
		mv.visitCode();
		Label l0 = new Label();
		Label l1 = new Label();
		Label l2 = new Label();
		// The try range starts after the _createImage call, so exceptions from the original method
		// reach the caller, while those from the delegate do not.
		mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(254, l3);
		// Threads that both see false each run initialize and store the result of the same lookup.
		mv.visitFieldInsn(GETSTATIC, "org/eclipse/jface/resource/URLImageDescriptor", "initialized", "Z");
		Label l4 = new Label();
		mv.visitJumpInsn(IFNE, l4);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(255, l5);
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jface/resource/URLImageDescriptor", "initialize", "()V", false);
		mv.visitLabel(l4);
		mv.visitLineNumber(256, l4);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ILOAD, 1);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/resource/URLImageDescriptor", "_createImage",
				"(ZLorg/eclipse/swt/graphics/Device;)Lorg/eclipse/swt/graphics/Image;", false);
		// Slot 3 holds the original image, which every fallback path returns.
		mv.visitVarInsn(ASTORE, 3);
		mv.visitLabel(l0);
		mv.visitLineNumber(258, l0);
		// If initialize failed, this field is null and invoke throws NullPointerException, which
		// the handler at l2 catches.
		mv.visitFieldInsn(GETSTATIC, "org/eclipse/jface/resource/URLImageDescriptor", "markLoadedURLDelegate",
				"Ljava/lang/reflect/Method;");
		// A null receiver, because markLoadedDelegate is static.
		mv.visitInsn(ACONST_NULL);
		mv.visitInsn(ICONST_2);
		mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ALOAD, 0);
        // The descriptor must match the field's real type exactly, or GETFIELD fails at run time.
        if (stringURL) {
            mv.visitFieldInsn(GETFIELD, "org/eclipse/jface/resource/URLImageDescriptor", "url", "Ljava/lang/String;");
        }
        else {
            mv.visitFieldInsn(GETFIELD, "org/eclipse/jface/resource/URLImageDescriptor", "url", "Ljava/net/URL;");
        }
		mv.visitInsn(AASTORE);
		mv.visitInsn(DUP);
		mv.visitInsn(ICONST_1);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitInsn(AASTORE);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke",
				"(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/swt/graphics/Image");
		mv.visitVarInsn(ASTORE, 4);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(259, l6);
		mv.visitVarInsn(ALOAD, 4);
		Label l7 = new Label();
		// A null result from the delegate falls back to the original image.
		mv.visitJumpInsn(IFNULL, l7);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(260, l8);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitLabel(l1);
		mv.visitInsn(ARETURN);
		mv.visitLabel(l2);
		mv.visitLineNumber(262, l2);
		// l2 is reached only by exception, so the frame is given in full: four locals and the
		// exception on the stack.
		mv.visitFrame(Opcodes.F_FULL, 4,
				new Object[] { "org/eclipse/jface/resource/URLImageDescriptor", Opcodes.INTEGER,
						"org/eclipse/swt/graphics/Device",
						"org/eclipse/swt/graphics/Image" },
				1, new Object[] { "java/lang/Exception" });
		// Stores the exception into slot 4 only to clear the stack before the shared return.
		mv.visitVarInsn(ASTORE, 4);
		mv.visitLabel(l7);
		mv.visitLineNumber(265, l7);
		// The frame covers only the first four locals, since slot 4 holds an image on one path and
		// an exception on the other.
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitInsn(ARETURN);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLocalVariable("this", "Lorg/eclipse/jface/resource/URLImageDescriptor;", null, l3, l9, 0);
		mv.visitLocalVariable("returnMissingImageOnError", "Z", null, l3, l9, 1);
		mv.visitLocalVariable("device", "Lorg/eclipse/swt/graphics/Device;", null, l3, l9, 2);
		mv.visitLocalVariable("image", "Lorg/eclipse/swt/graphics/Image;", null, l0, l9, 3);
		mv.visitLocalVariable("image2", "Lorg/eclipse/swt/graphics/Image;", null, l6, l2, 4);
		// Stack depth 6 is Method, null, array, array copy, index and the url value; the five
		// locals are this, the two arguments and slots 3 and 4.
		mv.visitMaxs(6, 5);
		mv.visitEnd();
	}

}

/*
 * On macOS only, replaces WebKit's create(Composite, int) with a generated wrapper. The original
 * method is renamed to _create and made public. A new create, emitted through the ASM visitor API,
 * calls _create and then passes a Safari application-name string to setApplicationNameForUserAgent
 * on the webView field, unless the system property skip.safari.version.override is "true". If a
 * _create with the same descriptor already exists, the class is treated as already transformed, so
 * weaving twice changes nothing. getCommonSuperClass answers java/lang/Object for every pair of
 * types.
 */
package com.privavik.eclipse.code.patches.swt;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixSlackBrowserOnMac extends AbstractClassPatch {

	public FixSlackBrowserOnMac() {
	}

	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {
		// Other operating systems are left untouched and still count as success.
		if (CUR_OS != OS.MAC) {
			return true;
		}
		// we need to override "create()" which is just a call to "_create()" with fix
		if (findMethod(wovenClass, "_create", "(Lorg/eclipse/swt/widgets/Composite;I)V") != null) {
			// we already  have the fixed version, nothing to do
			return true;
		}
		MethodNode method = findMethod(wovenClass, "create", "(Lorg/eclipse/swt/widgets/Composite;I)V");
		if (method != null) {
			// rename the original create(), which only calls _create(), so the new create() can delegate to it
			method.name = "_create";
			// Access is set to ACC_PUBLIC alone, so any other flags the original create carried
			// are dropped.
			method.access = Opcodes.ACC_PUBLIC;
			
			// new create(): calls _create(), then, unless the system property
			// "skip.safari.version.override" is "true", sets a Safari application name for the user agent
			MethodVisitor mv = wovenClass.visitMethod(Opcodes.ACC_PUBLIC, "create", "(Lorg/eclipse/swt/widgets/Composite;I)V", null, null);
			mv.visitCode();
			Label startLabel = new Label();
			mv.visitLabel(startLabel);
			mv.visitLineNumber(179, startLabel);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitVarInsn(Opcodes.ILOAD, 2);
			// The owner is fixed as org/eclipse/swt/browser/WebKit, so this generated code assumes
			// the woven class is that type.
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/browser/WebKit", "_create", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
			Label label1 = new Label();
			mv.visitLabel(label1);
			mv.visitLineNumber(180, label1);
			// Pushing "true" first builds "true".equals(System.getProperty(key, "false")), so an
			// unset property yields "false" and the user agent is still set.
			mv.visitLdcInsn("true");
			mv.visitLdcInsn("skip.safari.version.override");
			mv.visitLdcInsn("false");
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			Label label2 = new Label();
			// IFEQ jumps to label2 when equals returned 0, meaning the property is not "true".
			// Otherwise execution falls through to the early return.
			mv.visitJumpInsn(Opcodes.IFEQ, label2);
			Label label3 = new Label();
			mv.visitLabel(label3);
			mv.visitLineNumber(181, label3);
			mv.visitInsn(Opcodes.RETURN);
			mv.visitLabel(label2);
			mv.visitLineNumber(183, label2);
			// At the jump target the locals are just this, parent and style, and the stack is
			// empty after IFEQ pops its operand, so F_SAME describes the frame.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/browser/WebKit", "webView", "Lorg/eclipse/swt/internal/cocoa/WebView;");
			mv.visitLdcInsn("Version/13.1 Safari/605.1.15");
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/cocoa/NSString", "stringWith", "(Ljava/lang/String;)Lorg/eclipse/swt/internal/cocoa/NSString;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/internal/cocoa/WebView", "setApplicationNameForUserAgent", "(Lorg/eclipse/swt/internal/cocoa/NSString;)V", false);
			Label label4 = new Label();
			mv.visitLabel(label4);
			mv.visitLineNumber(184, label4);
			mv.visitInsn(Opcodes.RETURN);
			Label endLabel = new Label();
			mv.visitLabel(endLabel);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/browser/WebKit;", null, startLabel, endLabel, 0);
			mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, startLabel, endLabel, 1);
			mv.visitLocalVariable("style", "I", null, startLabel, endLabel, 2);
			// A maximum stack of 3 covers this, parent and style pushed before the _create call.
			// The 3 locals are this plus the two arguments.
			mv.visitMaxs(3, 3);
			mv.visitEnd();
		}
		return true;
	}
	
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return "java/lang/Object";
	}

}

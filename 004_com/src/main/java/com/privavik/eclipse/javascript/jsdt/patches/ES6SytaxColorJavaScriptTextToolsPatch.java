/*
 * Rewrites the static initializer of the woven class with ASM so that it assigns
 * JavaScriptTextTools.LEGAL_CONTENT_TYPES a seven-entry array. That array ends with the two
 * JavaScript template-literal content types. The existing <clinit> is removed first, and the new
 * one sets nothing else.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

/**
 * Patches the JavaScriptTextTools class by replacing the static initializer method
 */
public class ES6SytaxColorJavaScriptTextToolsPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) {
		// When removeMethod returns false nothing is emitted, and weave returns false.
		if (!removeMethod(wovenClass, "<clinit>", "()V")) { //$NON-NLS-1$
			return false;
		}

		// The new <clinit> replaces the whole static initializer, so any other static field of the
		// class that needs a value at class load would have to be set here as well.
		MethodVisitor m = wovenClass.visitMethod(ACC_STATIC, "<clinit>", "()V", null, null); //$NON-NLS-1$
		m.visitCode();
		Label l0 = new Label();
		m.visitLabel(l0);
		m.visitLineNumber(50, l0);
		// The length 7 matches the seven stores below; unlike the two installJavaStuff bodies,
		// this array has no __dftl_partition_content_type entry.
		m.visitIntInsn(BIPUSH, 7);
		m.visitTypeInsn(ANEWARRAY, "java/lang/String"); //$NON-NLS-1$
		m.visitInsn(DUP);
		m.visitInsn(ICONST_0);
		Label l1 = new Label();
		m.visitLabel(l1);
		m.visitLineNumber(51, l1);
		m.visitLdcInsn("__java_javadoc"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_1);
		Label l2 = new Label();
		m.visitLabel(l2);
		m.visitLineNumber(52, l2);
		m.visitLdcInsn("__java_multiline_comment"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_2);
		Label l3 = new Label();
		m.visitLabel(l3);
		m.visitLineNumber(53, l3);
		m.visitLdcInsn("__java_singleline_comment"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_3);
		Label l4 = new Label();
		m.visitLabel(l4);
		m.visitLineNumber(54, l4);
		m.visitLdcInsn("__java_string"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_4);
		Label l5 = new Label();
		m.visitLabel(l5);
		m.visitLineNumber(55, l5);
		m.visitLdcInsn("__java_character"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_5);
		Label l6 = new Label();
		m.visitLabel(l6);
		m.visitLineNumber(56, l6);
		m.visitLdcInsn("__javascript_template_literal"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		// Index 6 needs BIPUSH because ICONST_ stops at 5.
		m.visitIntInsn(BIPUSH, 6);
		Label l7 = new Label();
		m.visitLabel(l7);
		m.visitLineNumber(57, l7);
		m.visitLdcInsn("__javascript_template_literal_code"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		Label l8 = new Label();
		m.visitLabel(l8);
		m.visitLineNumber(50, l8);
		// PUTSTATIC consumes the last remaining array reference and assigns it to the field.
		m.visitFieldInsn(PUTSTATIC, "org/eclipse/wst/jsdt/ui/text/JavaScriptTextTools", "LEGAL_CONTENT_TYPES", "[Ljava/lang/String;"); //$NON-NLS-1$ //$NON-NLS-2$
		Label l9 = new Label();
		m.visitLabel(l9);
		m.visitLineNumber(58, l9);
		m.visitInsn(RETURN);
		// Max stack 4 is array, array, index and value during a store; zero locals, since a static
		// initializer takes no arguments.
		m.visitMaxs(4, 0);
		m.visitEnd();
		
		return true;
	}
}

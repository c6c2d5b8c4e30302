/*
 * Rewrites the private static installJavaStuff(Document) of the woven class with ASM so that the
 * partitioner it installs lists the JavaScript template-literal content types. weave first drops
 * the class's existing method with that name and descriptor, then emits a new body that fills an
 * eight-entry content-type array. It hands that array and a new FastJavaPartitionScanner to a
 * FastPartitioner, connects the partitioner to the document and registers it as the
 * ___java_partitioning partitioner.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

/**
 * Patches the JavaAutoIndentStrategy class by replacing the installJavaStuff
 * method
 */
public class ES6SytaxColorJavaAutoIndentStrategyPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) {
		// The new method is only emitted after removeMethod returns true, because a class may not
		// hold two methods with the same name and descriptor; on false, weave returns false
		// without touching the class further.
		if (!removeMethod(wovenClass, "installJavaStuff",
				"(Lorg/eclipse/jface/text/Document;)V")) { //$NON-NLS-1$
			return false;
		}

		// Name, descriptor and private static flags have to match what the class's own callers
		// invoke; with no receiver, slot 0 holds the document argument.
		MethodVisitor m = wovenClass.visitMethod(ACC_PRIVATE|ACC_STATIC, "installJavaStuff",
				"(Lorg/eclipse/jface/text/Document;)V", null, null); //$NON-NLS-1$
		m.visitCode();
		Label l0 = new Label();
		m.visitLabel(l0);
		m.visitLineNumber(604, l0);
		// The length 8 must equal the number of element stores that follow; a smaller value would
		// throw ArrayIndexOutOfBoundsException at run time on the last store.
		m.visitIntInsn(BIPUSH, 8);
		m.visitTypeInsn(ANEWARRAY, "java/lang/String"); //$NON-NLS-1$
		// AASTORE consumes the array, index and value, so each element repeats DUP, index, string,
		// AASTORE to keep one array reference on the stack for the next store.
		m.visitInsn(DUP);
		m.visitInsn(ICONST_0);
		Label l1 = new Label();
		m.visitLabel(l1);
		m.visitLineNumber(605, l1);
		m.visitLdcInsn("__java_javadoc"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_1);
		Label l2 = new Label();
		m.visitLabel(l2);
		m.visitLineNumber(606, l2);
		m.visitLdcInsn("__java_multiline_comment"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_2);
		Label l3 = new Label();
		m.visitLabel(l3);
		m.visitLineNumber(607, l3);
		m.visitLdcInsn("__java_singleline_comment"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_3);
		Label l4 = new Label();
		m.visitLabel(l4);
		m.visitLineNumber(608, l4);
		m.visitLdcInsn("__java_string"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_4);
		Label l5 = new Label();
		m.visitLabel(l5);
		m.visitLineNumber(609, l5);
		m.visitLdcInsn("__java_character"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_5);
		Label l6 = new Label();
		m.visitLabel(l6);
		m.visitLineNumber(610, l6);
		m.visitLdcInsn("__javascript_template_literal"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		// Indexes 6 and 7 use BIPUSH because the ICONST_ forms only reach 5.
		m.visitIntInsn(BIPUSH, 6);
		Label l7 = new Label();
		m.visitLabel(l7);
		m.visitLineNumber(611, l7);
		m.visitLdcInsn("__javascript_template_literal_code"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitIntInsn(BIPUSH, 7);
		Label l8 = new Label();
		m.visitLabel(l8);
		m.visitLineNumber(612, l8);
		m.visitLdcInsn("__dftl_partition_content_type"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		Label l9 = new Label();
		m.visitLabel(l9);
		m.visitLineNumber(604, l9);
		// The filled array is kept in slot 1 so it can be passed to the FastPartitioner
		// constructor below.
		m.visitVarInsn(ASTORE, 1);
		Label l10 = new Label();
		m.visitLabel(l10);
		m.visitLineNumber(614, l10);
		// Stack reaches partitioner, partitioner, scanner, scanner; the scanner constructor
		// consumes one scanner copy, and pushing the array brings the depth back to 4.
		m.visitTypeInsn(NEW, "org/eclipse/jface/text/rules/FastPartitioner"); //$NON-NLS-1$
		m.visitInsn(DUP);
		m.visitTypeInsn(NEW, "org/eclipse/wst/jsdt/internal/ui/text/FastJavaPartitionScanner"); //$NON-NLS-1$
		m.visitInsn(DUP);
		m.visitMethodInsn(INVOKESPECIAL, "org/eclipse/wst/jsdt/internal/ui/text/FastJavaPartitionScanner", "<init>",
				"()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jface/text/rules/FastPartitioner", "<init>",
				"(Lorg/eclipse/jface/text/rules/IPartitionTokenScanner;[Ljava/lang/String;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
		m.visitVarInsn(ASTORE, 2);
		Label l11 = new Label();
		m.visitLabel(l11);
		m.visitLineNumber(615, l11);
		m.visitVarInsn(ALOAD, 2);
		m.visitVarInsn(ALOAD, 0);
		// The partitioner is connected to the document before it is registered on it.
		m.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/rules/FastPartitioner", "connect",
				"(Lorg/eclipse/jface/text/IDocument;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
		Label l12 = new Label();
		m.visitLabel(l12);
		m.visitLineNumber(616, l12);
		m.visitVarInsn(ALOAD, 0);
		m.visitLdcInsn("___java_partitioning"); //$NON-NLS-1$
		m.visitVarInsn(ALOAD, 2);
		m.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/Document", "setDocumentPartitioner",
				"(Ljava/lang/String;Lorg/eclipse/jface/text/IDocumentPartitioner;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
		Label l13 = new Label();
		m.visitLabel(l13);
		m.visitLineNumber(617, l13);
		m.visitInsn(RETURN);
		Label l14 = new Label();
		m.visitLabel(l14);
		m.visitLocalVariable("document", "Lorg/eclipse/jface/text/Document;", null, l0, l14, 0); //$NON-NLS-1$ //$NON-NLS-2$
		m.visitLocalVariable("types", "[Ljava/lang/String;", null, l10, l14, 1); //$NON-NLS-1$ //$NON-NLS-2$
		m.visitLocalVariable("partitioner", "Lorg/eclipse/jface/text/rules/FastPartitioner;", null, l11, l14, 2); //$NON-NLS-1$ //$NON-NLS-2$
		// Max stack 4 is the peak reached both while storing an element (array, array, index,
		// value) and while building the partitioner; max locals 3 covers document, types and
		// partitioner.
		m.visitMaxs(4, 3);
		m.visitEnd();

		return true;
	}

}

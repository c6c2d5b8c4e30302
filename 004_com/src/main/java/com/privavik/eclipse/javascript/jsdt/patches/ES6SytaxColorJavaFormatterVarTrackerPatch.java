/*
 * Gives the class's private static installJavaStuff(Document) a new ASM-emitted body after
 * removing the existing one with the same name and descriptor. The body builds an eight-entry
 * content-type array that includes the two JavaScript template-literal types. It creates a
 * FastPartitioner from a new FastJavaPartitionScanner and that array, connects it to the document
 * and sets it as the document's ___java_partitioning partitioner.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

/**
 * Patches the JavaFormatterVarTracker class by replacing the installJavaStuff method
 */
public class ES6SytaxColorJavaFormatterVarTrackerPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) {
		// A false result from removeMethod stops weave before any method is added, since adding a
		// second installJavaStuff with the same descriptor would give the class a duplicate
		// method.
		if (!removeMethod(wovenClass, "installJavaStuff", "(Lorg/eclipse/jface/text/Document;)V")) { //$NON-NLS-1$
			return false;
		}
		
		// Being static, the method has no receiver, so the Document parameter sits in local slot
		// 0.
		MethodVisitor m = wovenClass.visitMethod(ACC_PRIVATE + ACC_STATIC, "installJavaStuff", "(Lorg/eclipse/jface/text/Document;)V", null, null); //$NON-NLS-1$
		m.visitCode();
		Label l0 = new Label();
		m.visitLabel(l0);
		m.visitLineNumber(96, l0);
		// The array size has to track the eight AASTORE steps below; adding or dropping a content
		// type means changing this count as well.
		m.visitIntInsn(BIPUSH, 8);
		m.visitTypeInsn(ANEWARRAY, "java/lang/String"); //$NON-NLS-1$
		// DUP leaves a copy of the array reference on the stack, since each AASTORE pops array,
		// index and value.
		m.visitInsn(DUP);
		m.visitInsn(ICONST_0);
		Label l1 = new Label();
		m.visitLabel(l1);
		m.visitLineNumber(97, l1);
		m.visitLdcInsn("__java_javadoc"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_1);
		Label l2 = new Label();
		m.visitLabel(l2);
		m.visitLineNumber(98, l2);
		m.visitLdcInsn("__java_multiline_comment"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_2);
		Label l3 = new Label();
		m.visitLabel(l3);
		m.visitLineNumber(99, l3);
		m.visitLdcInsn("__java_singleline_comment"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_3);
		Label l4 = new Label();
		m.visitLabel(l4);
		m.visitLineNumber(100, l4);
		m.visitLdcInsn("__java_string"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_4);
		Label l5 = new Label();
		m.visitLabel(l5);
		m.visitLineNumber(101, l5);
		m.visitLdcInsn("__java_character"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitInsn(ICONST_5);
		Label l6 = new Label();
		m.visitLabel(l6);
		m.visitLineNumber(102, l6);
		m.visitLdcInsn("__javascript_template_literal"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		// From index 6 on the index is pushed with BIPUSH, as ICONST_ has no form above 5.
		m.visitIntInsn(BIPUSH, 6);
		Label l7 = new Label();
		m.visitLabel(l7);
		m.visitLineNumber(103, l7);
		m.visitLdcInsn("__javascript_template_literal_code"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		m.visitInsn(DUP);
		m.visitIntInsn(BIPUSH, 7);
		Label l8 = new Label();
		m.visitLabel(l8);
		m.visitLineNumber(104, l8);
		m.visitLdcInsn("__dftl_partition_content_type"); //$NON-NLS-1$
		m.visitInsn(AASTORE);
		Label l9 = new Label();
		m.visitLabel(l9);
		m.visitLineNumber(96, l9);
		// Slot 1 receives the finished array, which is read back as the second constructor
		// argument.
		m.visitVarInsn(ASTORE, 1);
		Label l10 = new Label();
		m.visitLabel(l10);
		m.visitLineNumber(106, l10);
		m.visitTypeInsn(NEW, "org/eclipse/jface/text/rules/FastPartitioner"); //$NON-NLS-1$
		m.visitInsn(DUP);
		m.visitTypeInsn(NEW, "org/eclipse/wst/jsdt/internal/ui/text/FastJavaPartitionScanner"); //$NON-NLS-1$
		m.visitInsn(DUP);
		m.visitMethodInsn(INVOKESPECIAL, "org/eclipse/wst/jsdt/internal/ui/text/FastJavaPartitionScanner", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		m.visitVarInsn(ALOAD, 1);
		// Constructor descriptor is (IPartitionTokenScanner, String[]), so the scanner must be on
		// the stack beneath the array when this call runs.
		m.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jface/text/rules/FastPartitioner", "<init>", "(Lorg/eclipse/jface/text/rules/IPartitionTokenScanner;[Ljava/lang/String;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
		m.visitVarInsn(ASTORE, 2);
		Label l11 = new Label();
		m.visitLabel(l11);
		m.visitLineNumber(107, l11);
		m.visitVarInsn(ALOAD, 2);
		m.visitVarInsn(ALOAD, 0);
		// connect runs before setDocumentPartitioner, with the partitioner from slot 2 as receiver
		// and the document from slot 0 as argument.
		m.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/rules/FastPartitioner", "connect", "(Lorg/eclipse/jface/text/IDocument;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
		Label l12 = new Label();
		m.visitLabel(l12);
		m.visitLineNumber(108, l12);
		m.visitVarInsn(ALOAD, 0);
		// This partitioning name is the key under which the document stores the new partitioner.
		m.visitLdcInsn("___java_partitioning"); //$NON-NLS-1$
		m.visitVarInsn(ALOAD, 2);
		m.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/Document", "setDocumentPartitioner", "(Ljava/lang/String;Lorg/eclipse/jface/text/IDocumentPartitioner;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
		Label l13 = new Label();
		m.visitLabel(l13);
		m.visitLineNumber(109, l13);
		m.visitInsn(RETURN);
		Label l14 = new Label();
		m.visitLabel(l14);
		m.visitLocalVariable("document", "Lorg/eclipse/jface/text/Document;", null, l0, l14, 0); //$NON-NLS-1$ //$NON-NLS-2$
		m.visitLocalVariable("types", "[Ljava/lang/String;", null, l10, l14, 1); //$NON-NLS-1$ //$NON-NLS-2$
		m.visitLocalVariable("partitioner", "Lorg/eclipse/jface/text/rules/FastPartitioner;", null, l11, l14, 2); //$NON-NLS-1$ //$NON-NLS-2$
		// Four stack slots cover the deepest point, array, array, index and value; three locals
		// hold document, types and partitioner.
		m.visitMaxs(4, 3);
		m.visitEnd();

		return true;
	}
}

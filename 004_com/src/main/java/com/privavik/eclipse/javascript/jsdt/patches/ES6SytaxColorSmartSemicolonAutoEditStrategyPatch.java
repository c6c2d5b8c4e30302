/*
 * Rewrites getValidPositionForPartition(IDocument, ITypedRegion, int) with ASM so that it returns
 * the position where a semicolon may go in a partition, or -1. The existing method with that name
 * and descriptor is removed first, then a body is emitted that branches on the partition's content
 * type. Comment partitions give -1. String, character and template-literal partitions give
 * endOffset, the smaller of maxOffset and the partition end. The default type and template-literal
 * code also give endOffset, but give -1 when the text from partition start to endOffset is blank
 * or cannot be read.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

/**
 * Patches the SmartSemicolonAutoEditStrategy class by replacing the getValidPositionForPartition method
 */
public class ES6SytaxColorSmartSemicolonAutoEditStrategyPatch extends AbstractPatch {

    @Override
    protected boolean weave(ClassNode wovenClass) {
    	// A false result from removeMethod makes weave return false before a duplicate method
    	// could be added.
    	if (!removeMethod(wovenClass, "getValidPositionForPartition", //$NON-NLS-1$
                "(Lorg/eclipse/jface/text/IDocument;Lorg/eclipse/jface/text/ITypedRegion;I)I")) {
            return false;
        }

        MethodVisitor m = wovenClass.visitMethod(ACC_PRIVATE + ACC_STATIC, "getValidPositionForPartition", "(Lorg/eclipse/jface/text/IDocument;Lorg/eclipse/jface/text/ITypedRegion;I)I", null, null);
		m.visitCode();
		Label l0 = new Label();
		Label l1 = new Label();
		Label l2 = new Label();
		// Both try ranges share the handler at l2; they bracket the document read and the final
		// return of endOffset but leave out the return of -1 between l1 and l3.
		m.visitTryCatchBlock(l0, l1, l2, "org/eclipse/jface/text/BadLocationException");
		Label l3 = new Label();
		Label l4 = new Label();
		m.visitTryCatchBlock(l3, l4, l2, "org/eclipse/jface/text/BadLocationException");
		Label l5 = new Label();
		m.visitLabel(l5);
		m.visitLineNumber(948, l5);
		// The value -1 is stored in slot 3 under the name INVALID, while every -1 return below
		// pushes ICONST_M1 directly.
		m.visitInsn(ICONST_M1);
		m.visitVarInsn(ISTORE, 3);
		Label l6 = new Label();
		m.visitLabel(l6);
		m.visitLineNumber(950, l6);
		// Each type test calls equals on the constant with getType() as the argument, so a null
		// type compares false instead of throwing.
		m.visitLdcInsn("__java_javadoc");
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getType", "()Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label l7 = new Label();
		m.visitJumpInsn(IFEQ, l7);
		Label l8 = new Label();
		m.visitLabel(l8);
		m.visitLineNumber(951, l8);
		m.visitInsn(ICONST_M1);
		m.visitInsn(IRETURN);
		m.visitLabel(l7);
		m.visitLineNumber(952, l7);
		m.visitLdcInsn("__java_multiline_comment");
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getType", "()Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label l9 = new Label();
		m.visitJumpInsn(IFEQ, l9);
		Label l10 = new Label();
		m.visitLabel(l10);
		m.visitLineNumber(953, l10);
		m.visitInsn(ICONST_M1);
		m.visitInsn(IRETURN);
		m.visitLabel(l9);
		m.visitLineNumber(954, l9);
		m.visitLdcInsn("__java_singleline_comment");
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getType", "()Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label l11 = new Label();
		m.visitJumpInsn(IFEQ, l11);
		Label l12 = new Label();
		m.visitLabel(l12);
		m.visitLineNumber(955, l12);
		m.visitInsn(ICONST_M1);
		m.visitInsn(IRETURN);
		m.visitLabel(l11);
		m.visitLineNumber(957, l11);
		// endOffset = min(maxOffset, offset + length); for example, offset 10, length 5 and
		// maxOffset 12 give min(12, 15) = 12.
		m.visitVarInsn(ILOAD, 2);
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getOffset", "()I", true);
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getLength", "()I", true);
		m.visitInsn(IADD);
		m.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
		m.visitVarInsn(ISTORE, 4);
		Label l13 = new Label();
		m.visitLabel(l13);
		m.visitLineNumber(959, l13);
		// Character, string and template-literal partitions return endOffset without reading the
		// document.
		m.visitLdcInsn("__java_character");
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getType", "()Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label l14 = new Label();
		m.visitJumpInsn(IFEQ, l14);
		Label l15 = new Label();
		m.visitLabel(l15);
		m.visitLineNumber(960, l15);
		m.visitVarInsn(ILOAD, 4);
		m.visitInsn(IRETURN);
		m.visitLabel(l14);
		m.visitLineNumber(961, l14);
		m.visitLdcInsn("__java_string");
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getType", "()Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label l16 = new Label();
		m.visitJumpInsn(IFEQ, l16);
		Label l17 = new Label();
		m.visitLabel(l17);
		m.visitLineNumber(962, l17);
		m.visitVarInsn(ILOAD, 4);
		m.visitInsn(IRETURN);
		m.visitLabel(l16);
		m.visitLineNumber(963, l16);
		m.visitLdcInsn("__javascript_template_literal");
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getType", "()Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label l18 = new Label();
		m.visitJumpInsn(IFEQ, l18);
		Label l19 = new Label();
		m.visitLabel(l19);
		m.visitLineNumber(964, l19);
		m.visitVarInsn(ILOAD, 4);
		m.visitInsn(IRETURN);
		m.visitLabel(l18);
		m.visitLineNumber(965, l18);
		// A default-type match jumps straight into the try block at l0; otherwise the
		// template-literal-code test decides between that block and the fall-through at l20.
		m.visitLdcInsn("__dftl_partition_content_type");
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getType", "()Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		m.visitJumpInsn(IFNE, l0);
		m.visitLdcInsn("__javascript_template_literal_code");
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getType", "()Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
		Label l20 = new Label();
		m.visitJumpInsn(IFEQ, l20);
		m.visitLabel(l0);
		m.visitLineNumber(967, l0);
		// Reads doc.get(offset, endOffset - offset) and trims it; with offset 10 and endOffset 12,
		// text "  " trims to length 0 and returns -1, while "x;" returns 12.
		m.visitVarInsn(ALOAD, 0);
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getOffset", "()I", true);
		m.visitVarInsn(ILOAD, 4);
		m.visitVarInsn(ALOAD, 1);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/ITypedRegion", "getOffset", "()I", true);
		m.visitInsn(ISUB);
		m.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jface/text/IDocument", "get", "(II)Ljava/lang/String;", true);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "trim", "()Ljava/lang/String;", false);
		m.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "length", "()I", false);
		m.visitJumpInsn(IFNE, l3);
		m.visitLabel(l1);
		m.visitLineNumber(968, l1);
		m.visitInsn(ICONST_M1);
		m.visitInsn(IRETURN);
		m.visitLabel(l3);
		m.visitLineNumber(970, l3);
		m.visitVarInsn(ILOAD, 4);
		m.visitLabel(l4);
		m.visitInsn(IRETURN);
		// The handler stores the BadLocationException in slot 5 and returns -1, so a failed read
		// counts as no valid position.
		m.visitLabel(l2);
		m.visitLineNumber(971, l2);
		m.visitVarInsn(ASTORE, 5);
		Label l21 = new Label();
		m.visitLabel(l21);
		m.visitLineNumber(972, l21);
		m.visitInsn(ICONST_M1);
		m.visitInsn(IRETURN);
		// Reached by any content type that none of the tests matched, which gets endOffset.
		m.visitLabel(l20);
		m.visitLineNumber(976, l20);
		m.visitVarInsn(ILOAD, 4);
		m.visitInsn(IRETURN);
		Label l22 = new Label();
		m.visitLabel(l22);
		m.visitLocalVariable("doc", "Lorg/eclipse/jface/text/IDocument;", null, l5, l22, 0);
		m.visitLocalVariable("partition", "Lorg/eclipse/jface/text/ITypedRegion;", null, l5, l22, 1);
		m.visitLocalVariable("maxOffset", "I", null, l5, l22, 2);
		m.visitLocalVariable("INVALID", "I", null, l6, l22, 3);
		m.visitLocalVariable("endOffset", "I", null, l13, l22, 4);
		m.visitLocalVariable("e", "Lorg/eclipse/jface/text/BadLocationException;", null, l21, l20, 5);
		// Max stack 4 is doc, offset, endOffset and offset just before ISUB; six locals cover the
		// three parameters, INVALID, endOffset and the caught exception.
		m.visitMaxs(4, 6);
		m.visitEnd();

		return true;
	}
}

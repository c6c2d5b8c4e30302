/*
 * Rewrites the bytecode of the JFace rule Token class so that data given to its one-argument
 * constructor or to setData first passes through an injected prepareData step. While the Display
 * flag useDarkestDarkColors is set, that step swaps a dark TextAttribute foreground and a light
 * background for complementary colors. weave deletes the existing constructor and setter and emits
 * replacements that store prepareData's result in fData. It then adds the helper methods that
 * prepareData relies on: a darkness test, a Color builder and the channel arithmetic. Weaving is
 * skipped when the class already carries prepareData or when the system property
 * turn.off.editor.colors.inverter is true.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Extends class {@link org.eclipse.jface.text.rules.Token} with the
 * capability of inverting the colors of its {@link org.eclipse.jface.text.TextAttribute}
 * data: dark foreground colors and light background colors are replaced by their
 * complementary colors when the token is created or its data is set.
 */
public class InvertEditorColor extends AbstractWeaverExtension {
	
	/**
	 * Works on the ClassNode in a fixed order: it checks the guards, then removes each original
	 * method before adding its replacement. Removing first matters because a class file holding
	 * two methods with the same name and descriptor is rejected when loaded. Each block between
	 * braces emits one complete method through a fresh MethodVisitor, and every method's labels,
	 * local variable ranges and stack maps are local to its own block.
	 */
	@Override
	protected void weave(ClassNode wovenClass) {
		// Skip classes that already contain the woven methods
		MethodNode injectedTransformMethod = findMethod(wovenClass, "prepareData", "(Ljava/lang/Object;)Ljava/lang/Object;");
		// prepareData exists only after this extension has run, so finding it means the class is
		// already woven. Returning here keeps a second pass from deleting the new constructor and
		// emitting every injected method twice.
		if (injectedTransformMethod != null) {
			return;
		}
		
		// Boolean.getBoolean reads a JVM system property and yields true only for the text "true",
		// ignoring case. The property is read once, when the class is woven; changing it later
		// does not affect a class that has already been rewritten.
		if (Boolean.getBoolean("turn.off.editor.colors.inverter")) {
			return;
		}
		
		// remove existing constructor
		removeMethod(wovenClass, "<init>", "(Ljava/lang/Object;)V");

		// write a brand new one
    	MethodVisitor methodVisitor;
    	// The labels mark code positions that the debug line entries and the local variable ranges
    	// of the new constructor point to.
    	Label label0, label1, label2, label3;
    	
{
	// The replacement constructor keeps the original signature (Object)V, so existing callers of
	// new Token(data) still link to it.
	methodVisitor = wovenClass.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Ljava/lang/Object;)V", null, null);
	methodVisitor.visitCode();
	label0 = new Label();
	methodVisitor.visitLabel(label0);
	methodVisitor.visitLineNumber(81, label0);
	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
	// The constructor calls Object's no-argument constructor directly with INVOKESPECIAL. The
	// verifier accepts this only while the woven class's direct superclass is Object.
	methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
	label1 = new Label();
	methodVisitor.visitLabel(label1);
	methodVisitor.visitLineNumber(82, label1);
	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
	methodVisitor.visitInsn(Opcodes.ICONST_3);
	// The type constant 3 goes into fType before fData is written, matching the order of the code
	// being replaced.
	methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/jface/text/rules/Token", "fType", "I");
	label2 = new Label();
	methodVisitor.visitLabel(label2);
	methodVisitor.visitLineNumber(83, label2);
	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
	// Routes the constructor argument through prepareData and stores the returned value in fData.
	// As a result, a token created with a TextAttribute holds the color-adjusted attribute from
	// the start. The receiver is pushed twice: one copy is consumed by the call and the other by
	// PUTFIELD.
	methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/jface/text/rules/Token", "prepareData", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
	methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/jface/text/rules/Token", "fData", "Ljava/lang/Object;");
	label3 = new Label();
	methodVisitor.visitLabel(label3);
	methodVisitor.visitLineNumber(84, label3);
	methodVisitor.visitInsn(Opcodes.RETURN);
	Label label4 = new Label();
	methodVisitor.visitLabel(label4);
	methodVisitor.visitLocalVariable("this", "Lorg/eclipse/jface/text/rules/Token;", null, label0, label4, 0);
	methodVisitor.visitLocalVariable("data", "Ljava/lang/Object;", null, label0, label4, 1);
	// A maximum stack of 3 covers this, this and data at the moment prepareData is called; the 2
	// locals are this and data.
	methodVisitor.visitMaxs(3, 2);
	methodVisitor.visitEnd();
}

{
	// isDark treats a color as dark when the sum of its red, green and blue channels is below 210.
	// It is an instance method, called only from prepareData for the foreground test.
	methodVisitor = wovenClass.visitMethod(Opcodes.ACC_PRIVATE, "isDark", "(Lorg/eclipse/swt/graphics/Color;)Z", null, null);
	methodVisitor.visitCode();
	Label label4 = new Label();
	methodVisitor.visitLabel(label4);
	methodVisitor.visitLineNumber(207, label4);
	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
	methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getRed", "()I", false);
	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
	methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getGreen", "()I", false);
	methodVisitor.visitInsn(Opcodes.IADD);
	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
	methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getBlue", "()I", false);
	methodVisitor.visitInsn(Opcodes.IADD);
	// For example, (60, 70, 79) sums to 209 and counts as dark, while (70, 70, 70) sums to 210 and
	// does not, because the comparison is strict.
	methodVisitor.visitIntInsn(Opcodes.SIPUSH, 210);
	Label label5 = new Label();
	// IF_ICMPGE jumps to the false branch when the sum is at least 210; falling through returns 1
	// (true).
	methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGE, label5);
	methodVisitor.visitInsn(Opcodes.ICONST_1);
	methodVisitor.visitInsn(Opcodes.IRETURN);
	methodVisitor.visitLabel(label5);
	// Each branch target needs a stack map frame for the verifier. Because locals and stack here
	// are unchanged from the method entry, F_SAME is enough.
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitInsn(Opcodes.ICONST_0);
	methodVisitor.visitInsn(Opcodes.IRETURN);
	Label label6 = new Label();
	methodVisitor.visitLabel(label6);
	methodVisitor.visitLocalVariable("this", "Lorg/eclipse/jface/text/rules/Token;", null, label4, label6, 0);
	methodVisitor.visitLocalVariable("color", "Lorg/eclipse/swt/graphics/Color;", null, label4, label6, 1);
	methodVisitor.visitMaxs(2, 2);
	methodVisitor.visitEnd();
}

		// removing data setter
		removeMethod(wovenClass, "setData", "(Ljava/lang/Object;)V");
		// write new data setter
		
{
	// The new setData keeps the public signature (Object)V but, like the constructor, stores
	// prepareData(data) rather than data itself. A later setData call therefore gets the same
	// color handling as construction.
	methodVisitor = wovenClass.visitMethod(ACC_PUBLIC, "setData", "(Ljava/lang/Object;)V", null, null);
	methodVisitor.visitCode();
	Label label0_1 = new Label();
	methodVisitor.visitLabel(label0_1);
	methodVisitor.visitLineNumber(218, label0_1);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/rules/Token", "isOther", "()Z", false);
	// isOther is passed to Assert.isTrue before anything is written, so this check comes first.
	// The boolean that isTrue returns is discarded by the following POP.
	methodVisitor.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Assert", "isTrue", "(Z)Z", false);
	methodVisitor.visitInsn(POP);
	Label label1_1 = new Label();
	methodVisitor.visitLabel(label1_1);
	methodVisitor.visitLineNumber(219, label1_1);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitVarInsn(ALOAD, 1);
	// Uses the same push this, push this, push data, call, PUTFIELD sequence as the constructor.
	// The declared maximum stack of 3 therefore matches here too.
	methodVisitor.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jface/text/rules/Token", "prepareData", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
	methodVisitor.visitFieldInsn(PUTFIELD, "org/eclipse/jface/text/rules/Token", "fData", "Ljava/lang/Object;");
	Label label2_1 = new Label();
	methodVisitor.visitLabel(label2_1);
	methodVisitor.visitLineNumber(220, label2_1);
	methodVisitor.visitInsn(RETURN);
	Label label3_1 = new Label();
	methodVisitor.visitLabel(label3_1);
	methodVisitor.visitLocalVariable("this", "Lorg/eclipse/jface/text/rules/Token;", null, label0_1, label3_1, 0);
	methodVisitor.visitLocalVariable("data", "Ljava/lang/Object;", null, label0_1, label3_1, 1);
	methodVisitor.visitMaxs(3, 2);
	methodVisitor.visitEnd();
}
		// preparedData modification

{
	// prepareData returns its argument unchanged unless Display.useDarkestDarkColors is true and
	// the argument is a TextAttribute. In that case it may change the attribute's foreground and
	// background fields through reflection and returns the same, now changed, instance.
	methodVisitor = wovenClass.visitMethod(ACC_PRIVATE, "prepareData", "(Ljava/lang/Object;)Ljava/lang/Object;", null, null);
	methodVisitor.visitCode();
	Label label0_1 = new Label();
	Label label1_1 = new Label();
	Label label2_1 = new Label();
	// Two separate try ranges are set up, one around the foreground replacement and one around the
	// background replacement. Each catches any Exception, so a failure in one does not stop the
	// other.
	methodVisitor.visitTryCatchBlock(label0_1, label1_1, label2_1, "java/lang/Exception");
	Label label3_1 = new Label();
	Label label4_1 = new Label();
	Label label5_1 = new Label();
	methodVisitor.visitTryCatchBlock(label3_1, label4_1, label5_1, "java/lang/Exception");
	Label label6_1 = new Label();
	methodVisitor.visitLabel(label6_1);
	methodVisitor.visitLineNumber(82, label6_1);
	// Reads the static boolean Display.useDarkestDarkColors on every call, so whether colors get
	// inverted is decided when data is set, not when the class is woven. When the flag is false,
	// IFNE does not jump, and the next instructions return data untouched.
	methodVisitor.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z");
	Label label7 = new Label();
	methodVisitor.visitJumpInsn(IFNE, label7);
	Label label8 = new Label();
	methodVisitor.visitLabel(label8);
	methodVisitor.visitLineNumber(83, label8);
	methodVisitor.visitVarInsn(ALOAD, 1);
	methodVisitor.visitInsn(ARETURN);
	methodVisitor.visitLabel(label7);
	methodVisitor.visitLineNumber(85, label7);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// Anything that is not a TextAttribute, including null, for which INSTANCEOF yields false,
	// jumps to label9 and is returned as given.
	methodVisitor.visitVarInsn(ALOAD, 1);
	methodVisitor.visitTypeInsn(INSTANCEOF, "org/eclipse/jface/text/TextAttribute");
	Label label9 = new Label();
	methodVisitor.visitJumpInsn(IFEQ, label9);
	Label label10 = new Label();
	methodVisitor.visitLabel(label10);
	methodVisitor.visitLineNumber(86, label10);
	methodVisitor.visitVarInsn(ALOAD, 1);
	methodVisitor.visitTypeInsn(CHECKCAST, "org/eclipse/jface/text/TextAttribute");
	// Slots 2, 3 and 4 hold the cast attribute, its background and its foreground.
	methodVisitor.visitVarInsn(ASTORE, 2);
	Label label11 = new Label();
	methodVisitor.visitLabel(label11);
	methodVisitor.visitLineNumber(87, label11);
	methodVisitor.visitVarInsn(ALOAD, 2);
	// Both colors are read before either field is changed. The background test further down
	// therefore sees the original background, not one affected by the foreground step.
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/TextAttribute", "getBackground", "()Lorg/eclipse/swt/graphics/Color;", false);
	methodVisitor.visitVarInsn(ASTORE, 3);
	Label label12 = new Label();
	methodVisitor.visitLabel(label12);
	methodVisitor.visitLineNumber(88, label12);
	methodVisitor.visitVarInsn(ALOAD, 2);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/TextAttribute", "getForeground", "()Lorg/eclipse/swt/graphics/Color;", false);
	methodVisitor.visitVarInsn(ASTORE, 4);
	Label label13 = new Label();
	methodVisitor.visitLabel(label13);
	methodVisitor.visitLineNumber(90, label13);
	methodVisitor.visitVarInsn(ALOAD, 4);
	Label label14 = new Label();
	// A null foreground skips straight to the background step; otherwise isDark decides whether
	// the foreground is replaced.
	methodVisitor.visitJumpInsn(IFNULL, label14);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitVarInsn(ALOAD, 4);
	methodVisitor.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jface/text/rules/Token", "isDark", "(Lorg/eclipse/swt/graphics/Color;)Z", false);
	methodVisitor.visitJumpInsn(IFEQ, label14);
	methodVisitor.visitLabel(label0_1);
	methodVisitor.visitLineNumber(93, label0_1);
	// TextAttribute is modified in place by looking up its declared field named foreground on the
	// class literal. Any other holder of the same TextAttribute instance will also see the new
	// color.
	methodVisitor.visitLdcInsn(Type.getType("Lorg/eclipse/jface/text/TextAttribute;"));
	methodVisitor.visitLdcInsn("foreground");
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredField", "(Ljava/lang/String;)Ljava/lang/reflect/Field;", false);
	methodVisitor.visitVarInsn(ASTORE, 5);
	Label label15 = new Label();
	methodVisitor.visitLabel(label15);
	methodVisitor.visitLineNumber(94, label15);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitInsn(ICONST_1);
	// setAccessible(true) lets Field.set write a field that normal access would refuse. Any
	// failure here or in the lookup falls into the handler at label2_1.
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Field", "setAccessible", "(Z)V", false);
	Label label16 = new Label();
	methodVisitor.visitLabel(label16);
	methodVisitor.visitLineNumber(95, label16);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ALOAD, 2);
	methodVisitor.visitVarInsn(ALOAD, 4);
	// The replacement value is getComplementaryColor(fg). That call lies inside the try range as
	// well, so an exception thrown by it is swallowed the same way.
	methodVisitor.visitMethodInsn(INVOKESTATIC, "org/eclipse/jface/text/rules/Token", "getComplementaryColor", "(Lorg/eclipse/swt/graphics/Color;)Lorg/eclipse/swt/graphics/Color;", false);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Field", "set", "(Ljava/lang/Object;Ljava/lang/Object;)V", false);
	methodVisitor.visitLabel(label1_1);
	methodVisitor.visitLineNumber(96, label1_1);
	// On success, control jumps over the handler to the background step at label14.
	methodVisitor.visitJumpInsn(GOTO, label14);
	methodVisitor.visitLabel(label2_1);
	// The handler frame lists the five locals live in the try range (this, data, textAttr, bg, fg)
	// plus the caught exception on the stack. The exception is stored into slot 5 and dropped, and
	// control falls through to the background step.
	methodVisitor.visitFrame(Opcodes.F_FULL, 5, new Object[] {"org/eclipse/jface/text/rules/Token", "java/lang/Object", "org/eclipse/jface/text/TextAttribute", "org/eclipse/swt/graphics/Color", "org/eclipse/swt/graphics/Color"}, 1, new Object[] {"java/lang/Exception"});
	methodVisitor.visitVarInsn(ASTORE, 5);
	methodVisitor.visitLabel(label14);
	methodVisitor.visitLineNumber(101, label14);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// The background is replaced only when it is non-null and its sum is above 555 (765 minus
	// 210). Its complement then sums below 210 and is dark, so a second pass over the same
	// instance leaves it alone. Both colors can change in the same call.
	methodVisitor.visitVarInsn(ALOAD, 3);
	Label label18 = new Label();
	// A null background jumps to label18 and skips the brightness test, so no Color method is
	// called on null.
	methodVisitor.visitJumpInsn(IFNULL, label18);
	methodVisitor.visitVarInsn(ALOAD, 3);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getRed", "()I", false);
	methodVisitor.visitVarInsn(ALOAD, 3);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getGreen", "()I", false);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitVarInsn(ALOAD, 3);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getBlue", "()I", false);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitIntInsn(SIPUSH, 555);
	// IF_ICMPLE jumps past the replacement when the sum is 555 or less. For example, (200, 200,
	// 155) sums to exactly 555 and keeps its color, while (200, 200, 156) is replaced.
	methodVisitor.visitJumpInsn(IF_ICMPLE, label18);
	methodVisitor.visitLabel(label3_1);
	methodVisitor.visitLineNumber(103, label3_1);
	methodVisitor.visitLdcInsn(Type.getType("Lorg/eclipse/jface/text/TextAttribute;"));
	methodVisitor.visitLdcInsn("background");
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredField", "(Ljava/lang/String;)Ljava/lang/reflect/Field;", false);
	// Slot 5 is reused for the background field; the earlier foreground field's range ends at
	// label1_1.
	methodVisitor.visitVarInsn(ASTORE, 5);
	Label label19 = new Label();
	methodVisitor.visitLabel(label19);
	methodVisitor.visitLineNumber(104, label19);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Field", "setAccessible", "(Z)V", false);
	Label label20 = new Label();
	methodVisitor.visitLabel(label20);
	methodVisitor.visitLineNumber(105, label20);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ALOAD, 2);
	methodVisitor.visitVarInsn(ALOAD, 3);
	// The background gets getComplementaryColor(bg). For (250, 250, 250) that gives (5, 5, 5),
	// because invert scales each channel by 15/750.
	methodVisitor.visitMethodInsn(INVOKESTATIC, "org/eclipse/jface/text/rules/Token", "getComplementaryColor", "(Lorg/eclipse/swt/graphics/Color;)Lorg/eclipse/swt/graphics/Color;", false);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Field", "set", "(Ljava/lang/Object;Ljava/lang/Object;)V", false);
	methodVisitor.visitLabel(label4_1);
	methodVisitor.visitLineNumber(106, label4_1);
	methodVisitor.visitJumpInsn(GOTO, label18);
	methodVisitor.visitLabel(label5_1);
	// F_SAME1 describes the second handler: same locals as the frame at label14, with one
	// Exception on the stack. The exception is stored and ignored, just as in the first handler.
	methodVisitor.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
	methodVisitor.visitVarInsn(ASTORE, 5);
	methodVisitor.visitLabel(label18);
	methodVisitor.visitLineNumber(111, label18);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// Returns the attribute object itself, not a copy, whether zero, one or both of its colors
	// were changed.
	methodVisitor.visitVarInsn(ALOAD, 2);
	methodVisitor.visitInsn(ARETURN);
	methodVisitor.visitLabel(label9);
	methodVisitor.visitLineNumber(113, label9);
	// F_CHOP 3 drops slots 2 to 4 from the frame because the non-TextAttribute path never set
	// them.
	methodVisitor.visitFrame(Opcodes.F_CHOP, 3, null, 0, null);
	methodVisitor.visitVarInsn(ALOAD, 1);
	methodVisitor.visitInsn(ARETURN);
	Label label22 = new Label();
	methodVisitor.visitLabel(label22);
	methodVisitor.visitLocalVariable("this", "Lorg/eclipse/jface/text/rules/Token;", null, label6_1, label22, 0);
	methodVisitor.visitLocalVariable("data", "Ljava/lang/Object;", null, label6_1, label22, 1);
	methodVisitor.visitLocalVariable("textAttr", "Lorg/eclipse/jface/text/TextAttribute;", null, label11, label9, 2);
	methodVisitor.visitLocalVariable("bg", "Lorg/eclipse/swt/graphics/Color;", null, label12, label9, 3);
	methodVisitor.visitLocalVariable("fg", "Lorg/eclipse/swt/graphics/Color;", null, label13, label9, 4);
	methodVisitor.visitLocalVariable("declaredField", "Ljava/lang/reflect/Field;", null, label15, label1_1, 5);
	methodVisitor.visitLocalVariable("declaredField", "Ljava/lang/reflect/Field;", null, label19, label4_1, 5);
	// Six local slots cover this, data, textAttr, bg, fg and the reflected Field in slot 5.
	methodVisitor.visitMaxs(3, 6);
	methodVisitor.visitEnd();
}
		
{
	// getComplementaryColor packs the color's red, green and blue into an int[3] and hands it to
	// invert. It then builds a new Color on the same Device as the input from the three returned
	// channels. A new Color is allocated on each call.
	methodVisitor = wovenClass.visitMethod(ACC_PUBLIC | ACC_STATIC, "getComplementaryColor", "(Lorg/eclipse/swt/graphics/Color;)Lorg/eclipse/swt/graphics/Color;", null, null);
	methodVisitor.visitCode();
	Label label0_1 = new Label();
	methodVisitor.visitLabel(label0_1);
	methodVisitor.visitLineNumber(118, label0_1);
	methodVisitor.visitInsn(ICONST_3);
	methodVisitor.visitIntInsn(NEWARRAY, T_INT);
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getRed", "()I", false);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getGreen", "()I", false);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitInsn(ICONST_2);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getBlue", "()I", false);
	methodVisitor.visitInsn(IASTORE);
	// invert receives the freshly built array and returns its own array; the returned array is
	// read only by index 0 to 2.
	methodVisitor.visitMethodInsn(INVOKESTATIC, "org/eclipse/jface/text/rules/Token", "invert", "([I)[I", false);
	methodVisitor.visitVarInsn(ASTORE, 1);
	Label label1_1 = new Label();
	methodVisitor.visitLabel(label1_1);
	methodVisitor.visitLineNumber(119, label1_1);
	methodVisitor.visitTypeInsn(NEW, "org/eclipse/swt/graphics/Color");
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getDevice", "()Lorg/eclipse/swt/graphics/Device;", false);
	methodVisitor.visitVarInsn(ALOAD, 1);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitVarInsn(ALOAD, 1);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitVarInsn(ALOAD, 1);
	methodVisitor.visitInsn(ICONST_2);
	methodVisitor.visitInsn(IALOAD);
	// The Color constructor taking a Device and three ints receives the inverted channels in red,
	// green, blue order.
	methodVisitor.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/graphics/Color", "<init>", "(Lorg/eclipse/swt/graphics/Device;III)V", false);
	methodVisitor.visitVarInsn(ASTORE, 2);
	Label label2_1 = new Label();
	methodVisitor.visitLabel(label2_1);
	methodVisitor.visitLineNumber(120, label2_1);
	methodVisitor.visitVarInsn(ALOAD, 2);
	methodVisitor.visitInsn(ARETURN);
	Label label3_1 = new Label();
	methodVisitor.visitLabel(label3_1);
	methodVisitor.visitLocalVariable("originalColor", "Lorg/eclipse/swt/graphics/Color;", null, label0_1, label3_1, 0);
	methodVisitor.visitLocalVariable("inverted", "[I", null, label1_1, label3_1, 1);
	methodVisitor.visitLocalVariable("resultColor", "Lorg/eclipse/swt/graphics/Color;", null, label2_1, label3_1, 2);
	methodVisitor.visitMaxs(7, 3);
	methodVisitor.visitEnd();
}

{
	// Scales each channel so the total brightness becomes 765 minus the original,
	// redistributing the overflow of clipped channels to the remaining ones
	methodVisitor = wovenClass.visitMethod(ACC_PUBLIC | ACC_STATIC, "invert", "([I)[I", null, null);
	methodVisitor.visitCode();
	Label label0_1 = new Label();
	methodVisitor.visitLabel(label0_1);
	methodVisitor.visitLineNumber(130, label0_1);
	// invert expects an int[3] of channel values. Element 0 is red, 1 is green and 2 is blue, as
	// getComplementaryColor fills it.
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitInsn(ICONST_2);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitVarInsn(ISTORE, 1);
	Label label1_1 = new Label();
	methodVisitor.visitLabel(label1_1);
	methodVisitor.visitLineNumber(131, label1_1);
	// The target total is 765 minus the source total. For example, a source sum of 100 gives a
	// target of 665, and a source sum of 750 gives 15.
	methodVisitor.visitIntInsn(SIPUSH, 765);
	methodVisitor.visitVarInsn(ILOAD, 1);
	methodVisitor.visitInsn(ISUB);
	methodVisitor.visitVarInsn(ISTORE, 2);
	Label label2_1 = new Label();
	methodVisitor.visitLabel(label2_1);
	methodVisitor.visitLineNumber(133, label2_1);
	methodVisitor.visitVarInsn(ILOAD, 1);
	Label label3_1 = new Label();
	// A source sum of 0 (pure black) returns white (255, 255, 255) at once. Without this check,
	// scale would be 765 / 0 in double arithmetic, which is infinite.
	methodVisitor.visitJumpInsn(IFNE, label3_1);
	Label label4_1 = new Label();
	methodVisitor.visitLabel(label4_1);
	methodVisitor.visitLineNumber(134, label4_1);
	methodVisitor.visitInsn(ICONST_3);
	methodVisitor.visitIntInsn(NEWARRAY, T_INT);
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitIntInsn(SIPUSH, 255);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitIntInsn(SIPUSH, 255);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitInsn(ICONST_2);
	methodVisitor.visitIntInsn(SIPUSH, 255);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitInsn(ARETURN);
	methodVisitor.visitLabel(label3_1);
	methodVisitor.visitLineNumber(136, label3_1);
	methodVisitor.visitFrame(Opcodes.F_APPEND, 2, new Object[] {Opcodes.INTEGER, Opcodes.INTEGER}, 0, null);
	methodVisitor.visitVarInsn(ILOAD, 2);
	Label label5_ = new Label();
	// A target of 0 means the source was pure white (255, 255, 255), and a fresh int[3] of zeros,
	// black, is returned.
	methodVisitor.visitJumpInsn(IFNE, label5_);
	Label label6_ = new Label();
	methodVisitor.visitLabel(label6_);
	methodVisitor.visitLineNumber(137, label6_);
	methodVisitor.visitInsn(ICONST_3);
	methodVisitor.visitIntInsn(NEWARRAY, Opcodes.T_INT);
	methodVisitor.visitInsn(ARETURN);
	methodVisitor.visitLabel(label5_);
	methodVisitor.visitLineNumber(141, label5_);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// scale is the target total over the source total, computed in doubles. For (250, 250, 250),
	// that is 15 / 750 = 0.02.
	methodVisitor.visitVarInsn(ILOAD, 2);
	methodVisitor.visitInsn(I2D);
	methodVisitor.visitVarInsn(ILOAD, 1);
	methodVisitor.visitInsn(I2D);
	methodVisitor.visitInsn(DDIV);
	methodVisitor.visitVarInsn(DSTORE, 3);
	Label label8 = new Label();
	methodVisitor.visitLabel(label8);
	methodVisitor.visitLineNumber(143, label8);
	methodVisitor.visitInsn(ICONST_3);
	methodVisitor.visitIntInsn(NEWARRAY, Opcodes.T_INT);
	// dest is the result array and is returned at the end on every path except the two early exits
	// above.
	methodVisitor.visitVarInsn(ASTORE, 5);
	Label label9 = new Label();
	methodVisitor.visitLabel(label9);
	methodVisitor.visitLineNumber(144, label9);
	// extraIndex stores up to two channel indices that had to be clipped; -1 marks an empty slot.
	methodVisitor.visitInsn(ICONST_2);
	methodVisitor.visitIntInsn(NEWARRAY, Opcodes.T_INT);
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(ICONST_M1);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitInsn(DUP);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitInsn(ICONST_M1);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitVarInsn(ASTORE, 6);
	Label label10 = new Label();
	methodVisitor.visitLabel(label10);
	methodVisitor.visitLineNumber(145, label10);
	methodVisitor.visitInsn(ICONST_0);
	// extraRollover accumulates how far clipped channels overshot: a positive amount for values
	// above 255 and a negative amount for values below 0.
	methodVisitor.visitVarInsn(ISTORE, 7);
	Label label11 = new Label();
	methodVisitor.visitLabel(label11);
	methodVisitor.visitLineNumber(146, label11);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitVarInsn(ISTORE, 8);
	Label label17 = new Label();
	methodVisitor.visitLabel(label17);
	Label label22 = new Label();
	methodVisitor.visitJumpInsn(GOTO, label22);
	Label label23 = new Label();
	methodVisitor.visitLabel(label23);
	methodVisitor.visitLineNumber(147, label23);
	methodVisitor.visitFrame(Opcodes.F_FULL, 8, new Object[] {"[I", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.DOUBLE, "[I", "[I", Opcodes.INTEGER, Opcodes.INTEGER}, 0, new Object[] {});
	// dest[i] is source[i] times scale, truncated toward zero by D2I. With scale 0.02, 250 becomes
	// 5, so (250, 250, 250) becomes (5, 5, 5) with no clipping.
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitVarInsn(ALOAD, 0);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(I2D);
	methodVisitor.visitVarInsn(DLOAD, 3);
	methodVisitor.visitInsn(DMUL);
	methodVisitor.visitInsn(D2I);
	methodVisitor.visitInsn(IASTORE);
	Label label26 = new Label();
	methodVisitor.visitLabel(label26);
	methodVisitor.visitLineNumber(150, label26);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(IALOAD);
	Label label27 = new Label();
	// Values from 0 to 255 jump to label28 and skip the clipping code; values below 0 or above 255
	// fall into it.
	methodVisitor.visitJumpInsn(IFLT, label27);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitIntInsn(SIPUSH, 255);
	Label label28 = new Label();
	methodVisitor.visitJumpInsn(IF_ICMPLE, label28);
	methodVisitor.visitLabel(label27);
	methodVisitor.visitLineNumber(151, label27);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(IALOAD);
	Label label29 = new Label();
	// A negative value adds itself to extraRollover and becomes 0. Channel values from a Color
	// cannot be negative, so this path needs a negative source entry to run.
	methodVisitor.visitJumpInsn(IFGE, label29);
	Label label30 = new Label();
	methodVisitor.visitLabel(label30);
	methodVisitor.visitLineNumber(152, label30);
	methodVisitor.visitVarInsn(ILOAD, 7);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitVarInsn(ISTORE, 7);
	Label label20 = new Label();
	methodVisitor.visitLabel(label20);
	methodVisitor.visitLineNumber(153, label20);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IASTORE);
	Label label32 = new Label();
	methodVisitor.visitLabel(label32);
	methodVisitor.visitLineNumber(154, label32);
	Label label34 = new Label();
	methodVisitor.visitJumpInsn(GOTO, label34);
	methodVisitor.visitLabel(label29);
	methodVisitor.visitLineNumber(155, label29);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// A value above 255 adds its excess to extraRollover and is set to 255. For (0, 0, 100), scale
	// is 6.65 and blue becomes 665, so 410 goes to extraRollover and blue becomes 255.
	methodVisitor.visitVarInsn(ILOAD, 7);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitIntInsn(SIPUSH, 255);
	methodVisitor.visitInsn(ISUB);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitVarInsn(ISTORE, 7);
	Label label35 = new Label();
	methodVisitor.visitLabel(label35);
	methodVisitor.visitLineNumber(156, label35);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitIntInsn(SIPUSH, 255);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitLabel(label34);
	methodVisitor.visitLineNumber(158, label34);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// The clipped index goes into extraIndex[0] if that slot is empty, otherwise into
	// extraIndex[1]. Indices are visited in ascending order, so extraIndex[0] always holds the
	// lower one.
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(ICONST_M1);
	Label label36 = new Label();
	methodVisitor.visitJumpInsn(IF_ICMPNE, label36);
	Label label18 = new Label();
	methodVisitor.visitLabel(label18);
	methodVisitor.visitLineNumber(159, label18);
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(IASTORE);
	Label label19 = new Label();
	methodVisitor.visitLabel(label19);
	methodVisitor.visitLineNumber(160, label19);
	methodVisitor.visitJumpInsn(GOTO, label28);
	methodVisitor.visitLabel(label36);
	methodVisitor.visitLineNumber(161, label36);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitLabel(label28);
	methodVisitor.visitLineNumber(146, label28);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// The first loop runs i from 0 to 2; the condition check at label22 comes after the increment.
	methodVisitor.visitIincInsn(8, 1);
	methodVisitor.visitLabel(label22);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(ICONST_3);
	methodVisitor.visitJumpInsn(IF_ICMPLT, label23);
	Label label38 = new Label();
	methodVisitor.visitLabel(label38);
	methodVisitor.visitLineNumber(166, label38);
	// Three outcomes follow. If two channels were clipped, the whole rollover goes to the single
	// remaining channel. If one was clipped, the rollover is shared among the other two. If none
	// was clipped, dest is returned as is.
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(ICONST_M1);
	Label label39 = new Label();
	methodVisitor.visitJumpInsn(IF_ICMPEQ, label39);
	Label label40 = new Label();
	methodVisitor.visitLabel(label40);
	methodVisitor.visitLineNumber(168, label40);
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(ICONST_1);
	Label label2_2 = new Label();
	// With two clipped channels, the lower index in extraIndex[0] identifies the remaining one. If
	// it is 1, then channels 1 and 2 were clipped, and the rollover goes to channel 0.
	methodVisitor.visitJumpInsn(IF_ICMPNE, label2_2);
	Label label41 = new Label();
	methodVisitor.visitLabel(label41);
	methodVisitor.visitLineNumber(169, label41);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(DUP2);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitVarInsn(ILOAD, 7);
	methodVisitor.visitInsn(IADD);
	// This sum is not clamped afterwards. It fits only because the total of dest can never exceed
	// the target of 765 or less.
	methodVisitor.visitInsn(IASTORE);
	Label label42 = new Label();
	methodVisitor.visitLabel(label42);
	methodVisitor.visitLineNumber(170, label42);
	Label label43 = new Label();
	methodVisitor.visitJumpInsn(GOTO, label43);
	methodVisitor.visitLabel(label2_2);
	methodVisitor.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(ICONST_1);
	Label label65 = new Label();
	// If extraIndex[0] is 0 and extraIndex[1] is 1, channel 2 remains. For (90, 90, 10), scale is
	// 575/190: red and green become 272 and are clipped to 255, which leaves a rollover of 34, and
	// blue becomes 30 + 34 = 64.
	methodVisitor.visitJumpInsn(IF_ICMPNE, label65);
	Label label64 = new Label();
	methodVisitor.visitLabel(label64);
	methodVisitor.visitLineNumber(171, label64);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitInsn(ICONST_2);
	methodVisitor.visitInsn(DUP2);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitVarInsn(ILOAD, 7);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitInsn(IASTORE);
	Label label44 = new Label();
	methodVisitor.visitLabel(label44);
	methodVisitor.visitLineNumber(172, label44);
	methodVisitor.visitJumpInsn(GOTO, label43);
	methodVisitor.visitLabel(label65);
	methodVisitor.visitLineNumber(173, label65);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// The remaining case is clipped channels 0 and 2, so channel 1 gets the rollover.
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitInsn(ICONST_1);
	methodVisitor.visitInsn(DUP2);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitVarInsn(ILOAD, 7);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitInsn(IASTORE);
	Label label45 = new Label();
	methodVisitor.visitLabel(label45);
	methodVisitor.visitLineNumber(176, label45);
	methodVisitor.visitJumpInsn(GOTO, label43);
	methodVisitor.visitLabel(label39);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(ICONST_M1);
	// With both slots at -1 nothing was clipped, and control jumps straight to returning dest.
	methodVisitor.visitJumpInsn(IF_ICMPEQ, label43);
	Label label66 = new Label();
	methodVisitor.visitLabel(label66);
	methodVisitor.visitLineNumber(178, label66);
	// Slot 8, the loop counter of the first loop, is reused as otherTotal: the sum of the two
	// channels that were not clipped.
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitVarInsn(ISTORE, 8);
	Label label46 = new Label();
	methodVisitor.visitLabel(label46);
	methodVisitor.visitLineNumber(179, label46);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitVarInsn(ISTORE, 9);
	Label label47 = new Label();
	methodVisitor.visitLabel(label47);
	Label label48 = new Label();
	methodVisitor.visitJumpInsn(GOTO, label48);
	Label label49 = new Label();
	methodVisitor.visitLabel(label49);
	methodVisitor.visitLineNumber(180, label49);
	methodVisitor.visitFrame(Opcodes.F_APPEND, 2, new Object[] {Opcodes.INTEGER, Opcodes.INTEGER}, 0, null);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IALOAD);
	Label label50 = new Label();
	// The channel recorded in extraIndex[0] is skipped in both loops, because its value is already
	// settled at 0 or 255.
	methodVisitor.visitJumpInsn(IF_ICMPNE, label50);
	Label label51 = new Label();
	methodVisitor.visitLabel(label51);
	methodVisitor.visitLineNumber(181, label51);
	Label label33 = new Label();
	methodVisitor.visitJumpInsn(GOTO, label33);
	methodVisitor.visitLabel(label50);
	methodVisitor.visitLineNumber(183, label50);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitVarInsn(ISTORE, 8);
	methodVisitor.visitLabel(label33);
	methodVisitor.visitLineNumber(179, label33);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitIincInsn(9, 1);
	methodVisitor.visitLabel(label48);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(ICONST_3);
	methodVisitor.visitJumpInsn(IF_ICMPLT, label49);
	Label label52 = new Label();
	methodVisitor.visitLabel(label52);
	methodVisitor.visitLineNumber(185, label52);
	// The second loop spreads extraRollover over the two unclipped channels. Each one's share is
	// computed from its current value against the fixed otherTotal.
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitVarInsn(ISTORE, 9);
	Label label3_2 = new Label();
	methodVisitor.visitLabel(label3_2);
	Label label10_2 = new Label();
	methodVisitor.visitJumpInsn(GOTO, label10_2);
	Label label53 = new Label();
	methodVisitor.visitLabel(label53);
	methodVisitor.visitLineNumber(186, label53);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitVarInsn(ALOAD, 6);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IALOAD);
	Label label54 = new Label();
	methodVisitor.visitJumpInsn(IF_ICMPNE, label54);
	Label label55 = new Label();
	methodVisitor.visitLabel(label55);
	methodVisitor.visitLineNumber(187, label55);
	Label label8_2 = new Label();
	methodVisitor.visitJumpInsn(GOTO, label8_2);
	methodVisitor.visitLabel(label54);
	methodVisitor.visitLineNumber(189, label54);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ILOAD, 8);
	Label label56 = new Label();
	// When otherTotal is positive, each channel gets extraRollover times its fraction of
	// otherTotal, truncated. For (0, 20, 180), scale is 2.825: blue reaches 508 and is clipped,
	// leaving a rollover of 253, and green, at 56 of the 56 total, gets all 253 and becomes 309.
	methodVisitor.visitJumpInsn(IFLE, label56);
	Label label57 = new Label();
	methodVisitor.visitLabel(label57);
	methodVisitor.visitLineNumber(190, label57);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(DUP2);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitVarInsn(ILOAD, 7);
	methodVisitor.visitInsn(I2D);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitInsn(I2D);
	methodVisitor.visitVarInsn(ILOAD, 8);
	methodVisitor.visitInsn(I2D);
	methodVisitor.visitInsn(DDIV);
	methodVisitor.visitInsn(DMUL);
	methodVisitor.visitInsn(D2I);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitInsn(IASTORE);
	Label label58 = new Label();
	methodVisitor.visitLabel(label58);
	methodVisitor.visitLineNumber(191, label58);
	Label label59 = new Label();
	methodVisitor.visitJumpInsn(GOTO, label59);
	methodVisitor.visitLabel(label56);
	methodVisitor.visitLineNumber(192, label56);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(DUP2);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitVarInsn(ILOAD, 7);
	methodVisitor.visitInsn(ICONST_2);
	// When otherTotal is 0 (both other channels are zero), each receives half the rollover with
	// integer division. For (0, 0, 100) each gets 410 / 2 = 205, giving (205, 205, 255).
	methodVisitor.visitInsn(IDIV);
	methodVisitor.visitInsn(IADD);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitLabel(label59);
	methodVisitor.visitLineNumber(194, label59);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	// After the share is added, each channel is clamped to the range 0 to 255. In the (0, 20, 180)
	// example, green is cut from 309 to 255, so the result is (0, 255, 255) and the clipped-off
	// amount is lost.
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(IALOAD);
	Label label60 = new Label();
	methodVisitor.visitJumpInsn(IFGE, label60);
	Label label61 = new Label();
	methodVisitor.visitLabel(label61);
	methodVisitor.visitLineNumber(195, label61);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(ICONST_0);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitLabel(label60);
	methodVisitor.visitLineNumber(197, label60);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(IALOAD);
	methodVisitor.visitIntInsn(SIPUSH, 255);
	methodVisitor.visitJumpInsn(IF_ICMPLE, label8_2);
	Label label62 = new Label();
	methodVisitor.visitLabel(label62);
	methodVisitor.visitLineNumber(198, label62);
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitIntInsn(SIPUSH, 255);
	methodVisitor.visitInsn(IASTORE);
	methodVisitor.visitLabel(label8_2);
	methodVisitor.visitLineNumber(185, label8_2);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitIincInsn(9, 1);
	methodVisitor.visitLabel(label10_2);
	methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	methodVisitor.visitVarInsn(ILOAD, 9);
	methodVisitor.visitInsn(ICONST_3);
	methodVisitor.visitJumpInsn(IF_ICMPLT, label53);
	methodVisitor.visitLabel(label43);
	methodVisitor.visitLineNumber(203, label43);
	methodVisitor.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
	// Every branch that reaches label43 returns dest. Its frame drops the two loop slots, since
	// not every path to this point defines them.
	methodVisitor.visitVarInsn(ALOAD, 5);
	methodVisitor.visitInsn(ARETURN);
	Label label63 = new Label();
	methodVisitor.visitLabel(label63);
	methodVisitor.visitLocalVariable("source", "[I", null, label0_1, label63, 0);
	methodVisitor.visitLocalVariable("brightness1", "I", null, label1_1, label63, 1);
	methodVisitor.visitLocalVariable("brightness2", "I", null, label2_1, label63, 2);
	methodVisitor.visitLocalVariable("brightnessScale", "D", null, label8, label63, 3);
	methodVisitor.visitLocalVariable("dest", "[I", null, label9, label63, 5);
	methodVisitor.visitLocalVariable("extraIndex", "[I", null, label10, label63, 6);
	methodVisitor.visitLocalVariable("extraRollover", "I", null, label11, label63, 7);
	methodVisitor.visitLocalVariable("i", "I", null, label17, label38, 8);
	methodVisitor.visitLocalVariable("otherTotal", "I", null, label46, label43, 8);
	methodVisitor.visitLocalVariable("i", "I", null, label47, label52, 9);
	methodVisitor.visitLocalVariable("i", "I", null, label3_2, label43, 9);
	// Ten local slots are used: the source array, two ints, a double taking slots 3 and 4, two
	// arrays, and three ints, with slots 8 and 9 shared by the loop counters and otherTotal.
	methodVisitor.visitMaxs(9, 10);
	methodVisitor.visitEnd();
}

	}
	
	/**
	 * Finds the method with this exact name and descriptor and removes it from the class's method
	 * list. Returns true if one was removed and false if none matched; weave ignores the result.
	 */
	@Override
	protected boolean removeMethod(ClassNode wovenClass, String name, String descr) {
		MethodNode mn = findMethod(wovenClass, name, descr);
		if (mn != null) {
			// Only the first match that findMethod returns is removed. In a valid class, name and
			// descriptor together identify a single method.
			wovenClass.methods.remove(mn);
			return true;
		}
		return false;
	}
}

/*
 * Injects extra CSS into the compiled GTK method setBackgroundColor(long, long, GdkRGBA) of the
 * combo widget. weave walks the method's instructions to find the end of the branch guarded by its
 * first IFNULL, after the string built from "background: " and ";\n" has been stored. It inserts
 * there the instructions built by generateSelectionBackgroundColorPatch, which append selection
 * background and text color rules to the string held in local 6. The insertion only happens when
 * every marker is found in that order; otherwise the class is left unchanged.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;

@SuppressWarnings("restriction")
public class FixComboColorsLinux extends AbstractClassPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException {
		
		MethodNode method = findMethod(wovenClass, "setBackgroundColor", "(JJLorg/eclipse/swt/internal/gtk/GdkRGBA;)V");
		if (method != null) {
			
			// The IFNULL's target label marks where the guarded branch rejoins; it is kept to
			// confirm the insertion point later.
			AbstractInsnNode insn = method.instructions.getFirst();
			while (insn != null && insn.getOpcode() != IFNULL)
				insn = insn.getNext();

			LabelNode ifnull = null;
			if (insn != null) {
				ifnull = ((JumpInsnNode)insn).label;
			}
			
			// Each search starts where the previous one stopped, so the markers must appear in
			// this order: "background: ", then ";\n", then a store. The opcode test runs first, so
			// the LdcInsnNode cast is only made on LDC instructions.
			while (insn != null && 
					(insn.getOpcode() != LDC
					 || !("background: ".equals(((LdcInsnNode)insn).cst))))
				insn = insn.getNext();

			while (insn != null && 
					(insn.getOpcode() != LDC
					 || !(";\n".equals(((LdcInsnNode)insn).cst))))
				insn = insn.getNext();
			
			// The first ASTORE after ";\n" is taken as the store of the finished CSS string.
			while (insn != null && insn.getOpcode() != ASTORE) {
				insn = insn.getNext();
			}
			
			if (insn != null) {
				insn = insn.getNext();				
			}
			
			// Patch only if the instruction right after that store is the IFNULL target, so the
			// new code ends the guarded branch. If no IFNULL was found, insn is already null here
			// and ifnull is never dereferenced.
			if (insn != null && insn instanceof LabelNode) {
				if (((LabelNode) insn).getLabel() == ifnull.getLabel()) {
					InsnList patch = generateSelectionBackgroundColorPatch();
					method.instructions.insertBefore(insn, patch);
				}
			}
		}
		// Returns true whether or not the patch was inserted.
		return true;
	}
	
	/**
	 * Builds the instructions with visitor calls on a throwaway MethodNode and returns its
	 * instruction list. They read and overwrite local 6 and use locals 8 to 11 of the target
	 * method, so those slots must be free there. The frame entries likewise describe the target's
	 * locals at the insertion point. The visitLineNumber entries give the injected code source
	 * line numbers.
	 */
	InsnList generateSelectionBackgroundColorPatch() {
		MethodNode generated = new MethodNode();
		Label l8 = new Label();
        generated.visitLabel(l8);
        generated.visitLineNumber(1991, l8);
        // Local 8 gets " selection" when OS.GTK_VERSION is not below OS.VERSION(3, 20, 0) and
        // ":selected" otherwise; IF_ICMPLT jumps to the second case.
        generated.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/gtk/OS", "GTK_VERSION", "I");
        generated.visitInsn(ICONST_3);
        generated.visitIntInsn(BIPUSH, 20);
        generated.visitInsn(ICONST_0);
        generated.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/gtk/OS", "VERSION", "(III)I", false);
        Label l9 = new Label();
        generated.visitJumpInsn(IF_ICMPLT, l9);
        generated.visitLdcInsn(" selection");
        Label l10 = new Label();
        generated.visitJumpInsn(GOTO, l10);
        generated.visitLabel(l9);
        generated.visitFrame(F_APPEND, 2, new Object[] {"java/lang/String", "java/lang/String"}, 0, null);
        generated.visitLdcInsn(":selected");
        generated.visitLabel(l10);
        generated.visitFrame(F_SAME1, 0, null, 1, new Object[] {"java/lang/String"});
        generated.visitVarInsn(ASTORE, 8);
        Label l11 = new Label();
        generated.visitLabel(l11);
        generated.visitLineNumber(1993, l11);
        // The same comparison chooses the node name for local 9: "entry" when the version is not
        // below, "GtkEntry" otherwise.
        generated.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/gtk/OS", "GTK_VERSION", "I");
        generated.visitInsn(ICONST_3);
        generated.visitIntInsn(BIPUSH, 20);
        generated.visitInsn(ICONST_0);
        generated.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/gtk/OS", "VERSION", "(III)I", false);
        Label l12 = new Label();
        generated.visitJumpInsn(IF_ICMPLT, l12);
        generated.visitLdcInsn("entry");
        Label l13 = new Label();
        generated.visitJumpInsn(GOTO, l13);
        generated.visitLabel(l12);
        generated.visitFrame(F_APPEND, 1, new Object[] {"java/lang/String"}, 0, null);
        generated.visitLdcInsn("GtkEntry");
        generated.visitLabel(l13);
        generated.visitFrame(F_SAME1, 0, null, 1, new Object[] {"java/lang/String"});
        generated.visitVarInsn(ASTORE, 9);
        Label l14 = new Label();
        generated.visitLabel(l14);
        generated.visitLineNumber(1995, l14);
        // Locals 10 and 11 hold the display's COLOR_LIST_SELECTION and COLOR_LIST_SELECTION_TEXT
        // converted to GdkRGBA by Display.toGdkRGBA.
        generated.visitVarInsn(ALOAD, 0);
        generated.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Combo", "display", "Lorg/eclipse/swt/widgets/Display;");
        generated.visitVarInsn(ALOAD, 0);
        generated.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Combo", "display", "Lorg/eclipse/swt/widgets/Display;");
        generated.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Display", "COLOR_LIST_SELECTION", "Lorg/eclipse/swt/internal/gtk/GdkColor;");
        generated.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "toGdkRGBA", "(Lorg/eclipse/swt/internal/gtk/GdkColor;)Lorg/eclipse/swt/internal/gtk/GdkRGBA;", false);
        generated.visitVarInsn(ASTORE, 10);
        Label l15 = new Label();
        generated.visitLabel(l15);
        generated.visitLineNumber(1996, l15);
        generated.visitVarInsn(ALOAD, 0);
        generated.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Combo", "display", "Lorg/eclipse/swt/widgets/Display;");
        generated.visitVarInsn(ALOAD, 0);
        generated.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Combo", "display", "Lorg/eclipse/swt/widgets/Display;");
        generated.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Display", "COLOR_LIST_SELECTION_TEXT", "Lorg/eclipse/swt/internal/gtk/GdkColor;");
        generated.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "toGdkRGBA", "(Lorg/eclipse/swt/internal/gtk/GdkColor;)Lorg/eclipse/swt/internal/gtk/GdkRGBA;", false);
        generated.visitVarInsn(ASTORE, 11);
        Label l16 = new Label();
        generated.visitLabel(l16);
        generated.visitLineNumber(1998, l16);
        // Rebuilds local 6 as String.valueOf(local 6) followed by "\n}\n", a background-color rule
        // and a color rule, each for the selector local 9 plus local 8. Example for the newer GTK
        // with colors whose CSS text is C and T: "entry selection {background-color: C;}" and a
        // newline, then "entry selection {color: T;" ending in ";".
        generated.visitTypeInsn(NEW, "java/lang/StringBuilder");
        generated.visitInsn(DUP);
        generated.visitVarInsn(ALOAD, 6);
        generated.visitMethodInsn(INVOKESTATIC, "java/lang/String", "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;", false);
        generated.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);
        generated.visitLdcInsn("\n}\n");
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitVarInsn(ALOAD, 9);
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitVarInsn(ALOAD, 8);
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitLdcInsn(" {background-color: ");
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitVarInsn(ALOAD, 0);
        generated.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Combo", "display", "Lorg/eclipse/swt/widgets/Display;");
        generated.visitVarInsn(ALOAD, 10);
        generated.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "gtk_rgba_to_css_string", "(Lorg/eclipse/swt/internal/gtk/GdkRGBA;)Ljava/lang/String;", false);
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitLdcInsn(";}\n");
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitVarInsn(ALOAD, 9);
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitVarInsn(ALOAD, 8);
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitLdcInsn(" {color: ");
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitVarInsn(ALOAD, 0);
        generated.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Combo", "display", "Lorg/eclipse/swt/widgets/Display;");
        generated.visitVarInsn(ALOAD, 11);
        generated.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "gtk_rgba_to_css_string", "(Lorg/eclipse/swt/internal/gtk/GdkRGBA;)Ljava/lang/String;", false);
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitLdcInsn(";");
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
        generated.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);
        // The new string replaces local 6, so code after the insertion point works with the
        // extended CSS.
        generated.visitVarInsn(ASTORE, 6);
        
        return generated.instructions;
	}
}

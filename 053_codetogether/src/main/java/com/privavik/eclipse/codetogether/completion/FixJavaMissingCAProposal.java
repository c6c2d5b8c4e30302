/*
 * An ASM class patch that deletes the private method informUserAboutEmptyDefaultCategory()Z from
 * the woven class. It adds a replacement whose body only logs a status, built from JDT's plugin id
 * and its all-disabled message, and then returns false.
 */
package com.privavik.eclipse.codetogether.completion;

import static org.objectweb.asm.Opcodes.ACC_PRIVATE;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GETSTATIC;
import static org.objectweb.asm.Opcodes.ICONST_0;
import static org.objectweb.asm.Opcodes.ICONST_2;
import static org.objectweb.asm.Opcodes.INVOKESPECIAL;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.IRETURN;
import static org.objectweb.asm.Opcodes.NEW;

import com.privavik.eclipse.code.patches.AbstractClassPatch;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class FixJavaMissingCAProposal extends AbstractClassPatch {

	@Override
	protected boolean weave(ClassNode classNode) {
	
		// The replacement is added only if removeMethod reports the original was found and
		// removed; otherwise weave returns false without adding anything.
		if (removeMethod(classNode, "informUserAboutEmptyDefaultCategory", "()Z")) {
			{
				MethodVisitor methodVisitor = classNode.visitMethod(ACC_PRIVATE, "informUserAboutEmptyDefaultCategory",
						"()Z", null, null);
				methodVisitor.visitCode();
				Label label0 = new Label();
				methodVisitor.visitLabel(label0);
				methodVisitor.visitLineNumber(570, label0);
				// Builds new Status(2, JavaPlugin.getPluginId(), message). NEW and DUP leave two
				// references, so one is used up by the constructor and the other is passed to
				// JavaPlugin.log; 2 is the severity argument.
				methodVisitor.visitTypeInsn(NEW, "org/eclipse/core/runtime/Status");
				methodVisitor.visitInsn(DUP);
				methodVisitor.visitInsn(ICONST_2);
				methodVisitor.visitMethodInsn(INVOKESTATIC, "org/eclipse/jdt/internal/ui/JavaPlugin", "getPluginId",
						"()Ljava/lang/String;", false);
				methodVisitor.visitFieldInsn(GETSTATIC, "org/eclipse/jdt/internal/ui/text/java/JavaTextMessages",
						"ContentAssistProcessor_all_disabled_message", "Ljava/lang/String;");
				methodVisitor.visitMethodInsn(INVOKESPECIAL, "org/eclipse/core/runtime/Status", "<init>",
						"(ILjava/lang/String;Ljava/lang/String;)V", false);
				methodVisitor.visitMethodInsn(INVOKESTATIC, "org/eclipse/jdt/internal/ui/JavaPlugin", "log",
						"(Lorg/eclipse/core/runtime/IStatus;)V", false);
				Label label1 = new Label();
				methodVisitor.visitLabel(label1);
				methodVisitor.visitLineNumber(571, label1);
				// Pushes 0 and returns it, so the method always reports false.
				methodVisitor.visitInsn(ICONST_0);
				methodVisitor.visitInsn(IRETURN);
				Label label2 = new Label();
				methodVisitor.visitLabel(label2);
				methodVisitor.visitLocalVariable("this", "Lorg/eclipse/jdt/internal/ui/text/java/ContentAssistProcessor;",
						null, label0, label2, 0);
				// Stack depth peaks at five (the two Status references, the severity, the plugin
				// id and the message), and one local slot holds this.
				methodVisitor.visitMaxs(5, 1);
				methodVisitor.visitEnd();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Answers every pair of types with java/lang/Object.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// fallback
		return "java/lang/Object";
	}

}

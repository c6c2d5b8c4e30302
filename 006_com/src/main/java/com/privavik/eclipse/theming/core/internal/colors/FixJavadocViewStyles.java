/*
 * Rewrites JavadocView's static style-sheet loader so the loaded sheet can be recoloured when a
 * dark theme is flagged. weave renames the existing initStyleSheet()V to _initStyleSheet and adds
 * a new private static initStyleSheet()V, so calls that bind by that name and descriptor reach the
 * new body. The new body loads the sheet once, guarded by fgStyleSheetLoaded, and swaps two colour
 * strings when the system property com.privavik.eclipse.theming.ui.isDark equals "true".
 * getCommonSuperClass answers common-superclass queries for certain type-name pairs directly.
 */
package com.privavik.eclipse.theming.core.internal.colors;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixJavadocViewStyles extends AbstractWeaverExtension {

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.theming.core.AbstractWeaverExtension#weave(org.objectweb.asm.tree.ClassNode)
	 */
	@Override
	protected void weave(ClassNode classNode) {
		// _initStyleSheet only exists after an earlier pass, so its presence stops a second rename
		// that would leave two _initStyleSheet methods.
		if (findMethod(classNode, "_initStyleSheet", "()V") != null) {
			return;
		}
		
		MethodNode existing = findMethod(classNode, "initStyleSheet", "()V");
		if (existing != null) {
			// The rename keeps the original code and access flags under a new name and frees
			// initStyleSheet()V for the replacement; if initStyleSheet is absent the class is left
			// unchanged.
			existing.name = "_initStyleSheet";
			MethodVisitor writer = classNode.visitMethod(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "initStyleSheet", "()V", null, null);
			writer.visitCode();
			Label l0 = new Label();
			writer.visitLabel(l0);
			writer.visitLineNumber(654, l0);
			// Returns at once when fgStyleSheetLoaded is true; otherwise sets it true before
			// loading, so later calls skip the load.
			writer.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/jdt/internal/ui/infoviews/JavadocView", "fgStyleSheetLoaded", "Z");
			Label l1 = new Label();
			writer.visitJumpInsn(Opcodes.IFEQ, l1);
			Label l2 = new Label();
			writer.visitLabel(l2);
			writer.visitLineNumber(655, l2);
			writer.visitInsn(Opcodes.RETURN);
			writer.visitLabel(l1);
			writer.visitLineNumber(656, l1);
			writer.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			writer.visitInsn(Opcodes.ICONST_1);
			writer.visitFieldInsn(Opcodes.PUTSTATIC, "org/eclipse/jdt/internal/ui/infoviews/JavadocView", "fgStyleSheetLoaded", "Z");
			Label l3 = new Label();
			writer.visitLabel(l3);
			writer.visitLineNumber(657, l3);
			writer.visitLdcInsn("/JavadocViewStyleSheet.css");
			writer.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/jdt/internal/ui/text/java/hover/JavadocHover", "loadStyleSheet", "(Ljava/lang/String;)Ljava/lang/String;", false);
			writer.visitFieldInsn(Opcodes.PUTSTATIC, "org/eclipse/jdt/internal/ui/infoviews/JavadocView", "fgStyleSheet", "Ljava/lang/String;");
			Label l4 = new Label();
			writer.visitLabel(l4);
			writer.visitLineNumber(658, l4);
			// Calling equals on the "true" constant means a missing property (null from
			// getProperty) yields false and leaves the sheet unchanged, as does any value other
			// than exactly true.
			writer.visitLdcInsn("true");
			writer.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
			writer.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "getProperty", "(Ljava/lang/String;)Ljava/lang/String;", false);
			writer.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			Label l5 = new Label();
			writer.visitJumpInsn(Opcodes.IFEQ, l5);
			Label l6 = new Label();
			writer.visitLabel(l6);
			writer.visitLineNumber(659, l6);
			writer.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/jdt/internal/ui/infoviews/JavadocView", "fgStyleSheet", "Ljava/lang/String;");
			// replaceAll treats its first argument as a regular expression; these contain no
			// special characters and match case-sensitively, so #0000FF becomes #aaaaff while
			// #0000ff stays as it is.
			writer.visitLdcInsn("000080");
			writer.visitLdcInsn("9999ff");
			writer.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "replaceAll", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", false);
			writer.visitLdcInsn("0000FF");
			writer.visitLdcInsn("aaaaff");
			writer.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "replaceAll", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", false);
			writer.visitFieldInsn(Opcodes.PUTSTATIC, "org/eclipse/jdt/internal/ui/infoviews/JavadocView", "fgStyleSheet", "Ljava/lang/String;");
			writer.visitLabel(l5);
			writer.visitLineNumber(660, l5);
			writer.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			writer.visitInsn(Opcodes.RETURN);
			// Max stack 3 is fgStyleSheet plus the two replaceAll arguments; max locals 0 because
			// the method is static with no parameters.
			writer.visitMaxs(3, 0);
			writer.visitEnd();
		}

	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.theming.core.AbstractWeaverExtension#getCommonSuperClass(java.lang.String, java.lang.String)
	 */
	@Override
	protected String getCommonSuperClass(final String type1, final String type2) {
		// Pairs involving the listed names get java/lang/Object without delegating; the tests are
		// one-sided, for example IMember and IJavaElement match only as type1, and StringReader,
		// String, Rectangle and ISourceRange only as type2.
		if (type1.equals("org/eclipse/jface/text/Region") || type2.equals("org/eclipse/jface/text/Region")
				|| type1.equals("org/eclipse/jdt/core/IPackageFragmentRoot")
				|| type2.equals("org/eclipse/jdt/core/IPackageFragmentRoot") || type1.equals("org/eclipse/jdt/core/IMember") || type1.equals("java/lang/StringBuilder") || type1.equals("org/eclipse/jdt/core/IJavaElement")
				|| type2.equals("java/lang/StringBuilder") || type2.equals("java/io/StringReader")
				|| type2.equals("java/lang/String")
				|| type2.equals("org/eclipse/swt/graphics/Rectangle")
				|| type2.equals("org/eclipse/jdt/core/ISourceRange"))
		{
			return "java/lang/Object";
		} else if (type1.endsWith("Exception") || type2.endsWith("Exception")) {
			return "java/lang/Exception";
		}
		// All remaining pairs use the inherited resolution.
		return super.getCommonSuperClass(type1, type2);
	}

}

/*
 * Replaces AbstractCSSEngine.parseStyleSheet(InputSource) during weaving with a method body
 * written instruction by instruction. The new body resolves each leading @import rule to a URL and
 * parses that sheet by calling the same method recursively. It then places the imported rules
 * ahead of the remaining rules. weave removes the existing method, reads the version of the
 * org.eclipse.e4.ui.css.core bundle, and passes a fresh MethodVisitor to one of two emitters: one
 * treats parseImport as an int nesting counter, the other as a boolean flag. Both bodies use the
 * same local slot layout, explicit stack map frames and try/finally shape, so a change to one
 * usually has to be repeated in the other.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.eclipse.core.runtime.Platform;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

/**
 * This is a class weaver for the
 * <code>parseStyleSheet(InputSource)</code> method in the
 * <code>org.eclipse.e4.ui.css.core.impl.engine.AbstractCSSEngine</code> class.
 * 
 * The @import statement allows referencing CSS files located in the target jar
 * container or archives. This weaver replaces the implementation of the
 * <code>parseStyleSheet(InputSource)</code> method with a version
 * that is not using the protected method <code>getImportPath</code>.
 */
public class CSSEngineFixer extends AbstractWeaverExtension {

	/**
	 * Changes the parsed ClassNode in place, and only when a parseStyleSheet with exactly the SAC
	 * InputSource to StyleSheet descriptor exists. Any class without that method passes through
	 * unchanged.
	 */
	@Override
	protected void weave(ClassNode cw) {
		MethodNode mn = findMethod(cw, "parseStyleSheet", "(Lorg/w3c/css/sac/InputSource;)Lorg/w3c/dom/stylesheets/StyleSheet;");

		if (mn != null) {
			// The old method is removed before the new one is visited, so the class never holds
			// two methods with the same name and descriptor, which class loading would reject.
			removeMethod(cw, "parseStyleSheet", "(Lorg/w3c/css/sac/InputSource;)Lorg/w3c/dom/stylesheets/StyleSheet;");
			// check version of the CSS engine bundle
			Version version = Platform.getBundle("org.eclipse.e4.ui.css.core").getVersion();
			// An OSGi range built from one version string has no upper bound, so it includes
			// 0.12.100 and every later version. Example: a bundle at 0.13.0 is included and gets
			// the int-counter body, while 0.12.0 is not included and gets the boolean-flag body.
			VersionRange range = new VersionRange("0.12.100");
			// ClassNode.visitMethod appends a new MethodNode to the class and returns it as the
			// visitor that the chosen emitter fills. The method is public and declares
			// IOException, which covers openStream and close in the emitted body.
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "parseStyleSheet",
					"(Lorg/w3c/css/sac/InputSource;)Lorg/w3c/dom/stylesheets/StyleSheet;", null, new String[] { "java/io/IOException" });
			if (range.includes(version)) {
				injectOxigenCode(mv, cw);
			} else {
				inectNeonCode(mv, cw);
			}
		}
	}
	
	/**
	 * Emits the int-counter body. It parses the source, then walks its rules from index 0 for as
	 * long as they are import rules. Each imported sheet is resolved, opened and parsed
	 * recursively, and its rules are appended. The remaining original rules are copied from the
	 * first non-import rule on. The merged list is wrapped in a new CSSStyleSheetImpl, which is
	 * registered with the document only when the counter reads zero.
	 */
	private void injectOxigenCode(MethodVisitor mv, ClassNode cw) {
		// emits the method body for engines that track imports with an int counter
		mv.visitCode();
		Label l0 = new Label();
		Label l1 = new Label();
		// Two protected ranges are used. l0–l1 covers only the recursive parse, and its handler at
		// l1 undoes the counter increment before rethrowing. l2–l3 runs from openStream through
		// the copy of the imported rules, and its handler at l3 closes the stream. l0–l1 is
		// registered first, so it is the inner handler for the recursive call. l1's handler code
		// lies inside l2–l3, so its rethrow lands in l3, which gives nested try/finally behaviour.
		// A null catch type catches any Throwable.
		mv.visitTryCatchBlock(l0, l1, l1, null);
		Label l2 = new Label();
		Label l3 = new Label();
		mv.visitTryCatchBlock(l2, l3, l3, null);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(182, l4);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		// INVOKESPECIAL binds directly to AbstractCSSEngine's own checkInputSource without virtual
		// dispatch. It runs on the caller's source before makeCSSParser is called.
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "checkInputSource", "(Lorg/w3c/css/sac/InputSource;)V", false);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(183, l5);
		mv.visitVarInsn(ALOAD, 0);
		// makeCSSParser is dispatched virtually, so a subclass's parser factory is used. The
		// parser's result for the caller's source is kept in slot 3.
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "makeCSSParser", "()Lorg/eclipse/e4/ui/css/core/dom/parsers/CSSParser;", false);
		mv.visitVarInsn(ASTORE, 2);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(184, l6);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "parseStyleSheet", "(Lorg/w3c/css/sac/InputSource;)Lorg/w3c/dom/css/CSSStyleSheet;", true);
		mv.visitVarInsn(ASTORE, 3);
		Label l7 = new Label();
		mv.visitLabel(l7);
		mv.visitLineNumber(186, l7);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSStyleSheet", "getCssRules", "()Lorg/w3c/dom/css/CSSRuleList;", true);
		mv.visitVarInsn(ASTORE, 4);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(187, l8);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "getLength", "()I", true);
		// Slot 5 holds the top-level rule count, read once. Both loops below compare against this
		// cached value instead of calling getLength again.
		mv.visitVarInsn(ISTORE, 5);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLineNumber(188, l9);
		mv.visitTypeInsn(NEW, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", "<init>", "()V", false);
		// Slot 6 collects the merged rules in order: rules from imported sheets first, then the
		// original rules from the first non-import rule onward.
		mv.visitVarInsn(ASTORE, 6);
		Label l10 = new Label();
		mv.visitLabel(l10);
		mv.visitLineNumber(190, l10);
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, 7);
		Label l11 = new Label();
		mv.visitLabel(l11);
		Label l12 = new Label();
		// The loop jumps to its condition at l12 first. A sheet with zero rules therefore never
		// enters the body; it falls through to l17, copies nothing, and returns an empty sheet.
		mv.visitJumpInsn(GOTO, l12);
		Label l13 = new Label();
		mv.visitLabel(l13);
		mv.visitLineNumber(191, l13);
		// This frame declares the exact types in slots 0–7 at the loop body target. If a local is
		// added or retyped, every F_FULL and F_APPEND frame that covers that slot must change with
		// it, or the verifier rejects the woven class.
		mv.visitFrame(Opcodes.F_FULL, 8, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER}, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 4);
		mv.visitVarInsn(ILOAD, 7);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "item", "(I)Lorg/w3c/dom/css/CSSRule;", true);
		mv.visitVarInsn(ASTORE, 8);
		Label l14 = new Label();
		mv.visitLabel(l14);
		mv.visitLineNumber(192, l14);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRule", "getType", "()S", true);
		// CSSRule.IMPORT_RULE
		mv.visitInsn(ICONST_3);
		Label l15 = new Label();
		// An import rule (type 3) jumps to l15 for resolution. Any other type jumps to l17, which
		// ends the import scan for good. Example: for rules [import a, import b, rule x, import
		// c], a and b are expanded, then x and the import rule c are copied as plain rules.
		mv.visitJumpInsn(IF_ICMPEQ, l15);
		Label l16 = new Label();
		mv.visitLabel(l16);
		mv.visitLineNumber(193, l16);
		Label l17 = new Label();
		mv.visitJumpInsn(GOTO, l17);
		mv.visitLabel(l15);
		mv.visitLineNumber(196, l15);
		// The appended frame adds slot 8, the current rule, to the eight locals declared for the
		// loop body.
		mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"org/w3c/dom/css/CSSRule"}, 0, null);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitTypeInsn(CHECKCAST, "org/w3c/dom/css/CSSImportRule");
		mv.visitVarInsn(ASTORE, 9);
		Label l18 = new Label();
		mv.visitLabel(l18);
		mv.visitLineNumber(197, l18);
		mv.visitInsn(ACONST_NULL);
		mv.visitVarInsn(ASTORE, 10);
		Label l19 = new Label();
		mv.visitLabel(l19);
		mv.visitLineNumber(198, l19);
		mv.visitVarInsn(ALOAD, 9);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSImportRule", "getHref", "()Ljava/lang/String;", true);
		mv.visitLdcInsn("platform");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
		Label l20 = new Label();
		// An href that begins with the literal "platform" is taken as an absolute URL and resolved
		// by itself. Any other href is treated as relative to the importing sheet's location. The
		// prefix test is case-sensitive.
		mv.visitJumpInsn(IFEQ, l20);
		Label l21 = new Label();
		mv.visitLabel(l21);
		mv.visitLineNumber(199, l21);
		mv.visitTypeInsn(NEW, "java/net/URL");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 9);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSImportRule", "getHref", "()Ljava/lang/String;", true);
		mv.visitMethodInsn(INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", false);
		// FileLocator.resolve converts a platform URL into one the runtime can open directly. The
		// result becomes url in slot 10, and control skips the relative-path handling.
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/FileLocator", "resolve", "(Ljava/net/URL;)Ljava/net/URL;", false);
		mv.visitVarInsn(ASTORE, 10);
		Label l22 = new Label();
		mv.visitLabel(l22);
		mv.visitLineNumber(200, l22);
		Label l23 = new Label();
		mv.visitJumpInsn(GOTO, l23);
		mv.visitLabel(l20);
		mv.visitLineNumber(201, l20);
		// At the relative branch, slots 9 and 10 (importRule and url) are live in addition to the
		// rule, so the frame appends both.
		mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] {"org/w3c/dom/css/CSSImportRule", "java/net/URL"}, 0, null);
		mv.visitTypeInsn(NEW, "org/eclipse/core/runtime/Path");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/w3c/css/sac/InputSource", "getURI", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/core/runtime/Path", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 11);
		Label l24 = new Label();
		mv.visitLabel(l24);
		mv.visitLineNumber(202, l24);
		mv.visitVarInsn(ALOAD, 11);
		mv.visitInsn(ICONST_1);
		// removeLastSegments(1) drops the importing file's name and leaves its directory.
		// addTrailingSeparator and the appended href then form the candidate location. Example: a
		// source URI ending in css/main.css with href base.css gives a candidate ending in
		// css/base.css.
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/runtime/Path", "removeLastSegments", "(I)Lorg/eclipse/core/runtime/IPath;", false);
		mv.visitVarInsn(ASTORE, 12);
		Label l25 = new Label();
		mv.visitLabel(l25);
		mv.visitLineNumber(203, l25);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/w3c/css/sac/InputSource", "getURI", "()Ljava/lang/String;", false);
		mv.visitLdcInsn("!");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "contains", "(Ljava/lang/CharSequence;)Z", false);
		// isArchive is true when the source URI contains "!", the separator that jar: URLs place
		// between the archive and the entry. A File built from such a location would not point at
		// the entry, so the existence test and the locator fallback are skipped for it.
		mv.visitVarInsn(ISTORE, 13);
		Label l26 = new Label();
		mv.visitLabel(l26);
		mv.visitLineNumber(204, l26);
		mv.visitTypeInsn(NEW, "java/net/URL");
		mv.visitInsn(DUP);
		mv.visitTypeInsn(NEW, "java/lang/StringBuilder");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 12);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/runtime/IPath", "addTrailingSeparator", "()Lorg/eclipse/core/runtime/IPath;", true);
		Label l27 = new Label();
		mv.visitLabel(l27);
		mv.visitLineNumber(205, l27);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/runtime/IPath", "toString", "()Ljava/lang/String;", true);
		mv.visitMethodInsn(INVOKESTATIC, "java/lang/String", "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ALOAD, 8);
		// The href is read again through a fresh cast of the rule in slot 8. This is the same
		// object already held as importRule in slot 9.
		mv.visitTypeInsn(CHECKCAST, "org/w3c/dom/css/CSSImportRule");
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSImportRule", "getHref", "()Ljava/lang/String;", true);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);
		Label l28 = new Label();
		mv.visitLabel(l28);
		mv.visitLineNumber(204, l28);
		mv.visitMethodInsn(INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", false);
		// The relative candidate is also passed through FileLocator.resolve, so a platform source
		// directory yields a URL whose getFile path can be tested as a file below.
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/FileLocator", "resolve", "(Ljava/net/URL;)Ljava/net/URL;", false);
		mv.visitVarInsn(ASTORE, 10);
		Label l29 = new Label();
		mv.visitLabel(l29);
		mv.visitLineNumber(206, l29);
		mv.visitTypeInsn(NEW, "java/io/File");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 10);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "getFile", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKESPECIAL, "java/io/File", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 14);
		Label l30 = new Label();
		mv.visitLabel(l30);
		mv.visitLineNumber(207, l30);
		mv.visitVarInsn(ILOAD, 13);
		// Archive sources, and candidates that exist as files, keep the URL just resolved and jump
		// to l23. Only a missing file outside an archive goes on to the resources locator.
		mv.visitJumpInsn(IFNE, l23);
		mv.visitVarInsn(ALOAD, 14);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/io/File", "exists", "()Z", false);
		mv.visitJumpInsn(IFNE, l23);
		Label l31 = new Label();
		mv.visitLabel(l31);
		mv.visitLineNumber(209, l31);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "getResourcesLocatorManager", "()Lorg/eclipse/e4/ui/css/core/util/resources/IResourcesLocatorManager;", false);
		Label l32 = new Label();
		mv.visitLabel(l32);
		mv.visitLineNumber(210, l32);
		mv.visitVarInsn(ALOAD, 9);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSImportRule", "getHref", "()Ljava/lang/String;", true);
		Label l33 = new Label();
		mv.visitLabel(l33);
		mv.visitLineNumber(209, l33);
		// The engine's resources locator manager is asked to resolve the raw href. A null answer
		// jumps to l23 and leaves url as the relative candidate, even though no file was found
		// there.
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/e4/ui/css/core/util/resources/IResourcesLocatorManager", "resolve", "(Ljava/lang/String;)Ljava/lang/String;", true);
		mv.visitVarInsn(ASTORE, 15);
		Label l34 = new Label();
		mv.visitLabel(l34);
		mv.visitLineNumber(211, l34);
		mv.visitVarInsn(ALOAD, 15);
		mv.visitJumpInsn(IFNULL, l23);
		Label l35 = new Label();
		mv.visitLabel(l35);
		mv.visitLineNumber(212, l35);
		mv.visitTypeInsn(NEW, "java/io/File");
		mv.visitInsn(DUP);
		mv.visitTypeInsn(NEW, "java/net/URL");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 15);
		mv.visitMethodInsn(INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "getFile", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKESPECIAL, "java/io/File", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 14);
		Label l36 = new Label();
		mv.visitLabel(l36);
		mv.visitLineNumber(213, l36);
		mv.visitVarInsn(ALOAD, 14);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/io/File", "exists", "()Z", false);
		// The locator's answer replaces url only when it names an existing file. Otherwise the
		// relative candidate is kept, and openStream decides whether it can be read.
		mv.visitJumpInsn(IFEQ, l23);
		Label l37 = new Label();
		mv.visitLabel(l37);
		mv.visitLineNumber(214, l37);
		mv.visitTypeInsn(NEW, "java/net/URL");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 15);
		mv.visitMethodInsn(INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 10);
		mv.visitLabel(l23);
		mv.visitLineNumber(219, l23);
		// All three resolution outcomes (platform URL, relative candidate, locator path) meet here
		// with the same locals, so a same-locals frame is enough.
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitInsn(ACONST_NULL);
		// Slot 11 is reused for the stream once p is no longer needed. It starts as null before
		// the protected range, so the l3 handler can tell whether openStream succeeded.
		mv.visitVarInsn(ASTORE, 11);
		mv.visitLabel(l2);
		mv.visitLineNumber(221, l2);
		mv.visitVarInsn(ALOAD, 10);
		// Opening happens inside l2–l3. An IOException here still reaches the cleanup handler,
		// which finds the stream null and just rethrows.
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "openStream", "()Ljava/io/InputStream;", false);
		mv.visitVarInsn(ASTORE, 11);
		Label l38 = new Label();
		mv.visitLabel(l38);
		mv.visitLineNumber(222, l38);
		mv.visitTypeInsn(NEW, "org/w3c/css/sac/InputSource");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "org/w3c/css/sac/InputSource", "<init>", "()V", false);
		mv.visitVarInsn(ASTORE, 12);
		Label l39 = new Label();
		mv.visitLabel(l39);
		mv.visitLineNumber(223, l39);
		mv.visitVarInsn(ALOAD, 12);
		mv.visitVarInsn(ALOAD, 10);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "toString", "()Ljava/lang/String;", false);
		// The nested source takes the resolved URL string as its URI and the opened stream as its
		// bytes. Relative imports inside the imported sheet are therefore resolved against that
		// sheet's own location.
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/w3c/css/sac/InputSource", "setURI", "(Ljava/lang/String;)V", false);
		Label l40 = new Label();
		mv.visitLabel(l40);
		mv.visitLineNumber(224, l40);
		mv.visitVarInsn(ALOAD, 12);
		mv.visitVarInsn(ALOAD, 11);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/w3c/css/sac/InputSource", "setByteStream", "(Ljava/io/InputStream;)V", false);
		Label l41 = new Label();
		mv.visitLabel(l41);
		mv.visitLineNumber(225, l41);
		// parseImport is raised by one before the recursive call and outside l0–l1, so the
		// decrement in either path always pairs with an increment that has already happened.
		// Example: a top-level call at 0 parses its import at 1; an import nested inside that one
		// runs at 2 and drops back to 1 when it returns.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitInsn(DUP);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "I");
		mv.visitInsn(ICONST_1);
		mv.visitInsn(IADD);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "I");
		mv.visitLabel(l0);
		mv.visitLineNumber(227, l0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 12);
		// Recursion goes through the virtual parseStyleSheet, which is this same rewritten body,
		// so nested imports are expanded the same way. The result overwrites slot 3; the original
		// sheet's rule list is already held in slot 4.
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseStyleSheet", "(Lorg/w3c/css/sac/InputSource;)Lorg/w3c/dom/stylesheets/StyleSheet;", false);
		mv.visitTypeInsn(CHECKCAST, "org/w3c/dom/css/CSSStyleSheet");
		mv.visitVarInsn(ASTORE, 3);
		Label l42 = new Label();
		mv.visitLabel(l42);
		mv.visitLineNumber(228, l42);
		Label l43 = new Label();
		mv.visitJumpInsn(GOTO, l43);
		mv.visitLabel(l1);
		// Handler entry for l0–l1: thirteen locals are live, up to tempStream in slot 12, and the
		// stack holds only the caught Throwable.
		mv.visitFrame(Opcodes.F_FULL, 13, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/w3c/dom/css/CSSRule", "org/w3c/dom/css/CSSImportRule", "java/net/URL", "java/io/InputStream", "org/w3c/css/sac/InputSource"}, 1, new Object[] {"java/lang/Throwable"});
		mv.visitVarInsn(ASTORE, 13);
		Label l44 = new Label();
		mv.visitLabel(l44);
		mv.visitLineNumber(229, l44);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitInsn(DUP);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "I");
		mv.visitInsn(ICONST_1);
		mv.visitInsn(ISUB);
		// The counter is decremented before the rethrow, so a failed import does not leave
		// parseImport raised. The rethrow then reaches the l3 handler, which closes the stream.
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "I");
		Label l45 = new Label();
		mv.visitLabel(l45);
		mv.visitLineNumber(230, l45);
		mv.visitVarInsn(ALOAD, 13);
		mv.visitInsn(ATHROW);
		mv.visitLabel(l43);
		mv.visitLineNumber(229, l43);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		// This is the normal-path counterpart of the handler's decrement. After it, parseImport is
		// back to its value on entry to this iteration, before the imported rules are copied.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitInsn(DUP);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "I");
		mv.visitInsn(ICONST_1);
		mv.visitInsn(ISUB);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "I");
		Label l46 = new Label();
		mv.visitLabel(l46);
		mv.visitLineNumber(231, l46);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSStyleSheet", "getCssRules", "()Lorg/w3c/dom/css/CSSRuleList;", true);
		// Slot 13, which held isArchive earlier, now holds the imported sheet's rule list; slot 14
		// becomes its index.
		mv.visitVarInsn(ASTORE, 13);
		Label l47 = new Label();
		mv.visitLabel(l47);
		mv.visitLineNumber(232, l47);
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, 14);
		Label l48 = new Label();
		mv.visitLabel(l48);
		Label l49 = new Label();
		mv.visitJumpInsn(GOTO, l49);
		Label l50 = new Label();
		mv.visitLabel(l50);
		mv.visitLineNumber(233, l50);
		mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] {"org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER}, 0, null);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitVarInsn(ALOAD, 13);
		mv.visitVarInsn(ILOAD, 14);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "item", "(I)Lorg/w3c/dom/css/CSSRule;", true);
		// Every rule of the imported sheet, already flattened by the recursive call, is appended
		// to masterList in order. The import rule itself is never added.
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", "add", "(Lorg/w3c/dom/css/CSSRule;)V", false);
		Label l51 = new Label();
		mv.visitLabel(l51);
		mv.visitLineNumber(232, l51);
		mv.visitIincInsn(14, 1);
		mv.visitLabel(l49);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 14);
		mv.visitVarInsn(ALOAD, 13);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "getLength", "()I", true);
		mv.visitJumpInsn(IF_ICMPLT, l50);
		Label l52 = new Label();
		mv.visitLabel(l52);
		mv.visitLineNumber(235, l52);
		Label l53 = new Label();
		mv.visitJumpInsn(GOTO, l53);
		mv.visitLabel(l3);
		// Handler for l2–l3. It is reached by any Throwable from openStream onward, including the
		// rethrow from the l1 handler, so its frame declares only slots 0–11 as live.
		mv.visitFrame(Opcodes.F_FULL, 12, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/w3c/dom/css/CSSRule", "org/w3c/dom/css/CSSImportRule", "java/net/URL", "java/io/InputStream"}, 1, new Object[] {"java/lang/Throwable"});
		mv.visitVarInsn(ASTORE, 15);
		Label l54 = new Label();
		mv.visitLabel(l54);
		mv.visitLineNumber(236, l54);
		mv.visitVarInsn(ALOAD, 11);
		Label l55 = new Label();
		// A null stream means openStream itself threw, so nothing is closed and the caught
		// throwable is rethrown as is.
		mv.visitJumpInsn(IFNULL, l55);
		Label l56 = new Label();
		mv.visitLabel(l56);
		mv.visitLineNumber(237, l56);
		mv.visitVarInsn(ALOAD, 11);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/io/InputStream", "close", "()V", false);
		mv.visitLabel(l55);
		mv.visitLineNumber(239, l55);
		// Slots 12–14 are TOP because, depending on where the exception arose, they may hold
		// nothing usable. Slot 15 keeps the throwable while the stream is closed.
		mv.visitFrame(Opcodes.F_FULL, 16, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/w3c/dom/css/CSSRule", "org/w3c/dom/css/CSSImportRule", "java/net/URL", "java/io/InputStream", Opcodes.TOP, Opcodes.TOP, Opcodes.TOP, "java/lang/Throwable"}, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 15);
		mv.visitInsn(ATHROW);
		mv.visitLabel(l53);
		mv.visitLineNumber(236, l53);
		mv.visitFrame(Opcodes.F_FULL, 12, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/w3c/dom/css/CSSRule", "org/w3c/dom/css/CSSImportRule", "java/net/URL", "java/io/InputStream"}, 0, new Object[] {});
		// On the normal path the stream is closed after the imported rules are copied, and the
		// null check mirrors the handler's.
		mv.visitVarInsn(ALOAD, 11);
		Label l57 = new Label();
		mv.visitJumpInsn(IFNULL, l57);
		Label l58 = new Label();
		mv.visitLabel(l58);
		mv.visitLineNumber(237, l58);
		mv.visitVarInsn(ALOAD, 11);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/io/InputStream", "close", "()V", false);
		mv.visitLabel(l57);
		mv.visitLineNumber(190, l57);
		mv.visitFrame(Opcodes.F_FULL, 8, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER}, 0, new Object[] {});
		// The import index advances only after an import has been fully processed and its stream
		// closed. Then the shared condition at l12 is tested again.
		mv.visitIincInsn(7, 1);
		mv.visitLabel(l12);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 7);
		mv.visitVarInsn(ILOAD, 5);
		mv.visitJumpInsn(IF_ICMPLT, l13);
		mv.visitLabel(l17);
		mv.visitLineNumber(243, l17);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 7);
		// l17 is reached either when the import loop runs past the last rule or when a non-import
		// rule breaks it. i starts at that index, so expanded imports are skipped and no rule is
		// copied twice. If every rule was an import, i equals length and nothing is copied.
		mv.visitVarInsn(ISTORE, 8);
		Label l59 = new Label();
		mv.visitLabel(l59);
		Label l60 = new Label();
		mv.visitJumpInsn(GOTO, l60);
		Label l61 = new Label();
		mv.visitLabel(l61);
		mv.visitLineNumber(244, l61);
		mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.INTEGER}, 0, null);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitVarInsn(ILOAD, 8);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "item", "(I)Lorg/w3c/dom/css/CSSRule;", true);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", "add", "(Lorg/w3c/dom/css/CSSRule;)V", false);
		Label l62 = new Label();
		mv.visitLabel(l62);
		mv.visitLineNumber(243, l62);
		mv.visitIincInsn(8, 1);
		mv.visitLabel(l60);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 8);
		mv.visitVarInsn(ILOAD, 5);
		mv.visitJumpInsn(IF_ICMPLT, l61);
		Label l63 = new Label();
		mv.visitLabel(l63);
		mv.visitLineNumber(248, l63);
		// Slot 8 is reused for the result sheet; its rule and loop index uses have both ended.
		mv.visitTypeInsn(NEW, "org/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl", "<init>", "()V", false);
		mv.visitVarInsn(ASTORE, 8);
		Label l64 = new Label();
		mv.visitLabel(l64);
		mv.visitLineNumber(249, l64);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl", "setRuleList", "(Lorg/w3c/dom/css/CSSRuleList;)V", false);
		Label l65 = new Label();
		mv.visitLabel(l65);
		mv.visitLineNumber(250, l65);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "I");
		Label l66 = new Label();
		// Only a call that sees parseImport at 0 adds the merged sheet to documentCSS. Nested
		// calls return the sheet to their caller, which copies its rules. Example: for a top-level
		// sheet with one import, the nested call sees 1 and skips registration, while the outer
		// call sees 0 after its decrement and registers.
		mv.visitJumpInsn(IFNE, l66);
		Label l67 = new Label();
		mv.visitLabel(l67);
		mv.visitLineNumber(251, l67);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "documentCSS", "Lorg/eclipse/e4/ui/css/core/dom/ExtendedDocumentCSS;");
		mv.visitVarInsn(ALOAD, 8);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/e4/ui/css/core/dom/ExtendedDocumentCSS", "addStyleSheet", "(Lorg/w3c/dom/stylesheets/StyleSheet;)V", true);
		mv.visitLabel(l66);
		mv.visitLineNumber(253, l66);
		mv.visitFrame(Opcodes.F_FULL, 9, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl"}, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 8);
		// The CSSStyleSheetImpl is returned whether or not it was registered. A recursive caller
		// relies on this to read getCssRules from it.
		mv.visitInsn(ARETURN);
		Label l68 = new Label();
		mv.visitLabel(l68);
		// The local variable table is debug information. Its ranges follow slot reuse: slot 8 is
		// rule, then i, then s; slot 11 is p, then stream; slot 12 is trim, then tempStream.
		// Labels must stay consistent with these scopes.
		mv.visitLocalVariable("this", "Lorg/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine;", null, l4, l68, 0);
		mv.visitLocalVariable("source", "Lorg/w3c/css/sac/InputSource;", null, l4, l68, 1);
		mv.visitLocalVariable("parser", "Lorg/eclipse/e4/ui/css/core/dom/parsers/CSSParser;", null, l6, l68, 2);
		mv.visitLocalVariable("styleSheet", "Lorg/w3c/dom/css/CSSStyleSheet;", null, l7, l68, 3);
		mv.visitLocalVariable("rules", "Lorg/w3c/dom/css/CSSRuleList;", null, l8, l68, 4);
		mv.visitLocalVariable("length", "I", null, l9, l68, 5);
		mv.visitLocalVariable("masterList", "Lorg/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl;", null, l10, l68, 6);
		mv.visitLocalVariable("counter", "I", null, l11, l68, 7);
		mv.visitLocalVariable("rule", "Lorg/w3c/dom/css/CSSRule;", null, l14, l57, 8);
		mv.visitLocalVariable("importRule", "Lorg/w3c/dom/css/CSSImportRule;", null, l18, l57, 9);
		mv.visitLocalVariable("url", "Ljava/net/URL;", null, l19, l57, 10);
		mv.visitLocalVariable("p", "Lorg/eclipse/core/runtime/Path;", null, l24, l23, 11);
		mv.visitLocalVariable("trim", "Lorg/eclipse/core/runtime/IPath;", null, l25, l23, 12);
		mv.visitLocalVariable("isArchive", "Z", null, l26, l23, 13);
		mv.visitLocalVariable("testFile", "Ljava/io/File;", null, l30, l23, 14);
		mv.visitLocalVariable("path", "Ljava/lang/String;", null, l34, l23, 15);
		mv.visitLocalVariable("stream", "Ljava/io/InputStream;", null, l2, l57, 11);
		mv.visitLocalVariable("tempStream", "Lorg/w3c/css/sac/InputSource;", null, l39, l52, 12);
		mv.visitLocalVariable("tempRules", "Lorg/w3c/dom/css/CSSRuleList;", null, l47, l52, 13);
		mv.visitLocalVariable("j", "I", null, l48, l52, 14);
		mv.visitLocalVariable("i", "I", null, l59, l63, 8);
		mv.visitLocalVariable("s", "Lorg/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl;", null, l64, l68, 8);
		// The deepest stack has five entries, reached while building the relative URL (URL, its
		// duplicate, StringBuilder, its duplicate, and the IPath). Locals use slots 0 to 15,
		// sixteen in all.
		mv.visitMaxs(5, 16);
		mv.visitEnd();
	}

	/**
	 * Emits parseStyleSheet for engines where parseImport is a boolean. The flag is set before
	 * each nested parse and cleared after it returns or throws. Stream handling and rule merging
	 * are the same as in the int-counter body.
	 */
	private void inectNeonCode(MethodVisitor mv, ClassNode cw) {
		// emits the method body for engines that track imports with a boolean flag
		mv.visitCode();
		Label l0 = new Label();
		Label l1 = new Label();
		// The single protected range starts at openStream and covers the flag store, the recursive
		// parse and the copy of imported rules. Its handler also closes the stream, so both exits
		// release it.
		mv.visitTryCatchBlock(l0, l1, l1, null);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(181, l2);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		// As in the counter body, the input source is checked through a non-virtual call before
		// any parser is made.
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "checkInputSource", "(Lorg/w3c/css/sac/InputSource;)V", false);
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(182, l3);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "makeCSSParser", "()Lorg/eclipse/e4/ui/css/core/dom/parsers/CSSParser;", false);
		mv.visitVarInsn(ASTORE, 2);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(183, l4);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "parseStyleSheet", "(Lorg/w3c/css/sac/InputSource;)Lorg/w3c/dom/css/CSSStyleSheet;", true);
		mv.visitVarInsn(ASTORE, 3);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(185, l5);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSStyleSheet", "getCssRules", "()Lorg/w3c/dom/css/CSSRuleList;", true);
		mv.visitVarInsn(ASTORE, 4);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(186, l6);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "getLength", "()I", true);
		// The rule count is cached once in slot 5 and bounds both loops below.
		mv.visitVarInsn(ISTORE, 5);
		Label l7 = new Label();
		mv.visitLabel(l7);
		mv.visitLineNumber(187, l7);
		mv.visitTypeInsn(NEW, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", "<init>", "()V", false);
		mv.visitVarInsn(ASTORE, 6);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(189, l8);
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, 7);
		Label l9 = new Label();
		mv.visitLabel(l9);
		Label l10 = new Label();
		// The condition at l10 is tested before the first pass, so an empty rule list goes
		// straight to building an empty sheet.
		mv.visitJumpInsn(GOTO, l10);
		Label l11 = new Label();
		mv.visitLabel(l11);
		mv.visitLineNumber(190, l11);
		mv.visitFrame(Opcodes.F_FULL, 8, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER}, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 4);
		mv.visitVarInsn(ILOAD, 7);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "item", "(I)Lorg/w3c/dom/css/CSSRule;", true);
		mv.visitVarInsn(ASTORE, 8);
		Label l12 = new Label();
		mv.visitLabel(l12);
		mv.visitLineNumber(191, l12);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRule", "getType", "()S", true);
		// CSSRule.IMPORT_RULE
		mv.visitInsn(ICONST_3);
		Label l13 = new Label();
		// The first rule whose type is not 3 ends expansion. Every rule from that index on,
		// including later import rules, is copied as is.
		mv.visitJumpInsn(IF_ICMPEQ, l13);
		Label l14 = new Label();
		mv.visitLabel(l14);
		mv.visitLineNumber(192, l14);
		Label l15 = new Label();
		mv.visitJumpInsn(GOTO, l15);
		mv.visitLabel(l13);
		mv.visitLineNumber(195, l13);
		mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"org/w3c/dom/css/CSSRule"}, 0, null);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitTypeInsn(CHECKCAST, "org/w3c/dom/css/CSSImportRule");
		mv.visitVarInsn(ASTORE, 9);
		Label l16 = new Label();
		mv.visitLabel(l16);
		mv.visitLineNumber(196, l16);
		mv.visitInsn(ACONST_NULL);
		mv.visitVarInsn(ASTORE, 10);
		Label l17 = new Label();
		mv.visitLabel(l17);
		mv.visitLineNumber(197, l17);
		mv.visitVarInsn(ALOAD, 9);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSImportRule", "getHref", "()Ljava/lang/String;", true);
		mv.visitLdcInsn("platform");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
		Label l18 = new Label();
		// An href starting with "platform" is resolved as an absolute URL; anything else is built
		// relative to the source URI's directory.
		mv.visitJumpInsn(IFEQ, l18);
		Label l19 = new Label();
		mv.visitLabel(l19);
		mv.visitLineNumber(198, l19);
		mv.visitTypeInsn(NEW, "java/net/URL");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 9);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSImportRule", "getHref", "()Ljava/lang/String;", true);
		mv.visitMethodInsn(INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/FileLocator", "resolve", "(Ljava/net/URL;)Ljava/net/URL;", false);
		mv.visitVarInsn(ASTORE, 10);
		Label l20 = new Label();
		mv.visitLabel(l20);
		mv.visitLineNumber(199, l20);
		Label l21 = new Label();
		mv.visitJumpInsn(GOTO, l21);
		mv.visitLabel(l18);
		mv.visitLineNumber(200, l18);
		mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] {"org/w3c/dom/css/CSSImportRule", "java/net/URL"}, 0, null);
		mv.visitTypeInsn(NEW, "org/eclipse/core/runtime/Path");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/w3c/css/sac/InputSource", "getURI", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/core/runtime/Path", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 11);
		Label l22 = new Label();
		mv.visitLabel(l22);
		mv.visitLineNumber(201, l22);
		mv.visitVarInsn(ALOAD, 11);
		mv.visitInsn(ICONST_1);
		// The last segment, the importing file's name, is dropped, so the href is appended to that
		// file's directory.
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/runtime/Path", "removeLastSegments", "(I)Lorg/eclipse/core/runtime/IPath;", false);
		mv.visitVarInsn(ASTORE, 12);
		Label l23 = new Label();
		mv.visitLabel(l23);
		mv.visitLineNumber(202, l23);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/w3c/css/sac/InputSource", "getURI", "()Ljava/lang/String;", false);
		mv.visitLdcInsn("!");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "contains", "(Ljava/lang/CharSequence;)Z", false);
		// A "!" in the source URI marks a location inside an archive, where the file existence
		// test and locator fallback are skipped.
		mv.visitVarInsn(ISTORE, 13);
		Label l24 = new Label();
		mv.visitLabel(l24);
		mv.visitLineNumber(203, l24);
		mv.visitTypeInsn(NEW, "java/net/URL");
		mv.visitInsn(DUP);
		mv.visitTypeInsn(NEW, "java/lang/StringBuilder");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 12);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/runtime/IPath", "addTrailingSeparator", "()Lorg/eclipse/core/runtime/IPath;", true);
		Label l25 = new Label();
		mv.visitLabel(l25);
		mv.visitLineNumber(204, l25);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/runtime/IPath", "toString", "()Ljava/lang/String;", true);
		mv.visitMethodInsn(INVOKESTATIC, "java/lang/String", "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitTypeInsn(CHECKCAST, "org/w3c/dom/css/CSSImportRule");
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSImportRule", "getHref", "()Ljava/lang/String;", true);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);
		Label l26 = new Label();
		mv.visitLabel(l26);
		mv.visitLineNumber(203, l26);
		mv.visitMethodInsn(INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/FileLocator", "resolve", "(Ljava/net/URL;)Ljava/net/URL;", false);
		mv.visitVarInsn(ASTORE, 10);
		Label l27 = new Label();
		mv.visitLabel(l27);
		mv.visitLineNumber(205, l27);
		mv.visitTypeInsn(NEW, "java/io/File");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 10);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "getFile", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKESPECIAL, "java/io/File", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 14);
		Label l28 = new Label();
		mv.visitLabel(l28);
		mv.visitLineNumber(206, l28);
		mv.visitVarInsn(ILOAD, 13);
		// Archive sources, and candidates found on disk, keep the resolved URL; only a missing
		// plain file falls through to the locator.
		mv.visitJumpInsn(IFNE, l21);
		mv.visitVarInsn(ALOAD, 14);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/io/File", "exists", "()Z", false);
		mv.visitJumpInsn(IFNE, l21);
		Label l29 = new Label();
		mv.visitLabel(l29);
		mv.visitLineNumber(208, l29);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "getResourcesLocatorManager", "()Lorg/eclipse/e4/ui/css/core/util/resources/IResourcesLocatorManager;", false);
		Label l30 = new Label();
		mv.visitLabel(l30);
		mv.visitLineNumber(209, l30);
		mv.visitVarInsn(ALOAD, 9);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSImportRule", "getHref", "()Ljava/lang/String;", true);
		Label l31 = new Label();
		mv.visitLabel(l31);
		mv.visitLineNumber(208, l31);
		// A null answer from the locator keeps the relative candidate as url.
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/e4/ui/css/core/util/resources/IResourcesLocatorManager", "resolve", "(Ljava/lang/String;)Ljava/lang/String;", true);
		mv.visitVarInsn(ASTORE, 15);
		Label l32 = new Label();
		mv.visitLabel(l32);
		mv.visitLineNumber(210, l32);
		mv.visitVarInsn(ALOAD, 15);
		mv.visitJumpInsn(IFNULL, l21);
		Label l33 = new Label();
		mv.visitLabel(l33);
		mv.visitLineNumber(211, l33);
		mv.visitTypeInsn(NEW, "java/io/File");
		mv.visitInsn(DUP);
		mv.visitTypeInsn(NEW, "java/net/URL");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 15);
		mv.visitMethodInsn(INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "getFile", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKESPECIAL, "java/io/File", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 14);
		Label l34 = new Label();
		mv.visitLabel(l34);
		mv.visitLineNumber(212, l34);
		mv.visitVarInsn(ALOAD, 14);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/io/File", "exists", "()Z", false);
		// The locator path replaces url only when it names an existing file.
		mv.visitJumpInsn(IFEQ, l21);
		Label l35 = new Label();
		mv.visitLabel(l35);
		mv.visitLineNumber(213, l35);
		mv.visitTypeInsn(NEW, "java/net/URL");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 15);
		mv.visitMethodInsn(INVOKESPECIAL, "java/net/URL", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 10);
		mv.visitLabel(l21);
		mv.visitLineNumber(218, l21);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitInsn(ACONST_NULL);
		// stream is null before the protected range, so the handler skips close when openStream
		// throws.
		mv.visitVarInsn(ASTORE, 11);
		mv.visitLabel(l0);
		mv.visitLineNumber(220, l0);
		mv.visitVarInsn(ALOAD, 10);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "openStream", "()Ljava/io/InputStream;", false);
		mv.visitVarInsn(ASTORE, 11);
		Label l36 = new Label();
		mv.visitLabel(l36);
		mv.visitLineNumber(221, l36);
		mv.visitTypeInsn(NEW, "org/w3c/css/sac/InputSource");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "org/w3c/css/sac/InputSource", "<init>", "()V", false);
		mv.visitVarInsn(ASTORE, 12);
		Label l37 = new Label();
		mv.visitLabel(l37);
		mv.visitLineNumber(222, l37);
		mv.visitVarInsn(ALOAD, 12);
		mv.visitVarInsn(ALOAD, 10);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "toString", "()Ljava/lang/String;", false);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/w3c/css/sac/InputSource", "setURI", "(Ljava/lang/String;)V", false);
		Label l38 = new Label();
		mv.visitLabel(l38);
		mv.visitLineNumber(223, l38);
		mv.visitVarInsn(ALOAD, 12);
		mv.visitVarInsn(ALOAD, 11);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/w3c/css/sac/InputSource", "setByteStream", "(Ljava/io/InputStream;)V", false);
		Label l39 = new Label();
		mv.visitLabel(l39);
		mv.visitLineNumber(224, l39);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitInsn(ICONST_1);
		// The flag is stored as a single boolean (descriptor Z), not counted. The handler writes
		// false on any exception in the range, including one from openStream before this store
		// runs.
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "Z");
		Label l40 = new Label();
		mv.visitLabel(l40);
		mv.visitLineNumber(225, l40);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 12);
		// The recursive call dispatches to this rewritten method, so the imported sheet's own
		// imports are expanded before its rules come back here.
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseStyleSheet", "(Lorg/w3c/css/sac/InputSource;)Lorg/w3c/dom/stylesheets/StyleSheet;", false);
		mv.visitTypeInsn(CHECKCAST, "org/w3c/dom/css/CSSStyleSheet");
		mv.visitVarInsn(ASTORE, 3);
		Label l41 = new Label();
		mv.visitLabel(l41);
		mv.visitLineNumber(226, l41);
		// The flag is cleared after the nested parse returns. An exception thrown from it
		// goes to the l1 handler, which clears the flag before rethrowing.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitInsn(ICONST_0);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "Z");
		Label l42 = new Label();
		mv.visitLabel(l42);
		mv.visitLineNumber(227, l42);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSStyleSheet", "getCssRules", "()Lorg/w3c/dom/css/CSSRuleList;", true);
		mv.visitVarInsn(ASTORE, 13);
		Label l43 = new Label();
		mv.visitLabel(l43);
		mv.visitLineNumber(228, l43);
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, 14);
		Label l44 = new Label();
		mv.visitLabel(l44);
		Label l45 = new Label();
		mv.visitJumpInsn(GOTO, l45);
		Label l46 = new Label();
		mv.visitLabel(l46);
		mv.visitLineNumber(229, l46);
		// Loop body frame with fifteen locals, up to tempRules and its index in slots 13 and 14;
		// it must match the types stored on the path into the loop.
		mv.visitFrame(Opcodes.F_FULL, 15, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/w3c/dom/css/CSSRule", "org/w3c/dom/css/CSSImportRule", "java/net/URL", "java/io/InputStream", "org/w3c/css/sac/InputSource", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER}, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 6);
		mv.visitVarInsn(ALOAD, 13);
		mv.visitVarInsn(ILOAD, 14);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "item", "(I)Lorg/w3c/dom/css/CSSRule;", true);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", "add", "(Lorg/w3c/dom/css/CSSRule;)V", false);
		Label l47 = new Label();
		mv.visitLabel(l47);
		mv.visitLineNumber(228, l47);
		mv.visitIincInsn(14, 1);
		mv.visitLabel(l45);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 14);
		mv.visitVarInsn(ALOAD, 13);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "getLength", "()I", true);
		mv.visitJumpInsn(IF_ICMPLT, l46);
		Label l48 = new Label();
		mv.visitLabel(l48);
		mv.visitLineNumber(231, l48);
		Label l49 = new Label();
		mv.visitJumpInsn(GOTO, l49);
		mv.visitLabel(l1);
		mv.visitFrame(Opcodes.F_FULL, 12, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/w3c/dom/css/CSSRule", "org/w3c/dom/css/CSSImportRule", "java/net/URL", "java/io/InputStream"}, 1, new Object[] {"java/lang/Throwable"});
		mv.visitVarInsn(ASTORE, 15);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitInsn(ICONST_0);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "Z");
		Label l50 = new Label();
		mv.visitLabel(l50);
		mv.visitLineNumber(232, l50);
		// After the flag is cleared, the handler closes the stream only if openStream had returned
		// one, then rethrows the throwable held in slot 15.
		mv.visitVarInsn(ALOAD, 11);
		Label l51 = new Label();
		mv.visitJumpInsn(IFNULL, l51);
		Label l52 = new Label();
		mv.visitLabel(l52);
		mv.visitLineNumber(233, l52);
		mv.visitVarInsn(ALOAD, 11);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/io/InputStream", "close", "()V", false);
		mv.visitLabel(l51);
		mv.visitLineNumber(235, l51);
		// Slots 12–14 are TOP because the exception may arrive before tempStream, tempRules or j
		// were stored.
		mv.visitFrame(Opcodes.F_FULL, 16, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/w3c/dom/css/CSSRule", "org/w3c/dom/css/CSSImportRule", "java/net/URL", "java/io/InputStream", Opcodes.TOP, Opcodes.TOP, Opcodes.TOP, "java/lang/Throwable"}, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 15);
		mv.visitInsn(ATHROW);
		mv.visitLabel(l49);
		mv.visitLineNumber(232, l49);
		mv.visitFrame(Opcodes.F_FULL, 12, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/w3c/dom/css/CSSRule", "org/w3c/dom/css/CSSImportRule", "java/net/URL", "java/io/InputStream"}, 0, new Object[] {});
		// On the normal path the stream is closed once all imported rules have been copied.
		mv.visitVarInsn(ALOAD, 11);
		Label l53 = new Label();
		mv.visitJumpInsn(IFNULL, l53);
		Label l54 = new Label();
		mv.visitLabel(l54);
		mv.visitLineNumber(233, l54);
		mv.visitVarInsn(ALOAD, 11);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/io/InputStream", "close", "()V", false);
		mv.visitLabel(l53);
		mv.visitLineNumber(189, l53);
		mv.visitFrame(Opcodes.F_FULL, 8, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER}, 0, new Object[] {});
		// The index advances past the processed import rule, then the condition at l10 decides
		// whether to continue scanning.
		mv.visitIincInsn(7, 1);
		mv.visitLabel(l10);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 7);
		mv.visitVarInsn(ILOAD, 5);
		mv.visitJumpInsn(IF_ICMPLT, l11);
		mv.visitLabel(l15);
		mv.visitLineNumber(239, l15);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 7);
		// The copy of the remaining rules starts where the import scan stopped; when all rules
		// were imports, i equals length and nothing is added.
		mv.visitVarInsn(ISTORE, 8);
		Label l55 = new Label();
		mv.visitLabel(l55);
		Label l56 = new Label();
		mv.visitJumpInsn(GOTO, l56);
		Label l57 = new Label();
		mv.visitLabel(l57);
		mv.visitLineNumber(240, l57);
		mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {Opcodes.INTEGER}, 0, null);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitVarInsn(ILOAD, 8);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/w3c/dom/css/CSSRuleList", "item", "(I)Lorg/w3c/dom/css/CSSRule;", true);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", "add", "(Lorg/w3c/dom/css/CSSRule;)V", false);
		Label l58 = new Label();
		mv.visitLabel(l58);
		mv.visitLineNumber(239, l58);
		mv.visitIincInsn(8, 1);
		mv.visitLabel(l56);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 8);
		mv.visitVarInsn(ILOAD, 5);
		mv.visitJumpInsn(IF_ICMPLT, l57);
		Label l59 = new Label();
		mv.visitLabel(l59);
		mv.visitLineNumber(244, l59);
		mv.visitTypeInsn(NEW, "org/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl", "<init>", "()V", false);
		mv.visitVarInsn(ASTORE, 8);
		Label l60 = new Label();
		mv.visitLabel(l60);
		mv.visitLineNumber(245, l60);
		mv.visitVarInsn(ALOAD, 8);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl", "setRuleList", "(Lorg/w3c/dom/css/CSSRuleList;)V", false);
		Label l61 = new Label();
		mv.visitLabel(l61);
		mv.visitLineNumber(246, l61);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "parseImport", "Z");
		Label l62 = new Label();
		// The merged sheet is added to documentCSS only when the flag reads false. The sheet is
		// returned in either case.
		mv.visitJumpInsn(IFNE, l62);
		Label l63 = new Label();
		mv.visitLabel(l63);
		mv.visitLineNumber(247, l63);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "documentCSS", "Lorg/eclipse/e4/ui/css/core/dom/ExtendedDocumentCSS;");
		mv.visitVarInsn(ALOAD, 8);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/e4/ui/css/core/dom/ExtendedDocumentCSS", "addStyleSheet", "(Lorg/w3c/dom/stylesheets/StyleSheet;)V", true);
		mv.visitLabel(l62);
		mv.visitLineNumber(249, l62);
		mv.visitFrame(Opcodes.F_FULL, 9, new Object[] {"org/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine", "org/w3c/css/sac/InputSource", "org/eclipse/e4/ui/css/core/dom/parsers/CSSParser", "org/w3c/dom/css/CSSStyleSheet", "org/w3c/dom/css/CSSRuleList", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl", Opcodes.INTEGER, "org/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl"}, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 8);
		mv.visitInsn(ARETURN);
		Label l64 = new Label();
		mv.visitLabel(l64);
		mv.visitLocalVariable("this", "Lorg/eclipse/e4/ui/css/core/impl/engine/AbstractCSSEngine;", null, l2, l64, 0);
		mv.visitLocalVariable("source", "Lorg/w3c/css/sac/InputSource;", null, l2, l64, 1);
		mv.visitLocalVariable("parser", "Lorg/eclipse/e4/ui/css/core/dom/parsers/CSSParser;", null, l4, l64, 2);
		mv.visitLocalVariable("styleSheet", "Lorg/w3c/dom/css/CSSStyleSheet;", null, l5, l64, 3);
		mv.visitLocalVariable("rules", "Lorg/w3c/dom/css/CSSRuleList;", null, l6, l64, 4);
		mv.visitLocalVariable("length", "I", null, l7, l64, 5);
		mv.visitLocalVariable("masterList", "Lorg/eclipse/e4/ui/css/core/impl/dom/CSSRuleListImpl;", null, l8, l64, 6);
		mv.visitLocalVariable("counter", "I", null, l9, l64, 7);
		mv.visitLocalVariable("rule", "Lorg/w3c/dom/css/CSSRule;", null, l12, l53, 8);
		mv.visitLocalVariable("importRule", "Lorg/w3c/dom/css/CSSImportRule;", null, l16, l53, 9);
		mv.visitLocalVariable("url", "Ljava/net/URL;", null, l17, l53, 10);
		mv.visitLocalVariable("p", "Lorg/eclipse/core/runtime/Path;", null, l22, l21, 11);
		mv.visitLocalVariable("trim", "Lorg/eclipse/core/runtime/IPath;", null, l23, l21, 12);
		mv.visitLocalVariable("isArchive", "Z", null, l24, l21, 13);
		mv.visitLocalVariable("testFile", "Ljava/io/File;", null, l28, l21, 14);
		mv.visitLocalVariable("path", "Ljava/lang/String;", null, l32, l21, 15);
		mv.visitLocalVariable("stream", "Ljava/io/InputStream;", null, l0, l53, 11);
		mv.visitLocalVariable("tempStream", "Lorg/w3c/css/sac/InputSource;", null, l37, l48, 12);
		mv.visitLocalVariable("tempRules", "Lorg/w3c/dom/css/CSSRuleList;", null, l43, l48, 13);
		mv.visitLocalVariable("j", "I", null, l44, l48, 14);
		mv.visitLocalVariable("i", "I", null, l55, l59, 8);
		mv.visitLocalVariable("s", "Lorg/eclipse/e4/ui/css/core/impl/dom/CSSStyleSheetImpl;", null, l60, l64, 8);
		// Same limits as the counter body: five stack entries while the relative URL is built, and
		// sixteen local slots.
		mv.visitMaxs(5, 16);
		mv.visitEnd();
	}

	/**
	 * ASM's ClassWriter asks this when it must merge two reference types for a frame. The override
	 * answers without class lookups for the engine, platform and SAC types named here.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Any type in the e4 CSS core package, on either side, merges to Object. Example: CSSRule
		// with CSSRuleListImpl gives java/lang/Object.
		if (type1.startsWith("org/eclipse/e4/ui/css/core/") || type2.startsWith("org/eclipse/e4/ui/css/core/")) {
			return "java/lang/Object";
		}
		// InputSource as the first argument, or IPath as the second, also merges to Object; the
		// test is order-sensitive, so the same pair passed in reverse order goes on to the base
		// implementation.
		if (type1.equals("org/w3c/css/sac/InputSource") || type2.equals("org/eclipse/core/runtime/IPath")) {
			return "java/lang/Object";
		}
		// All other pairs use the inherited lookup.
		return super.getCommonSuperClass(type1, type2);
	}
}

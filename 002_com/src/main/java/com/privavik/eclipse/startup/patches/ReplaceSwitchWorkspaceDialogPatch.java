/*
 * Rewrites Eclipse's OpenWorkspaceAction with ASM so that its promptForWorkspace() method can show
 * a custom Switch Workspace dialog. weave finds the existing method by name and descriptor,
 * removes it, and emits a replacement body instruction by instruction. The generated code reads
 * the configuration-scope preference useNewStartupDialog (default true) under the
 * com.privavik.eclipse.startup node. When the preference is on, it loads
 * SwitchWorkspaceCustomDialog reflectively through that bundle, prompts, and returns the chosen
 * workspace path. Any exception logs an error, shows a message box and switches the preference
 * off; that path and the disabled case both end in the stock ChooseWorkspaceWithSettingsDialog.
 */
package com.privavik.eclipse.startup.patches;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;
import com.privavik.eclipse.startup.StartupPlugin;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Only weave is overridden; any other behaviour comes from AbstractClassPatch.
 */
public class ReplaceSwitchWorkspaceDialogPatch extends AbstractClassPatch {
	/**
	 * Logged when OpenWorkspaceAction has no promptForWorkspace()String, so the patch is skipped
	 * instead of emitting code against an unexpected class shape.
	 */
	private static final String INVALID_WEAVER_MSG = "OpenWorkspaceAction has changed, replace switch workspace dialog patch is no longer valid";

	/**
	 * Returns false and leaves the class untouched when the target method is missing, and true
	 * once the replacement has been added. PartiallyAppliedPatchException is declared, but no
	 * statement in this body throws it.
	 */
	@Override
	protected boolean weave(final ClassNode cn) throws PartiallyAppliedPatchException {

		// The descriptor pins the lookup to the no-argument overload returning String, which is
		// the signature the replacement reproduces.
		final MethodNode method = this.findMethod(cn, "promptForWorkspace", "()Ljava/lang/String;");
		if (method == null) {
			StartupPlugin.log(INVALID_WEAVER_MSG);
			return false;
		}
		// The old method must be removed before the new one is visited; otherwise the class would
		// hold two methods with the same name and descriptor, which the JVM rejects when it loads
		// the class.
		cn.methods.remove(method);

		// Replacement promptForWorkspace: when enabled, opens the custom dialog via reflection,
		// otherwise (or on failure) falls back to the standard Eclipse dialog.
		{
			// ClassNode.visitMethod appends a new MethodNode to cn.methods, so every visit call
			// below fills that node. Frames and maxs are supplied by hand further down.
			final MethodVisitor methodvisitor2 = cn.visitMethod(ACC_PRIVATE, "promptForWorkspace",
					"()Ljava/lang/String;", null, null);
			methodvisitor2.visitCode();
			Label purple_label0 = new Label();
			Label purple_label12 = new Label();
			Label main_label15 = new Label();
			// ASM requires each try/catch block to be declared before its labels are visited. The
			// first two ranges send any Exception from the custom-dialog path to main_label15. The
			// gap between them leaves the early "return null" outside the handler.
			methodvisitor2.visitTryCatchBlock(purple_label0, purple_label12, main_label15, "java/lang/Exception");
			Label purple_label13 = new Label();
			Label purple_label16 = new Label();
			methodvisitor2.visitTryCatchBlock(purple_label13, purple_label16, main_label15, "java/lang/Exception");
			Label log_label0 = new Label();
			Label log_label2 = new Label();
			Label fallback_label3 = new Label();
			// This third range guards only the preference write in the error path, so a failing
			// flush cannot escape the method.
			methodvisitor2.visitTryCatchBlock(log_label0, log_label2, fallback_label3, "java/lang/Exception");

			Label main_label0 = new Label();
			methodvisitor2.visitLabel(main_label0);
			methodvisitor2.visitLineNumber(269, main_label0);
			// Builds new ChooseWorkspaceData(Platform.getInstanceLocation().getURL()) and keeps it
			// in slot 1. Both dialog paths read the user's choice back from this object.
			methodvisitor2.visitTypeInsn(NEW, "org/eclipse/ui/internal/ide/ChooseWorkspaceData");
			methodvisitor2.visitInsn(DUP);
			Label main_label1 = new Label();
			methodvisitor2.visitLabel(main_label1);
			methodvisitor2.visitLineNumber(270, main_label1);
			methodvisitor2.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform",
					"getInstanceLocation", "()Lorg/eclipse/osgi/service/datalocation/Location;", false);
			methodvisitor2.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/osgi/service/datalocation/Location",
					"getURL", "()Ljava/net/URL;", true);
			Label main_label3 = new Label();
			methodvisitor2.visitLabel(main_label3);
			methodvisitor2.visitLineNumber(269, main_label3);
			methodvisitor2.visitMethodInsn(INVOKESPECIAL, "org/eclipse/ui/internal/ide/ChooseWorkspaceData",
					"<init>", "(Ljava/net/URL;)V", false);
			methodvisitor2.visitVarInsn(ASTORE, 1);
			Label main_label4 = new Label();
			methodvisitor2.visitLabel(main_label4);
			methodvisitor2.visitLineNumber(272, main_label4);
			// Slot 2 holds the startup bundle id; it names both the preference node and the bundle
			// used for class loading.
			methodvisitor2.visitLdcInsn("com.privavik.eclipse.startup");
			methodvisitor2.visitVarInsn(ASTORE, 2);
			Label main_label5 = new Label();
			methodvisitor2.visitLabel(main_label5);
			methodvisitor2.visitLineNumber(273, main_label5);
			// ConfigurationScope.INSTANCE.getNode(id) goes into slot 3, so the flag is shared by
			// all workspaces of the installation.
			methodvisitor2.visitFieldInsn(GETSTATIC,
					"org/eclipse/core/runtime/preferences/ConfigurationScope", "INSTANCE",
					"Lorg/eclipse/core/runtime/preferences/IScopeContext;");
			methodvisitor2.visitVarInsn(ALOAD, 2);
			methodvisitor2.visitMethodInsn(INVOKEINTERFACE,
					"org/eclipse/core/runtime/preferences/IScopeContext", "getNode",
					"(Ljava/lang/String;)Lorg/eclipse/core/runtime/preferences/IEclipsePreferences;", true);
			methodvisitor2.visitVarInsn(ASTORE, 3);
			Label main_label6 = new Label();
			methodvisitor2.visitLabel(main_label6);
			methodvisitor2.visitLineNumber(274, main_label6);
			methodvisitor2.visitVarInsn(ALOAD, 3);
			// Default true means that a missing key selects the custom dialog.
			methodvisitor2.visitLdcInsn("useNewStartupDialog");
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2.visitMethodInsn(INVOKEINTERFACE,
					"org/eclipse/core/runtime/preferences/IEclipsePreferences", "getBoolean",
					"(Ljava/lang/String;Z)Z", true);
			methodvisitor2.visitVarInsn(ISTORE, 4);
			Label main_label8 = new Label();
			methodvisitor2.visitLabel(main_label8);
			methodvisitor2.visitLineNumber(275, main_label8);
			methodvisitor2.visitVarInsn(ILOAD, 4);
			Label main_label9 = new Label();
			// A false flag skips the whole reflective block and goes straight to the standard
			// dialog at main_label9.
			methodvisitor2.visitJumpInsn(IFEQ, main_label9);
			methodvisitor2.visitLabel(purple_label0);
			methodvisitor2.visitLineNumber(277, purple_label0);
			// The class is loaded through Platform.getBundle(id) rather than the patched class's
			// own loader. If getBundle returns null, the interface call throws
			// NullPointerException, which the handler catches like any other Exception.
			methodvisitor2.visitVarInsn(ALOAD, 2);
			methodvisitor2.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle",
					"(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
			Label purple_label1 = new Label();
			methodvisitor2.visitLabel(purple_label1);
			methodvisitor2.visitLineNumber(278, purple_label1);
			methodvisitor2.visitLdcInsn(
					"com.privavik.eclipse.startup.dialogs.custom.SwitchWorkspaceCustomDialog");
			methodvisitor2.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass",
					"(Ljava/lang/String;)Ljava/lang/Class;", true);
			Label purple_label2 = new Label();
			methodvisitor2.visitLabel(purple_label2);
			methodvisitor2.visitLineNumber(277, purple_label2);
			methodvisitor2.visitVarInsn(ASTORE, 5);
			Label purple_label3 = new Label();
			methodvisitor2.visitLabel(purple_label3);
			methodvisitor2.visitLineNumber(279, purple_label3);
			// Looks up the constructor (Shell, ChooseWorkspaceData, boolean, boolean).
			// Boolean.TYPE is used for the two primitive parameters because Boolean.class would
			// not match a boolean parameter.
			methodvisitor2.visitVarInsn(ALOAD, 5);
			methodvisitor2.visitInsn(ICONST_4);
			methodvisitor2.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_0);
			methodvisitor2.visitLdcInsn(Type.getType("Lorg/eclipse/swt/widgets/Shell;"));
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2
					.visitLdcInsn(Type.getType("Lorg/eclipse/ui/internal/ide/ChooseWorkspaceData;"));
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_2);
			Label purple_label4 = new Label();
			methodvisitor2.visitLabel(purple_label4);
			methodvisitor2.visitLineNumber(280, purple_label4);
			methodvisitor2.visitFieldInsn(GETSTATIC, "java/lang/Boolean", "TYPE", "Ljava/lang/Class;");
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_3);
			methodvisitor2.visitFieldInsn(GETSTATIC, "java/lang/Boolean", "TYPE", "Ljava/lang/Class;");
			methodvisitor2.visitInsn(AASTORE);
			Label purple_label5 = new Label();
			methodvisitor2.visitLabel(purple_label5);
			methodvisitor2.visitLineNumber(279, purple_label5);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getConstructor",
					"([Ljava/lang/Class;)Ljava/lang/reflect/Constructor;", false);
			methodvisitor2.visitVarInsn(ASTORE, 6);
			Label purple_label6 = new Label();
			methodvisitor2.visitLabel(purple_label6);
			methodvisitor2.visitLineNumber(281, purple_label6);
			// Calls the constructor with (window shell, data, false, true); reflection unboxes the
			// two Boolean values into the primitive parameters.
			methodvisitor2.visitVarInsn(ALOAD, 6);
			methodvisitor2.visitInsn(ICONST_4);
			methodvisitor2.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_0);
			methodvisitor2.visitVarInsn(ALOAD, 0);
			methodvisitor2.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/ide/actions/OpenWorkspaceAction", "window",
					"Lorg/eclipse/ui/IWorkbenchWindow;");
			methodvisitor2.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IWorkbenchWindow", "getShell",
					"()Lorg/eclipse/swt/widgets/Shell;", true);
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2.visitVarInsn(ALOAD, 1);
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_2);
			methodvisitor2.visitInsn(ICONST_0);
			methodvisitor2.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "valueOf",
					"(Z)Ljava/lang/Boolean;", false);
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_3);
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "valueOf",
					"(Z)Ljava/lang/Boolean;", false);
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Constructor", "newInstance",
					"([Ljava/lang/Object;)Ljava/lang/Object;", false);
			methodvisitor2.visitVarInsn(ASTORE, 7);
			Label purple_label7 = new Label();
			methodvisitor2.visitLabel(purple_label7);
			methodvisitor2.visitLineNumber(282, purple_label7);
			// Looks up prompt(boolean) on the loaded class and invokes it with true. POP discards
			// the reflective return value because only the dialog's state is used afterwards.
			methodvisitor2.visitVarInsn(ALOAD, 5);
			methodvisitor2.visitLdcInsn("prompt");
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_0);
			methodvisitor2.visitFieldInsn(GETSTATIC, "java/lang/Boolean", "TYPE", "Ljava/lang/Class;");
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getMethod",
					"(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			methodvisitor2.visitVarInsn(ASTORE, 8);
			Label purple_label8 = new Label();
			methodvisitor2.visitLabel(purple_label8);
			methodvisitor2.visitLineNumber(283, purple_label8);
			methodvisitor2.visitVarInsn(ALOAD, 8);
			methodvisitor2.visitVarInsn(ALOAD, 7);
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_0);
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "valueOf",
					"(Z)Ljava/lang/Boolean;", false);
			methodvisitor2.visitInsn(AASTORE);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke",
					"(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			methodvisitor2.visitInsn(POP);
			Label purple_label9 = new Label();
			methodvisitor2.visitLabel(purple_label9);
			methodvisitor2.visitLineNumber(284, purple_label9);
			// The instance is cast to JFace Window, so a class that is not a Window throws
			// ClassCastException into the handler. A return code of 0 continues to read the
			// selection, while 255 or more jumps to the standard dialog.
			methodvisitor2.visitVarInsn(ALOAD, 7);
			methodvisitor2.visitTypeInsn(CHECKCAST, "org/eclipse/jface/window/Window");
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/window/Window", "getReturnCode",
					"()I", false);
			methodvisitor2.visitIntInsn(SIPUSH, 255);
			methodvisitor2.visitJumpInsn(IF_ICMPGE, main_label9);
			Label purple_label10 = new Label();
			methodvisitor2.visitLabel(purple_label10);
			methodvisitor2.visitLineNumber(285, purple_label10);
			// A null selection returns null straight away, and because these instructions sit
			// between the two protected ranges, the handler is not involved.
			methodvisitor2.visitVarInsn(ALOAD, 1);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/ui/internal/ide/ChooseWorkspaceData", "getSelection",
					"()Ljava/lang/String;", false);
			methodvisitor2.visitVarInsn(ASTORE, 9);
			Label purple_label11 = new Label();
			methodvisitor2.visitLabel(purple_label11);
			methodvisitor2.visitLineNumber(286, purple_label11);
			methodvisitor2.visitVarInsn(ALOAD, 9);
			methodvisitor2.visitJumpInsn(IFNONNULL, purple_label13);
			methodvisitor2.visitLabel(purple_label12);
			methodvisitor2.visitLineNumber(287, purple_label12);
			methodvisitor2.visitInsn(ACONST_NULL);
			methodvisitor2.visitInsn(ARETURN);
			methodvisitor2.visitLabel(purple_label13);
			methodvisitor2.visitLineNumber(289, purple_label13);
			// A full frame is needed here because this label is a jump target; it lists all ten
			// locals, slots 0 to 9, with an empty operand stack.
			methodvisitor2.visitFrame(Opcodes.F_FULL, 10, new Object[] {
					"org/eclipse/ui/internal/ide/actions/OpenWorkspaceAction",
					"org/eclipse/ui/internal/ide/ChooseWorkspaceData", "java/lang/String",
					"org/eclipse/core/runtime/preferences/IEclipsePreferences", Opcodes.INTEGER,
					"java/lang/Class", "java/lang/reflect/Constructor", "java/lang/Object",
					"java/lang/reflect/Method", "java/lang/String" }, 0, new Object[] {});
			// The selection is persisted before it is returned, the same order the standard path
			// below follows.
			methodvisitor2.visitVarInsn(ALOAD, 1);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/ui/internal/ide/ChooseWorkspaceData", "writePersistedData", "()V", false);
			Label purple_label15 = new Label();
			methodvisitor2.visitLabel(purple_label15);
			methodvisitor2.visitLineNumber(290, purple_label15);
			methodvisitor2.visitVarInsn(ALOAD, 9);
			methodvisitor2.visitLabel(purple_label16);
			methodvisitor2.visitInsn(ARETURN);

			// The handler frame declares only the first five locals, because control arrives from
			// points where slots 5 to 9 may not yet hold values; the stack carries just the caught
			// Exception.
			methodvisitor2.visitLabel(main_label15);
			methodvisitor2.visitLineNumber(292, main_label15);
			methodvisitor2.visitFrame(Opcodes.F_FULL, 5,
					new Object[] { "org/eclipse/ui/internal/ide/actions/OpenWorkspaceAction",
							"org/eclipse/ui/internal/ide/ChooseWorkspaceData", "java/lang/String",
							"org/eclipse/core/runtime/preferences/IEclipsePreferences", Opcodes.INTEGER },
					1, new Object[] { "java/lang/Exception" });
			// The exception reuses slot 5, which customDialogClass no longer needs once inside the
			// handler.
			methodvisitor2.visitVarInsn(ASTORE, 5);
			Label main_label16 = new Label();
			methodvisitor2.visitLabel(main_label16);
			methodvisitor2.visitLineNumber(293, main_label16);
			// This message is left on the stack as the first argument of
			// IDEWorkbenchPlugin.log(String, IStatus). The Status beneath it is built as (4,
			// "org.eclipse.ui.ide", e.getMessage(), e).
			methodvisitor2.visitLdcInsn("Error opening improved Switch Workspace dialog");
			Label main_label17 = new Label();
			methodvisitor2.visitLabel(main_label17);
			methodvisitor2.visitLineNumber(294, main_label17);
			methodvisitor2.visitTypeInsn(NEW, "org/eclipse/core/runtime/Status");
			methodvisitor2.visitInsn(DUP);
			methodvisitor2.visitInsn(ICONST_4);
			methodvisitor2.visitLdcInsn("org.eclipse.ui.ide");
			methodvisitor2.visitVarInsn(ALOAD, 5);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Exception", "getMessage",
					"()Ljava/lang/String;", false);
			methodvisitor2.visitVarInsn(ALOAD, 5);
			methodvisitor2.visitMethodInsn(INVOKESPECIAL, "org/eclipse/core/runtime/Status", "<init>",
					"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)V", false);
			Label main_label18 = new Label();
			methodvisitor2.visitLabel(main_label18);
			methodvisitor2.visitLineNumber(293, main_label18);
			methodvisitor2.visitMethodInsn(INVOKESTATIC, "org/eclipse/ui/internal/ide/IDEWorkbenchPlugin", "log",
					"(Ljava/lang/String;Lorg/eclipse/core/runtime/IStatus;)V", false);
			Label fallback_label0 = new Label();
			methodvisitor2.visitLabel(fallback_label0);
			methodvisitor2.visitLineNumber(295, fallback_label0);
			// MessageDialog.openError(null, title, text) shows the error without a parent shell.
			methodvisitor2.visitInsn(ACONST_NULL);
			methodvisitor2.visitLdcInsn("Error opening improved Switch Workspace dialog");
			Label fallback_label1 = new Label();
			methodvisitor2.visitLabel(fallback_label1);
			methodvisitor2.visitLineNumber(296, fallback_label1);
			methodvisitor2.visitLdcInsn(
					"Failed to create improved Switch Workspace dialog, falling back to Eclipse standard dialog. Please check Eclipse configuration logs for details.");
			Label fallback_label2 = new Label();
			methodvisitor2.visitLabel(fallback_label2);
			methodvisitor2.visitLineNumber(295, fallback_label2);
			methodvisitor2.visitMethodInsn(INVOKESTATIC, "org/eclipse/jface/dialogs/MessageDialog",
					"openError",
					"(Lorg/eclipse/swt/widgets/Shell;Ljava/lang/String;Ljava/lang/String;)V", false);
			// Writes useNewStartupDialog=false and flushes it, so later calls skip the custom
			// dialog until the preference is turned back on. flush can throw, which sends control
			// to fallback_label3.
			methodvisitor2.visitLabel(log_label0);
			methodvisitor2.visitLineNumber(299, log_label0);
			methodvisitor2.visitVarInsn(ALOAD, 3);
			methodvisitor2.visitLdcInsn("useNewStartupDialog");
			methodvisitor2.visitInsn(ICONST_0);
			methodvisitor2.visitMethodInsn(INVOKEINTERFACE,
					"org/eclipse/core/runtime/preferences/IEclipsePreferences", "putBoolean",
					"(Ljava/lang/String;Z)V", true);
			Label log_label1 = new Label();
			methodvisitor2.visitLabel(log_label1);
			methodvisitor2.visitLineNumber(300, log_label1);
			methodvisitor2.visitVarInsn(ALOAD, 3);
			methodvisitor2.visitMethodInsn(INVOKEINTERFACE,
					"org/eclipse/core/runtime/preferences/IEclipsePreferences", "flush", "()V", true);
			methodvisitor2.visitLabel(log_label2);
			methodvisitor2.visitLineNumber(301, log_label2);
			// After a successful write, control jumps straight to the standard dialog.
			methodvisitor2.visitJumpInsn(GOTO, main_label9);
			// If the preference write fails, its exception is stored in slot 6 and execution falls
			// through into the standard dialog, so the user still gets a prompt.
			methodvisitor2.visitLabel(fallback_label3);
			methodvisitor2.visitFrame(Opcodes.F_FULL, 6,
					new Object[] { "org/eclipse/ui/internal/ide/actions/OpenWorkspaceAction",
							"org/eclipse/ui/internal/ide/ChooseWorkspaceData", "java/lang/String",
							"org/eclipse/core/runtime/preferences/IEclipsePreferences", Opcodes.INTEGER,
							"java/lang/Exception" },
					1, new Object[] { "java/lang/Exception" });
			methodvisitor2.visitVarInsn(ASTORE, 6);

			// Reached from the disabled check, the return-code check, the GOTO above and this
			// fall-through. F_CHOP 1 trims the previous six-local frame to the five locals that
			// all these paths share.
			methodvisitor2.visitLabel(main_label9);
			methodvisitor2.visitLineNumber(307, main_label9);
			methodvisitor2.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			// Builds new ChooseWorkspaceWithSettingsDialog(shell, data, true, false) in slot 5,
			// which the exception variable no longer occupies on this path.
			methodvisitor2.visitTypeInsn(NEW, "org/eclipse/ui/internal/ide/ChooseWorkspaceWithSettingsDialog");
			methodvisitor2.visitInsn(DUP);
			Label main_label20 = new Label();
			methodvisitor2.visitLabel(main_label20);
			methodvisitor2.visitLineNumber(308, main_label20);
			methodvisitor2.visitVarInsn(ALOAD, 0);
			methodvisitor2.visitFieldInsn(GETFIELD,
					"org/eclipse/ui/internal/ide/actions/OpenWorkspaceAction", "window",
					"Lorg/eclipse/ui/IWorkbenchWindow;");
			methodvisitor2.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IWorkbenchWindow", "getShell",
					"()Lorg/eclipse/swt/widgets/Shell;", true);
			methodvisitor2.visitVarInsn(ALOAD, 1);
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2.visitInsn(ICONST_0);
			Label main_label21 = new Label();
			methodvisitor2.visitLabel(main_label21);
			methodvisitor2.visitLineNumber(307, main_label21);
			methodvisitor2.visitMethodInsn(INVOKESPECIAL, "org/eclipse/ui/internal/ide/ChooseWorkspaceWithSettingsDialog",
					"<init>",
					"(Lorg/eclipse/swt/widgets/Shell;Lorg/eclipse/ui/internal/ide/ChooseWorkspaceData;ZZ)V",
					false);
			methodvisitor2.visitVarInsn(ASTORE, 5);
			Label main_label22 = new Label();
			methodvisitor2.visitLabel(main_label22);
			methodvisitor2.visitLineNumber(309, main_label22);
			// prompt(true) is called with ChooseWorkspaceDialog as the owner; invokevirtual still
			// dispatches to the runtime class of the dialog.
			methodvisitor2.visitVarInsn(ALOAD, 5);
			methodvisitor2.visitInsn(ICONST_1);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/ui/internal/ide/ChooseWorkspaceDialog",
					"prompt", "(Z)V", false);
			Label main_label23 = new Label();
			methodvisitor2.visitLabel(main_label23);
			methodvisitor2.visitLineNumber(312, main_label23);
			// Same contract as the custom path: a null selection returns null and writes nothing.
			methodvisitor2.visitVarInsn(ALOAD, 1);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/ui/internal/ide/ChooseWorkspaceData",
					"getSelection", "()Ljava/lang/String;", false);
			methodvisitor2.visitVarInsn(ASTORE, 6);
			Label main_label24 = new Label();
			methodvisitor2.visitLabel(main_label24);
			methodvisitor2.visitLineNumber(313, main_label24);
			methodvisitor2.visitVarInsn(ALOAD, 6);
			Label main_label27 = new Label();
			methodvisitor2.visitJumpInsn(IFNONNULL, main_label27);
			Label main_label25 = new Label();
			methodvisitor2.visitLabel(main_label25);
			methodvisitor2.visitLineNumber(314, main_label25);
			methodvisitor2.visitInsn(ACONST_NULL);
			methodvisitor2.visitInsn(ARETURN);
			methodvisitor2.visitLabel(main_label27);
			methodvisitor2.visitLineNumber(318, main_label27);
			// F_APPEND adds the dialog and the selection string to the five shared locals, giving
			// a frame of seven.
			methodvisitor2.visitFrame(Opcodes.F_APPEND, 2,
					new Object[] { "org/eclipse/ui/internal/ide/ChooseWorkspaceDialog", "java/lang/String" }, 0,
					null);
			// Persists the workspace data, then returns the selected path.
			methodvisitor2.visitVarInsn(ALOAD, 1);
			methodvisitor2.visitMethodInsn(INVOKEVIRTUAL,
					"org/eclipse/ui/internal/ide/ChooseWorkspaceData", "writePersistedData", "()V", false);
			Label main_label26 = new Label();
			methodvisitor2.visitLabel(main_label26);
			methodvisitor2.visitLineNumber(319, main_label26);
			methodvisitor2.visitVarInsn(ALOAD, 6);
			methodvisitor2.visitInsn(ARETURN);
			Label main_label28 = new Label();
			methodvisitor2.visitLabel(main_label28);
			// The local variable table is debug information only. Slot 5 is named
			// customDialogClass, e1 or dialog, and slot 6 constructor or selection, depending on
			// the range.
			methodvisitor2.visitLocalVariable("this",
					"Lorg/eclipse/ui/internal/ide/actions/OpenWorkspaceAction;", null, main_label0, main_label28,
					0);
			methodvisitor2.visitLocalVariable("data",
					"Lorg/eclipse/ui/internal/ide/ChooseWorkspaceData;", null, main_label4, main_label28,
					1);
			methodvisitor2.visitLocalVariable("startupPluginId", "Ljava/lang/String;", null, main_label5,
					main_label28, 2);
			methodvisitor2.visitLocalVariable("node",
					"Lorg/eclipse/core/runtime/preferences/IEclipsePreferences;", null, main_label6,
					main_label28, 3);
			methodvisitor2.visitLocalVariable("useNew", "Z", null, main_label8, main_label28, 4);
			methodvisitor2.visitLocalVariable("customDialogClass", "Ljava/lang/Class;", "Ljava/lang/Class<*>;",
					purple_label3, main_label15, 5);
			methodvisitor2.visitLocalVariable("constructor", "Ljava/lang/reflect/Constructor;",
					"Ljava/lang/reflect/Constructor<*>;", purple_label6, main_label15, 6);
			methodvisitor2.visitLocalVariable("newInstance", "Ljava/lang/Object;", null, purple_label7,
					main_label15, 7);
			methodvisitor2.visitLocalVariable("prompt", "Ljava/lang/reflect/Method;", null, purple_label8,
					main_label15, 8);
			methodvisitor2.visitLocalVariable("selection", "Ljava/lang/String;", null, purple_label11,
					main_label15, 9);
			methodvisitor2.visitLocalVariable("e1", "Ljava/lang/Exception;", null, main_label16, main_label9, 5);
			methodvisitor2.visitLocalVariable("dialog",
					"Lorg/eclipse/ui/internal/ide/ChooseWorkspaceDialog;", null, main_label22, main_label28,
					5);
			methodvisitor2.visitLocalVariable("selection", "Ljava/lang/String;", null, main_label24,
					main_label28, 6);
			// Maximum stack depth 7 occurs while logging: message, Status, its duplicate, 4,
			// plugin id, message text and exception. Ten locals cover slots 0 to 9.
			methodvisitor2.visitMaxs(7, 10);
			methodvisitor2.visitEnd();
		}

		// Reporting success tells the caller the class was modified.
		return true;
	}

}

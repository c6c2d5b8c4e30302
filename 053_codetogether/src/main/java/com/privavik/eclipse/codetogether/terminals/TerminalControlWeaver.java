/*
 * Rewrites a class in place so that connecting and disconnecting a terminal also reports the
 * terminal control, through reflection, to a TerminalsManagerImpl instance loaded from the
 * com.privavik.eclipse.codetogether.ui bundle. Every emitted field and method instruction names
 * VT100TerminalControl as owner, so the woven class is expected to be that terminal control. weave
 * looks up each no-argument void method, renames the method it finds with a leading underscore,
 * then uses ASM's visitor API to write a fresh public method under the old name into the same
 * ClassNode. Each new body performs the terminal steps inline and wraps only the reflective
 * reporting in a catch of Exception, so a failed lookup never stops the terminal work. The two
 * rewrites are independent, and either one is skipped when its method is absent.
 */
package com.privavik.eclipse.codetogether.terminals;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Implements Opcodes so that constants such as ALOAD, RETURN and F_SAME can be written unqualified
 * in the emitted instruction sequences.
 */
@SuppressWarnings("restriction")
public class TerminalControlWeaver extends AbstractClassPatch implements Opcodes {

	/**
	 * Mutates wovenClass directly and returns true whether zero, one or both methods were found.
	 * Each rename must happen before the matching visitMethod call, because a class cannot hold
	 * two methods with the same name and the descriptor ()V.
	 */
	@Override
	protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException {
		// The original connectTerminal is kept as _connectTerminal; the new body also reports the connection to TerminalsManager via reflection.
		MethodNode connectMethodNode = findMethod(wovenClass, "connectTerminal", "()V");
		// A null result means the class has no connectTerminal()V, and this whole rewrite is
		// skipped.
		if (connectMethodNode != null) {
			// Only the name field changes, so the existing body, access flags and exceptions now
			// live under _connectTerminal.
			connectMethodNode.name = "_connectTerminal";
			// ClassNode.visitMethod adds a new MethodNode to wovenClass.methods and returns it as
			// a visitor, so every visit call below writes into that node. The method is public,
			// with no generic signature and no throws clause.
			MethodVisitor _connectTerminalMV = wovenClass.visitMethod(ACC_PUBLIC, "connectTerminal", "()V", null, null);
			_connectTerminalMV.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// Labels may be used before they are placed. The guarded range l0 to l1 covers only
			// the reflective reporting, which is placed after both early returns. Its handler at
			// l2 catches java/lang/Exception.
			_connectTerminalMV.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			Label l3 = new Label();
			_connectTerminalMV.visitLabel(l3);
			_connectTerminalMV.visitLineNumber(412, l3);
			_connectTerminalMV.visitLdcInsn("entered.");
			_connectTerminalMV.visitMethodInsn(INVOKESTATIC, "org/eclipse/tm/internal/terminal/provisional/api/Logger", "log", "(Ljava/lang/String;)V", false);
			Label l4 = new Label();
			_connectTerminalMV.visitLabel(l4);
			_connectTerminalMV.visitLineNumber(413, l4);
			// A null terminal connector makes the method return at once, before any state is
			// reset, any reporting happens or any connect is attempted.
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "getTerminalConnector", "()Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector;", false);
			Label l5 = new Label();
			_connectTerminalMV.visitJumpInsn(IFNONNULL, l5);
			Label l6 = new Label();
			_connectTerminalMV.visitLabel(l6);
			_connectTerminalMV.visitLineNumber(414, l6);
			_connectTerminalMV.visitInsn(RETURN);
			_connectTerminalMV.visitLabel(l5);
			_connectTerminalMV.visitLineNumber(415, l5);
			// Every jump target needs a stack map frame. F_SAME states that the locals and the
			// stack match the previous frame: only this in slot 0 and an empty stack.
			_connectTerminalMV.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Resets the emulator state and then clears fApplicationCursorKeys, because ICONST_0
			// stores false into a boolean field.
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitFieldInsn(GETFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fTerminalText", "Lorg/eclipse/tm/internal/terminal/emulator/VT100Emulator;");
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100Emulator", "resetState", "()V", false);
			Label l7 = new Label();
			_connectTerminalMV.visitLabel(l7);
			_connectTerminalMV.visitLineNumber(416, l7);
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitInsn(ICONST_0);
			_connectTerminalMV.visitFieldInsn(PUTFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fApplicationCursorKeys", "Z");
			Label l8 = new Label();
			_connectTerminalMV.visitLabel(l8);
			_connectTerminalMV.visitLineNumber(417, l8);
			// A null initialization error message from fConnector means there is no error, and
			// control jumps to the reporting block at l0.
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitFieldInsn(GETFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fConnector", "Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector;");
			_connectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector", "getInitializationErrorMessage", "()Ljava/lang/String;", true);
			_connectTerminalMV.visitJumpInsn(IFNULL, l0);
			Label l9 = new Label();
			_connectTerminalMV.visitLabel(l9);
			_connectTerminalMV.visitLineNumber(418, l9);
			// Stacks this as receiver, then the CannotConnectTo template, then the connector name
			// and the error message. NLS.bind fills {0} with the name and {1} with the message.
			// For a connector named Local with error E, the template gets Local and E, and the
			// bound text goes to showErrorMessage.
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitFieldInsn(GETSTATIC, "org/eclipse/tm/internal/terminal/control/impl/TerminalMessages", "CannotConnectTo", "Ljava/lang/String;");
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitFieldInsn(GETFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fConnector", "Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector;");
			_connectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector", "getName", "()Ljava/lang/String;", true);
			Label l10 = new Label();
			_connectTerminalMV.visitLabel(l10);
			_connectTerminalMV.visitLineNumber(419, l10);
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitFieldInsn(GETFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fConnector", "Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector;");
			_connectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector", "getInitializationErrorMessage", "()Ljava/lang/String;", true);
			Label l11 = new Label();
			_connectTerminalMV.visitLabel(l11);
			_connectTerminalMV.visitLineNumber(418, l11);
			_connectTerminalMV.visitMethodInsn(INVOKESTATIC, "org/eclipse/osgi/util/NLS", "bind", "(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/String;", false);
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "showErrorMessage", "(Ljava/lang/String;)V", false);
			Label l12 = new Label();
			_connectTerminalMV.visitLabel(l12);
			_connectTerminalMV.visitLineNumber(421, l12);
			// Returning here means a connector that failed to initialise is neither reported to
			// the manager nor asked to connect.
			_connectTerminalMV.visitInsn(RETURN);
			_connectTerminalMV.visitLabel(l0);
			_connectTerminalMV.visitLineNumber(425, l0);
			// Frame for the jump from the null-error test; only this is live.
			_connectTerminalMV.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Platform.getBundle returns null when no bundle has this symbolic name. The loadClass
			// call on null then throws NullPointerException, which the Exception handler absorbs
			// like any failed lookup below.
			_connectTerminalMV.visitLdcInsn("com.privavik.eclipse.codetogether.ui");
			_connectTerminalMV.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
			Label l13 = new Label();
			_connectTerminalMV.visitLabel(l13);
			_connectTerminalMV.visitLineNumber(426, l13);
			_connectTerminalMV.visitLdcInsn("com.privavik.eclipse.codetogether.terminals.TerminalsManager");
			_connectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
			Label l14 = new Label();
			_connectTerminalMV.visitLabel(l14);
			_connectTerminalMV.visitLineNumber(425, l14);
			// Slot 1 holds the TerminalsManager Class. It is later reused for a caught exception.
			_connectTerminalMV.visitVarInsn(ASTORE, 1);
			Label l15 = new Label();
			_connectTerminalMV.visitLabel(l15);
			_connectTerminalMV.visitLineNumber(427, l15);
			_connectTerminalMV.visitLdcInsn("com.privavik.eclipse.codetogether.ui");
			_connectTerminalMV.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
			Label l16 = new Label();
			_connectTerminalMV.visitLabel(l16);
			_connectTerminalMV.visitLineNumber(428, l16);
			_connectTerminalMV.visitLdcInsn("com.privavik.eclipse.codetogether.terminals.TerminalsManagerImpl");
			_connectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
			Label l17 = new Label();
			_connectTerminalMV.visitLabel(l17);
			_connectTerminalMV.visitLineNumber(427, l17);
			// Slot 2 holds the TerminalsManagerImpl Class. That class supplies the connect method,
			// while TerminalsManager supplies getInstance.
			_connectTerminalMV.visitVarInsn(ASTORE, 2);
			Label l18 = new Label();
			_connectTerminalMV.visitLabel(l18);
			_connectTerminalMV.visitLineNumber(429, l18);
			// An empty Class array asks for a no-argument getInstance. getDeclaredMethod finds
			// only methods declared on the class itself, not inherited ones, and throws
			// NoSuchMethodException when none matches.
			_connectTerminalMV.visitVarInsn(ALOAD, 1);
			_connectTerminalMV.visitLdcInsn("getInstance");
			_connectTerminalMV.visitInsn(ICONST_0);
			_connectTerminalMV.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			_connectTerminalMV.visitVarInsn(ASTORE, 3);
			Label l19 = new Label();
			_connectTerminalMV.visitLabel(l19);
			_connectTerminalMV.visitLineNumber(430, l19);
			// Passes the Class object as receiver, which Method.invoke disregards when the method
			// is static, and passes an empty argument array. Slot 4 keeps the returned manager
			// object.
			_connectTerminalMV.visitVarInsn(ALOAD, 3);
			_connectTerminalMV.visitVarInsn(ALOAD, 1);
			_connectTerminalMV.visitInsn(ICONST_0);
			_connectTerminalMV.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			_connectTerminalMV.visitVarInsn(ASTORE, 4);
			Label l20 = new Label();
			_connectTerminalMV.visitLabel(l20);
			_connectTerminalMV.visitLineNumber(431, l20);
			// Looks up connect(ITerminalControl) declared on TerminalsManagerImpl. The LDC of a
			// Type pushes the class literal for ITerminalControl, and AASTORE puts it at index 0
			// of the one-element Class array.
			_connectTerminalMV.visitVarInsn(ALOAD, 2);
			_connectTerminalMV.visitLdcInsn("connect");
			_connectTerminalMV.visitInsn(ICONST_1);
			_connectTerminalMV.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			_connectTerminalMV.visitInsn(DUP);
			_connectTerminalMV.visitInsn(ICONST_0);
			_connectTerminalMV.visitLdcInsn(Type.getType("Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalControl;"));
			_connectTerminalMV.visitInsn(AASTORE);
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			_connectTerminalMV.visitVarInsn(ASTORE, 5);
			Label l21 = new Label();
			_connectTerminalMV.visitLabel(l21);
			_connectTerminalMV.visitLineNumber(432, l21);
			// Invokes connect on the manager with this as its single argument. DUP keeps the array
			// reference for both AASTORE and the call. The stack peaks here at six entries:
			// method, manager, array, array, index 0 and this, which sets the maximum declared
			// below. The return value is popped.
			_connectTerminalMV.visitVarInsn(ALOAD, 5);
			_connectTerminalMV.visitVarInsn(ALOAD, 4);
			_connectTerminalMV.visitInsn(ICONST_1);
			_connectTerminalMV.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			_connectTerminalMV.visitInsn(DUP);
			_connectTerminalMV.visitInsn(ICONST_0);
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitInsn(AASTORE);
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			_connectTerminalMV.visitInsn(POP);
			_connectTerminalMV.visitLabel(l1);
			_connectTerminalMV.visitLineNumber(433, l1);
			Label l22 = new Label();
			// On normal completion, control jumps past the handler.
			_connectTerminalMV.visitJumpInsn(GOTO, l22);
			_connectTerminalMV.visitLabel(l2);
			// Handler entry: the locals are as at l0, and F_SAME1 adds the caught Exception as the
			// single stack item. The exception is stored in slot 1 and then ignored, so control
			// falls through to the connect steps.
			_connectTerminalMV.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
			_connectTerminalMV.visitVarInsn(ASTORE, 1);
			_connectTerminalMV.visitLabel(l22);
			_connectTerminalMV.visitLineNumber(437, l22);
			// The normal path and the handler meet here, with only this live and an empty stack.
			_connectTerminalMV.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Clears the terminal's message text with an empty string before connecting.
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitLdcInsn("");
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "setMsg", "(Ljava/lang/String;)V", false);
			Label l23 = new Label();
			_connectTerminalMV.visitLabel(l23);
			_connectTerminalMV.visitLineNumber(438, l23);
			// Fetches the connector again from getTerminalConnector and passes this control to its
			// connect method. It then blocks in waitForConnect before returning.
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "getTerminalConnector", "()Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector;", false);
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector", "connect", "(Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalControl;)V", true);
			Label l24 = new Label();
			_connectTerminalMV.visitLabel(l24);
			_connectTerminalMV.visitLineNumber(439, l24);
			_connectTerminalMV.visitVarInsn(ALOAD, 0);
			_connectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "waitForConnect", "()V", false);
			Label l25 = new Label();
			_connectTerminalMV.visitLabel(l25);
			_connectTerminalMV.visitLineNumber(440, l25);
			_connectTerminalMV.visitInsn(RETURN);
			Label l26 = new Label();
			_connectTerminalMV.visitLabel(l26);
			// These entries are debug information only. They give names and scopes for slots 0 to
			// 5, and they must agree with the slots used by the stores above.
			_connectTerminalMV.visitLocalVariable("this", "Lorg/eclipse/tm/internal/terminal/emulator/VT100TerminalControl;", null, l3, l26, 0);
			_connectTerminalMV.visitLocalVariable("terminalsManagerClass", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l15, l1, 1);
			_connectTerminalMV.visitLocalVariable("terminalsManagerImplClass", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l18, l1, 2);
			_connectTerminalMV.visitLocalVariable("getInstanceMethod", "Ljava/lang/reflect/Method;", null, l19, l1, 3);
			_connectTerminalMV.visitLocalVariable("terminalsManager", "Ljava/lang/Object;", null, l20, l1, 4);
			_connectTerminalMV.visitLocalVariable("connectMethod", "Ljava/lang/reflect/Method;", null, l21, l1, 5);
			// Max stack 6 comes from the reflective connect call. Max locals 6 covers slots 0 to
			// 5.
			_connectTerminalMV.visitMaxs(6, 6);
			_connectTerminalMV.visitEnd();
		}

		// Same for disconnectTerminal: the original becomes _disconnectTerminal and TerminalsManager is told about the disconnect.
		MethodNode disconnectMethodNode = findMethod(wovenClass, "disconnectTerminal", "()V");
		// Skipped when the class has no disconnectTerminal()V.
		if (disconnectMethodNode != null) {
			// As with connect, the existing body keeps running code under the new name
			// _disconnectTerminal, and the old name is freed for the method added next.
			disconnectMethodNode.name = "_disconnectTerminal";
			MethodVisitor _disconnectTerminalMV = wovenClass.visitMethod(ACC_PUBLIC, "disconnectTerminal", "()V", null, null);
			_disconnectTerminalMV.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// The two any-type handlers, with a null type, follow the pattern of a synchronized
			// block. The first covers the locked region. The second covers the handler's own
			// monitorexit, so the lock is released on every exit, including an exception thrown
			// inside that handler.
			_disconnectTerminalMV.visitTryCatchBlock(l0, l1, l2, null);
			Label l3 = new Label();
			_disconnectTerminalMV.visitTryCatchBlock(l2, l3, l2, null);
			Label l4 = new Label();
			Label l5 = new Label();
			Label l6 = new Label();
			// An InterruptedException from Job.join is caught in the range l4 to l5 and discarded.
			_disconnectTerminalMV.visitTryCatchBlock(l4, l5, l6, "java/lang/InterruptedException");
			Label l7 = new Label();
			Label l8 = new Label();
			Label l9 = new Label();
			// Exceptions from the reflective reporting, l7 to l8, are caught at l9 and discarded.
			_disconnectTerminalMV.visitTryCatchBlock(l7, l8, l9, "java/lang/Exception");
			Label l10 = new Label();
			_disconnectTerminalMV.visitLabel(l10);
			_disconnectTerminalMV.visitLineNumber(449, l10);
			_disconnectTerminalMV.visitLdcInsn("entered.");
			_disconnectTerminalMV.visitMethodInsn(INVOKESTATIC, "org/eclipse/tm/internal/terminal/provisional/api/Logger", "log", "(Ljava/lang/String;)V", false);
			Label l11 = new Label();
			_disconnectTerminalMV.visitLabel(l11);
			_disconnectTerminalMV.visitLineNumber(452, l11);
			// IF_ACMPEQ compares references. When getState returns TerminalState.CLOSED, the
			// connector is not asked to disconnect, but the job and polling are still stopped
			// below.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 0);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "getState", "()Lorg/eclipse/tm/internal/terminal/provisional/api/TerminalState;", false);
			_disconnectTerminalMV.visitFieldInsn(GETSTATIC, "org/eclipse/tm/internal/terminal/provisional/api/TerminalState", "CLOSED", "Lorg/eclipse/tm/internal/terminal/provisional/api/TerminalState;");
			Label l12 = new Label();
			_disconnectTerminalMV.visitJumpInsn(IF_ACMPEQ, l12);
			Label l13 = new Label();
			_disconnectTerminalMV.visitLabel(l13);
			_disconnectTerminalMV.visitLineNumber(453, l13);
			// A null connector also skips the disconnect call.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 0);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "getTerminalConnector", "()Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector;", false);
			_disconnectTerminalMV.visitJumpInsn(IFNULL, l12);
			Label l14 = new Label();
			_disconnectTerminalMV.visitLabel(l14);
			_disconnectTerminalMV.visitLineNumber(454, l14);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 0);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "getTerminalConnector", "()Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector;", false);
			_disconnectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/tm/internal/terminal/provisional/api/ITerminalConnector", "disconnect", "()V", true);
			_disconnectTerminalMV.visitLabel(l12);
			_disconnectTerminalMV.visitLineNumber(460, l12);
			// Frame for both skip branches; only this is live.
			_disconnectTerminalMV.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Locks on this and keeps the lock object in slot 2, so that both exit paths release
			// the same monitor.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 0);
			_disconnectTerminalMV.visitInsn(DUP);
			_disconnectTerminalMV.visitVarInsn(ASTORE, 2);
			_disconnectTerminalMV.visitInsn(MONITORENTER);
			_disconnectTerminalMV.visitLabel(l0);
			_disconnectTerminalMV.visitLineNumber(461, l0);
			// Under the lock, fJob is copied into slot 1 and the field is set to null. Two
			// concurrent calls of this method therefore cannot both obtain the same job.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 0);
			_disconnectTerminalMV.visitFieldInsn(GETFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fJob", "Lorg/eclipse/core/runtime/jobs/Job;");
			_disconnectTerminalMV.visitVarInsn(ASTORE, 1);
			Label l15 = new Label();
			_disconnectTerminalMV.visitLabel(l15);
			_disconnectTerminalMV.visitLineNumber(462, l15);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 0);
			_disconnectTerminalMV.visitInsn(ACONST_NULL);
			_disconnectTerminalMV.visitFieldInsn(PUTFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fJob", "Lorg/eclipse/core/runtime/jobs/Job;");
			Label l16 = new Label();
			_disconnectTerminalMV.visitLabel(l16);
			_disconnectTerminalMV.visitLineNumber(460, l16);
			// Releases the monitor on the normal path before jumping past the handler.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 2);
			_disconnectTerminalMV.visitInsn(MONITOREXIT);
			_disconnectTerminalMV.visitLabel(l1);
			Label l17 = new Label();
			_disconnectTerminalMV.visitJumpInsn(GOTO, l17);
			_disconnectTerminalMV.visitLabel(l2);
			// The handler frame is written in full. Slot 1 is TOP because the job may not be
			// stored yet when the locked region throws, slot 2 holds the lock, and the stack holds
			// the Throwable. The handler releases the lock and rethrows.
			_disconnectTerminalMV.visitFrame(Opcodes.F_FULL, 3, new Object[] {"org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", Opcodes.TOP, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl"}, 1, new Object[] {"java/lang/Throwable"});
			_disconnectTerminalMV.visitVarInsn(ALOAD, 2);
			_disconnectTerminalMV.visitInsn(MONITOREXIT);
			_disconnectTerminalMV.visitLabel(l3);
			_disconnectTerminalMV.visitInsn(ATHROW);
			_disconnectTerminalMV.visitLabel(l17);
			_disconnectTerminalMV.visitLineNumber(464, l17);
			// After the block, the frame is rebuilt in full. Slot 1 now definitely holds the Job,
			// and slot 2 is no longer live.
			_disconnectTerminalMV.visitFrame(Opcodes.F_FULL, 2, new Object[] {"org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "org/eclipse/core/runtime/jobs/Job"}, 0, new Object[] {});
			// With no job there is nothing to cancel or join, so control jumps straight to
			// stopping the polling.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 1);
			Label l18 = new Label();
			_disconnectTerminalMV.visitJumpInsn(IFNULL, l18);
			Label l19 = new Label();
			_disconnectTerminalMV.visitLabel(l19);
			_disconnectTerminalMV.visitLineNumber(465, l19);
			// Job.cancel returns whether the cancel took effect; that value is discarded.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 1);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/runtime/jobs/Job", "cancel", "()Z", false);
			_disconnectTerminalMV.visitInsn(POP);
			Label l20 = new Label();
			_disconnectTerminalMV.visitLabel(l20);
			_disconnectTerminalMV.visitLineNumber(468, l20);
			// Slot 2 is reused for the job's thread. Job.getThread returns null when the job is
			// not running, and the interrupt below is then skipped.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 1);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/runtime/jobs/Job", "getThread", "()Ljava/lang/Thread;", false);
			_disconnectTerminalMV.visitVarInsn(ASTORE, 2);
			Label l21 = new Label();
			_disconnectTerminalMV.visitLabel(l21);
			_disconnectTerminalMV.visitLineNumber(469, l21);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 2);
			_disconnectTerminalMV.visitJumpInsn(IFNULL, l4);
			Label l22 = new Label();
			_disconnectTerminalMV.visitLabel(l22);
			_disconnectTerminalMV.visitLineNumber(470, l22);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 2);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Thread", "interrupt", "()V", false);
			_disconnectTerminalMV.visitLabel(l4);
			_disconnectTerminalMV.visitLineNumber(472, l4);
			// F_APPEND adds the Thread in slot 2 to the previous frame's locals.
			_disconnectTerminalMV.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"java/lang/Thread"}, 0, null);
			// join waits for the cancelled job to end. If the calling thread is interrupted while
			// waiting, the wait ends with InterruptedException, which the handler stores in slot 3
			// and drops.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 1);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/runtime/jobs/Job", "join", "()V", false);
			_disconnectTerminalMV.visitLabel(l5);
			_disconnectTerminalMV.visitLineNumber(473, l5);
			_disconnectTerminalMV.visitJumpInsn(GOTO, l18);
			_disconnectTerminalMV.visitLabel(l6);
			// Handler entry, with the InterruptedException as the only stack item.
			_disconnectTerminalMV.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/InterruptedException"});
			_disconnectTerminalMV.visitVarInsn(ASTORE, 3);
			_disconnectTerminalMV.visitLabel(l18);
			_disconnectTerminalMV.visitLineNumber(476, l18);
			// F_CHOP 1 drops the Thread slot, because l18 is also reached from the null-job
			// branch, where slot 2 was never set. The live locals are this and job.
			_disconnectTerminalMV.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			// The polling of fPollingTextCanvasModel is stopped on every path that reaches here,
			// whether or not a job existed.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 0);
			_disconnectTerminalMV.visitFieldInsn(GETFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fPollingTextCanvasModel", "Lorg/eclipse/tm/internal/terminal/textcanvas/PollingTextCanvasModel;");
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/textcanvas/PollingTextCanvasModel", "stopPolling", "()V", false);
			_disconnectTerminalMV.visitLabel(l7);
			_disconnectTerminalMV.visitLineNumber(480, l7);
			// The reporting repeats the connect sequence one slot higher. Slots 2 to 6 hold the
			// manager class, the impl class, getInstance, the manager and the disconnect method. A
			// missing bundle again surfaces as an exception caught at l9.
			_disconnectTerminalMV.visitLdcInsn("com.privavik.eclipse.codetogether.ui");
			_disconnectTerminalMV.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
			Label l23 = new Label();
			_disconnectTerminalMV.visitLabel(l23);
			_disconnectTerminalMV.visitLineNumber(481, l23);
			_disconnectTerminalMV.visitLdcInsn("com.privavik.eclipse.codetogether.terminals.TerminalsManager");
			_disconnectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
			Label l24 = new Label();
			_disconnectTerminalMV.visitLabel(l24);
			_disconnectTerminalMV.visitLineNumber(480, l24);
			_disconnectTerminalMV.visitVarInsn(ASTORE, 2);
			Label l25 = new Label();
			_disconnectTerminalMV.visitLabel(l25);
			_disconnectTerminalMV.visitLineNumber(482, l25);
			_disconnectTerminalMV.visitLdcInsn("com.privavik.eclipse.codetogether.ui");
			_disconnectTerminalMV.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
			Label l26 = new Label();
			_disconnectTerminalMV.visitLabel(l26);
			_disconnectTerminalMV.visitLineNumber(483, l26);
			_disconnectTerminalMV.visitLdcInsn("com.privavik.eclipse.codetogether.terminals.TerminalsManagerImpl");
			_disconnectTerminalMV.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
			Label l27 = new Label();
			_disconnectTerminalMV.visitLabel(l27);
			_disconnectTerminalMV.visitLineNumber(482, l27);
			_disconnectTerminalMV.visitVarInsn(ASTORE, 3);
			Label l28 = new Label();
			_disconnectTerminalMV.visitLabel(l28);
			_disconnectTerminalMV.visitLineNumber(484, l28);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 2);
			_disconnectTerminalMV.visitLdcInsn("getInstance");
			_disconnectTerminalMV.visitInsn(ICONST_0);
			_disconnectTerminalMV.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			_disconnectTerminalMV.visitVarInsn(ASTORE, 4);
			Label l29 = new Label();
			_disconnectTerminalMV.visitLabel(l29);
			_disconnectTerminalMV.visitLineNumber(485, l29);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 4);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 2);
			_disconnectTerminalMV.visitInsn(ICONST_0);
			_disconnectTerminalMV.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			_disconnectTerminalMV.visitVarInsn(ASTORE, 5);
			Label l30 = new Label();
			_disconnectTerminalMV.visitLabel(l30);
			_disconnectTerminalMV.visitLineNumber(486, l30);
			// Looks up disconnect(ITerminalControl) declared on TerminalsManagerImpl, using the
			// same one-element Class array built from the class literal.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 3);
			_disconnectTerminalMV.visitLdcInsn("disconnect");
			_disconnectTerminalMV.visitInsn(ICONST_1);
			_disconnectTerminalMV.visitTypeInsn(ANEWARRAY, "java/lang/Class");
			_disconnectTerminalMV.visitInsn(DUP);
			_disconnectTerminalMV.visitInsn(ICONST_0);
			_disconnectTerminalMV.visitLdcInsn(Type.getType("Lorg/eclipse/tm/internal/terminal/provisional/api/ITerminalControl;"));
			_disconnectTerminalMV.visitInsn(AASTORE);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getDeclaredMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			_disconnectTerminalMV.visitVarInsn(ASTORE, 6);
			Label l31 = new Label();
			_disconnectTerminalMV.visitLabel(l31);
			_disconnectTerminalMV.visitLineNumber(487, l31);
			// Invokes disconnect on the manager with this as its only argument. The stack again
			// peaks at six entries, and the result is popped.
			_disconnectTerminalMV.visitVarInsn(ALOAD, 6);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 5);
			_disconnectTerminalMV.visitInsn(ICONST_1);
			_disconnectTerminalMV.visitTypeInsn(ANEWARRAY, "java/lang/Object");
			_disconnectTerminalMV.visitInsn(DUP);
			_disconnectTerminalMV.visitInsn(ICONST_0);
			_disconnectTerminalMV.visitVarInsn(ALOAD, 0);
			_disconnectTerminalMV.visitInsn(AASTORE);
			_disconnectTerminalMV.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			_disconnectTerminalMV.visitInsn(POP);
			_disconnectTerminalMV.visitLabel(l8);
			_disconnectTerminalMV.visitLineNumber(488, l8);
			Label l32 = new Label();
			_disconnectTerminalMV.visitJumpInsn(GOTO, l32);
			_disconnectTerminalMV.visitLabel(l9);
			// The caught Exception overwrites slot 2 and is ignored, so a failed report still lets
			// the method return normally.
			_disconnectTerminalMV.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
			_disconnectTerminalMV.visitVarInsn(ASTORE, 2);
			_disconnectTerminalMV.visitLabel(l32);
			_disconnectTerminalMV.visitLineNumber(491, l32);
			_disconnectTerminalMV.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The single return, reached after the reporting succeeds or fails.
			_disconnectTerminalMV.visitInsn(RETURN);
			Label l33 = new Label();
			_disconnectTerminalMV.visitLabel(l33);
			// job is listed twice because its scope splits around the monitor handler, where slot
			// 1 is TOP. Slot 2 appears both as t and as terminalsManagerClass, over ranges that do
			// not overlap.
			_disconnectTerminalMV.visitLocalVariable("this", "Lorg/eclipse/tm/internal/terminal/emulator/VT100TerminalControl;", null, l10, l33, 0);
			_disconnectTerminalMV.visitLocalVariable("job", "Lorg/eclipse/core/runtime/jobs/Job;", null, l15, l2, 1);
			_disconnectTerminalMV.visitLocalVariable("job", "Lorg/eclipse/core/runtime/jobs/Job;", null, l17, l33, 1);
			_disconnectTerminalMV.visitLocalVariable("t", "Ljava/lang/Thread;", null, l21, l18, 2);
			_disconnectTerminalMV.visitLocalVariable("terminalsManagerClass", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l25, l8, 2);
			_disconnectTerminalMV.visitLocalVariable("terminalsManagerImplClass", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l28, l8, 3);
			_disconnectTerminalMV.visitLocalVariable("getInstanceMethod", "Ljava/lang/reflect/Method;", null, l29, l8, 4);
			_disconnectTerminalMV.visitLocalVariable("terminalsManager", "Ljava/lang/Object;", null, l30, l8, 5);
			_disconnectTerminalMV.visitLocalVariable("disconnectMethod", "Ljava/lang/reflect/Method;", null, l31, l8, 6);
			// Max stack 6 again comes from the reflective call. Max locals 7 covers slots 0 to 6.
			_disconnectTerminalMV.visitMaxs(6, 7);
			_disconnectTerminalMV.visitEnd();
		}
		// Reports success unconditionally, including when neither method was present.
		return true;
	}
	
}

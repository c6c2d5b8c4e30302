/*
 * Rewrites JSDT's JavaScriptModelPresentation so that getText formats variables through an added
 * getFormattedVariableText method. weave walks the method list once. In getText it finds the
 * INSTANCEOF IVariable check, matches the load, cast and interface-call instructions that follow,
 * and turns that call into a virtual call on this. During the same walk it notes whether
 * getFormattedVariableText already exists. The helper is emitted only after the walk, and only
 * when absent. The pattern match stops at the first instruction that does not fit.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import java.util.Iterator;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Patches getText of JavaScriptModelPresentation so that, after the
 * "instanceof IVariable" check, the interface call on the cast element is
 * replaced with
 * 
 * <pre>
 * getFormattedVariableText((IVariable) element)
 * </pre>
 * 
 * Also adds, unless already present,
 * 
 * <pre>
 * public String getFormattedVariableText(IVariable variable) { 
 * 	  StringBuilder result = new StringBuilder();
 * 
 *    try { 
 *       result.append(variable.getName()); 
 *    } catch (DebugException e) { 
 *       result.append(Messages.unknown); 
 *    }
 * 
 *    try { 
 *        IValue value = variable.getValue(); 
 *        if (value != null) { 
 *            result.append("= ");
 *            result.append(value.getValueString()); 
 *        } 
 *    } catch (DebugException e) {
 *         // ignore 
 *    }
 * 
 *    return result.toString(); 
 * }
 * </pre>
 */
public class JavaScriptModelPresentationVarDetailsPatch extends AbstractPatch {
	@Override
	protected void weave( ClassNode wovenClass ) {
		// Records whether the helper already exists. Creating it waits until after the loop
		// because ClassNode.visitMethod appends to methods, which the iterator is still walking.
		boolean methodPresent = false;
		for( Iterator it = wovenClass.methods.iterator(); it.hasNext(); ) {
			MethodNode m = (MethodNode) it.next();
			if( m.name.equals( "getText" ) ) {
				// patch getText
				AbstractInsnNode node = m.instructions.getFirst();

				// find the "instanceof IVariable" check
				while( node != null ) {
					if( node.getOpcode() == INSTANCEOF ) {
						TypeInsnNode cns = (TypeInsnNode) node;
						if( "org/eclipse/debug/core/model/IVariable".equals( cns.desc ) ) {
							break;
						}
					}
					node = node.getNext();
				}

				// This getText has no IVariable check, so the walk moves on to the next method.
				if( node == null ) {
					continue;
				}

				// expected sequence: aload 2, aload 1, checkcast, invokeinterface
				// which is patched into:
				// aload 2, aload 0, aload 1, checkcast, invokevirtual getFormattedVariableText
				int nvars = 4; // the aload has to follow within 4 instructions

				// Finds the first ALOAD within four instructions after INSTANCEOF. Label,
				// line-number and frame nodes have opcode -1 and count toward the four. Example:
				// INSTANCEOF, IFEQ, label, line number, ALOAD 2 stops with nvars 1. An ALOAD at
				// the fifth step leaves nvars 0 and is rejected below.
				while( true ) {
					node = node.getNext();

					if( node == null ) {
						break;
					}

					if( node.getOpcode() == ALOAD ) {
						break;
					}

					if( nvars-- <= 0 ) {
						break;
					}
				}

				if( nvars == 0 || node == null ) {
					continue;
				}

				if( node.getOpcode() == ALOAD ) {
					VarInsnNode vi = (VarInsnNode) node;

					// Only the exact pair ALOAD 2, ALOAD 1 is rewritten. In a getText that is
					// already woven, ALOAD 2 is followed by the inserted ALOAD 0, so the var test
					// fails and a second pass changes nothing.
					if( vi.var == 2 ) {
						node = node.getNext();

						if( node != null && node.getOpcode() == ALOAD ) {
							vi = (VarInsnNode) node;

							if( vi.var == 1 ) {
								// load "this" before the element
								VarInsnNode instruction = new VarInsnNode( ALOAD, 0 );
								// ALOAD 0 goes in front of ALOAD 1 so that this becomes the
								// receiver of the virtual call and the cast element its argument.
								// node still points at ALOAD 1, so getNext reaches the CHECKCAST.
								m.instructions.insertBefore( node, instruction );
								// this should be the cast instruction
								node = node.getNext();

								if( node != null && node.getOpcode() == CHECKCAST ) {
									// the following interface call gets replaced with our method call
									node = node.getNext();

									if( node != null && node.getOpcode() == INVOKEINTERFACE ) {
										MethodInsnNode inst = (MethodInsnNode) node;
										// The call is retargeted in place, changing its opcode,
										// owner, name, descriptor and interface flag. The value
										// from ALOAD 2 now sits under the String returned by
										// getFormattedVariableText.
										inst.setOpcode( INVOKEVIRTUAL );
										inst.owner = "org/eclipse/wst/jsdt/debug/internal/ui/JavaScriptModelPresentation";
										inst.name = "getFormattedVariableText";
										inst.desc = "(Lorg/eclipse/debug/core/model/IVariable;)Ljava/lang/String;";
										inst.itf = false;
									}
								}
							}
						}
					}
				}
			} else if( "getFormattedVariableText".equals( m.name ) ) {
				methodPresent = true;
			}
		}
		if( !methodPresent ) {
			createGetFormattedVariableText( wovenClass );
		}
	}

	/**
	 * Takes a ClassVisitor; when a ClassNode is passed in, it collects the emitted method into its
	 * methods list.
	 */
	private void createGetFormattedVariableText( ClassVisitor wovenClass ) {
		MethodVisitor mv = wovenClass
				.visitMethod(
						ACC_PUBLIC,
						"getFormattedVariableText",
						"(Lorg/eclipse/debug/core/model/IVariable;)Ljava/lang/String;",
						null,
						null );
		mv.visitCode();
		Label l1 = new Label();
		Label l2 = new Label();
		Label l4 = new Label();
		// There are two handlers. The first covers getName and its append; the second covers
		// getValue through the append of the value string. Example: name x with value string 5
		// gives "x= 5". A DebugException from getName gives Messages.unknown followed by the value
		// part, and a null value gives only the name.
		mv.visitTryCatchBlock( l1, l2, l4, "org/eclipse/debug/core/DebugException" );
		Label l3 = new Label();
		Label l10 = new Label();
		Label l11 = new Label();
		mv.visitTryCatchBlock( l3, l10, l11, "org/eclipse/debug/core/DebugException" );
		Label l0 = new Label();
		mv.visitLabel( l0 );
		mv.visitLineNumber( 0x22a, l0 );
		mv.visitTypeInsn( NEW, "java/lang/StringBuilder" );
		mv.visitInsn( DUP );
		mv.visitMethodInsn( INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "()V", false );
		mv.visitVarInsn( ASTORE, 2 );
		mv.visitLabel( l1 );
		mv.visitLineNumber( 0x22c, l1 );
		mv.visitVarInsn( ALOAD, 2 );
		mv.visitVarInsn( ALOAD, 1 );
		mv
				.visitMethodInsn( INVOKEINTERFACE,
						"org/eclipse/debug/core/model/IVariable",
						"getName",
						"()Ljava/lang/String;", true );
		mv.visitMethodInsn( INVOKEVIRTUAL,
				"java/lang/StringBuilder",
				"append",
				"(Ljava/lang/String;)Ljava/lang/StringBuilder;", false );
		mv.visitInsn( POP );
		mv.visitLabel( l2 );
		mv.visitLineNumber( 0x22d, l2 );
		mv.visitJumpInsn( GOTO, l3 );
		// The first handler stores the exception in slot 3, appends Messages.unknown and falls
		// through into the value block at l3.
		mv.visitLabel( l4 );
		mv.visitVarInsn( ASTORE, 3 );
		Label l5 = new Label();
		mv.visitLabel( l5 );
		mv.visitLineNumber( 0x22e, l5 );
		mv.visitVarInsn( ALOAD, 2 );
		mv
				.visitFieldInsn( GETSTATIC,
						"org/eclipse/wst/jsdt/debug/internal/ui/Messages",
						"unknown",
						"Ljava/lang/String;" );
		mv
				.visitMethodInsn( INVOKEVIRTUAL,
						"java/lang/StringBuilder",
						"append",
						"(Ljava/lang/String;)Ljava/lang/StringBuilder;", false );
		mv.visitInsn( POP );
		mv.visitLabel( l3 );
		mv.visitLineNumber( 0x231, l3 );
		mv.visitVarInsn( ALOAD, 1 );
		mv
				.visitMethodInsn( INVOKEINTERFACE,
						"org/eclipse/debug/core/model/IVariable",
						"getValue",
						"()Lorg/eclipse/debug/core/model/IValue;", true );
		// Slot 3 is reused: it held the first caught exception and now holds the value.
		mv.visitVarInsn( ASTORE, 3 );
		Label l6 = new Label();
		mv.visitLabel( l6 );
		mv.visitLineNumber( 0x232, l6 );
		mv.visitVarInsn( ALOAD, 3 );
		Label l7 = new Label();
		mv.visitJumpInsn( IFNULL, l7 );
		Label l8 = new Label();
		mv.visitLabel( l8 );
		mv.visitLineNumber( 0x233, l8 );
		mv.visitVarInsn( ALOAD, 2 );
		mv.visitLdcInsn( "= " );
		mv
				.visitMethodInsn( INVOKEVIRTUAL,
						"java/lang/StringBuilder",
						"append",
						"(Ljava/lang/String;)Ljava/lang/StringBuilder;", false );
		mv.visitInsn( POP );
		Label l9 = new Label();
		mv.visitLabel( l9 );
		mv.visitLineNumber( 0x234, l9 );
		mv.visitVarInsn( ALOAD, 2 );
		mv.visitVarInsn( ALOAD, 3 );
		mv
				.visitMethodInsn( INVOKEINTERFACE,
						"org/eclipse/debug/core/model/IValue",
						"getValueString",
						"()Ljava/lang/String;", true );
		mv.visitMethodInsn( INVOKEVIRTUAL,
				"java/lang/StringBuilder",
				"append",
				"(Ljava/lang/String;)Ljava/lang/StringBuilder;", false );
		mv.visitInsn( POP );
		mv.visitLabel( l10 );
		mv.visitLineNumber( 0x236, l10 );
		mv.visitJumpInsn( GOTO, l7 );
		// A DebugException from getValue or getValueString lands here and is dropped. Whatever was
		// appended before it stays, so a failure in getValueString still yields the name followed
		// by "= ".
		mv.visitLabel( l11 );
		mv.visitVarInsn( ASTORE, 3 );
		mv.visitLabel( l7 );
		mv.visitLineNumber( 0x238, l7 );
		mv.visitVarInsn( ALOAD, 2 );
		mv.visitMethodInsn( INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false );
		mv.visitInsn( ARETURN );
		Label l12 = new Label();
		mv.visitLabel( l12 );
		mv.visitLocalVariable( "this",
				"Lorg/eclipse/wst/jsdt/debug/internal/ui/JavaScriptModelPresentation;",
				null,
				l0,
				l12,
				0 );
		mv.visitLocalVariable( "variable",
				"Lorg/eclipse/debug/core/model/IVariable;",
				null,
				l0,
				l12,
				1 );
		mv.visitLocalVariable( "result",
				"Ljava/lang/StringBuilder;",
				null,
				l1,
				l12,
				2 );
		mv
				.visitLocalVariable( "e", "Lorg/eclipse/debug/core/DebugException;", null, l5, l3, 3 );
		mv.visitLocalVariable( "value", "Lorg/eclipse/debug/core/model/IValue;", null, l6, l10, 3 );
		// The stack peaks at 2 (the builder plus one string); the locals are this, variable,
		// result and the shared slot 3.
		mv.visitMaxs( 2, 4 );
		mv.visitEnd();
	}
}

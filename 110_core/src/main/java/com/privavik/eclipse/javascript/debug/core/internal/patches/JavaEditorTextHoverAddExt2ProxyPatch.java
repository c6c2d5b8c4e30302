/*
 * Rewrites the bytecode of the JSDT hover proxy class so that it declares ITextHoverExtension2 and
 * gains a getHoverInfo2 method built instruction by instruction with ASM. weave checks the
 * interface list first, then clears any method with the target signature, then emits the new body,
 * so a second run leaves the class unchanged. After ensureHoverCreated succeeds, the emitted
 * method reads the proxy's fHover field. It forwards to the hover's own getHoverInfo2 when the
 * hover implements the extension, and to the plain getHoverInfo otherwise.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

/**
 * Patches JavaEditorTextHoverProxy to add ITextHoverExtension2
 * interface.
 * 
 */
public class JavaEditorTextHoverAddExt2ProxyPatch extends AbstractPatch {
	@Override
	protected void weave( ClassNode wovenClass ) {
		// The interface entry also marks the class as already patched; returning here keeps a
		// second pass from adding another interface entry and another method.
		if( wovenClass.interfaces.contains( "org/eclipse/jface/text/ITextHoverExtension2" ) ) {
			return;
		}
		wovenClass.interfaces.add( "org/eclipse/jface/text/ITextHoverExtension2" );

		// removeMethod gets exactly the name and descriptor emitted below. It runs first because
		// ClassNode.visitMethod appends a new MethodNode, and an existing one would otherwise sit
		// beside it.
		removeMethod( wovenClass,
				"getHoverInfo2",
				"(Lorg/eclipse/jface/text/ITextViewer;Lorg/eclipse/jface/text/IRegion;)Ljava/lang/Object;" );
		createGetHoverInfo2Method( wovenClass );
	}

	private void createGetHoverInfo2Method( ClassNode wovenClass ) {
		MethodVisitor mv = wovenClass
				.visitMethod(
						ACC_PUBLIC,
						"getHoverInfo2",
						"(Lorg/eclipse/jface/text/ITextViewer;Lorg/eclipse/jface/text/IRegion;)Ljava/lang/Object;",
						null,
						null );
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel( l0 );
		mv.visitLineNumber( 0x4d, l0 );
		mv
				.visitVarInsn( ALOAD, 0 );
		// ensureHoverCreated is called non-virtually on the proxy itself; IFEQ jumps to l1 when it
		// returns false (0), and the method returns null there.
		mv
				.visitMethodInsn(
						INVOKESPECIAL,
						"org/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverProxy",
						"ensureHoverCreated",
						"()Z", false );
		Label l1 = new Label();
		mv
				.visitJumpInsn( IFEQ, l1 );
		Label l2 = new Label();
		mv.visitLabel( l2 );
		mv.visitLineNumber( 0x4e, l2 );
		mv
				.visitVarInsn( ALOAD, 0 );
		mv
				.visitFieldInsn(
						GETFIELD,
						"org/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverProxy",
						"fHover",
						"Lorg/eclipse/wst/jsdt/ui/text/java/hover/IJavaEditorTextHover;" );
		// INSTANCEOF yields 0 when fHover is null or not an ITextHoverExtension2. Control then
		// jumps to l3, and the String from getHoverInfo is returned as the Object result.
		mv.visitTypeInsn( INSTANCEOF, "org/eclipse/jface/text/ITextHoverExtension2" );
		Label l3 = new Label();
		mv.visitJumpInsn( IFEQ, l3 );
		Label l4 = new Label();
		mv.visitLabel( l4 );
		mv.visitLineNumber( 0x4f, l4 );
		mv
				.visitVarInsn( ALOAD, 0 );
		mv
				.visitFieldInsn(
						GETFIELD,
						"org/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverProxy",
						"fHover",
						"Lorg/eclipse/wst/jsdt/ui/text/java/hover/IJavaEditorTextHover;" );
		mv.visitTypeInsn( CHECKCAST, "org/eclipse/jface/text/ITextHoverExtension2" );
		mv
				.visitVarInsn( ALOAD, 1 );
		mv
				.visitVarInsn( ALOAD, 2 );
		mv
				.visitMethodInsn(
						INVOKEINTERFACE,
						"org/eclipse/jface/text/ITextHoverExtension2",
						"getHoverInfo2",
						"(Lorg/eclipse/jface/text/ITextViewer;Lorg/eclipse/jface/text/IRegion;)Ljava/lang/Object;",
						true );
		mv
				.visitInsn( ARETURN );
		mv
				.visitLabel( l3 );
		mv.visitLineNumber( 0x51, l3 );
		// Frame type 3 is F_SAME: at this jump target the locals match the method entry and the
		// stack is empty.
		mv.visitFrame( 3, 0, null, 0, null );
		mv
				.visitVarInsn( ALOAD, 0 );
		mv
				.visitFieldInsn(
						GETFIELD,
						"org/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverProxy",
						"fHover",
						"Lorg/eclipse/wst/jsdt/ui/text/java/hover/IJavaEditorTextHover;" );
		mv
				.visitVarInsn( ALOAD, 1 );
		mv
				.visitVarInsn( ALOAD, 2 );
		mv
				.visitMethodInsn(
						INVOKEINTERFACE,
						"org/eclipse/wst/jsdt/ui/text/java/hover/IJavaEditorTextHover",
						"getHoverInfo",
						"(Lorg/eclipse/jface/text/ITextViewer;Lorg/eclipse/jface/text/IRegion;)Ljava/lang/String;",
						true );
		mv
				.visitInsn( ARETURN );
		mv
				.visitLabel( l1 );
		mv.visitLineNumber( 0x54, l1 );
		mv.visitFrame( 3, 0, null, 0, null );
		mv.visitInsn( ACONST_NULL );
		mv
				.visitInsn( ARETURN );
		Label l5 = new Label();
		mv.visitLabel( l5 );
		mv.visitLocalVariable( "this",
				"Lorg/eclipse/wst/jsdt/internal/ui/text/java/hover/JavaEditorTextHoverProxy;",
				null,
				l0,
				l5,
				0 );
		mv.visitLocalVariable( "textViewer",
				"Lorg/eclipse/jface/text/ITextViewer;",
				null,
				l0,
				l5,
				1 );
		mv.visitLocalVariable( "hoverRegion",
				"Lorg/eclipse/jface/text/IRegion;",
				null,
				l0,
				l5,
				2 );
		// Max stack 3 covers the receiver plus the two forwarded arguments; the 3 locals are this,
		// textViewer and hoverRegion.
		mv.visitMaxs( 3, 3 );
		mv.visitEnd();
	}
}

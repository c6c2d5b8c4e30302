/*
 * Rewrites JSDT's JavaScriptDebugHover so that its three hover methods forward to an object
 * created from another bundle when the class is initialized. weave adds a private static Object
 * field named delegate and a static initializer that fills it. It then deletes the existing
 * getHoverInfo2, getHoverControlCreator and setEditor methods and emits replacements. Each
 * replacement reads the static field, casts it to the interface that declares the called method,
 * and passes its arguments through. The loaded object must therefore implement
 * ITextHoverExtension2, ITextHoverExtension and IJavaEditorTextHover. The delegate field also
 * serves as the marker of an already woven class.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import java.util.Iterator;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Patches JavaScriptDebugHover to delegate its hover methods to a
 * JavaScriptDebugHoverDelegate instance provided by the
 * "com.privavik.eclipse.javascript.debug.ui" bundle.
 * 
 */
public class JavaScriptDebugHoverDelegatePatch extends AbstractPatch {
	@Override
	protected void weave( ClassNode wovenClass ) {
		// A field named delegate means the class was already woven; returning avoids a second
		// field, a second initializer and a second set of methods.
		for( Iterator fieldIter = wovenClass.fields.iterator(); fieldIter
				.hasNext(); ) {
			FieldNode fieldNode = (FieldNode) fieldIter.next();
			if( fieldNode.name.equals( "delegate" ) ) {
				return;
			}
		}

		wovenClass.fields.add( new FieldNode( ACC_PRIVATE | ACC_STATIC,
				"delegate",
				"Ljava/lang/Object;",
				null,
				null ) );
		createStaticInitBlock( wovenClass );

		// Walks the list from the end so that removing index i does not shift elements not yet
		// visited. Matching is by name alone, so every overload of the three names is removed.
		// This must run before the add calls, which append methods with the same names that would
		// otherwise be removed too.
		for( int i = wovenClass.methods.size() - 1; i >= 0; i-- ) {
			// remove old methods
			MethodNode mn = wovenClass.methods.get( i );
			String mname = mn.name;
			if( mname.equals( "getHoverInfo2" )
					|| mname.equals( "getHoverControlCreator" )
					|| mname.equals( "setEditor" ) ) {
				wovenClass.methods.remove( i );
			}
		}

		addNewGetHoverInfo2( wovenClass );
		addNewGetHoverControlCreator( wovenClass );
		addNewSetEditor( wovenClass );
	}

	private void addNewGetHoverInfo2( ClassNode wovenClass ) {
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
		mv.visitLineNumber( 0x48, l0 );
		// If the static initializer failed, delegate is null; CHECKCAST lets null through, and the
		// interface call then throws NullPointerException. The other two methods behave the same
		// way.
		mv.visitFieldInsn( GETSTATIC,
				"org/eclipse/wst/jsdt/debug/internal/ui/eval/JavaScriptDebugHover",
				"delegate",
				"Ljava/lang/Object;" );
		mv.visitTypeInsn( CHECKCAST, "org/eclipse/jface/text/ITextHoverExtension2" );
		mv.visitVarInsn( ALOAD, 1 );
		mv.visitVarInsn( ALOAD, 2 );
		mv
				.visitMethodInsn(
						INVOKEINTERFACE,
						"org/eclipse/jface/text/ITextHoverExtension2",
						"getHoverInfo2",
						"(Lorg/eclipse/jface/text/ITextViewer;Lorg/eclipse/jface/text/IRegion;)Ljava/lang/Object;",
						true );
		mv.visitInsn( ARETURN );
		Label l1 = new Label();
		mv.visitLabel( l1 );
		mv.visitLocalVariable( "this",
				"Lorg/eclipse/wst/jsdt/debug/internal/ui/eval/JavaScriptDebugHover;",
				null,
				l0,
				l1,
				0 );
		mv.visitLocalVariable( "textViewer",
				"Lorg/eclipse/jface/text/ITextViewer;",
				null,
				l0,
				l1,
				1 );
		mv.visitLocalVariable( "hoverRegion",
				"Lorg/eclipse/jface/text/IRegion;",
				null,
				l0,
				l1,
				2 );
		// The stack peaks at 3: the cast delegate plus textViewer and hoverRegion.
		mv.visitMaxs( 3, 3 );
		mv.visitEnd();
	}

	private void addNewGetHoverControlCreator( ClassNode wovenClass ) {
		MethodVisitor mv = wovenClass.visitMethod( ACC_PUBLIC,
				"getHoverControlCreator",
				"()Lorg/eclipse/jface/text/IInformationControlCreator;",
				null,
				null );
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel( l0 );
		mv.visitLineNumber( 0x4f, l0 );
		mv
				.visitFieldInsn(
						GETSTATIC,
						"org/eclipse/wst/jsdt/debug/internal/ui/eval/JavaScriptDebugHover",
						"delegate",
						"Ljava/lang/Object;" );
		mv.visitTypeInsn( CHECKCAST, "org/eclipse/jface/text/ITextHoverExtension" );
		mv
				.visitMethodInsn(
						INVOKEINTERFACE,
						"org/eclipse/jface/text/ITextHoverExtension",
						"getHoverControlCreator",
						"()Lorg/eclipse/jface/text/IInformationControlCreator;",
						true );
		mv.visitInsn( ARETURN );
		Label l1 = new Label();
		mv.visitLabel( l1 );
		mv.visitLocalVariable( "this",
				"Lorg/eclipse/wst/jsdt/debug/internal/ui/eval/JavaScriptDebugHover;",
				null,
				l0,
				l1,
				0 );
		mv.visitMaxs( 1, 1 );
		mv.visitEnd();
	}

	private void addNewSetEditor( ClassNode wovenClass ) {
		MethodVisitor mv = wovenClass
				.visitMethod( ACC_PUBLIC,
						"setEditor",
						"(Lorg/eclipse/ui/IEditorPart;)V",
						null,
						null );
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel( l0 );
		mv.visitLineNumber( 0x56, l0 );
		mv
				.visitFieldInsn(
						GETSTATIC,
						"org/eclipse/wst/jsdt/debug/internal/ui/eval/JavaScriptDebugHover",
						"delegate",
						"Ljava/lang/Object;" );
		// The generated body stores nothing of its own; the editor goes only to the delegate.
		mv.visitTypeInsn( CHECKCAST, "org/eclipse/wst/jsdt/ui/text/java/hover/IJavaEditorTextHover" );
		mv.visitVarInsn( ALOAD, 1 );
		mv
				.visitMethodInsn( INVOKEINTERFACE,
						"org/eclipse/wst/jsdt/ui/text/java/hover/IJavaEditorTextHover",
						"setEditor",
						"(Lorg/eclipse/ui/IEditorPart;)V",
						true );
		Label l1 = new Label();
		mv.visitLabel( l1 );
		mv.visitLineNumber( 0x57, l1 );
		mv.visitInsn( RETURN );
		Label l2 = new Label();
		mv.visitLabel( l2 );
		mv.visitLocalVariable( "this",
				"Lorg/eclipse/wst/jsdt/debug/internal/ui/eval/JavaScriptDebugHover;",
				null,
				l0,
				l2,
				0 );
		mv.visitLocalVariable( "editor",
				"Lorg/eclipse/ui/IEditorPart;",
				null,
				l0,
				l2,
				1 );
		mv.visitMaxs( 2, 2 );
		mv.visitEnd();
	}

	private void createStaticInitBlock( ClassNode wovenClass ) {
		// The initializer is placed at index 0 of the method list. The JVM runs it once, when the
		// class is initialized, before any forwarding method can read delegate.
		MethodNode mv = new MethodNode( ACC_STATIC, "<clinit>", "()V", null, null );
		wovenClass.methods.add( 0, mv );

		mv.visitCode();
		Label l0 = new Label();
		Label l1 = new Label();
		Label l2 = new Label();
		// A single try block spans the bundle lookup, the class load, the instantiation and the
		// PUTSTATIC. Any Throwable jumps to l2 and is logged, leaving delegate null. Examples are
		// a NullPointerException when Platform.getBundle finds no bundle and returns null, or an
		// exception from the constructor.
		mv.visitTryCatchBlock( l0, l1, l2, "java/lang/Throwable" );
		mv.visitLabel( l0 );
		mv.visitLineNumber( 0x2d, l0 );
		mv.visitLdcInsn( "com.privavik.eclipse.javascript.debug.ui" );
		mv
				.visitMethodInsn( INVOKESTATIC,
						"org/eclipse/core/runtime/Platform",
						"getBundle",
						"(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false );
		mv.visitVarInsn( ASTORE, 0 );
		Label l4 = new Label();
		mv.visitLabel( l4 );
		mv.visitLineNumber( 0x2e, l4 );
		mv.visitVarInsn( ALOAD, 0 );
		mv
				.visitLdcInsn( "com.privavik.eclipse.javascript.debug.ui.hover.JavaScriptDebugHoverDelegate" );
		mv
				.visitMethodInsn( INVOKEINTERFACE,
						"org/osgi/framework/Bundle",
						"loadClass",
						"(Ljava/lang/String;)Ljava/lang/Class;",
						true );
		mv.visitVarInsn( ASTORE, 1 );
		Label l5 = new Label();
		mv.visitLabel( l5 );
		mv.visitLineNumber( 47, l5 );
		mv.visitVarInsn( ALOAD, 1 );
		// Class.newInstance calls the no-argument constructor, so the delegate class needs an
		// accessible one.
		mv
				.visitMethodInsn( INVOKEVIRTUAL, "java/lang/Class", "newInstance", "()Ljava/lang/Object;", false );
		mv.visitFieldInsn( PUTSTATIC,
				"org/eclipse/wst/jsdt/debug/internal/ui/eval/JavaScriptDebugHover",
				"delegate",
				"Ljava/lang/Object;" );
		mv.visitLabel( l1 );
		mv.visitLineNumber( 0x30, l1 );
		Label l6 = new Label();
		mv.visitJumpInsn( GOTO, l6 );
		mv.visitLabel( l2 );
		// The caught Throwable reuses slot 0, which held the bundle only inside the try range.
		mv.visitVarInsn( ASTORE, 0 );
		Label l7 = new Label();
		mv.visitLabel( l7 );
		mv.visitLineNumber( 0x31, l7 );
		mv.visitVarInsn( ALOAD, 0 );
		mv
				.visitMethodInsn( INVOKESTATIC,
						"org/eclipse/wst/jsdt/debug/internal/ui/JavaScriptDebugUIPlugin",
						"log",
						"(Ljava/lang/Throwable;)V", false );
		mv.visitLabel( l6 );
		mv.visitLineNumber( 0x33, l6 );
		mv.visitInsn( RETURN );
		mv.visitLocalVariable( "b", "Lorg/osgi/framework/Bundle;", null, l4, l1, 0 );
		mv.visitLocalVariable( "cls", "Ljava/lang/Class;", null, l5, l1, 1 );
		mv.visitLocalVariable( "t", "Ljava/lang/Throwable;", null, l7, l6, 0 );
		// The stack holds at most the bundle and the class-name string; the locals are b (later t)
		// and cls.
		mv.visitMaxs( 2, 2 );
		mv.visitEnd();
	}
}

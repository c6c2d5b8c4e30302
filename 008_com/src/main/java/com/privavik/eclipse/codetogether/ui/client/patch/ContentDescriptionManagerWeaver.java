/*
 * Rewrites the ContentDescriptionManager class at load time so that readDescription answers a
 * description built from the file name when the file's location URI uses the ctfile scheme. weave
 * renames the existing method to _readDescription and emits a new private readDescription with the
 * same descriptor. The new method either builds that description or calls the renamed method, so
 * files with any other URI keep their usual result. A class that already has _readDescription
 * counts as patched and is left alone.
 */
package com.privavik.eclipse.codetogether.ui.client.patch;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Implements Opcodes so the opcode constants are in scope, although the emitted instructions below
 * are written with their numeric values.
 */
public class ContentDescriptionManagerWeaver extends AbstractClassPatch implements Opcodes {

	/**
	 * Returns false only when _readDescription already exists, so a second run adds nothing.
	 * Otherwise it returns true, even when readDescription is absent and the class is left
	 * unchanged.
	 */
	protected boolean weave(ClassNode classWriter) throws PartiallyAppliedPatchException {
		if (findMethod(classWriter, "_readDescription",
				"(Lorg/eclipse/core/internal/resources/File;)Lorg/eclipse/core/runtime/content/IContentDescription;") != null)
			return false;
		MethodNode readDescription_ = findMethod(classWriter,
				"readDescription",
				"(Lorg/eclipse/core/internal/resources/File;)Lorg/eclipse/core/runtime/content/IContentDescription;");
		if (readDescription_ != null) {
			// keep the original as _readDescription and add a readDescription that
			// answers a default description for "ctfile" URIs, delegating otherwise
			readDescription_.name = "_readDescription";
			{
				// The rename must come before this call, since a class may not hold two methods
				// with the same name and descriptor. The new method is private and declares
				// CoreException. Its instructions come with explicit stack frames, so every branch
				// target below needs a frame that matches the locals live there.
				MethodVisitor mv = classWriter
						.visitMethod(
								2,
								"readDescription",
								"(Lorg/eclipse/core/internal/resources/File;)Lorg/eclipse/core/runtime/content/IContentDescription;",
								null,
								new String[] { "org/eclipse/core/runtime/CoreException" });
				mv.visitCode();
				Label l0 = new Label();
				mv.visitLabel(l0);
				mv.visitLineNumber(446, l0);
				// Slot 1 holds the file argument, and its location URI goes to slot 2. A null URI
				// jumps to l2 and so to the renamed method.
				mv.visitVarInsn(25, 1);
				mv.visitMethodInsn(182,
						"org/eclipse/core/internal/resources/File",
						"getLocationURI", "()Ljava/net/URI;", false);
				mv.visitVarInsn(58, 2);
				Label l1 = new Label();
				mv.visitLabel(l1);
				mv.visitLineNumber(447, l1);
				mv.visitVarInsn(25, 2);
				Label l2 = new Label();
				mv.visitJumpInsn(198, l2);
				// The literal is pushed first so equals is called on "ctfile"; a URI with no
				// scheme then yields false instead of failing.
				mv.visitLdcInsn("ctfile");
				mv.visitVarInsn(25, 2);
				mv.visitMethodInsn(182, "java/net/URI", "getScheme",
						"()Ljava/lang/String;", false);
				mv.visitMethodInsn(182, "java/lang/String", "equals",
						"(Ljava/lang/Object;)Z", false);
				// Any scheme other than "ctfile", or none, also goes to the original.
				mv.visitJumpInsn(153, l2);
				Label l3 = new Label();
				mv.visitLabel(l3);
				mv.visitLineNumber(448, l3);
				mv.visitMethodInsn(184, "org/eclipse/core/runtime/Platform",
						"getContentTypeManager",
						"()Lorg/eclipse/core/runtime/content/IContentTypeManager;", false);
				mv.visitVarInsn(58, 3);
				Label l4 = new Label();
				mv.visitLabel(l4);
				mv.visitLineNumber(450, l4);
				// The type is looked up from the file name only, so the contents of a ctfile file
				// are never read here.
				mv.visitVarInsn(25, 3);
				mv.visitVarInsn(25, 1);
				mv.visitMethodInsn(182,
						"org/eclipse/core/internal/resources/File", "getName",
						"()Ljava/lang/String;", false);
				mv.visitMethodInsn(
						185,
						"org/eclipse/core/runtime/content/IContentTypeManager",
						"findContentTypeFor",
						"(Ljava/lang/String;)Lorg/eclipse/core/runtime/content/IContentType;", true);
				mv.visitVarInsn(58, 4);
				Label l5 = new Label();
				mv.visitLabel(l5);
				mv.visitLineNumber(451, l5);
				mv.visitVarInsn(25, 4);
				Label l6 = new Label();
				// A non-null type skips ahead to l6. Otherwise the lookup is repeated with the
				// fixed name file.txt, so unrecognised names get the type registered for that
				// name.
				mv.visitJumpInsn(199, l6);
				Label l7 = new Label();
				mv.visitLabel(l7);
				mv.visitLineNumber(452, l7);
				mv.visitVarInsn(25, 3);
				mv.visitLdcInsn("file.txt");
				mv.visitMethodInsn(
						185,
						"org/eclipse/core/runtime/content/IContentTypeManager",
						"findContentTypeFor",
						"(Ljava/lang/String;)Lorg/eclipse/core/runtime/content/IContentType;", true);
				mv.visitVarInsn(58, 4);
				mv.visitLabel(l6);
				mv.visitLineNumber(454, l6);
				// This frame appends the URI, manager and type to the this and file locals, which
				// matches both paths that reach l6.
				mv.visitFrame(
						1,
						3,
						new Object[] {
								"java/net/URI",
								"org/eclipse/core/runtime/content/IContentTypeManager",
								"org/eclipse/core/runtime/content/IContentType" },
						0, null);
				mv.visitVarInsn(25, 4);
				mv.visitMethodInsn(
						185,
						"org/eclipse/core/runtime/content/IContentType",
						"getDefaultDescription",
						"()Lorg/eclipse/core/runtime/content/IContentDescription;", true);
				// The type's default description is wrapped in WrappingContentDescription and
				// returned at once, without reaching the renamed method.
				mv.visitVarInsn(58, 5);
				Label l8 = new Label();
				mv.visitLabel(l8);
				mv.visitLineNumber(455, l8);
				mv.visitTypeInsn(187,
						"org/eclipse/core/internal/resources/WrappingContentDescription");
				mv.visitInsn(89);
				mv.visitVarInsn(25, 5);
				mv.visitMethodInsn(183,
						"org/eclipse/core/internal/resources/WrappingContentDescription",
						"<init>",
						"(Lorg/eclipse/core/runtime/content/IContentDescription;)V", false);
				mv.visitInsn(176);
				mv.visitLabel(l2);
				mv.visitLineNumber(457, l2);
				// l2 is reached only from the two early jumps, where just this, file and uri are
				// set, so this frame drops the manager and type slots.
				mv.visitFrame(2, 2, null, 0, null);
				mv.visitVarInsn(25, 0);
				mv.visitVarInsn(25, 1);
				// Calls the renamed method on this with a non-virtual call, so every non-ctfile
				// file gets the class's usual description.
				mv.visitMethodInsn(
						183,
						"org/eclipse/core/internal/resources/ContentDescriptionManager",
						"_readDescription",
						"(Lorg/eclipse/core/internal/resources/File;)Lorg/eclipse/core/runtime/content/IContentDescription;",
						false);
				mv.visitInsn(176);
				Label l9 = new Label();
				mv.visitLabel(l9);
				mv.visitLocalVariable("this",
						"Lorg/eclipse/core/internal/resources/ContentDescriptionManager;",
						null, l0, l9, 0);
				mv.visitLocalVariable("file",
						"Lorg/eclipse/core/internal/resources/File;", null,
						l0, l9, 1);
				mv.visitLocalVariable("uri", "Ljava/net/URI;", null, l1, l9, 2);
				mv.visitLocalVariable("contentTypeManager",
						"Lorg/eclipse/core/runtime/content/IContentTypeManager;",
						null, l4, l2, 3);
				mv.visitLocalVariable("type",
						"Lorg/eclipse/core/runtime/content/IContentType;",
						null, l5, l2, 4);
				mv.visitLocalVariable(
						"descriptor",
						"Lorg/eclipse/core/runtime/content/IContentDescription;",
						null, l8, l2, 5);
				// A maximum stack of 3 covers the new object, its copy and the descriptor during
				// construction; 6 locals span slots 0 to 5.
				mv.visitMaxs(3, 6);
				mv.visitEnd();
			}
		}
		return true;
	}

}

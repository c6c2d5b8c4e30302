/*
 * Rewrites ContentTypeHelper so that findContentTypes asks a getContentTypes(String) method in the
 * client bundle for the content types of a document whose file buffer is backed by a ClFileStore.
 * weave adds two static fields, renames the existing method to _ctFindContentTypes and emits a new
 * static findContentTypes. The new method finds the delegate by reflection on its first relevant
 * call and records that attempt in _ctInitialized. The reflected Method is cached in _ctDelegate.
 * It falls back to the renamed method when the buffer, store, bundle or delegate is missing, or
 * when anything in the delegate path throws.
 */
package com.privavik.eclipse.codetogether.ui.client.patch;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class ContentTypeHelperWeaver202206 extends AbstractClassPatch {

	/**
	 * Returns false when _ctFindContentTypes already exists, which marks the class as patched.
	 * Otherwise it returns true, even if findContentTypes is absent and only the fields were
	 * added.
	 */
	protected boolean weave(ClassNode classWriter) throws PartiallyAppliedPatchException {
		if (findMethod(classWriter, "_ctFindContentTypes",
				"(Lorg/eclipse/jface/text/IDocument;)Lorg/eclipse/tm4e/ui/internal/utils/ContentTypeInfo;") != null)
			return false;
		// Each field is added only if it is absent, so a class that already has one of them does
		// not get a duplicate.
		if (findField(classWriter, "_ctInitialized") == null) {
			// Marked volatile: the ordering between its write and its read is what lets other
			// threads rely on _ctDelegate, which is itself a plain field.
			FieldVisitor fv = classWriter.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_VOLATILE,
					"_ctInitialized", "Z", null, null);
			fv.visitEnd();
		}
		if (findField(classWriter, "_ctDelegate") == null) {
			// Holds the reflected static method, or null when the lookup failed or has not run.
			FieldVisitor fv = classWriter.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC,
					"_ctDelegate", "Ljava/lang/reflect/Method;", null, null);
			fv.visitEnd();
		}
		MethodNode findContentTypes2 = findMethod(classWriter, "findContentTypes",
				"(Lorg/eclipse/jface/text/IDocument;)Lorg/eclipse/tm4e/ui/internal/utils/ContentTypeInfo;");
		if (findContentTypes2 != null) {
			// keep the original as _ctFindContentTypes; the new findContentTypes asks the
			// client bundle's helper (looked up once by reflection) for ClFileStore documents
			findContentTypes2.name = "_ctFindContentTypes";
			{
				// The replacement is public and static, declares CoreException and keeps the same
				// descriptor, so existing callers of findContentTypes link to it unchanged.
				MethodVisitor mv = classWriter.visitMethod(
						Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC,
						"findContentTypes",
						"(Lorg/eclipse/jface/text/IDocument;)Lorg/eclipse/tm4e/ui/internal/utils/ContentTypeInfo;",
						null,
						new String[] { "org/eclipse/core/runtime/CoreException" });
				mv.visitCode();
				Label l0 = new Label();
				Label l1 = new Label();
				Label l2 = new Label();
				// The Exception handler covers only l0 to l1, which is the reflective lookup and
				// call. The buffer and store checks before l0 are not caught here.
				mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
				Label l3 = new Label();
				mv.visitLabel(l3);
				mv.visitLineNumber(48, l3);
				// Slot 0 is the document, and its text file buffer manager and buffer go to slots
				// 1 and 2. A document with no connected buffer jumps to l6 and the renamed method.
				mv.visitMethodInsn(
						Opcodes.INVOKESTATIC,
						"org/eclipse/core/filebuffers/FileBuffers",
						"getTextFileBufferManager",
						"()Lorg/eclipse/core/filebuffers/ITextFileBufferManager;",
						false);
				mv.visitVarInsn(Opcodes.ASTORE, 1);
				Label l4 = new Label();
				mv.visitLabel(l4);
				mv.visitLineNumber(49, l4);
				mv.visitVarInsn(Opcodes.ALOAD, 1);
				mv.visitVarInsn(Opcodes.ALOAD, 0);
				mv.visitMethodInsn(
						Opcodes.INVOKEINTERFACE,
						"org/eclipse/core/filebuffers/ITextFileBufferManager",
						"getTextFileBuffer",
						"(Lorg/eclipse/jface/text/IDocument;)Lorg/eclipse/core/filebuffers/ITextFileBuffer;",
						true);
				mv.visitVarInsn(Opcodes.ASTORE, 2);
				Label l5 = new Label();
				mv.visitLabel(l5);
				mv.visitLineNumber(50, l5);
				mv.visitVarInsn(Opcodes.ALOAD, 2);
				Label l6 = new Label();
				mv.visitJumpInsn(Opcodes.IFNULL, l6);
				Label l7 = new Label();
				mv.visitLabel(l7);
				mv.visitLineNumber(51, l7);
				mv.visitVarInsn(Opcodes.ALOAD, 2);
				mv.visitMethodInsn(
						Opcodes.INVOKEINTERFACE,
						"org/eclipse/core/filebuffers/ITextFileBuffer",
						"getFileStore",
						"()Lorg/eclipse/core/filesystem/IFileStore;", true);
				// A buffer without a file store also falls back to the renamed method.
				mv.visitVarInsn(Opcodes.ASTORE, 3);
				Label l8 = new Label();
				mv.visitLabel(l8);
				mv.visitLineNumber(52, l8);
				mv.visitVarInsn(Opcodes.ALOAD, 3);
				mv.visitJumpInsn(Opcodes.IFNULL, l6);
				Label l9 = new Label();
				mv.visitLabel(l9);
				mv.visitLineNumber(53, l9);
				// The store's class name is compared as a string, so this class needs no link to
				// the client bundle's types. A subclass of ClFileStore has a different name and
				// falls back.
				mv.visitLdcInsn("com.privavik.eclipse.codetogether.idetoide.filesystem.ClFileStore");
				Label l10 = new Label();
				mv.visitLabel(l10);
				mv.visitLineNumber(54, l10);
				mv.visitVarInsn(Opcodes.ALOAD, 3);
				mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
				mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getName", "()Ljava/lang/String;", false);
				Label l11 = new Label();
				mv.visitLabel(l11);
				mv.visitLineNumber(53, l11);
				mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals",
						"(Ljava/lang/Object;)Z", false);
				Label l12 = new Label();
				mv.visitLabel(l12);
				mv.visitLineNumber(54, l12);
				mv.visitJumpInsn(Opcodes.IFEQ, l6);
				mv.visitLabel(l0);
				mv.visitLineNumber(56, l0);
				// When the flag is already set, the lookup is skipped and control goes straight to
				// l13.
				mv.visitFieldInsn(Opcodes.GETSTATIC,
						"org/eclipse/tm4e/ui/internal/utils/ContentTypeHelper", "_ctInitialized",
						"Z");
				Label l13 = new Label();
				mv.visitJumpInsn(Opcodes.IFNE, l13);
				Label l14 = new Label();
				mv.visitLabel(l14);
				mv.visitLineNumber(57, l14);
				// The flag is set only after the lookup has finished or failed, so a call that sees
				// it set also sees the delegate. If it fails or the bundle is missing, _ctDelegate
				// stays null and later calls go straight to the original.
				Label l15 = new Label();
				mv.visitLabel(l15);
				mv.visitLineNumber(58, l15);
				// A missing client bundle jumps to l13 with _ctDelegate still null.
				mv.visitLdcInsn("com.privavik.eclipse.codetogether.ui.client");
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle",
						"(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
				mv.visitVarInsn(Opcodes.ASTORE, 4);
				Label l16 = new Label();
				mv.visitLabel(l16);
				mv.visitLineNumber(59, l16);
				mv.visitVarInsn(Opcodes.ALOAD, 4);
				mv.visitJumpInsn(Opcodes.IFNULL, l13);
				Label l17 = new Label();
				mv.visitLabel(l17);
				mv.visitLineNumber(60, l17);
				mv.visitVarInsn(Opcodes.ALOAD, 4);
				// Loads the helper class through the bundle's own class loader and resolves its
				// public getContentTypes method. The one-element Class array built next is that
				// method's parameter list.
				mv.visitLdcInsn("com.privavik.eclipse.codetogether.ui.client.editor.ClContentTypeHelper");
				mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass",
						"(Ljava/lang/String;)Ljava/lang/Class;", true);
				mv.visitVarInsn(Opcodes.ASTORE, 5);
				Label l18 = new Label();
				mv.visitLabel(l18);
				mv.visitLineNumber(61, l18);
				mv.visitVarInsn(Opcodes.ALOAD, 5);
				mv.visitLdcInsn("getContentTypes");
				mv.visitInsn(Opcodes.ICONST_1);
				mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
				mv.visitInsn(Opcodes.DUP);
				mv.visitInsn(Opcodes.ICONST_0);
				// Pushes String.class as the single parameter type.
				mv.visitLdcInsn(Type.getType("Ljava/lang/String;"));
				mv.visitInsn(Opcodes.AASTORE);
				mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getMethod",
						"(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
				mv.visitFieldInsn(Opcodes.PUTSTATIC,
						"org/eclipse/tm4e/ui/internal/utils/ContentTypeHelper", "_ctDelegate",
						"Ljava/lang/reflect/Method;");
				mv.visitLabel(l13);
				mv.visitLineNumber(64, l13);
				// This frame lists only slots 0 to 3, dropping the bundle and class locals, which
				// exist on just one of the incoming paths.
				mv.visitFrame(Opcodes.F_APPEND, 3,
						new Object[] { "org/eclipse/core/filebuffers/ITextFileBufferManager",
								"org/eclipse/core/filebuffers/ITextFileBuffer", "org/eclipse/core/filesystem/IFileStore" },
						0, null);
				mv.visitInsn(Opcodes.ICONST_1);
				mv.visitFieldInsn(Opcodes.PUTSTATIC,
						"org/eclipse/tm4e/ui/internal/utils/ContentTypeHelper", "_ctInitialized", "Z");
				mv.visitFieldInsn(Opcodes.GETSTATIC,
						"org/eclipse/tm4e/ui/internal/utils/ContentTypeHelper", "_ctDelegate",
						"Ljava/lang/reflect/Method;");
				// With no delegate, control goes to l6 even though the flag is now set, so later
				// calls skip both the lookup and the delegate.
				mv.visitJumpInsn(Opcodes.IFNULL, l6);
				Label l19 = new Label();
				mv.visitLabel(l19);
				mv.visitLineNumber(65, l19);
				mv.visitFieldInsn(Opcodes.GETSTATIC,
						"org/eclipse/tm4e/ui/internal/utils/ContentTypeHelper", "_ctDelegate",
						"Ljava/lang/reflect/Method;");
				// A null receiver invokes getContentTypes as a static method. Its single argument
				// is the store's name, so a store named Foo.java leads to
				// getContentTypes("Foo.java").
				mv.visitInsn(Opcodes.ACONST_NULL);
				mv.visitInsn(Opcodes.ICONST_1);
				mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
				mv.visitInsn(Opcodes.DUP);
				mv.visitInsn(Opcodes.ICONST_0);
				mv.visitVarInsn(Opcodes.ALOAD, 3);
				mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/filesystem/IFileStore", "getName",
						"()Ljava/lang/String;", true);
				mv.visitInsn(Opcodes.AASTORE);
				mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke",
						"(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
				// The result is cast to IContentType[]. If the delegate returns another type, the
				// ClassCastException falls inside the handler's range and leads to the fallback.
				mv.visitTypeInsn(Opcodes.CHECKCAST, "[Lorg/eclipse/core/runtime/content/IContentType;");
				mv.visitVarInsn(Opcodes.ASTORE, 4);
				Label l20 = new Label();
				mv.visitLabel(l20);
				mv.visitLineNumber(66, l20);
				// The returned ContentTypeInfo pairs the store name with the array the delegate
				// produced.
				mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/tm4e/ui/internal/utils/ContentTypeInfo");
				mv.visitInsn(Opcodes.DUP);
				mv.visitVarInsn(Opcodes.ALOAD, 3);
				mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/filesystem/IFileStore", "getName",
						"()Ljava/lang/String;", true);
				mv.visitVarInsn(Opcodes.ALOAD, 4);
				mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/tm4e/ui/internal/utils/ContentTypeInfo",
						"<init>", "(Ljava/lang/String;[Lorg/eclipse/core/runtime/content/IContentType;)V", false);
				mv.visitLabel(l1);
				mv.visitInsn(Opcodes.ARETURN);
				mv.visitLabel(l2);
				mv.visitLineNumber(68, l2);
				// The handler frame keeps locals 0 to 3 with only the exception on the stack. The
				// exception is printed and the flag is set, so a failing lookup is not repeated on
				// later calls.
				mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "java/lang/Exception" });
				mv.visitVarInsn(Opcodes.ASTORE, 4);
				Label l21 = new Label();
				mv.visitLabel(l21);
				mv.visitLineNumber(70, l21);
				mv.visitVarInsn(Opcodes.ALOAD, 4);
				mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Exception", "printStackTrace", "()V", false);
				mv.visitInsn(Opcodes.ICONST_1);
				mv.visitFieldInsn(Opcodes.PUTSTATIC,
						"org/eclipse/tm4e/ui/internal/utils/ContentTypeHelper", "_ctInitialized", "Z");
				mv.visitLabel(l6);
				mv.visitLineNumber(74, l6);
				// l6 is also reached before store is assigned, so this frame chops slot 3. From
				// here the renamed method handles the document.
				mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
				mv.visitVarInsn(Opcodes.ALOAD, 0);
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/tm4e/ui/internal/utils/ContentTypeHelper",
						"_ctFindContentTypes",
						"(Lorg/eclipse/jface/text/IDocument;)Lorg/eclipse/tm4e/ui/internal/utils/ContentTypeInfo;",
						false);
				mv.visitInsn(Opcodes.ARETURN);
				Label l22 = new Label();
				mv.visitLabel(l22);
				// Slot 4 is reused for the bundle, the types array and the caught exception, and
				// their ranges do not overlap.
				mv.visitLocalVariable("document", "Lorg/eclipse/jface/text/IDocument;", null, l3, l22, 0);
				mv.visitLocalVariable("bufferManager", "Lorg/eclipse/core/filebuffers/ITextFileBufferManager;", null, l4,
						l22, 1);
				mv.visitLocalVariable("buffer", "Lorg/eclipse/core/filebuffers/ITextFileBuffer;", null, l5, l22, 2);
				mv.visitLocalVariable("store", "Lorg/eclipse/core/filesystem/IFileStore;", null, l8, l6, 3);
				mv.visitLocalVariable("b", "Lorg/osgi/framework/Bundle;", null, l16, l13, 4);
				mv.visitLocalVariable("c", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", l18, l13, 5);
				mv.visitLocalVariable("types", "[Lorg/eclipse/core/runtime/content/IContentType;", null, l20, l2, 4);
				mv.visitLocalVariable("e", "Ljava/lang/Exception;", null, l21, l6, 4);
				// The stack peaks at 6 while the invoke arguments are built: the Method, the null
				// receiver, the array, its copy, the index and the store name.
				mv.visitMaxs(6, 6);
				mv.visitEnd();
			}
		}
		return true;
	}

}

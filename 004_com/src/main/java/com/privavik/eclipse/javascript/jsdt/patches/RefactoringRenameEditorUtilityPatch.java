/*
 * Adds two public static helpers, getFile and getResource, when the class lacks them. getResource
 * asks the editor's input to adapt to IResource. getFile calls EditorUtility.getResource and takes
 * the resource as an IFile when its type is 1. If that yields no file, it falls back to a
 * FileStoreEditorInput's URI; otherwise it converts the IFile's location to a java.io.File. Each
 * method is added only when findMethod does not find it, and the number of methods added decides
 * the result.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

public class RefactoringRenameEditorUtilityPatch extends AbstractPatch {

	protected boolean weave(final ClassNode cn)
			throws PartiallyAppliedPatchException {
		// Counts the methods added: 0 means both already existed, and 2 means the patch applied
		// fully.
		int modCount = 0;
		if (findMethod(cn, "getFile",
				"(Lorg/eclipse/ui/IEditorPart;)Ljava/io/File;") == null) {
			// add method
			modCount++;
			MethodVisitor mv;
			{
				mv = cn.visitMethod(ACC_STATIC + ACC_PUBLIC, "getFile",
						"(Lorg/eclipse/ui/IEditorPart;)Ljava/io/File;", null,
						null);
				mv.visitCode();
				Label l0 = new Label();
				mv.visitLabel(l0);
				mv.visitLineNumber(646, l0);
				mv.visitVarInsn(ALOAD, 0);
				// The call names EditorUtility and the descriptor directly, so at run time
				// EditorUtility must provide getResource with this descriptor.
				mv.visitMethodInsn(INVOKESTATIC,
						"org/eclipse/wst/jsdt/internal/ui/javaeditor/EditorUtility", //$NON-NLS-1$
						"getResource", //$NON-NLS-1$
						"(Lorg/eclipse/ui/IEditorPart;)Lorg/eclipse/core/resources/IResource;", //$NON-NLS-1$
						false);
				mv.visitVarInsn(ASTORE, 1);
				Label l1 = new Label();
				mv.visitLabel(l1);
				mv.visitLineNumber(647, l1);
				mv.visitVarInsn(ALOAD, 1);
				Label l2 = new Label();
				// A null resource skips the type test and takes the null branch at l2.
				mv.visitJumpInsn(IFNULL, l2);
				mv.visitVarInsn(ALOAD, 1);
				mv.visitMethodInsn(INVOKEINTERFACE,
						"org/eclipse/core/resources/IResource", "getType", //$NON-NLS-1$ //$NON-NLS-2$
						"()I", true); //$NON-NLS-1$
				mv.visitInsn(ICONST_1);
				// 1 is IResource.FILE. Only a file-type resource is cast to IFile; any other type
				// leaves null in slot 2.
				mv.visitJumpInsn(IF_ICMPNE, l2);
				Label l3 = new Label();
				mv.visitLabel(l3);
				mv.visitLineNumber(648, l3);
				mv.visitVarInsn(ALOAD, 1);
				mv.visitTypeInsn(CHECKCAST,
						"org/eclipse/core/resources/IFile"); //$NON-NLS-1$
				Label l4 = new Label();
				mv.visitJumpInsn(GOTO, l4);
				mv.visitLabel(l2);
				// Both branches meet at l4 with one reference on the stack, which is stored as the
				// file local.
				mv.visitInsn(ACONST_NULL);
				mv.visitLabel(l4);
				mv.visitLineNumber(647, l4);
				mv.visitVarInsn(ASTORE, 2);
				Label l5 = new Label();
				mv.visitLabel(l5);
				mv.visitLineNumber(649, l5);
				mv.visitVarInsn(ALOAD, 2);
				Label l6 = new Label();
				// When a file was found, control goes straight to l6 and the input lookup is
				// skipped.
				mv.visitJumpInsn(IFNONNULL, l6);
				Label l7 = new Label();
				mv.visitLabel(l7);
				mv.visitLineNumber(650, l7);
				mv.visitVarInsn(ALOAD, 0);
				mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IEditorPart", //$NON-NLS-1$
						"getEditorInput", //$NON-NLS-1$
						"()Lorg/eclipse/ui/IEditorInput;", true); //$NON-NLS-1$
				mv.visitVarInsn(ASTORE, 3);
				Label l8 = new Label();
				mv.visitLabel(l8);
				mv.visitLineNumber(651, l8);
				mv.visitVarInsn(ALOAD, 3);
				mv.visitTypeInsn(INSTANCEOF,
						"org/eclipse/ui/ide/FileStoreEditorInput"); //$NON-NLS-1$
				// An input that is not a FileStoreEditorInput also jumps to l6, where the
				// still-null file produces a null result.
				mv.visitJumpInsn(IFEQ, l6);
				Label l9 = new Label();
				mv.visitLabel(l9);
				mv.visitLineNumber(652, l9);
				mv.visitTypeInsn(NEW, "java/io/File"); //$NON-NLS-1$
				mv.visitInsn(DUP);
				mv.visitVarInsn(ALOAD, 3);
				mv.visitTypeInsn(CHECKCAST,
						"org/eclipse/ui/ide/FileStoreEditorInput"); //$NON-NLS-1$
				mv.visitMethodInsn(INVOKEVIRTUAL,
						"org/eclipse/ui/ide/FileStoreEditorInput", "getURI", //$NON-NLS-1$ //$NON-NLS-2$
						"()Ljava/net/URI;", false); //$NON-NLS-1$
				// Example: a null resource leaves file null, and a FileStoreEditorInput then
				// yields new File(input.getURI()), which is returned at once without reaching l6.
				mv.visitMethodInsn(INVOKESPECIAL, "java/io/File", "<init>", //$NON-NLS-1$ //$NON-NLS-2$
						"(Ljava/net/URI;)V", false); //$NON-NLS-1$
				mv.visitInsn(ARETURN);
				mv.visitLabel(l6);
				mv.visitLineNumber(655, l6);
				mv.visitVarInsn(ALOAD, 2);
				Label l10 = new Label();
				// A null file returns null; otherwise the file's location is converted with
				// IPath.toFile.
				mv.visitJumpInsn(IFNULL, l10);
				mv.visitVarInsn(ALOAD, 2);
				mv.visitMethodInsn(INVOKEINTERFACE,
						"org/eclipse/core/resources/IFile", "getLocation", //$NON-NLS-1$ //$NON-NLS-2$
						"()Lorg/eclipse/core/runtime/IPath;", true); //$NON-NLS-1$
				mv.visitMethodInsn(INVOKEINTERFACE,
						"org/eclipse/core/runtime/IPath", "toFile", //$NON-NLS-1$ //$NON-NLS-2$
						"()Ljava/io/File;", true); //$NON-NLS-1$
				Label l11 = new Label();
				mv.visitJumpInsn(GOTO, l11);
				mv.visitLabel(l10);
				mv.visitInsn(ACONST_NULL);
				mv.visitLabel(l11);
				mv.visitInsn(ARETURN);
				Label l12 = new Label();
				mv.visitLabel(l12);
				mv.visitLocalVariable("editor", "Lorg/eclipse/ui/IEditorPart;", //$NON-NLS-1$ //$NON-NLS-2$
						null, l0, l12, 0);
				mv.visitLocalVariable("resource", //$NON-NLS-1$
						"Lorg/eclipse/core/resources/IResource;", null, l1, //$NON-NLS-1$
						l12, 1);
				mv.visitLocalVariable("file", //$NON-NLS-1$
						"Lorg/eclipse/core/resources/IFile;", null, l5, l12, //$NON-NLS-1$
						2);
				// input is scoped only up to l6, because slot 3 is written only on the fallback
				// path.
				mv.visitLocalVariable("input", //$NON-NLS-1$
						"Lorg/eclipse/ui/IEditorInput;", null, l8, l6, 3); //$NON-NLS-1$
				// The stack peaks at 3 with the new File, its duplicate, and the input or URI.
				// Four locals cover editor, resource, file and input.
				mv.visitMaxs(3, 4);
				mv.visitEnd();
			}
		}

		if (findMethod(cn, "getResource",
				"(Lorg/eclipse/ui/IEditorPart;)Lorg/eclipse/core/resources/IResource;") == null) {
			// add method
			modCount++;
			MethodVisitor mv;
			{
				mv = cn.visitMethod(ACC_STATIC + ACC_PUBLIC, "getResource",
						"(Lorg/eclipse/ui/IEditorPart;)Lorg/eclipse/core/resources/IResource;", //$NON-NLS-1$
						null, null);
				mv.visitCode();
				Label l0 = new Label();
				mv.visitLabel(l0);
				mv.visitLineNumber(649, l0);
				mv.visitVarInsn(ALOAD, 0);
				mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IEditorPart", //$NON-NLS-1$
						"getEditorInput", //$NON-NLS-1$
						"()Lorg/eclipse/ui/IEditorInput;", true); //$NON-NLS-1$
				// Loading a Type constant pushes the IResource Class object that is passed to
				// getAdapter.
				mv.visitLdcInsn(Type.getType(
						"Lorg/eclipse/core/resources/IResource;")); //$NON-NLS-1$
				mv.visitMethodInsn(INVOKEINTERFACE,
						"org/eclipse/ui/IEditorInput", "getAdapter", //$NON-NLS-1$ //$NON-NLS-2$
						"(Ljava/lang/Class;)Ljava/lang/Object;", true); //$NON-NLS-1$
				// getAdapter returns Object, so the cast is needed before ARETURN to match the
				// declared IResource result.
				mv.visitTypeInsn(CHECKCAST,
						"org/eclipse/core/resources/IResource"); //$NON-NLS-1$
				mv.visitInsn(ARETURN);
				Label l1 = new Label();
				mv.visitLabel(l1);
				mv.visitLocalVariable("editor", "Lorg/eclipse/ui/IEditorPart;", //$NON-NLS-1$ //$NON-NLS-2$
						null, l0, l1, 0);
				mv.visitMaxs(2, 1);
				mv.visitEnd();
			}
		}
		// One added method means the other already existed. The added method stays in the class,
		// and the state is reported as partial.
		if (modCount == 1) {
			throw new PartiallyAppliedPatchException();
		}
		if (modCount == 2) {
			return true;
		}
		return false;
	}
}

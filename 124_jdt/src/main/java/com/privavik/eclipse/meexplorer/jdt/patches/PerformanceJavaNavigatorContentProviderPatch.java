/*
 * Rewrites the JDT navigator content provider class with ASM so that resources with a node_modules
 * segment are left as plain resources instead of being turned into Java elements. weave adds a
 * private isFiltered(IResource) helper, removes both convertToJavaElements overloads and emits
 * replacements that consult isFiltered before calling JavaCore.create. The shape-modification
 * overload converts the parent and then delegates to the Set overload for the children. The
 * generated code calls these private helpers with INVOKESPECIAL on JavaNavigatorContentProvider,
 * so the woven class must be that class.
 */
package com.privavik.eclipse.meexplorer.jdt.patches;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class PerformanceJavaNavigatorContentProviderPatch
		extends AbstractClassPatch {

	/**
	 * Returns true when the class ends up patched. It throws PartiallyAppliedPatchException when
	 * an overload to be replaced is absent.
	 */
	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {
		// check for previous installation of the patch
		if (findMethod(wovenClass, "isFiltered",
				"(Lorg/eclipse/core/resources/IResource;)Z") != null) {
			// The presence of isFiltered serves as the marker that the class has already been
			// woven, so a second pass changes nothing.
			return true;
		}

		// add isFiltered - element filtering method
		createIsFilteredMethod(wovenClass);

		// repair convertToJavaElements - 1
		if (!removeMethod(wovenClass, "convertToJavaElements",
				"(Lorg/eclipse/ui/navigator/PipelinedShapeModification;)Z"))
			throw new PartiallyAppliedPatchException();
		// isFiltered is added before either removal, so if a removal fails the class already
		// carries the helper. That partial state is what the thrown exception reports.
		createConvertJavaElements1(wovenClass);

		// repair convertToJavaElements - 2
		if (!removeMethod(wovenClass, "convertToJavaElements",
				"(Ljava/util/Set;)Z"))
			throw new PartiallyAppliedPatchException();
		// The replacement Set overload has the same name and descriptor as the removed one, so
		// existing call sites inside the class bind to the new body.
		createConvertJavaElements2(wovenClass);

		return true;
	}

	// generated method returns true when a path segment after the first is "node_modules"
	void createIsFilteredMethod(ClassNode wovenClass) {
		// Emits a private helper equivalent to a loop over path.segment(i) for i from 1 up to
		// segmentCount minus 1. Locals: slot 1 is the resource, slot 2 the full path, slot 3 the
		// segment count and slot 4 the index.
		MethodVisitor mv = wovenClass.visitMethod(ACC_PRIVATE, "isFiltered",
				"(Lorg/eclipse/core/resources/IResource;)Z", null, null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(353, l0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/core/resources/IResource", "getFullPath",
				"()Lorg/eclipse/core/runtime/IPath;", true);
		mv.visitVarInsn(ASTORE, 2);
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(354, l1);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/runtime/IPath",
				"segmentCount", "()I", true);
		mv.visitVarInsn(ISTORE, 3);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(355, l2);
		// The index starts at 1, so the first segment of a workspace full path (the project name)
		// is never tested.
		mv.visitInsn(ICONST_1);
		mv.visitVarInsn(ISTORE, 4);
		Label l3 = new Label();
		mv.visitLabel(l3);
		Label l4 = new Label();
		// The loop is laid out with the condition at the bottom: jump to l4 first, and the body at
		// l5 runs only while i < segs.
		mv.visitJumpInsn(GOTO, l4);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(356, l5);
		// The stack map frames declared with visitFrame must agree with the locals live at each
		// branch target. Editing branches or locals here means updating these frames too.
		mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] {
				"org/eclipse/core/runtime/IPath", Opcodes.INTEGER,
				Opcodes.INTEGER }, 0, null);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitVarInsn(ILOAD, 4);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/runtime/IPath",
				"segment", "(I)Ljava/lang/String;", true);
		mv.visitLdcInsn("node_modules");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals",
				"(Ljava/lang/Object;)Z", false);
		Label l6 = new Label();
		mv.visitJumpInsn(IFEQ, l6);
		Label l7 = new Label();
		mv.visitLabel(l7);
		mv.visitLineNumber(357, l7);
		mv.visitInsn(ICONST_1);
		mv.visitInsn(IRETURN);
		mv.visitLabel(l6);
		mv.visitLineNumber(355, l6);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		// For the path /proj/web/node_modules/lib, segs is 4. Index 1 sees "web" and increments,
		// then index 2 matches and returns true. For /node_modules, segs is 1, the loop never
		// runs, and the method returns false.
		mv.visitIincInsn(4, 1);
		mv.visitLabel(l4);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ILOAD, 4);
		mv.visitVarInsn(ILOAD, 3);
		mv.visitJumpInsn(IF_ICMPLT, l5);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(360, l8);
		// Reached only after every tested segment differed from "node_modules".
		mv.visitInsn(ICONST_0);
		mv.visitInsn(IRETURN);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLocalVariable("this",
				"Lorg/eclipse/jdt/internal/ui/navigator/JavaNavigatorContentProvider;",
				null, l0, l9, 0);
		mv.visitLocalVariable("res", "Lorg/eclipse/core/resources/IResource;",
				null, l0, l9, 1);
		mv.visitLocalVariable("path", "Lorg/eclipse/core/runtime/IPath;", null,
				l1, l9, 2);
		mv.visitLocalVariable("segs", "I", null, l2, l9, 3);
		mv.visitLocalVariable("i", "I", null, l3, l8, 4);
		// At most two values are on the stack at once (the path and the index, or the segment and
		// the constant), and five local slots are used.
		mv.visitMaxs(2, 5);
		mv.visitEnd();
	}

	private void createConvertJavaElements1(ClassNode wovenClass) {
		// Emits the parent-side conversion. If the parent is an unfiltered container whose Java
		// element exists, the parent is replaced by that element unless it is the Java model or a
		// Java project. The children Set is then converted.
		MethodVisitor mv = wovenClass.visitMethod(ACC_PRIVATE,
				"convertToJavaElements",
				"(Lorg/eclipse/ui/navigator/PipelinedShapeModification;)Z",
				null, null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(262, l0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEVIRTUAL,
				"org/eclipse/ui/navigator/PipelinedShapeModification",
				"getParent", "()Ljava/lang/Object;", false);
		mv.visitVarInsn(ASTORE, 2);
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(264, l1);
		mv.visitVarInsn(ALOAD, 2);
		// A parent that is not an IContainer, such as an already converted Java element, skips
		// straight to the false return at l2 without touching the children.
		mv.visitTypeInsn(INSTANCEOF, "org/eclipse/core/resources/IContainer");
		Label l2 = new Label();
		mv.visitJumpInsn(IFEQ, l2);
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(265, l3);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/IContainer");
		mv.visitMethodInsn(INVOKESPECIAL,
				"org/eclipse/jdt/internal/ui/navigator/JavaNavigatorContentProvider",
				"isFiltered", "(Lorg/eclipse/core/resources/IResource;)Z",
				false);
		// A filtered container keeps its resource parent, and its children are left unconverted.
		mv.visitJumpInsn(IFNE, l2);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(266, l4);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/IContainer");
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jdt/core/JavaCore",
				"create",
				"(Lorg/eclipse/core/resources/IResource;)Lorg/eclipse/jdt/core/IJavaElement;",
				false);
		mv.visitVarInsn(ASTORE, 3);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(267, l5);
		mv.visitVarInsn(ALOAD, 3);
		// A container with no Java counterpart (null) or one whose element does not exist also
		// falls through to returning false.
		mv.visitJumpInsn(IFNULL, l2);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jdt/core/IJavaElement",
				"exists", "()Z", true);
		mv.visitJumpInsn(IFEQ, l2);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(269, l6);
		mv.visitVarInsn(ALOAD, 3);
		// Java model and Java project parents are left as resources but still get their children
		// converted. For example, a source folder becomes its package fragment root as the new
		// parent.
		mv.visitTypeInsn(INSTANCEOF, "org/eclipse/jdt/core/IJavaModel");
		Label l7 = new Label();
		mv.visitJumpInsn(IFNE, l7);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitTypeInsn(INSTANCEOF, "org/eclipse/jdt/core/IJavaProject");
		mv.visitJumpInsn(IFNE, l7);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(270, l8);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEVIRTUAL,
				"org/eclipse/ui/navigator/PipelinedShapeModification",
				"setParent", "(Ljava/lang/Object;)V", false);
		// Both the setParent path and the skip path meet here, so the result is whatever the Set
		// overload returns: true only if some child was converted.
		mv.visitLabel(l7);
		mv.visitLineNumber(271, l7);
		mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { "java/lang/Object",
				"org/eclipse/jdt/core/IJavaElement" }, 0, null);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEVIRTUAL,
				"org/eclipse/ui/navigator/PipelinedShapeModification",
				"getChildren", "()Ljava/util/Set;", false);
		mv.visitMethodInsn(INVOKESPECIAL,
				"org/eclipse/jdt/internal/ui/navigator/JavaNavigatorContentProvider",
				"convertToJavaElements", "(Ljava/util/Set;)Z", false);
		mv.visitInsn(IRETURN);
		// The chop frame drops the element local, because some jumps here occur before slot 3 is
		// assigned.
		mv.visitLabel(l2);
		mv.visitLineNumber(275, l2);
		mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
		mv.visitInsn(ICONST_0);
		mv.visitInsn(IRETURN);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLocalVariable("this",
				"Lorg/eclipse/jdt/internal/ui/navigator/JavaNavigatorContentProvider;",
				null, l0, l9, 0);
		mv.visitLocalVariable("modification",
				"Lorg/eclipse/ui/navigator/PipelinedShapeModification;", null,
				l0, l9, 1);
		mv.visitLocalVariable("parent", "Ljava/lang/Object;", null, l1, l9, 2);
		mv.visitLocalVariable("element", "Lorg/eclipse/jdt/core/IJavaElement;",
				null, l5, l2, 3);
		mv.visitMaxs(2, 4);
		mv.visitEnd();
	}

	private void createConvertJavaElements2(ClassNode wovenClass) {
		// Emits the children conversion. Each unfiltered IFolder or IFile that maps to an existing
		// Java element is swapped for that element, and each IJavaProject is swapped for its
		// IProject. It returns true only if at least one child was replaced.
		MethodVisitor mv = wovenClass.visitMethod(ACC_PRIVATE,
				"convertToJavaElements", "(Ljava/util/Set;)Z",
				"(Ljava/util/Set<Ljava/lang/Object;>;)Z", null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(287, l0);
		// Replacements are staged in a LinkedHashSet, in encounter order, and merged only after
		// iteration. Adding to the input set while iterating it would break its iterator.
		mv.visitTypeInsn(NEW, "java/util/LinkedHashSet");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "java/util/LinkedHashSet", "<init>",
				"()V", false);
		mv.visitVarInsn(ASTORE, 2);
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(289, l1);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Set", "iterator",
				"()Ljava/util/Iterator;", true);
		// The iterator is kept in slot 4 so that Iterator.remove can delete the current child in
		// place.
		mv.visitVarInsn(ASTORE, 4);
		Label l2 = new Label();
		mv.visitLabel(l2);
		Label l3 = new Label();
		mv.visitJumpInsn(GOTO, l3);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(291, l4);
		// At the loop body, slot 3 (newChild) is TOP because it is assigned only inside the body
		// on each pass.
		mv.visitFrame(Opcodes.F_FULL, 5,
				new Object[] {
						"org/eclipse/jdt/internal/ui/navigator/JavaNavigatorContentProvider",
						"java/util/Set", "java/util/LinkedHashSet",
						Opcodes.TOP, "java/util/Iterator" },
				0, new Object[] {});
		mv.visitVarInsn(ALOAD, 4);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator", "next",
				"()Ljava/lang/Object;", true);
		mv.visitVarInsn(ASTORE, 5);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(293, l5);
		mv.visitVarInsn(ALOAD, 5);
		// IFolder and IFile both go through the resource branch. Any other child falls to the
		// IJavaProject test at l7.
		mv.visitTypeInsn(INSTANCEOF, "org/eclipse/core/resources/IFolder");
		Label l6 = new Label();
		mv.visitJumpInsn(IFNE, l6);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitTypeInsn(INSTANCEOF, "org/eclipse/core/resources/IFile");
		Label l7 = new Label();
		mv.visitJumpInsn(IFEQ, l7);
		mv.visitLabel(l6);
		mv.visitLineNumber(294, l6);
		mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "java/lang/Object" },
				0, null);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/IResource");
		mv.visitMethodInsn(INVOKESPECIAL,
				"org/eclipse/jdt/internal/ui/navigator/JavaNavigatorContentProvider",
				"isFiltered", "(Lorg/eclipse/core/resources/IResource;)Z",
				false);
		// Filtered resources are skipped and remain in the set as plain resources.
		mv.visitJumpInsn(IFNE, l3);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(295, l8);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/IResource");
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jdt/core/JavaCore",
				"create",
				"(Lorg/eclipse/core/resources/IResource;)Lorg/eclipse/jdt/core/IJavaElement;",
				false);
		// The DUP keeps the created element both in slot 3 and on the stack for the null test that
		// follows.
		mv.visitInsn(DUP);
		mv.visitVarInsn(ASTORE, 3);
		Label l9 = new Label();
		mv.visitLabel(l9);
		// Resources with no Java element, or whose element does not exist, are left in the set
		// unchanged.
		mv.visitJumpInsn(IFNULL, l3);
		Label l10 = new Label();
		mv.visitLabel(l10);
		mv.visitLineNumber(296, l10);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jdt/core/IJavaElement",
				"exists", "()Z", true);
		mv.visitJumpInsn(IFEQ, l3);
		Label l11 = new Label();
		mv.visitLabel(l11);
		mv.visitLineNumber(297, l11);
		// Removal goes through the iterator rather than the set, because removing from the set
		// directly during iteration would break it.
		mv.visitVarInsn(ALOAD, 4);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator", "remove",
				"()V", true);
		Label l12 = new Label();
		mv.visitLabel(l12);
		mv.visitLineNumber(298, l12);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/util/LinkedHashSet", "add",
				"(Ljava/lang/Object;)Z", false);
		mv.visitInsn(POP);
		Label l13 = new Label();
		mv.visitLabel(l13);
		mv.visitLineNumber(300, l13);
		mv.visitJumpInsn(GOTO, l3);
		mv.visitLabel(l7);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(ALOAD, 5);
		// Children that are neither resources nor Java projects are left untouched.
		mv.visitTypeInsn(INSTANCEOF, "org/eclipse/jdt/core/IJavaProject");
		mv.visitJumpInsn(IFEQ, l3);
		Label l14 = new Label();
		mv.visitLabel(l14);
		mv.visitLineNumber(301, l14);
		// A Java project child is converted the other way, to its underlying IProject.
		mv.visitVarInsn(ALOAD, 4);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator", "remove",
				"()V", true);
		Label l15 = new Label();
		mv.visitLabel(l15);
		mv.visitLineNumber(302, l15);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/jdt/core/IJavaProject");
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jdt/core/IJavaProject",
				"getProject", "()Lorg/eclipse/core/resources/IProject;", true);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/util/LinkedHashSet", "add",
				"(Ljava/lang/Object;)Z", false);
		mv.visitInsn(POP);
		mv.visitLabel(l3);
		mv.visitLineNumber(289, l3);
		mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
		mv.visitVarInsn(ALOAD, 4);
		Label l16 = new Label();
		mv.visitLabel(l16);
		mv.visitLineNumber(290, l16);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Iterator", "hasNext",
				"()Z", true);
		// The condition is at the bottom, so an empty input set never enters the body and ends
		// with nothing converted.
		mv.visitJumpInsn(IFNE, l4);
		Label l17 = new Label();
		mv.visitLabel(l17);
		mv.visitLineNumber(305, l17);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/util/LinkedHashSet", "isEmpty",
				"()Z", false);
		Label l18 = new Label();
		// An empty staging set means nothing changed, and false is returned without modifying the
		// input.
		mv.visitJumpInsn(IFNE, l18);
		Label l19 = new Label();
		mv.visitLabel(l19);
		mv.visitLineNumber(306, l19);
		// Converted children are appended to the caller's set, which is the same set the shape
		// modification exposes through getChildren.
		mv.visitVarInsn(ALOAD, 1);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/Set", "addAll",
				"(Ljava/util/Collection;)Z", true);
		mv.visitInsn(POP);
		Label l20 = new Label();
		mv.visitLabel(l20);
		mv.visitLineNumber(307, l20);
		mv.visitInsn(ICONST_1);
		mv.visitInsn(IRETURN);
		mv.visitLabel(l18);
		mv.visitLineNumber(309, l18);
		mv.visitFrame(Opcodes.F_FULL, 3,
				new Object[] {
						"org/eclipse/jdt/internal/ui/navigator/JavaNavigatorContentProvider",
						"java/util/Set", "java/util/LinkedHashSet" },
				0, new Object[] {});
		// The full frame lists only three locals, because slots 3 to 5 are out of scope once the
		// loop ends.
		mv.visitInsn(ICONST_0);
		mv.visitInsn(IRETURN);
		Label l21 = new Label();
		mv.visitLabel(l21);
		mv.visitLocalVariable("this",
				"Lorg/eclipse/jdt/internal/ui/navigator/JavaNavigatorContentProvider;",
				null, l0, l21, 0);
		mv.visitLocalVariable("currentChildren", "Ljava/util/Set;",
				"Ljava/util/Set<Ljava/lang/Object;>;", l0, l21, 1);
		mv.visitLocalVariable("convertedChildren",
				"Ljava/util/LinkedHashSet;",
				"Ljava/util/LinkedHashSet<Ljava/lang/Object;>;", l1, l21, 2);
		mv.visitLocalVariable("newChild", "Lorg/eclipse/jdt/core/IJavaElement;",
				null, l9, l13, 3);
		mv.visitLocalVariable("childrenItr", "Ljava/util/Iterator;",
				"Ljava/util/Iterator<Ljava/lang/Object;>;", l2, l17, 4);
		mv.visitLocalVariable("child", "Ljava/lang/Object;", null, l5, l3, 5);
		// Six local slots cover this, the input set, the staging set, newChild, the iterator and
		// child.
		mv.visitMaxs(2, 6);
		mv.visitEnd();
	}

}

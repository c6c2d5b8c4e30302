/*
 * Replaces getPackageFragmentRootContent on the woven class with generated bytecode. When
 * fIsFlatLayout is true, the new method delegates to the StandardJavaScriptElementContentProvider
 * implementation. Otherwise it fills a new ArrayList through getHierarchicalPackageChildren, with
 * a null package fragment, and returns the list as an array. weave calls removeMethod for the same
 * name and descriptor first, and emits the new method only after that call reports success.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class SrcPathIntegrationPackageExplorerContentProviderPatch
    extends AbstractPatch
{
	/*
	 * protected Object[] getPackageFragmentRootContent(IPackageFragmentRoot
	 * root) throws JavaScriptModelException { if (fIsFlatLayout) { return
	 * super.getPackageFragmentRootContent(root); } ArrayList result= new
	 * ArrayList(); getHierarchicalPackageChildren(root, null, result);
	 * return result.toArray(); }
	 */
    protected boolean weave(ClassNode wovenClass)
    {
        // When removeMethod returns false, weave returns false before any new method is visited on
        // the class.
        if (!removeMethod(wovenClass,
            "getPackageFragmentRootContent",
            "(Lorg/eclipse/wst/jsdt/core/IPackageFragmentRoot;)[Ljava/lang/Object;"))
        {
            return false;
        }

        // The method is protected, has no generic signature and lists JavaScriptModelException in
        // its throws clause.
        MethodVisitor visitor = wovenClass
            .visitMethod(
                ACC_PROTECTED,
                "getPackageFragmentRootContent",
                "(Lorg/eclipse/wst/jsdt/core/IPackageFragmentRoot;)[Ljava/lang/Object;",
                null,
                new String[]
                {
                    "org/eclipse/wst/jsdt/core/JavaScriptModelException"
                });
        visitor.visitCode();
        Label l0 = new Label();
        visitor.visitLabel(l0);
        visitor.visitLineNumber(231, l0);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/packageview/PackageExplorerContentProvider",
                "fIsFlatLayout", "Z");
        Label l1 = new Label();
        // IFEQ jumps to l1 when the boolean field is 0 (false), which is the hierarchical path; a
        // true value falls through to the superclass call.
        visitor.visitJumpInsn(IFEQ, l1);
        Label l2 = new Label();
        visitor.visitLabel(l2);
        visitor.visitLineNumber(232, l2);
        visitor.visitVarInsn(ALOAD, 0);
        visitor.visitVarInsn(ALOAD, 1);
        // INVOKESPECIAL with the superclass as owner is a non-virtual call, matching
        // super.getPackageFragmentRootContent(root), so this class's own method is not re-entered.
        visitor
            .visitMethodInsn(
                INVOKESPECIAL,
                "org/eclipse/wst/jsdt/ui/StandardJavaScriptElementContentProvider",
                "getPackageFragmentRootContent",
                "(Lorg/eclipse/wst/jsdt/core/IPackageFragmentRoot;)[Ljava/lang/Object;",
                false);
        visitor.visitInsn(ARETURN);
        visitor.visitLabel(l1);
        visitor.visitLineNumber(236, l1);
        visitor.visitTypeInsn(NEW, "java/util/ArrayList");
        visitor.visitInsn(DUP);
        visitor.visitMethodInsn(INVOKESPECIAL, "java/util/ArrayList", "<init>",
            "()V", false);
        // Local slot 2 holds the new list; slots 0 and 1 are this and root.
        visitor.visitVarInsn(ASTORE, 2);
        Label l3 = new Label();
        visitor.visitLabel(l3);
        visitor.visitLineNumber(237, l3);
        visitor.visitVarInsn(ALOAD, 0);
        visitor.visitVarInsn(ALOAD, 1);
        // ACONST_NULL supplies the IPackageFragment argument, as null appears in the source shown
        // above.
        visitor.visitInsn(ACONST_NULL);
        visitor.visitVarInsn(ALOAD, 2);
        visitor
            .visitMethodInsn(
                INVOKESPECIAL,
                "org/eclipse/wst/jsdt/internal/ui/packageview/PackageExplorerContentProvider",
                "getHierarchicalPackageChildren",
                "(Lorg/eclipse/wst/jsdt/core/IPackageFragmentRoot;Lorg/eclipse/wst/jsdt/core/IPackageFragment;Ljava/util/Collection;)V",
                false);
        Label l4 = new Label();
        visitor.visitLabel(l4);
        visitor.visitLineNumber(244, l4);
        visitor.visitVarInsn(ALOAD, 2);
        visitor.visitMethodInsn(INVOKEVIRTUAL, "java/util/ArrayList", "toArray",
            "()[Ljava/lang/Object;", false);
        visitor.visitInsn(ARETURN);
        Label l5 = new Label();
        visitor.visitLabel(l5);
        visitor
            .visitLocalVariable("this",
                "Lorg/eclipse/wst/jsdt/internal/ui/packageview/PackageExplorerContentProvider;",
                null, l0, l5, 0);
        visitor.visitLocalVariable("root",
            "Lorg/eclipse/wst/jsdt/core/IPackageFragmentRoot;", null, l0, l5,
            1);
        visitor.visitLocalVariable("result", "Ljava/util/ArrayList;", null, l3,
            l5, 2);
        // Max stack 4 is reached at the getHierarchicalPackageChildren call (this, root, null,
        // list); 3 locals are this, root and result.
        visitor.visitMaxs(4, 3);
        visitor.visitEnd();

        // Returning true reports that the replacement method was emitted.
        return true;
    }

    
}

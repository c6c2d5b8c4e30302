package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

public class TypeHierarchyEditorUtilityPatch extends AbstractPatch
{
    /*
     * Prepends to getEditorInput(IJavaScriptElement element):
     * if (element instanceof IType || element instanceof IField || element
     * instanceof IFunction) { IResource resource = element.getResource();
     * if (resource instanceof IFile) return new FileEditorInput((IFile)
     * resource); }
     * Otherwise the original method body runs.
     */

    protected boolean weave(ClassNode wovenClass) 
    {
        // Returns false when no method with this exact name and descriptor exists; the class is
        // then left unchanged.
        MethodNode node = findMethod(wovenClass, "getEditorInput", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;)Lorg/eclipse/ui/IEditorInput;");
        if (node == null)
            return false;
        
        // insert places the instructions at the very start, ahead of the original body, which
        // still runs whenever the new code falls through to l1.
        node.instructions.insert(generatePatch());
        
        return true;
    }

    private InsnList generatePatch()
    {
        // The MethodNode only collects instructions and labels into an InsnList; it is never added
        // to a class.
        MethodNode mnode = new MethodNode();
        mnode.visitCode();
        
        /* if (element instanceof IType || element instanceof IField || element instanceof IFunction) {
              IResource resource = element.getResource();
           } */
                
        mnode.visitVarInsn(ALOAD, 0);
        mnode.visitTypeInsn(INSTANCEOF, "org/eclipse/wst/jsdt/core/IType");
        Label l0 = new Label();
        mnode.visitJumpInsn(IFNE, l0);
        mnode.visitVarInsn(ALOAD, 0);
        mnode.visitTypeInsn(INSTANCEOF, "org/eclipse/wst/jsdt/core/IField");
        mnode.visitJumpInsn(IFNE, l0);
        mnode.visitVarInsn(ALOAD, 0);
        mnode.visitTypeInsn(INSTANCEOF, "org/eclipse/wst/jsdt/core/IFunction");
        Label l1 = new Label();
        // Elements that are none of the three types, including null, which fails every INSTANCEOF,
        // fall through to the original body.
        mnode.visitJumpInsn(IFEQ, l1);
        mnode.visitLabel(l0);
        mnode.visitVarInsn(ALOAD, 0);
        mnode.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/wst/jsdt/core/IJavaScriptElement", "getResource", "()Lorg/eclipse/core/resources/IResource;", true);
        // The resource goes into slot 1, so the patched method needs at least two local slots.
        mnode.visitVarInsn(ASTORE, 1);
        
        //if (resource instanceof IFile)
        //    return new FileEditorInput((IFile) resource);
        
        mnode.visitVarInsn(ALOAD, 1);
        mnode.visitTypeInsn(INSTANCEOF, "org/eclipse/core/resources/IFile");
        // A null resource, or one that is not an IFile, also falls through at l1 to the original
        // body.
        mnode.visitJumpInsn(IFEQ, l1);
        mnode.visitTypeInsn(NEW, "org/eclipse/ui/part/FileEditorInput");
        mnode.visitInsn(DUP);
        mnode.visitVarInsn(ALOAD, 1);
        mnode.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/IFile");
        mnode.visitMethodInsn(INVOKESPECIAL, "org/eclipse/ui/part/FileEditorInput", "<init>", "(Lorg/eclipse/core/resources/IFile;)V", false);
        mnode.visitInsn(ARETURN);
        mnode.visitLabel(l1);
        
        return mnode.instructions;
    }

}

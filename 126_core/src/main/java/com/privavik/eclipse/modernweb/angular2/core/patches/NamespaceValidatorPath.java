/*
 * Rewrites a class's isValidPrefix(String, Element) method with ASM so that it returns true at
 * once for prefixes beginning with "(" or "[", while other prefixes still run the method's own
 * body. weave finds the method by name and descriptor and puts the bytecode from generatePatch in
 * front of its first instruction.
 */
package com.privavik.eclipse.modernweb.angular2.core.patches;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ICONST_1;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.INVOKEVIRTUAL;
import static org.objectweb.asm.Opcodes.IRETURN;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

public class NamespaceValidatorPath extends AbstractClassPatch 
{
    protected boolean weave( ClassNode wovenClass ) throws PartiallyAppliedPatchException 
    {
        MethodNode method = 
            findMethod( 
                wovenClass, 
                "isValidPrefix", 
                "(Ljava/lang/String;Lorg/w3c/dom/Element;)Z" ); 

        // With no method of exactly that name and descriptor, the class is left unchanged and
        // false is returned.
        if( method != null )
        {
            // Inserting before the first instruction makes the check run first, and the
            // fall-through label then sits right on the original body.
            method.instructions.insertBefore( 
                method.instructions.getFirst(), 
                generatePatch() );
            
            return true;
        }
            
        return false;
    }
    
    /**
     * Generates a prologue that treats prefixes starting with '(' or '[' as valid.
     */
    private InsnList generatePatch()
    {
        // The MethodNode is only an instruction builder; just its list is kept.
        MethodNode patch = new MethodNode();
        // Slot 1 holds the String argument when isValidPrefix is an instance method, with slot 0
        // holding this.
        patch.visitVarInsn(ALOAD, 1);
        patch.visitLdcInsn("(");
        patch.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
        
        Label valid = new Label();
        
        patch.visitJumpInsn(IFNE, valid);
        patch.visitVarInsn(ALOAD, 1);
        patch.visitLdcInsn("[");
        patch.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false);
                
        Label next = new Label();
        // IFEQ jumps when startsWith gave 0, so "ng" fails both tests and skips the return, while
        // "(click)" or "[value]" reaches ICONST_1 and returns true.
        patch.visitJumpInsn(IFEQ, next);
        patch.visitLabel(valid);
        patch.visitInsn(ICONST_1);
        patch.visitInsn(IRETURN);
        patch.visitLabel(next);

        return patch.instructions;
    }
}

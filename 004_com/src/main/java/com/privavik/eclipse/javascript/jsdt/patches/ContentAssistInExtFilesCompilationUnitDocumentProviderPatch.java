/*
 * Retargets one object creation in createFakeCompiltationUnit. The first NEW after the method's
 * first ARETURN changes from CompilationUnitDocumentProvider$3 to ExtFileWorkingCopyOwner, built
 * through an IPath constructor. weave finds the method by name and descriptor and passes it to
 * patchCreateFakeCompilationUnitMethod. That method edits the NEW, drops the ALOAD 0 argument, and
 * rewrites the INVOKESPECIAL owner and descriptor. A mismatch found before any edit returns false.
 * A mismatch found after the NEW has changed throws PartiallyAppliedPatchException, because the
 * method is by then already altered.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Makes createFakeCompiltationUnit create an ExtFileWorkingCopyOwner
 * (constructed from an IPath) instead of the anonymous working copy owner.
 */
public class ContentAssistInExtFilesCompilationUnitDocumentProviderPatch extends AbstractPatch 
{
	@Override
	protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException 
	{
		for(Object m : wovenClass.methods)
		{
			if(((MethodNode)m).name.equals("createFakeCompiltationUnit") && 
					((MethodNode)m).desc.equals("(Lorg/eclipse/ui/IURIEditorInput;)Lorg/eclipse/wst/jsdt/core/IJavaScriptUnit;"))
			{
				// Only the first method matching both name and descriptor is patched, and its
				// result is returned directly.
				return patchCreateFakeCompilationUnitMethod((MethodNode)m);
			}
		}
		// If no method has that name and descriptor, the class is left unchanged.
		return false;
		
	}

	private boolean patchCreateFakeCompilationUnitMethod(MethodNode m) throws PartiallyAppliedPatchException 
	{
		AbstractInsnNode node = m.instructions.getFirst();
		// The search starts past the first ARETURN, so a NEW earlier in the method is never
		// touched. With no ARETURN, the second loop starts at null and false is returned.
		while(node != null && node.getOpcode() != Opcodes.ARETURN)
		{
			node = node.getNext();
		} 
		while(node != null && node.getOpcode() != Opcodes.NEW)
		{
			node = node.getNext();
		}
		// The TypeInsnNode cast is valid because the loop stopped on a NEW.
		if(node == null || !"org/eclipse/wst/jsdt/internal/ui/javaeditor/CompilationUnitDocumentProvider$3".equals(((TypeInsnNode)node).desc))
		{
			return false;
		}
		((TypeInsnNode) node).desc = "org/eclipse/wst/jsdt/internal/ui/javaeditor/ExtFileWorkingCopyOwner";
		
		// The NEW descriptor has already changed at this point, so every later mismatch throws
		// instead of returning false.
		node = node.getNext();
		if (node.getOpcode() != Opcodes.DUP)
		{
			throw new PartiallyAppliedPatchException();
		}
		
		node = node.getNext();
		if (node.getOpcode() != Opcodes.ALOAD)
		{
			throw new PartiallyAppliedPatchException();
		}
		
		if (((VarInsnNode)node).var != 0)
		{
			throw new PartiallyAppliedPatchException();
		}
		//remove ALOAD 0 (this)
		node = node.getNext();
		// node already points past ALOAD 0, so removing its predecessor deletes the ALOAD 0
		// without losing the walk position.
		m.instructions.remove(node.getPrevious());
		
		
		// Skips the one instruction that followed ALOAD 0 and expects the constructor call right
		// after it. With ALOAD 0 gone, that instruction's value becomes the only constructor
		// argument.
		node = node.getNext();
		if (node.getOpcode() != Opcodes.INVOKESPECIAL)
		{
			throw new PartiallyAppliedPatchException();
		}
		MethodInsnNode mn = (MethodInsnNode)node;
		// Owner and descriptor both change to match the retargeted NEW, so the call becomes
		// ExtFileWorkingCopyOwner(IPath).
		mn.owner = "org/eclipse/wst/jsdt/internal/ui/javaeditor/ExtFileWorkingCopyOwner";
		mn.desc = "(Lorg/eclipse/core/runtime/IPath;)V";		
		return true;
	}

}

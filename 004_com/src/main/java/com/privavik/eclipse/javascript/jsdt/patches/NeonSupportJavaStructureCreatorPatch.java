/*
 * On Neon JSDT, redirects the createAST call inside createStructureComparator to createEsprimaAST,
 * the name under which the parser patch keeps the original method. Returns false when the method
 * or the call cannot be found. Other versions are left untouched.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import com.privavik.eclipse.javascript.jsdt.JSDTCorePlugin;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class NeonSupportJavaStructureCreatorPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {
		if (!JSDTCorePlugin.isNeonJSDT()) {
			return true;
		}
		
		MethodNode mn = findMethod(wovenClass, "createStructureComparator", "(Ljava/lang/Object;[CLorg/eclipse/jface/text/IDocument;Lorg/eclipse/compare/ISharedDocumentAdapter;Lorg/eclipse/core/runtime/IProgressMonitor;)Lorg/eclipse/compare/structuremergeviewer/IStructureComparator;");
		if (mn == null)
			return false;
		
		// Scans backward from the last instruction, so only the final call named createAST is
		// renamed. Owner and descriptor are not checked.
		AbstractInsnNode last = mn.instructions.getLast();
		while (last != null) {
			if (last instanceof MethodInsnNode && ((MethodInsnNode)last).name.equals("createAST")) {
				break;
			}
			last = last.getPrevious();
		}
		if (last == null)
			return false;
		
		((MethodInsnNode)last).name = "createEsprimaAST";
		return true;
	}

}

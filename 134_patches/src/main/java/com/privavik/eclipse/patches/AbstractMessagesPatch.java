package com.privavik.eclipse.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

/**
 * This is a base class for implementing simple messages patcher
 * which allows to quickly implement an extension-based method for
 * overriding string messages. Just extend this class and return
 * an array containing pairs of fields to replace with their values.
 * The way this patcher works is it searches for the static initializer
 * in a class and then populates the fields set in that initializer
 * to new values.
 */
public abstract class AbstractMessagesPatch extends AbstractClassPatch {
	/**
	 * Only classes that have a static initializer are patched. Returning false leaves the class
	 * unchanged.
	 */
	protected final boolean weave(ClassNode wovenClass) {
		MethodNode mn = findMethod(wovenClass, "<clinit>", "()V");
		if(mn == null) {
			return false;
		}

		// Inserted before the initializer's return, so these values overwrite whatever the
		// initializer assigned earlier.
		return insertBeforeReturn(mn.instructions, generatePatch(wovenClass));
		
	}

	private InsnList generatePatch(ClassNode wovenClass) {
		MethodNode node = new MethodNode();
		String[] replacements = getReplacements();
		// Reads name/value pairs. For an odd length, the trailing name is skipped. Length 5 visits
		// i=0 and i=2 only.
		for(int i = 0; i < replacements.length - 1; i+=2) {
			// PUSHES value into the stack from LDC pool 
			node.visitLdcInsn(replacements[i+1]);
			
			// SETS static field (themselves are populated from LDC pool)
			node.visitFieldInsn(Opcodes.PUTSTATIC, wovenClass.name, replacements[i], "Ljava/lang/String;");
			
			// adds static public field
			if(findField(wovenClass, replacements[i]) == null) {
				// Declares the field when it is missing, so the PUTSTATIC above has a target.
				wovenClass.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, replacements[i], "Ljava/lang/String;", null, null);
			}
		}

		return node.instructions;
	}
	
	/**
	 * Returns an array of string constants to replace, such as:
	 * public static String Nls_AddPath; -> public static String Nls_AddPath = "Add Path..";
 	 *
	 * @return pairs of field names followed by their new values
	 */
	protected abstract String[] getReplacements(); 
}

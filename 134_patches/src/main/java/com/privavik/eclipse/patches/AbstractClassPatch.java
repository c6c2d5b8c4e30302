/*
 * Base for bytecode patches applied while OSGi weaves a class. The class bytes are parsed into an
 * ASM tree and handed to the subclass's weave(ClassNode). The tree is written back into the woven
 * class only when that call returns true. During writing, common superclasses are resolved through
 * a subclass hook, then by loading classes. The other helpers find and edit methods, fields and
 * instruction lists.
 */
package com.privavik.eclipse.patches;

import java.util.Iterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.Bundle;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * A base class for a set of handy methods for manipulating ASM AST of classes.
 */
public abstract class AbstractClassPatch implements IWeavingExtension {
	
	protected static enum OS {WIN, MAC, LINUX, UNKNOWN};
	/**
	 * Set once by the static block from the osgi.os property; a missing or unrecognized value,
	 * e.g. "solaris", maps to UNKNOWN.
	 */
	protected static OS CUR_OS;
	
	static {
		String osStr = System.getProperty("osgi.os");
		if("win32".equals(osStr)) {
			CUR_OS = OS.WIN;
		}
		else if("linux".equals(osStr)) {
			CUR_OS = OS.LINUX;
		}
		else if("macosx".equals(osStr)) {
			CUR_OS = OS.MAC;
		}
		else {
			CUR_OS = OS.UNKNOWN;
		}
	}
	
	/**
	 * Both flags make ASM recompute stack sizes and stack map frames, so patches can insert
	 * instructions without adjusting them; computing frames is what calls getCommonSuperClass
	 * below.
	 */
	protected int getClassWriterFlags(ClassNode wovenClass) {
		return ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES;
	}
	
	public final boolean weave(WovenClass wovenClass) throws PartiallyAppliedPatchException {
		final byte[] bytes = wovenClass.getBytes();
		Bundle b = wovenClass.getBundleWiring() != null ? wovenClass.getBundleWiring().getBundle() : null;
		ClassReader cr = new ClassReader(bytes);
		ClassNode classNode = new ClassNode();
		cr.accept(classNode, 0);
		// Returning false leaves the woven class's bytes untouched.
		if(!weave(classNode)) {
			return false;
		}
		
		final String clsName = wovenClass.getClassName().replace('.', '/');
		// Passing the reader lets ASM reuse its constant pool.
		ClassWriter cw = new ClassWriter(cr, getClassWriterFlags(classNode)) {
			@Override
			protected String getCommonSuperClass(final String type1, final String type2) {
				String t1 = type1;
				// The class being woven is replaced by its superclass instead of being loaded by
				// name.
				if(t1.equals(clsName)) {
					t1 = classNode.superName;
				}
				
				String t2 = type2;
				if(t2.equals(clsName)) {
					t2 = classNode.superName;
				}
				
				if(t1.equals("java/lang/Object") || t2.equals("java/lang/Object")) {
					return "java/lang/Object";
				}
			    // Subclasses may answer through the hook; null falls through to class loading.
			    String commonCls = AbstractClassPatch.this.getCommonSuperClass(t1, t2);
			    if(commonCls != null) {
			    	return commonCls;
			    }
			    
			    Class<?> c = null, d = null;
			    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			    try {
			    	// try the woven class's bundle first, then fall back to the context class loader
					if(b != null) try {
						c = b.loadClass(t1.replace('/', '.'));
						d = b.loadClass(t2.replace('/', '.'));
					}
					catch(Exception ex) {
						// ignore
					}
					if(c == null) {
						c = Class.forName(t1.replace('/', '.'), false, classLoader);
					}
					if(d == null) {
						d = Class.forName(t2.replace('/', '.'), false, classLoader);
					}
			    } 
			    catch (Exception e) {
			    	PatchesPlugin.log("Cannot find a common class for {0} and {1}", t1, t2);
			      throw new RuntimeException(e);
			    }

			    if (c.isAssignableFrom(d)) {
			    	return t1;
			    }
			    if (d.isAssignableFrom(c)) {
			    	return t2;
			    }
			    if (c.isInterface() || d.isInterface()) {
			    	return "java/lang/Object";
			    } 
			    else {
			    	// When both are classes and neither extends the other, superclasses of the
			    	// first are walked until one is assignable from the second, e.g. ArrayList and
			    	// LinkedList meet at AbstractList.
			    	do {
			    		c = c.getSuperclass();
			    	} while (!c.isAssignableFrom(d));
			    	return c.getName().replace('.', '/');
			    }
			}
		};
		classNode.accept(cw);
		wovenClass.setBytes(cw.toByteArray());
		
		return true;
	}
	
	protected abstract boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException;
	
	protected String getCommonSuperClass(String type1, String type2) {
		return null;
	}
	
	/**
	 * Scans backwards from the last instruction and patches only the first match: a RETURN gets
	 * the patch right before it, and an ARETURN preceded by ALOAD gets it before that load, so for
	 * "ALOAD 1; ARETURN" the patch runs before the value is pushed. Returns false if neither form
	 * occurs.
	 */
	protected boolean insertBeforeReturn(InsnList method, InsnList patch) {
		AbstractInsnNode ret = method.getLast(); 
		do {
			if(ret.getOpcode() == Opcodes.RETURN) {
				method.insertBefore(ret, patch);
				return true;
			}
			else if(ret.getOpcode() == Opcodes.ARETURN && ret.getPrevious().getOpcode() == Opcodes.ALOAD) {
				method.insertBefore(ret.getPrevious(), patch);
				return true;
			}
		} while((ret = ret.getPrevious()) != null);
		return false;
	}
	
	protected boolean removeMethod(ClassNode wovenClass, String name, String descr) {
		MethodNode mn = findMethod(wovenClass, name, descr);
		if(mn != null) {
			wovenClass.methods.remove(mn);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first method with the name; a null descriptor matches any overload.
	 */
	protected MethodNode findMethod(ClassNode wovenClass, String name, String descr) {
		for(Object o : wovenClass.methods) {
			MethodNode mn = (MethodNode)o;
			if(mn.name.equals(name)) {
				if(descr == null || descr.equals(mn.desc)) {
					return mn;
				}
			}
		}
		return null;
	}
	
	protected FieldNode findField(ClassNode wovenClass, String name) {
		for(Object o : wovenClass.fields) {
			FieldNode fn = (FieldNode)o;
			if(fn.name.equals(name)) {
				return fn;
			}
		}
		return null;
	}
	
	/**
	 * Appends a fresh label and a line entry bound to it, so instructions added afterwards report
	 * that source line.
	 */
	public static void addLineNr(InsnList list, int line) {
		LabelNode ln = new LabelNode();
		list.add(ln);
		list.add(new LineNumberNode(line, ln));
	}
}

package com.privavik.eclipse.theming.core;

import com.privavik.eclipse.patches.IWeavingExtension;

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
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * This is a base class for modifying existing Eclipse classes using ASM to
 * weave code into their structure
 */
public abstract class AbstractWeaverExtension implements IWeavingExtension {

	/**
	 * Values come from the "osgi.os" property, which is read once when the class loads.
	 */
	protected enum OS {
		WIN, MAC, LINUX, UNKNOWN;
	}

	protected static OS CUR_OS;

	static {
		String osStr = System.getProperty("osgi.os"); //$NON-NLS-1$
		// Only "win32", "linux" and "macosx" are recognised; a missing or other value becomes
		// UNKNOWN.
		if ("win32".equals(osStr))
			CUR_OS = OS.WIN;
		else if ("linux".equals(osStr))
			CUR_OS = OS.LINUX;
		else if ("macosx".equals(osStr))
			CUR_OS = OS.MAC;
		else
			CUR_OS = OS.UNKNOWN;
	}

	/**
	 * Override this method to add additional flags to class writer
	 */
	protected int getClassWriterFlags(ClassNode wovenClass) {
		// COMPUTE_FRAMES recalculates stack map frames after weaving, and it calls
		// getCommonSuperClass below.
		return ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS;
	}

	@Override
	public final boolean weave(WovenClass wovenClass) {

		byte[] bytes = wovenClass.getBytes();
		ClassReader cr = new ClassReader(bytes);
		ClassNode classNode = new ClassNode();
		cr.accept(classNode, 0);

		weave(classNode);

		// Passing the reader lets ASM reuse the original constant pool.
		ClassWriter cw = new ClassWriter(cr, getClassWriterFlags(classNode)) {
			// The default ASM lookup uses the writer's own class loader, so it is replaced by a
			// hook plus a lookup through the context loader.
			protected String getCommonSuperClass(String type1, String type2) {
				if (type1.equals("java/lang/Object") || type2.equals("java/lang/Object")) { //$NON-NLS-1$ //$NON-NLS-2$
					return "java/lang/Object"; //$NON-NLS-1$
				}
				String commonCls = AbstractWeaverExtension.this.getCommonSuperClass(type1, type2);
				if (commonCls != null) {
					return commonCls;
				}
				// load both classes through the context class loader and walk up the hierarchy
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				Class<?> c, d;
				try {
					// Passing false loads the class without running its static initialiser.
					c = Class.forName(type1.replace('/', '.'), false, classLoader);
					d = Class.forName(type2.replace('/', '.'), false, classLoader);
				} catch (Exception e) {
					// Failing to resolve either type aborts the whole weave with a
					// RuntimeException.
					ThemingCorePlugin.getDefault().log("Cannot find a common class for {0} and {1}", type1, type2); //$NON-NLS-1$
					throw new RuntimeException(e);
				}

				if (c.isAssignableFrom(d)) {
					return type1;
				}
				if (d.isAssignableFrom(c)) {
					return type2;
				}
				if (c.isInterface() || d.isInterface()) {
					return "java/lang/Object"; //$NON-NLS-1$
				} else {
					// This loop always ends, because java/lang/Object is assignable from every
					// class.
					do {
						c = c.getSuperclass();
					} while (!c.isAssignableFrom(d));
					return c.getName().replace('.', '/');
				}
			}
		};
		classNode.accept(cw);

		wovenClass.setBytes(cw.toByteArray());
		// The woven code names classes (SWT's, for one) that the woven class's bundle need not
		// import: org.eclipse.jface.text.rules.Token now lives in org.eclipse.text, which has no SWT.
		wovenClass.getDynamicImports().add("*"); //$NON-NLS-1$
		return true;
	}

	/**
	 * Scanning backwards, only the last plain RETURN (the void return) gets the patch. Earlier
	 * returns and value returns such as IRETURN are untouched, and nothing is inserted if there is
	 * no RETURN. ASM moves the nodes out of patch, leaving it empty. The method list must not be
	 * empty.
	 */
	protected void insertBeforeReturn(InsnList method, InsnList patch) {
		AbstractInsnNode ret = method.getLast();
		do {
			if (ret.getOpcode() == Opcodes.RETURN) {
				method.insertBefore(ret, patch);
				break;
			}
		} while ((ret = ret.getPrevious()) != null);
	}
	
	/**
	 * Override to return common class for a known set of classes, return null to fall back to generic class checks
	 */
	protected String getCommonSuperClass(String type1, String type2) {
		return null;
	}

	protected abstract void weave(ClassNode wovenClass);

	/**
	 * Inserts a LineNumber for debug information purposes.
	 */
	public static void addLineNr(InsnList list, int line) {
		LabelNode ln = new LabelNode();
		list.add(ln);
		list.add(new LineNumberNode(line, ln));
	}

	protected boolean removeMethod(ClassNode wovenClass, String name, String descr) {
		MethodNode mn = findMethod(wovenClass, name, descr);
		if (mn != null) {
			wovenClass.methods.remove(mn);
			return true;
		}
		return false;
	}

	protected MethodNode findMethod(ClassNode wovenClass, String name, String descr) {
		for (Object o : wovenClass.methods) {
			MethodNode mn = (MethodNode) o;
			if (mn.name.equals(name)) {
				// A null descriptor matches the first member with that name, whatever its
				// signature.
				if (descr == null || descr.equals(mn.desc)) {
					return mn;
				}
			}
		}
		return null;
	}

	protected FieldNode findField(ClassNode wovenClass, String name, String descr) {
		for (Object o : wovenClass.fields) {
			FieldNode fn = (FieldNode) o;
			if (fn.name.equals(name)) {
				if (descr == null || descr.equals(fn.desc)) {
					return fn;
				}
			}
		}
		return null;
	}
}

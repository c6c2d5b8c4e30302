package com.privavik.eclipse.code.core.patches;

import com.privavik.eclipse.code.patches.IWeavingExtension;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * Base of this plug-in's class weavers: reads the woven class into a tree, lets the subclass change
 * it, and writes it back with frames recomputed.
 */
public abstract class AbstractWeaverExtension implements IWeavingExtension {

	@Override
	public final boolean weave(WovenClass wovenClass) {
		ClassReader reader = new ClassReader(wovenClass.getBytes());
		ClassNode classNode = new ClassNode();
		reader.accept(classNode, 0);
		weave(classNode);
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES) {
			@Override
			protected String getCommonSuperClass(String type1, String type2) {
				if ("java/lang/Object".equals(type1) || "java/lang/Object".equals(type2)) {
					return "java/lang/Object";
				}
				String common = AbstractWeaverExtension.this.getCommonSuperClass(type1, type2);
				if (common != null) {
					return common;
				}
				ClassLoader loader = wovenClass.getBundleWiring() != null
						? wovenClass.getBundleWiring().getClassLoader()
						: Thread.currentThread().getContextClassLoader();
				Class<?> c;
				Class<?> d;
				try {
					c = Class.forName(type1.replace('/', '.'), false, loader);
					d = Class.forName(type2.replace('/', '.'), false, loader);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				if (c.isAssignableFrom(d)) {
					return type1;
				}
				if (d.isAssignableFrom(c)) {
					return type2;
				}
				if (c.isInterface() || d.isInterface()) {
					return "java/lang/Object";
				}
				do {
					c = c.getSuperclass();
				} while (!c.isAssignableFrom(d));
				return c.getName().replace('.', '/');
			}
		};
		classNode.accept(writer);
		wovenClass.setBytes(writer.toByteArray());
		return true;
	}

	protected abstract void weave(ClassNode wovenClass);

	/**
	 * Returns null to let the class loaders decide.
	 */
	protected String getCommonSuperClass(String type1, String type2) {
		return null;
	}

	protected MethodNode findMethod(ClassNode wovenClass, String name, String desc) {
		for (MethodNode m : wovenClass.methods) {
			if (m.name.equals(name) && (desc == null || desc.equals(m.desc))) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Returns true when the method was found and removed.
	 */
	protected boolean removeMethod(ClassNode wovenClass, String name, String desc) {
		MethodNode m = findMethod(wovenClass, name, desc);
		return m != null && wovenClass.methods.remove(m);
	}

	protected FieldNode findField(ClassNode wovenClass, String name, String desc) {
		for (FieldNode f : wovenClass.fields) {
			if (f.name.equals(name) && (desc == null || desc.equals(f.desc))) {
				return f;
			}
		}
		return null;
	}
}

package com.privavik.eclipse.codetogether.patches;

import com.privavik.eclipse.code.patches.IWeavingExtension;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * A class weaver (registered as a class-weaver of com.privavik.eclipse.code.patches) whose subclass
 * changes the class node in place: the class is always written back, with frames computed through
 * the woven bundle's class loader.
 */
public abstract class AbstractWeaverExtension implements IWeavingExtension {

	@Override
	public final boolean weave(WovenClass wovenClass) {
		ClassReader reader = new ClassReader(wovenClass.getBytes());
		ClassNode classNode = new ClassNode();
		reader.accept(classNode, 0);
		weave(classNode);
		ClassLoader loader = wovenClass.getBundleWiring().getClassLoader();
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES) {
			@Override
			protected ClassLoader getClassLoader() {
				return loader;
			}
		};
		classNode.accept(writer);
		wovenClass.setBytes(writer.toByteArray());
		return true;
	}

	protected abstract void weave(ClassNode classToBeWoven);

	protected MethodNode findMethod(ClassNode classNode, String name, String descriptor) {
		for (MethodNode method : classNode.methods)
			if (method.name.equals(name) && method.desc.equals(descriptor))
				return method;
		return null;
	}
}

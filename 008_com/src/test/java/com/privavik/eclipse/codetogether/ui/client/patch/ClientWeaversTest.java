package com.privavik.eclipse.codetogether.ui.client.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.runtime.Path;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/** The client's weavers on the platform classes that their plugin.xml entries name. */
public class ClientWeaversTest {

	private static final String READ_DESCRIPTION = "(Lorg/eclipse/core/internal/resources/File;)Lorg/eclipse/core/runtime/content/IContentDescription;";

	private static ClassNode load(String className) throws Exception {
		try (InputStream in = ClientWeaversTest.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
			ClassNode node = new ClassNode();
			new ClassReader(in.readAllBytes()).accept(node, 0);
			return node;
		}
	}

	private static int count(ClassNode node, String name, String desc) {
		int n = 0;
		for (MethodNode m : node.methods)
			if (m.name.equals(name) && (desc == null || m.desc.equals(desc)))
				n++;
		return n;
	}

	/** Writes the woven class as the weaving hook does (frames recomputed); broken code fails here. */
	private static void write(ClassNode node) {
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES) {
			@Override
			protected String getCommonSuperClass(String type1, String type2) {
				return "java/lang/Object";
			}
		};
		node.accept(writer);
		assertTrue(writer.toByteArray().length > 0);
	}

	@Test
	public void contentDescriptionManagerKeepsTheOriginalAndWeavesOnce() throws Exception {
		ClassNode node = load("org.eclipse.core.internal.resources.ContentDescriptionManager");
		ContentDescriptionManagerWeaver weaver = new ContentDescriptionManagerWeaver();

		assertTrue(weaver.weave(node));
		assertEquals(1, count(node, "readDescription", READ_DESCRIPTION));
		assertEquals(1, count(node, "_readDescription", READ_DESCRIPTION));
		write(node);

		assertFalse("a woven class is left alone", weaver.weave(node));
		assertEquals(1, count(node, "readDescription", READ_DESCRIPTION));
	}

	@Test
	public void fileWithoutSchemeGoesToTheOriginal() throws Exception {
		// a manager whose own readDescription answers null, woven as the hook weaves it
		ClassWriter plain = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		plain.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "org/eclipse/core/internal/resources/ContentDescriptionManager", null,
				"java/lang/Object", null);
		MethodVisitor init = plain.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		init.visitVarInsn(Opcodes.ALOAD, 0);
		init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
		init.visitInsn(Opcodes.RETURN);
		init.visitMaxs(0, 0);
		MethodVisitor read = plain.visitMethod(Opcodes.ACC_PRIVATE, "readDescription", READ_DESCRIPTION, null, null);
		read.visitInsn(Opcodes.ACONST_NULL);
		read.visitInsn(Opcodes.ARETURN);
		read.visitMaxs(0, 0);
		ClassNode node = new ClassNode();
		new ClassReader(plain.toByteArray()).accept(node, 0);
		assertTrue(new ContentDescriptionManagerWeaver().weave(node));
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES) {
			@Override
			protected String getCommonSuperClass(String type1, String type2) {
				return "java/lang/Object";
			}
		};
		node.accept(writer);
		byte[] woven = writer.toByteArray();
		Class<?> manager = new ClassLoader(getClass().getClassLoader()) {
			Class<?> define() {
				return defineClass(null, woven, 0, woven.length);
			}
		}.define();
		Method readDescription = manager.getDeclaredMethod("readDescription", File.class);
		readDescription.setAccessible(true);

		// a linked file whose path variable is not defined
		File file = new File(new Path("/p/a.txt"), null) {
			@Override
			public URI getLocationURI() {
				return URI.create("NOVAR/a.txt");
			}
		};
		assertNull(readDescription.invoke(manager.getDeclaredConstructor().newInstance(), file));
	}

	@Test
	public void contentAssistAdapterGetsTheClientPopupChoice() throws Exception {
		ClassNode node = load("org.eclipse.jface.text.contentassist.ContentAssistSubjectControlAdapter");
		int before = count(node, "createCompletionProposalPopup", null);

		assertTrue(new ContentAssistSubjectControlAdapterWeaver().weave(node));
		assertEquals(before, count(node, "createCompletionProposalPopup", null));
		write(node);
	}

	@Test
	public void weaverWithoutItsTargetMethodChangesNothing() throws Exception {
		ClassNode node = load("java.lang.Object");
		int methods = node.methods.size();
		new ContentDescriptionManagerWeaver().weave(node);
		assertEquals(methods, node.methods.size());
		assertNotNull(node.name);
	}
}

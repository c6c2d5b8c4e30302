package com.privavik.eclipse.javascript.tern.bridge.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.eclipse.wst.jsdt.core.IType;
import org.junit.Test;

import tern.server.protocol.IJSONObjectHelper;

/**
 * The type hierarchy that the bridge builds from Tern's answer: a type, the types enclosing it, and their members.
 */
public class TypeHierarchyTest {

	/** Reads nothing: every property is absent, as in a node Tern sent without it. */
	private static final IJSONObjectHelper EMPTY = (IJSONObjectHelper) Proxy.newProxyInstance(
			IJSONObjectHelper.class.getClassLoader(), new Class<?>[] { IJSONObjectHelper.class },
			(proxy, method, args) -> method.getReturnType() == boolean.class ? args[2] : null);

	private static SourceType type(SourceType parent) {
		return new SourceType(new TernFileContext("a.js", ""), EMPTY, new HashMap<String, Object>(), parent, null);
	}

	@Test
	public void theSuperclassesOfATypeAreTheTypesAboveItUpToTheRoot() {
		SourceType root = type(null);
		SourceType middle = type(root);
		SourceType focus = type(middle);
		TypeHierarchy hierarchy = new TypeHierarchy(focus);

		assertArrayEquals(new IType[] { middle, root }, hierarchy.getAllSuperclasses(focus));
		assertArrayEquals(new IType[] { root }, hierarchy.getAllSuperclasses(middle));
		assertEquals(0, hierarchy.getAllSuperclasses(root).length);
	}

	@Test
	public void aTypeWithoutPropertiesHasNoFieldsAndNoFunctions() throws Exception {
		SourceType type = type(null);
		assertEquals(0, type.getFields().length);
		assertEquals(0, type.getFunctions().length);
	}
}

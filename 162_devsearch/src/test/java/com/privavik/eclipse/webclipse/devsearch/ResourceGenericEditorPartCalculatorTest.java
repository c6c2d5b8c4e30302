package com.privavik.eclipse.webclipse.devsearch;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.ResourceGenericEditorPartCalculator;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

/** The resource of a search started in an editor comes from the editor's input, unless one is set already. */
public class ResourceGenericEditorPartCalculatorTest {

	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(ResourceGenericEditorPartCalculatorTest.class.getClassLoader(),
				new Class<?>[] { type }, h));
	}

	private static IDevSearchContext context(Object part, IResource resource) {
		return proxy(IDevSearchContext.class, (p, m, a) -> m.getName().equals("getPart") ? part
				: m.getName().equals("getResource") ? resource : null);
	}

	@Test
	public void resourceComesFromTheEditorInputOnlyWhenNoneIsSet() {
		IResource file = proxy(IResource.class, (p, m, a) -> null);
		IEditorInput input = proxy(IEditorInput.class, (p, m, a) -> m.getName().equals("getAdapter") && a[0] == IResource.class ? file : null);
		IEditorPart editor = proxy(IEditorPart.class, (p, m, a) -> m.getName().equals("getEditorInput") ? input : null);
		ResourceGenericEditorPartCalculator calculator = new ResourceGenericEditorPartCalculator();

		Map<String, Object> props = calculator.calculateProperties(context(editor, null));
		assertSame(file, props.get("resource"));
		assertNull(calculator.calculateProperties(context(editor, file)));
		assertNull(calculator.calculateProperties(context(proxy(IViewPart.class, (p, m, a) -> null), null)));
	}
}

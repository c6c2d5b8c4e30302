package com.privavik.eclipse.rest.jaxrs.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.jdt.core.IMember;
import org.junit.Test;

import com.privavik.eclipse.rest.jaxrs.model.IJaxRsModelElement;
import com.privavik.eclipse.rest.model.IRestModelElement;

/**
 * Only JAX-RS elements that stand on a Java member can be opened in the Java editor.
 */
public class JaxRsModelUIProviderTest {

	private static <T> T proxy(Class<T> type, Object jdtModel) {
		return type.cast(Proxy.newProxyInstance(JaxRsModelUIProviderTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("getJdtModel") ? jdtModel : null));
	}

	@Test
	public void opensSourceOnlyOfJaxRsElementsWithAJavaMember() {
		JaxRsModelUIProvider provider = new JaxRsModelUIProvider();
		IMember member = proxy(IMember.class, null);

		assertTrue(provider.canOpenSource(proxy(IJaxRsModelElement.class, member)));
		assertFalse(provider.canOpenSource(proxy(IJaxRsModelElement.class, null)));
		assertFalse(provider.canOpenSource(proxy(IRestModelElement.class, null)));
	}
}

package com.privavik.eclipse.springframework.resolver;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DefaultSchemaResolverTest {

	private final DefaultSchemaResolver resolver = new DefaultSchemaResolver();

	@Test
	public void aLookupWithASystemIdIsLeftToOtherResolvers() {
		assertNull(resolver.resolve(null, null, "http://www.springframework.org/schema/beans",
				"http://www.springframework.org/schema/beans/spring-beans-2.5.xsd"));
	}

	@Test
	public void namespacesOtherThanBeansAndToolAreNotResolved() {
		assertNull(resolver.resolve(null, "file:/schemas/spring-aop-2.0.xsd", " http://www.springframework.org/schema/aop ", null));
	}

	@Test
	public void aLookupWithNeitherIdIsLeftToOtherResolvers() {
		assertNull(resolver.resolve(null, null, null, null));
	}
}

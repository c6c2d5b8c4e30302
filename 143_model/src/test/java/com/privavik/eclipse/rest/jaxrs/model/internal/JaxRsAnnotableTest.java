package com.privavik.eclipse.rest.jaxrs.model.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMemberValuePair;
import org.junit.Test;

/**
 * Reads JAX-RS annotations the way the model reads a resource class's @Path and @ApplicationPath,
 * from JDT annotations as the Java model gives them.
 */
public class JaxRsAnnotableTest {

	private static IMemberValuePair pair(String name, Object value, int kind) {
		return (IMemberValuePair) Proxy.newProxyInstance(JaxRsAnnotableTest.class.getClassLoader(),
				new Class<?>[] { IMemberValuePair.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getMemberName": return name;
					case "getValue": return value;
					case "getValueKind": return kind;
					default: return null;
					}
				});
	}

	private static IAnnotation annotation(String name, IMemberValuePair... pairs) {
		return (IAnnotation) Proxy.newProxyInstance(JaxRsAnnotableTest.class.getClassLoader(),
				new Class<?>[] { IAnnotation.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getElementName": return name;
					case "getMemberValuePairs": return pairs;
					case "hashCode": return System.identityHashCode(p);
					case "equals": return p == a[0];
					default: return null;
					}
				});
	}

	private static <T extends IAnnotatable> T annotated(Class<T> type, IAnnotation... annotations) {
		return type.cast(Proxy.newProxyInstance(JaxRsAnnotableTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getAnnotations": return annotations;
					case "hashCode": return System.identityHashCode(p);
					case "equals": return p == a[0];
					case "toString": return "element";
					default: return null;
					}
				}));
	}

	@Test
	public void readsPathAndApplicationPathValues() {
		JaxRsAnnotable resource = new JaxRsAnnotable(annotated(IAnnotatable.class,
				annotation("Path", pair("value", "/books", IMemberValuePair.K_STRING)),
				annotation("javax.ws.rs.ApplicationPath", pair("value", "api", IMemberValuePair.K_STRING))));

		assertTrue(resource.hasAnnotation("javax.ws.rs", "Path"));
		assertEquals("/books", resource.getAnnotation("javax.ws.rs", "Path").getValue());
		assertEquals("api", resource.getAnnotationValue("javax.ws.rs", "ApplicationPath"));
		assertFalse(resource.hasAnnotation("javax.ws.rs", "GET"));
		assertNull(resource.getAnnotationValue("javax.ws.rs", "GET"));
	}

	@Test
	public void givesArrayAndSingleValuesAsStringArrays() {
		JaxRsAnnotable method = new JaxRsAnnotable(annotated(IAnnotatable.class,
				annotation("Produces", pair("value", new Object[] { "application/json", "text/xml" },
						IMemberValuePair.K_STRING)),
				annotation("Consumes", pair("value", "text/plain", IMemberValuePair.K_STRING)),
				annotation("GET")));

		assertArrayEquals(new String[] { "application/json", "text/xml" },
				method.getAnnotationValues("javax.ws.rs", "Produces"));
		assertArrayEquals(new String[] { "text/plain" }, method.getAnnotationValues("javax.ws.rs", "Consumes"));
		// an annotation without arguments has no value
		assertNull(method.getAnnotation("javax.ws.rs", "GET").getValue());
	}

	@Test
	public void findsSubAnnotationsBySimpleOrQualifiedName() {
		IAnnotation form = annotation("Form", pair("value", new Object[] {
				annotation("Param", pair("field1", "value1", IMemberValuePair.K_STRING)),
				annotation("x.Param", pair("field2", "value2", IMemberValuePair.K_STRING)),
				annotation("Other") }, IMemberValuePair.K_ANNOTATION),
				pair("prefix", "p", IMemberValuePair.K_STRING));

		IJaxRsAnnotation[] params = new JaxRsAnnotation(form).getSubAnnotations("Param");

		assertEquals(2, params.length);
		assertEquals("value1", params[0].getValue("field1"));
		assertEquals("value2", params[1].getValue("field2"));
	}

	@Test
	public void staysFoundInASetAfterItsAnnotationsAreRead() {
		JaxRsAnnotable resource = new JaxRsAnnotable(annotated(IAnnotatable.class,
				annotation("Path", pair("value", "/books", IMemberValuePair.K_STRING))));
		Set<JaxRsAnnotable> seen = new HashSet<JaxRsAnnotable>();
		seen.add(resource);

		assertTrue(resource.hasAnnotation("javax.ws.rs", "Path"));
		assertTrue(seen.contains(resource));
	}

	@Test
	public void parameterWithoutParamAnnotationIsNotAParameter() {
		ILocalVariable plain = annotated(ILocalVariable.class,
				annotation("DefaultValue", pair("value", "1", IMemberValuePair.K_STRING)));

		assertNull(JaxRsMethodParameter.create(plain));
	}
}

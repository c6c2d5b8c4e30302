package com.privavik.eclipse.jsf.facelets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The rules by which the EL completion and the EL hyperlinks find the expression around the caret in a page region's text.
 */
public class ELTextTest {

	private static String elText(String text, int cursor) throws Exception {
		Method m = JSFELContentAssistProcessor.class.getDeclaredMethod("getELText", String.class, int.class);
		m.setAccessible(true);
		return (String) m.invoke(null, text, cursor);
	}

	private static Object expression(int globalOffset, String text, int cursor) throws Exception {
		Method m = ELHyperlinkDetector.class.getDeclaredMethod("getELExpression", int.class, String.class, int.class);
		m.setAccessible(true);
		return m.invoke(null, globalOffset, text, cursor);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void completionTakesTheOpenExpressionBeforeTheCaret() throws Exception {
		assertEquals("bean.na", elText("#{bean.na", 9));
		assertEquals("bean.", elText("<h:out value=\"${bean.", 21));
		assertEquals("", elText("#{", 2));
		assertEquals("b.", elText("#{a} #{b.", 9));
	}

	@Test
	public void noCompletionOutsideAnExpression() throws Exception {
		assertNull(elText("#{a}x", 5));
		assertNull(elText("plain text", 5));
		assertNull(elText("#{a}", 1));
	}

	@Test
	public void hyperlinkSpansTheExpressionAroundTheCaret() throws Exception {
		Object e = expression(100, "x #{a.b} y", 5);
		assertEquals("a.b", field(e, "text"));
		assertEquals(104, field(e, "startOffset"));
		assertEquals(107, field(e, "endOffset"));
		assertNull(expression(100, "x #{a.b y", 5));
		assertNull(expression(100, "x a.b} y", 5));
	}

	@Test
	public void noHyperlinkOnTextBetweenTwoExpressions() throws Exception {
		assertNull(expression(0, "#{a} x #{b}", 5));
	}
}

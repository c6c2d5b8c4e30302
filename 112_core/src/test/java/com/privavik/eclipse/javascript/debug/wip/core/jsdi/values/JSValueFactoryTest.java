package com.privavik.eclipse.javascript.debug.wip.core.jsdi.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.chromium.sdk.JsValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.NumberValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.StringValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.UndefinedValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.Value;
import org.junit.Test;

public class JSValueFactoryTest {

	private static JsValue value(JsValue.Type type, String text) {
		return new JsValue() {
			public Type getType() {
				return type;
			}

			public String getValueString() {
				return text;
			}
		};
	}

	@Test
	public void numbersPrintAsJavaScriptDoesAndUnparsableNumbersKeepTheirText() {
		Value three = JSValueFactory.wrap(null, value(JsValue.Type.TYPE_NUMBER, "3"));
		assertTrue(three instanceof NumberValue);
		assertEquals("3", three.valueString());
		assertEquals("2.5", JSValueFactory.wrap(null, value(JsValue.Type.TYPE_NUMBER, "2.5")).valueString());
		assertEquals("NaN", JSValueFactory.wrap(null, value(JsValue.Type.TYPE_NUMBER, "NaN")).valueString());
		Value odd = JSValueFactory.wrap(null, value(JsValue.Type.TYPE_NUMBER, "0x1g"));
		assertTrue(odd instanceof StringValue);
		assertEquals("0x1g", odd.valueString());
	}

	@Test
	public void wholeNumbersBeyondTheLongRangeKeepTheirDigits() {
		assertEquals("100000000000000000000", JSValueFactory.wrap(null, value(JsValue.Type.TYPE_NUMBER, "1e20")).valueString());
	}

	@Test
	public void missingValuesAreUndefinedAndObjectsShowTheirDescription() {
		assertTrue(JSValueFactory.wrap(null, null) instanceof UndefinedValue);
		assertEquals("null", JSValueFactory.wrap(null, value(JsValue.Type.TYPE_NULL, null)).valueString());
		assertEquals("false", JSValueFactory.wrap(null, value(JsValue.Type.TYPE_BOOLEAN, "false")).valueString());
		assertEquals("Object", JSValueFactory.wrap(null, value(JsValue.Type.TYPE_OBJECT, "Object")).valueString());
	}
}

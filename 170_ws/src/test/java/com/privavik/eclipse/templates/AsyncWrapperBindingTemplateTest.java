package com.privavik.eclipse.templates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The JAX-WS binding customization that the top-down web service job hands to wsimport: generated
 * from the plug-in's template with the options the wizard chose.
 */
public class AsyncWrapperBindingTemplateTest {

	private String generate(Map<String, Object> values) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream("170_ws/templates/AsyncWrapperBinding.vm"), "UTF-8")) {
			return VelocityEvaluationOperation.evaluate(in, values, "AsyncWrapperBinding.vm");
		}
	}

	@Test
	public void bindingCarriesTheChosenOptionsForTheWsdl() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("wsdlLocation", "file:/tmp/Calc.wsdl");
		values.put("enableAsyncMapping", true);
		String binding = generate(values);

		assertTrue(binding, binding.contains("wsdlLocation=\"file:/tmp/Calc.wsdl\""));
		assertTrue(binding, binding.contains("<enableAsyncMapping>true</enableAsyncMapping>"));
		assertFalse(binding, binding.contains("enableWrapperStyle"));

		values.remove("enableAsyncMapping");
		values.put("disableWrapperStyle", true);
		binding = generate(values);
		assertTrue(binding, binding.contains("<enableWrapperStyle>false</enableWrapperStyle>"));
		assertFalse(binding, binding.contains("enableAsyncMapping"));
	}

	@Test(expected = java.io.IOException.class)
	public void aBrokenTemplateIsAnError() throws Exception {
		VelocityEvaluationOperation.evaluate(new java.io.StringReader("#if($a) unclosed"), new HashMap(), "broken");
	}
}

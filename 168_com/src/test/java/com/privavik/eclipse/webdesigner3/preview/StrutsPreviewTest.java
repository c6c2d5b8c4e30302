package com.privavik.eclipse.webdesigner3.preview;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Document;
import org.junit.Test;

import com.privavik.eclipse.webdesigner3.preview.struts.StrutsButtonConverter;

/**
 * The preview of Struts and JSF pages: message keys become the bundle's text (or ???key??? when the bundle lacks
 * them), and a Struts button shows its value attribute before its body text.
 */
public class StrutsPreviewTest {

	private static WebDesignerJSPInfo info() {
		IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class }, (p, m, a) -> null);
		Properties struts = new Properties();
		struts.setProperty("button.save", "Save");
		Properties msgs = new Properties();
		msgs.setProperty("title", "Welcome");
		Map<String, Properties> jsf = new HashMap<String, Properties>();
		jsf.put("msgs", msgs);
		return new WebDesignerJSPInfo(file, new Document(""), "", jsf, struts);
	}

	@Test
	public void messageKeysAreTranslatedFromTheBundles() {
		WebDesignerJSPInfo info = info();
		assertEquals("Save", info.strutsTranslate("button.save"));
		assertEquals("???button.gone???", info.strutsTranslate("button.gone"));
		assertEquals("Welcome", info.jsfTranslate("#{msgs.title}"));
		assertEquals("???subtitle???", info.jsfTranslate("#{msgs.subtitle}"));
		assertEquals("#{other.title}", info.jsfTranslate("#{other.title}"));
	}

	@Test
	public void buttonValueAttributeWinsOverBodyAndKeysAreTranslated() {
		FuzzyXMLNode body = (FuzzyXMLNode) Proxy.newProxyInstance(FuzzyXMLNode.class.getClassLoader(),
				new Class<?>[] { FuzzyXMLNode.class }, (p, m, a) -> m.getName().equals("toXMLString") ? " Body " : null);
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		attrs.put("property", "save");
		attrs.put("titleKey", "button.save");
		String withBody = new StrutsButtonConverter("submit", "Submit").process(attrs, new FuzzyXMLNode[] { body }, info());
		assertEquals("<input type=\"submit\" property=\"save\" value=\"Body\" title=\"Save\">", withBody.replaceAll("</input>$", ""));
		attrs.put("value", "Go");
		String withValue = new StrutsButtonConverter("submit", "Submit").process(attrs, new FuzzyXMLNode[] { body }, info());
		assertEquals("<input type=\"submit\" property=\"save\" value=\"Go\" title=\"Save\">", withValue.replaceAll("</input>$", ""));
	}
}

/*
 * JSPInfo subclass that carries the edited file, its document and its message bundles, so tag
 * converters can resolve taglib prefixes and show translated text. strutsTranslate looks keys up
 * in the project's default Struts bundle. jsfTranslate parses "#{bundle.key}" values and looks
 * them up in the JSF bundles by bundle name. A key that is missing from a bundle comes back as
 * ???key???.
 */
package com.privavik.eclipse.webdesigner3.preview;

import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public class WebDesignerJSPInfo extends JSPInfo {

	/**
	 * The quoted braces are literal, so "#{msgs.title}" parses to bundle "msgs" and key "title";
	 * the first argument ends at the first dot.
	 */
	private static final MessageFormat JSF_LOCALIZATION_FORMAT = new MessageFormat("#'{'{0}.{1}'}'"); //$NON-NLS-1$

	private final Map jsfBundles;

	private final Properties strutsDefaultBundle;

	private IDocument document;

	private final IFile file;

	/**
	 * Create new instance of JSPInfo
	 */
	public WebDesignerJSPInfo(IFile file, IDocument document, String documentData, Map jsfBundles,
			Properties strutsDefaultBundle) {
		super(file.getProject(), document, documentData);
		this.document = document;
		this.file = file;
		this.jsfBundles = jsfBundles;
		this.strutsDefaultBundle = strutsDefaultBundle;
	}

	private Properties getJsfBundle(String name) {
		return (Properties) jsfBundles.get(name);
	}

	public String strutsTranslate(String key) {
		if (key == null) {
			return "";
		}
		// Without a default bundle, keys are shown as they are; a null key gives an empty string.
		if (strutsDefaultBundle == null) {
			return key;
		}
		String value = (String) strutsDefaultBundle.get(key);
		if (value == null) {
			return new StringBuffer("???").append(key).append("???").toString();
		} else {
			return value;
		}
	}

	public String jsfTranslate(String itemValue) {
		if (itemValue == null) {
			return "";
		}
		try {
			Object[] objects = JSF_LOCALIZATION_FORMAT.parse(itemValue);
			// A value that does not match the pattern, or whose bundle name is unknown, is
			// returned untouched.
			if (objects.length != 2) {
				return itemValue;
			} else {
				String bundleName = (String) objects[0];
				Properties bundle = getJsfBundle(bundleName);
				String key = (String) objects[1];
				if (bundle == null) {
					return itemValue;
				} else {
					String value = bundle.getProperty(key, new StringBuffer("???").append(key).append("???").toString());
					return value;
				}
			}
		} catch (ParseException e) {
			return itemValue;
		}
	}

	public String getTaglibUri(String taglib) {
		// The "jsp" prefix maps to the pseudo URI under which MEJSPPreviewConverter registers its
		// include and expression converters. Other prefixes are resolved by JSPDocumentTLDInfoUtil
		// against the project and document. The prefix must not be null.
		if (taglib.equals("jsp")) {
			return "JSP Standard"; //$NON-NLS-1$
		}
		String taglibURI = null;
		taglibURI = JSPDocumentTLDInfoUtil.getTLDURI(file.getProject(), document, taglib);
		return taglibURI;
	}

	public IFile getFile() {
		return file;
	}
}

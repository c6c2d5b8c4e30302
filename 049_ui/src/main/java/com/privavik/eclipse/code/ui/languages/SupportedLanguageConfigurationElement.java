/*
 * Presents one supported language to the Eclipse extension registry as a configuration element, so
 * it can be offered like a declared editor contribution. The registry reads values through
 * getAttribute: "name" is the language display name plus a fixed suffix, "id" comes from the
 * constructor, "class" is the editor class name, and every other name gives null.
 * createExecutableExtension then builds the editor bound to the language id. Structural queries
 * such as children, parent, extension and values answer null or empty, and the contributor is
 * built lazily and then kept.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.spi.RegistryContributor;

public class SupportedLanguageConfigurationElement implements
		IConfigurationElement {

	/**
	 * Appended to the language display name in getName, so it also ends the "name" attribute.
	 */
	private static final String EDITOR_LABEL_SUFFIX = " :: CodeMix";
	
	private SupportedLanguage language;
	private String id;
	/**
	 * Created on the first getContributor call and reused by later calls.
	 */
	private RegistryContributor contributor;
	
	public SupportedLanguageConfigurationElement(String id, SupportedLanguage language) {
		this.language = language;
		this.id = id;
	}
	
	/**
	 * propertyName is ignored. Each call returns a new editor set to the wrapped language's id,
	 * which matches the class name reported for the "class" attribute.
	 */
	public Object createExecutableExtension(String propertyName)
			throws CoreException {
		CodeEditor codeEditor = new CodeEditor();
		codeEditor.setLanguageId(language.getId());
		return codeEditor;
	}

	/**
	 * Only "name", "id" and "class" give a value. The other listed keys return null explicitly,
	 * the same as an unknown name, so callers treat them as absent.
	 */
	public String getAttribute(String name)
			throws InvalidRegistryObjectException {
		
		if ("name".equals(name)) {
			return getName();
		}
		if ("id".equals(name)) {
			return id;
		}
		if ("icon".equals(name)) {
			return null;
		}
		if ("command".equals(name)) {
			return null;
		}
		if ("launcher".equals(name)) {
			return null;
		}
		if ("contributorClass".equals(name)) {
			return null;
		}
		if ("matchingStrategy".equals(name)) {
			return null;
		}
		if ("class".equals(name)) {
			return CodeEditor.class.getName();
		}
		
		return null;
	}

	/**
	 * The locale is ignored, so every locale gets the unlocalized value.
	 */
	public String getAttribute(String attrName, String locale)
			throws InvalidRegistryObjectException {
		return getAttribute(attrName);
	}

	public String getAttributeAsIs(String name)
			throws InvalidRegistryObjectException {
		return getAttribute(name);
	}

	/**
	 * Returns an empty array even though getAttribute answers three names, so code that enumerates
	 * attribute names finds none.
	 */
	public String[] getAttributeNames() throws InvalidRegistryObjectException {
		return new String[0];
	}

	/**
	 * Returns null rather than an empty array, so callers that iterate must check for null first.
	 */
	public IConfigurationElement[] getChildren()
			throws InvalidRegistryObjectException {
		return null;
	}

	public IConfigurationElement[] getChildren(String name)
			throws InvalidRegistryObjectException {
		return null;
	}

	public IExtension getDeclaringExtension()
			throws InvalidRegistryObjectException {
		return null;
	}

	public String getName() throws InvalidRegistryObjectException {
		return language.displayName() + EDITOR_LABEL_SUFFIX;
	}

	public Object getParent() throws InvalidRegistryObjectException {
		return null;
	}

	public String getValue() throws InvalidRegistryObjectException {
		return null;
	}

	public String getValue(String locale) throws InvalidRegistryObjectException {
		return null;
	}

	public String getValueAsIs() throws InvalidRegistryObjectException {
		return null;
	}

	public String getNamespace() throws InvalidRegistryObjectException {
		return "com.privavik.eclipse.code.ui";
	}

	public String getNamespaceIdentifier()
			throws InvalidRegistryObjectException {
		return "com.privavik.eclipse.code.ui";
	}

	/**
	 * Uses the same namespace that getNamespace reports. The null host arguments describe a
	 * contributor that is not a fragment.
	 */
	public IContributor getContributor() throws InvalidRegistryObjectException {
		if (contributor == null)
			contributor = new RegistryContributor("com.privavik.eclipse.code.ui",
					"Code Editor",
					null,
					null);
		return contributor;
	}

	/**
	 * Always valid, so none of these methods throws InvalidRegistryObjectException.
	 */
	public boolean isValid() {
		return true;
	}

	public int getHandleId() {
		return 0;
	}
}

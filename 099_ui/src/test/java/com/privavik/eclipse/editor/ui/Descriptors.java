package com.privavik.eclipse.editor.ui;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.ui.SapphireEditor;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/** Descriptor files for the editor tests: a workspace file over a text, opened in an editor, and its model. */
public final class Descriptors {

	private Descriptors() {
	}

	/** A workspace file of that name holding the text. */
	public static IFile file(String name, String text) {
		return (IFile) Proxy.newProxyInstance(Descriptors.class.getClassLoader(), new Class<?>[] { IFile.class }, (proxy, m, args) -> {
			switch (m.getName()) {
			case "exists": return true;
			case "getName": return name;
			case "getFullPath": return new Path("/p/" + name);
			case "getContents": return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == args[0];
			case "toString": return name;
			default: throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	/** The editor with the file as its input, as the workbench hands it over. */
	public static <E extends SapphireEditor> E open(E editor, IFile file) throws Exception {
		Method setInput = EditorPart.class.getDeclaredMethod("setInput", IEditorInput.class);
		setInput.setAccessible(true);
		setInput.invoke(editor, new FileEditorInput(file));
		return editor;
	}

	/** The store of a model edited in a source page, over the text. */
	public static final class Store extends XmlResourceStore {
		private final String text;

		public Store(String text) {
			this.text = text;
			parse(text);
		}

		/** The text as the model has changed it. */
		public String text() {
			return serialize(text);
		}
	}

	/** A model of the type over the store, as the editor makes it. */
	public static <T extends Element> T model(ElementType type, Store store) {
		return type.instantiate(new RootXmlResource(store));
	}

	/** The header of the design page that the definition names. */
	public static String header(String definition) {
		return DefinitionLoader.context(Descriptors.class.getClassLoader()).sdef(definition).page("editor.page").resolve().getPageHeaderText();
	}
}

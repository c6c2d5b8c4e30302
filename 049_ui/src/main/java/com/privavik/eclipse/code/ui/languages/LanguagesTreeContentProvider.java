/*
 * Feeds the checkbox tree with languages at the top level and one StringNode per extension beneath
 * each. Nodes are rebuilt on every getChildren call, so StringNode defines equality by extension
 * text and parent language id, which lets the viewer match new nodes with old ones for check and
 * expansion state. getParent leads from a node back to its language, which the composite uses to
 * recompute a language's check state.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class LanguagesTreeContentProvider implements ITreeContentProvider {

	public class StringNode {

		private SupportedLanguage parent;
		private String text;

		public StringNode(SupportedLanguage parent, String text) {
			this.parent = parent;
			this.text = text;
		}

		public SupportedLanguage getParent() {
			return parent;
		}

		public String getText() {
			return text;
		}

		@Override
		public String toString() {
			return text;
		}

		@Override
		public int hashCode() {
			// Mixes the same two values that equals compares, so equal nodes hash alike.
			return text.hashCode() * 17 + parent.getId().hashCode() * 19;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof StringNode)) {
				return false;
			}

			StringNode other = (StringNode) obj;
			if (text.equals(other.getText()) && parent.getId().equals(other.parent.getId())) {
				return true;
			}

			return false;
		}
	}

	@Override
	public Object[] getChildren(Object obj) {
		if (obj instanceof SupportedLanguage) {
			SupportedLanguage language = (SupportedLanguage) obj;
			List<String> extensions = language.getExtensions();
			// Creates one node per extension, in list order; the extension list must not be null.
			StringNode[] nodes = new StringNode[extensions.size()];
			for (int i = 0; i < extensions.size(); i++) {
				String text = extensions.get(i);
				nodes[i] = new StringNode(language, text);
			}

			return nodes;
		}
		// Anything other than a language is a leaf.
		return null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Top-level elements come straight from the input array or collection.
		return ArrayContentProvider.getInstance().getElements(inputElement);
	}

	@Override
	public Object getParent(Object obj) {
		if (obj instanceof StringNode) {
			return ((StringNode) obj).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object obj) {
		// Every language reports children, even one with an empty extension list; LanguagesFilter
		// hides those.
		return obj instanceof SupportedLanguage;
	}

}

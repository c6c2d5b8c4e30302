package com.privavik.eclipse.jsf.sse.model;

import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.preferences.JSFPreferenceConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapter;
import org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapterFactory;
import org.w3c.dom.Node;

/**
 * The outline adapter factory of a JSF config model (JSFModelLoader adds it). Its mode picks what the outline shows:
 * 1 the XML tree, 2 the elements only, 3 the elements under category folders (JSFOutlineWithCategoriesProvider);
 * it starts with the JSF preference outline.mode and ChangeOutlineModeAction switches it. All nodes share one
 * adapter.
 */
public class JFaceNodeAdapterFactoryForJSF implements IJFaceNodeAdapterFactory {

	public static final int MODE_XML = 1;
	public static final int MODE_JSF = 2;
	public static final int MODE_CATEGORIES = 3;

	private final JFaceNodeAdapterForJSF adapter = new JFaceNodeAdapterForJSF(this);
	private final List listeners = new ArrayList();
	private final IOutlineProvider xmlProvider = new DOMOutlineProvider(false);
	private final IOutlineProvider jsfProvider = new DOMOutlineProvider(true);
	private final IOutlineProvider categoriesProvider = new JSFOutlineWithCategoriesProvider(jsfProvider);
	private int mode;

	public JFaceNodeAdapterFactoryForJSF() {
		JSFCore core = JSFCore.getDefault();
		mode = core == null ? MODE_CATEGORIES
				: core.getPluginPreferences().getInt(JSFPreferenceConstants.JSF_PREF_OUTLINE_MODE);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The provider of the current mode (an unknown mode shows categories, the default). */
	public IOutlineProvider getProvider() {
		switch (mode) {
		case MODE_XML:
			return xmlProvider;
		case MODE_JSF:
			return jsfProvider;
		default:
			return categoriesProvider;
		}
	}

	public boolean isFactoryForType(Object type) {
		return IJFaceNodeAdapter.class.equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		INodeAdapter existing = target.getAdapterFor(IJFaceNodeAdapter.class);
		if (existing != null)
			return existing;
		target.addAdapter(adapter);
		return adapter;
	}

	public void addListener(Object listener) {
		listeners.add(listener);
	}

	public void removeListener(Object listener) {
		listeners.remove(listener);
	}

	Collection getListeners() {
		return new ArrayList(listeners);
	}

	/** The DOM as it stands: every child but blank text, or (elementsOnly) the child elements; labelled by name. */
	private static final class DOMOutlineProvider implements IOutlineProvider {
		private final boolean elementsOnly;

		DOMOutlineProvider(boolean elementsOnly) {
			this.elementsOnly = elementsOnly;
		}

		public Object[] getChildren(Object parentElement) {
			List children = new ArrayList();
			if (parentElement instanceof Node)
				for (Node child = ((Node) parentElement).getFirstChild(); child != null; child = child.getNextSibling())
					if (shows(child))
						children.add(child);
			return children.toArray();
		}

		private boolean shows(Node node) {
			if (node.getNodeType() == Node.ELEMENT_NODE)
				return true;
			return !elementsOnly && (node.getNodeType() != Node.TEXT_NODE || node.getNodeValue().trim().length() > 0);
		}

		public Object getParent(Object element) {
			return element instanceof Node ? ((Node) element).getParentNode() : null;
		}

		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}

		public Image getLabelImage(Object element) {
			if (!PlatformUI.isWorkbenchRunning() || !(element instanceof Node)
					|| ((Node) element).getNodeType() != Node.ELEMENT_NODE)
				return null;
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}

		public String getLabelText(JFaceNodeAdapterForJSF adapter, Object element) {
			if (!(element instanceof Node))
				return String.valueOf(element);
			Node node = (Node) element;
			return node.getNodeType() == Node.ELEMENT_NODE || node.getNodeValue() == null ? node.getNodeName()
					: node.getNodeValue().trim();
		}

		public String getNodeName(Object element) {
			return element instanceof Node ? ((Node) element).getNodeName() : String.valueOf(element);
		}
	}
}

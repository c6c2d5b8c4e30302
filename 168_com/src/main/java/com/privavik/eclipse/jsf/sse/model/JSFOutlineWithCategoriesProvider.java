/*
 * Wraps another outline provider and puts a layer of Category folders between a Document and its
 * faces-config entries. Asking for a Document's children builds ten categories, one per top-level
 * tag, and caches them per document. Only the categories that are non-empty or always shown are
 * returned. Every other request goes either to the Category or to the wrapped provider. getParent
 * maps a faces-config child back to its cached category. For that reason, getChildren must have
 * been called on the child's document first.
 */
package com.privavik.eclipse.jsf.sse.model;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFTagsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class JSFOutlineWithCategoriesProvider implements IOutlineProvider {
	/**
	 * Keys are Document nodes, values their category lists. Entries are added but never removed,
	 * so the same Category objects are reused across calls.
	 */
	private final Map categories = new HashMap();
	private final IOutlineProvider childProvider;

	public JSFOutlineWithCategoriesProvider(final IOutlineProvider childProvider) {
		super();
		this.childProvider = childProvider;
	}

	/**
	 * Each category holds the document and the tag name it groups. The list order is the display
	 * order before filtering.
	 */
	private List createCategoriesList(final Document node) {
		final List categoriesList = new ArrayList(10);
		categoriesList.add(new Category(node, "application",
				Messages.JSFOutlineWithCategoriesProvider_category_applications));
		categoriesList.add(new Category(node, "factory", Messages.JSFOutlineWithCategoriesProvider_category_factories));
		categoriesList
				.add(new Category(node, "component", Messages.JSFOutlineWithCategoriesProvider_category_components));
		categoriesList
				.add(new Category(node, "converter", Messages.JSFOutlineWithCategoriesProvider_category_converters));
		categoriesList.add(new Category(node, "managed-bean",
				Messages.JSFOutlineWithCategoriesProvider_category_managed_beans));
		categoriesList.add(new Category(node, "navigation-rule",
				Messages.JSFOutlineWithCategoriesProvider_category_navigation_rules));
		categoriesList.add(new Category(node, "referenced-bean",
				Messages.JSFOutlineWithCategoriesProvider_category_referenced_beans));
		categoriesList.add(new Category(node, "render-kit",
				Messages.JSFOutlineWithCategoriesProvider_category_render_kits));
		categoriesList.add(new Category(node, "lifecycle", Messages.JSFOutlineWithCategoriesProvider_category_lifecycles));
		categoriesList.add(new Category(node, "validator", Messages.JSFOutlineWithCategoriesProvider_category_validators));

		return categoriesList;
	}

	private Object[] getCategories(final Node node) {
		List categoriesList = (List) this.categories.get(node);
		if (categoriesList == null) {
			// The cast is valid because getChildren calls this only for DOCUMENT_NODE nodes.
			categoriesList = createCategoriesList((Document) node);
			this.categories.put(node, categoriesList);
		}

		final List list = new LinkedList();
		final Iterator i = categoriesList.iterator();
		while (i.hasNext()) {
			final Category element = (Category) i.next();
			// For example, a document with no factory elements drops Factories but still lists
			// Navigation Rules and Managed Beans.
			if (isAlwaysShown(element) || element.hasChildren()) {
				list.add(element);
			}
		}

		return list.toArray();
	}

	// Navigation-rule and managed-bean categories are listed even when they are empty.
	private boolean isAlwaysShown(Category cat) {
		if (cat.getType() == JSFTagsUtil.NAVRULE_TAG_TYPE || cat.getType() == JSFTagsUtil.MANAGEDBEAN_TAG_TYPE) {
			return true;
		}
		return false;
	}

	public Object[] getChildren(final Object parentElement) {
		if (parentElement instanceof Node) {
			final Node node = (Node) parentElement;
			if (node.getNodeType() == Node.DOCUMENT_NODE) {
				return getCategories(node);
			}
			return this.childProvider.getChildren(parentElement);
		}
		// Any non-Node parent is treated as a Category, whose own children are returned.
		return ((Category) parentElement).getChildren();
	}

	public Image getLabelImage(final Object element) {
		if (element instanceof Category) {
			// Every category uses the workbench's shared folder icon. Other elements get the
			// wrapped provider's image.
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
		return this.childProvider.getLabelImage(element);
	}

	public String getLabelText(JFaceNodeAdapterForJSF adapter, final Object element) {
		if (element instanceof Category) {
			return ((Category) element).getCaption();
		}

		return this.childProvider.getLabelText(adapter, element);
	}

	public String getNodeName(final Object element) {
		if (element instanceof Category) {
			return ((Category) element).getCaption();
		}

		return this.childProvider.getNodeName(element);
	}

	public Object getParent(final Object element) {
		if (element instanceof Category) {
			return ((Category) element).getDocument();
		}
		// For example, a managed-bean element whose wrapped parent is faces-config returns the
		// Managed Beans category, the same instance getChildren showed. When no category tag
		// matches the child's name, the faces-config node itself is returned.
		final Object parent = this.childProvider.getParent(element);
		if (parent instanceof Node) {
			final Node node = (Node) parent;
			if ("faces-config".equals(node.getNodeName())) {
				final Node child = (Node) element;
				final String childName = child.getNodeName();
				final List categoryList = (List) this.categories.get(child.getOwnerDocument());
				final Iterator i = categoryList.iterator();
				while (i.hasNext()) {
					final Category category = (Category) i.next();
					if (category.getTag().equals(childName)) {
						return category;
					}
				}
			}
		}

		return parent;
	}

	public boolean hasChildren(final Object element) {
		if (element instanceof Category) {
			return ((Category) element).hasChildren();
		}

		return this.childProvider.hasChildren(element);
	}
}

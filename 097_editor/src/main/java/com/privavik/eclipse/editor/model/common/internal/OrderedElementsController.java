package com.privavik.eclipse.editor.model.common.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.modeling.ElementBindingImpl;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.xml.ChildXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlElement;
import org.eclipse.sapphire.modeling.xml.XmlResource;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;

/**
 * Binds an element property to one occurrence of a repeated child element: the param gives the
 * index ("0" for the first, "1" for the second), so two properties can share one element name.
 * Writing to a missing occurrence creates the child elements up to it.
 */
public class OrderedElementsController extends ElementBindingImpl {

	private int index;
	private String elementName;
	private Resource current;

	@Override
	public void init(IModelElement element, ModelProperty property, String[] params) {
		super.init(element, property, params);
		this.index = Integer.parseInt(params[0]);
		XmlElementBinding b = property.getAnnotation(XmlElementBinding.class);
		this.elementName = b.mappings()[0].element();
	}

	private XmlResource parentResource() {
		return (XmlResource) element().resource();
	}

	private List<XmlElement> occurrences(XmlElement parent) {
		List<XmlElement> list = new ArrayList<XmlElement>();
		if (parent != null) {
			for (XmlElement c : parent.getChildElements()) {
				if (elementName.equals(c.getLocalName())) {
					list.add(c);
				}
			}
		}
		return list;
	}

	private XmlElement find(boolean create) {
		XmlElement parent = parentResource().getXmlElement(create);
		List<XmlElement> list = occurrences(parent);
		while (create && list.size() <= index) {
			parent.addChildElement(elementName);
			list = occurrences(parent);
		}
		return list.size() > index ? list.get(index) : null;
	}

	@Override
	public Resource read() {
		XmlElement e = find(false);
		if (e == null) {
			if (!(current instanceof OccurrenceResource)) {
				current = new OccurrenceResource(parentResource());
			}
			return current;
		}
		if (current instanceof OccurrenceResource) {
			return current;
		}
		if (!(current instanceof ChildXmlResource) || !e.equals(((ChildXmlResource) current).getXmlElement())) {
			current = new ChildXmlResource(parentResource(), e);
		}
		return current;
	}

	@Override
	public Resource create(ModelElementType type) {
		find(true);
		return read();
	}

	@Override
	public void remove() {
		XmlElement e = find(false);
		if (e != null) {
			e.remove();
		}
	}

	@Override
	public ModelElementType type(Resource resource) {
		return property().getType();
	}

	/** The occurrence at the index, found again on each use and made on first write. */
	private final class OccurrenceResource extends XmlResource {
		OccurrenceResource(Resource parent) {
			super(parent);
		}

		@Override
		public XmlElement getXmlElement(boolean createIfNecessary) {
			return find(createIfNecessary);
		}
	}
}

// Stand-in for the Hibernate Tools mapper plug-in: the model of a reverse-engineering settings file (hibernate.reveng.xml,
// hibernate-tools' hibernate-reverse-engineering-3.0.dtd) read and written through its DOM document, so that an editor
// holding the same document sees each change. Each element keeps one adapter.
package org.hibernate.eclipse.mapper.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.eclipse.console.model.IRevEngColumn;
import org.hibernate.eclipse.console.model.IRevEngGenerator;
import org.hibernate.eclipse.console.model.IRevEngTable;
import org.hibernate.eclipse.console.model.IReverseEngineeringDefinition;
import org.hibernate.eclipse.console.model.ITypeMapping;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMReverseEngineeringDefinition implements IReverseEngineeringDefinition {

	private final Document document;

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private final Map<Element, Object> adapters = new IdentityHashMap<Element, Object>();

	public DOMReverseEngineeringDefinition(Document document) {
		this.document = document;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	// type mappings: <type-mapping><sql-type .../>...</type-mapping>

	public ITypeMapping[] getTypeMappings() {
		Element typeMapping = child(root(), "type-mapping"); //$NON-NLS-1$
		List<Element> types = typeMapping == null ? new ArrayList<Element>() : children(typeMapping, "sql-type"); //$NON-NLS-1$
		ITypeMapping[] result = new ITypeMapping[types.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (ITypeMapping) adapter(types.get(i));
		return result;
	}

	public ITypeMapping createTypeMapping() {
		return (ITypeMapping) adapter(document.createElement("sql-type")); //$NON-NLS-1$
	}

	public void addTypeMapping(ITypeMapping mapping) {
		Element root = root();
		Element typeMapping = child(root, "type-mapping"); //$NON-NLS-1$
		if (typeMapping == null) {
			typeMapping = document.createElement("type-mapping"); //$NON-NLS-1$
			// the DTD's order: schema-selection*, type-mapping?, table-filter*, table*
			Element before = child(root, "table-filter"); //$NON-NLS-1$
			root.insertBefore(typeMapping, before != null ? before : child(root, "table")); //$NON-NLS-1$
		}
		typeMapping.appendChild(((TypeMappingAdapter) mapping).element);
		fireTypeMappings();
	}

	public void removeTypeMapping(ITypeMapping mapping) {
		Element element = ((TypeMappingAdapter) mapping).element;
		Node typeMapping = element.getParentNode();
		if (typeMapping == null)
			return;
		typeMapping.removeChild(element);
		// <type-mapping> holds one <sql-type> or more
		if (children((Element) typeMapping, "sql-type").isEmpty()) //$NON-NLS-1$
			typeMapping.getParentNode().removeChild(typeMapping);
		fireTypeMappings();
	}

	public void moveTypeMappingUp(ITypeMapping mapping) {
		Element element = ((TypeMappingAdapter) mapping).element;
		Element previous = sibling(element, -1);
		if (previous != null) {
			element.getParentNode().insertBefore(element, previous);
			fireTypeMappings();
		}
	}

	public void moveTypeMappingDown(ITypeMapping mapping) {
		Element element = ((TypeMappingAdapter) mapping).element;
		Element next = sibling(element, 1);
		if (next != null) {
			element.getParentNode().insertBefore(next, element);
			fireTypeMappings();
		}
	}

	// tables: <table name=".." catalog=".." schema=".." class=".."><primary-key/><column/>...</table>

	public IRevEngTable[] getTables() {
		List<Element> tables = children(root(), "table"); //$NON-NLS-1$
		IRevEngTable[] result = new IRevEngTable[tables.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (IRevEngTable) adapter(tables.get(i));
		return result;
	}

	public IRevEngTable createTable() {
		return (IRevEngTable) adapter(document.createElement("table")); //$NON-NLS-1$
	}

	public void addTable(IRevEngTable table) {
		root().appendChild(((RevEngTableAdapter) table).element);
	}

	public IRevEngColumn createColumn() {
		return (IRevEngColumn) adapter(document.createElement("column")); //$NON-NLS-1$
	}

	private void fireTypeMappings() {
		listeners.firePropertyChange(TYPEMAPPING_STRUCTURE, null, null);
	}

	private Element root() {
		Element root = document.getDocumentElement();
		if (root == null) {
			root = document.createElement("hibernate-reverse-engineering"); //$NON-NLS-1$
			document.appendChild(root);
		}
		return root;
	}

	/** The one adapter of an element, by its tag. */
	Object adapter(Element element) {
		Object adapter = adapters.get(element);
		if (adapter == null) {
			String tag = element.getTagName();
			if ("sql-type".equals(tag)) //$NON-NLS-1$
				adapter = new TypeMappingAdapter(element);
			else if ("table".equals(tag)) //$NON-NLS-1$
				adapter = new RevEngTableAdapter(this, element);
			else if ("primary-key".equals(tag)) //$NON-NLS-1$
				adapter = new RevEngPrimaryKeyAdapter(this, element);
			else if ("generator".equals(tag)) //$NON-NLS-1$
				adapter = new RevEngGeneratorAdapter(element);
			else
				adapter = new RevEngColumnAdapter(element);
			adapters.put(element, adapter);
		}
		return adapter;
	}

	static Element child(Element parent, String tag) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && tag.equals(((Element) node).getTagName()))
				return (Element) node;
		return null;
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && tag.equals(((Element) node).getTagName()))
				result.add((Element) node);
		return result;
	}

	/** The nearest element sibling with the same tag before (direction -1) or after (1). */
	private static Element sibling(Element element, int direction) {
		Node node = direction < 0 ? element.getPreviousSibling() : element.getNextSibling();
		while (node != null && !(node instanceof Element && ((Element) node).getTagName().equals(element.getTagName())))
			node = direction < 0 ? node.getPreviousSibling() : node.getNextSibling();
		return (Element) node;
	}

	/** An attribute's value; null when it is absent or empty. */
	static String get(Element element, String name) {
		String value = element.getAttribute(name);
		return value == null || value.length() == 0 ? null : value;
	}

	/** Sets an attribute; null or empty removes it. */
	static void set(Element element, String name, Object value) {
		if (value == null || value.toString().length() == 0)
			element.removeAttribute(name);
		else
			element.setAttribute(name, value.toString());
	}

	static Integer getInteger(Element element, String name) {
		String value = get(element, name);
		if (value == null)
			return null;
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static class TypeMappingAdapter implements ITypeMapping {

		final Element element;

		TypeMappingAdapter(Element element) {
			this.element = element;
		}

		public String getJDBCType() {
			return get(element, "jdbc-type"); //$NON-NLS-1$
		}

		public void setJDBCType(String type) {
			set(element, "jdbc-type", type); //$NON-NLS-1$
		}

		public String getHibernateType() {
			return get(element, "hibernate-type"); //$NON-NLS-1$
		}

		public void setHibernateType(String type) {
			set(element, "hibernate-type", type); //$NON-NLS-1$
		}

		public Integer getLength() {
			return getInteger(element, "length"); //$NON-NLS-1$
		}

		public void setLength(Integer length) {
			set(element, "length", length); //$NON-NLS-1$
		}

		public Integer getScale() {
			return getInteger(element, "scale"); //$NON-NLS-1$
		}

		public void setScale(Integer scale) {
			set(element, "scale", scale); //$NON-NLS-1$
		}

		public Integer getPrecision() {
			return getInteger(element, "precision"); //$NON-NLS-1$
		}

		public void setPrecision(Integer precision) {
			set(element, "precision", precision); //$NON-NLS-1$
		}

		public Boolean getNotNull() {
			String value = get(element, "not-null"); //$NON-NLS-1$
			return value == null ? null : Boolean.valueOf(value);
		}

		public void setNotNull(Boolean notNull) {
			set(element, "not-null", notNull); //$NON-NLS-1$
		}
	}

	static class RevEngTableAdapter implements IRevEngTable {

		private final DOMReverseEngineeringDefinition definition;

		final Element element;

		RevEngTableAdapter(DOMReverseEngineeringDefinition definition, Element element) {
			this.definition = definition;
			this.element = element;
		}

		public String getName() {
			return get(element, "name"); //$NON-NLS-1$
		}

		public void setName(String name) {
			set(element, "name", name); //$NON-NLS-1$
		}

		public String getCatalog() {
			return get(element, "catalog"); //$NON-NLS-1$
		}

		public void setCatalog(String catalog) {
			set(element, "catalog", catalog); //$NON-NLS-1$
		}

		public String getSchema() {
			return get(element, "schema"); //$NON-NLS-1$
		}

		public void setSchema(String schema) {
			set(element, "schema", schema); //$NON-NLS-1$
		}

		public String getClassname() {
			return get(element, "class"); //$NON-NLS-1$
		}

		public void setClassname(String classname) {
			set(element, "class", classname); //$NON-NLS-1$
		}

		public org.hibernate.eclipse.console.model.IRevEngPrimaryKey getPrimaryKey() {
			Element key = child(element, "primary-key"); //$NON-NLS-1$
			return key == null ? null : (RevEngPrimaryKeyAdapter) definition.adapter(key);
		}

		public void addPrimaryKey() {
			if (child(element, "primary-key") != null) //$NON-NLS-1$
				return;
			// the DTD's order: meta*, primary-key?, column*, foreign-key*
			Element before = child(element, "column"); //$NON-NLS-1$
			element.insertBefore(element.getOwnerDocument().createElement("primary-key"), //$NON-NLS-1$
					before != null ? before : child(element, "foreign-key")); //$NON-NLS-1$
		}

		public IRevEngColumn[] getColumns() {
			List<Element> columns = children(element, "column"); //$NON-NLS-1$
			IRevEngColumn[] result = new IRevEngColumn[columns.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = (IRevEngColumn) definition.adapter(columns.get(i));
			return result;
		}

		public void addColumn(IRevEngColumn column) {
			element.insertBefore(((RevEngColumnAdapter) column).element, child(element, "foreign-key")); //$NON-NLS-1$
		}
	}

	static class RevEngColumnAdapter implements IRevEngColumn {

		final Element element;

		RevEngColumnAdapter(Element element) {
			this.element = element;
		}

		public String getName() {
			return get(element, "name"); //$NON-NLS-1$
		}

		public void setName(String name) {
			set(element, "name", name); //$NON-NLS-1$
		}

		public String getJDBCType() {
			return get(element, "jdbc-type"); //$NON-NLS-1$
		}

		public void setJDBCType(String type) {
			set(element, "jdbc-type", type); //$NON-NLS-1$
		}

		public String getType() {
			return get(element, "type"); //$NON-NLS-1$
		}

		public void setType(String type) {
			set(element, "type", type); //$NON-NLS-1$
		}

		public String getPropertyName() {
			return get(element, "property"); //$NON-NLS-1$
		}

		public void setPropertyName(String name) {
			set(element, "property", name); //$NON-NLS-1$
		}

		public void setExcluded(boolean exclude) {
			// "false" is the DTD's default; <key-column> has no exclude attribute
			set(element, "exclude", exclude ? "true" : null); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	static class RevEngGeneratorAdapter implements IRevEngGenerator {

		final Element element;

		RevEngGeneratorAdapter(Element element) {
			this.element = element;
		}

		public String getGeneratorClassName() {
			return get(element, "class"); //$NON-NLS-1$
		}

		public void setGeneratorClassName(String className) {
			set(element, "class", className); //$NON-NLS-1$
		}
	}
}

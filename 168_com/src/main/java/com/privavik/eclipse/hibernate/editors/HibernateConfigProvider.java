/*
 * Backs the Hibernate configuration form page by keeping direct references to nodes in a DOM
 * configuration document and reading and writing values through them. inputChanged stores the
 * viewer and document and calls resetCachedData, which scans every property and mapping element.
 * It sorts the connection settings into dedicated fields and puts all other properties in a map.
 * Setters either update a cached node in place or insert a new element under session-factory at
 * the position HibernateConfigXMLElementComparable gives. Each node touched gets the shared
 * ViewerNotifyingAdapter, whose change notifications post at most one deferred viewer refresh at a
 * time.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.hibernate.util.MappingModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManager;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManagerListener;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.format.ElementNodeFormatter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HibernateConfigProvider extends LabelProvider implements
		IHibernateConfiguration, IStructuredContentProvider,
		CMDocumentManagerListener {
	/**
	 * Produces the single shared ViewerNotifyingAdapter and attaches it to DOM nodes through
	 * AbstractAdapterFactory.adapt, so edits to those nodes reach notifyChanged.
	 */
	public class ViewerNotifyingAdapterFactory extends AbstractAdapterFactory {

		protected HibernateConfigProvider.ViewerNotifyingAdapter viewerNotifyingAdapter;

		/**
		 * ViewerNotifyingAdapterFactory constructor - uses the
		 * ViewerNotifyingAdapter class as the adapter key and sets up the
		 * shared ViewerNotifyingAdapter.
		 */
		public ViewerNotifyingAdapterFactory() throws ClassNotFoundException {
			// The adapter key passed here is the same class that
			// ViewerNotifyingAdapter.isAdapterForType accepts, so adapt finds the adapter already
			// attached instead of adding a second one.
			super(getAdapterClass());
			viewerNotifyingAdapter = new HibernateConfigProvider.ViewerNotifyingAdapter();
		}

		static Class adapterClass;
		/**
		 * Loads the adapter class by name once and caches it in the static field. A missing class
		 * becomes NoClassDefFoundError, an unchecked error, so callers need not handle
		 * ClassNotFoundException.
		 */
		static Class getAdapterClass() {
			Class c = adapterClass;
			if (c == null) {
				try {
					c = Class
							.forName("com.privavik.eclipse.hibernate.editors.HibernateConfigProvider$ViewerNotifyingAdapter");//$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				adapterClass = c;
			}
			return c;
		}

		/**
		 * @see AbstractAdapterFactory#createAdapter(INodeNotifier)
		 */
		protected INodeAdapter createAdapter(INodeNotifier target) {
			// Every node receives the same instance, so all notifications share one updateQueued
			// flag and one refresh runnable.
			return this.viewerNotifyingAdapter;
		}

		/**
		 * Convenience method for doing the appropriate cast on the super's
		 * adapt(Object) method
		 */
		protected HibernateConfigProvider.ViewerNotifyingAdapter doAdapt(
				Object object) {
			HibernateConfigProvider.ViewerNotifyingAdapter result = null;
			// Objects that are not INodeNotifier, including null, are not adapted and give null.
			// For example, isUseDriver before any input is set passes a null document and nothing
			// happens.
			if (object instanceof INodeNotifier) {
				result = (HibernateConfigProvider.ViewerNotifyingAdapter) adapt((INodeNotifier) object);
			}
			return result;
		}

	}

	public class ViewerNotifyingAdapter implements INodeAdapter {

		public boolean isAdapterForType(Object type) {
			return type
					.equals(HibernateConfigProvider.ViewerNotifyingAdapter.class);
		}

		public void notifyChanged(INodeNotifier notifier, int eventType,
				Object changedFeature, Object oldValue, Object newValue,
				int pos) {
			// Only event types 1, 4 and 5 can queue a refresh. All others are ignored.
			switch (eventType) {
			case 1:
			case 4:
			case 5: {
				Node node = (Node) notifier;

				// only respond to elements and document changes impacting
				// the configuration
				if (node.getNodeType() == Node.ELEMENT_NODE
						|| node.getNodeType() == Node.DOCUMENT_NODE) {
					// Coalesces bursts of changes. For example, ten attribute edits before the
					// display queue runs post a single refresh, because the flag stays true until
					// the runnable clears it.
					if (updateQueued == false) {
						SWTUtil.postOnDisplayQueue(defferedRefresh);
						updateQueued = true;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
	/**
	 * Shared by the adapter, which sets it when posting, and by defferedRefresh, which clears it
	 * after running.
	 */
	public boolean updateQueued = false;

	private final Runnable defferedRefresh = new Runnable() {

		public void run() {
			// The finally block clears the flag even if refresh throws, so later changes can still
			// queue a refresh.
			try {
			_viewer.refresh();
			} finally {
				updateQueued = false;
			}
		}

	};

	/**
	 * Element and attribute names of the configuration DTD used to find and build nodes. ERROR is
	 * the text returned when an object is not a node or lacks the attribute asked for.
	 */
	public static String SESSION_FACTORY = "session-factory";

	public static String PROPERTY = "property";

	public static String MAPPING = "mapping";

	public static String NAME = "name";

	public static String RESOURCE = "resource";

	public static String CLASS = "class";

	public static String ERROR = Messages.HibernateConfigProvider_text_error;

	private HibernateConfigProvider.ViewerNotifyingAdapterFactory _viewerNotifyingAdapterFactory;

	private HibernateConfigFormPage _viewer;

	private Document _document;

	/**
	 * Cached property elements for the connection settings, found by name in resetCachedData. Each
	 * is null when the document has no such property.
	 */
	private Node _nameProperty;

	private Node _urlProperty;

	private Node _classProperty;

	private Node _usernameProperty;

	private Node _passwordProperty;

	private Node _dialectProperty;

	/**
	 * Properties without a dedicated field, keyed by their name attribute. A later duplicate name
	 * replaces an earlier one, and a property with no name attribute is stored under the empty
	 * string.
	 */
	private Map _otherProperties;

	/**
	 * Mapping elements in document order. resetCachedData replaces the list, so a list obtained
	 * from getMappings earlier does not see later rescans.
	 */
	private List _mappings;

	private CMDocumentManager _documentManager;

	/**
	 * True selects the driver property names (myeclipse.connection.profile, connection.url,
	 * connection.driver_class). False selects the JNDI names (connection.datasource, jndi.url,
	 * jndi.class).
	 */
	private boolean _useDriver;
  
  /**
   * Hibernate project version
   */
  private String version;

	public HibernateConfigProvider(IProject iProject) {
		super();
		try {
			_viewerNotifyingAdapterFactory = new ViewerNotifyingAdapterFactory();
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		_otherProperties = new HashMap();
		_mappings = new ArrayList();
		_useDriver = true;
		HibernateProject project = HibernateCore.getHibernateProject(iProject);
		// Without a Hibernate project the version is the empty string, which is then passed to the
		// dialect label and class-name lookups.
		if (project != null) {
			this.version = project.getVersion();
		} else {
			this.version = "";
		}
	}

	public boolean isUseDriver() {
		// Attaches the refresh adapter to the document itself, so document-level changes also
		// trigger a refresh.
		_viewerNotifyingAdapterFactory.doAdapt(_document);
		return _useDriver;
	}

	public void setUseDriver(boolean useDriver) {
		// Switching mode deletes all six connection properties from the DOM. They include
		// username, password and dialect, which are the same in both modes. The rescan passes
		// false so that _useDriver keeps the newly chosen mode rather than re-deriving it from the
		// names left in the document.
		if (_useDriver != useDriver) {
			_useDriver = useDriver;
			removeProperty(_nameProperty);
			removeProperty(_urlProperty);
			removeProperty(_classProperty);
			removeProperty(_usernameProperty);
			removeProperty(_passwordProperty);
			removeProperty(_dialectProperty);
			resetCachedData(false);
		}
	}

	public String getName() {
		// The field's static type is Node, so the private overload is chosen. A missing property
		// therefore gives null, not ERROR.
		return getPropertyValue(_nameProperty);
	}

	public void setName(String name) {
		// The key depends on the mode. For example, in JNDI mode with no cached node, this creates
		// <property name="connection.datasource">name</property>.
		_nameProperty = setPropertyValue(_nameProperty,
				_useDriver ? "myeclipse.connection.profile" : "connection.datasource",
				name);
	}

	public String getUrl() {
		return getPropertyValue(_urlProperty);
	}

	public void setUrl(String url) {
		_urlProperty = setPropertyValue(_urlProperty, _useDriver ? "connection.url" : "jndi.url",
				url);
	}

	public String getClassName() {
		return getPropertyValue(_classProperty);
	}

	public void setClassName(String klass) {
		_classProperty = setPropertyValue(_classProperty, _useDriver ? "connection.driver_class" : "jndi.class",
				klass);
	}

	public String getUsername() {
		return getPropertyValue(_usernameProperty);
	}

	public void setUsername(String username) {
		_usernameProperty = setPropertyValue(_usernameProperty, "connection.username",
				username);
	}

	public String getPassword() {
		return getPropertyValue(_passwordProperty);
	}

	public void setPassword(String password) {
		_passwordProperty = setPropertyValue(_passwordProperty, "connection.password",
				password);
	}

	public String getDialect() {
		// The stored value is a dialect class name. It is trimmed and turned into a display label
		// for this project's version, and setDialect performs the reverse lookup before writing.
		String dialect = Util.trimString(getPropertyValue(_dialectProperty));
		return HibernateUtils.getHibernateDialectLabel(dialect, this.version);
	}

	public void setDialect(String dialect) {
		String dialectClass = HibernateUtils.getHibernateDialectClassName(
				dialect, this.version);
		_dialectProperty = setPropertyValue(_dialectProperty, "dialect",
				dialectClass);
	}

	public List getMappings() {
		return _mappings;
	}

	public String getMappingFileName(Object mapping) {
		_viewerNotifyingAdapterFactory.doAdapt(mapping);
		return getMappingAsString(mapping);
	}

	/**
	 * With check set, a mapping that already names this resource is returned instead of a second
	 * one being added.
	 */
	public Object createMapping(String mappingFileName, boolean check) {
		// The match is exact and case-sensitive on the resource attribute. Without check, a second
		// mapping with the same resource is always created.
		if (check) {
			for (int i = 0; i < _mappings.size(); i++) {
				if (mappingFileName.equals(getMappingAsString(_mappings.get(i)))) {
					return _mappings.get(i);
				}
			}
		}
		// A null body means the new mapping element gets only the resource attribute and no text
		// child.
		return createElement(MAPPING, RESOURCE, mappingFileName, null);
	}

	/**
	 * The mapping's resource becomes the file's path relative to its source folder.
	 */
	public void updateMapping(Object mapping, IFile localFile, IJavaProject javaProject) {
		// The path is computed even when mapping is not a Node, in which case nothing is changed.
		String filename = JavaUtils.getClassPathRelativePath(javaProject, localFile).toString();
		_viewerNotifyingAdapterFactory.doAdapt(mapping);

		if (mapping instanceof Node) {
			Node mappingNode = (Node) mapping;
			Node resourceAttribute = mappingNode.getAttributes().getNamedItem(
					RESOURCE);
			// An existing resource attribute is overwritten in place. Otherwise one is created,
			// for example on a mapping that has only a class attribute.
			if (resourceAttribute != null) {
				resourceAttribute.setNodeValue(filename);
			} else {
				Attr aNode = _document.createAttribute(RESOURCE);
				aNode.setValue(filename);
				mappingNode.getAttributes().setNamedItem(aNode);
			}
		}
	}

	public void removeMapping(Object mapping) {
		if (mapping instanceof Node) {
			Node mappingNode = (Node) mapping;
			Node parent = mappingNode.getParentNode();
			if (parent != null) {
				_viewerNotifyingAdapterFactory.doAdapt(parent);
				// remove mapping element
				Node previousSibling = mappingNode.getPreviousSibling();
				// Removing the indentation text before the element keeps a blank line from staying
				// behind. Formatting the parent afterwards re-indents the rest.
				if (MappingModelUtils.isWhitespaceTextNode(previousSibling)) {
					// also remove previous whitespace node
					parent.removeChild(previousSibling);
				}
				parent.removeChild(mappingNode);
				// format config element
				formatConfigFile(parent);
			}
		}
	}

	public Map getProperties() {
		return _otherProperties;
	}

	public String getPropertyKey(Object property) {
		if (property instanceof Node) {
			Node entry = (Node) property;
			return getPropertyKey(entry);
		}
		// Anything that is not a Node, null included, gives the ERROR text.
		return ERROR;
	}

	private String getPropertyKey(Node property) {
		if (property != null) {
			_viewerNotifyingAdapterFactory.doAdapt(property);
			NamedNodeMap attrs = property.getAttributes();

			// Only element nodes carry an attribute map. Other node kinds give null here.
			if (attrs == null) {
				return null;
			}
			Node name = attrs.getNamedItem(NAME);

			if (name != null) {
				return name.getNodeValue();
			}
		}

		return null;
	}

	public String getPropertyValue(Object property) {
		if (property instanceof Node) {
			Node entry = (Node) property;
			return getPropertyValue(entry);
		}
		return ERROR;
	}

	private String getPropertyValue(Node property) {
		if (property != null) {
			_viewerNotifyingAdapterFactory.doAdapt(property);

			// The value is the first child's value. For <property name="x">abc</property> that is
			// "abc". For an empty element, which has no child, it is null.
			Node value = property.getFirstChild();
			if (value != null) {
				return value.getNodeValue();
			}
		}

		return null;
	}

	private Node setPropertyValue(Node property, String key, String value) {
		// The name is compared without case. When the cached node's name differs from the
		// requested key, for example after a mode change, a new element is created instead.
		if ((property != null)
				&& key.equalsIgnoreCase(getPropertyKey(property))) {
			updatePropertyValue(property, value);
		} else {
			property = (Node) createProperty(key, value);
		}
		return property;
	}

	private void updatePropertyValue(Node property, String value) {
		Node valueNode = property.getFirstChild();
		// An empty property element is given a text node. A value equal to the current
		// one is not written.
		if (valueNode == null) {
			// When the value is added this way, the check below finds it equal and does not write
			// it a second time.
			valueNode = property.appendChild(_document.createTextNode(value));
		}
		String currentValue = valueNode.getNodeValue();
		if (currentValue == null || !currentValue.equals(value)) {
			valueNode.setNodeValue(value);
		}
	}

	public Object createProperty(String key, String value) {
		return createElement(PROPERTY, NAME, key, value);
	}

	public void updateProperty(Object property, String value) {
		if (property instanceof Node) {
			Node propertyNode = (Node) property;
			updatePropertyValue(propertyNode, value);
		}
	}

	public void removeProperty(Object property) {
		if (property instanceof Node) {
			Node propertyNode = (Node) property;
			removeProperty(propertyNode);
		}
	}

	private void removeProperty(Node property) {
		// Absent properties are null, so setUseDriver can pass all six fields without checking
		// them first.
		if (property == null) {
			return;
		}

		Node parent = property.getParentNode();
		if (parent != null) {
			_viewerNotifyingAdapterFactory.doAdapt(parent);
			// remove property element
			Node previousSibling = property.getPreviousSibling();
			if (MappingModelUtils.isWhitespaceTextNode(previousSibling)) {
				// also remove previous whitespace node
				parent.removeChild(previousSibling);
			}
			parent.removeChild(property);
			// format config element
			formatConfigFile(parent);
		}
	}

	public String getText(Object element) {
		// Gives an empty label for every element.
		return ""; //$NON-NLS-1$
	}

	void resetCachedData(boolean updateUseDriver) {

		// With no input document the cached fields keep their current values.
		if (_document == null) {
			return;
		}

		// clear cached values
		resetProperties();
		// should "Use driver connection settings" be updated from
		// property names?
		boolean useDriver = true;
		// Searches the whole document by tag name, not just the session-factory element.
		NodeList propertyNodes = _document.getElementsByTagName(PROPERTY);
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			/*
			 * Each property has a name attribute and value i.e. <property
			 * name='name'>value</property>
			 */
			Node property = propertyNodes.item(i);
			Node key = property.getAttributes().getNamedItem(NAME);
			String name = (key != null) ? key.getNodeValue() : "";
			// Only the six mode-specific names change useDriver, and the last one in document
			// order wins. For example, connection.url followed by jndi.class gives false.
			// Username, password and dialect leave it unchanged.
			if ("myeclipse.connection.profile".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_nameProperty = property;
				useDriver = true;
			} else if ("connection.datasource".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_nameProperty = property;
				useDriver = false;
			} else if ("connection.driver_class".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_classProperty = property;
				useDriver = true;
			} else if ("jndi.class".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_classProperty = property;
				useDriver = false;
			} else if ("connection.url".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_urlProperty = property;
				useDriver = true;
			} else if ("jndi.url".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_urlProperty = property;
				useDriver = false;
			} else if ("connection.username".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_usernameProperty = property;
			} else if ("connection.password".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_passwordProperty = property;
			} else if ("dialect".equalsIgnoreCase(name)) { //$NON-NLS-1$
				_dialectProperty = property;
			} else {
				_otherProperties.put(name, property);
			}
			// Because this assignment sits inside the loop, a document with no property elements
			// leaves _useDriver unchanged even when updateUseDriver is true.
			if (updateUseDriver) {
				_useDriver = useDriver;
			}
		}

		NodeList mappingNodes = _document.getElementsByTagName(MAPPING);
		for (int i = 0; i < mappingNodes.getLength(); i++) {
			_mappings.add(mappingNodes.item(i));
		}
	}

	private void resetProperties() {
		_nameProperty = null;
		_urlProperty = null;
		_classProperty = null;
		_passwordProperty = null;
		_usernameProperty = null;
		_dialectProperty = null;
		// Fresh collections are created rather than cleared, so collections handed out earlier
		// keep their old contents.
		_mappings = new ArrayList();
		_otherProperties = new HashMap();
	}

	private Node createElement(String elementName, String attributeName,
			String attributeValue, String bodyText) {
		Element newElement = _document.createElement(elementName);
		// set attribute
		newElement.setAttribute(attributeName, attributeValue);
		// create text node
		if (bodyText != null) {
			newElement.appendChild(_document.createTextNode(bodyText));
		}

		/*
		 * Before adding the element find its location within the document so if
		 * it is not added to the end it can have an index and there is a
		 * chance to complete DTD constraints such that <class-cache /> and
		 * <collection-cache /> elements are written into the document after all
		 * <mapping /> elements
		 */
		Node parent = _document.getElementsByTagName(SESSION_FACTORY).item(0);
		// The position found counts every child node, whitespace text included, because
		// insertNodesAtIndex takes an index into this same child list.
		NodeList nodes = parent.getChildNodes();
		HibernateConfigXMLElementComparable comparable = new HibernateConfigXMLElementComparable(
				elementName);
		int index = HibernateConfigXMLElementComparable.NOT_FOUND_VALUE;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			int compareResult = comparable.compareTo(node.getNodeName());
			// Stops at the first child that ranks after the new element. For example, inserting a
			// property (rank 0) before a mapping (rank 1) gives 1 - 0 = 1, so the property goes
			// just before that mapping. Unknown names such as #text rank -1, which never stays
			// ahead of property, mapping or any listed name here.
			if (compareResult > 0) {
				index = i;
				break;
			}
		}
		// If no child ranks later, the new element goes at the end.
		if (index == HibernateConfigXMLElementComparable.NOT_FOUND_VALUE) {
			index = nodes.getLength();
		}

		List chillens = new ArrayList(1);
		chillens.add(newElement);

		// The index is used only when a viewer exists. Without one, the element is always appended
		// last.
		if (_viewer != null) {
			// use the structured text action manager to update
			// the document model
			_viewer.getActionManager().insertNodesAtIndex(parent, chillens,
					index);
		} else {
			// add new element
			parent.appendChild(newElement);
		}
		// format config element
		formatConfigFile(parent);

		// Attaches the refresh adapter so later edits to this element also queue a refresh.
		_viewerNotifyingAdapterFactory.doAdapt(newElement);
		return newElement;
	}

	private void formatConfigFile(Node node) {
		// Re-indents the given element's subtree after an insertion or removal.
		ElementNodeFormatter formatter = new ElementNodeFormatter();
		formatter.format(node);
	}

	/**
	 * Given a mapping model element returns its 'resource' attribute value,
	 * otherwise the error text
	 */
	private String getMappingAsString(Object element) {
		if (element instanceof Node) {
			Node mapping = (Node) element;
			Node resourceAttribute = mapping.getAttributes().getNamedItem(
					RESOURCE);
			// A mapping without a resource attribute, such as one that uses class, gives the ERROR
			// text.
			if (resourceAttribute != null) {
				return resourceAttribute.getNodeValue();
			}
		}
		return ERROR;
	}

	/**
	 * The content-model listener callbacks are empty, so events from the document manager
	 * registered in inputChanged are received and ignored.
	 */
	public void propertyChanged(CMDocumentManager documentManager,
			String propertyName) {
	}

	public void cacheCleared(CMDocumentCache cache) {
	}

	public void cacheUpdated(CMDocumentCache cache, String uri, int firstIndex,
			int lastIndex, CMDocument uriResolver) {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Casting requires the viewer to be a HibernateConfigFormPage and the input a DOM
		// Document. Null input leaves _document null, and the rescan then returns at once.
		_viewer = (HibernateConfigFormPage) viewer;
		_document = (Document) newInput;
		// Passing true derives the driver or JNDI mode from the property names found in the new
		// document.
		resetCachedData(true);

		if (oldInput != null) {
			// stop listening to the old document's content model
			Document domDoc = (Document) oldInput;
			ModelQuery mq = ModelQueryUtil.getModelQuery(domDoc);
			if (mq != null) {
				// The old document's manager is used only to remove this listener. The field is
				// then replaced by the new document's manager below.
				_documentManager = mq.getCMDocumentManager();
				if (_documentManager != null) {
					_documentManager.removeListener(this);
				}
			}
		}
		if (newInput != null) {
			// set up document for listening to change from underlying document
			// model
			Document domDoc = (Document) newInput;
			ModelQuery mq = ModelQueryUtil.getModelQuery(domDoc);
			if (mq != null) {
				_documentManager = mq.getCMDocumentManager();
				if (_documentManager != null) {
					// Turns on the manager's asyncLoad property before registering this provider
					// as a listener.
					_documentManager.setPropertyEnabled("asyncLoad", true); //$NON-NLS-1$
					_documentManager.addListener(this);
				}
			}
		}
	}

	public Object[] getElements(Object inputElement) {
		// Returns null whatever the input is.
		return null;
	}

}

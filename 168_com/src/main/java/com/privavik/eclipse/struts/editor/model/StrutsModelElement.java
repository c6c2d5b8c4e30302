package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.struts.Messages;

import java.util.ArrayList;

import org.eclipse.ui.IActionFilter;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class represents the Struts Specific information for a particular
 * element. Instances are used both for the Xml elements and for their
 * attributes.
 * 
 * 
 */
public class StrutsModelElement
    implements
      IActionFilter {
  public static final String NAME_ATTR_KEY = "name"; //$NON-NLS-1$
  public static final String TYPE_ATTR_KEY = "type"; //$NON-NLS-1$
  public static final String PATH_ATTR_KEY = "path"; //$NON-NLS-1$
  public static final String KEY_ATTR_KEY = "key"; //$NON-NLS-1$
  public static final String FORWARD_ATTR_KEY = "forward"; //$NON-NLS-1$
  public static final String INCLUDE_ATTR_KEY = "include"; //$NON-NLS-1$

  /**
   * All bits set, so the value is -1.
   */
  public static final int UNKNOWN = 0xFFFFFFFF;
  /**
   * Container tags have even codes and leaf tags odd codes. isContainerElement depends on this
   * parity, so new tag codes must follow it.
   */
  public static final int STRUTS_CONFIG_TAG = 0;
  public static final int DATA_SOURCES_TAG = 2;
  public static final int DATA_SOURCE_TAG = 3;
  public static final int FORM_BEANS_TAG = 4;
  public static final int FORM_BEAN_TAG = 5;
  public static final int GLOBAL_EXCEPTIONS_TAG = 6;
  public static final int EXCEPTION_TAG = 7;
  public static final int GLOBAL_FORWARDS_TAG = 8;
  public static final int FORWARD_TAG = 9;
  public static final int ACTION_MAPPINGS_TAG = 10;
  public static final int ACTION_TAG = 12;
  public static final int CONTROLLER_TAG = 13;
  public static final int MESSAGE_RESOURCES_TAG = 15;
  public static final int PLUG_IN_TAG = 17;

  /**
   * Subtype codes lie above 200, outside the attribute range tested by isAttribute.
   */
  public static final int ACTION_TYPE_BASIC = 201;
  public static final int ACTION_TYPE_FORWARD = 202;
  public static final int ACTION_TYPE_INCLUDE = 203;

  public static final int MIN_ATTR = 99;
  /**
   * Attribute codes are odd and fall between 100 and 200. That makes isAttribute true and
   * isContainerElement false for them.
   */
  public static final int NAME_ATTR = 101;
  public static final int PATH_ATTR = 103;
  public static final int TYPE_ATTR = 105;
  public static final int KEY_ATTR = 107;
  public static final int FWD_ATTR = 109;
  public static final int INCL_ATTR = 111;
  public static final int UNKNOWN_ATTR = 115;

  private static StrutsModelElement[] EMPTY_ARRAY = new StrutsModelElement[0];

  private IDOMNode xmlNode;
  private int type;
  /**
   * Holds the type code as a decimal string, built on first use by testAttribute.
   */
  private String typeString; // used for ActionFilter
  private ArrayList children;
  /**
   * The six attribute fields are filled lazily by the first getter while this is false.
   */
  private boolean attrsInited;
  private StrutsModelElement nameAttr;
  private StrutsModelElement pathAttr;
  private StrutsModelElement typeAttr;
  private StrutsModelElement keyAttr;
  private StrutsModelElement forwardAttr;
  private StrutsModelElement includeAttr;
  private StrutsModelElement parent;

  StrutsModelElement() {
    this(null, UNKNOWN, null);
  }

  StrutsModelElement(IDOMNode theXMLNode, int theType, StrutsModelElement parent) {
    super();
    setXMLNode(theXMLNode);
    type = theType;
    children = new ArrayList();
    this.parent = parent;
  }

  /**
   * Children are rebuilt on the next getChildren call, and attributes are re-read on the next
   * getter call.
   */
  public void reinitialize() {
    children.clear();
    reprocessAttributes();
  }

  public IDOMNode getXMLNode() {
    return xmlNode;
  }

  public boolean hasXMLNode() {
    if (getXMLNode() != null) {
      return true;
    }
    else
      return false;
  }

  void setXMLNode(IDOMNode theXMLNode) {
    xmlNode = theXMLNode;
  }

  // Return the name of the xml node
  public String getName() {
    return hasXMLNode() ? getXMLNode().getNodeName() : Messages.StrutsModelElement_common_text_not_applicable;
  }

  public String getValue() {
    return getValue(false, true);
  }

  // Get the value of the node
  public String getValue(boolean shouldAbbreviate, boolean useDefaultIfNull) {
    String result = null;
    if (hasXMLNode()) {
      result = getXMLNode().getNodeValue();
    }
    if (getType() == TYPE_ATTR && result != null) {
      // process the conversion to short or long form
      if (shouldAbbreviate) {
        int lastDotIdx = result.lastIndexOf('.');
        if (lastDotIdx > 0 && lastDotIdx + 1 < result.length()) {
          result = result.substring(lastDotIdx + 1);
        }
      }
      else {
        result = result.trim();
      }
    }
    if ((result == null || result.trim().length() == 0) && useDefaultIfNull) {
      result = Messages.StrutsModelElement_common_text_not_applicable;
    }
    return result;
  }

  // Return the String representation of this object
  public String toString() {
    // Falls back to the node name when the value is empty.
    String result = getValue(false, false);
    if (result == null || result.length() == 0) {
      result = getName();
    }
    return result;
  }

  // Get the Type
  public int getType() {
    return type;
  }

  // Check to see if this element is of a particular type
  public boolean isType(int typeCode) {
    if (getType() == typeCode) {
      return true;
    }
    else
      return false;
  }

  // Return true if it is a container type (doesn't guarantee it has children)
  public boolean isContainerElement() {
    // Relies on the even/odd code scheme. UNKNOWN gives -1 % 2 == -1, so it is not a container.
    if (getType() % 2 == 0) {
      return true;
    }
    else
      return false;
  }

  // Get the specific action subtype of this action element.
  public int getActionSubtype() {
    // Precedence is type, then forward, then include. An action carrying several of these reports
    // the first match.
    if (!isType(ACTION_TAG)) {
      return UNKNOWN;
    }
    StrutsModelElement attr = getTypeAttr();
    if (attr != null) {
      return ACTION_TYPE_BASIC;
    }
    attr = getForwardAttr();
    if (attr != null) {
      return ACTION_TYPE_FORWARD;
    }
    attr = getIncludeAttr();
    if (attr != null) {
      return ACTION_TYPE_INCLUDE;
    }
    return UNKNOWN;
  }

  public StrutsModelElement getParent() {
    return parent;
  }

  public void setParent(StrutsModelElement parent) {
    this.parent = parent;
  }

  // Check if we are the model root element
  public boolean isRoot() {
    if (getType() == STRUTS_CONFIG_TAG) {
      return true;
    }
    else
      return false;
  }

  // Check if this is an attribute
  public boolean isAttribute() {
    int typeCode = getType();
    // Strictly between the bounds, so MIN_ATTR (99) and the action subtypes (201 and up) are
    // excluded.
    if (100 < typeCode && typeCode < 200) {
      return true;
    }
    else
      return false;

  }

  // Check if this element has child elements
  public boolean hasChildren() {

    // Cached children answer directly. Otherwise the scan stops at the first element child without
    // building any model elements. The XML node must be set.
    if (children.isEmpty() == false) {
      return true;
    }
    NodeList list = getXMLNode().getChildNodes();
    if (list == null) {
      return false;
    }
    boolean result = false;
    int sz = list.getLength();
    for (int i = 0; i < sz && !result; i++) {
      IDOMNode node = (IDOMNode) list.item(i);
      result = node.getNodeType() == Node.ELEMENT_NODE;
    }
    return result;
  }

  // Get the direct child nodes of this element
  public StrutsModelElement[] getChildren() {

    // Children are built once and cached until reinitialize. Every call returns a new array.
    if (children.isEmpty() == false) {
      return (StrutsModelElement[]) children.toArray(new StrutsModelElement[children.size()]);
    }

    // Get the child nodes
    NodeList list = getXMLNode().getChildNodes();
    if (list == null) {
      return EMPTY_ARRAY;
    }

    // create a model element for each child node that yields one
    int sz = list.getLength();
    for (int i = 0; i < sz; i++) {
      IDOMNode node = (IDOMNode) list.item(i);
      StrutsModelElement child = StrutsModelUtils.createStrutsElement(node,
          this);
      // Nodes for which no model element is created are skipped.
      if (child != null) {
        children.add(child);
      }
    }

    return children.isEmpty() ? EMPTY_ARRAY : (StrutsModelElement[]) children.toArray(new StrutsModelElement[children.size()]);
  }

  /**
   * Clears every cached attribute reference as well as the flag, so the next getter rebuilds them
   * all from the XML.
   */
  public void reprocessAttributes() {
    attrsInited = false;
    nameAttr = null;
    pathAttr = null;
    typeAttr = null;
    keyAttr = null;
    forwardAttr = null;
    includeAttr = null;

  }

  // Get the attributes for this struts bean
  public void initAttributes() {

    NamedNodeMap attributes = getXMLNode().getAttributes();
    // The flag is set before the empty check, so a node with no attributes is not rescanned on
    // every getter call.
    attrsInited = true;

    if (attributes == null || attributes.getLength() == 0) {
      return;
    }
    int sz = attributes.getLength();
    for (int i = 0; i < sz; i++) {
      StrutsModelElement strutsAttribute = null;
      IDOMNode attr = (IDOMNode) attributes.item(i);
      String attrName = attr.getLocalName();
      if (attr == null) {
        continue;
      }
      // process the attribute
      if ("forward".equals(attrName)) {
        attrName = "action-forward";
      }
      int typeCode = StrutsModelUtils.getTypeCode(attrName);
      // Attributes with an unknown type code are ignored. Known codes outside the six keys get an
      // element, but no field holds it.
      if (typeCode != UNKNOWN) {
        strutsAttribute = new StrutsModelElement(attr, typeCode, this);
        if (TYPE_ATTR_KEY.equals(attrName)) {
          typeAttr = strutsAttribute;
        }
        else if (NAME_ATTR_KEY.equals(attrName)) {
          nameAttr = strutsAttribute;
        }
        else if (PATH_ATTR_KEY.equals(attrName)) {
          pathAttr = strutsAttribute;
        }
        else if (KEY_ATTR_KEY.equals(attrName)) {
          keyAttr = strutsAttribute;
        }
        else if ("action-forward".equals(attrName)) { //$NON-NLS-1$
          forwardAttr = strutsAttribute;
        }
        else if (INCLUDE_ATTR_KEY.equals(attrName)) {
          includeAttr = strutsAttribute;
        }

      }
    }
  }

  // Get the type attribute if there is one
  public StrutsModelElement getTypeAttr() {
    if (!attrsInited) {
      initAttributes();
    }
    return typeAttr;
  }

  // Get the path attribute if there is one
  public StrutsModelElement getPathAttr() {
    if (!attrsInited) {
      initAttributes();
    }
    return pathAttr;
  }

  // Get the name attribute if there is one
  public StrutsModelElement getNameAttr() {
    if (!attrsInited) {
      initAttributes();
    }
    return nameAttr;
  }

  // Get the key attribute
  public StrutsModelElement getKeyAttr() {
    if (!attrsInited) {
      initAttributes();
    }
    return keyAttr;
  }

  // Get the forward attribute if there is one
  public StrutsModelElement getForwardAttr() {
    if (!attrsInited) {
      initAttributes();
    }
    return forwardAttr;
  }

  // Get the include attribute if there is one.
  public StrutsModelElement getIncludeAttr() {
    if (!attrsInited) {
      initAttributes();
    }
    return includeAttr;
  }

  /**
   * For "type", the value must equal the decimal type code, e.g. "12" for ACTION_TAG. For
   * "actionSubtype", it must equal the subtype code, e.g. "202". Any other name, or a target that
   * is not a model element, gives false.
   */
  public boolean testAttribute(Object target, String name, String value) {
    if (!(target instanceof StrutsModelElement)) {
      return false;
    }
    StrutsModelElement element = (StrutsModelElement) target;
    if ("type".equals(name)) { //$NON-NLS-1$
      if (typeString == null) {
        typeString = String.valueOf(getType());
      }
      return typeString.equals(value);
    }
    if ("actionSubtype".equals(name)) {
      int subtypeValue = getActionSubtype();
      return value.equals(String.valueOf(subtypeValue));
    }
    return false;
  }

}

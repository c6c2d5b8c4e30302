/*
 * Classifies nodes of a parsed faces-config XML document for the editor by mapping element names
 * to integer type codes. Codes under 100 mark top-level sections; every other code, including 999
 * for names with no entry, counts as nested. getTagType reads the code of an element, or of a text
 * node's parent, and isTopLevelTag applies the under-100 test. computeTopLevelTag and
 * computeTopLevelTagType climb parent links until that test passes. Fixed name lists also tell
 * whether an element's content is a class name, a class that may be abstract, or a view id. All
 * members are static, and the only shared state is the lookup map and sets built once at class
 * load.
 */
package com.privavik.eclipse.jsf.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JSFTagsUtil 
{    
    /**
     * Returned for null input, for nodes that are neither text nor element, and for element names
     * missing from elementMap. Because it is 999, it also fails the under-100 test in
     * isTopLevelTag.
     */
    public static final int UNKNOWN_TAG_TYPE = 999;
    
    public static final String FACESCONFIG_TAG = "faces-config"; //$NON-NLS-1$
    /**
     * Codes 1 through 11 are the top-level sections. They include faces-config itself, so the root
     * element also counts as top level.
     */
    public static final int FACESCONFIG_TAG_TYPE = 1; 
    
    //  Top level tags
    public static final String APPLICATION_TAG = "application"; //$NON-NLS-1$
    public static final int APPLICATION_TAG_TYPE = 2;
    public static final String FACTORY_TAG = "factory"; //$NON-NLS-1$
    public static final int FACTORY_TAG_TYPE = 3;   
    
    //  Top level tags used as containers of Element Tags
    public static final String COMPONENT_TAG = "component"; //$NON-NLS-1$       
    public static final int COMPONENT_TAG_TYPE = 4;
    public static final String CONVERTER_TAG = "converter"; //$NON-NLS-1$       
    public static final int CONVERTER_TAG_TYPE = 5;    
    public static final String MANAGEDBEAN_TAG = "managed-bean"; //$NON-NLS-1$       
    public static final int MANAGEDBEAN_TAG_TYPE = 6;
    public static final String NAVRULE_TAG = "navigation-rule"; //$NON-NLS-1$       
    public static final int NAVRULE_TAG_TYPE = 7;
    public static final String REFERENCEDBEAN_TAG = "referenced-bean"; //$NON-NLS-1$       
    public static final int REFERENCEDBEAN_TAG_TYPE = 8;
    public static final String RENDERKIT_TAG = "render-kit"; //$NON-NLS-1$
    public static final int RENDERKIT_TAG_TYPE = 9;
    public static final String LIFECYCLE_TAG = "lifecycle"; //$NON-NLS-1$       
    public static final int LIFECYCLE_TAG_TYPE = 10;
    public static final String VALIDATOR_TAG = "validator"; //$NON-NLS-1$       
    public static final int VALIDATOR_TAG_TYPE = 11;
    
    //  Property Type tags
    public static final String MANAGEDBEANNAME_TAG = "managed-bean-name"; //$NON-NLS-1$       
    /**
     * Codes from 101 upward mark nested elements, since any code of 100 or more makes
     * isTopLevelTag report the element as not top level.
     */
    public static final int MANAGEDBEANNAME_TAG_TYPE = 101;
    public static final String MANAGEDBEANCLASS_TAG = "managed-bean-class"; //$NON-NLS-1$       
    public static final int MANAGEDBEANCLASS_TAG_TYPE = 102;
    public static final String MANAGEDBEANSCOPE_TAG = "managed-bean-scope"; //$NON-NLS-1$       
    public static final int MANAGEDBEANSCOPE_TAG_TYPE = 103;
    public static final String MANAGEDPROPERTY_TAG = "managed-property"; //$NON-NLS-1$       
    public static final int MANAGEDPROPERTY_TAG_TYPE = 104;
    public static final String PROPERTYNAME_TAG = "property-name"; //$NON-NLS-1$       
    public static final int PROPERTYNAME_TAG_TYPE = 108;
    public static final String PROPERTYCLASS_TAG = "property-class"; //$NON-NLS-1$       
    public static final int PROPERTYCLASS_TAG_TYPE = 106;
    public static final String VALUE_TAG = "value"; //$NON-NLS-1$       
    public static final int VALUE_TAG_TYPE = 107;
    public static final String PHASELISTENER_TAG = "phase-listener"; //$NON-NLS-1$    
    public static final String ACTIONLISTENER_TAG = "action-listener"; //$NON-NLS-1$
    public static final String DEFAULTRENDERKITID_TAG = "default-render-kit-id"; //$NON-NLS-1$
    public static final String MESSAGEBUNDLE_TAG = "message-bundle"; //$NON-NLS-1$    
    public static final String NAVIGATIONHANDLER_TAG = "navigation-handler"; //$NON-NLS-1$
    public static final String VIEWHANDLER_TAG = "view-handler"; //$NON-NLS-1$
    public static final String STATEMANAGER_TAG = "state-manager"; //$NON-NLS-1$    
    public static final String PROPERTYRESOLVER_TAG = "property-resolver"; //$NON-NLS-1$
    public static final String VARIABLERESOLVER_TAG = "variable-resolver"; //$NON-NLS-1$
    
    public static final String LOCALECONFIG_TAG = "locale-config"; //$NON-NLS-1$    
    public static final String DEFAULTLOCALE_TAG = "default-locale"; //$NON-NLS-1$
    public static final String SUPPORTEDLOCALECONFIG_TAG = "supported-locale"; //$NON-NLS-1$
    
    public static final String APPLICATIONFACTORY_TAG = "application-factory"; //$NON-NLS-1$    
    public static final String FACESCONTEXTFACTORY_TAG = "faces-context-factory"; //$NON-NLS-1$
    public static final String LIFECYCLEFACTORY_TAG = "lifecycle-factory"; //$NON-NLS-1$
    public static final String RENDERKITFACTORY_TAG = "render-kit-factory"; //$NON-NLS-1$

    public static final String COMPONENTTYPE_TAG = "component-type"; //$NON-NLS-1$    
    public static final String COMPONENTCLASS_TAG = "component-class"; //$NON-NLS-1$

    public static final String CONVERTERID_TAG = "converter-id"; //$NON-NLS-1$    
    public static final String CONVERTERFORCLASS_TAG = "converter-for-class"; //$NON-NLS-1$
    public static final String CONVERTERCLASS_TAG = "converter-class"; //$NON-NLS-1$

    public static final String RENDERKITID_TAG = "render-kit-id"; //$NON-NLS-1$    
    public static final String RENDERKITCLASS_TAG = "render-kit-class"; //$NON-NLS-1$       
    public static final String RENDER_TAG = "renderer"; //$NON-NLS-1$       
    public static final int RENDERER_TAG_TYPE = 115;
    public static final String COMPONENTFAMILY_TAG = "component-family"; //$NON-NLS-1$
    public static final String RENDERERTYPE_TAG = "renderer-type"; //$NON-NLS-1$    
    public static final String RENDERERCLASS_TAG = "renderer-class"; //$NON-NLS-1$

    public static final String VALIDATORID_TAG = "validator-id"; //$NON-NLS-1$    
    public static final String VALIDATORCLASS_TAG = "validator-class"; //$NON-NLS-1$
    
    public static final String ATTRIBUTE_TAG = "attribute"; //$NON-NLS-1$       
    public static final int ATTRIBUTE_TAG_TYPE = 110;
    public static final String ATTRIBUTENAME_TAG = "attribute-name"; //$NON-NLS-1$    
    public static final String ATTRIBUTECLASS_TAG = "attribute-class"; //$NON-NLS-1$
    public static final String DEFAULTVALUE_TAG = "default-value"; //$NON-NLS-1$
    public static final String SUGGESTEDVALUE_TAG = "suggested-value"; //$NON-NLS-1$
    public static final String ATTRIBUTEEXTENSION_TAG = "attribute-extension"; //$NON-NLS-1$

    public static final String PROPERTY_TAG = "property"; //$NON-NLS-1$
    public static final int PROPERTY_TAG_TYPE = 105;
    public static final String PROPERTYEXTENSION_TAG = "property-extension-class"; //$NON-NLS-1$
    
    public static final String FACET_TAG = "facet"; //$NON-NLS-1$
    public static final String FACETNAME_TAG = "facet-name"; //$NON-NLS-1$
    public static final String FACETEXTENSION_TAG = "facet-extension"; //$NON-NLS-1$


    public static final String MAPENTRIES_TAG = "map-entries"; //$NON-NLS-1$       
    public static final String MAPENTRY_TAG = "map-entry"; //$NON-NLS-1$    
    public static final String KEYCLASS_TAG = "key-class"; //$NON-NLS-1$
    public static final String VALUECLASS_TAG = "value-class"; //$NON-NLS-1$
    public static final String NULLVALUE_TAG = "null-value"; //$NON-NLS-1$

    public static final String LISTENTRIES_TAG = "list-entries"; //$NON-NLS-1$       
    public static final String KEY_TAG = "key"; //$NON-NLS-1$    

    public static final String REFERENCEDBEANNAME_TAG = "referenced-bean-name"; //$NON-NLS-1$       
    public static final int REFERENCEDBEANNAME_TAG_TYPE = 150;
    public static final String REFERENCEDBEANCLASS_TAG = "referenced-bean-class"; //$NON-NLS-1$       
    public static final int REFERENCEDBEANCLASS_TAG_TYPE = 151;

    public static final String FROMVIEWID_TAG = "from-view-id"; //$NON-NLS-1$
    public static final String NAVIGATION_CASE_TAG = "navigation-case"; //$NON-NLS-1$    
    public static final int NAVIGATION_CASE_TAG_TYPE = 170;
    public static final String FROMACTION_TAG = "from-action"; //$NON-NLS-1$    
    public static final String FROMOUTCOME_TAG = "from-outcome"; //$NON-NLS-1$    
    public static final String TOVIEWID_TAG = "to-view-id"; //$NON-NLS-1$    
    public static final String REDIRECT_TAG = "redirect"; //$NON-NLS-1$    
    
    
    
	public static final String DESCRIPTION_TAG = "description"; //$NON-NLS-1$
    public static final String DISPLAYNAME_TAG = "display-name"; //$NON-NLS-1$
    public static final String ICON_TAG = "icon"; //$NON-NLS-1$
    public static final String SMALLICON_TAG = "small-icon"; //$NON-NLS-1$
    public static final String LARGEICON_TAG = "large-icon"; //$NON-NLS-1$
   
    /**
     * Names of elements whose text content is a Java class name, checked through CLASS_TAGS by
     * isClassnameTag.
     */
    private static final String[] CLASS_TAG_ARRAY = {
        ACTIONLISTENER_TAG,
        NAVIGATIONHANDLER_TAG,
        MANAGEDBEANCLASS_TAG,
        VIEWHANDLER_TAG,
        STATEMANAGER_TAG,
        PROPERTYRESOLVER_TAG,
        VARIABLERESOLVER_TAG,
        APPLICATIONFACTORY_TAG,
        FACESCONTEXTFACTORY_TAG,
        LIFECYCLEFACTORY_TAG,
        RENDERKITFACTORY_TAG,
        PROPERTYCLASS_TAG,
        COMPONENTCLASS_TAG,
        CONVERTERCLASS_TAG,
        RENDERKITCLASS_TAG,
        RENDERERCLASS_TAG,
        VALIDATORCLASS_TAG,
        ATTRIBUTECLASS_TAG,
        KEYCLASS_TAG,
        VALUECLASS_TAG,
        REFERENCEDBEANCLASS_TAG,
        PHASELISTENER_TAG,
        
    };
    
    /**
     * Every name here also appears in CLASS_TAG_ARRAY, so when canBeAbstract is true for a name,
     * isClassnameTag is true for it as well.
     */
    private static final String[] ABSTRACT_CLASS_TAG_ARRAY = {
        PROPERTYCLASS_TAG,
        ATTRIBUTECLASS_TAG,
        KEYCLASS_TAG,
        VALUECLASS_TAG,
        REFERENCEDBEANCLASS_TAG
        
    };

    /**
     * Both sets use natural String ordering. A TreeSet ordered this way throws
     * NullPointerException from contains(null), so canBeAbstract and isClassnameTag must be given
     * a non-null name.
     */
    private static final Collection ABSTRACT_CLASS_TAGS = new TreeSet(Arrays.asList(ABSTRACT_CLASS_TAG_ARRAY));
    private static final Collection CLASS_TAGS = new TreeSet(Arrays.asList(CLASS_TAG_ARRAY));

    /**
     * Maps each element name to its Integer code. It is filled only by the static initializer
     * below. Names never put here, such as description, icon or from-view-id, resolve to null and
     * so to UNKNOWN_TAG_TYPE.
     */
    private static HashMap elementMap = new HashMap(); 
    
    static {
        // This first entry for factory is replaced by the later put for the same key, so factory
        // ends up mapped to FACTORY_TAG_TYPE (3), not FACESCONFIG_TAG_TYPE (1).
        Integer factoryType = new Integer(FACESCONFIG_TAG_TYPE);
        elementMap.put(FACTORY_TAG,factoryType);
        elementMap.put(FACESCONFIG_TAG, new Integer(FACESCONFIG_TAG_TYPE));
        elementMap.put(APPLICATION_TAG,new Integer(APPLICATION_TAG_TYPE));
        elementMap.put(FACTORY_TAG,new Integer(FACTORY_TAG_TYPE));
        elementMap.put(COMPONENT_TAG,new Integer(COMPONENT_TAG_TYPE));
        elementMap.put(CONVERTER_TAG,new Integer(CONVERTER_TAG_TYPE));
        elementMap.put(MANAGEDBEAN_TAG,new Integer(MANAGEDBEAN_TAG_TYPE));
        elementMap.put(NAVRULE_TAG,new Integer(NAVRULE_TAG_TYPE));
        elementMap.put(REFERENCEDBEAN_TAG,new Integer(REFERENCEDBEAN_TAG_TYPE));
        elementMap.put(RENDERKIT_TAG,new Integer(RENDERKIT_TAG_TYPE));
        elementMap.put(LIFECYCLE_TAG,new Integer(LIFECYCLE_TAG_TYPE));
        elementMap.put(VALIDATOR_TAG,new Integer(VALIDATOR_TAG_TYPE));
        elementMap.put(REFERENCEDBEANNAME_TAG,new Integer(REFERENCEDBEANNAME_TAG_TYPE));
        elementMap.put(REFERENCEDBEANCLASS_TAG,new Integer(REFERENCEDBEANCLASS_TAG_TYPE));
        elementMap.put(MANAGEDBEANNAME_TAG,new Integer(MANAGEDBEANNAME_TAG_TYPE));
        elementMap.put(MANAGEDBEANCLASS_TAG,new Integer(MANAGEDBEANCLASS_TAG_TYPE));
        elementMap.put(MANAGEDBEANSCOPE_TAG,new Integer(MANAGEDBEANSCOPE_TAG_TYPE));
        elementMap.put(MANAGEDPROPERTY_TAG,new Integer(MANAGEDPROPERTY_TAG_TYPE));
        elementMap.put(PROPERTYNAME_TAG,new Integer(PROPERTYNAME_TAG_TYPE));
        elementMap.put(PROPERTYCLASS_TAG,new Integer(PROPERTYCLASS_TAG_TYPE));
        elementMap.put(VALUE_TAG,new Integer(VALUE_TAG_TYPE));
        elementMap.put(NAVIGATION_CASE_TAG,new Integer(NAVIGATION_CASE_TAG_TYPE));
        elementMap.put(ATTRIBUTE_TAG,new Integer(ATTRIBUTE_TAG_TYPE));
        elementMap.put(PROPERTY_TAG,new Integer(PROPERTY_TAG_TYPE));
        elementMap.put(RENDER_TAG,new Integer(RENDERER_TAG_TYPE));
    }   
    
	/** 
	 * Examines the tag name of the node (or of its parent for text nodes) and returns an
	 * integer indicating its tag type.  The purpose of this method is to provide an integer
	 * indicating whether a selected tag or the parent element belong to a particular
	 * section of the faces-config.xml file.
	 * @return int tagType Marker indicating whether tag or parent is a particular type of tag
	 */
	public static int getTagType(Node theNode)
    {
        // Example: a text node inside <managed-bean-class> reports its parent's code, 102. A
        // comment, a CDATA section or an attribute node matches neither branch and stays 999.
        int result = UNKNOWN_TAG_TYPE;
        if (theNode == null)
            return result;
        
        if (theNode.getNodeType() == Node.TEXT_NODE)
            result = getTagType(theNode.getParentNode());
        else if (theNode.getNodeType()==Node.ELEMENT_NODE) {
            // getNodeName returns the qualified name, so a prefixed element such as
            // "f:application" finds no entry and stays unknown.
            Integer nodeTypeInt = (Integer)getElementValue(((Element)theNode).getNodeName());
            if (nodeTypeInt != null)
                result = nodeTypeInt.intValue();
        }
        return result;  
    }   
	    
	/**
	 * Indicates whether the node passed in is a top level node 
	 *
	 * @return  boolean	 boolean indicating whether node is top level node
	 */
	public static boolean isTopLevelTag(Node theNode)
	{
	    int tagType = getTagType(theNode);
        
        // This single test decides top level: codes 1 to 11 pass, while nested codes of 101 and
        // above and the unknown code 999 fail.
        if (tagType<100)
            return true;
        else
            return false;
	}
	
    /**
     * Work our way up the tree until we find the element that is the top level.
     */
    public static Node computeTopLevelTag(Node theNode)
    {
        // A null input yields null, which computeTopLevelTagType then turns into UNKNOWN_TAG_TYPE
        // through getTagType.
        if (theNode == null)
            return null;
        
        Node node = theNode;
        int type = theNode.getNodeType();
        // In DOM an Attr has no parent node, so the climb starts from its owner element instead. A
        // detached attribute has no owner, which gives null.
        if (type==Node.ATTRIBUTE_NODE) 
            node = ((Attr)node).getOwnerElement();
        // Each call climbs one parent: from <managed-bean-name> (101) the climb stops at
        // <managed-bean> (6). With no top-level ancestor it reaches the document node (999), whose
        // parent is null, and ends with null.
        if (node != null && !isTopLevelTag(node))
            node = computeTopLevelTag(node.getParentNode());
        
        // A text node directly inside a top-level element is returned as is, because getTagType
        // reports its parent's code for it. In that case the result is the text node, not the
        // element.
        return node;
    }
    
    /**
     * Gives the code of the enclosing top-level section, such as 6 for any node inside a
     * <managed-bean>. It gives 999 for null or when no section encloses the node.
     */
    public static int computeTopLevelTagType(Node theNode)
    {
        Node topNode = computeTopLevelTag(theNode);
        return getTagType(topNode);
    }
    
    /**
     * Unlike computeTopLevelTagType, this stops at the first node with any known code, so
     * <managed-bean-name> yields its own 101 rather than its section's 6. Only unknown results
     * keep climbing.
     */
    public static int computeTopLevelTagTypeOLD(Node theNode)
    {
        int result = UNKNOWN_TAG_TYPE;
        if (theNode == null)
            return result;
        
        Node node = theNode;
        int type = theNode.getNodeType();
        // The owner element is resolved through computeTopLevelTagType, so an attribute gets the
        // code of its top-level section here.
        if (type==Node.ATTRIBUTE_NODE) {
            node = ((Attr)node).getOwnerElement();
            result = computeTopLevelTagType(node);
        }
        else if (type==Node.ELEMENT_NODE) {
            Element element = (Element)node;
            result = getTagType(element);
        }
        // Text, comment and other non-element nodes, and elements with no code, arrive here as 999
        // and continue from their parent. An attribute left at 999 continues from its own parent,
        // which DOM gives as null, so the result is 999.
        if (result==UNKNOWN_TAG_TYPE && theNode != null) 
            result = computeTopLevelTagType(theNode.getParentNode());
        
        return result;
    }
    
    /**
     * Returns null for names not in elementMap, which getTagType treats as unknown.
     */
    private static Object getElementValue(Object theKey)
    {
        return getElementMap().get(theKey);
    }

    private static HashMap getElementMap()
    {
        return elementMap;
    }   
    
    /**
     * Private so that the class, which holds only static members, cannot be instantiated.
     */
    private JSFTagsUtil()
    {
    }       

    public static boolean isClassnameTag(String nodeName)
    {
        // For example, "managed-bean-class" gives true, while "managed-bean-name" and "to-view-id"
        // give false.
        return CLASS_TAGS.contains(nodeName);
    }
    
    public static boolean isResourceLocationTag(String nodeName)
    {
        boolean result = true;
        // True only for from-view-id and to-view-id. Unlike the set-based checks, a null name
        // gives false here, since equals(null) is false.
        if (! (FROMVIEWID_TAG.equals(nodeName) || TOVIEWID_TAG.equals(nodeName)))
            result = false;
        return result;          
    }

    /**
     * Indicates whether an actual implementation class may be substituted by the modified abstract or interface.  
     */
    public static boolean canBeAbstract(String nodeName)
    {
        // True only for the five names in ABSTRACT_CLASS_TAG_ARRAY, so "property-class" gives true
        // but "managed-bean-class" gives false.
        return ABSTRACT_CLASS_TAGS.contains(nodeName);
    }
}

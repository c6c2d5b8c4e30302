package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StrutsModelUtils {
    public static final boolean DEBUG = false;
    private static final StrutsModelElement[] EMPTY_ARRAY = new StrutsModelElement[0];

    /**
     * The type codes follow the order of the top-level struts-config tags, so comparing numbers
     * compares document position; findLastInsertIndex depends on this. Codes from 101 up sit apart
     * from that range and never compare as top-level order.
     */
    private static HashMap TAG_ID_MAP = new HashMap();
    static {
        // Top level tags at the beginning
        TAG_ID_MAP.put("struts-config", new Integer(0));
        TAG_ID_MAP.put("data-sources", new Integer(2));
        TAG_ID_MAP.put("data-source", new Integer(3));
        TAG_ID_MAP.put("form-beans", new Integer(4));
        TAG_ID_MAP.put("form-bean", new Integer(5));
        TAG_ID_MAP.put("global-exceptions", new Integer(6));
        TAG_ID_MAP.put("exception", new Integer(7));
        TAG_ID_MAP.put("global-forwards", new Integer(8));
        TAG_ID_MAP.put("forward", new Integer(9));
        // Handle action specific tags
        TAG_ID_MAP.put("action-mappings", new Integer(10));
        TAG_ID_MAP.put("action", new Integer(12));
        // Top level tags at the end
        TAG_ID_MAP.put("controller", new Integer(13));
        TAG_ID_MAP.put("message-resources", new Integer(15));
        TAG_ID_MAP.put("plug-in", new Integer(17));
        
        // special/contained tags
        TAG_ID_MAP.put("name", new Integer(101));
        TAG_ID_MAP.put("path", new Integer(103));
        TAG_ID_MAP.put("type", new Integer(105));
        TAG_ID_MAP.put("key", new Integer(107));

        TAG_ID_MAP.put("action-forward", new Integer(109));
        TAG_ID_MAP.put("include", new Integer(111));
    }

    public static int getTypeCode(String aTagName) {
        Integer result = null;
        
        result = (Integer) TAG_ID_MAP.get(aTagName);
        
        // Unknown tags give -1. The name is looked up as given, without the trim used elsewhere in
        // this class.
        return result != null ? result.intValue() : -1;
    }
    
    private static IDOMNode getStrutsConfigNode(IDOMNode node) {
        if (node==null)
            return null;
        
        NodeList children = node.getChildNodes();
        
        // First scans the direct children for struts-config (node type 1 is an element), so a
        // shallow match beats a deeper one. The node passed in is never tested itself.
        for (int i=0;i<children.getLength();++i) {
            IDOMNode child = (IDOMNode) children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Integer tagId = (Integer)TAG_ID_MAP.get(child.getNodeName().trim());
                if (tagId!=null && tagId.intValue()==0)
                    return child;
            }
        }
        
        // Only then descends depth-first into each child. Returns null when no struts-config
        // element exists anywhere below.
        for (int i=0;i<children.getLength();++i) {
            IDOMNode configNode = getStrutsConfigNode((IDOMNode)children.item(i));
            if (configNode!=null)
                return configNode;
        }
        
        return null;
    }

    public static StrutsModelElement createStrutsModel(IDOMNode theNode) {
        StrutsModelElement rootElement = null;
        StrutsModelElement element = null;
            
        IDOMNode strutsConfigNode = getStrutsConfigNode(theNode);
        // No struts-config element means there is no model, and callers get null rather than an
        // empty root.
        if (strutsConfigNode==null)
            // no root config node, therefore no model information
            return null;
        
        // create the root struts model element
        element = createStrutsElement(strutsConfigNode,element);
        element.reinitialize(); // clear any initialization from above
    
        rootElement = element;
    
        // build the children struts model using the root tag
        buildOrUpdateStrutsModel(rootElement.getXMLNode(),rootElement);
        
        return rootElement;
    }
    
    /**
     * build the struts model elements biulding the children of the given parent node. This method
     * calls itself recursively to build the model elements under the parent node.     
     * @param theParentNode the parent node for which children are added     * @param theParentStrutsElement the parent struts model element to which to append any found nodes     */
     protected static void buildOrUpdateStrutsModel(IDOMNode theParentNode, StrutsModelElement theParentStrutsElement) {
        NodeList children = theParentNode.getChildNodes();
        int sz = children.getLength();
        
        for (int i=0;i<sz;++i) {
            IDOMNode childNode = (IDOMNode)children.item(i);
            StrutsModelElement element = null;
                
            
            // Text, comments and tags not in TAG_ID_MAP get no model element. Their children are
            // built under the nearest mapped ancestor instead, so an action inside an unknown
            // wrapper still hangs from the enclosing mapped element.
            element = createStrutsElement(childNode,theParentStrutsElement);
            if(element == null) {
                element = theParentStrutsElement;
            }
            
            // now create the children for this node
            buildOrUpdateStrutsModel(childNode,element);
        } // for nodes under this parent
    }
    
    /**
     * create a struts model element representing the given node
     * @param theNode the node for which to create a struts model element
     */
    protected static StrutsModelElement createStrutsElement(IDOMNode theNode, StrutsModelElement parent) {
        StrutsModelElement result = null;
        
        // Returns null for null input, for non-element nodes and for tag names that are not in
        // TAG_ID_MAP. Callers use that null to skip the node.
        if(theNode == null) return null;
        
        if(theNode.getNodeType() == Node.COMMENT_NODE) return null;
        
        int nodeType = theNode.getNodeType();
        
        if(nodeType != Node.ELEMENT_NODE) {
            return null;
        }
        
        String nodeName = theNode.getNodeName();
        if(nodeName == null) return null;
            
        Integer tagId = (Integer)TAG_ID_MAP.get(nodeName.trim());
        if(tagId == null) {
            return null;
        }
        
        result = new StrutsModelElement(theNode,tagId.intValue(),parent);
        
        return result;
    }
    
    /**
     * search for a model element of the given type through the children of the given StrutsModelElement.
     * This method returns a matching element.If more than one element match the root element, only the first matching element is returned.
     *  @param theRootElement the start element for the search. This is used as the root element and any children are also searched. Null values can be used     *  @param theType the model element type to search for     *  @return null if no matching model element found or the StrutsModelElement matching the criteria     */
     public static StrutsModelElement findFirstElement(StrutsModelElement theRootElement, int theType) {
        if(theRootElement == null) return null;
        
        // Pre-order search: the root is tested before its children, and the loop stops at the
        // first hit in document order.
        if(theRootElement.isType(theType)) return theRootElement;
        
        StrutsModelElement result = null;
        
        StrutsModelElement[] children = theRootElement.getChildren();
        
        for (int i=0;i<children.length && result == null; ++i) {
            result = findFirstElement(children[i],theType);
        }
        
        return result;
    }
    
    /**
     * find the position where to insert an element of the given type. This method searches for the first position
     * in the children to insert the element of the given type. The array should be sorted based on the type of the 
     * elements in the list.
     * @param theContainerElement the parent element to search the children
     * @param theType the model element type to used to determine the insert index
     * @return 0 based insert index     
     */
    public static int findLastInsertIndex(StrutsModelElement theContainerElement, int theType) {
         // Returns the index of the first child whose type is greater than theType, or
         // children.length to append. Example: child types [4,8,10,13] with theType 10 give 3,
         // which is after action-mappings and before controller. The children must be in ascending
         // type order.
         int i=0;
         
         StrutsModelElement[] children = theContainerElement.getChildren();
         
         for(;i<children.length;++i) {
             if(children[i].getType() > theType) break;
         }
    
         return i;
     }
    
    
    /**
     * Return the XML node following the node of the given model element.
     * @param element the model element
     * @return the next sibling node or null if there is none
     */    
     private static IDOMNode findNextNode(StrutsModelElement element) {
         IDOMNode startNode = element.getXMLNode();
         
         // Returns null when the node is the last child of its parent.
         return (IDOMNode)startNode.getNextSibling();
     }
     
     public static int getElementLength(StrutsModelElement element) {
         int length = 0;
         
         IDOMNode startNode = element.getXMLNode();
         IDOMNode nextNode = (IDOMNode)startNode.getNextSibling();
         
         if (nextNode!=null) {
             // Measures from this node's start to the next sibling's start, so any whitespace text
             // between them is included. Example: start 100, next sibling at 160 gives 60.
             length = nextNode.getStartOffset() - startNode.getStartOffset();
         } else {
             // The last sibling falls back to its own start-to-end span.
             length = getXMLNodeLength(startNode);
         }
         
         return length;
     }
     
     /**
      * find and return the XML closing node for the given element. For an empty tag the element's own node
      * is returned. Otherwise the closing tag is found by
      * 1) find the IDOMParent node of the given opening node; 2) inspect the children nodes of the parent
      * for the node and return the node that follows it.
      * @param theElement the element whose opening tag node is used to find the matching closing tag
      * @return the closing node for the given opening element or null if it is not found
      */
     public static IDOMNode findClosingNodeOld(StrutsModelElement theElement) {
         IDOMNode startNode = theElement.getXMLNode();
         
         // The node must be an ElementImpl, otherwise the cast throws. An empty tag is its own
         // closing node.
         ElementImpl elementNode = (ElementImpl) startNode;
         if (elementNode.isEmptyTag()) {
             return startNode;
         }
         
         IDOMNode parentNode = (IDOMNode)startNode.getParentNode();
         
         if(parentNode == null) return null;
         
         NodeList childNodes = parentNode.getChildNodes();
         int sz = childNodes.getLength();
         
         for (int i=0;i<sz;++i) {
             if(childNodes.item(i).equals(startNode) ) {
                 // Returns the sibling just after the start node in the parent's list. For the
                 // last child this index is past the end, and a DOM NodeList returns null there.
                 return (IDOMNode)childNodes.item(i+1);
             }
         }
    
         return null;
     }
    
    public static StrutsModelElement[] findModelElements(StrutsModelElement theElement,int theTypeCode) {
        if(theElement==null) return StrutsModelUtils.EMPTY_ARRAY;
    
        ArrayList collection = new ArrayList();
        
        findModelElements(theElement,theTypeCode,collection);
        
        // When nothing matches, the shared zero-length array is returned instead of null.
        return collection.isEmpty() ? StrutsModelUtils.EMPTY_ARRAY : (StrutsModelElement[])collection.toArray(
                new StrutsModelElement[collection.size()] );
    }
    
    public static void findModelElements(StrutsModelElement theElement,int theTypeCode, List theCollection) {
        if (theElement==null)
            return;
        
        // theElement itself is included when it matches, and results come in pre-order.
        if (theElement.getType()==theTypeCode)
            theCollection.add(theElement);
        
        if(theElement.hasChildren()) {
            StrutsModelElement[] elements = theElement.getChildren();
            
            for (int i=0;i<elements.length;i++) {
                findModelElements(elements[i],theTypeCode,theCollection);
            }
        }
    }
    
    public static StrutsModelElement findActionMapping(StrutsModelElement theRootElement, String thePath) {
        if(theRootElement == null || thePath == null || thePath.trim().length() == 0) return null;
        
        // type code 12: action
        StrutsModelElement actions[] = findModelElements(theRootElement,12);
        if(actions == null || actions.length == 0) return null;

        StrutsModelElement action = null;
        StrutsModelElement pathAttr = null;
        
        // pathAttr is reset to null after every non-matching element, so after the loop it is
        // non-null only if the break was taken. The first match in document order wins.
        for (int i=0;i<actions.length;++i) {
            action = actions[i];
            pathAttr = action.getPathAttr();
            
            if(pathAttr != null) {
                String path = pathAttr.getValue();
                if(path != null) {
                    path = path.trim();
                    
                    // Only the stored path is trimmed. thePath is compared as given and is
                    // case-sensitive.
                    if(thePath.equals(path.trim())) 
                        break;
                }
            }
            
            pathAttr = null;
        }
        
        return pathAttr != null ? action : null;
    }
    
    public static StrutsModelElement findFormBean(StrutsModelElement theRootElement, String theName) {
        if(theRootElement == null || theName == null || theName.trim().length() == 0) return null;
        
        // type code 5: form-bean
        StrutsModelElement forms[] = findModelElements(theRootElement,5);
        if(forms == null || forms.length == 0) return null;

        StrutsModelElement form = null;
        StrutsModelElement nameAttr = null;
        
        for (int i=0;i<forms.length;++i) {
            form = forms[i];
            nameAttr = form.getNameAttr();
            
            if(nameAttr != null) {
                String name = nameAttr.getValue();
                if(name != null) {
                    name = name.trim();
                    
                    if(theName.equals(name.trim())) break;
                }
            }
            
            // Same reset rule as findActionMapping: nameAttr survives the loop only when a
            // form-bean with that name was found.
            nameAttr = null;
        }
        
        return nameAttr != null ? form : null;
    }

    public static StrutsModelElement findActionForward(StrutsModelElement theRootElement, String theActionPath, String theForwardName) {
        if(theRootElement == null || Util.isNullOrEmpty(theActionPath) || Util.isNullOrEmpty(theForwardName)) return null;
        
        StrutsModelElement action = findActionMapping(theRootElement,theActionPath);
        if(action == null) return null;
        
        // type code 9: forward
        StrutsModelElement forwards[] = findModelElements(action,9);
        if(forwards == null || forwards.length == 0) return null;

        StrutsModelElement forward = null;
        StrutsModelElement nameAttr = null;
        
        for (int i=0;i<forwards.length;++i) {
            forward = forwards[i];
            forward.getParent();
            nameAttr = forward.getNameAttr();
            
            if(nameAttr != null) {
                String name = nameAttr.getValue().trim();
                if(theForwardName.equals(name.trim())) break;
            }
            
            nameAttr = null;
        }
        
        return nameAttr != null ? forward : null;
    }

    public static StrutsModelElement findGlobalForward(StrutsModelElement theRootElement, String theForwardName) {
        if(theRootElement == null || theForwardName == null || theForwardName.trim().length() == 0) return null;
        
        StrutsModelElement forwards[] = findGlobalForwards(theRootElement);
        if(forwards == null || forwards.length == 0) return null;

        StrutsModelElement forward = null;
        StrutsModelElement nameAttr = null;
        
        for (int i=0;i<forwards.length;++i) {
            forward = forwards[i];
            forward.getParent();
            nameAttr = forward.getNameAttr();
            
            if(nameAttr != null) {
                String name = nameAttr.getValue().trim();
                if(theForwardName.equals(name.trim())) break;
            }
            
            nameAttr = null;
        }
        
        return nameAttr != null ? forward : null;
    }
    
    public static StrutsModelElement[] findGlobalForwards(StrutsModelElement theRootElement) {
        if(theRootElement == null) return StrutsModelUtils.EMPTY_ARRAY;
        
        // type code 9: forward
        StrutsModelElement forwards[] = findModelElements(theRootElement,9);
        if(forwards == null || forwards.length == 0) return StrutsModelUtils.EMPTY_ARRAY;

        ArrayList globalForwards = new ArrayList(forwards.length);
        
        for(int i=0;i<forwards.length;i++) {
            StrutsModelElement forward = forwards[i];
            
            // Only return global forwards (forwards not nested in an action)
            StrutsModelElement parent = forward.getParent();
            // A forward counts as global when its direct model parent is not an action, and also
            // when it has no parent at all.
            if(parent == null || !parent.isType(StrutsModelElement.ACTION_TAG)) {
                globalForwards.add(forward);
            }
        }
        
        return globalForwards.isEmpty() ? StrutsModelUtils.EMPTY_ARRAY : (StrutsModelElement[])globalForwards.toArray(
                new StrutsModelElement[globalForwards.size()] );
    }

    public static StrutsModelElement[] findForms(StrutsModelElement theRootElement) {
        if(theRootElement == null) return StrutsModelUtils.EMPTY_ARRAY;
        
        // type code 5: form-bean
        StrutsModelElement forms[] = findModelElements(theRootElement,5);
        
        // Never null: findModelElements returns the empty array when there are no form-beans.
        return forms;
    }

    public static StrutsModelElement[] findActions(StrutsModelElement theRootElement) {
        if(theRootElement == null) return StrutsModelUtils.EMPTY_ARRAY;
        
        // type code 12: action
        StrutsModelElement actions[] = findModelElements(theRootElement,12);
        
        return actions;
    }

    public static StrutsModelElement[] findActionsX(StrutsModelElement theRootElement) {
        if(theRootElement == null) return StrutsModelUtils.EMPTY_ARRAY;
        
        StrutsModelElement actions[] = findModelElements(theRootElement,12);
        if(actions == null || actions.length == 0) return StrutsModelUtils.EMPTY_ARRAY;

        return actions;
    }

    /** prevent instance creation */
    private StrutsModelUtils() {
        super();
    }
    
    /**
     * calculate the nominal length of the given XML node. The nominal length is from the start tag to the end tag
     * @param node the node for which to calculate the length
     * @return the nominal length as defined by the start and end offsets
     */
    public static int getXMLNodeLength(IDOMNode node) {
        // Example: start offset 100 and end offset 160 give 60, the span from the opening tag to
        // the end of the closing tag.
        return node.getEndOffset()-node.getStartOffset();
    }

}

package com.privavik.eclipse.webclipse.livepreview.common;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities for interfacing with DOM elements.
 *
 */
public class DomUtil
{
    private static DomUtil singleton;
    
    private DomUtil ()
    {       
        
    }
    
    public static synchronized DomUtil getInstance ()
    {
        if ( singleton == null )
        {
            singleton = new DomUtil ();
        }
        return singleton;
    }
    
    
    /**
     * Builds a path of name[index] segments from the root down. The index counts only earlier
     * element siblings with the same name. For example, the second li in the first ul under body
     * gives html[0]/body[0]/ul[0]/li[1].
     */
    public IPath getDomPath (Node currentNode) 
    {
        /* short circuitry check */
        if ( currentNode.getNodeType() != Node.ELEMENT_NODE ) {
           // Non-element nodes, including the Document above the root element, give an empty path.
           // This is what ends the recursion.
           return new Path("");
        }               

        /* Recurse with parent nodes */
        Node parent = currentNode.getParentNode();               
        if(parent != null) 
        {    
            /* Parent node position */
            NodeList children = parent.getChildNodes(); 
            int count = 0;
            for(int i = 0; i < children.getLength(); i++)
            {
                 Node siblingNode = children.item(i);
                 if(siblingNode.getNodeType() == Node.ELEMENT_NODE)
                 {
                     /* Check for equality now */
                     if( currentNode.equals(siblingNode) ) 
                     {
                         return getDomPath(parent).append(  new StringBuffer(currentNode.getNodeName()).append('[').append(String.valueOf(count)).append(']').toString() );
                     }

                     /* only increase kid array position for elements which have the same node name as the startNode */
                     /* Avoid elements order confusion by diverse node types i.e. Element, Text etc */
                     if( siblingNode.getNodeName().equals(currentNode.getNodeName()) )
                     {
                         count++;
                     }
                 }
            }
        }

        // Reached when the node has no parent or is not found among its parent's children. It then
        // becomes a single segment with index 0.
        return new Path(new StringBuffer(currentNode.getNodeName()).append("[").append("0").append("]").toString());                                         
    }         
}

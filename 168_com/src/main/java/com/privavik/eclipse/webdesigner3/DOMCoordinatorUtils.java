package com.privavik.eclipse.webdesigner3;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.ui.taglib.TLDInfo;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mozilla.xpcom.nsIDOMComment;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers that link source DOM elements to design DOM nodes through names and attributes
 * prefixed with "wd3_".
 */
public class DOMCoordinatorUtils {

    // Tag libraries supported by the designer.
    private static final Set SUPPORTED_TLDS = new TreeSet();
    static {
        // URIs are matched exactly and case-sensitively by isSupportedTLD.
        SUPPORTED_TLDS.add( "http://java.sun.com/jsf/core" );
        SUPPORTED_TLDS.add( "http://java.sun.com/jsf/html" );
        SUPPORTED_TLDS.add( "http://jakarta.apache.org/struts/tags-html" );
        SUPPORTED_TLDS.add( "http://struts.apache.org/tags-html" );
    }

    
    /**
	 * These elements require us to set the design visual selection bounds to: tag start to next tag start, so as not to
	 * include the next HTML elements
	 */
    private static String[] htmlInputSelectionHelpElements = new String[] { "button", "submit", "cancel", "reset", "checkbox", "radio", "file" };

    /**
     * Entries are lowercase qualified names, so callers lowercase the tag name before lookup. This
     * lets "jsp:useBean" match "jsp:usebean".
     */
    private final static Set JSP_TAGS = new TreeSet();
    static {

        JSP_TAGS.add( "jsp:attribute" );
        JSP_TAGS.add( "jsp:expression" );
        JSP_TAGS.add( "jsp:fallback" );
        JSP_TAGS.add( "jsp:scriptlet" );

        // JSP standard tags
        JSP_TAGS.add( "jsp:declaration" );
        JSP_TAGS.add( "jsp:directive.page" );
        JSP_TAGS.add( "jsp:directive.include" );
        JSP_TAGS.add( "jsp:directive.taglib" );
        JSP_TAGS.add( "jsp:include" );
        JSP_TAGS.add( "jsp:usebean" );
        JSP_TAGS.add( "jsp:setproperty" );
        JSP_TAGS.add( "jsp:getproperty" );
        JSP_TAGS.add( "jsp:forward" );
        JSP_TAGS.add( "jsp:plugin" );
        JSP_TAGS.add( "jsp:param" );
        JSP_TAGS.add( "jsp:params" );

        // JSPX-specific
        JSP_TAGS.add( "jsp:root" );
        JSP_TAGS.add( "jsp:text" );
    }

    /**
	 * The list of JSF HTML tag local names that, when selected in design, will cause us to set the visual selection
	 * bounds to: tag start to next tag start, so as not to include the next HTML elements
	 */
    private final static HashSet jsfHtmlSelectionHelpElements = new HashSet();
    static {
        // Entries are lowercase because lookups lowercase the local name.
        String[] jsfHtmlSelectionHelpElementsArray = { "commandbutton", "graphicimage", "inputhidden", "inputtext", "inputsecret", "inputtextarea",
                                                      "message", "messages", "outputtext", "outputformat", "outputlabel", "selectbooleancheckbox",
                                                      "selectmanycheckbox", "selectmanylistbox", "selectmanymenu", "selectonelistbox", "selectonemenu",
                                                      "selectoneradio",

        };
        jsfHtmlSelectionHelpElements.addAll( Arrays.asList( jsfHtmlSelectionHelpElementsArray ) );
    }

    /**
	 * The list of Struts HTML tag local names that, when selected in design, will cause us to set the visual selection
	 * bounds to: tag start to next tag start, so as not to include the next HTML elements
	 */
    private final static HashSet strutsHtmlSelectionHelpElements = new HashSet();
    static {
        String[] strutsHtmlSelectionHelpElementsArray = { "base", "button", "cancel", "checkbox", "errors", "file", "frame", "hidden", "image", "img",
                                                         "javascript", "messages", "multibox", "option", "options", "optionscollection", "password",
                                                         "radio", "reset", "rewrite", "select", "submit", "text", "textarea", "xhtml"

        };
        strutsHtmlSelectionHelpElements.addAll( Arrays.asList( strutsHtmlSelectionHelpElementsArray ) );
    }

    /**
	 * The list of JSP tag local names that, when selected in design, will cause us to set the visual selection bounds
	 * to: tag start to next tag start, so as not to include the next HTML elements
	 */
    private final static HashSet jspSelectionHelpElements = new HashSet();
    static {
        // The repeated "fallback" collapses to one entry in the set.
        String[] jspSelectionHelpElementsArray = { "attribute", "expression", "fallback", "usebean", "setproperty", "getproperty", "param", "params",
                                                  "declaration", "directive.include", "directive.page", "directive.taglib", "fallback", "forward",
                                                  "include", "plugin", "scriptlet"

        };
        jspSelectionHelpElements.addAll( Arrays.asList( jspSelectionHelpElementsArray ) );
    }

    /**
	 * The list of HTML element tag names that, when selected in design, will cause us to set the visual selection
	 * bounds to: tag start to next tag start, so as not to include the next HTML elements
	 */
    private final static HashSet htmlSelectionHelpElements = new HashSet();
    static {
        String[] htmlSelectionHelpElementsArray = { "hr", "select", "label", "button" };
        htmlSelectionHelpElements.addAll( Arrays.asList( htmlSelectionHelpElementsArray ) );
    }
    
    
    /**
     * Splits on single spaces only, drops every class starting with "wd3_", and rejoins with one
     * space. For example, "a wd3_x  b" gives "a b". Input that is empty or holds only wd3_ classes
     * gives "". Null throws from StringTokenizer.
     */
    public static String removeWD3Classes( String theAttrVal ) {
        StringBuffer newValue = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer( theAttrVal, " ", false );
        while ( tokenizer.hasMoreTokens() ) {
            String cssClass = tokenizer.nextToken();
            
            if ( !cssClass.startsWith( "wd3_" ) ) {
                if ( newValue.length() > 0 )
                    newValue.append( " " );
                newValue.append( cssClass );
            }
        }
        
        return newValue.toString();
    }
    
    /**
     * Checks whether the inserted design node is a link created by dropping a file onto the designer.
     * 
     * @param theInsertedDesignNode
     * @return absolute path of the dropped file, or null if it is not a dropped file
     */
    public static String isDroppedFile( nsIDOMNode theInsertedDesignNode, WebDesigner3 webDesigner ) {
        if ( XPCOMUtil.isDOMElement( theInsertedDesignNode ) ) {
            if ( "a".equalsIgnoreCase( theInsertedDesignNode.getNodeName() ) ) {
                nsIDOMElement element = XPCOMUtil.getDOMElement( theInsertedDesignNode );
                nsIDOMNodeList childNodes = element.getChildNodes();
                if ( childNodes.getLength() == 1 ) {
                    // Node type 3 is a DOM text node.
                    if ( childNodes.item( 0 ).getNodeType() == 3 ) {
                        try {
                            URI uri = new URI( XPCOMUtil.getDOMText( childNodes.item( 0 ) ).getNodeValue() );
                            IPath path2 = Path.fromOSString( element.getAttribute( "href" ) );
                            IPath fullPath = WebDesigner3Util.getEditedFile( webDesigner ).getLocation();
                            fullPath = fullPath.makeAbsolute();
                            // Drop the file name so the href resolves relative to the folder
                            // holding the edited file.
                            fullPath = fullPath.removeLastSegments( 1 );
                            fullPath = fullPath.append( path2 );
                            File file1 = new File( uri );
                            File file2 = fullPath.toFile();
                            // File.equals compares the paths as written, not canonical forms, so
                            // an href such as "x/../y.html" does not match.
                            if ( file1.equals( file2 ) ) {
                                return file1.getAbsolutePath();
                            }
                        } catch ( Exception e ) {
                        }
                    }
                }
            }
        }
        return null;
    }
    
    
    
    /**
     *  Whether or not this design node is "synthetic", i.e. was not part of the original DOM
     * 
     * @param theNode
     * @return
     */
    public static boolean isDesignElementSynthetic( nsIDOMNode theNode ) {
        // Only an element whose mesynthetic attribute equals "true" counts; null gives false.
        if( theNode != null &&
            theNode.getNodeType() == Node.ELEMENT_NODE &&
            "true".equals( XPCOMUtil.getDOMElement( theNode ).getAttribute( "mesynthetic" ) ) )
             return true;
        else
            return false;
    }
    
    
    /**
	 * Gets the kind of selection help desired for this design element. This will show either a "selection" or
	 * "resizer".
	 * 
	 * @param theElement
	 * @return Kind of selector that should be used. Either "resizer" or "selection", or null for none.
	 */
    public static String getSelectionHelp(Element theElement, WebDesigner3 theWebDesigner) {
        String shouldHelp = null;

        if ( DOMUtil.isOneOfInputElements( theElement, htmlInputSelectionHelpElements )
             || htmlSelectionHelpElements.contains( theElement.getTagName().toLowerCase() ) ) {
            shouldHelp = "selection";
        } else if ( WebDesigner3Util.isJSFHTMLElement( theElement, theWebDesigner ) ) {
            String localName = theElement.getLocalName();
            if ( jsfHtmlSelectionHelpElements.contains( localName.toLowerCase() ) ) {
                shouldHelp = "resizer";
            }
        } else if ( WebDesigner3Util.isStrutsHTMLElement( theElement, theWebDesigner ) ) {
            String localName = theElement.getLocalName();
            if ( strutsHtmlSelectionHelpElements.contains( localName.toLowerCase() ) ) {
                shouldHelp = "resizer";
            }
        } else if ( isJSPElement( theElement ) ) {
            String localName = theElement.getLocalName();
            if ( jspSelectionHelpElements.contains( localName.toLowerCase() ) ) {
                shouldHelp = "resizer";
            }
        }

        return shouldHelp;
    }

    /**
     * Whether or not the node is a JSP element
     * @param theElement - DOM Element
     * @return boolean whether or not the node is a JSP element
     */
    private static boolean isJSPElement(Element theElement) {
        if ( theElement != null && JSP_TAGS.contains( theElement.getTagName().toLowerCase() ) )
            return true;
        else
            return false;
    }

    
    /**
     * Generate a binding name, used for style and javascript binding
     * @param element - source dom element
     * @param theWebDesigner
     * @return string used for css and js binding
     */
    static String getStaticBindingForElement( Element element, WebDesigner3 theWebDesigner ) {
        String elementName = element.getNodeName();
        String theTLDPrefix = WebDesigner3Util.getNamespaceForTagName( elementName );

        if ( theTLDPrefix != null ) {
            
            if ( "jsp".equals( theTLDPrefix ) ) {
                // JSP namespace?
                if ( !JSP_TAGS.contains( elementName.toLowerCase() ) )
                    // JSP namespace, but not a tag we know about.
                    return "wd3_unsupported";
                
                // JSP namespace, one of the JSP tags that we know about.  Fall through to use it
                // in the binding.
                theTLDPrefix = "jsp";
                // Dots are removed so the binding has no dots when used as a CSS class or script
                // name.
                elementName = elementName.replaceAll( "\\.", "" );
            } else {
                // Somebody else's TLD.  Check if it's supported
                String tldURI = JSPDocumentTLDInfoUtil.getTLDURI( theWebDesigner, theTLDPrefix );
 
                if( tldURI == null || !isSupportedTLD( tldURI ) ) {
                    return "wd3_unsupported";
                } else {
                    // Set theTLDPrefix to the name corresponding to tldURI
                    TLDInfo tldInfo = TLDInfo.findByUri( tldURI );
                    // The binding uses the taglib's registered name rather than the page's chosen
                    // prefix, so it does not depend on how the page declares the prefix.
                    theTLDPrefix = tldInfo.name;
                }
            }

            String staticBinding = "wd3_" + theTLDPrefix.toLowerCase()
                                   + WebDesigner3Util.getLocalTagName( elementName ).toLowerCase();

            return staticBinding;
        }
        // null for normal HTML tags
        return null;
    }

    /**
     * Look if TLD with the given tlduri is supported by WebDesigner
     * @param tlduri - String uri of the taglib
     * @return true IFF TLD with given tluri is supported, or false otherwise
     */
    static boolean isSupportedTLD( String tlduri ) {
        return SUPPORTED_TLDS.contains( tlduri );
    }

    
    /**
     * Copy an attribute of the source element to the design element as a shadow attribute named
     * wd3__shadow_"attrName"
     * @param theSourceElement - original dom element where attr lives
     * @param theDesignElement - design node where to set custom attr
     * @param theAttrName - attr name to shadow
     */
    public static void setShadowAttr( Element theSourceElement, nsIDOMElement theDesignElement, String theAttrName ) {
        // For example, "href" is copied to "wd3__shadow_href".
        if ( theSourceElement.getAttribute( theAttrName ) != null ) {
            theDesignElement.setAttribute( "wd3__shadow_" + theAttrName, theSourceElement.getAttribute( theAttrName ) );
        }
    }
    
    /**
     * @param theAttrName - attr name to check if shadow
     * @return true IFF theAttrName starts with wd3__shadow_
     */
    public static boolean isShadowAttr( String theAttrName ) {
        if ( theAttrName != null && theAttrName.startsWith( "wd3__shadow_" ) ) {
            return true;
        }
        return false;
    }
    
    /**
     *  Gets the attribute name and value from a shadow attribute
     *  
     * @param theAttrName - shadow attr name
     * @return same attr name if it was not a shadow, or name and value of shadowed attribute
     */
    public static String[] getShadowedAttrNameValue( String theAttrName, nsIDOMElement element ) {
        // The caller must pass a shadow name, checked first with isShadowAttr, because the first
        // 12 characters are cut off without testing. A numbered name such as "wd3__shadow_3" holds
        // the real attribute name as its own value, with the value in "wd3__shadow_value_3". A
        // plain name such as "wd3__shadow_href" gives {"href", its value}. A name shorter than 12
        // characters throws StringIndexOutOfBoundsException.
        if(theAttrName == null)
            return null;
        
        String shadowedAttrName = null;
        int prefixLength = "wd3__shadow_".length();
        shadowedAttrName = theAttrName.substring( 0 + prefixLength );
        
        try{
            int num = Integer.parseInt( shadowedAttrName );
            String attributeName = element.getAttribute( theAttrName );
            String attributeValue = element.getAttribute( "wd3__shadow_value_" + num );
            return new String[] {attributeName, attributeValue};
        } catch(NumberFormatException e) {
            // not a numbered shadow attr
            String attributeValue = element.getAttribute( theAttrName );
            return new String[] {shadowedAttrName, attributeValue};
        }
    }
    
    /**
     * The tag name loses its colons and gains the next sequence number, so "h:inputText" becomes
     * "hinputText" followed by that number. Forms, f:view, f:subview, jsp:root, jsp:text and
     * unsupported tags become a plain div instead. The sequence number is used up even then.
     */
    public static String getCustomTagNameForDesign( Element theSourceElement, WebDesigner3 theWebDesigner ) {
        String modifiedTagName = theSourceElement.getTagName().replaceAll( ":", "" ) + DOMCoordinator.nextCustomTagSequence();
        
        // if we are trying to orient a struts HTML form tag, then make
        // a div as the default editing coordinates to represent it
        if ( JSPDocumentTLDInfoUtil.isStrutsHTMLTLDPrefix( theWebDesigner, theSourceElement.getPrefix() ) &&
             theSourceElement.getLocalName().equalsIgnoreCase( "form" ) ) {
            modifiedTagName = "div";
        } else if ( JSPDocumentTLDInfoUtil.isJSFHTMLTLDPrefix( theWebDesigner, theSourceElement.getPrefix() ) &&
                    theSourceElement.getLocalName().equalsIgnoreCase( "form" ) ) {
            modifiedTagName = "div";
        } else if( JSPDocumentTLDInfoUtil.isJSFCoreTLDPrefix( theWebDesigner, theSourceElement.getPrefix() ) ) {
            if( theSourceElement.getLocalName().equalsIgnoreCase( "view" ) || 
                    theSourceElement.getLocalName().equalsIgnoreCase( "subview" ) ) {
                modifiedTagName = "div";
            }
        } else if( theSourceElement.getPrefix().equalsIgnoreCase( "jsp" ) ) {
            if( theSourceElement.getLocalName().equalsIgnoreCase( "root" ) ||
                theSourceElement.getLocalName().equalsIgnoreCase( "text" ) )
                modifiedTagName = "div";
        } else if ( getStaticBindingForElement( theSourceElement, theWebDesigner ).equals( "wd3_unsupported" ) ){
            modifiedTagName = "div";
        }
        
        return modifiedTagName;
    }

    
    /**
     * Each call consumes a new sequence number.
     */
    public static String createStartDesignTag( String theTagLibPrefix, String theTagName ){
        return createStartDesignTag( createTagName( theTagLibPrefix, theTagName ), theTagLibPrefix, theTagName );
    }
    
    /**
     * Creates start design tag, which includes the custom attribute used for tagname
     * @param newTagName - String new tag name to mark in design, created by calling
     *                     createTagName( theTagLibPrefix, theTagName )
     * @param theTagLibPrefix - tag lib prefix
     * @param theTagName - tag name
     * @return processed start tag
     */
    public static String createStartDesignTag( String newTagName, String theTagLibPrefix, String theTagName ){
        // Gives the tag name followed by the wd3_tagname attribute and a trailing space, with no
        // angle brackets, so the caller can append more attributes and close the tag.
        return newTagName +
                " " +
                "wd3_tagname" +
                "=\"" +
                theTagLibPrefix +
                ":" 
                + theTagName +
                "\" ";
    }
    
    /**
     * Create a unique custom tag 
     * @param theTaglibPrefix - tag lib prefix
     * @param theTagName - tag name
     */
    public static String createTagName( String theTaglibPrefix, String theTagName ) {
        // Prefix and name are joined with no separator, so uniqueness rests only on the appended
        // sequence number.
        StringBuffer tagName = new StringBuffer();
        tagName.append( theTaglibPrefix );
        tagName.append( theTagName );
        tagName.append( DOMCoordinator.nextCustomTagSequence() );
        return tagName.toString();
    }

    /**
     * Add comment with processed data to an element
     * @param element - where to add the comment
     * @param value - String data to escape and process for display in comments
     * @param theDesignDocument
     */
    public static void addCommentWithData( nsIDOMElement element, String value, nsIDOMDocument theDesignDocument ) {
        // Create the comment
        String data = StringEscapeUtils.escapeHtml( value );
        nsIDOMComment text = theDesignDocument.createComment( data );

        // Add the text to the element
        element.appendChild( XPCOMUtil.getDOMNode( text ) );
    }

    /**
     * Checks if attrName is a shadow value attribute
     * @param attrName - String attr name
     * @return true IFF attr name starts with wd3__shadow_value_
     */
    public static boolean isShadowAttrValue( String attrName ) {
        // Every name this accepts also passes isShadowAttr, so test this one first when telling
        // the two apart. Null or empty gives false.
        if ( !Util.isNullOrEmpty( attrName )
            && attrName.startsWith( "wd3__shadow_value_" ) ) {
            return true;
        }
        return false;
    }
}

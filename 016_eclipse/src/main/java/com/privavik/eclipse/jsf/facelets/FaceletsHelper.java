/*
 * Resolves the tag libraries (TLD content models) that a Facelets page can use, keyed by namespace
 * URI, and maps the page's xmlns prefixes onto them. getProjectTLDs builds a fresh map per call:
 * bundled TLDs chosen by the project's JSF version come first, then workspace taglibs from
 * TaglibIndex whose URIs are not yet present. Bundled TLDs are read once per JSF flavour from
 * properties files and cached in static maps. Workspace taglib models are cached in a weak map
 * keyed by taglib record. getFaceletTagLibraries and isFaceletsElement are the public entry points
 * and both go through getProjectTLDs.
 */
package com.privavik.eclipse.jsf.facelets;

import com.privavik.eclipse.jsf.designer.JSFDesignerActivator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.jsf.core.JSFVersion;
import org.eclipse.jst.jsp.core.internal.contentmodel.CMDocumentWrapperImpl;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.CMDocumentFactoryTLD;
import org.eclipse.jst.jsp.core.taglib.ITaglibRecord;
import org.eclipse.jst.jsp.core.taglib.TaglibIndex;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.factory.CMDocumentFactory;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FaceletsHelper {
    private static final String JSTL_PROPERTIES_BUNDLE = "/com/privavik/eclipse/jsf/facelets/jstltlds.properties"; //$NON-NLS-1$
    private static final String JSF2_PROPERTIES_BUNDLE = "/com/privavik/eclipse/jsf/facelets/jsf2tlds.properties"; //$NON-NLS-1$
    private static final String JSF1_PROPERTIES_BUNDLE = "/com/privavik/eclipse/jsf/facelets/jsf1faceletstlds.properties"; //$NON-NLS-1$

    /**
     * Lazily filled caches of bundled TLDs keyed by URI, one for JSF 2.0 projects and one for
     * every other version; they are only written from getTLDs, which runs under the class lock
     * taken by getProjectTLDs.
     */
    private static Map jsf1FaceletsTLDs;
	private static Map jsf2FaceletsTLDs;
    
    static private Map getTLDs(IPath basePath)
    {
    	// The first segment of the model's base path is taken as the workspace project name.
    	IProject project=ResourcesPlugin.getWorkspace().getRoot().getProject(basePath.segment(0));
    	JSFVersion jsfVersion=JSFVersion.valueOfProject(project);
    	Map tlds=null;
    	// Only JSF 2.0 selects the JSF2 list; any other version, including one that cannot be
    	// determined, falls back to the JSF1 list.
    	if (jsfVersion==JSFVersion.V2_0)
    	{
        	if (jsf2FaceletsTLDs == null) {
                Properties availableTLDs = getInstalledTLDs(JSTL_PROPERTIES_BUNDLE);
                // putAll lets a JSF2 property override a JSTL property with the same key, so a
                // prefix defined in both files takes the JSF2 uri and path.
                availableTLDs.putAll(getInstalledTLDs(JSF2_PROPERTIES_BUNDLE));
                jsf2FaceletsTLDs=getTLDS(availableTLDs);
        		
            }		
        	tlds = jsf2FaceletsTLDs;

    	}
    	else
    	{
        	if (jsf1FaceletsTLDs == null) {
                Properties availableTLDs = getInstalledTLDs(JSTL_PROPERTIES_BUNDLE);
                availableTLDs.putAll(getInstalledTLDs(JSF1_PROPERTIES_BUNDLE));
                jsf1FaceletsTLDs=getTLDS(availableTLDs);
            }		
        	tlds = jsf1FaceletsTLDs;
    	}
    	return tlds;
    }
    /**
     * The "tlds" property lists prefixes separated by commas or spaces; each prefix p names two
     * further keys, p+"uri" and p+"path". For example, "tlds=c, ui" reads "curi", "cpath", "uiuri"
     * and "uipath". TLDs that fail to load are left out, and if two prefixes share a uri the later
     * one wins.
     */
    static private Map getTLDS(Properties availableTLDs)
    {
        CMDocumentFactory tldFactory = new CMDocumentFactoryTLD();
        Map faceletsTLDs = new TreeMap();

        String property = availableTLDs.getProperty("tlds"); //$NON-NLS-1$
        StringTokenizer tokenizer = new StringTokenizer(property, ", ", false); //$NON-NLS-1$
        while (tokenizer.hasMoreTokens()) {
            String prefix = tokenizer.nextToken();
            String uri = availableTLDs.getProperty(prefix+"uri");
            String path = availableTLDs.getProperty(prefix+"path");
            CMDocument document = loadTLDFromBundle(tldFactory, path);
            if (document != null) {
            	faceletsTLDs.put(uri, document);
            }
        }

        return faceletsTLDs;

    }

    private static CMDocument loadTLDFromBundle(CMDocumentFactory tldFactory, String path) {
        // The path is resolved inside the designer plug-in's bundle and then turned into a file
        // URL, because the TLD factory is given a URI string rather than a stream.
        URL url = FileLocator.find(JSFDesignerActivator.getDefault().getBundle(), new Path(path), null);
        CMDocument document = null;
        try {
            url = FileLocator.toFileURL(url);  
            String tldURI = url.toExternalForm();
            document = tldFactory.createCMDocument(tldURI);
        } catch (IOException e) {
            // Load failures are logged and yield null, which getTLDS treats as "skip this prefix".
            JSFDesignerActivator.log("Can't load TLD: " + path, e);
        }
        return document;
    }

    /**
     * A missing resource gives an empty Properties object rather than an error, and a read failure
     * is logged and returns whatever was loaded before it.
     */
    private static Properties getInstalledTLDs(String propertiesBundle) {
        Properties availableTLDs = new Properties();
        InputStream resourceAsStream = FaceletsHelper.class.getClassLoader().getResourceAsStream(propertiesBundle);
        if (resourceAsStream != null) {
            try {
                availableTLDs.load(resourceAsStream);
            } catch (IOException e) {
                JSFDesignerActivator.log("Can't load TLD list", e);
            } finally {
                try {
                    resourceAsStream.close();
                } catch (IOException e) {}
            }
        }
        return availableTLDs;
    }
    
    /**
     * Reads namespace declarations on the root element only. For a root with xmlns:h bound to a
     * known TLD uri, the result maps "h" to a wrapper holding that uri, the prefix and the TLD
     * model. Declarations whose uri matches no known TLD are ignored.
     */
    public static Map getFaceletTagLibraries(Node node) {
        Element documentElement;
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            documentElement = ((Document) node).getDocumentElement();
        } else {
            documentElement = node.getOwnerDocument().getDocumentElement();
        }
        NamedNodeMap attributes = documentElement.getAttributes();
        Map tlds = getProjectTLDs(node);
        Map result = new TreeMap();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            // Only attributes of the form xmlns:prefix pass this check, so the local name is the
            // declared prefix.
            if ("xmlns".equals(attribute.getPrefix())) { //$NON-NLS-1$
                if (tlds.containsKey(attribute.getNodeValue())) {
                	String uri=attribute.getNodeValue();
                	CMDocument tld=(CMDocument)tlds.get(uri);
                	result.put(attribute.getLocalName(), new CMDocumentWrapperImpl(uri, attribute.getPrefix()==null?null:attribute.getLocalName(), tld));
                }
            }
        }
        getProjectTLDs(node.getOwnerDocument());
        return result;
    }
    
    /**
     * Weak keys let a TLD model be dropped once its taglib record is no longer referenced
     * elsewhere; access happens only inside the synchronized getProjectTLDs.
     */
    private static Map cache=new WeakHashMap();

    static private synchronized Map getProjectTLDs(Node document) {

        // Only SSE DOM nodes expose a model with a base location; any other node gets the shared
        // immutable empty map.
        if (document instanceof IDOMNode) {
            Map result = new TreeMap();
            IDOMModel model = ((IDOMNode) document).getModel();
            String baseURI = model.getBaseLocation();
            Path path = new Path(baseURI);
            result.putAll(getTLDs(path));
            ITaglibRecord[] taglibs = TaglibIndex.getAvailableTaglibRecords(path);
            CMDocumentFactoryTLD factory = new CMDocumentFactoryTLD();
            for (int i = 0; i< taglibs.length;i++) {
            	ITaglibRecord taglib = taglibs[i];
            	String uri = taglib.getDescriptor().getURI();
            	// Bundled TLDs were added first, so a workspace taglib with the same URI never
            	// replaces them.
            	if (!result.containsKey(uri)) {
                    CMDocument tldDocument;
            		if(cache.containsKey(taglib)){
                        tldDocument=(CMDocument)cache.get(taglib);
            		}
            		else {
                        tldDocument = factory.createCMDocument(taglib);
                        cache.put(taglib, tldDocument);
            		}
            		result.put(uri, tldDocument);
            	}
            }
            return result;
        }
        return Collections.EMPTY_MAP;
    }

    /**
     * True only when the element has a namespace URI and that URI is one of the project's known
     * TLDs; elements without a namespace return false.
     */
    static public boolean isFaceletsElement(IDOMElement element) {
        String namespaceURI = element.getNamespaceURI();
        if (namespaceURI != null && getProjectTLDs(element).containsKey(namespaceURI)) {
            return true;
        }
        return false;
    }
}

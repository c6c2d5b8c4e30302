/*
 * Builds maps from tag library namespace URI to content model documents so that prefixed Facelets
 * elements can be resolved. A fixed set of TLDs, listed in a properties resource and stored in the
 * plugin bundle, is parsed once into a static map. Each call to getProjectTLDs copies that map and
 * adds the TLDs the taglib index reports for the model's base location, reusing parsed documents
 * from a weak cache. getFaceletTagLibraries matches the root element's xmlns: declarations against
 * the merged map and keys the result by prefix, while isFaceletsElement only checks whether an
 * element's namespace is in it.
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

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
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

    /**
     * Classpath resource whose "tlds" key lists names, and each name N has keys "Nuri" and
     * "Npath"; for example the name "ui" is looked up as "uiuri" and "uipath".
     */
    private static final String PROPERTIES_BUNDLE = "/com/privavik/eclipse/jsf/facelets/faceletstlds.properties";
    /**
     * Filled lazily by getTLDs and never reset; in this class getTLDs is only reached through the
     * synchronized getProjectTLDs.
     */
    private static Map /* <String(namespace), CMDocument> */ faceletsTLDs = null;

    private static Map/* <String(namespace), CMDocument> */ getTLDs() {
        if (faceletsTLDs == null) {
            Properties availableTLDs = getInstalledTLDs();
            CMDocumentFactory tldFactory = new CMDocumentFactoryTLD();

            faceletsTLDs = new TreeMap();
            String property = availableTLDs.getProperty("tlds");
            // Comma and space are both delimiters and no empty tokens are returned, so "a, b"
            // yields exactly "a" and "b".
            StringTokenizer tokenizer = new StringTokenizer(property, ", ", false);
            while (tokenizer.hasMoreTokens()) {
                String prefix = tokenizer.nextToken();
                String uri = availableTLDs.getProperty(prefix + "uri");
                String path = availableTLDs.getProperty(prefix + "path");
                CMDocument document = loadTLDFromBundle(tldFactory, path);
                // A TLD that failed to load is left out; if two names share a URI, the later one
                // replaces the earlier.
                if (document != null)
                    faceletsTLDs.put(uri, document);
            }
        }

        return faceletsTLDs;
    }

    /**
     * The bundle entry is converted to a file URL because the factory is given a URI string; an
     * IOException is logged and null is returned, which getTLDs skips.
     */
    private static CMDocument loadTLDFromBundle(CMDocumentFactory tldFactory, String path) {
        URL url = FileLocator.find(JSFDesignerActivator.getDefault().getBundle(), new Path(path), null);
        
        CMDocument document = null;
        try {
            url = FileLocator.toFileURL(url);
            String tldURI = url.toExternalForm();
            document = tldFactory.createCMDocument(tldURI);
        } catch (IOException e) {
            JSFDesignerActivator.log("Can't load TLD: " + path, e);
        }
        
        return document;
    }

    /**
     * A missing resource yields empty Properties; a read failure is logged and whatever was read
     * is kept. The stream is closed in finally, and a failure to close is ignored.
     */
    private static Properties getInstalledTLDs() {
        Properties availableTLDs = new Properties();

        InputStream resourceAsStream = FaceletsHelper.class.getClassLoader()
                .getResourceAsStream(PROPERTIES_BUNDLE);
        if (resourceAsStream != null) {
            try {
                availableTLDs.load(resourceAsStream);
            } catch (IOException e) {
                JSFDesignerActivator.log("Can't load TLD list", e);
            } finally {
                try {
                    resourceAsStream.close();
                } catch (IOException e) {
                }
            }
        }
        return availableTLDs;
    }

    /**
     * Only attributes with prefix "xmlns" count, so xmlns:f="uri" gives key "f", while a default
     * xmlns="..." is ignored. For a node that is not an IDOMNode the TLD map is empty, so the
     * result is empty too.
     */
    public static Map getFaceletTagLibraries(Node node) {
        Element documentElement;
        if (node.getNodeType() == Node.DOCUMENT_NODE)
            documentElement = ((Document) node).getDocumentElement();
        else{
            documentElement = node.getOwnerDocument().getDocumentElement();       
        }
        
        NamedNodeMap attributes = documentElement.getAttributes();
        
        Map tlds = FaceletsHelper.getProjectTLDs(node);
        Map result = new TreeMap();
        for (int i=0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if ("xmlns".equals(attribute.getPrefix()) ) {
                if (tlds.containsKey(attribute.getNodeValue())) {
                    String uri = attribute.getNodeValue();
                    Object object = tlds.get(uri);
                    CMDocument tld = (CMDocument) object;
                    result.put(attribute.getLocalName(), 
                            new CMDocumentWrapperImpl(uri, attribute.getPrefix() == null ? null : attribute.getLocalName(), tld));
                }
            } 
        }

        getProjectTLDs(node.getOwnerDocument());
        
        return result;
    }

    
    /**
     * Keyed weakly by taglib record, so a parsed document can be dropped once its record is no
     * longer referenced elsewhere; WeakHashMap is not thread-safe, so it is only touched inside
     * the synchronized getProjectTLDs.
     */
    private static final Map /* <ITaglibRecord, CMDocument> */ cache = new WeakHashMap();
    /**
     * Returns a new TreeMap on each call, so changes by callers leave the static bundled map
     * untouched. A bundled URI wins over a project taglib with the same URI, and among project
     * taglibs the first record for a URI wins, because later ones are skipped by the containsKey
     * check.
     */
    private static synchronized Map getProjectTLDs(Node node) {
        if (node instanceof IDOMNode) {
            Map map = new TreeMap();
            map.putAll(getTLDs());
            IDOMModel model = ((IDOMNode)node).getModel();
            String baseURI = model.getBaseLocation();
            ITaglibRecord[] taglibs = TaglibIndex.getAvailableTaglibRecords(new Path(baseURI));
            CMDocumentFactoryTLD factory = new CMDocumentFactoryTLD();
            for (int i = 0; i < taglibs.length; i++) {
                ITaglibRecord taglib = taglibs[i];
                String uri = taglib.getDescriptor().getURI();
                if (!map.containsKey(uri)) {
                	CMDocument tldDocument;
					// containsKey rather than a null check means a null document stored once is
					// reused and the factory is not asked again.
					if (cache.containsKey(taglib)) {
						tldDocument = (CMDocument) cache.get(taglib);
                    } else {
                    	tldDocument = factory.createCMDocument(taglib);
    					cache.put(taglib, tldDocument);
                    }
					
                    map.put(uri, tldDocument);
                }
            }
            return map;
        } else
            return Collections.EMPTY_MAP;
        
    }
    
    /**
     * Returns false for an element with no namespace URI and otherwise checks the URI against the
     * bundled and project TLDs merged for that element's model.
     */
    public static boolean isFaceletsElement(IDOMElement element) {
        String namespaceURI = element.getNamespaceURI();
        if (namespaceURI != null) {
            Map projectTLDs = getProjectTLDs(element);
            if (projectTLDs.containsKey(namespaceURI))
                return true;
        }
        return false;
    }

}

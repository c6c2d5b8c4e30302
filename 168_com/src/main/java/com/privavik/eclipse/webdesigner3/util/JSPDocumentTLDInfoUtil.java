/*
 * Resolves JSP taglib prefixes to TLD URIs and back for the document open in a WebDesigner3 source
 * editor, and checks whether prefixed tags are declared by a TLD. Lookups go through the TLD
 * content-model document manager that TaglibController keeps for the editor's IDocument, reading
 * URIs from its TaglibTracker entries. When the document yields nothing,
 * DefaultTLDNamespaceSettings for the project is consulted instead. The project is found by
 * adapting the editor input to IResource, whose Class object is cached in a static field after the
 * first lookup. The Struts and JSF predicates compare a prefix's resolved URI against fixed lists
 * of accepted URIs.
 */
package com.privavik.eclipse.webdesigner3.util;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.ui.taglib.DefaultTLDNamespaceSettings;
import com.privavik.eclipse.webdesigner3.WebDesigner3;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsp.core.internal.contentmodel.TaglibController;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.TLDCMDocumentManager;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.TaglibTracker;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.provisional.TLDDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;

/**
 * Convenience class for information on registered TLDs and JSF components.
 */
public class JSPDocumentTLDInfoUtil {

    /**
     * A prefix counts as the Struts html taglib if it resolves to either of these URIs; the other
     * arrays work the same way for their taglibs.
     */
    private static final String[] STRUTS_HTMLTLD_URIS = {
        "http://jakarta.apache.org/struts/tags-html",
        "http://struts.apache.org/tags-html"
    };
    
    private static final String[] STRUTS_BEANTLD_URIS = {
        "http://jakarta.apache.org/struts/tags-bean",
        "http://struts.apache.org/tags-bean"
    };
    
    private static final String[] JSF_CORE_URIS = {
        "http://java.sun.com/jsf/core",
    };

    private static final String[] JSF_HTML_URIS = {
        "http://java.sun.com/jsf/html",
    };
    
    /**
     * Filled lazily by getProject and reused by later calls; it is shared by all callers.
     */
    static Class resourceClass;
	
	
	
    public static boolean isJSPTLDPrefix(WebDesigner3 theWebDesigner,String thePrefix) {
        // Only the literal prefix is compared here; no document or project lookup is made.
        return "jsp".equals(thePrefix);
    }

    public static boolean isStrutsHTMLTLDPrefix(WebDesigner3 theWebDesigner, String thePrefix) {
        return doesPrefixMap2URIs(theWebDesigner,thePrefix, STRUTS_HTMLTLD_URIS);
    }

    public static boolean isStrutsBEANTLDPrefix(WebDesigner3 theWebDesigner, String thePrefix) {
        return doesPrefixMap2URIs(theWebDesigner,thePrefix, STRUTS_BEANTLD_URIS);
    }

    public static boolean isJSFCoreTLDPrefix(WebDesigner3 theWebDesigner, String thePrefix) {
        return doesPrefixMap2URIs(theWebDesigner,thePrefix, JSF_CORE_URIS);
    }

    public static boolean isJSFHTMLTLDPrefix(WebDesigner3 theWebDesigner, String thePrefix) {
        return doesPrefixMap2URIs(theWebDesigner,thePrefix, JSF_HTML_URIS);
    }
    
    public static boolean doesPrefixMap2URIs(WebDesigner3 theWebDesigner, String thePrefix, String theURIs[]) {
        boolean result = false;
        String queryURI = getTLDURI(theWebDesigner,thePrefix);
        if(!Util.isNullOrEmpty(queryURI)) {
            for(int i=0; i<theURIs.length && !result; i++) {
                String uri = theURIs[i];
                result = queryURI.equals(uri);
            }
        }
        return result;
    }
    
    public static String getTLDURI(WebDesigner3 theWebDesigner, String thePrefix) {
        return getTLDURI(getProject(theWebDesigner), getIDocument(theWebDesigner), thePrefix);
    }
    
    /**
     * Returns null when the editor input yields no IResource adapter, and the fallback lookups
     * then receive a null project.
     */
    private static IProject getProject(WebDesigner3 theWebDesigner){
		IEditorInput editorInput = theWebDesigner.getSourceEditor().getEditorInput();
		// IResource class is looked up once and cached
		Class resourceClass = JSPDocumentTLDInfoUtil.resourceClass;
        if(resourceClass == null){
            try {
                resourceClass = Class.forName("org.eclipse.core.resources.IResource");
            } catch (ClassNotFoundException e) {
                // The checked exception is rethrown as an Error, so callers need not declare or
                // catch it.
                throw new NoClassDefFoundError(e.getMessage());
            }
            JSPDocumentTLDInfoUtil.resourceClass = resourceClass;
        }
        IResource adapter = (IResource) editorInput.getAdapter(resourceClass);
        IProject project;
        if (adapter != null) {
            project = adapter.getProject();
        } else {
            project = null;
        }
        
        return project;
    }

    
	/**
	 * Only the first tracker registered for the prefix is consulted. If there is none, or its URI
	 * is null or empty, the project's default namespace settings decide, and the result may still
	 * be null.
	 */
	public static String getTLDURI(IProject theProject, IDocument theDoc, String thePrefix) {
        String uri = null;
        List trackers = getTaglibTrackers(theDoc,thePrefix);
        if (trackers != null && !trackers.isEmpty()) {
            Iterator iter = trackers.iterator();
            if (iter.hasNext()) {
                TaglibTracker tracker = (TaglibTracker) iter.next();
                uri = getTrackerURI(tracker);
            }
        }
        if(Util.isNullOrEmpty(uri)) {
            uri = DefaultTLDNamespaceSettings.getTLDURIForDefaultNamespace(theProject,thePrefix);
        }  
        return uri;
    }
    
    /**
     * The reverse of getTLDURI. All trackers are scanned and the prefix of the first whose URI
     * equals theURI is returned. The local named uri actually holds a prefix, and theURI must be
     * non-null because equals is called on it.
     */
    public static String getTLDPrefix(IProject theProject,IDocument theDoc, String theURI) {
        String uri = null;

        List trackers = getTaglibTrackers(theDoc);
        if (trackers != null && !trackers.isEmpty()) {
            Iterator iter = trackers.iterator();
            while(iter.hasNext()) {
                TaglibTracker tracker = (TaglibTracker) iter.next();
                String trackerURI = getTrackerURI(tracker);
                if(theURI.equals(trackerURI)) {
                    uri = tracker.getPrefix();
                    break;
                }
            }
        }
        // When no tracker declares the URI, the project's default namespace mapping supplies the
        // prefix.
        if(Util.isNullOrEmpty(uri)) {
            uri = DefaultTLDNamespaceSettings.getDefaultNamespaceForTLDURI(theProject,theURI);
        }  
        return uri;
    }
	
	
	
	private static List getTaglibTrackers(IDocument theDoc, String thePrefix){
        TLDCMDocumentManager mgr = TaglibController.getTLDCMDocumentManager(theDoc);
        if(mgr != null) {
            return mgr.getCMDocumentTrackers(thePrefix,-1);
        } else {
            // An empty list rather than null lets callers iterate without a null check.
            return Collections.EMPTY_LIST;
        }
    }
    
    /**
     * Only prefixed tags are checked; anything else is reported as existing. For "h:" the colon is
     * at 1 and the element name is empty, and for ":x" the colon is at 0, so both return true.
     */
    public static boolean isExistingTag(WebDesigner3 designer, String tag){
        int delimeterPosition = tag.indexOf(':');
        if(delimeterPosition > 0){
            String prefix = tag.substring(0, delimeterPosition);
            String elementName = tag.substring(delimeterPosition+1);
            if(!Util.isNullOrEmpty(elementName)){
                List taglibTrackers = getTaglibTrackers(getIDocument(designer), prefix);
                for(Iterator i=taglibTrackers.iterator(); i.hasNext();){
                    TaglibTracker tracker = (TaglibTracker)i.next();
                    CMNamedNodeMap elements = tracker.getElements();
                    // The lookup key is the whole qualified tag, for example "h:form", not
                    // elementName alone.
                    CMNode namedItem = elements.getNamedItem(tag);
                    if(namedItem != null)
                        return true;
                }
                // Reached when no tracker for the prefix declares the tag, including when no
                // tracker exists.
                return false;
            }
        }
        return true;
    }
    
    private static IDocument getIDocument(WebDesigner3 designer){
        return designer.getSourceEditor().getTextViewer().getDocument();
    }
    
    private static List getTaglibTrackers(IDocument theDoc){
        TLDCMDocumentManager mgr = TaglibController.getTLDCMDocumentManager(theDoc);
        if(mgr != null) {
            return mgr.getCMDocumentTrackers(-1);
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * The URI stored in the TLD document is preferred, with the tracker's own URI used when it is
     * null or empty. The result is null for a null tracker or a document that is not a
     * TLDDocument.
     */
    public static String getTrackerURI(TaglibTracker theTracker) {
        if(theTracker == null || !(theTracker.getDocument() instanceof TLDDocument)) {
            return null;
        } else {
            String uri = ((TLDDocument) theTracker.getDocument()).getUri();
            if(Util.isNullOrEmpty(uri)) {
                uri = theTracker.getURI();
            }
            return uri;
        }
    }

    
    /**
     * Get the TLD-Prefix for a given TLD-Uri.
     * 
     * @param designer - the WebDesigner instance.
     * @param uri - the TLD uri.
     * @return - the TLD prefix for the given uri.
     */
    public static String getTLDPrefix(WebDesigner3 designer, String uri) {
        // The project and document are both taken from the designer's source editor before
        // delegating.
        return JSPDocumentTLDInfoUtil.getTLDPrefix(getProject(designer), getIDocument(designer), uri);
    }
    
}

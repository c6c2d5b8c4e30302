/*
 * Reads XML into a DOM tree, checks its structure, and writes DOM documents back to workspace or
 * plain files. Parsing runs from a File or IFile into parse(InputStream), which returns the root
 * element. Callers then walk that root with children, readTextContents and getAttribute, and use
 * the check and report methods to throw or log PrivavikCoreException messages that begin with the
 * shared prefix. Writing goes through the inner XMLWriter, which either builds a fresh document or
 * wraps a given one, and whose save overloads all end in the stream transform.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML reading utilities. This implementation is not incremental, but rather uses DOM and reads and processes
 * the input using helper classes. If dealing with complex XML files in memory consumption intensive environments
 * then caution should be taken.
 */
public class XMLUtils {
	
    /**
     * Passed to each PrivavikCoreException that this class and its writer construct.
     */
    private Plugin plugin;
    
    /**
     * Put in front of the messages of the check and report methods; setPrefix keeps it non-null.
     */
    private String prefix;
    
    public XMLUtils(Plugin plugin, String prefix) {
        this.plugin = plugin;
        // Goes through setPrefix so that a null argument is stored as an empty string.
        setPrefix(prefix);
    }

    public String getPrefix() {
        return prefix;
    }
    
    public void setPrefix(String prefix) {
        // Storing an empty string instead of null keeps the concatenations in the report methods
        // from inserting the text "null".
        if (prefix == null) {
            this.prefix = "";
        } else {
            this.prefix = prefix;
        }
    }
    
    public Element parse(File f) throws PrivavikCoreException {
        InputStream stream = null;
        try {
            stream = new FileInputStream(f);
            return parse(stream);
        } catch (Throwable t) {
            // Any failure, from a missing file to malformed XML, is wrapped with the absolute path
            // as message argument {0}.
            throw new PrivavikCoreException("Error while parsing XML file {0}.", plugin, t, 
                    new Object[] { f.getAbsolutePath().toString() });
        } finally {
            // If opening failed, stream is still null, and the exception from close is swallowed
            // here so the wrapped error is the one that propagates.
            try { stream.close(); } catch (Exception ignore) {}
        }
    }
    public Element parse(IFile f) throws PrivavikCoreException {
        InputStream stream = null;
        try {
            // The true flag asks the workspace to read the contents even when the resource is out
            // of sync with the file system.
            stream = f.getContents(true);
            return parse(stream);
        } catch (Throwable t) {
            throw new PrivavikCoreException("Error while parsing XML file {0}.", plugin, t, 
                    new Object[] { f.getLocation().toString() });
        } finally {
            try { stream.close(); } catch (Exception ignore) {}
        }
    }
    
    public Element parse(InputStream stream) throws IOException, SAXException, PrivavikCoreException {
        DocumentBuilder docbuilder;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Non-validating, so a declared DTD is not used to check the document.
            factory.setValidating(false);
            docbuilder = factory.newDocumentBuilder();
            // External entities are resolved to empty content
            docbuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicID, String systemID) {
                    return new InputSource(new StringReader(""));
                }
            });
        } catch (ParserConfigurationException e) {
            throw new PrivavikCoreException(plugin, e);
        }
        
        // IO and SAX errors propagate unwrapped; the File and IFile overloads wrap them with the
        // file path.
        return docbuilder.parse(stream).getDocumentElement();
    }
        
    public List<Element> children(Element element) {
        // Keeps only element nodes and skips text and comments, so for <a>x<b/><!--c--><d/></a>
        // the result is [b, d].
        List<Element> list = new ArrayList<Element>();
        NodeList nl = element.getChildNodes();
        int n = nl.getLength();
        for (int i = 0; i < n; i++) {
            Node node = nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) node);
            }
        }
        return list;
    }
    
    public String readTextContents(Element element) throws PrivavikCoreException {
        // Nested elements are only logged, not thrown, so reading continues and getTextContent
        // then joins the text of all descendants.
        if (children(element).size() > 0) reportUnsupportedChildren(element);
        String tmp = element.getTextContent();
        // reportMissingContent always throws, so trim is never reached with a null value.
        if (tmp == null) reportMissingContent(element);
        return tmp.trim();
    }
    
    public String getAttribute(Element el, String attrName) throws PrivavikCoreException {
        // DOM returns an empty string for an absent attribute, so absent and empty values are both
        // rejected by the throwing report call.
        String result = el.getAttribute(attrName);
        if (result == null || result.equals("")) reportMissingAttribute(el, attrName);
        return result;
    }
    
    public void setAttribute(Element el, String name, boolean value) {
        // A false value writes nothing, so a reader sees absence as false; an attribute already
        // set to "true" is left in place.
        if (value) el.setAttribute(name, "true");
    }
    
    public void reportMissingAttribute(Element el, String attrName) throws PrivavikCoreException {
        throw new PrivavikCoreException(prefix + "Element <{0}> is missing required attribute {1}",
                plugin, new String[] { el.getNodeName(), attrName });
    }
    
    public void checkRootElement(Element el, String correctName) throws PrivavikCoreException {
        // getNodeName returns the qualified name, so a namespace prefix on the root makes the
        // comparison fail.
        if (!el.getNodeName().equals(correctName)) {
            throw new PrivavikCoreException(prefix + "Only <{0}> allowed as a root element.",
                    plugin, new String[] { correctName });
        }
    }
    
    public void reportMissingElement(Element el, String elementName) throws PrivavikCoreException {
        // When the element carries a non-empty type attribute, that value is added to the message
        // as the third argument.
        if (el.getAttribute("type") != null && !el.getAttribute("type").equals("")) {
            throw new PrivavikCoreException(prefix + "Element <{0}> of type {2} is missing required child element <{1}>",
                    plugin, new String[] { el.getNodeName(), elementName, el.getAttribute("type")});
        }
        throw new PrivavikCoreException(prefix + "Element <{0}> is missing required child element <{1}>",
                plugin, new String[] { el.getNodeName(), elementName });
    }
    
    public void reportMissingContent(Element el) throws PrivavikCoreException {
        throw new PrivavikCoreException(prefix + "Element <{0}> is missing required text content",
                plugin, new String[] { el.getNodeName() });
    }
    
    public void reportUnsupportedChild(Element parent, Element child) throws PrivavikCoreException {
        // The exception is only built and logged, never thrown, so the caller keeps processing
        // after this call.
        new PrivavikCoreException(
                prefix + "Element <{0}> cannot be a child of an element <{1}>", plugin, new String[] {
                    child.getNodeName(), parent.getNodeName() })
                .log();
    }
    
    public void reportUnsupportedChildren(Element el) throws PrivavikCoreException {
        new PrivavikCoreException(
                prefix + "Element <{0}> cannot have children", plugin, new String[] {
                    el.getNodeName() })
                .log();
    }
    
    /**
     * Always throws, unlike the two unsupported-child reports above.
     */
    public void reportOneChildAllowed(Element parent, String child) throws PrivavikCoreException {
        throw new PrivavikCoreException(
                prefix + "Each <{0}> element can have only one <{1}> element.", plugin, new String[] {
                    parent.getNodeName(), child });
    }
    
    public XMLWriter createXMLWriter() throws PrivavikCoreException {
        // Returns a writer holding a fresh empty document, to which a root is added with
        // createRootElement.
        return new XMLWriter();
    }
    
    public void saveDocument(IFile file, Document document, IProgressMonitor monitor) throws PrivavikCoreException {
        // Wraps the caller's document as is, so the save writes that document's current contents.
        XMLWriter writer = new XMLWriter(document);
        writer.save(file, monitor);
    }
    
    public void saveDocument(File file, Document document) throws PrivavikCoreException {
        XMLWriter writer = new XMLWriter(document);
        writer.save(file);
    }
    
    public class XMLWriter {
        
        private DocumentBuilderFactory factory;
        
        private DocumentBuilder loader;
        
        private Document document;
        
        private Element root;
        
        /**
         * Leaves factory and loader null; only document is needed by createRootElement and the
         * save methods.
         */
        private XMLWriter(Document document) throws PrivavikCoreException {
            this.document = document;
        }

        private XMLWriter() throws PrivavikCoreException {
            try {
                factory = DocumentBuilderFactory.newInstance();
                loader = factory.newDocumentBuilder();
                document = loader.newDocument();
            } catch (Throwable t) {
                throw new PrivavikCoreException(plugin, t);
            }
        }
        
        public Element createRootElement(String name) {
            // Only the first call creates the root; later calls return that root whatever name
            // they pass.
            if (root == null) {
                root = document.createElement(name);
                document.appendChild(root);
            }
            return root;
        }
        
        public void save(IFile file, IProgressMonitor monitor) throws PrivavikCoreException {
            try {
                // The document is serialized to memory first so the workspace receives complete
                // contents in one call; 500 is only the initial buffer size.
                ByteArrayOutputStream stream = new ByteArrayOutputStream(500);
                save(stream);
                InputStream istream = new ByteArrayInputStream(stream.toByteArray());
                // FORCE lets the write proceed when the resource is out of sync with the file
                // system; existing files are overwritten, others are created.
                if (file.exists()) file.setContents(istream, IResource.FORCE, monitor);
                else file.create(istream, IResource.FORCE, monitor);
            } catch (Throwable t) {
                throw new PrivavikCoreException(
                        "Error while saving XML contents to file {0}", plugin, t, new Object[] { file
                                .getLocation().toString() });
            }
        }
        
        public void save(File config) throws PrivavikCoreException {
            FileOutputStream stream = null;
            try {
                // The existing file is removed before the stream is opened on the same path.
                if (config.exists()) config.delete();
                stream = new FileOutputStream(config);
                save(stream);
            } catch (Throwable t) {
                throw new PrivavikCoreException(
                        "Error while saving XML contents to file {0}", plugin, t, new Object[] { config
                                .getAbsolutePath().toString() });
            } finally {
                // Errors from close are ignored so they do not replace an exception already being
                // thrown.
                if (stream != null) try { stream.close(); } catch (IOException e) {}
            }
        }
        
        public void save(OutputStream stream) throws TransformerFactoryConfigurationError,
                TransformerException {
            DOMSource domSource = new DOMSource(document);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // Marks the output as standalone in the XML declaration.
            transformer.setOutputProperty(OutputKeys.STANDALONE, "true");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // This key is read by Apache-based transformers and sets two spaces per nesting level
            // once INDENT is on.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StreamResult sr = new StreamResult(stream);
            // The transform writes to the stream but leaves closing it to the caller.
            transformer.transform(domSource, sr);
        }
    }
}

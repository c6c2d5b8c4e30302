package com.privavik.eclipse.server.core.util;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A server's XML configuration file, kept as a DOM document. Values are read by XPath paths
 * relative to the document (the file is parsed without namespaces, so "Server/..." matches a
 * prefixed root element such as process:Server). The file is reloaded when it changes on disk,
 * and listeners are told after each (re)load.
 */
public class XMLConfigFile {

	/** Told after the file behind a config file has been (re)loaded or replaced. */
	public interface IFileChangedListener {
		void fileChanged(XMLConfigFile file);
	}

	protected Document document;

	private File file;
	private long lastModified;
	private final List<IFileChangedListener> listeners = new CopyOnWriteArrayList<IFileChangedListener>();

	public File getFile() {
		return file;
	}

	/** Whether a document has been read (a missing file leaves it unloaded). */
	public boolean loaded() {
		return document != null;
	}

	/**
	 * Points this config file at the given file (null: no file) and reads it. Setting the same,
	 * unmodified file again does nothing.
	 */
	public void setConfigFile(File newFile) throws PrivavikCoreException {
		if (newFile == null ? file == null : newFile.equals(file) && newFile.lastModified() == lastModified) {
			return;
		}
		file = newFile;
		try {
			load();
		} finally {
			fireFileChanged();
		}
	}

	/**
	 * Reloads the file when it changed on disk since it was read. Returns whether it did; a file
	 * that no longer parses is logged and left unloaded.
	 */
	public boolean checkForModifications() {
		if (file == null || file.lastModified() == lastModified) {
			return false;
		}
		try {
			load();
		} catch (PrivavikCoreException e) {
			e.log();
		}
		fireFileChanged();
		return true;
	}

	/** Writes the document back to its file. */
	public void save() throws PrivavikCoreException {
		if (document == null || file == null) {
			throw new PrivavikCoreException("Configuration file is not loaded", ServerCorePlugin.getDefault());
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(file));
			lastModified = file.lastModified();
		} catch (Exception e) {
			throw new PrivavikCoreException("Cannot save {0}: {1}", ServerCorePlugin.getDefault(), e, file, e.getMessage());
		}
	}

	public void addFileChangeListener(IFileChangedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeFileChangeListener(IFileChangedListener listener) {
		listeners.remove(listener);
	}

	/** The first node the path selects, or null (also when nothing is loaded). */
	protected Node getNode(String path) throws PrivavikCoreException {
		return document == null ? null : (Node) evaluate(path, XPathConstants.NODE);
	}

	/** The nodes the path selects, or null when nothing is loaded. */
	protected NodeList getNodeList(String path) throws PrivavikCoreException {
		return document == null ? null : (NodeList) evaluate(path, XPathConstants.NODESET);
	}

	/** The string value of the path ("" when it selects nothing), or null when nothing is loaded. */
	protected String getString(String path) throws PrivavikCoreException {
		return document == null ? null : (String) evaluate(path, XPathConstants.STRING);
	}

	private Object evaluate(String path, javax.xml.namespace.QName type) throws PrivavikCoreException {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(path, document, type);
		} catch (XPathExpressionException e) {
			throw new PrivavikCoreException("Invalid path {0} in {1}", ServerCorePlugin.getDefault(), e, path, file);
		}
	}

	private void load() throws PrivavikCoreException {
		document = null;
		lastModified = 0;
		if (file == null || !file.isFile()) {
			return;
		}
		lastModified = file.lastModified();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			document = factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new PrivavikCoreException("Cannot read {0}: {1}", ServerCorePlugin.getDefault(), e, file, e.getMessage());
		}
	}

	private void fireFileChanged() {
		for (IFileChangedListener listener : listeners) {
			listener.fileChanged(this);
		}
	}
}

/*
 * Reads and edits one WebSphere server's server.xml document: generic JVM arguments, debug mode
 * and debug port, classpath entries, the java.library.path system property, and the stdout/stderr
 * redirect file names. The file's location is built from four server attributes when the object is
 * constructed, and the config file is set to null if no file exists there. Getters and setters go
 * through the inherited XPath helpers getString, getNode and getNodeList, and through the
 * inherited document. Setters edit nodes in that document, and save hands off to the base class.
 */
package com.privavik.eclipse.blue.websphere.configuration;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerFile extends WASConfigFile {

    /**
     * Source of the location attributes and of variable substitution for log file names.
     */
    private IWebSphereServer server;

	public ServerFile(IWebSphereServer server) throws PrivavikCoreException {
		super(server, "profile-dir", "cell-name", "node-name", "server-name");
        this.server = server;
        // Runs after the field assignment because updateFileLocation reads this.server. Calling it
        // before the assignment would fail.
        updateFileLocation();
	}

	@Override
	protected void updateFileLocation() {
        // If reading an attribute fails, the error is logged and setLocation is not called, so the
        // previously set config file stays in place.
        try {
            setLocation(server.getServerAttribute("profile-dir"),
                        server.getServerAttribute("cell-name"),
                        server.getServerAttribute("node-name"),
                        server.getServerAttribute("server-name"));
        } catch (PrivavikCoreException e) {
            e.log();
        }
	}
	
    public void setLocation(String profileDir, String cellName, String nodeName, String serverName) throws PrivavikCoreException {        
        // Example: profileDir /p, cell c1, node n1, server s1 give
        // /p/config/cells/c1/nodes/n1/servers/s1/server.xml. A file that does not exist clears the
        // config file instead of pointing at it.
        File file = new File(profileDir + File.separator + "config" + File.separator + "cells"
            + File.separator + cellName + File.separator + "nodes" + File.separator + nodeName + File.separator + "servers"
            + File.separator + serverName + File.separator + NAME);
        if (file.exists()) {
           setConfigFile(file);
        } else {
           setConfigFile(null);
        }
    }
    
    @Override
    public void save() throws PrivavikCoreException {
        super.save();
    }

	private static final String VALUE_ATTRIBUTE = "value";

	private static final String FALSE_VALUE = "false";

	private static final String REQUIRED_VALUE = "required";

	private static final String PROPERTY_PREFIX = "Property_";

	private static final String XMI_ID_VALUE = "xmi:id";

	private static final String JAVA_LIBRARY_PATH_ATTRIBUTE = "java.library.path";

	private static final String NAME_ATTRIBUTE = "name";

	private static final String SYSTEM_PROPERTIES_ELEMENT = "systemProperties";

    public final static String NAME = "server.xml";
	
	// XPath paths
	private static final String JVM_ARGS_PATH = "Server/processDefinitions/jvmEntries/@genericJvmArguments";

	private static final String DEBUG_MODE_PATH = "Server/processDefinitions/jvmEntries/@debugMode";

	private static final String DEBUG_ARGS_PATH = "Server/processDefinitions/jvmEntries/@debugArgs";

	private static final String CUSTOM_JVM_ARGS_PATH = "Server/processDefinitions/jvmEntries/systemProperties";

	private static final String JVM_ENTRIES_PATH = "Server/processDefinitions/jvmEntries";

	/**
	 * {0} is filled with "output" or "error" by getLogFile, selecting outputStreamRedirect or
	 * errorStreamRedirect.
	 */
	private static final String STREAM_REDIRECT_PATH = "Server/{0}StreamRedirect/@fileName";

	private static final String CLASSPATH_DELIMITER = "\r\n";

	// Patterns
	private static final Pattern DEBUG_PORT_PATTERN = Pattern
			.compile("-agentlib:[^\\s]*address=(\\d*)(,|$)");

	public String getJVMArguments() throws PrivavikCoreException {
		return getString(JVM_ARGS_PATH);
	}

    public void setJVMArguments(String args) throws PrivavikCoreException {
        // Nothing is written when the attribute is missing, and the node is left untouched when
        // the value is unchanged.
        Node jvmArgs = getNode(JVM_ARGS_PATH);
        if (jvmArgs != null) {
            final String existedValues = jvmArgs.getTextContent();
            if (!args.equals(existedValues)) {
                jvmArgs.setTextContent(args);
            }
        }
    }

	public boolean isDebugMode() throws PrivavikCoreException {
		// Any value other than a case-insensitive "true" reads as false.
		return Boolean.parseBoolean(getString(DEBUG_MODE_PATH));
	}

    public void setDebugMode(boolean enableDebug) throws PrivavikCoreException {
        Node debugMode = getNode(DEBUG_MODE_PATH);
        if (debugMode != null) {
            debugMode.setTextContent(Boolean.toString(enableDebug));
        }
    }

	public NodeList getCustomJVMProperties() throws PrivavikCoreException {
		return getNodeList(CUSTOM_JVM_ARGS_PATH);
	}

	public String getDebugPort() throws PrivavikCoreException {
		final String addressVal = getString(DEBUG_ARGS_PATH);
    	final Matcher matcher = DEBUG_PORT_PATTERN.matcher(addressVal);
    	// Returns the captured digits as text, which can be empty if address= has no digits, or
    	// null when no -agentlib option with an address is present.
    	if (matcher.find()) {
    		return matcher.group(1);
    	}
    	return null;
	}
	
	public void setDebugPort(final int port) throws PrivavikCoreException {
		final Node n = getNode(DEBUG_ARGS_PATH);
		if (n == null) throw new PrivavikCoreException("Server configuration file is malformed. Cannot locate debugArgs attribute of jvmEntries element.", WebSpherePlugin.getDefault(), new String[]{});

		final String addressVal = n.getTextContent();
		final Matcher matcher = DEBUG_PORT_PATTERN.matcher(addressVal);
		String newAddress;
		// Replaces only the captured digits: "...,address=7777" with port 8000 becomes
		// "...,address=8000". Without a match, the text gets a comma if needed, then
		// "address=8000"; for example "-Xdebug" becomes "-Xdebug,address=8000".
		if (matcher.find()) {
			newAddress = addressVal.substring(0, matcher.start(1)) + port + addressVal.substring(matcher.end(1));
		} else {
			newAddress = addressVal;
			if (!newAddress.endsWith(",")) {
				newAddress = newAddress + ',';
			}
			newAddress = newAddress + "address=" + port;
		}
		// The node is rewritten only when the value actually changed.
		if (!newAddress.equals(addressVal)) {
			n.setTextContent(newAddress);
		}
	}

	public void setClasspath(final String classpath) throws PrivavikCoreException {
		final Node jvmEntriesNode = getNode(JVM_ENTRIES_PATH);
		if (jvmEntriesNode != null) {
			final NodeList classpathNodes = jvmEntriesNode.getChildNodes();
			if (classpathNodes != null) {
				// Matching children are collected first and removed afterwards, because removing
				// from a live NodeList while indexing it would shift later items and skip some.
				final List<Node> toRemove = new ArrayList<Node>();
				for (int i = 0; i < classpathNodes.getLength(); i++) {
					final Node child = classpathNodes.item(i);
					if (child != null && "classpath".equalsIgnoreCase(child.getNodeName())) {
						toRemove.add(child);
					}
				}
				for (Node child : toRemove) {
					jvmEntriesNode.removeChild(child);
				}
			}
			// The input is split on the platform path separator, and one classpath element is
			// appended per segment. An empty input yields a single empty element.
			final String[] classpathSegments = classpath.split(File.pathSeparator);
			for (String segment : classpathSegments) {
				addClasspathSegment(jvmEntriesNode, segment);
			}
		}
	}

	private void addClasspathSegment(final Node jvmEntriesNode, final String segment) {
		// The element is created from the inherited document, so it belongs to the same DOM as
		// jvmEntriesNode.
		final Node classpathNode = document.createElement("classpath");
		jvmEntriesNode.appendChild(classpathNode);
		classpathNode.setTextContent(segment);
	}

	/**
	 * Retrieves the classpath embedded in the server configuration
	 * 
	 * @return classpath entries joined by ';', or an empty string
	 * @throws PrivavikCoreException
	 */
	public String getClasspath() throws PrivavikCoreException {
		// Segments from every classpath element are joined with ';' whatever the platform.
		// Elements "a" and "b;c" give "a;b;c", and no non-blank elements give "".
		final NodeList classpathNodes = getNodeList("Server/processDefinitions/jvmEntries/classpath");
		if (classpathNodes != null) {
			final List<String> segments = getClasspathSegmentsFromNodeSet(classpathNodes);
			if (segments != null && segments.size() != 0) {
				final StringBuilder bld = new StringBuilder();
				for (int i = 0; i < segments.size() - 1; i++) {
					bld.append(segments.get(i));
					bld.append(';');
				}
				bld.append(segments.get(segments.size() - 1));
				return bld.toString();
			}
		}
		return "";
	}

	private List<String> getClasspathSegmentsFromNodeSet(
			final NodeList nodes) {
		final List<String> result = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			final List<String> nodeSegments = getClasspathSegmentsFromNode(nodes
					.item(i));
			if (nodeSegments != null) {
				result.addAll(nodeSegments);
			}
		}
		return result;
	}

	private List<String> getClasspathSegmentsFromNode(final Node node) {
		final String unparsedClasspath = node.getTextContent();
		// Blank elements return null so the caller skips them.
		if (unparsedClasspath == null || unparsedClasspath.trim().length() == 0) {
			return null;
		}
		String[] segments = null;
		// The separator is chosen per element: the platform separator first, then ';', then CRLF.
		// On a ':' platform, "x:y", "x;y" and "x\r\ny" all give [x, y].
		if (unparsedClasspath.contains(File.pathSeparator)) {
			segments = unparsedClasspath.split(File.pathSeparator);
		} else if (unparsedClasspath.contains(new String(new char[] { ';' }))) {
			segments = unparsedClasspath.split(new String(new char[] { ';' }));
		} else {
			segments = unparsedClasspath.split(CLASSPATH_DELIMITER);
		}
		final List<String> result = new ArrayList<String>();
		for (int i = 0; i < segments.length; i++) {
			result.add(segments[i]);
		}
		return result;
	}

	public boolean setLibraryPath(String libraryPath) throws PrivavikCoreException {
		// Returns false when there is no jvmEntries element or it has no child list; otherwise it
		// always ends with the value set and returns true.
		Node jvmEntriesNode = getNode(JVM_ENTRIES_PATH);
		if (jvmEntriesNode == null)
			return false;

		NodeList children = jvmEntriesNode.getChildNodes();
		if (children == null)
			return false;
		Node currentLibPathNode = null;
		int maxPropertyNumber = 0;
		// Stops at the first systemProperties child named java.library.path. Until then it records
		// the highest numeric suffix among xmi:id values of the form Property_N. Non-numeric
		// suffixes are ignored.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (SYSTEM_PROPERTIES_ELEMENT.equals(child.getNodeName())) {
				Node nameAttribute = child.getAttributes().getNamedItem(
						NAME_ATTRIBUTE);
				if (nameAttribute != null
						&& JAVA_LIBRARY_PATH_ATTRIBUTE.equals(nameAttribute.getNodeValue())) {
					currentLibPathNode = child;
					break;
				}
				Node idAttribute = child.getAttributes().getNamedItem(
						XMI_ID_VALUE);
				if (idAttribute != null) {
					String theID = idAttribute.getNodeValue();
					if (theID.startsWith(PROPERTY_PREFIX)
							&& theID.length() > PROPERTY_PREFIX.length()) {
						String propertyNumberString = theID.substring(PROPERTY_PREFIX
								.length());
						try {
							int propertyNumber = Integer.parseInt(propertyNumberString);
							if (propertyNumber > maxPropertyNumber) {
								maxPropertyNumber = propertyNumber;
							}
						} catch (NumberFormatException e) {
							// we have to ignore numbers that are not valid
						}
					}
				}
			}
		}

		// A new property gets name, required=false, the next free id and an empty value. For
		// example, ids Property_3 and Property_12 give Property_13.
		if (currentLibPathNode == null) {
			currentLibPathNode = document
					.createElement(SYSTEM_PROPERTIES_ELEMENT);
			Attr nameAttribute = document.createAttribute(NAME_ATTRIBUTE);
			nameAttribute.setValue(JAVA_LIBRARY_PATH_ATTRIBUTE);
			currentLibPathNode.getAttributes().setNamedItem(nameAttribute);
			Attr requiredAttribute = document.createAttribute(REQUIRED_VALUE);
			requiredAttribute.setValue(FALSE_VALUE);
			currentLibPathNode.getAttributes()
					.setNamedItem(requiredAttribute);
			Attr idAttribute = document.createAttribute(XMI_ID_VALUE);
			// create ID with next available number
			idAttribute.setValue(PROPERTY_PREFIX + (maxPropertyNumber + 1));
			currentLibPathNode.getAttributes().setNamedItem(idAttribute);
			Attr valueAttribute = document.createAttribute(VALUE_ATTRIBUTE);
			currentLibPathNode.getAttributes().setNamedItem(valueAttribute);
			jvmEntriesNode.appendChild(currentLibPathNode);
		}

		Attr valueAttribute = (Attr) currentLibPathNode.getAttributes()
				.getNamedItem(VALUE_ATTRIBUTE);
		// An existing property may lack a value attribute, so one is added before writing.
		if (valueAttribute == null) {
			valueAttribute = document.createAttribute(VALUE_ATTRIBUTE);
			currentLibPathNode.getAttributes().setNamedItem(valueAttribute);
		}
		valueAttribute.setValue(libraryPath);
		return true;
	}

	private Node findLibraryNode(Node jvmEntriesNode) {
		// Uses the same name match as setLibraryPath, without tracking ids.
		NodeList children = jvmEntriesNode.getChildNodes();
		if (children == null)
			return null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (SYSTEM_PROPERTIES_ELEMENT.equals(child.getNodeName())) {
				Node nameAttribute = child.getAttributes().getNamedItem(
						NAME_ATTRIBUTE);
				if (nameAttribute != null
						&& JAVA_LIBRARY_PATH_ATTRIBUTE.equals(nameAttribute.getNodeValue())) {
					return child;
				}
			}
		}
		return null;
	}
	
	public String getLibraryPath() throws PrivavikCoreException {
		// Returns "" when jvmEntries, the property or its value attribute is missing.
		Node jvmEntriesNode = null;
			jvmEntriesNode = getNode(JVM_ENTRIES_PATH);
		if (jvmEntriesNode == null)
			return "";

		Node libPathNode = findLibraryNode(jvmEntriesNode);
		if (libPathNode == null)
			return "";

		Attr valueAttribute = (Attr) libPathNode.getAttributes().getNamedItem(
				VALUE_ATTRIBUTE);
		if (valueAttribute == null)
			return "";
		
		String result = valueAttribute.getValue();
		// report the library path with ';' as separator
		if(';' != File.pathSeparatorChar && result.contains(File.pathSeparator)) {
			result = result.replace(File.pathSeparatorChar, ';');
		}
		return result;
	}

	private String getLogFile(final String name) throws PrivavikCoreException {
		// The raw fileName attribute text is passed to substituteString on the object returned by
		// server.getVariableFile(2) before it is returned.
		final String value = getString(MessageFormat.format(STREAM_REDIRECT_PATH, name));
		return server.getVariableFile(2).substituteString(value);
	}

	public String getStdLogFile() throws PrivavikCoreException {
		return getLogFile("output");
	}

	public String getErrLogFile() throws PrivavikCoreException {
		return getLogFile("error");
	}

}

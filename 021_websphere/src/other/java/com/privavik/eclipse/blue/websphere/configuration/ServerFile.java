/*
 * Reads and edits one server's server.xml, located at
 * <profile>/config/cells/<cell>/nodes/<node>/servers/<server>, through XPath queries rooted at the
 * jvmEntries element. It covers the generic JVM arguments, debug mode and debug port, the
 * classpath, the java.library.path system property, and the stream redirect log file names. The
 * location comes from server attributes, both at construction and through updateFileLocation.
 * Setters modify the loaded DOM and save delegates to the base class. Log file names are expanded
 * with the server's variables file.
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
	
	private static final String VALUE_ATTRIBUTE = "value";
	private static final String FALSE_VALUE = "false";
	private static final String REQUIRED_VALUE = "required";
	private static final String PROPERTY_PREFIX = "Property_";
	private static final String XMI_ID_VALUE = "xmi:id";
	private static final String JAVA_LIBRARY_PATH_ATTRIBUTE = "java.library.path";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String SYSTEM_PROPERTIES_ELEMENT = "systemProperties";
	
	public static final String NAME = "server.xml";
	
	private static final String JVM_ARGS_PATH = "Server/processDefinitions/jvmEntries/@genericJvmArguments";
	private static final String DEBUG_MODE_PATH = "Server/processDefinitions/jvmEntries/@debugMode";
	private static final String DEBUG_ARGS_PATH = "Server/processDefinitions/jvmEntries/@debugArgs";
	private static final String CUSTOM_JVM_ARGS_PATH = "Server/processDefinitions/jvmEntries/systemProperties";
	private static final String JVM_ENTRIES_PATH = "Server/processDefinitions/jvmEntries";
	private static final String STREAM_REDIRECT_PATH = "Server/{0}StreamRedirect/@fileName";

	/**
	 * Used only when a classpath node's text contains neither the platform path separator nor ';'.
	 */
	private static final String CLASSPATH_DELIMITER = "\r\n"; // the classpath is split with new lines
	
	/**
	 * Matches "address=" and its digits, ending at a comma or at the end of the string; group 2
	 * keeps the terminator. Because the digits are optional, "address=," matches with an empty
	 * port.
	 */
	private static final Pattern DEBUG_PORT_PATTERN = Pattern.compile("address=(\\d*)(,|$)"); 

	private IWebSphereServer server;
	
	public ServerFile(IWebSphereServer server) throws PrivavikCoreException {
		super(server, "profile-dir", "cell-name", "node-name", "server-name");
		this.server = server;
		updateFileLocation();
	}

	@Override
	protected void updateFileLocation() {
		try {
			setLocation(
					server.getServerAttribute("profile-dir"),
					server.getServerAttribute("cell-name"),
					server.getServerAttribute("node-name"),
					server.getServerAttribute("server-name"));
		} catch (PrivavikCoreException e) {
			e.log();
		}
	}

	public void setLocation(String profileDir, String cellName, String nodeName, String serverName) throws PrivavikCoreException {
		// Always server scope, unlike VariablesFile, which chooses its depth by level.
		File file = new File(profileDir
				+ File.separator + "config"
				+ File.separator + "cells"
				+ File.separator + cellName
				+ File.separator + "nodes"
				+ File.separator + nodeName
				+ File.separator + "servers"
				+ File.separator + serverName
				+ File.separator + NAME);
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
	
	public String getJVMArguments() throws PrivavikCoreException {
		return getString(JVM_ARGS_PATH);
	}
	
	public void setJVMArguments(String args) throws PrivavikCoreException {
		// If the attribute is absent the call does nothing. The text is only rewritten when it
		// differs.
		Node jvmArgs = getNode(JVM_ARGS_PATH);
		if (jvmArgs != null) {
			String existedValues = jvmArgs.getTextContent();
			if (!args.equals(existedValues)) {
				jvmArgs.setTextContent(args);
			}
		}
	}
	
	public boolean isDebugMode() throws PrivavikCoreException {
		// Anything other than "true" in any letter case, including a missing value, gives false.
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
		String addressVal = getString(DEBUG_ARGS_PATH);
		Matcher matcher = DEBUG_PORT_PATTERN.matcher(addressVal);
		if (matcher.find()) {
			// This may be an empty string when "address=" has no digits.
			return matcher.group(1);
		} else {
			return null;
		}
	}
	
	public void setDebugPort(int port) throws PrivavikCoreException {
		Node n = getNode(DEBUG_ARGS_PATH);
		// Unlike the other setters, a missing attribute here is reported as an error instead of
		// being ignored.
		if (n == null) 
			throw new PrivavikCoreException("Server configuration file is malformed. Cannot locate debugArgs attribute of jvmEntries element.", WebSpherePlugin.getDefault(), new String[0]);

		String addressVal = n.getTextContent();
		Matcher matcher = DEBUG_PORT_PATTERN.matcher(addressVal);
		String newAddress;
		if (matcher.find()) {
			// Replaces only the port and keeps the terminator. For example,
			// "server=y,address=7777,suspend=n" with port 8888 becomes
			// "server=y,address=8888,suspend=n".
			newAddress = matcher.replaceFirst(new StringBuilder("address=").append(port).append("$2").toString());
		} else {
			// Appends the address when there is none. For example, "server=y" becomes
			// "server=y,address=8888".
			newAddress = addressVal;
			if (!newAddress.endsWith(",")) {
				newAddress += ',';
			}
			newAddress += "address=" + port;
		}
		if (!newAddress.equals(addressVal)) {
			n.setTextContent(newAddress);
		}
	}

	public void setClasspath(String classpath) throws PrivavikCoreException {
		Node jvmEntriesNode = getNode(JVM_ENTRIES_PATH);
		if (jvmEntriesNode != null) {
			// clear all existing classpath nodes
			NodeList classpathNodes = jvmEntriesNode.getChildNodes();
			if (classpathNodes != null) {
				// Matches are collected first because the child NodeList is live, and removing
				// nodes while indexing it would skip siblings.
				List<Node> toRemove = new ArrayList<Node>();
				for (int i = 0; i < classpathNodes.getLength(); i++) {
					Node child = classpathNodes.item(i);
					if (child != null && "classpath".equalsIgnoreCase(child.getNodeName())) {
						toRemove.add(child);
					}
				}
				for (Node child : toRemove) {
					jvmEntriesNode.removeChild(child);
				}
			}
			// The input is split on the platform separator, and each piece becomes its own
			// <classpath> element appended to jvmEntries.
			String[] classpathSegments = classpath.split(File.pathSeparator);
			for (String segment : classpathSegments) {
				addClasspathSegment(jvmEntriesNode, segment);
			}
		}
	}
	
	private void addClasspathSegment(Node jvmEntriesNode, String segment) {
		Node classpathNode = document.createElement("classpath");
		jvmEntriesNode.appendChild(classpathNode);
		classpathNode.setTextContent(segment);
	}
	
	public String getClasspath() throws PrivavikCoreException {
		NodeList classpathNodes = getNodeList(JVM_ENTRIES_PATH + "/classpath");
		if (classpathNodes != null) {
			List<String> segments = getClasspathSegmentsFromNodeSet(classpathNodes);
			if (segments != null && (segments.size() != 0)) {
				StringBuilder bld = new StringBuilder();
				// Joins with ';' on every platform; segments a, b and c give "a;b;c".
				for (int i = 0; i < segments.size() - 1; i++) {
					bld.append(segments.get(i));
					bld.append(';');
				}
				bld.append(segments.get(segments.size() - 1));
				return bld.toString();
			}
		}
		// An empty string is returned when there are no classpath nodes or all of them are blank.
		return ""; //$NON-NLS-1$
	}

	private List<String> getClasspathSegmentsFromNodeSet(NodeList nodes) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			List<String> nodeSegments = getClasspathSegmentsFromNode(nodes.item(i));
			if (nodeSegments != null) {
				result.addAll(nodeSegments);
			}
		}
		return result;
	}

	private List<String> getClasspathSegmentsFromNode(Node node) {
		String unparsedClasspath = node.getTextContent();
		// Blank nodes return null and are skipped by getClasspathSegmentsFromNodeSet.
		if (unparsedClasspath != null && unparsedClasspath.trim().length() != 0) {
			String[] segments = null;
			// The platform separator is tried first, then ';', then CRLF. For example,
			// "a.jar\r\nb.jar" contains neither ':' nor ';' and is split on the line break.
			if (unparsedClasspath.contains(File.pathSeparator)) {
				segments = unparsedClasspath.split(File.pathSeparator);
			} else if (unparsedClasspath.contains(new String(new char[]{';'}))) {
				segments = unparsedClasspath.split(new String(new char[]{';'}));
			} else {
				segments = unparsedClasspath.split(CLASSPATH_DELIMITER);
			}
			List<String> result = new ArrayList<String>();
			for (int i = 0; i < segments.length; i++) {
				result.add(segments[i]);
			}
			return result;
		} else {
			return null;
		}
	} 

	/**
	 * Returns false only when jvmEntries or its children cannot be found; otherwise the value is
	 * set and true is returned.
	 */
	public boolean setLibraryPath(String libraryPath) throws PrivavikCoreException {
		Node jvmEntriesNode = getNode(JVM_ENTRIES_PATH);
		if (jvmEntriesNode == null) {
			return false;
		}
		
		NodeList children = jvmEntriesNode.getChildNodes();
		if (children == null) {
			return false;
		}
		
		Node currentLibPathNode = null;
		// Tracks the highest numeric suffix among Property_N ids so that a new element gets an
		// unused id; for example, Property_3 and Property_7 lead to Property_8. The scan stops at
		// an existing library path node, and in that case the number is not used.
		int maxPropertyNumber = 0;

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (SYSTEM_PROPERTIES_ELEMENT.equals(child.getNodeName())) {
				Node nameAttribute = child.getAttributes().getNamedItem(NAME_ATTRIBUTE);
				if (nameAttribute != null && JAVA_LIBRARY_PATH_ATTRIBUTE.equals(nameAttribute.getNodeValue())) {
					currentLibPathNode = child;
					break;
				} else {
					Node idAttribute = child.getAttributes().getNamedItem(XMI_ID_VALUE);
					if (idAttribute != null) {
						String theID = idAttribute.getNodeValue();
						if (theID.startsWith(PROPERTY_PREFIX) && theID.length() > PROPERTY_PREFIX.length()) {
							String propertyNumberString = theID.substring(PROPERTY_PREFIX.length());
							try {
								// Suffixes that are not numbers, such as Property_x, are ignored.
								int propertyNumber = Integer.parseInt(propertyNumberString);
								if (propertyNumber > maxPropertyNumber) {
									maxPropertyNumber = propertyNumber;
								}
							} catch (NumberFormatException e) {
								//ignore
							}
						}
					}
				}
			}
		}

		// Creates <systemProperties name="java.library.path" required="false" xmi:id="Property_N"
		// value=""/> and appends it as the last child of jvmEntries.
		if (currentLibPathNode == null) {
			currentLibPathNode = document.createElement(SYSTEM_PROPERTIES_ELEMENT);
			Attr nameAttribute = document.createAttribute(NAME_ATTRIBUTE);
			nameAttribute.setValue(JAVA_LIBRARY_PATH_ATTRIBUTE);
			currentLibPathNode.getAttributes().setNamedItem(nameAttribute);
			Attr requiredAttribute = document.createAttribute(REQUIRED_VALUE);
			requiredAttribute.setValue(FALSE_VALUE);
			currentLibPathNode.getAttributes().setNamedItem(requiredAttribute);
			Attr idAttribute = document.createAttribute(XMI_ID_VALUE);
			idAttribute.setValue(PROPERTY_PREFIX + (maxPropertyNumber + 1));
			currentLibPathNode.getAttributes().setNamedItem(idAttribute);
			Attr valueAttribute = document.createAttribute(VALUE_ATTRIBUTE);
			currentLibPathNode.getAttributes().setNamedItem(valueAttribute);
			jvmEntriesNode.appendChild(currentLibPathNode);
		}

		// This also covers an existing node that has no value attribute.
		Attr valueAttribute = (Attr) currentLibPathNode.getAttributes().getNamedItem(VALUE_ATTRIBUTE);
		if (valueAttribute == null) {
			valueAttribute = document.createAttribute(VALUE_ATTRIBUTE);
			currentLibPathNode.getAttributes().setNamedItem(valueAttribute);
		}
		
		valueAttribute.setValue(libraryPath);

		return true;
	}
	
	private Node findLibraryNode(Node jvmEntriesNode) {
		NodeList children = jvmEntriesNode.getChildNodes();
		if (children == null) {
			return null;
		}
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (SYSTEM_PROPERTIES_ELEMENT.equals(child.getNodeName())) {
				Node nameAttribute = child.getAttributes().getNamedItem(NAME_ATTRIBUTE);
				if (nameAttribute != null
						&& JAVA_LIBRARY_PATH_ATTRIBUTE.equals(nameAttribute.getNodeValue())) {
					return child;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns an empty string whenever jvmEntries, the library path node or its value attribute is
	 * missing.
	 */
	public String getLibraryPath() throws PrivavikCoreException {
		Node jvmEntriesNode = null;
		jvmEntriesNode = getNode(JVM_ENTRIES_PATH); 
		if (jvmEntriesNode == null) {
			return "";
		}
		
		Node libPathNode = findLibraryNode(jvmEntriesNode);
		if (libPathNode == null) {
			return "";
		}
		
		Attr valueAttribute = (Attr) libPathNode.getAttributes().getNamedItem(VALUE_ATTRIBUTE);
		if (valueAttribute == null) {
			return "";
		}
		
		String result = valueAttribute.getValue();
		// Converts the platform separator to ';', matching getClasspath. For example, on a ':'
		// platform "/a:/b" becomes "/a;/b".
		if (';' != File.pathSeparatorChar && result.contains(File.pathSeparator)) {
			result = result.replace(File.pathSeparatorChar, ';');
		}
		return result;
	}
	
	private String getLogFile(String name) throws PrivavikCoreException {
		// For example, "output" gives the XPath Server/outputStreamRedirect/@fileName.
		String value = getString(MessageFormat.format(STREAM_REDIRECT_PATH, name));
		// Variable references in the file name are expanded through the variables file the server
		// returns for index 2.
		return server.getVariableFile(2).substituteString(value);
	}
	
	public String getStdLogFile() throws PrivavikCoreException {
		return getLogFile("output");
	}

	public String getErrLogFile() throws PrivavikCoreException {
		return getLogFile("error");
	}

}

/*
 * Static helpers for the web designer. They compute a relative path between two locations, keep a
 * toolbar combo in sync, search DOM trees, and collect JSF and Struts message bundles as
 * Properties. They also resolve image URLs for Struts and JSF tags against the project's web root,
 * split tag names, refresh Mozilla DOM nodes and write files. Bundle lookup starts at
 * collectJSFBundles or loadStrutsDefaultBundle and ends in getResourceBundle(String, IProject),
 * which loads the first matching .properties file found in the Java project's package fragment
 * roots. Image resolution runs through getEditedFile and then getAbsolutePathFromWebRoot and
 * getWebRootPath. The only static state is the lazily filled iFileClass cache.
 */
package com.privavik.eclipse.webdesigner3.util;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.toolbar.Webdesigner3ComboContributionItem;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMElementCSSInlineStyle;
import org.mozilla.xpcom.nsIDOMNSHTMLElement;
import org.mozilla.xpcom.nsIDOMNode;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebDesigner3Util {

	/**
	 * Gives theFactoryPathLocation as seen from theFileLocation, which is treated as a folder.
	 * Example: file /a/b/c and factory /a/d/f.x share one segment, so the result is "../../d/f.x".
	 * Factory /a/b/c/e/f.x gives "e/f.x". Factory /a/b/c/f.x gives "f.x".
	 */
	public static String getRelativePath(IPath theFileLocation,
			IPath theFactoryPathLocation) {
		String relativeFilePath = "";
		// This is the folder holding the target file, used to spot the case where the target lies
		// in or below theFileLocation.
		IPath factoryFolderPath = theFactoryPathLocation.uptoSegment(theFactoryPathLocation.segmentCount() - 1);
		if (theFileLocation.equals(factoryFolderPath)) {
			relativeFilePath = theFactoryPathLocation.
				removeFirstSegments(theFactoryPathLocation.segmentCount() - 1).
				toString();
		} else if (theFileLocation.isPrefixOf(factoryFolderPath)) {
			IPath relativePath = theFactoryPathLocation.
				removeFirstSegments(theFileLocation.segmentCount());
			relativeFilePath = relativePath.toString();
		} else {
			// go up from the file location to the common ancestor, then down to the target
			int matchingSegments = theFactoryPathLocation.matchingFirstSegments(theFileLocation);
			IPath newFactoryPathLocation = theFactoryPathLocation.removeFirstSegments(matchingSegments);
			IPath newFileLocation = theFileLocation.removeFirstSegments(matchingSegments);
			// Each segment left in the file location after the shared prefix costs one "../" step
			// up.
			int upsegments = newFileLocation.segmentCount();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < upsegments; i++) {
				sb.append("../");
			}
			sb.append(newFactoryPathLocation.toString());
			relativeFilePath = sb.toString();
			return relativeFilePath;
		}
		return relativeFilePath;
	}

	/**
	 * @param theItem
	 * 
	 * Refresh the selected value of the combo box
	 * and ensure that all values remain visible
	 */
	public static void updateComboValue(Webdesigner3ComboContributionItem theItem) {
		Combo c = theItem.getCombo();
		String val = theItem.getCurrentValue();
		if (!c.isDisposed()){
			String[] values = theItem.getInitStrings();
			
			// The items are rebuilt from the init strings on every call, so "(mixed)" is in the
			// list only while it is the current value.
			if ("(mixed)".equals(val)) {
				String[] newValues= new String[values.length + 1];
				newValues[0]="(mixed)";
				System.arraycopy(values,0, newValues, 1, values.length);
				values = newValues;
			}
			
			c.setItems(values);
			// Clears any selected index before the text is set to the current value.
			c.deselectAll();
			c.setText(val);
		}
	}
	
	/**
	 * Depth-first search of theNode, its descendants and also its following siblings with their
	 * descendants, matching names case-insensitively. A null start returns false. Example:
	 * starting at div in <div><p/></div><span/>, a search for "SPAN" returns true because siblings
	 * are scanned. Recursion depth grows with the depth of the tree.
	 */
	public static boolean nodeExistsInSubtree(Node theNode, String theNodeName) {
		boolean exists = false;
		while (theNode != null) {
			if (theNodeName.equalsIgnoreCase(theNode.getNodeName())) {
				return true;
			}
			exists = nodeExistsInSubtree(theNode.getFirstChild(), theNodeName);
			if (exists){
				return true;
			}
			theNode = theNode.getNextSibling();
		}
		return exists;
	}

	/**
	 * Only the JSP and JSP-fragment content type ids count; a null content type gives false.
	 */
	public static boolean isJSPContentType(IContentType contentType) {
		boolean result= false;
		if (contentType != null) {
			String contentTypeIdentifier= contentType.getId();
			if (ContentTypeIdForJSP.ContentTypeID_JSP.equals(contentTypeIdentifier) || ContentTypeIdForJSP.ContentTypeID_JSPFRAGMENT.equals(contentTypeIdentifier)) {
				result= true;
			}
		}
		return result;
	}

	/**
	 * Maps each loadBundle "var" name to its Properties. The TreeMap keeps keys sorted, and a
	 * repeated var replaces the earlier entry in document order.
	 */
	public static Map collectJSFBundles(IDOMModel model, IProject project) {
		Map bundles= new TreeMap();
		IDOMDocument document= model.getDocument();
		NodeList childNodes= document.getChildNodes();
		processJsfBundles(childNodes, bundles, project);
		return bundles;
	}

	private static void processJsfBundles(NodeList childNodes, Map bundles, IProject project) {
		for (int i= 0; i < childNodes.getLength(); i++) {
			Node node= childNodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String name= node.getNodeName();

			// The children of a loadBundle element are not searched; every other element is walked
			// recursively.
			if (name.endsWith(":loadBundle")) {
				// The prefix before the colon must resolve to the JSF core tag library URI, so an
				// element such as x:loadBundle from another library is skipped.
				String tldPrefix= name.substring(0, name.indexOf(':'));
				String tldURI= JSPDocumentTLDInfoUtil.getTLDURI(project, ((IDOMDocument)node.getOwnerDocument()).getStructuredDocument(), tldPrefix);
				if ("http://java.sun.com/jsf/core".equals(tldURI)) {
					Element element= (Element)node;
					// The basename such as "com.acme.Messages" is resolved by
					// getResourceBundle(String, IProject). That method gives empty Properties
					// rather than null when nothing is found, so every matching var gets a map
					// entry.
					Properties resourceBundle= getResourceBundle(element.getAttribute("basename"), project);
					bundles.put(element.getAttribute("var"), resourceBundle);
				}
			} else {
				processJsfBundles(node.getChildNodes(), bundles, project);
			}
		}
	}

	/**
	 * Reads the servlet's init-params. A bundle is loaded only when "locale" is true
	 * (Boolean.valueOf, case-insensitive) and "application" names a bundle. If a parameter
	 * repeats, the last one wins. Returning null lets getStrutsBundleFromWebXML go on to the next
	 * servlet.
	 */
	private static Properties getResourceBundle(Element servlet, IProject project) {
		NodeList parameters= servlet.getElementsByTagName("init-param");
		boolean localized= false;
		String bundleName= null;
		for (int i= 0; i < parameters.getLength(); i++) {
			Element parameter= (Element)parameters.item(i);
			String parameterName= getElementText("param-name", parameter);
			String value= getElementText("param-value", parameter);
			if (parameterName != null) {
				String name= parameterName.trim();
				if (name.equals("locale") && value != null)
					localized= Boolean.valueOf(value.trim()).booleanValue();
				else if (name.equals("application") && value != null)
					bundleName= value.trim();
			}
		}
		if (localized && bundleName != null)
			return getResourceBundle(bundleName, project);
		return null;
	}

	/**
	 * Splits the name at its last dot: "com.acme.App" searches package "com.acme" for base name
	 * "App". A name without a dot gives lastIndexOf -1, so the whole name is used and the root's
	 * own non-Java resources are searched. Roots are tried in the order the Java model returns
	 * them, and the first match wins. Errors are logged and empty Properties returned, so the
	 * result is never null.
	 */
	private static Properties getResourceBundle(String name, IProject project) {
		try {
			IJavaProject javaProject= JavaCore.create(project);
			if (javaProject == null)
				return new Properties();
			IPackageFragmentRoot[] allRoots= javaProject.getAllPackageFragmentRoots();
			for (int i= 0; i < allRoots.length; i++) {
				IPackageFragmentRoot root= allRoots[i];
				int lastIndexOf= name.lastIndexOf('.');
				Object[] nonJavaResources;
				if (lastIndexOf >= 0) {
					String packageName= name.substring(0, lastIndexOf);
					IPackageFragment packageFragment= root.getPackageFragment(packageName);
					if (packageFragment.exists()) {
						nonJavaResources= packageFragment.getNonJavaResources();
					} else {
						// The package is absent from this root; findFile then returns null and the
						// next root is tried.
						nonJavaResources= (Object[])null;
					}
				} else {
					nonJavaResources= root.getNonJavaResources();
				}
				String bundleName= name.substring(lastIndexOf + 1);
				IStorage bundle= findFile(nonJavaResources, bundleName);
				if (bundle != null)
					return loadBundle(bundle);
			}
		} catch (CoreException e) {
			WebDesigner3Plugin.getDefault().log( "Exception caught searching for bundle " + name, e);
		} catch (IOException e) {
			WebDesigner3Plugin.getDefault().log( "Exception caught searching for bundle " + name, e);
		}
		return new Properties();
	}

	/**
	 * getElementsByTagName searches all descendants, so text is returned only when exactly one
	 * such element exists and its sole child is a text node. Several matches, none, or mixed
	 * content give null.
	 */
	private static String getElementText(String elementName, Element element) {
		NodeList elementsByTagName= element.getElementsByTagName(elementName);
		if (elementsByTagName.getLength() == 1) {
			NodeList childNodes= elementsByTagName.item(0).getChildNodes();
			if (childNodes.getLength() == 1 && childNodes.item(0).getNodeType() == Node.TEXT_NODE) {
				return childNodes.item(0).getNodeValue();
			}
		}
		return null;
	}

	/**
	 * Matches "App.properties" or any "App_<suffix>.properties" such as "App_de.properties". The
	 * first match in array order wins, so a localized file can be chosen before the base one. &&
	 * binds before ||, so the .properties test applies only to the underscore form.
	 */
	private static IStorage findFile(Object[] nonJavaResources, String childName) {
		if (nonJavaResources == null)
			return null;
		for (int j= 0; j < nonJavaResources.length; j++) {
			Object object= nonJavaResources[j];
			if (object instanceof IStorage) {
				IStorage s= (IStorage) object;
				String name= s.getName();
				if (name.startsWith(childName + "_") 
						&& name.endsWith(".properties") 
						|| name.equals(childName + ".properties")) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * The stream is closed in the finally block even when load fails. Properties.load(InputStream)
	 * reads the bytes as ISO-8859-1.
	 */
	private static Properties loadBundle(IStorage bundle) throws CoreException, IOException {
		Properties properties= new Properties();
		InputStream is= bundle.getContents();
		try {
			properties.load(is);
		} finally {
			is.close();
		}
		return properties;
	}

	/**
	 * Tries the message-resources entry of struts-config first, then the ActionServlet in web.xml.
	 * With no Struts project, or after a logged error, the empty Properties created first is
	 * returned.
	 */
	public static Properties loadStrutsDefaultBundle(final IProject project) {
		Properties properties= new Properties();
		StrutsProject strutsProject= StrutsProjectRegistry.getSingleton().getStrutsProject(project);
		if (strutsProject != null) {
			try {
				properties= getBundleFromStrutsConfig(project, strutsProject);
				if (properties == null)
					properties= getStrutsBundleFromWebXML(project, strutsProject);
			} catch (IOException e) {
				WebDesigner3Plugin.getDefault().log( "", e);
			} catch (CoreException e) {
				WebDesigner3Plugin.getDefault().log( "", e);
			}
		}
		return properties;
	}

	private static Properties getBundleFromStrutsConfig(final IProject project, StrutsProject strutsProject) throws IOException, CoreException {
		// Drops the first segment of the configured path so the rest can be looked up as a member
		// of the project; a missing member or a non-file yields null, which triggers the web.xml
		// fallback.
		IPath strutsConfigPath= strutsProject.getConfigModuleRef().configPath.removeFirstSegments(1).makeRelative();
		IResource resource= project.findMember(strutsConfigPath);
		if (resource == null || resource.getType() != IResource.FILE)
			return null;
		
		// Only the first message-resources element is used. An empty or absent "parameter"
		// attribute gives null, so the caller falls back to web.xml.
		ModelOperation operation= new ModelOperation((IFile) resource) {
			protected Object runOperation(IDOMModel model) {
				IDOMDocument document= model.getDocument();
				NodeList bundleName= document.getDocumentElement().getElementsByTagName("message-resources");
				if (bundleName.getLength() > 0) {
					String appResources= ((Element)bundleName.item(0)).getAttribute("parameter");
					if (!Util.isNullOrEmpty(appResources))
						return getResourceBundle(appResources, project);
				}
				return null;
			}
		};
		return (Properties)operation.run();
	}
	
	/**
	 * Returns the bundle of the first servlet that checkServlet accepts, or empty Properties when
	 * none qualifies, so this path never gives null.
	 */
	private static Properties getStrutsBundleFromWebXML(final IProject project, StrutsProject strutsProject) throws IOException, CoreException {
		IFile webXml= strutsProject.getWebProject().getDeploymentDescriptorFile();
		ModelOperation operation= new ModelOperation(webXml) {
			protected Object runOperation(IDOMModel model) {
				NodeList servlets= model.getDocument().getDocumentElement().getElementsByTagName("servlet");
				for (int i= 0; i < servlets.getLength(); i++) {
					Properties properties= checkServlet((Element)servlets.item(i), project);
					if (properties != null)
						return properties;
				}
				return null;
			}
		};
		Properties result= (Properties)operation.run();
		if (result == null)
			return new Properties();
		return result;
	}

	private static Properties checkServlet(Element servlet, IProject project) {
		String nodeValue= getElementText("servlet-class", servlet);
		// Only a servlet whose trimmed servlet-class is exactly the Struts ActionServlet is
		// examined for bundle parameters.
		if (nodeValue != null && nodeValue.trim().equals("org.apache.struts.action.ActionServlet")) {
			return getResourceBundle(servlet, project);
		}
		return null;
	}

	/**
	 * Gives the URL the designer should show for an image-bearing tag, or null. Only prefixed
	 * names with exactly one colon are handled. Struts img and image tags use "page" as a web-root
	 * path returned as a file URI, or else "src" with one context-root segment stripped. JSF
	 * commandButton uses "image" with no stripping. JSF graphicImage uses "value" or "url". Any
	 * other tag gives null.
	 */
	public static String getRenderedURLFor(Element theModelElement, WebDesigner3 webDesigner) {
		if (theModelElement == null) {
			return null;
		}
		
		String[] nameParts = theModelElement.getNodeName().split(":");
		if (nameParts.length != 2) {
			return null;
		}
		String prefix = nameParts[0];
		String tagName = nameParts[1];
		
		IFile editorFile = getEditedFile(webDesigner);
		
		if (JSPDocumentTLDInfoUtil.isStrutsHTMLTLDPrefix(webDesigner, prefix) ) {
			if (tagName.equals("img") || tagName.equals("image")) {
				String page = theModelElement.getAttribute("page");
				if (!Util.isNullOrEmpty(page)) {
					IPath absolutePath = getAbsolutePathFromWebRoot(page, editorFile);
					return absolutePath.toFile().toURI().toString();
				} else {
					String src = theModelElement.getAttribute("src");
					return processAbsoluteOrRelativePath(src, editorFile, 1);
				}
			}

		} else if (JSPDocumentTLDInfoUtil.isJSFHTMLTLDPrefix(webDesigner, prefix)) {
			if (tagName.equals("commandButton")) {
				String attribute = theModelElement.getAttribute("image");
				return processAbsoluteOrRelativePath(attribute, editorFile, 0);
			}
			
			if(tagName.equals("graphicImage")){
				String attribute;
				// A present but empty "value" is still chosen over "url", and then the
				// isNullOrEmpty check below makes the method return null.
				if (isAttributeSet(theModelElement, "value")) {
					attribute = theModelElement.getAttribute("value");
				} else {
					attribute = theModelElement.getAttribute("url");
				}
				if (!Util.isNullOrEmpty(attribute)) {
					File imageFile = getAbsolutePathFromWebRoot(attribute, editorFile).toFile();
					// An existing file becomes an ASCII file URI; otherwise the raw attribute is
					// returned for the renderer to interpret.
					if(imageFile.exists()){
						try {
							return imageFile.toURI().toASCIIString();
						} catch (Exception ex){
							return null;
						}
					} else {
						return attribute;
					}
				}
			}
		}

		return null;
	}

	private static String processAbsoluteOrRelativePath(String src, IFile editorFile, int contextRootSegments) {
		if (Util.isNullOrEmpty(src)) {
			return null;
		}
		URL url =null;
		// A string with no known protocol, such as "img/a.gif", throws MalformedURLException and
		// leaves url null, so it falls through to the path handling.
		try {
			 url = new URL(src);
		} catch(MalformedURLException e){
			
		}
		if (url != null && !Util.isNullOrEmpty(url.getProtocol())){
			return src;
		}
		// A leading "/" is read against the web root after the context root segments: a Struts src
		// "/ctx/img/a.gif" and a JSF image "/img/a.gif" both become <web root>/img/a.gif. Values that
		// parse as URLs with a protocol, and other relative paths, are returned unchanged.
		if (src.startsWith("/")) {
			IPath srcPath = new Path(src);
			srcPath = srcPath.removeFirstSegments(contextRootSegments).makeRelative();
			IPath absolutePath = getAbsolutePathFromWebRoot(srcPath.toString(), editorFile);
			// Unlike the "page" branch, this returns a portable path string rather than a file:
			// URI.
			return absolutePath.makeUNC(true).toPortableString();
		}
		return src;
	}

	/**
	 * For a project with the web nature this uses its configured web root. Any other project uses
	 * its own project-relative path, which is empty, so the root is the project folder. Either way
	 * the result is made absolute with the project's file-system location.
	 */
	private static IPath getWebRootPath(IFile editorFile) {
		IPath result = null;
		IProject project = editorFile.getProject();
		if (J2EEProjectUtil.hasWebNature(project)) {
			IWebProject webProject = J2EECore.getDefault().getWebProject(project);
			result = webProject.getWebRootPath();
		} else {
			result = project.getProjectRelativePath();
		}
		result = project.getLocation().append(result);
		return result;
	}

	/**
	 * Example: web root /ws/proj/WebContent and "img/a.gif" give /ws/proj/WebContent/img/a.gif.
	 * The file's existence is not checked.
	 */
	public static IPath getAbsolutePathFromWebRoot(String contextRelativePath, IFile editorFile) {
		IPath webRootPath = getWebRootPath(editorFile);
		IPath specifiedPath = new Path(contextRelativePath);
		webRootPath = webRootPath.append(specifiedPath);
		return webRootPath;
	}

	private static boolean isAttributeSet(Element element, String attribute) {
		NamedNodeMap attributeMap = element.getAttributes();
		if( attributeMap != null ) {         
            if( attributeMap.getNamedItem(attribute) != null ) {
            	return true;
         	} else  {            
         		return false;
         	}
		} else {         
			return false;
		}
	}

	/**
	 * Cached Class object for IFile, filled on the first call to getEditedFile.
	 */
	static Class iFileClass;

	/**
	 * Adapts the source editor's input to IFile; under the IAdaptable contract the result is null
	 * when the input has no file adapter.
	 */
	public static IFile getEditedFile(WebDesigner3 webDesigner) {
		IEditorInput editorInput = webDesigner.getSourceEditor().getEditorInput();
		return (IFile)editorInput.getAdapter(iFileClass==null?(iFileClass = class$("org.eclipse.core.resources.IFile")):iFileClass);
	}
	
	/**
	 * Turns a missing class into NoClassDefFoundError so the caller needs no checked-exception
	 * handling.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Gives the text before the first colon, e.g. "h:form" gives "h" and ":x" gives "", or null
	 * when there is no colon.
	 */
	public static String getNamespaceForTagName(String theTagName) {
		int delimeterPosition = theTagName.indexOf(":");
		if (delimeterPosition >= 0) {
			return theTagName.substring(0, delimeterPosition);
		}
		return null;
	}

	/**
	 * Gives the text after the first colon, or the whole name when there is none; "h:form" gives
	 * "form".
	 */
	public static String getLocalTagName(String theTagName) {
		int delimeterPosition = theTagName.indexOf(":");
		if (delimeterPosition >= 0) {
			return theTagName.substring(delimeterPosition + 1);
		}
		return theTagName;
	}

	/**
	 * Replaces the inner HTML of the rendered style node with the new text.
	 */
	public static void updateDesignStyleElementText(nsIDOMNode theDesignStyleNode, String theNewValue) {
		nsIDOMNSHTMLElement e = XPCOMUtil.getDOMNSHTMLElement(theDesignStyleNode);
		e.setInnerHTML(theNewValue);
	}

	/**
	 * Setting display to "none" and then clearing the inline value makes the element be laid out
	 * again. Null nodes and non-elements are ignored, and any failure is swallowed.
	 */
	public static void redisplayDOMNode(nsIDOMNode theNode) {
		if( theNode != null && theNode.getNodeType() == Node.ELEMENT_NODE ) {
			try {
				nsIDOMElement element = XPCOMUtil.getDOMElement(theNode);
				nsIDOMElementCSSInlineStyle elementStyle = XPCOMUtil.getDOMElementCSSInlineStyle(element);
				elementStyle.getStyle().setProperty("display", "none", "");
				elementStyle.getStyle().setProperty("display", "", "");
			} catch (Exception ignore) {
				
			}
		}
	}
	
	/**
	 * Adds the binding as an extra class token: existing "box" plus "x" gives "box x". An
	 * unchanged call repeated adds the token again.
	 */
	public static void addStaticBindingForElement(nsIDOMElement theDesignElement, String theBinding) {
		String existingClass = theDesignElement.getAttribute("class");
		String newClass = Util.isNullOrEmpty(existingClass)?theBinding:existingClass + " " + theBinding;
		if (WebDesigner3Plugin.DEBUG_CUSTOMTAGS) {
			System.out.println("Setting static binding class for element " + theDesignElement.getTagName() + ": "+theBinding);
		}
		theDesignElement.setAttribute("class", newClass);
	}

	/** Return true if this element is a JSF HTML tag
	 * @param theWebDesigner 
	 */
	public static boolean isJSFHTMLElement(Element theElement, WebDesigner3 theWebDesigner) {
		if(theElement == null) {
			return false;
		}
		// The result depends only on whether the element's prefix maps to the JSF HTML library for
		// this designer, not on the tag name.
		if (JSPDocumentTLDInfoUtil.isJSFHTMLTLDPrefix(theWebDesigner, theElement.getPrefix())) {
			
			return true;
		}
		return false;
	}

	/** Return true if this element is a Struts HTML tag
	 * @param theWebDesigner 
	 */
	public static boolean isStrutsHTMLElement(Element theElement, WebDesigner3 theWebDesigner) {
		if(theElement == null) {
			return false;
		}
		// The result depends only on whether the prefix maps to the Struts HTML library for this
		// designer.
		if (JSPDocumentTLDInfoUtil.isStrutsHTMLTLDPrefix(theWebDesigner, theElement.getPrefix())) {
			
			return true;
		}
		return false;
	}

	/**
	 * Overwrites theFile with the contents encoded in theEncoding. Any failure, including an
	 * unsupported encoding name, is logged rather than thrown, and the finally block closes the
	 * stream if it was opened.
	 */
	public static void writeFile(File theFile, String theContents, String theEncoding) {
		FileOutputStream fw = null;
		try {
			fw = new FileOutputStream(theFile);
			fw.write( theContents.getBytes(theEncoding) );
			fw.flush();
			fw.close();
		} catch(Exception ex) {
			WebDesigner3Plugin.getDefault().log("Error writing " + theFile.getAbsolutePath(), ex);
		} finally {
			if (fw != null) {
				try { 
					fw.close();
				} catch (IOException ignore) {}
			}
		}
	}

}

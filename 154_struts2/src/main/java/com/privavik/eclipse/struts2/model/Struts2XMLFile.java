package com.privavik.eclipse.struts2.model;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.xml.XMLFile;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2Include;
import com.privavik.eclipse.struts2.wizard.Struts2Interceptor;
import com.privavik.eclipse.struts2.wizard.Struts2InterceptorStack;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.opensymphony.xwork2.util.ClassPathFinder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a struts.xml file or an included file.
 */
public class Struts2XMLFile{

    private static final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	private static final XPathFactory factory = XPathFactory.newInstance();
	private static final XPath xPath = factory.newXPath();
	private static XPathExpression incExpr; //contains xpath expression information of <include> tag
	private static XPathExpression pkgExpr; //contains xpath expression information of <package> tag
	private static XPathExpression actExpr; //contains xpath expression information of <action> tag
	private static XPathExpression resExpr; //contains xpath expression information of <result> tag
	public static XPathExpression nsExpr; //contains xpath expression information of <param> tag
	private static XPathExpression rtExpr; //contains xpath expression information of <result-type> tag
	private static XPathExpression interExpr; //contains xpath expression information of <interceptor> tag
	private static XPathExpression interStkExpr; //contains xpath expression information of <interceptor-stack> tag
	
	static{
		try {
			incExpr = xPath.compile("/struts/include");
			pkgExpr = xPath.compile("/struts/package");
			interExpr = xPath.compile("interceptors/interceptor");
			interStkExpr = xPath.compile("interceptors/interceptor-stack");
			actExpr = xPath.compile("action");
			resExpr = xPath.compile("result");
			rtExpr = xPath.compile("result-types/result-type");
			// nsExpr and the other relative expressions are evaluated against a package element.
			// Only incExpr and pkgExpr start from the document root.
			nsExpr = xPath.compile("param[@name='namespace']");
		} catch (XPathExpressionException e) {			
		} 
	}

	/**
	 * Holds Struts2Include entries, both resolved and missing, in the order the include tags are
	 * processed.
	 */
	private List includes = new ArrayList();
	private List<Struts2Package> packages = new ArrayList<Struts2Package>();
	private Map<String, Struts2Package> packageMap = new HashMap<String, Struts2Package>();
	private HashMap<String, List<Struts2Package>> namespaceMap = new HashMap<String, List<Struts2Package>>();

	private Object file;
	private XMLFile xmlIFile;

	private IJavaProject jProject;

    /**
     * Constructor
     * @param file the struts2 xml file
     * @param jProject the java project
     */
	public Struts2XMLFile(Object file, IJavaProject jProject) {
		this.file = file;
		this.jProject = jProject;
	}

    /**
     * Get all non-included packages in the xml configuration file
     *
     * @return a list of packages or an empty list if no packages are found
     */
	public List<Struts2Package> getPackages() {
		return packages;
	}

    /**
     * Get a list of packages under a namespace including namespaces of the included modules
     *
     * @param namespace namespace name being searched from the packages of non-included files and packages of included modules
     * @return a list of packages or an empty list if no packages are found
     */
    public List<Struts2Package> getAllPackagesWithNamespace(String namespace) {
        return getAllPackagesWithNamespace(namespace, new HashSet<Struts2XMLFile>());
    }

    private List<Struts2Package> getAllPackagesWithNamespace(String namespace, Set<Struts2XMLFile> visiting) {
        visiting.add(this);
        // Results are collected depth-first: first this file's packages for the namespace, then
        // those of each included file in include order.
        Struts2Project sProject = Struts2ModelBuilder.getStruts2Project(jProject.getProject());

        List<Struts2Package> existingPackages = getPackages(namespace);
        List<Struts2Package> allPackages = new ArrayList<Struts2Package>();
        // This is a copy, so that adding packages from included files does not change the list
        // stored in namespaceMap.
        if (existingPackages != null) {
            allPackages = new ArrayList<Struts2Package>(existingPackages);
        }

        // check all included files
        for (Object include : getIncludes()) {
            // Includes whose file is not in the project's file map, such as missing includes, are
            // skipped.
            Struts2XMLFile includedFile = sProject.getFileMap().get(((Struts2Include)include).getIncludeFile());

            if (includedFile != null && !visiting.contains(includedFile)) {
                // add packages from the included file
                allPackages.addAll(includedFile.getAllPackagesWithNamespace(namespace, visiting));
            }
        }

        visiting.remove(this);
        return allPackages;
    }

    public Set<Struts2Package> getAllPackages() {
        Struts2Project sProject = Struts2ModelBuilder.getStruts2Project(jProject.getProject());

        // Only valid when this model was built from a workspace IFile. A URL-backed file fails the
        // cast.
        return sProject.getAllPackageModels((IFile) file);
    }

    /**
     * Get the action registered to the package
     *
     * @param packageName the package name to search for the action in the non-included packages
     * @param name action name to be searched
     * @return an Action representing the <action> tag in the struts2 configuration file
     */
	public Struts2Action getAction(String packageName, String name) {
		Struts2Package pkg = getPackage(packageName);

		// The lookup here always uses an exact action-name match.
		return pkg != null ? pkg.getAction(name, true) : null;
	}

    /**
     * Get the package object given the name
     *
     * @param name the name of the package being searched
     * @return a Package object
     */
	public Struts2Package getPackage(String name) {
		return packageMap.get(name);
	}

    /**
     * Add a namespace and corresponding package
     *
     * @param namespace namespace to be added
     * @param pkg package with that namespace
     */
	public void addNamespace( String namespace, Struts2Package pkg ) {
		// A package without a namespace stays in packages and packageMap but cannot be found by
		// namespace.
		if(namespace == null)
			return;

		List<Struts2Package> pkgs = namespaceMap.get( namespace );

		if( pkgs == null ) {
			pkgs = new ArrayList<Struts2Package>();
			namespaceMap.put( namespace, pkgs );
		} // if

		// Several packages may share a namespace. They are kept in the order they were added, so
		// adding the same package twice lists it twice.
		pkgs.add( pkg );
	}

    /**
     * Get the list of packages based of the namespace
     * @param namespace the namespace to be searched
     * @return a list of Package objects or null if no packages are found with that namespace
     */
	public List<Struts2Package> getPackages(String namespace) {
		// Returns the stored list itself, or null when the namespace is unknown.
		return namespaceMap.get(namespace);
	}

    /**
     * Get the list of action names contained in the packages based on the namespace
     * @param namespace the namespace of the package
     * @return a set of action names or an empty set if no actions are found
     */
	public Set<String> getActionNames(String namespace) {
		Set<String> actions = new HashSet<String>();
		List<Struts2Package> pkgs = namespaceMap.get(namespace);
		if (pkgs != null) {
			for(Struts2Package pkg : pkgs) {
				actions.addAll(pkg.getActionNames());
			}
		} else{
			return actions;
		}
		return actions;
	}

	/**
	 * The first package in the namespace that has a matching action wins.
	 */
	public Struts2Action getActionInNamespace(String namespace, String actionName, boolean exactMatch) {
		List<Struts2Package> pkgs = namespaceMap.get(namespace);
		if (pkgs != null) {
			for(Struts2Package pkg : pkgs) {
				Struts2Action action = pkg.getAction(actionName, exactMatch);
				if(action != null)
					return action;
			}
		} 
		return null;
	}

	public Set<String> getNamespaces() {
		// This is the live key view of namespaceMap, so later additions show up in it.
		return namespaceMap.keySet();
	}

	public List<Struts2Package> getNamespacePackages(String namespace) {
		return namespaceMap.get(namespace);
	}

	public Document getDocument() {	    
        if (file instanceof IFile) {
        	// The XMLFile is kept in a field so that release() can free its model after parsing.
        	// Each call creates a new one.
        	xmlIFile = new XMLFile((IFile)file, false, false);
            IDOMModel model = xmlIFile.getXMLModel();	
            if (model != null) {
                return model.getDocument();
            }
        } else {
            InputStream stream = null;

            try {
                URL fileURL = (URL)file;

                // open a connection to bypass the cache
                URLConnection connection = fileURL.openConnection();
                // Turning off caching makes the content be read again from the source on each call
                // instead of from a cached connection.
                connection.setUseCaches(false);
                stream = connection.getInputStream();

                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities declared in the document
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

                Document document = docBuilder.parse(stream);

                return document;
            } catch(Exception ex) {
                Struts2Core.getDefault().log(ex);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {                           
                    }                       
                }
            } 
        }

		return null;
	}

    private void release() {
        if (xmlIFile != null && xmlIFile.getXMLModel() != null) {
            xmlIFile.release();
        }
    }
    
    public String getPath() {
        if (file instanceof IFile) {
            return ((IFile) file).getFullPath().toString();
        }

        // The file is either an IFile or a URL. Any other type fails this cast.
        return ((URL)file).getPath();
    }
    
	public Object getFile(){
		return this.file;
	}

	public void parse(Struts2Project sProject, IProgressMonitor monitor) throws XPathExpressionException {
		Document document = getDocument();
	    
        if (document == null) {
            return;
        }
        
		// Includes are handled before packages, so included files are parsed and registered before
		// this file's own packages are read.
		NodeList includes = (NodeList) incExpr.evaluate(document, XPathConstants.NODESET);
		for(int i=0; i<includes.getLength(); i++) {
			Element include = (Element)includes.item(i);
			processInclude(sProject, include, monitor);
		} // for
		
		NodeList packages = (NodeList) pkgExpr.evaluate(document, XPathConstants.NODESET);
		for(int i=0; i<packages.getLength(); i++) {
			Element pkgElement = (Element)packages.item(i);
			processPackage(pkgElement);
		} // for
	}

    /**
     * This method create a {@link Struts2Package} object based on the xml document
     * 
     * @param pkgElement represents a &lt;package&gt; tag in the struts2 configuration file
     * @throws XPathExpressionException
     */
	private void processPackage(Element pkgElement) throws XPathExpressionException {
		// Interceptors and stacks are attached to the package before its actions and result types
		// are.
		Struts2Package pkg = Struts2Package.fromXML( pkgElement );
		pkg.setStruts2XMLFile(this);
		packages.add(pkg);
		// If two packages share a name, the later one replaces the earlier in packageMap, but both
		// stay in packages.
		packageMap.put(pkg.getName(), pkg);
		addNamespace(pkg.getNamespace(), pkg);
		
		NodeList interceptors = (NodeList) interExpr.evaluate(pkgElement, XPathConstants.NODESET);
		//process interceptors
		for(int i=0; i<interceptors.getLength(); i++) {
			Element interceptor = (Element)interceptors.item(i);
			processInterceptor(pkg, interceptor);
		} // for
		
		NodeList interceptorStacks = (NodeList) interStkExpr.evaluate(pkgElement, XPathConstants.NODESET);
		//process interceptor stacks
		for(int i=0; i<interceptorStacks.getLength(); i++) {
			Element interceptorStack = (Element)interceptorStacks.item(i);
			processInterceptorStacks(pkg, interceptorStack);
		} // for
		
		NodeList actions = (NodeList) actExpr.evaluate(pkgElement, XPathConstants.NODESET);

		//process actions
		for(int j=0; j<actions.getLength(); j++) {
			Element action = (Element)actions.item(j);
			processAction(pkg, action);
		} // for

		NodeList resultTypes = (NodeList) rtExpr.evaluate(pkgElement, XPathConstants.NODESET);
		//process result-types
		for(int j=0; j<resultTypes.getLength(); j++) {
			Element resultType = (Element)resultTypes.item(j);
			pkg.addResultType(resultType);
		} // for
	}
	
	private void processInterceptor(Struts2Package pkg, Element intElement){
		Struts2Interceptor interceptor = Struts2Interceptor.fromXML(intElement);
		interceptor.setStruts2XMLFile(this);
		pkg.addInterceptor(interceptor);
	}
	
	private void processInterceptorStacks(Struts2Package pkg, Element intStackElements){
		Struts2InterceptorStack stack = Struts2InterceptorStack.fromXML(intStackElements);
		stack.setStruts2XMLFile(this);
		pkg.addInterceptorStack(stack);
	}
	
	/**
	 * This method create a {@link Struts2Action} object based on the xml document
	 * 
	 * @param pkg represents a &lt;package&gt; tag in the struts2 configuration file
	 * @param actElement an &lt;action&gt; element
	 * @throws XPathExpressionException
	 */
	private void processAction(Struts2Package pkg, Element actElement) throws XPathExpressionException {
		Struts2Action action = Struts2Action.fromXML( actElement );
		action.setStruts2XMLFile(this);
		pkg.addAction(action);
	}

	/**
	 * This method create a {@link Struts2Include} object based on the &lt;include&gt; files
	 * 
	 * <p>	
	 * Usage:<br> 
	 * <b>WebRoot/WEB-INF/struts.xml</b><br>
	 * <code>
	 * &lt;struts&gt;<br>
	 * &nbsp;&nbsp;&nbsp;&lt;include file=<b>include.xml</b>/&gt;<br>
	 * &lt;/struts&gt;
	 * </code>
	 * </p>
	 * 
	 * @param include an &lt;include&gt; element
	 */
	private void processInclude(Struts2Project sProject, Element include, IProgressMonitor monitor) {
		String path = include.getAttribute("file");
		if(path == null)
			return;
  
		// Each classpath match of the pattern adds its own includes. If nothing matches, or any
		// match yields no files, one extra missing include carrying the raw pattern is also added.
		// So valid and missing entries can both come from one tag.
		if( path.indexOf("*") != -1 ) {//handles wildcard includes
			boolean invalidIncludePath = false;
			// XWork's finder searches the context class loader: the project's loader for this search.
			ClassPathFinder wildcardFinder = new ClassPathFinder();
			wildcardFinder.setPattern(path);
			Thread thread = Thread.currentThread();
			ClassLoader contextLoader = thread.getContextClassLoader();
			thread.setContextClassLoader(sProject.getProjectLoader());
			Vector<String> wildcardMatches;
			try {
				wildcardMatches = wildcardFinder.findMatches();
			} finally {
				thread.setContextClassLoader(contextLoader);
			}
			
			for(String match: wildcardMatches) {
			    List includeFiles = processIncludedConfig(jProject, match, monitor);

				//a match without files marks the wildcard include as missing
			    if(includeFiles == null || includeFiles.isEmpty()) {
			        invalidIncludePath = true;
			        continue;
			    }
				List<Struts2Include> wcIncludes = getIncludeModes(includeFiles, include);
				for(Struts2Include inc: wcIncludes){
					inc.setName(getIncludeName(path));
					inc.setWildCardInclude(true);
				}
				includes.addAll(wcIncludes);
			}
			
			if ((wildcardMatches.size () == 0) || invalidIncludePath) {
                createMissingInclude(include, path);
            }
		}else{
		    List includeFiles = processIncludedConfig(jProject, path, monitor);
		    
		    //path might not refer to a workspace resource. If null or empty, just add the include but do nothing to it
		    if(includeFiles == null || includeFiles.isEmpty()){
		        createMissingInclude(include, path);
		    } else {
		        includes.addAll(getIncludeModes(includeFiles, include));
		    }
		}			
	}

	private void createMissingInclude(Element include, String path) {
		// A missing include has no file. It keeps its raw path as its name and its source element.
		Struts2Include inc = new Struts2Include(null);
		inc.setName(path);
		inc.setElement(include);
		includes.add(inc);
	}

    /**
     * Get the list of included modules
     * @return a list of {@link Struts2Include} or an empty list if no included modules exist
     */
    public List getIncludes() {
        return includes;
    }

    /**
     *  <p>This method will create a {@link Struts2Include} for each file. if wildcard is used, then each file
     * represented by the wildcard will be represented by its own {@link Struts2Include} model.</p>
	 *
	 *	<p>e.g.
	 *	if file="*.xml" is being used, then appFuseHomePageAction.xml, appFuseActions.xml, etc.
	 *	will all have their own {@link Struts2Include}. </p>
     * 
     * @param files the files matched by the include
     * @param element original include provided in the configuration file
     * @return a list of {@link Struts2Include} or an empty list if no included modules exist
     */
    private List<Struts2Include> getIncludeModes(List files, Element element) {
        List<Struts2Include> includes = new ArrayList<Struts2Include>();

        for (Object file : files) {
            Struts2Include include = new Struts2Include(file);

            //Also store the actual name
            if(file instanceof IFile)
            	include.setName(((IFile) file).getName());
            else if(file instanceof URL)
            	include.setName(getIncludeName(((URL) file).getPath()));
            
            include.setElement(element);
            
            includes.add(include);
        }

        return includes;
    }
    
    /**
     * Keeps only the text after the last '/'. For example, "/a/b/struts-x.xml" gives
     * "struts-x.xml", a path ending in '/' gives "", and a path without '/' is returned unchanged.
     */
    private String getIncludeName(String path){
    	if(path.indexOf("/") !=-1){
			int lastIndex = path.lastIndexOf("/");
			path = path.substring(lastIndex+1, path.length());
		}
    	
    	return path;
    }

    /**
     * <p>This method will create a {@link Struts2XMLFile} model for each file found for the given path.</p>
     * 
     * @param path refers to a location in the workspace or a library model
     *        (E.g. would be /app-config/src/main/resources/configs/struts-config.xml of project appFuse-basic-struts)
     * @param monitor
     * @return a list of the files that could be processed, or null if the monitor is canceled,
     *         the path is empty or no files are found for the path
     */
	public static List processIncludedConfig(IJavaProject jProject, String path, IProgressMonitor monitor) {
		// A canceled monitor returns null, the same as an empty path. processInclude then records
		// the include as missing.
		if (!(monitor != null && monitor.isCanceled())) {
			if(Util.isNullOrEmpty(path)) {
				return null;
			}

			Struts2Project strutsProject = Struts2ModelBuilder.getStruts2Project( jProject.getProject() );

			List files = strutsProject.getFiles(path);

			List existingfiles = null;
			if (files != null) {
				// The removals below go to this copy, because removing from the list being
				// iterated would throw ConcurrentModificationException.
				existingfiles = new ArrayList(files);
				
				// One tick of work is counted per matched file.
				SubMonitor progress = SubMonitor.convert(monitor, files.size());
				for(Object file: files) {
				    // A workspace file is parsed with the Java project that owns it, which may
				    // differ from the caller's. A URL file uses the caller's project.
				    IJavaProject javaProject;
				    if (file instanceof IFile) {
				        javaProject = JavaMetaUtils.getJavaProject(((IFile) file).getProject());
				    } else {
				        javaProject = jProject;
				    }
					Struts2XMLFile configFile = processConfigFile(javaProject,
							file, false, progress.newChild(1));
					if(configFile == null) {
						existingfiles.remove(file);
					}
				}
			} else {
				Struts2Core.getDefault().log(Messages.Struts2XMLFile_reference_file_not_found_log_txt +path);
			}
			return existingfiles;
		}
		return null;
	}

    /**
     * Create a {@link Struts2XMLFile} from a struts2 configuration file
     *
     * @param jProject the Java project to be used for parsing
     * @param file represents a configuration file
     * @param force if true, the file will be parsed regardless if there is already a model representing the file
     * @param monitor
     * @return the Struts2XMLFile representing the file or null if the workspace file does not exist
     */
	public static Struts2XMLFile processConfigFile(IJavaProject jProject, Object file, boolean force, IProgressMonitor monitor) {
	    // A workspace file that no longer exists yields null. processIncludedConfig uses that null
	    // to drop the file from its result.
	    if (file instanceof IFile && !((IFile) file).exists()) {
	        return null;
	    }

	    Struts2Project sProject = Struts2ModelBuilder.getStruts2Project(jProject.getProject());
		Struts2XMLFile sFile = sProject.getStrutsXMLFile(file);
		
		// Files read through a URL are reused once they are in the project map, even when force is
		// true. Only workspace files are parsed again when forced.
		if( sFile == null || (force && !(file instanceof URL)) ) {
            monitor.setTaskName(MessageFormat.format(
                    Messages.Struts2XMLFile_parsing_task_name_txt,
                                                 file));
            // A URL file is first looked up in the builder's shared models. A hit is mapped into
            // this project and returned without parsing. A miss falls through to a fresh parse.
            if (file instanceof URL) {
                sFile = Struts2ModelBuilder.getStruts2XMLFile((URL)file);
                if (sFile != null) {
                    sProject.addToMap(file, sFile);
                    return sFile;
                }
            }

		    // The model is registered before parse() runs, so the file is already in the project
		    // map while its includes are being processed.
		    sFile = new Struts2XMLFile(file, jProject);
			sProject.addToMap(file, sFile);
			
			try {
				sFile.parse(sProject, monitor);
			} catch (XPathExpressionException e) {
			    Struts2Core.getDefault().log(Messages.Struts2XMLFile_cannot_parse_config_file_log_msg, e);
			} finally {
			    // This runs even when parsing throws, so the DOM model that getDocument() acquired
			    // for a workspace file is always released. URL files never set xmlIFile, so
			    // nothing is released for them.
			    sFile.release();
			}
		} 

		return sFile;
	}
	
	public static IFile getIFile(IDOMModel model){
		if(model != null){
			// IWorkspaceRoot.getFile needs a path of at least a project and a file segment, so
			// single-segment locations yield null.
			IPath path = new Path(model.getBaseLocation());
			if(path.segmentCount() > 1) {
			    return Util.getWorkspaceRoot().getFile(path);
			}
		}
		return null;
	}
}

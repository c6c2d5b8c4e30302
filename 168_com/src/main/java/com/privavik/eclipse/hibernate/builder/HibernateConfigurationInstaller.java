/*
 * Writes Hibernate setup into an Eclipse workspace. It renders the Hibernate configuration XML and
 * the session factory Java source from Velocity templates, adds mapping resources to either a
 * Hibernate configuration file or a Spring beans file, and copies JDBC jars into a project folder.
 * updateMappings checks the project's configured file and sends Spring beans files to
 * createSpringMapping; otherwise createMapping edits the session-factory element and the file is
 * reformatted and saved. The DOM helpers share format, which reindents each inserted node, and jar
 * copying and classpath updates come from HibernateInstallerSupport. Failures are gathered as
 * IStatus objects instead of being thrown.
 */
package com.privavik.eclipse.hibernate.builder;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateConfiguration;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigProvider;
import com.privavik.eclipse.hibernate.util.HibernateREFile;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.MappingModelUtils;
import com.privavik.eclipse.hibernate.util.VelocityRunner;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>HibernateConfigurationInstaller</code> installs the Hibernate
 * configuration file, mappings, JDBC libraries and the session factory class.
 */
public class HibernateConfigurationInstaller extends HibernateInstallerSupport
{

    /**
     * Private constructor
     */
    private HibernateConfigurationInstaller()
    {
        
    }

    /**
     * Creates the Hibernate configuration file
     * 
     * @param config
     * @param hibernateProject
     * @param configFileWithPath
     * @param overwriteExisting
     * @param monitor 
     * @return the status
     */
    public static IStatus installConfigFile( final HibernateConfiguration config, final HibernateProject hibernateProject,
            String configFileWithPath, final boolean overwriteExisting, final IProgressMonitor monitor )
    {
        IStatus result = null;
        // Failures are collected here instead of thrown; an empty list at the end means success,
        // and a non-empty one becomes the children of a MultiStatus.
        ArrayList statuses = new ArrayList();
        final int workTotal = 10;
        
        // Half of the 10 units are reported at once, and the other half are handed to the template
        // run through a SubProgressMonitor of 5.
        monitor.beginTask( "", workTotal );
        monitor.subTask( Messages.HibernateConfigurationInstaller_taskname_create_configuration_file );
        monitor.worked( 5 );
        
        try {
            IFile configFile = null;
            try {
                // A null path falls back to the project's configured config file, so callers can
                // pass null to regenerate the default file.
                if( configFileWithPath == null )
                    configFileWithPath = hibernateProject.getConfigFile();
                
                // The path is resolved against the workspace root, so its first segment names the
                // project; if getFile rejects the path, the exception is caught below and reported
                // as an invalid path.
                configFile = HibernateCore.getWorkspace().getRoot().getFile( new Path( configFileWithPath ) );
                
                // An existing file is replaced only when overwriteExisting is set; otherwise an
                // error is recorded and the template never runs.
                if( configFile.exists() && !overwriteExisting ) {
                    statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateConfigurationInstaller_error_file_exists, new Object[] {
                            configFile.getName()
                    } ), null ) );
                }
            } catch ( Exception e ) {
                statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateConfigurationInstaller_error_invalid_path, new Object[] {
                        configFileWithPath
                } ), e ) );
            }
            
            // if no errors, then continue
            if( statuses.isEmpty() ) {
                try {
                    // run the template
                    VelocityRunner vr = new VelocityRunner( "hibernatecfgxml", configFile, true );
                    vr.add( "config", config );
                    
                    // The output encoding follows the WST XML preference outputCodeset, and an
                    // empty or missing value falls back to UTF-8; the same value is both passed to
                    // the template and used to write the file.
                    String xmlEncoding = XMLCorePlugin.getDefault().getPluginPreferences().getString( "outputCodeset" );
                    
                    if( Util.isNullOrEmpty( xmlEncoding ) ) {
                        xmlEncoding = "UTF-8";
                    }
                    vr.add( "xmlencoding", xmlEncoding );
                    vr.setEncoding( xmlEncoding );
                    
                    // HibernateCore derives a DTD version string from the project, and it is
                    // exposed to the template as hibernateVersion.
                    vr.add("hibernateVersion", HibernateCore.getHibernateDTDVersionString(hibernateProject));
                    
                    vr.run( new SubProgressMonitor( monitor, 5 ) );
                } catch ( Exception e ) {
                    // configFile is non-null here, because statuses was empty and so the lookup
                    // above succeeded; template failures are logged as well as returned.
                    IStatus status = new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateConfigurationInstaller_error_creating_config_file, new Object[] {
                            configFile.getName()
                    } ), e );
                    statuses.add( status );
                    HibernateCore.getDefault().log( status );
                }
            }
        } finally {
            // done() runs even on an unexpected exception, so the monitor is not left open.
            monitor.done();
        }
        
        if( statuses.isEmpty() ) {
            result = Util.getOKStatus();
        } else {
            // The MultiStatus carries every collected child status under one summary message.
            result = new MultiStatus( "com.privavik.eclipse.hibernate", 0, (IStatus[]) statuses.toArray( new IStatus[statuses.size()] ), Messages.HibernateConfigurationInstaller_error_unable_to_create_config_file, null );
        }
        
        return result;
    }
    
    /**
     * Create mapping in spring.
     * @param project
     * @param file
     * @param mappings
     * @return status
     */
    public static IStatus createSpringMapping(HibernateProject project, IFile file, List mappings)
    {
        // Without a session factory bean id there is no place to put mappings, so the beans file
        // is not even opened.
        String sessionFactoryId = project.getSessionFactoryId();
        if(Util.isNullOrEmpty(sessionFactoryId))
            return new StatusInfo(Status.ERROR, Messages.HibernateConfigurationInstaller_error_null_session_factory_id);
        
        // The beans file is read as a structured DOM model; edits are made on its document and
        // written back by save().
        SpringBeansConfigFile configFile = new SpringBeansConfigFile(file, false);
        IDOMModel model = configFile.getXMLModel();
        
        // When no bean has the session factory id, the file is left unsaved and an error status is
        // returned.
        Node beanNode = configFile.getBeanXMLNode(sessionFactoryId);
        Document doc = model.getDocument();
        if(beanNode != null) {
            // The property is found or created, and a created property already contains an empty
            // list, so getListNode then finds that list instead of adding a second one.
            Node mappingResourcesNode = getMappingResourcesNode(doc, beanNode);
            Node listNode = getListNode(doc, mappingResourcesNode);
            //add values if exists
            Iterator iter = mappings.iterator();
            while(iter.hasNext()) {
                String mapping = (String) iter.next();
                addSpringMapping(doc, listNode, mapping);
            }
            
            // The file is saved on this path and OK is returned even when every mapping was
            // already present.
            configFile.save();
            return Status.OK_STATUS;
        } else {
           return new StatusInfo(Status.ERROR, Messages.HibernateConfigurationInstaller_error_specified_bean_not_exist);
        }
    }

    private static void addSpringMapping(Document doc, Node listNode, String mapping)
    {
        //check existence
        NodeList children = listNode.getChildNodes();
        // Existing values are compared by trimmed text, so whitespace around a value in the file
        // does not create a duplicate; because each new value is appended before the next call, a
        // mapping repeated in the input list is also added only once.
        for(int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if("value".equals(child.getNodeName())) {
                if(mapping.equals(getStringValue(child))) {
                    //mapping already exist
                    HibernateCore.getDefault().log(new StatusInfo(Status.INFO, "Mapping already existed"));
                    return;
                }
            }
        }
        //add value node
        Element vElement = doc.createElement("value");
        vElement.appendChild(doc.createTextNode(mapping));
        listNode.appendChild(vElement);
        format(vElement);
    }
    
    /**
     * @param element
     * @return the trimmed text of the first child, or an empty string if it is not a text node
     */
    public static String getStringValue(Node element)
    {

        // Only a first child that is a WST text node counts; a missing first child or an element
        // yields an empty string. For example, a value element holding " a.hbm.xml " gives
        // a.hbm.xml, while an empty element gives an empty string.
        Object child = element.getFirstChild();
        if (!(child instanceof TextImpl))
        {
            return "";
        }
        String value = ((TextImpl) child).getNodeValue();

        return value != null ? value.trim() : "";
    }

    private static Node getListNode(Document doc, Node propNode)
    {
        // Returns the first list child of the property; a new, empty list is appended and
        // formatted only when none exists.
        NodeList children = propNode.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if("list".equals(child.getNodeName())) {
                return child;
            }
        }
        Element listNode = doc.createElement("list");
        propNode.appendChild(listNode);
        format(listNode);
        return listNode;
    }

    /**
     * @return the bean's "mappingResources" property node, created if missing
     */
    private static Node getMappingResourcesNode(Document doc, Node beanNode)
    {
        // Text and comment children never have the node name property, so getAttributes is only
        // reached on elements; the match is by the name attribute.
        NodeList children = beanNode.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if("property".equals(child.getNodeName())) {
                NamedNodeMap attributes = child.getAttributes();
                Node nameNode = attributes.getNamedItem("name");
                if(nameNode != null && "mappingResources".equals(nameNode.getNodeValue())) {
                    return child;
                }
            }
        }
        // When the property is absent, it is built with its list already inside and appended as
        // the bean's last child.
        Element propNode = doc.createElement("property");
        propNode.setAttribute("name", "mappingResources");
        Element listNode = doc.createElement("list");
        propNode.appendChild(listNode);
        beanNode.appendChild(propNode);
        format(propNode);
        return propNode;
    }
    
    protected static void format(Element element)
    {
        try {
            // A new WST XML format processor reindents the given node and its subtree; any failure
            // is logged and swallowed, so a formatting problem never blocks or undoes the DOM
            // change itself.
            IStructuredFormatProcessor formatProcessor = new FormatProcessorXML();
            formatProcessor.formatNode(element);
        }
        catch( Exception e ) {
            HibernateCore.getDefault().log( e.getMessage(), e );
        }  
    }
    
    /**
     * Updates mappings files.
     * 
     * @param project
     * @param mappings
     * @param monitor
     * @return status
     */
    public static IStatus updateMappings(HibernateProject project, List mappings, IProgressMonitor monitor ) {
        
        IStatus result = null;
        ArrayList statuses = new ArrayList();
        final int workTotal = 10;

        // This uses the same progress setup as installConfigFile, with 5 of 10 units reported up
        // front.
        monitor.beginTask( "", workTotal );
        monitor.subTask( Messages.HibernateConfigurationInstaller_taskname_update_mappings );
        monitor.worked( 5 );
        
        IFile configFile = null;
        try {
            // The target is always the project's configured config file; unlike installConfigFile,
            // there is no path parameter.
            configFile = HibernateCore.getWorkspace().getRoot().getFile( new Path( project.getConfigFile() ) );
        } catch ( Exception e ) {
            statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateConfigurationInstaller_error_invalid_path, new Object[] {
                    project.getConfigFile()
            } ), e ) );
        }
        
        
        // A Spring beans config file is updated through its session factory bean's
        // mappingResources list instead, and that branch returns its own status directly.
        if( HibernateUtils.isSpringConfigFile(configFile) ) {
            return createSpringMapping(project, configFile, mappings);
        }
        
        if( statuses.isEmpty() ) {
            HibernateREFile cfgFile = null;
            
            try {
                // The Hibernate config is loaded as a DOM document, and the root element is
                // reformatted and the file saved only when createMapping succeeded, so a file
                // without a session-factory element is left untouched.
                cfgFile = new HibernateREFile(configFile);
                IDOMDocument document = cfgFile.getXMLDocument();
                // create mapping element
                IStatus status = createMapping(document, mappings);
                if( status.isOK() ) {
                    format(document.getDocumentElement());
                    cfgFile.save();
                } else {
                    statuses.add(status);
                }
            } catch( Exception e ) {
                IStatus status = new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateConfigurationInstaller_error_updating_config_file, new Object[] {
                        configFile.getName()
                } ), e );
                statuses.add(status);
                HibernateCore.getDefault().log(status);
            } finally {
                // release() runs on every path once the file object exists, including failures
                // while reading or saving it.
                if(cfgFile != null)
                    cfgFile.release();
            }
        }
        
        if( statuses.isEmpty() ) {
            result = Util.getOKStatus();
        } else {
            result = new MultiStatus( "com.privavik.eclipse.hibernate", 0, (IStatus[]) statuses.toArray( new IStatus[statuses.size()] ), Messages.HibernateConfigurationInstaller_error_unable_to_update_config_file, null );
        }
        
        return result;
    }

    /**
     * Adds a mapping element for each mapping not yet present, after the last existing one.
     * 
     * @param document
     * @param mappings
     * @return status
     */
    private static IStatus createMapping(IDOMDocument document, List mappings)
    {
        
        /*
         * Collect the existing mappings so they are not added twice.
         */
        NodeList elements = document.getElementsByTagName( HibernateConfigProvider.MAPPING );
        // Holds the resource attribute values of the existing mappings and also receives each
        // mapping as it is queued; for example, existing [A] with input [B, A, B] yields one new
        // element, for B.
        Set existingMappings = new TreeSet();
        for(int i = 0; i < elements.getLength(); i++ ) {
            IDOMElement element = (IDOMElement) elements.item(i);
            existingMappings.add(element.getAttribute( HibernateConfigProvider.RESOURCE ) );
        }
        
        // The last existing mapping element in document order is the anchor, and new elements go
        // directly after it so that the mappings stay together.
        Node lastElement = (elements.getLength() > 0 ? elements.item(elements.getLength() - 1) : null);
        
        // New elements are created here but are not attached until insertNodesAtIndex.
        List chillens = new ArrayList(mappings.size());
        Iterator i = mappings.iterator();
        while (i.hasNext()) {
            String mapping = (String) i.next();
            if( !existingMappings.contains(mapping) ) {
                
                Element newElement = document.createElement(HibernateConfigProvider.MAPPING);
                newElement.setAttribute(HibernateConfigProvider.RESOURCE, mapping );
                chillens.add(newElement);
                existingMappings.add(mapping);
            }
            
        }
        // Only the first session-factory element is used as the parent; without one, nothing is
        // inserted and an error status reports the file as invalid.
        Node parent = document.getElementsByTagName(HibernateConfigProvider.SESSION_FACTORY).item(0);
        IStatus status;
        if( parent != null ) {
            NodeList nodes = parent.getChildNodes();
            int index = 0;
            // With no existing mapping, index equals the child count, which means append at the
            // end of session-factory.
            if(lastElement == null) {
                index = nodes.getLength();
            } else if (nodes != null && nodes.getLength() > 0) {
                // The loop stops with index one past the anchor. For children [ws, A, ws, B, ws]
                // with anchor B, items 0 to 3 are read and index ends at 4, so the new nodes go
                // right after B. If the anchor is not a direct child of this parent, index ends at
                // the child count and the nodes are appended.
                Node current = null;
                
                while( index < nodes.getLength() && lastElement != (current = nodes.item(index++)));
            }
            insertNodesAtIndex(parent, chillens, index);
            status = Util.getOKStatus();
        } else {
            status = new Status(IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, Messages.HibernateConfigurationInstaller_error_config_file_contains_errors, null);
        }
        
        return status;
    }

    
    /**
     * @param parent
     * @param list
     * @param index
     */
    private static void insertNodesAtIndex( Node parent, List list, int index )
    {
        // An index of -1 means append; an index at or past the end leaves refChild null, and
        // insertBefore with a null reference appends.
        NodeList nodeList = parent.getChildNodes();
        if (index == -1) index = nodeList.getLength();
        Node refChild = null; 
        if (index < nodeList.getLength())
          refChild = nodeList.item(index);
        // When the node just before the slot is whitespace text, insertion moves in front of that
        // whitespace. For children [B, ws] with index 2, prevChild is ws, refChild becomes ws, and
        // the new nodes land between B and ws.
        int prevIndex = index -1;
        Node prevChild = null; 
        if (prevIndex < nodeList.getLength())
          prevChild = nodeList.item(prevIndex);
        
        if (MappingModelUtils.isWhitespaceTextNode(prevChild))
          refChild = prevChild;
          
        // Every node is inserted before the same refChild, so they keep their list order;
        // attribute nodes are set on the parent instead, which must then be an Element.
        Iterator i = list.iterator();
        while (i.hasNext()) {
            Node newNode = (Node) i.next();
            if (newNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                Element parentElement = (Element)parent;
                parentElement.setAttributeNode((Attr)newNode);
            } else {
                parent.insertBefore(newNode, refChild);
            }    
        }
    }

    public static IStatus installJdbcLibrary(final IProject theProject, final List theLibs, IPath theProjectTargetPath, final boolean overwriteExisting, final boolean updateClasspath, final IProgressMonitor theProgressMonitor)
    {
        IStatus result = null;
        ArrayList statuses = new ArrayList();
        // create an arraylist of paths to add to classpath file
        ArrayList addedJarPaths = new ArrayList();
        IProject project = theProject;
        // The task total is the library count plus one.
        final int workTotal = theLibs.size() + 1;
        
        
        theProgressMonitor.beginTask( Messages.HibernateConfigurationInstaller_taskname_copy_jdbc_libraries, workTotal );
        try {
            if( statuses.isEmpty() ) {
                for( int i = 0; i < theLibs.size(); i++ ) {
                    // Each entry is an OS file path to a jar, which is copied into
                    // theProjectTargetPath under its last segment; for example, /opt/db/driver.jar
                    // goes to lib/driver.jar.
                    final IPath libPath = new Path((String) theLibs.get(i));
                    
                    theProgressMonitor.subTask( MessageFormat.format( Messages.HibernateConfigurationInstaller_taskname_installing_jdbc, new Object[] {
                        libPath.lastSegment()
                    } ) );
                    // installLibrary returns null for a jar skipped because it exists and
                    // overwrite is off, an IStatus on failure, or the new file's workspace path;
                    // only the paths reach the classpath step, so skipped and failed jars are not
                    // added.
                    final Object installResult = installLibrary( project, libPath, theProjectTargetPath, overwriteExisting,
                            theProgressMonitor );
                    if( installResult != null ) {
                        if( installResult instanceof IStatus ) {
                            // this must be an error of some sort
                            statuses.add( installResult );
                        } else {
                            // we must have added a jar path to add to classpath
                            addedJarPaths.add( installResult );
                        }
                    }
                    theProgressMonitor.worked( 1 );
                }
            }
            
            // This runs even if some copies failed and adds whichever jars were copied; classpath
            // errors are logged inside the call and do not appear in the returned status.
            installClassPathEntry(project, addedJarPaths, updateClasspath, theProgressMonitor);
        } finally {
            theProgressMonitor.done();
        }
        
        if( statuses.isEmpty() ) {
            result = Util.getOKStatus();
        } else {
            result = new MultiStatus( "com.privavik.eclipse.j2eedt.core", 0, (IStatus[]) statuses.toArray( new IStatus[statuses.size()] ), Messages.HibernateConfigurationInstaller_error_unable_to_copy_jdbc_libraries, null );
        }
        
        return result;
    }
    
    /**
     * Reports which target files already exist and so would be skipped by installJdbcLibrary
     * unless overwriteExisting is set; it uses the same folder and file-name rule.
     */
    public static IFile [] findLibCollisions(final IProject project, final List pathStrings, IPath theProjectTargetPath )
    {
        final IPath[] srcLibPaths = getDriverJarLibraryPaths(pathStrings);
        return findPathCollisions(project, theProjectTargetPath, srcLibPaths);
    }
    
    private static IPath[] getDriverJarLibraryPaths(final List pathStrings )
    {
        IPath[] result = (IPath[]) null;
        // An empty list yields a zero-length array rather than null, so findPathCollisions can
        // loop without a null check.
        if( !pathStrings.isEmpty() ) {
            result = new Path[pathStrings.size()];
            for ( int i = 0; i < pathStrings.size(); i++ ) {
                result[i] = new Path( (String)pathStrings.get(i) );
            }
            return result;
        } 

        result = new Path[0];
        return result;
    }

    private static IEditorPart getEditorForInput(final IEditorInput editorInput)
    {
        // Searches every open window and page and returns the first editor showing the input, or
        // null if none is found.
        final IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();
        for ( int i = 0; i < windows.length; i++ ) {
            final IWorkbenchPage[] pages = windows[i].getPages();
            for ( int j = 0; j < pages.length; j++ ) {
               final IEditorPart part = pages[j].findEditor(editorInput);
                if( part != null ) {
                    return part;
                }
            }
        }
        return null;
    }

    /**
     * Generates the session factory class from its template.
     * 
     * @param monitor
     * @param root
     * @param project
     * @param isJava2
     * @return status
     */
    public static IStatus createSessionFactory(IProgressMonitor monitor, IPackageFragmentRoot root, HibernateProject project, boolean isJava2)
    {
        // The status starts as OK and is replaced only in the catch block, so any exception while
        // creating the package or running the template becomes an error status that carries its
        // message.
        IStatus status = Util.getOKStatus();
        String qName = project.getSessionFactoryName();
        String pkgName = project.getSessionFactoryPackageName();
        monitor.subTask(Messages.HibernateConfigurationInstaller_taskname_creating_sf);
        
        // A missing package is created in the given source root before the file path is built; the
        // file then lands in the package's folder under the root.
        IPackageFragment fragment = root.getPackageFragment( pkgName );
        try {
            if( !fragment.exists() ) {
                fragment = root.createPackageFragment( pkgName, false, monitor );
            }
            monitor.worked(2);
            String sessionFactoryBasename = JavaMetaUtils.getBaseClassname( qName );
            // The target is the package folder plus the base class name from JavaMetaUtils with a
            // .java extension.
            IFile sessionFactoryFile = Util.getWorkspace().getRoot().getFile(fragment.getPath().append(sessionFactoryBasename).addFileExtension("java"));
            VelocityRunner runner = new VelocityRunner("sessionfactoryjava2", sessionFactoryFile);
            String configPathName = project.getConfigFile();
            
            final IPath pth = JavaMetaUtils.makeClasspathRelative(project.getProject(), new Path(configPathName));
            
            
            final IFile configFile = HibernateCore.getWorkspace().getRoot().getFile(new Path(project.getConfigFile()));
            String configLocation = null;
            // For a plain Hibernate config the template gets the classpath-relative config path
            // with a leading slash, so hibernate.cfg.xml becomes /hibernate.cfg.xml; for a Spring
            // beans file, the fixed /hibernate.cfg.xml is used instead.
            if(HibernateUtils.isSpringConfigFile(configFile)) {
                configLocation = "/hibernate.cfg.xml";
            } else {
                configLocation = pth.makeAbsolute().toString();
            }
                
            runner.add("configLocation", configLocation);
            
            runner.add("packageName", pkgName);
            runner.add("baseClassname", sessionFactoryBasename);
            
            runner.add("hibernateVersion", project.getVersion() );
            // The java5 variable is defined only for non-Java2 targets, so the template can test
            // for its presence.
            if(!isJava2) {
                runner.add("java5", "true"); 
            }
            
            runner.run(monitor);
            monitor.worked(2);
        } catch ( Exception e ) {
            status = new StatusInfo( Status.ERROR, MessageFormat.format( Messages.HibernateConfigurationInstaller_error_unable_to_create_sf, new Object[] {
                e.getMessage()
            } ) );
        } finally {
            // The name read at the start is written back whether or not generation succeeded.
            project.setSessionFactoryName( qName );
            monitor.done();
       }
        
        return status;
    }

    
    
    /**
     * @return the session factory source file inside the given package fragment root
     */
    public static IFile getSessionFactoryFile(HibernateProject project, IPackageFragmentRoot root)
    {
        String sessionFactoryBasename = JavaMetaUtils.getBaseClassname(project.getSessionFactoryName());
        String pkgName = project.getSessionFactoryPackageName();
        
        IPackageFragment fragment = root.getPackageFragment( pkgName );
        // This uses the same path rule as createSessionFactory, so it names the file that method
        // writes; the file need not exist, and the package fragment is not created.
        IFile sessionFactoryFile = Util.getWorkspace().getRoot().getFile(fragment.getPath().append(sessionFactoryBasename).addFileExtension("java"));
        return sessionFactoryFile;
    }
    

}

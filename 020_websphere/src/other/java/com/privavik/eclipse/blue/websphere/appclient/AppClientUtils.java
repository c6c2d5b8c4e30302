/*
 * Gathers the enterprise beans of every EJB module in the application client's first parent EAR
 * and rewrites the client's deployment descriptor so it holds one ejb-ref per bean.
 * updateDDContents drives the work: for each module, addEJBs picks a version-specific reader that
 * fills a shared name-sorted EjbRefs map, and the BindingType may then add JNDI names from that
 * module's binding file. A version-specific writer then replaces all ejb-refs in the client
 * descriptor, and the BindingType writes matching client bindings. Ref ids are counters over the
 * sorted map, so the descriptor writer and the binding writer agree on which id belongs to which
 * bean only because both walk the same map in the same order.
 */
package com.privavik.eclipse.blue.websphere.appclient;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.editor.model.ModelUtils;
import com.privavik.eclipse.editor.model.bindings.ibm.IApplicationClientBinding;
import com.privavik.eclipse.editor.model.bindings.ibm.IEJBBindings;
import com.privavik.eclipse.editor.model.bindings.ibm.IEJBJarBinding;
import com.privavik.eclipse.editor.model.bindings.ibm.IEJBRefs;
import com.privavik.eclipse.editor.model.j2ee13.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee13.appclient.IApplicationClient;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IEJBJar;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IEnterpriseBeans;
import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanCommonPart;
import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanInterfacesPart;
import com.privavik.eclipse.j2eedt.core.IAppClientProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;

public class AppClientUtils {
    /**
     * Readers keyed by the EJB descriptor version string, filled once in the static block; a
     * version with no entry is logged and that module is skipped.
     */
    private static HashMap<String, IEJBDDReader> EJBDDReaders = new HashMap<String, IEJBDDReader>();
    /**
     * Writers keyed by the application client descriptor version string; an unknown version stops
     * the update before anything is written.
     */
    private static HashMap<String, IAppClientDDWriter> AppClientDDWriters = new HashMap<String, IAppClientDDWriter>();
    
    /**
     * Keys of the per-bean property map held in EjbRefs.
     */
    private static String PROP_EJB_REF_TYPE = "ejbRefType";
    private static String PROP_HOME_INTF = "home";
    private static String PROP_REMOTE_INTF = "remote";
    private static String PROP_EJB_ID = "id";
    private static String PROP_EJB_LINK = "ejbLink";
    private static String PROP_JNDI_NAME = "jndi";
    /**
     * Shared by the descriptor writers and the IBM binding writer, so that ejb-ref ids and binding
     * hrefs use the same form, such as "ejb_0".
     */
    private static String REF_ID_PREFIX = "ejb_";
    
    static {
        EJBDDReaders.put( "2.0", new EJB20DDReader());
        EJBDDReaders.put( "2.1", new EJB21DDReader());
        EJBDDReaders.put( "3.0", new EJB30DDReader());
        EJBDDReaders.put( "3.1", new EJB31DDReader());
        AppClientDDWriters.put( "1.3", new AppClient13DDWriter());
        AppClientDDWriters.put( "1.4", new AppClient14DDWriter());
        AppClientDDWriters.put( "5.0", new AppClient5DDWriter());
        AppClientDDWriters.put( "6.0", new AppClient6DDWriter());
    }

    /**
     * Maps bean name to its properties. Being a TreeMap, it iterates in sorted name order, which
     * fixes the numbering of ejb_N ids across writers and bindings. Beans with the same name in
     * different modules share one entry, and the later module's values replace the earlier ones.
     */
    private static class EjbRefs extends TreeMap<String, HashMap<String, String>> {
        private static final long serialVersionUID = -6367563745362726041L;
    }
    
    /**
     * Creates the bean's property map on first use; null values are stored as given, so a missing
     * home interface later becomes a null setting.
     */
    private static void storeEJBProp( EjbRefs refs, String ejbName, String prop, String value) {
        HashMap<String, String> refData = refs.get( ejbName);
        if( refData == null) {
            refData = new HashMap<String, String>();
            refs.put( ejbName, refData);
        }
        refData.put( prop, value);
    }
    
    /**
     * Adds one entry per usable bean from an EJB descriptor into refs; failures to load the file
     * surface as ResourceStoreException.
     */
    private interface IEJBDDReader {
        public void addEJBs( IJEEProjectModule projectModule, IPath filePath, EjbRefs refs) throws ResourceStoreException;
    }

    /**
     * Reads a 2.0 descriptor using the j2ee13 model. Beans with a null or empty name, or without
     * the interfaces part that carries home and remote, are skipped. The link takes the form
     * "archive#ejbName", e.g. "MyEjb.jar#Account".
     */
    private static class EJB20DDReader implements IEJBDDReader {
        public void addEJBs( IJEEProjectModule projectModule, IPath filePath, EjbRefs refs) throws ResourceStoreException {
            // The descriptor is loaded straight from the file system path, not through the
            // workspace.
            com.privavik.eclipse.editor.model.j2ee13.ejb.IEJBJar ejbJar = (IEJBJar) IEJBJar.TYPE.instantiate(new RootXmlResource( new XmlResourceStore(new File(filePath.toString()))));
            IEnterpriseBeans ejbs = ejbJar.getEnterpriseBeans();
            // A descriptor with no enterprise-beans element adds nothing.
            if( ejbs == null)
                return;
            for( IBeanCommonPart sBean: ejbs.getBeans()) {
                String ejbName = sBean.getEjbName().content();
                if( !Util.isNullOrEmpty( ejbName)) {
                    if( sBean instanceof IBeanInterfacesPart) {
                        IBeanInterfacesPart iBean = (IBeanInterfacesPart) sBean;
                        JavaTypeName home = iBean.getHome().content();
                        JavaTypeName remote = iBean.getRemote().content();
                        // The bean's id attribute is kept so the IBM binding step can match it
                        // against binding hrefs.
                        storeEJBProp( refs, ejbName, PROP_EJB_ID, sBean.getId().content());
                        // An entity bean is stored with ref type "Entity", any other bean with "Session".
                        storeEJBProp( refs, ejbName, PROP_EJB_REF_TYPE, sBean instanceof com.privavik.eclipse.editor.model.j2ee13.ejb.IEntityBean ? "Entity" : "Session" );
                        storeEJBProp( refs, ejbName, PROP_HOME_INTF, home == null ? null : home.toString());
                        storeEJBProp( refs, ejbName, PROP_REMOTE_INTF, remote == null ? null : remote.toString());
                        storeEJBProp( refs, ejbName, PROP_EJB_LINK, projectModule.getArchiveName() + "#" + sBean.getEjbName().content());
                    }
                }
            }
        }
    }
    
    /**
     * Same steps as the 2.0 reader, using the j2ee14 model types for a 2.1 descriptor.
     */
    private static class EJB21DDReader implements IEJBDDReader {
        public void addEJBs( IJEEProjectModule projectModule, IPath filePath, EjbRefs refs) throws ResourceStoreException {
            com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBJar ejbJar = (com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBJar) com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBJar.TYPE.instantiate(new RootXmlResource( new XmlResourceStore(new File(filePath.toString()))));
            com.privavik.eclipse.editor.model.j2ee14.ejb.IEnterpriseBeans ejbs = ejbJar.getEnterpriseBeans();
            if( ejbs == null)
                return;
            for( com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanCommonPart sBean: ejbs.getBeans()) {
                String ejbName = sBean.getEjbName().content();
                if( !Util.isNullOrEmpty( ejbName)) {
                    if( sBean instanceof com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanInterfacesPart) {
                        com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanInterfacesPart iBean = (com.privavik.eclipse.editor.model.j2ee14.ejb.part.IBeanInterfacesPart) sBean;
                        JavaTypeName home = iBean.getHome().content();
                        JavaTypeName remote = iBean.getRemote().content();
                        storeEJBProp( refs, ejbName, PROP_EJB_ID, sBean.getId().content());
                        storeEJBProp( refs, ejbName, PROP_EJB_REF_TYPE, sBean instanceof com.privavik.eclipse.editor.model.j2ee14.ejb.IEntityBean ? "Entity" : "Session" );
                        storeEJBProp( refs, ejbName, PROP_HOME_INTF, home == null ? null : home.toString());
                        storeEJBProp( refs, ejbName, PROP_REMOTE_INTF, remote == null ? null : remote.toString());
                        storeEJBProp( refs, ejbName, PROP_EJB_LINK, projectModule.getArchiveName() + "#" + sBean.getEjbName().content());
                    }
                }
            }
        }
    }
    
    /**
     * Same steps as the 2.0 reader, using the javaee5 model types for a 3.0 descriptor.
     */
    private static class EJB30DDReader implements IEJBDDReader {
        public void addEJBs( IJEEProjectModule projectModule, IPath filePath, EjbRefs refs) throws ResourceStoreException {
            com.privavik.eclipse.editor.model.javaee5.ejb.IEJBJar ejbJar = (com.privavik.eclipse.editor.model.javaee5.ejb.IEJBJar) com.privavik.eclipse.editor.model.javaee5.ejb.IEJBJar.TYPE.instantiate(new RootXmlResource( new XmlResourceStore(new File(filePath.toString()))));
            com.privavik.eclipse.editor.model.javaee5.ejb.IEnterpriseBeans ejbs = ejbJar.getEnterpriseBeans();
            if( ejbs == null)
                return;
            for( com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanCommonPart sBean: ejbs.getBeans()) {
                String ejbName = sBean.getEjbName().content();
                if( !Util.isNullOrEmpty( ejbName)) {
                    if( sBean instanceof com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanInterfacesPart) {
                        com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanInterfacesPart iBean = (com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanInterfacesPart) sBean;
                        JavaTypeName home = iBean.getHome().content();
                        JavaTypeName remote = iBean.getRemote().content();
                        storeEJBProp( refs, ejbName, PROP_EJB_ID, sBean.getId().content());
                        storeEJBProp( refs, ejbName, PROP_EJB_REF_TYPE, sBean instanceof com.privavik.eclipse.editor.model.javaee5.ejb.IEntityBean ? "Entity" : "Session" );
                        storeEJBProp( refs, ejbName, PROP_HOME_INTF, home == null ? null : home.toString());
                        storeEJBProp( refs, ejbName, PROP_REMOTE_INTF, remote == null ? null : remote.toString());
                        storeEJBProp( refs, ejbName, PROP_EJB_LINK, projectModule.getArchiveName() + "#" + sBean.getEjbName().content());
                    }
                }
            }
        }
    }
    
    /**
     * Same steps as the other readers with the javaee6 model types, except that the ref type is
     * not derived from the bean kind.
     */
    private static class EJB31DDReader implements IEJBDDReader {
        public void addEJBs( IJEEProjectModule projectModule, IPath filePath, EjbRefs refs) throws ResourceStoreException {
            com.privavik.eclipse.editor.model.javaee6.ejb.IEJBJar ejbJar = (com.privavik.eclipse.editor.model.javaee6.ejb.IEJBJar) com.privavik.eclipse.editor.model.javaee6.ejb.IEJBJar.TYPE.instantiate(new RootXmlResource( new XmlResourceStore(new File(filePath.toString()))));
            com.privavik.eclipse.editor.model.javaee6.ejb.IEnterpriseBeans ejbs = ejbJar.getEnterpriseBeans();
            if( ejbs == null)
                return;
            for( com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanCommonPart sBean: ejbs.getBeans()) {
                String ejbName = sBean.getEjbName().content();
                if( !Util.isNullOrEmpty( ejbName)) {
                    if( sBean instanceof com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanInterfacesPart) {
                        com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanInterfacesPart iBean = (com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanInterfacesPart) sBean;
                        JavaTypeName home = iBean.getHome().content();
                        JavaTypeName remote = iBean.getRemote().content();
                        storeEJBProp( refs, ejbName, PROP_EJB_ID, sBean.getId().content());
                        // Every bean in a 3.1 descriptor is recorded with ref type "Session".
                        storeEJBProp( refs, ejbName, PROP_EJB_REF_TYPE, "Session" );
                        storeEJBProp( refs, ejbName, PROP_HOME_INTF, home == null ? null : home.toString());
                        storeEJBProp( refs, ejbName, PROP_REMOTE_INTF, remote == null ? null : remote.toString());
                        storeEJBProp( refs, ejbName, PROP_EJB_LINK, projectModule.getArchiveName() + "#" + sBean.getEjbName().content());
                    }
                }
            }
        }
    }

    /**
     * Replaces the ejb-refs in the client descriptor at filePath with the entries of refs, then
     * saves it.
     */
    private interface IAppClientDDWriter {
        void updateDD( IPath filePath, EjbRefs refs) throws ResourceStoreException;
    }
    
    /**
     * Writes a 1.3 client descriptor using the j2ee13 model.
     */
    private static class AppClient13DDWriter implements IAppClientDDWriter {
        public void updateDD( IPath filePath, EjbRefs refs) throws ResourceStoreException {
            XmlResourceStore ddStore = new XmlResourceStore( new File( filePath.toString()));
            IApplicationClient appClient = (IApplicationClient) IApplicationClient.TYPE.instantiate(new RootXmlResource(ddStore));
            int i = 0;
            // All existing ejb-refs are dropped first, so refs entered by hand are lost and only
            // the collected beans remain.
            appClient.getEjbRefs().clear();
            for (Map.Entry<String, HashMap<String, String>> ref : refs.entrySet()) {
                IEJBRef ejbRef = (IEJBRef) appClient.getEjbRefs().insert();
                // Ids count up in the map's sorted order: for beans "Account" and "Cart" this
                // gives ejb_0 and ejb_1, which is the same sequence the IBM binding writer
                // produces.
                ejbRef.setId(REF_ID_PREFIX + i++);
                // The ref name is "ejb/" plus the bean name, e.g. "ejb/Account".
                ejbRef.setEjbRefName("ejb/" + ref.getKey());
                ejbRef.setEjbRefType(ref.getValue().get(PROP_EJB_REF_TYPE));
                ejbRef.setHome(ref.getValue().get(PROP_HOME_INTF));
                ejbRef.setRemote(ref.getValue().get(PROP_REMOTE_INTF));
                ejbRef.setEjbLink(ref.getValue().get(PROP_EJB_LINK));
            }     
            // Nothing reaches disk until this save; an exception from an earlier step leaves the
            // file unchanged.
            ddStore.save();
        }
    }

    /**
     * Same steps as the 1.3 writer, using the j2ee14 model for a 1.4 descriptor.
     */
    private static class AppClient14DDWriter implements IAppClientDDWriter {
        public void updateDD(IPath filePath, EjbRefs refs) throws ResourceStoreException {
            XmlResourceStore ddStore = new XmlResourceStore( new File( filePath.toString()));
            com.privavik.eclipse.editor.model.j2ee14.appclient.IApplicationClient appClient = (com.privavik.eclipse.editor.model.j2ee14.appclient.IApplicationClient) com.privavik.eclipse.editor.model.j2ee14.appclient.IApplicationClient.TYPE.instantiate(new RootXmlResource(ddStore));
            int i = 0;
            appClient.getEjbRefs().clear();
            for (Map.Entry<String, HashMap<String, String>> ref : refs.entrySet()) {
                com.privavik.eclipse.editor.model.j2ee14.IEJBRef ejbRef = (com.privavik.eclipse.editor.model.j2ee14.IEJBRef) appClient.getEjbRefs().insert();
                ejbRef.setId(REF_ID_PREFIX + i++);
                ejbRef.setEjbRefName("ejb/" + ref.getKey());
                ejbRef.setEjbRefType(ref.getValue().get(PROP_EJB_REF_TYPE));
                ejbRef.setHome(ref.getValue().get(PROP_HOME_INTF));
                ejbRef.setRemote(ref.getValue().get(PROP_REMOTE_INTF));
                ejbRef.setEjbLink(ref.getValue().get(PROP_EJB_LINK));
            }     
            ddStore.save();
        }
    }

    /**
     * Same steps as the 1.3 writer, using the javaee5 model for a 5.0 descriptor.
     */
    private static class AppClient5DDWriter implements IAppClientDDWriter {
        public void updateDD(IPath filePath, EjbRefs refs) throws ResourceStoreException {
            XmlResourceStore ddStore = new XmlResourceStore( new File( filePath.toString()));
            com.privavik.eclipse.editor.model.javaee5.appclient.IApplicationClient appClient = (com.privavik.eclipse.editor.model.javaee5.appclient.IApplicationClient) com.privavik.eclipse.editor.model.javaee5.appclient.IApplicationClient.TYPE.instantiate(new RootXmlResource(ddStore));
            int i = 0;
            appClient.getEjbRefs().clear();
            for (Map.Entry<String, HashMap<String, String>> ref : refs.entrySet()) {
                com.privavik.eclipse.editor.model.javaee5.IEJBRef ejbRef = (com.privavik.eclipse.editor.model.javaee5.IEJBRef) appClient.getEjbRefs().insert();
                ejbRef.setId(REF_ID_PREFIX + i++);
                ejbRef.setEjbRefName("ejb/" + ref.getKey());
                ejbRef.setEjbRefType(ref.getValue().get(PROP_EJB_REF_TYPE));
                ejbRef.setHome(ref.getValue().get(PROP_HOME_INTF));
                ejbRef.setRemote(ref.getValue().get(PROP_REMOTE_INTF));
                ejbRef.setEjbLink(ref.getValue().get(PROP_EJB_LINK));
            }     
            ddStore.save();
        }
    }

    /**
     * Same steps as the 1.3 writer, using the javaee6 model for a 6.0 descriptor.
     */
    private static class AppClient6DDWriter implements IAppClientDDWriter {
        public void updateDD(IPath filePath, EjbRefs refs) throws ResourceStoreException {
            XmlResourceStore ddStore = new XmlResourceStore( new File( filePath.toString()));
            com.privavik.eclipse.editor.model.javaee6.appclient.IApplicationClient appClient = (com.privavik.eclipse.editor.model.javaee6.appclient.IApplicationClient) com.privavik.eclipse.editor.model.javaee6.appclient.IApplicationClient.TYPE.instantiate(new RootXmlResource(ddStore));
            int i = 0;
            appClient.getEjbRefs().clear();
            for (Map.Entry<String, HashMap<String, String>> ref : refs.entrySet()) {
                com.privavik.eclipse.editor.model.javaee6.IEJBRef ejbRef = (com.privavik.eclipse.editor.model.javaee6.IEJBRef) appClient.getEjbRefs().insert();
                ejbRef.setId(REF_ID_PREFIX + i++);
                ejbRef.setEjbRefName("ejb/" + ref.getKey());
                ejbRef.setEjbRefType(ref.getValue().get(PROP_EJB_REF_TYPE));
                ejbRef.setHome(ref.getValue().get(PROP_HOME_INTF));
                ejbRef.setRemote(ref.getValue().get(PROP_REMOTE_INTF));
                ejbRef.setEjbLink(ref.getValue().get(PROP_EJB_LINK));
            }     
            ddStore.save();
        }
    }

    /**
     * Chooses how vendor binding files are used. updateEJBRefs runs once per EJB module after its
     * reader to add JNDI names, and updateBnd runs once after the client descriptor is written.
     */
    public enum BindingType {
        /**
         * No binding files are read or written; refs never get a JNDI name.
         */
        NONE {
            void updateBnd( IFolder directory, EjbRefs refs) throws ResourceStoreException {
            }

            void updateEJBRefs( IPath directory, EjbRefs refs) throws ResourceStoreException {
            }
        },
        IBM {
            // Writes ibm-application-client-bnd.xmi beside the client descriptor, replacing its
            // ejb-ref bindings with one per collected bean.
            void updateBnd( IFolder directory, EjbRefs refs) throws ResourceStoreException {
                try {
                    IFile bndFile = directory.getFile("ibm-application-client-bnd.xmi");
                    // A missing binding file is first generated from the template with an empty
                    // context, so the model below always has a file to load.
                    if( !bndFile.exists()) {
                        VelocityEvaluationOperation.generateFile( "templates/ibm-application-client-bnd.xmi.ftl", "com.privavik.eclipse.blue.websphere.core", new HashMap<String, Object>(), null, bndFile);
                    }
                    XmlResourceStore ddStore = new XmlResourceStore( new File( bndFile.getLocation().toString()));
                    IApplicationClientBinding appClient = (IApplicationClientBinding) IApplicationClientBinding.TYPE.instantiate( new RootXmlResource(ddStore));
                    int i = 0;
                    // Existing bindings are dropped, which matches the descriptor writer dropping
                    // its ejb-refs.
                    appClient.getEjbRefs().clear();
                    // each binding points at the ejb-ref id written into application-client.xml
                    for( Map.Entry<String, HashMap<String, String>> ref: refs.entrySet()) {
                        IEJBRefs ejbRefs = (IEJBRefs) appClient.getEjbRefs().insert();
                        // This is null when no EJB binding matched the bean's id.
                        ejbRefs.setJndiName(ref.getValue().get(PROP_JNDI_NAME));
                        ejbRefs.getBindingEjbRef().setHref("META-INF/application-client.xml#" + REF_ID_PREFIX + i++);
                    }
                    ddStore.save();
                    // The file was changed through java.io, so the workspace is refreshed to see
                    // it.
                    bndFile.refreshLocal(IResource.DEPTH_ONE, null);
                } catch (CoreException e) {
                    // Template or refresh failures are logged and not thrown; model load or save
                    // errors still propagate as ResourceStoreException.
                    WebSpherePlugin.getDefault().log(e);
                }
            }
            
            // Reads ibm-ejb-jar-bnd.xmi from the given folder and copies each binding's JNDI name
            // onto the matching ref. It searches every ref collected so far, not only those of the
            // current module.
            void updateEJBRefs( IPath directory, EjbRefs refs) throws ResourceStoreException {
                XmlResourceStore ddStore = new XmlResourceStore( new File( directory.append("ibm-ejb-jar-bnd.xmi").toString()));
                IEJBJarBinding ejbJar = (IEJBJarBinding) IEJBJarBinding.TYPE.instantiate(new RootXmlResource(ddStore));
                // copy the JNDI name of each bound bean to the first ref with the same bean id
                l1: for (IEJBBindings ejbBind : ejbJar.getEjbBindings()) {
                    // A binding with no enterprise-bean href is ignored.
                    String href = (String) ejbBind.getEnterpriseBean().getHref().content();
                    if( href == null)
                        continue;
                    // The id is the part after '#'; for "META-INF/ejb-jar.xml#Session_1" the id is
                    // "Session_1". Hrefs with no '#' or with more than one are skipped.
                    String[] tmp = href.split( "#");
                    if( tmp.length != 2)
                        continue;
                    String id = tmp[1];
                    for( HashMap<String, String> ref: refs.values()) {
                        String ejbId = ref.get( PROP_EJB_ID);
                        // Only refs whose bean had an id attribute can match.
                        if( ejbId != null && ejbId.equals( id)) {
                            ref.put( PROP_JNDI_NAME, (String) ejbBind.getJndiName().content());
                            // Moves on to the next binding after the first match, so one binding
                            // never sets more than one ref.
                            continue l1;
                        }
                    }
                }
            }
        };
        
        abstract void updateBnd( IFolder directory, EjbRefs refs) throws ResourceStoreException;
        abstract void updateEJBRefs( IPath directory, EjbRefs refs) throws ResourceStoreException;
    }

    /**
     * Collects beans from the first EAR that contains this client, then writes the client
     * descriptor and its bindings. Any exception is logged rather than thrown, so callers get no
     * failure signal.
     */
    public static void updateDDContents( IAppClientProject project, BindingType binding) {
        final EjbRefs refs = new EjbRefs();
        List<IJEEProject> earProjects = project.getParentProjects(JEEProjectType.EAR);
        // A client with no parent EAR collects nothing and returns below without touching any
        // file.
        if (earProjects.size() > 0) {
            IJEEProject earProject = (IJEEProject) earProjects.get(0);
            if (earProject != null) {
                // Each EJB module is read on its own; a failure in one is logged inside addEJBs
                // and the others still run.
                List<IJEEProjectModule> ejbModules = earProject.getProjectModules(new JEEProjectType[] { JEEProjectType.EJB });
                for (IJEEProjectModule ejbModule : ejbModules) {
                    addEJBs( ejbModule, refs, binding);
                }
            }
        }

        // With no beans found, the existing descriptor and bindings are left as they are instead
        // of being emptied.
        if( refs.size() == 0)
            return;

        IFile ddFile = project.getDeploymentDescriptorFile();
        try {

            String version;

            // An existing descriptor's own version wins; otherwise the project's version spec
            // decides which writer creates the file.
            if( ddFile.exists())
                version = ModelUtils.determineAppClientVersion(ddFile.getContents()).toString();
            else
                version = project.getVersionSpec().getVersion();
            
            IAppClientDDWriter writer = AppClientDDWriters.get( version);
            
            if( writer == null) {
                WebSpherePlugin.getDefault().logError( "Unsupported Application Client deployment descriptor version: " + version + ".", null);
                return;
            }
            // The descriptor is written before the bindings because the binding hrefs point to the
            // ejb_N ids it assigns.
            writer.updateDD( ddFile.getLocation(), refs);
            // The parent is cast to IFolder, so the descriptor is expected to sit in a folder, not
            // at the project root.
            binding.updateBnd( (IFolder) ddFile.getParent(), refs);
            // Both files were written through java.io, so the whole project is refreshed.
            project.getProject().refreshLocal( IResource.DEPTH_INFINITE, null);
        } catch (Exception e) {
            WebSpherePlugin.getDefault().log(e);
        }
    }
    
    /**
     * Adds one module's beans to refs and lets the binding type attach JNDI names. A missing
     * descriptor, an unsupported version or any exception only skips this module.
     */
    private static void addEJBs( IJEEProjectModule ejbModule, EjbRefs refs, BindingType binding) {
        try {
            IFile ddFile = ejbModule.getModuleProject().getDeploymentDescriptorFile();
            if( ddFile == null)
                return;
            // The version is read from the descriptor's content, so it selects the reader whose
            // model matches the file.
            String version = ModelUtils.determineEJBVersion(ddFile.getContents()).toString();

            IEJBDDReader reader = EJBDDReaders.get( version);
            
            if( reader == null) {
                WebSpherePlugin.getDefault().logError( "Unsupported EJB deployment descriptor version: " + version + ".", null);
                return;
            }
            
            // The reader must run first because updateEJBRefs matches bindings against the
            // PROP_EJB_ID values it stores.
            reader.addEJBs( ejbModule, ddFile.getLocation(), refs);
            // Dropping the last segment gives the folder that holds the EJB descriptor, where
            // ibm-ejb-jar-bnd.xmi is looked up.
            binding.updateEJBRefs( ddFile.getLocation().removeLastSegments(1), refs);
        } catch (Exception e) {
            WebSpherePlugin.getDefault().log(e);
        }
    }
    
}

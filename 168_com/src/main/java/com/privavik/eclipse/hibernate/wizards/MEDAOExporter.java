package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.tool.MEDAOPojoClass;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.DAOExporter;
import org.hibernate.tool.hbm2x.TemplateHelper;
import org.hibernate.tool.hbm2x.pojo.POJOClass;
import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Customized DAO exporter which can also declare the generated
 * DAO classes as Spring beans
 */
public class MEDAOExporter extends DAOExporter
{
    /** generate Hibernate 2 source code if set */
    private boolean hib2;
    /** code generation tool */
    private MECfg2JavaTool c2j;
    /** file to add DAO bean declarations into */
    private IFile daoBeanFile;
    /** Document object representing daoBeanFile */
    private IDOMDocument daoDocument;
    /** declared DAO bean name */
    private String declName;
    /** package name */
    private String pkgName;
    /** sessionFactory Spring bean name */
    private String sessionFactoryId;
    /** tables which must be skipped */
    private HashSet skipTableFiles;
    /** template context */
    private HashMap contextMap = new HashMap();

	/**
	 * A null skip set skips no table. Every class handed to the templates is wrapped as an
	 * MEDAOPojoClass.
	 */
	public MEDAOExporter(boolean hib2, HashSet skipTableNames)
	{
		this.hib2 = hib2;
        skipTableFiles = skipTableNames;
		c2j = new MECfg2JavaTool()
		{
			public org.hibernate.tool.hbm2x.pojo.POJOClass getPOJOClass(org.hibernate.mapping.PersistentClass clazz)
			{
				return new MEDAOPojoClass(clazz, this);
			}
		};
	}
	
    /**
     * @see DAOExporter#getCfg2JavaTool()
     */
	public Cfg2JavaTool getCfg2JavaTool()
	{
		// Returns the tool that wraps classes for DAO generation instead of the base tool.
		return c2j;
	}	
    
    /**
     * This constructor sets no skip set, so no table is skipped.
     */
    public MEDAOExporter(Configuration cfg, File outputdir, boolean hib2)
    {
        super(cfg, outputdir);
        this.hib2 = hib2;
        c2j = new MECfg2JavaTool()
        {
            public POJOClass getPOJOClass(PersistentClass clazz)
            {
                return new MEDAOPojoClass(clazz, this);
            }
        };
    }
    /**
     * @see DAOExporter#init()
     */
	protected void init()
	{
        super.init();
        // the plug-in's DAO template, whose classes are the ones the file pattern names
        setTemplateName("dao/DAO"); //$NON-NLS-1$
        // For example, class Person in package com.x is written to com/x/PersonDAO.java.
        setFilePattern("{package-name}/{class-name}DAO.java"); //$NON-NLS-1$
	}

    /**
     * @see DAOExporter#setupTemplates()
     */
    protected void setupTemplates()
    {        
        // The helper looks templates up through its own class's loader, which sees this plug-in's.
        setTemplateHelper(new TemplateHelper() {
        });
        super.setupTemplates();
        // Values from addToContext take effect only if added before this runs. Null values are
        // left out, and an entry named "hib2" would replace the flag set here.
        getTemplateHelper().putInContext("hib2", new Boolean(hib2)); //$NON-NLS-1$
        Iterator iter = contextMap.entrySet().iterator();
        while(iter.hasNext())
        {
        	Map.Entry entry = (Map.Entry)iter.next();
        	Object value = entry.getValue();
        	if (value != null) {
            getTemplateHelper().putInContext((String)entry.getKey(), value);
        	}
        }
        // Put last, so no addToContext entry can replace it.
        getTemplateHelper().putInContext("daoExporter", this); //$NON-NLS-1$
    }
	
    /**
     * Places value into template context
     * @param variable variable name to put value into
     * @param value value to put in
     */
    public void addToContext(String variable, Object value)
    {
    	contextMap.put(variable, value);
    }

    /**
     * @return name of the class DAO implementation class will extend
     */
    public String getExtends()
    {
    	// "hibernateDaoSupport" wins over "baseDaoClass"; the result is null when neither is set.
    	String eClass = (String)contextMap.get("hibernateDaoSupport"); //$NON-NLS-1$
    	if (eClass == null) {
    		eClass = (String)contextMap.get("baseDaoClass");    		 //$NON-NLS-1$
    	}
    	return eClass;
    }
	
    /**
	 * @see DAOExporter#doStart()
	 */
	public void doStart()
	{
        // Bean declarations are written only when a target file is set. The document is loaded
        // before any class is exported and saved once after all of them.
        if (daoBeanFile != null) {
            final SpringBeansConfigFile cfgFile = new SpringBeansConfigFile(daoBeanFile, false);
            if (cfgFile != null) {
                IDOMModel model = cfgFile.getXMLModel();
                daoDocument = model.getDocument();
            }
            super.doStart();
            if (cfgFile != null) {            
                // The save runs on the UI thread and blocks until it finishes.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        cfgFile.save();                                
                    }
                });
            }
        }
        else {
            super.doStart();
        }
	}
	
	/**
	 * @see DAOExporter#exportPersistentClass(Map, POJOClass)
	 */
    protected void exportPersistentClass(Map additionalContext, POJOClass element)
    {
        // Classes whose table name is in the skip set get neither a DAO nor a bean declaration.
        if (skipTableFiles != null) {
            Object decorated = element.getDecoratedObject();
            if (decorated instanceof PersistentClass) {
                Table table = ((PersistentClass)decorated).getTable();
                if (table != null && skipTableFiles.contains(table.getName())) {
                    return;
                }
            }
        }
        super.exportPersistentClass(additionalContext, element);
        // These fields are read by getDaoBean inside the Runnable. syncExec blocks, so they are
        // not overwritten before use. For example, Person gives PersonDAO.
        declName = element.getDeclarationName() + "DAO"; //$NON-NLS-1$
        pkgName = element.getPackageName();
        if (daoDocument != null) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    Node beanNode = SpringBeansConfigFile.getBeanXMLNode(daoDocument, declName, false);
                    // A bean with the same id is left unchanged; it is only logged.
                    if (beanNode == null) {
                        Element daoBean = getDaoBean(daoDocument, declName);
                        daoDocument.getDocumentElement().appendChild(daoBean);
                        format(daoBean);
                    }
                    else {
                        HibernateCore.getDefault().log(new StatusInfo(
                                IStatus.INFO, 
                                "DAO bean " + declName + " already existed"));
                    }
                }
            });
        }
    }
    
    /**
     * @param daoBeanFile the daoBeanFile to set
     */
    public void setDaoBeanFile(IFile daoBeanFile)
    {
        this.daoBeanFile = daoBeanFile;
    }
    
    /**
     * @param sessionFactoryId the sessionFactoryId to set
     */
    public void setSessionFactoryId(String sessionFactoryId)
    {
        this.sessionFactoryId = sessionFactoryId;
    }
    
    
    
    /**
     * Returns XML node for DAO bean
     * @param doc XML document object
     * @param beanId bean name
     * @return XML node for DAO bean
     */
    private Element getDaoBean(Document doc, String beanId)
    {
        Element daoBean = doc.createElement("bean");//$NON-NLS-1$
        daoBean.setAttribute("id", beanId); //$NON-NLS-1$
        daoBean.setAttribute("class",   //$NON-NLS-1$
                Util.isNullOrEmpty(pkgName) ? declName : (pkgName + "." + declName)); //$NON-NLS-1$

        Element propertyElement = doc.createElement("property"); //$NON-NLS-1$
        daoBean.appendChild(propertyElement);
        propertyElement.setAttribute("name", "sessionFactory");//$NON-NLS-1$ //$NON-NLS-2$
        Element refElement = doc.createElement("ref");//$NON-NLS-1$
        propertyElement.appendChild(refElement);
        // The referenced id is whatever setSessionFactoryId stored, null if it was never called.
        refElement.setAttribute("bean", sessionFactoryId);//$NON-NLS-1$
        return daoBean;
    }
    
    /**
     * Formats XML node
     * @param element XML node to format
     */
    protected void format(Element element)
    {
        try {
            IStructuredFormatProcessor formatProcessor = new FormatProcessorXML();
            formatProcessor.formatNode(element);
        }
        catch (Exception e) {
            // A formatting failure is only logged; the bean stays appended without formatting.
            SpringCore.log(e.getMessage(), e);
        }
    }
}

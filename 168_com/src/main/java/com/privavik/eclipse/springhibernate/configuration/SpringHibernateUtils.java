/*
 * Adds a Spring session factory bean, and optionally the data source beans described by a wizard
 * page, to a Spring beans XML file and saves it; it also lists SQL explorer connection profiles
 * and finds a project's first source folder. The session factory path builds the bean element in
 * the file's DOM, fills its properties from the page, appends the data source elements before the
 * factory bean, formats each appended element and then saves. The profile helpers read the profile
 * model each time they are called, so they keep no state of their own.
 */
package com.privavik.eclipse.springhibernate.configuration;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.HibernateDialectUtils;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SpringHibernateUtils {

    /**
     * Shorthand for the full overload with no data source page and Hibernate 3 dialect names.
     */
    public static void createNewSessionFactory(IFile cFile, String sessionFactoryId, String type, IFile refFile) {
        createNewSessionFactory(cFile, sessionFactoryId, type, refFile, null, true);
    }

    public static void createNewSessionFactory(IFile cFile, String sessionFactoryId, String type, IFile refFile,
        NewSpringDatasourceWizardPage dataSourcePage, boolean hibernate3) {

        // If the file's XML model cannot be obtained, the method writes nothing and returns
        // without error.
        SpringBeansConfigFile configFile = new SpringBeansConfigFile(cFile, false);
        IDOMModel model = configFile.getXMLModel();
        if (model != null) {
            Document doc = model.getDocument();
            Element sfElement = doc.createElement("bean"); //$NON-NLS-1$
            sfElement.setAttribute("id", sessionFactoryId); //$NON-NLS-1$
            sfElement.setAttribute("class", type); //$NON-NLS-1$

            if (refFile != null) {
                // The value is "file:" plus the project-relative path, so a reference file at
                // src/hibernate.cfg.xml gives "file:src/hibernate.cfg.xml".
                Element pElement = NewSpringDatasourceWizardPage.getPropertyElement(doc, "configLocation", //$NON-NLS-1$
                    new StringBuffer("file:").append(refFile.getProjectRelativePath().toString()).toString(), false); //$NON-NLS-1$
                sfElement.appendChild(pElement);
            }
            if (dataSourcePage != null) {
                Element pElement = NewSpringDatasourceWizardPage.getPropertyElement(doc, "dataSource", //$NON-NLS-1$
                    dataSourcePage.getBeanId(), true);
                sfElement.appendChild(pElement);

                pElement = doc.createElement("property"); //$NON-NLS-1$
                pElement.setAttribute("name", "hibernateProperties"); //$NON-NLS-1$ //$NON-NLS-2$
                Element propsElement = doc.createElement("props"); //$NON-NLS-1$
                pElement.appendChild(propsElement);
                sfElement.appendChild(pElement);

                // JNDI url and factory class properties are written only when the page is not set
                // to a JDBC driver.
                if (!dataSourcePage.isJDBCDriverChosen()) {
                    NewSpringDatasourceWizardPage.addProp(doc, propsElement, "jndi.url", dataSourcePage.getURL()); //$NON-NLS-1$
                    NewSpringDatasourceWizardPage.addProp(doc, propsElement, "jndi.class", dataSourcePage.getFactoryClass()); //$NON-NLS-1$
                }
                // A null or empty dialect adds no hibernate.dialect prop; otherwise the short name
                // is mapped to a class name for the chosen Hibernate major version.
                String dialect = dataSourcePage.getDialect();
                if (!Util.isNullOrEmpty(dialect)) {
                    String dClass = HibernateDialectUtils.getHibernateDialectClassName(dialect, hibernate3);
                    NewSpringDatasourceWizardPage.addProp(doc, propsElement, "hibernate.dialect", dClass); //$NON-NLS-1$
                }

                // DATA SOURCE
                Element[] dsElement = dataSourcePage.toXML(doc);
                // Data source elements are appended before the factory bean, so they come earlier
                // in the file. toXML gives one or two elements, and only these first two are
                // appended.
                doc.getDocumentElement().appendChild(dsElement[0]);
                format(dsElement[0]);
                if (dsElement.length > 1) {
                    doc.getDocumentElement().appendChild(dsElement[1]);
                    format(dsElement[1]);
                }
            }
            doc.getDocumentElement().appendChild(sfElement);
            format(sfElement);

            // A failed save is only logged, so callers cannot tell whether the file changed.
            try {
                configFile.save();
            } catch (Exception e) {
                SpringHibernatePlugin.getDefault().log(e);
            }
        }
    }

    /**
     * Formats one node in place. A formatting failure is logged and ignored, so the element stays
     * in the document unformatted and is still saved.
     */
    protected static void format(Element element) {
        try {
            IStructuredFormatProcessor formatProcessor = new FormatProcessorXML();
            formatProcessor.formatNode(element);
        } catch (Exception e) {
            // log and ignore
            SpringHibernatePlugin.getDefault().log(e);
        }
    }

    /**
     * Returns the first source folder path reported for the project, or an empty string when it
     * has none.
     */
    public static String getFirstSourcePath(IProject project) {
        IJavaProject javaProject = Util.getJavaProject(project);
        IPath[] srcPaths = JavaMetaUtils.getSourcePackageFragmentRootPaths(javaProject);
        if (srcPaths.length > 0) {
            return srcPaths[0].toString();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * The result is one longer than the profile count and starts with an empty entry, so two
     * profiles a and b give ["", "a", "b"], which allows a blank choice.
     */
    public static String[] getConnectionProfiles() {
        Object[] profiles = SQLExplorerPlugin.getDefault().getProfileModel().getElements();
        String[] profileNames = new String[profiles.length + 1];
        profileNames[0] = ""; //$NON-NLS-1$
        for (int i = 0; i < profiles.length; ++i) {
            profileNames[i + 1] = ((IConnectionProfile) profiles[i]).getName();
        }
        return profileNames;
    }

    /**
     * Matches names exactly and returns the first hit, or null when no profile has that name
     * (including a null name).
     */
    public static IConnectionProfile getConnectionProfile(String profileName) {
        IConnectionProfile profile = null;
        Object[] profiles = SQLExplorerPlugin.getDefault().getProfileModel().getElements();
        for (int i = 0; i < profiles.length; ++i) {
            IConnectionProfile tmp = (IConnectionProfile) profiles[i];
            if (tmp.getName().equals(profileName)) {
                profile = tmp;
                break;
            }
        }
        return profile;
    }

}

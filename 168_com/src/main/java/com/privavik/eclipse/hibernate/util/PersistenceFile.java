/*
 * Reads and edits a JPA persistence.xml found in a project's source folders, working on the parsed
 * DOM that the superclass keeps in xmlModel. A static lookup finds the file, and the instance
 * methods read the persistence unit's name, collect its listed entity classes and add new class
 * elements. Entity classes are read from and added to only the first persistence-unit element.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class PersistenceFile extends SpringBeansConfigFile {
    /**
     * Resolved against each source root, so a root of src/main/java gives
     * src/main/java/META-INF/persistence.xml.
     */
    private static final Path P_PATH = new Path("META-INF/persistence.xml");

    public PersistenceFile(IFile file, boolean editMode) {
        super(file, false, editMode);
    }
    
    public static IFile locatePersistenceFile(IProject project) {
        IJavaProject jProject = Util.getJavaProject(project);
        IPath[] srcPath = JavaMetaUtils.getSourcePackageFragmentRootPaths(jProject);
        // Roots are tried in the order returned, so the first root holding the file wins; null
        // means no root has one.
        for (int i = 0; i < srcPath.length; i++) {
            IFile pFile = project.getFile(srcPath[i].append(P_PATH));
            if (pFile != null && pFile.exists()) {
                return pFile;    
            }
        }
        return null;
    }
    
    public String getPUName() {
        NodeList pu = xmlModel.getDocument().getElementsByTagName("persistence-unit");
        
        for (int i = 0; i < pu.getLength(); i++) {
            Node node = pu.item(i);
            
            NamedNodeMap attributes = node.getAttributes();
            if (attributes != null) {
                Node nNode = attributes.getNamedItem("name");
                // Returns on the first unit with a non-null attribute map, so a unit lacking a
                // name attribute gives null instead of moving on to later units.
                return nNode != null ? nNode.getNodeValue() : null;
            }
            
        }        
        return null;
    }
    
    public Set getEntityClasses() {
        NodeList pu = xmlModel.getDocument().getElementsByTagName("persistence-unit");
        Element node = (Element) pu.item(0);
        Set entities = new HashSet();
        
        if (node != null) {
            NodeList entityList = node.getElementsByTagName("class");
            for (int i=0; i < entityList.getLength(); i++) {
                Node entity = entityList.item(i);
                Node textNode = entity.getFirstChild();
                // Only a class element whose first child is text counts, so an empty element or
                // one starting with a comment is skipped; the Set folds duplicate names.
                if (textNode != null && textNode.getNodeType() == Node.TEXT_NODE) {
                    entities.add(textNode.getNodeValue());
                }                
            }
            return entities;
        }
        return entities;
    }

    public void addEntities(List entities) {
        if (entities.size() == 0) {
            return;
        }
        
        Document doc = xmlModel.getDocument();
        NodeList pu = doc.getElementsByTagName("persistence-unit");
        Element node = (Element) pu.item(0);
        if (node != null) {
            // A null anchor makes insertBefore append at the end of the unit.
            Node insertBefore = null;
            NodeList unlisted = node.getElementsByTagName("exclude-unlisted-classes");
            NodeList props = node.getElementsByTagName("properties");
            // exclude-unlisted-classes is preferred because it precedes properties in the schema,
            // keeping class elements ahead of both.
            if (unlisted.getLength() > 0) {
                insertBefore = unlisted.item(0);
            } else {
                if (props.getLength() > 0) {
                    insertBefore = props.item(0);
                }
            }
            
            for (Iterator iter = entities.iterator(); iter.hasNext();) {
                Element classNode = doc.createElement("class");
                Text textNode = doc.createTextNode((String) iter.next());
                classNode.appendChild(textNode);
                // Every entity goes before the same anchor, so the new elements keep the list's
                // order.
                node.insertBefore(classNode, insertBefore);
            }            
            
            format(node);
            
        }
    }
    
}

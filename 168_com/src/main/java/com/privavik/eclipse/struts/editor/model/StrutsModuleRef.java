/*
 * Identifies a Struts module by its web project, module name and config file path, plus a derived
 * flag. Equality and hashing use only project, name and path, so two refs differing only in
 * isDerived are equal. isValid checks that the config file exists in the project.
 */
package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.j2eedt.core.IWebProject;

import org.easystruts.eclipse.project.Properties;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class StrutsModuleRef {
    public IWebProject webProject;
    public String moduleName;

    public IPath      configPath;
    public boolean    isDerived;
    
    public StrutsModuleRef(IWebProject theWebProject, String theModuleName, IPath theConfigPath,boolean theBool) {
        webProject = theWebProject;
        moduleName = theModuleName;
        configPath = theConfigPath;
        isDerived  = theBool;
    }

    public IProject getProject() {
        return webProject.getProject();
    }

    /**
     * The version comes from the project's stored properties, not from the config file itself.
     */
    public int getStrutsVersion() {
        return Properties.getStrutsVersion(webProject.getProject());
    }

    public boolean isValid() {
        // drop the leading project segment to get a project relative path
        IPath path = configPath.removeFirstSegments(1);
        
        // For example "/web/WEB-INF/struts-config.xml" becomes "WEB-INF/struts-config.xml" and is
        // resolved inside this project.
        IFile configFile = getProject().getFile(path);
        return configFile.exists();
    }
    
    public boolean equals(Object theObject) {
        
        if(!(theObject instanceof StrutsModuleRef)) return false;
        
        StrutsModuleRef other = (StrutsModuleRef) theObject;
        
        if(this.webProject.equals(other.webProject) && this.moduleName.equals(other.moduleName) && this.configPath.equals(other.configPath))
        	return true;
        
        return false;
    }
    
    /**
     * Sums the same three fields that equals compares, so equal refs get equal hash codes.
     */
    public int hashCode() {
    	return this.webProject.hashCode()+this.moduleName.hashCode()+this.configPath.hashCode();
    }
}

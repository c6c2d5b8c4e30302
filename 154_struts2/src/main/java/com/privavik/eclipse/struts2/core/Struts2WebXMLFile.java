/*
 * Edits a web.xml through its DOM model to register a Struts 2 filter. addFilter builds a filter
 * element and a matching filter-mapping, appends both to the web-app root and formats them. An
 * actionPackages init-param is added only when a package is given.
 */
package com.privavik.eclipse.struts2.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.xml.XMLFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Struts2WebXMLFile extends XMLFile {

    public Struts2WebXMLFile(IFile file) {
        super(file, false);
    }

    public void addFilter(String filterName, String filterMapping, String actionPackage)
    {
        // get the actual XML document model object:
        IDOMDocument master = getXMLModel().getDocument();
        NodeList nl = master.getElementsByTagName("web-app");
        // Only the first web-app element receives the new nodes, and the document must contain
        // one.
        Element rootNode = (Element) nl.item(0);
        
        //creation of the filter node
        Element newFilter = master.createElement("filter");
        Element nodeFilterName = master.createElement("filter-name");
        Element nodeFilterClass = master.createElement("filter-class");
        nodeFilterName.appendChild(master.createTextNode(filterName));
        // The filter class is fixed; only the filter name, the URL pattern and the optional
        // package come from the caller.
        nodeFilterClass.appendChild(master.createTextNode("org.apache.struts2.dispatcher.ng.filter.StrutsPrepareAndExecuteFilter"));
        newFilter.appendChild(nodeFilterName);
        newFilter.appendChild(nodeFilterClass);
        
        //creation of the init-param, if it is specified action package
        if(!Util.isNullOrEmpty(actionPackage))
        {
            Element initParam = master.createElement("init-param");
            Element nodeParamName = master.createElement("param-name");
            Element nodeParamValue = master.createElement("param-value");
            nodeParamName.appendChild(master.createTextNode("actionPackages"));
            nodeParamValue.appendChild(master.createTextNode(actionPackage));
            initParam.appendChild(nodeParamName);
            initParam.appendChild(nodeParamValue);
            newFilter.appendChild(initParam);
        }
        
        //creation of the filter-mapping
        Element newFilterMapping = master.createElement("filter-mapping");
        Element nodeURLPattern = master.createElement("url-pattern");
        nodeURLPattern.appendChild(master.createTextNode(filterMapping));
        // A deep clone is needed because a DOM node can have only one parent; the clone carries
        // the same name text, which ties the mapping to the filter.
        newFilterMapping.appendChild(nodeFilterName.cloneNode(true));
        newFilterMapping.appendChild(nodeURLPattern);
        
        //add everything to the XML DOM
        rootNode.appendChild(newFilter);
        // The filter is appended before its mapping, and both go at the end of web-app.
        rootNode.appendChild(newFilterMapping);

        //format properly the result
        format(newFilter);
        // Formatting runs after the nodes are attached to the document.
        format(newFilterMapping);
    }
}

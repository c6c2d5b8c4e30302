/*
 * Parses an XML build path file and gathers the inclusion and exclusion patterns of its source
 * entries as path strings. The constructor builds a DOM with DOCTYPE declarations disallowed and
 * hands each element with the given tag name to collectRules. collectRules joins every pattern to
 * its entry's path and adds it to one of two sets, which the getters return. If the file does not
 * exist, or parsing or reading fails, it logs the error and both sets stay empty.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.ui.CodeUI;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extracts the inclusion and exclusion rules of source entries from a build path file.
 * The rules in the format 'src/**\/*.js|src/**\/*.json' are split on '|' and each
 * rule is appended to the entry's path, e.g. "src".
 */
public class BuildPathRuleCollector {
    /**
     * Holds each pattern only once; the same pattern from two entries collapses into one.
     */
    private Set<String> includeRules = new HashSet<String>();
    private Set<String> excludeRules = new HashSet<String>();

    public BuildPathRuleCollector(IProject project, IFile buildpathFile, String rulesTagName) {
        if (buildpathFile.exists()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // The feature makes the parser reject any document with a DOCTYPE. A parser that
                // does not support it throws ParserConfigurationException, which is logged, and no
                // rules are collected.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(buildpathFile.getContents());
                NodeList nl = doc.getDocumentElement().getElementsByTagName(
                        rulesTagName);
                for (int i = 0; i < nl.getLength(); i++)
                    collectRules(nl.item(i));
            } catch (SAXException | IOException | CoreException | ParserConfigurationException e) {
                CodeUI.getDefault().log(e);
            }
        }
    }

    private void collectRules(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        String kind = attributes.getNamedItem("kind").getNodeValue();
        if (kind.equals("src")) {
            String path = attributes.getNamedItem("path").getNodeValue();
            IPath srcPath = new Path(path);
            Node including = attributes.getNamedItem("including");
            if (including != null) {
                String includingValue = including.getNodeValue();
                // StringTokenizer skips empty tokens, so "a||b" yields only "a" and "b".
                StringTokenizer st = new StringTokenizer(includingValue, "|");
                while (st.hasMoreTokens()) {
                    IPath includePath = srcPath.append(st.nextToken());
                    includeRules.add(includePath.toString());
                }
            }
            Node excluding = attributes.getNamedItem("excluding");
            if (excluding != null) {
                String excludingValue = excluding.getNodeValue();
                StringTokenizer st = new StringTokenizer(excludingValue, "|");
                while (st.hasMoreTokens()) {
                    IPath excludePath = srcPath.append(st.nextToken());
                    excludeRules.add(excludePath.toString());
                }
            }
        }
    }
    
    /**
     * Returns the live set itself, so changes made by the caller show up here.
     */
    public Set<String> getIncludeRules() {
        return includeRules;
    }
    
    public Set<String> getExcludeRules() {
        return excludeRules;
    }
}

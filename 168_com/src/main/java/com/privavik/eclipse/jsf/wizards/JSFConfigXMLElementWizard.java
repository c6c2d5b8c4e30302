/*
 * Keeps the Java project and the initial JSFConfig for subclass pages, and implements the writing
 * step of perform as one recorded change in the active editor.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.xml.core.internal.document.NodeImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class for wizards that write their result as an XML element into the
 * active JSF config editor. In edit mode (isEditor()) the existing node is
 * replaced, otherwise the element is appended to the document.
 */
public abstract class JSFConfigXMLElementWizard extends JSFConfigEditableWizard {
    private final IJavaProject javaProject;
    private final JSFConfig initial;

    /**
     * Builds the XML element for the wizard result.
     * 
     * @param doc
     */
    protected abstract Element element2XML(Document doc);

    public JSFConfigXMLElementWizard(IJavaProject javaProject, JSFConfig initial) {
        this.javaProject = javaProject;
        this.initial = initial;
    }

    public final IJavaProject getJavaProject() {
        return javaProject;
    }

    public JSFConfig getConfig() {
        return initial;
    }

    protected final boolean updateJSFConfig() {
        JSFConfigEditor editor = JSFCore.getDefault().getActiveJSFConfigEditor();
        // A missing editor is only logged. Edit mode can still replace the node inside the
        // holder's document, but add mode then writes nothing and still returns true.
        if (editor == null)
            JSFCore.getDefault().log("Unable to locate active JSFConfigEditor.");
        
        try {
            if (editor != null)
                editor.beginRecordingModelChange(Messages.JSFConfigXMLElementWizard_description_generate_XML);
            
            Node result = null;
            if (isEditor()) {
                NodeImpl oldNode = getConfigHolder().getNode();
                // With no old node, nothing changes and the method still reports success.
                if (oldNode != null) {
                    Node parent = oldNode.getParentNode();
                    result = element2XML(oldNode.getOwnerDocument());
                    // A null element from element2XML leaves the old node untouched.
                    if (result != null)
                        parent.replaceChild(result, oldNode);
                }
            } else {
                if (editor != null) {
                    Document doc = editor.getXMLDocument();
                    result = element2XML(doc);
                    if (result != null)
                        doc.getDocumentElement().appendChild(result);
                }
            }
            // Only the newly inserted element is formatted, not the surrounding document.
            if (result != null) 
                JSFWizardUtil.format(result);
        } catch (Exception e) { 
            // Any failure while building or inserting the element is logged and reported as false.
            JSFCore.getDefault().log(e);
            return false; 
        }
        finally {
            // This runs in finally so that every beginRecordingModelChange is closed, even when an
            // exception was thrown.
            if (editor != null)
                editor.endRecordingModelChange();
        }
        
        return true;
    }
}

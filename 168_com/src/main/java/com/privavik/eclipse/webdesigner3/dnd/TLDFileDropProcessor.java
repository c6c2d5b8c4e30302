/*
 * Turns a dropped file into a JSP taglib directive, registered under the XML content type id. A
 * directive is produced only when the edited document has a JSP content type and the dropped
 * file's extension is "tld" in any letter case. Otherwise createHtml returns null.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;

/**
 * Prepares tld file drag/drop
 *
 */
public class TLDFileDropProcessor extends ContentTypeDrivenDropProcessor {

    public TLDFileDropProcessor() {
        super(ContentTypeIdForXML.ContentTypeID_XML);
    }

    protected String createHtml(IFile dragFile, IFile documentResource) throws CoreException {
        if (WebDesigner3Util.isJSPContentType(documentResource.getContentDescription().getContentType()) &&
            (dragFile.getFileExtension().equalsIgnoreCase("tld"))) { //$NON-NLS-1$
            StringBuffer result = new StringBuffer("<%@ taglib prefix=\""); //$NON-NLS-1$
            String name = dragFile.getName();
            // Drops the last four characters, the ".tld" suffix guaranteed by the check above; for
            // "core.tld" the prefix becomes "core".
            result.append(name.substring(0, name.length() - 4));
            result.append("\" uri=\""); //$NON-NLS-1$
            // The uri is the file's path relative to the web root, not to the edited page.
            result.append(WizardUtil.getWebRootRelativePath(dragFile, documentResource));
            result.append("\" %>"); //$NON-NLS-1$
            return result.toString();
        }
        return null;
    }

    public int getDropDestination() {
        return 2;
    }

}

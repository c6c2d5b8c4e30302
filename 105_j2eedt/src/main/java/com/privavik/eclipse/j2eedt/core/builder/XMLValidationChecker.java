package com.privavik.eclipse.j2eedt.core.builder;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks an XML file and puts a problem marker on it for each problem found: the parse errors
 * (the file is not well-formed) and, where the DOCTYPE names a DTD that can be read without the
 * network, its validation errors. Subclasses add checks of their file kind.
 */
public class XMLValidationChecker {

    /** The attribute that marks the problem markers this checker made, so a new check removes only those. */
    public static final String CHECKER_ATTRIBUTE = "com.privavik.eclipse.j2eedt.core.xmlValidation"; //$NON-NLS-1$

    /**
     * Checks the file: its old markers from this checker go, a marker comes for each problem.
     * checkForComments: whether the file's comments are parsed too (they hold no checked content;
     * kept for the callers that pass it).
     */
    public void checkFile(IFile file, boolean checkForComments) {
        try {
            IMarker[] markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
            for (int i = 0; i < markers.length; i++) {
                if (markers[i].getAttribute(CHECKER_ATTRIBUTE, false)) {
                    markers[i].delete();
                }
            }
            XMLProblem[] problems = check(file);
            for (int i = 0; i < problems.length; i++) {
                IMarker marker = file.createMarker(IMarker.PROBLEM);
                marker.setAttribute(IMarker.SEVERITY, problems[i].isError() ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING);
                marker.setAttribute(IMarker.MESSAGE, problems[i].getMessage());
                marker.setAttribute(IMarker.LINE_NUMBER, problems[i].getLine());
                marker.setAttribute(CHECKER_ATTRIBUTE, true);
            }
        } catch (CoreException e) {
            // a file that cannot be read or marked is left as it is
        }
    }

    /** The problems of the file's XML. */
    public XMLProblem[] check(IFile file) throws CoreException {
        final List problems = new ArrayList();
        dtdRead = false;
        InputStream in = file.getContents(true);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            factory.newSAXParser().parse(in, new DefaultHandler() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    InputSource local = resolveDTD(publicId, systemId);
                    // a DTD out of reach: an empty one, so the file is checked for well-formedness only
                    return local != null ? local : new InputSource(new StringReader("")); //$NON-NLS-1$
                }
                public void warning(SAXParseException e) {
                    problems.add(new XMLProblem(e.getLineNumber(), e.getColumnNumber(), false, e.getMessage()));
                }
                public void error(SAXParseException e) {
                    // validity errors count only against a DTD that was read
                    if (dtdRead) {
                        problems.add(new XMLProblem(e.getLineNumber(), e.getColumnNumber(), true, e.getMessage()));
                    }
                }
                public void fatalError(SAXParseException e) throws SAXException {
                    problems.add(new XMLProblem(e.getLineNumber(), e.getColumnNumber(), true, e.getMessage()));
                    throw e;
                }
            });
        } catch (SAXParseException e) {
            // already a problem
        } catch (Exception e) {
            problems.add(new XMLProblem(1, 1, true, String.valueOf(e.getMessage())));
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // nothing to do
            }
        }
        return (XMLProblem[]) problems.toArray(new XMLProblem[problems.size()]);
    }

    private boolean dtdRead;

    /**
     * The DTD of a DOCTYPE when it can be read here without a download (a file: URL); null when
     * none. Subclasses may answer the DTDs they know.
     */
    protected InputSource resolveDTD(String publicId, String systemId) {
        dtdRead = false;
        if (systemId == null) {
            return null;
        }
        if (systemId.startsWith("file:")) { //$NON-NLS-1$
            dtdRead = true;
            return new InputSource(systemId);
        }
        return null;
    }
}

package com.privavik.eclipse.webdesigner3.preview;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.webdesigner3.util.ModelOperation;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

import tk.eclipse.plugin.htmleditor.ICustomTagConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

/**
 * An &lt;jsp:include&gt; tag converter
 * Uses MarkupEditor to render template into browser
 */
public final class IncludeConverter implements ICustomTagConverter {

	/**
	 * Renders the included file through the same preview conversion, with no content-type meta
	 * tag. Returns an empty string when the "file" attribute is missing or does not resolve to a
	 * file. info must be a WebDesignerJSPInfo, since the base file is taken from it.
	 */
	public String process(Map attrValues, FuzzyXMLNode[] content, JSPInfo info) {

		final IFile file = findIncludedFile((String) attrValues.get("file"), //$NON-NLS-1$
				((WebDesignerJSPInfo) info).getFile());
		if (file != null) {
			ModelOperation op = new ModelOperation(file) {

				protected Object runOperation(IDOMModel model) {
					return MEJSPPreviewConverter.convertJSP(model, file, null);
				}
			};
			return (String) op.run();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Absolute paths are resolved against the web root, all others against the including file's
	 * folder. A null path gives null.
	 */
	private IFile findIncludedFile(String fileString, IFile baseFile) {
		if (fileString != null) {
			IPath filePath = new Path(fileString);
			if (filePath.isAbsolute()) {
				return resolveWebRootPath(filePath, baseFile);
			} else {
				return resolveRelativePath(filePath, baseFile);
			}
		}
		return null;
	}

	private IFile resolveWebRootPath(IPath pathRel, IFile baseFile) {
		// Outside a web project a root-relative include cannot be resolved, so null is returned.
		if (J2EEProjectUtil.hasWebNature(baseFile.getProject())) {
			IWebProject project = J2EECore.getDefault().getWebProject(baseFile.getProject());
			// create an absolute path from our webroot and the "file" argument
			IPath result = project.getWebRootPath().append(pathRel.makeRelative());
			IResource pFile = baseFile.getProject().findMember(result);
			// return IFile or null
			return (pFile != null && pFile.getType() == IResource.FILE) ? (IFile) pFile : null;
		}
		return null;
	}

	private IFile resolveRelativePath(IPath fileRel, IFile baseFile) {
		// make a relative path from base path
		IPath basePath = baseFile.getProjectRelativePath().removeLastSegments(1);
		// resolve leading ../ parts
		while ("..".equals(fileRel.segment(0))) { //$NON-NLS-1$
			// Each leading ".." drops one folder from the base, e.g. base a/b with ../../c.jsp
			// gives c.jsp.
			fileRel = fileRel.removeFirstSegments(1);
			basePath = basePath.removeLastSegments(1);
		}
		// create a relative path filename part
		IPath result = basePath.append(fileRel);
		// resolve into IFile
		IResource pFile = baseFile.getProject().findMember(result);
		// return IFile or null
		return (pFile != null && pFile.getType() == IResource.FILE) ? (IFile) pFile : null;
	}
}

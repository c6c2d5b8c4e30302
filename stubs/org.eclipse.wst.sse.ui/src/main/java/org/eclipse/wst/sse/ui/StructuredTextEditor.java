// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the structured text editor,
// here a text editor that takes its source viewer configuration from the
// org.eclipse.wst.sse.ui.editorConfiguration extensions whose target names the input's content
// type (or one of its base types) or the editor's id.
package org.eclipse.wst.sse.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public class StructuredTextEditor extends TextEditor {

	public static final String CONFIGURATION_POINT = "org.eclipse.wst.sse.ui.editorConfiguration"; //$NON-NLS-1$

	private SourceViewerConfiguration configuration;

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		if (getSourceViewer() == null && input != null) {
			SourceViewerConfiguration found = findConfiguration(targetsOf(input));
			if (found != null) {
				configuration = found;
				setSourceViewerConfiguration(found);
			}
		}
		super.doSetInput(input);
	}

	/** The viewer that shows the document (null before the editor's part control is made). */
	public org.eclipse.jface.text.source.ISourceViewer getTextViewer() {
		return getSourceViewer();
	}

	/** The configuration taken from an extension, or null when none names this input. */
	public SourceViewerConfiguration getConfiguration() {
		return configuration;
	}

	/** The ids a configuration may name as its target: the content type, its base types, then the editor id. */
	private List<String> targetsOf(IEditorInput input) throws CoreException {
		List<String> targets = new ArrayList<String>();
		IContentType type = null;
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			IContentDescription description = file.getContentDescription();
			if (description != null)
				type = description.getContentType();
		}
		if (type == null)
			type = Platform.getContentTypeManager().findContentTypeFor(input.getName());
		for (; type != null; type = type.getBaseType())
			targets.add(type.getId());
		if (getEditorSite() != null)
			targets.add(getEditorSite().getId());
		return targets;
	}

	private static SourceViewerConfiguration findConfiguration(List<String> targets) throws CoreException {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(CONFIGURATION_POINT);
		for (String target : targets) {
			for (IConfigurationElement element : elements) {
				if (!"sourceViewerConfiguration".equals(element.getName())) //$NON-NLS-1$
					continue;
				for (String named : String.valueOf(element.getAttribute("target")).split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
					if (named.trim().equals(target))
						return (SourceViewerConfiguration) element.createExecutableExtension("class"); //$NON-NLS-1$
				}
			}
		}
		return null;
	}

	private org.eclipse.ui.IEditorPart editorPart;

	/** The multi-page editor this editor is a page of. */
	public void setEditorPart(org.eclipse.ui.IEditorPart editorPart) {
		this.editorPart = editorPart;
	}
	/** The structured model of the input file (the one the model manager shares), or null when it has none. */
	public org.eclipse.wst.sse.core.internal.provisional.IStructuredModel getModel() {
		IEditorInput input = getEditorInput();
		if (!(input instanceof IFileEditorInput))
			return null;
		try {
			return org.eclipse.wst.sse.core.internal.model.ModelManagerImpl.getInstance()
					.getModelForEdit(((IFileEditorInput) input).getFile());
		} catch (java.io.IOException | CoreException e) {
			return null;
		}
	}

	/** Brings the part's title up to date with its input. */
	public void update() {
		if (getEditorInput() != null)
			setPartName(getEditorInput().getName());
	}
}

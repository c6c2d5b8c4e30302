// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the structured text editor,
// here a text editor that takes its source viewer configuration from the
// org.eclipse.wst.sse.ui.editorConfiguration extensions whose target names the input's content
// type (or one of its base types) or the editor's id, and that runs the source validators registered for that content type
// (internal.reconcile.validator.SourceValidators).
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
		if (sourceValidators != null)
			sourceValidators.disconnect();
		sourceValidators = input == null ? null
				: org.eclipse.wst.sse.ui.internal.reconcile.validator.SourceValidators.connect(getDocumentProvider().getDocument(input), targetsOf(input));
	}

	/** The source validators of the input's content type, run as its document changes (null when none is registered). */
	private org.eclipse.wst.sse.ui.internal.reconcile.validator.SourceValidators sourceValidators;

	/** The action id of the editor's content assist, which the multi-page editors' contributors retarget to. */
	public static final String CONTENT_ASSIST_PROPOSALS = "ContentAssistProposals."; //$NON-NLS-1$

	/** Adds Content Assist (its command's key runs it in this editor). */
	protected void createActions() {
		super.createActions();
		org.eclipse.ui.texteditor.ContentAssistAction action = new org.eclipse.ui.texteditor.ContentAssistAction(
				java.util.ResourceBundle.getBundle("org.eclipse.ui.texteditor.ConstructedEditorMessages"), "Editor.ContentAssistProposal.", this); //$NON-NLS-1$ //$NON-NLS-2$
		action.setActionDefinitionId(org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction(CONTENT_ASSIST_PROPOSALS, action);
	}

	/** The viewer that shows the document (null before the editor's part control is made). */
	public org.eclipse.wst.sse.ui.internal.StructuredTextViewer getTextViewer() {
		return (org.eclipse.wst.sse.ui.internal.StructuredTextViewer) getSourceViewer();
	}

	/** The editor's viewer is a StructuredTextViewer. */
	protected org.eclipse.jface.text.source.ISourceViewer createSourceViewer(org.eclipse.swt.widgets.Composite parent,
			org.eclipse.jface.text.source.IVerticalRuler ruler, int styles) {
		org.eclipse.jface.text.source.ISourceViewer viewer = new org.eclipse.wst.sse.ui.internal.StructuredTextViewer(parent, ruler,
				getOverviewRuler(), isOverviewRulerVisible(), styles);
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	/** What the editor's property sheet page shows for a selection. */
	protected org.eclipse.wst.sse.ui.views.properties.PropertySheetConfiguration createPropertySheetConfiguration() {
		return new org.eclipse.wst.sse.ui.views.properties.PropertySheetConfiguration();
	}

	/** The editor's property sheet page is configured by createPropertySheetConfiguration. */
	public <T> T getAdapter(Class<T> required) {
		if (required == org.eclipse.ui.views.properties.IPropertySheetPage.class) {
			org.eclipse.wst.sse.ui.internal.properties.ConfigurablePropertySheetPage page = new org.eclipse.wst.sse.ui.internal.properties.ConfigurablePropertySheetPage();
			page.setConfiguration(createPropertySheetConfiguration());
			return required.cast(page);
		}
		return super.getAdapter(required);
	}

	/** Whether the editor's text has the keyboard focus. */
	protected boolean isEditorFocused() {
		return getSourceViewer() != null && getSourceViewer().getTextWidget() != null && getSourceViewer().getTextWidget().isFocusControl();
	}

	/** The configuration taken from an extension, or null when none names this input. */
	public SourceViewerConfiguration getConfiguration() {
		return configuration;
	}

	/** The ids a configuration may name as its target: the editor id, then the content type and its base types. */
	private List<String> targetsOf(IEditorInput input) throws CoreException {
		List<String> targets = new ArrayList<String>();
		if (getEditorSite() != null)
			targets.add(getEditorSite().getId());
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
	private org.eclipse.wst.sse.core.internal.provisional.IStructuredModel model;

	/** The structured model of the input file (the one the model manager shares; the editor holds one reference to it
	 * until it closes), or null when it has none. */
	public org.eclipse.wst.sse.core.internal.provisional.IStructuredModel getModel() {
		IEditorInput input = getEditorInput();
		if (!(input instanceof IFileEditorInput))
			return null;
		if (model != null && ((IFileEditorInput) input).getFile().getFullPath().toString().equals(model.getBaseLocation()))
			return model;
		try {
			if (model != null)
				model.releaseFromEdit();
			model = org.eclipse.wst.sse.core.internal.model.ModelManagerImpl.getInstance()
					.getModelForEdit(((IFileEditorInput) input).getFile());
			return model;
		} catch (java.io.IOException | CoreException e) {
			return null;
		}
	}

	public void dispose() {
		if (sourceValidators != null)
			sourceValidators.disconnect();
		if (model != null) {
			model.releaseFromEdit();
			model = null;
		}
		super.dispose();
	}

	/** Brings the part's title up to date with its input. */
	public void update() {
		if (getEditorInput() != null)
			setPartName(getEditorInput().getName());
	}
}

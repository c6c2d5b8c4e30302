/*
 * A YAML editor specialised for RAML. It swaps in a RAML viewer configuration, supplies a RAML
 * outline page and turns RamlValidationService results into problem markers on the edited file.
 * doSetInput builds the resource loader that validation uses to resolve references relative to the
 * edited file's folder. markErrors clears earlier problem markers, reads the severity preference
 * and validates the editor's current document text rather than the saved file. The property
 * listener hooks attach to the plug-in's own preference store.
 */
package com.privavik.eclipse.editor.raml.editor;

import com.privavik.eclipse.editor.raml.RamlPlugin;
import com.privavik.eclipse.editor.raml.outline.RamlContentOutlinePage;

import java.util.List;

import org.dadacoalition.yedit.editor.YEdit;
import org.dadacoalition.yedit.editor.YEditSourceViewerConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.raml.parser.loader.ClassPathResourceLoader;
import org.raml.parser.loader.CompositeResourceLoader;
import org.raml.parser.loader.DefaultResourceLoader;
import org.raml.parser.loader.FileResourceLoader;
import org.raml.parser.loader.ResourceLoader;
import org.raml.parser.loader.UrlResourceLoader;
import org.raml.parser.rule.ValidationResult;
import org.raml.parser.tagresolver.TagResolver;
import org.raml.parser.visitor.RamlValidationService;

public class RamlEditor extends YEdit {

	/**
	 * RamlModelUtils.openInEditor opens files under this editor id.
	 */
	public static final String ID = "com.privavik.eclipse.editor.raml";

	/**
	 * Replaced on every doSetInput; file inputs get a folder-relative loader, other inputs the
	 * default one.
	 */
	private ResourceLoader resourceLoader;

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class required) {
		if (IContentOutlinePage.class.equals(required)) {
			// The outline page is created once, on first request, and the same instance is
			// returned afterwards.
			if (contentOutline == null) {
				contentOutline = new RamlContentOutlinePage(
						getDocumentProvider(), this);
				if (getEditorInput() != null) {
					contentOutline.setInput(getEditorInput());
				}
			}
			return contentOutline;
		}
		return super.getAdapter(required);
	}

	protected YEditSourceViewerConfiguration createSourceViewerConfiguration() {
		return new RamlSourceViewerConfiguration(getPreferenceStore());
	}

	/**
	 * Sets up a ResourceLoader relative to the edited file, used for RAML
	 * validation.
	 */
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			resourceLoader = new CompositeResourceLoader(
					// Handles references as urls
					new UrlResourceLoader(),
					// Loads resources from the classpath
					new ClassPathResourceLoader(),
					// Loads files relative to the folder of the edited file
					new FileResourceLoader(file.getLocation().toFile()
							.getParentFile()));
		} else
			resourceLoader = new DefaultResourceLoader();
		super.doSetInput(input);
	}

	/**
	 * Validates the document with RamlValidationService and marks the results
	 * as problem markers.
	 */
	protected void markErrors() {
		IEditorInput editorInput = this.getEditorInput();
		if (!(editorInput instanceof IFileEditorInput)) {
			return;
		}

		IFile file = ((IFileEditorInput) editorInput).getFile();
		try {
			// Earlier problem markers, including subtypes,
			// are removed on every run, so markers don't pile up. They are removed even when
			// validation is off.
			file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			RamlPlugin.getDefault().log(e);
		}

		// 0 means validation is off: the old markers are already gone and no new ones are made.
		int severity = getSeverity();
		if (severity == 0)
			return;

		IDocument document = this.getDocumentProvider().getDocument(
				this.getEditorInput());
		String content = document.get();
		List<ValidationResult> validationResults = RamlValidationService
				.createDefault(resourceLoader, new TagResolver[] {}).validate(
						content, "");
		for (ValidationResult result : validationResults) {
			try {
				IMarker marker = file.createMarker(IMarker.PROBLEM);

				marker.setAttribute(IMarker.SEVERITY, severity);
				marker.setAttribute(IMarker.MESSAGE, result.getMessage());
				int lineNumber = result.getLine();
				if (lineNumber >= 0) {
					marker.setAttribute(IMarker.LINE_NUMBER,
							result.getLine() + 1);
					// A line past the end of the document throws here; the marker already created
					// keeps its severity, message and line number but gets no character range.
					int offset = document.getLineOffset(result.getLine());
					marker.setAttribute(IMarker.CHAR_START, offset
							+ result.getStartColumn());
					marker.setAttribute(IMarker.CHAR_END, offset
							+ result.getEndColumn());
				} else {
					marker.setAttribute(IMarker.LINE_NUMBER, 1);
				}
			} catch (CoreException e) {
				RamlPlugin.getDefault().log(e);
			} catch (BadLocationException e) {
				RamlPlugin.getDefault().log(e);
			}
		}
	}

	protected void addPropertyListener() {
		RamlPlugin.getDefault().getPreferenceStore()
				.addPropertyChangeListener(propertyChangeListener);
	}

	protected void removePropertyListener() {
		RamlPlugin.getDefault().getPreferenceStore()
				.removePropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Maps the validation preference: syntaxValidationError gives an error,
	 * syntaxValidationWarning a warning, and any other value, including an unset one, gives 0. 0
	 * is also the value of IMarker.SEVERITY_INFO, so info-level markers cannot be chosen here.
	 */
	private int getSeverity() {
		String severityLevel = RamlPlugin.getDefault().getPreferenceStore()
				.getString("validation");

		if ("syntaxValidationError".equals(severityLevel))
			return IMarker.SEVERITY_ERROR;
		else if ("syntaxValidationWarning".equals(severityLevel))
			return IMarker.SEVERITY_WARNING;
		else
			return 0;
	}

}

/*
 * Supplies editor hovers for a pointer offset. Problem markers of the editor's own marker type in
 * the viewer's annotation model are checked first, and if any are found they become a completed
 * future of ProblemHoverData. Otherwise the future from CodeService for that document offset is
 * returned. The hover region is always zero-length at the offset, so both lookups key off one
 * position.
 */
package com.privavik.eclipse.code.ui.editor.hover;

import com.privavik.eclipse.code.core.engine.model.CodePreview;
import com.privavik.eclipse.code.core.engine.model.HoverData;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension2;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class CodeTextHover implements ITextHover, ITextHoverExtension, ITextHoverExtension2 {
	/**
	 * The annotation model is searched for problems here, and the text widget supplies the colors
	 * and font of the hover control.
	 */
	private ISourceViewer sourceViewer;

	public CodeTextHover(ISourceViewer sourceViewer) {
		this.sourceViewer = sourceViewer;
	}

	/**
	 * Problems take precedence over code hovers, and either way the result is a CompletableFuture.
	 * Null comes back only when the service call throws.
	 */
	@Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		final Optional<Object> problemHoverInfo = this.getProblemHover(this.sourceViewer.getAnnotationModel(),
				hoverRegion);
		if (problemHoverInfo.isPresent()) {
			return problemHoverInfo.get();
		}
		CompletableFuture<List<HoverData>> hoverData = null;
		// Checked failures from the service are logged, except a timeout, which yields null
		// without logging.
		try {
			hoverData = CodeService.getService().getHoverAfOffset(textViewer.getDocument(), hoverRegion.getOffset());
			return hoverData;
		} catch (BadLocationException e) {
			CodeUI.getDefault().log(e);
		} catch (InterruptedException e) {
			CodeUI.getDefault().log(e);
		} catch (ExecutionException e) {
			CodeUI.getDefault().log(e);
		} catch (TimeoutException e) {

		}
		return null;
	}

	/**
	 * The first preview becomes the title and the second, if present, the description; any others
	 * are ignored. For example, three previews give title 0 and description 1, while an empty list
	 * gives an empty Optional.
	 */
	public static Optional<HoverInfo> getInfoFromHoverData(List<CodePreview> input) {
		if (input.isEmpty() || input.size() <= 0) {
			return Optional.empty();
		}
		CodePreview title = input.get(0);
		CodePreview description = null;
		if (input.size() > 1) {
			description = input.get(1);
		}
		return Optional.of(new HoverInfo(title, description));

	}

	/**
	 * Text is returned only when the request has already completed with at least one hover, so the
	 * get() calls below do not wait. Only the first markdown string of the first hover is used.
	 */
	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		CompletableFuture<List<HoverData>> hoverData = null;
		try {
			hoverData = CodeService.getService().getHoverAfOffset(textViewer.getDocument(), hoverRegion.getOffset());
			if (!hoverData.isDone() || hoverData.get().size() <= 0) {
				return null;
			}
			return hoverData.get().get(0).getMarkdownStrings().get(0).getText();
		} catch (BadLocationException e) {
			CodeUI.getDefault().log(e);
		} catch (InterruptedException e) {
			CodeUI.getDefault().log(e);
		} catch (ExecutionException e) {
			CodeUI.getDefault().log(e);
		} catch (TimeoutException e) {

		}
		return null;
	}

	/**
	 * Because the region has zero length, getProblemHover sees only annotations that overlap this
	 * offset, since start-before and end-after are both allowed.
	 */
	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return new Region(offset, 0);
	}

	@Override
	public IInformationControlCreator getHoverControlCreator() {
		return parent -> new CodeInformationControl(parent, this.sourceViewer.getTextWidget().getForeground(),
				this.sourceViewer.getTextWidget().getBackground(), this.sourceViewer.getTextWidget().getFont());
	}

	/**
	 * Only marker annotations whose marker type is the editor's problem type are kept. A marker
	 * whose type cannot be read is skipped.
	 */
	private Optional<Object> getProblemHover(IAnnotationModel annotationModel, IRegion hoverRegion) {
		if (annotationModel instanceof IAnnotationModelExtension2) {
			IAnnotationModelExtension2 modelExtension = (IAnnotationModelExtension2) annotationModel;
			Iterator<Annotation> annotationIterator = modelExtension.getAnnotationIterator(hoverRegion.getOffset(),
					hoverRegion.getLength(), true, true);
			List<Annotation> problemAnnotations = new ArrayList<>();
			annotationIterator.forEachRemaining(item -> {
				try {
					if (item instanceof MarkerAnnotation) {
						if ("com.privavik.eclipse.code.ui.codeEditorProblem"
								.equals(((MarkerAnnotation) item).getMarker().getType())) {
							problemAnnotations.add(item);
						}
					}
				} catch (CoreException e) {
				}
			});

			ProblemHoverData problemHoverData = null;
			// A single problem keeps its text as the title and its "severity" marker attribute, or
			// 0 when that attribute is unset.
			if (problemAnnotations.size() == 1) {
				MarkerAnnotation problemAnnotation = (MarkerAnnotation) problemAnnotations.get(0);
				problemHoverData = new ProblemHoverData(problemAnnotation.getText(), null,
						problemAnnotation.getMarker().getAttribute("severity", 0));
			} else if (problemAnnotations.size() > 1) {
				// Several problems get a generic title and severity -1; for example, texts "A" and
				// "B" give " - A\n - B".
				List<String> lines = problemAnnotations.stream().map(annotation -> annotation.getText())
						.collect(Collectors.toList());
				StringBuilder builder = new StringBuilder();
				for (String string : lines) {
					builder.append(builder.length() > 0 ? "\n - " : " - ");
					builder.append(string);
				}
				problemHoverData = new ProblemHoverData("Multiple problems:", builder.toString());
			} else {
				return Optional.empty();
			}
			return Optional.of(CompletableFuture.completedFuture(problemHoverData));
		}
		return Optional.empty();
	}

}

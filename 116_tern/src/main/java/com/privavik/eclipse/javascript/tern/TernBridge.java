/*
 * Connects the JSDT editor's core and UI bridge interfaces to Tern-based helpers for occurrences,
 * highlighting, outline, call and type hierarchy, folding, search, rename and formatting. Most
 * query methods wrap a document or JavaScript element in a TernFileContext and check that it is
 * valid or has a file. They then send a query to that context's project with a collector and read
 * the result back from the collector. Failures are logged through JSPlugin and turn into an empty
 * list or map rather than an exception. The remaining methods are small factories or one-line
 * delegations.
 */
package com.privavik.eclipse.javascript.tern;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.javascript.tern.bridge.OccurencesFinder;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernModulesPropertyPageBridge;
import com.privavik.eclipse.javascript.tern.bridge.callhierarchy.CallHierarchyCalleesQuery;
import com.privavik.eclipse.javascript.tern.bridge.callhierarchy.CallHierarchyCallersQuery;
import com.privavik.eclipse.javascript.tern.bridge.callhierarchy.CallHierarchyCallsCollector;
import com.privavik.eclipse.javascript.tern.bridge.callhierarchy.CallHierarchyRootsCollector;
import com.privavik.eclipse.javascript.tern.bridge.callhierarchy.CallHierarchyRootsQuery;
import com.privavik.eclipse.javascript.tern.bridge.declaration.OpenDeclarationAction;
import com.privavik.eclipse.javascript.tern.bridge.folding.IFoldingStructureComputationContext;
import com.privavik.eclipse.javascript.tern.bridge.format.FormatAction;
import com.privavik.eclipse.javascript.tern.bridge.refactor.RenamePositionsFinder;
import com.privavik.eclipse.javascript.tern.bridge.search.JavaScriptSearchQuery;
import com.privavik.eclipse.javascript.tern.bridge.typehierarchy.TypeHierarchyCollector;
import com.privavik.eclipse.javascript.tern.bridge.typehierarchy.TypeHierarchyQuery;
import com.privavik.eclipse.javascript.tern.formatter.ESCodeFormatter;
import com.privavik.eclipse.javascript.tern.metrics.JSjetMetricsProvider;
import com.privavik.eclipse.javascript.tern.outline.JSContentOutlinePage;
import com.privavik.eclipse.javascript.tern.outline.JSOutlineInformationControl;
import com.privavik.eclipse.javascript.tern.parser.ParserHost;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.ISourceRange;
import org.eclipse.wst.jsdt.core.ISourceReference;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.formatter.CodeFormatter;
import org.eclipse.wst.jsdt.internal.core.SourceRange;
import org.eclipse.wst.jsdt.internal.corext.callhierarchy.MethodCall;
import org.eclipse.wst.jsdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.wst.jsdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.wst.jsdt.internal.ui.search.JavaSearchQuery;
import org.eclipse.wst.jsdt.ui.TernUIBridge;
import org.eclipse.wst.jsdt.ui.actions.OpenAction;
import org.eclipse.wst.jsdt.ui.search.QuerySpecification;
import org.eclipse.wst.jsdt.ui.text.folding.DefaultJavaFoldingStructureProvider;

import tern.TernException;
import tern.eclipse.ide.ui.ImageResource;

/**
 * @see org.eclipse.wst.jsdt.core.TernBridge
 * @see org.eclipse.wst.jsdt.ui.TernUIBridge
 */
@SuppressWarnings("restriction")
public class TernBridge implements org.eclipse.wst.jsdt.core.TernBridge.ITernBridge,
		TernUIBridge.ITernUIBridge {

	/**
	 * The occurrence positions for the given region are computed by OccurencesFinder over the
	 * whole document.
	 */
	public List<Position> findOccurences(IDocument document, int offset, int regionLength) {
		return new OccurencesFinder(document).getPositions(offset, regionLength);
	}
	
	/**
	 * The document is wrapped in a fresh TernFileContext on each call, so highlighting reflects
	 * the document as it is now.
	 */
	public List<TernUIBridge.ISemanticHighlight> semanticHighlight(IDocument document) {
			return ParserHost.semanticHighlight(new TernFileContext(document));
	}

	public CodeFormatter createESCodeFormatter(Map<String, Object> currentOptions) {
		return new ESCodeFormatter(currentOptions);
	}

	/**
	 * The outline reads the document from the editor's viewer. setOutlineSelection later casts
	 * outlines back to JSContentOutlinePage.
	 */
	public IContentOutlinePage createContentOutline(JavaEditor javaEditor) {
		TernFileContext context = new TernFileContext(javaEditor.getViewer().getDocument());
		return new JSContentOutlinePage(context, javaEditor);
	}
	
	/**
	 * Produces a zero-length source reference at the model offset of the caret, or null when there
	 * is no viewer or no text widget.
	 */
	public ISourceReference getEditorSelection(ISourceViewer sourceViewer) {
		if( sourceViewer == null ){
			return null;
		}
		StyledText styledText = sourceViewer.getTextWidget ();
		if( styledText == null ){
			return null;
		}
		// Undo the offset in the document that was introduced
		// by text folding
		int caret = 0;
		// With folding, widget offsets skip collapsed text, so ITextViewerExtension5 maps them
		// back through the projection. Otherwise the visible region's start is added. For example,
		// a visible region at 100 and a widget caret of 5 give model offset 105.
		if( sourceViewer instanceof ITextViewerExtension5){
			ITextViewerExtension5 extension = (ITextViewerExtension5) sourceViewer;
			caret = extension.widgetOffset2ModelOffset(styledText.getCaretOffset());
		}else{
			int offset = sourceViewer.getVisibleRegion().getOffset();
			caret = offset + styledText.getCaretOffset();
		}
		
		final int offset = caret;
		// Callers can rely only on the offset: the length is 0, getSource returns null and exists
		// always returns true.
		return new ISourceReference() {
			
			public ISourceRange getSourceRange() throws JavaScriptModelException {
				return new SourceRange(offset, 0);
			}
			
			public String getSource() throws JavaScriptModelException {
				return null;
			}
			
			public boolean exists() {
				return true;
			}
		};
	}
	
	/**
	 * The selection is skipped when the outline's control is missing or disposed. The cast
	 * requires the page to be a JSContentOutlinePage, as built by createContentOutline.
	 */
	public void setOutlineSelection(ISourceReference element,
			IContentOutlinePage outline) {
		Control control = outline.getControl();
		if (control == null || control.isDisposed())
			return;
		try {
			((JSContentOutlinePage)outline).setSelection (element.getSourceRange().getOffset());
		} catch (JavaScriptModelException e) {
			JSPlugin.getDefault().log(e);
		}
	}
	
	/**
	 * The query runs at the given offset. If the request fails, the exception is logged, but the
	 * collector is still read. A TernException from getRoots yields an empty list, and the
	 * call-hierarchy metric is recorded only when getRoots succeeds.
	 */
	public List<IJavaScriptElement> getCallHierarchyRootsAt(IJavaScriptElement input, IDocument document, int offset,
			int length) {
		TernFileContext context = new TernFileContext(document);
		if (!context.isValid())
			return Collections.emptyList();
		CallHierarchyRootsCollector collector = new CallHierarchyRootsCollector(context, input);
		try {
			// The broad catch lets the code still ask the collector for roots after a failed
			// request.
			context.getProject().request(new CallHierarchyRootsQuery(offset), context.getFile(), collector);
		} catch (Exception e) {
			JSPlugin.getDefault().log(e);
		}
		try {
			List<IJavaScriptElement> roots = collector.getRoots();
			
			vU.UP__MjAxNTA4MTc_19(8);

			JSjetMetricsProvider.record(JSjetMetricsProvider.JSjetAction.CALL_HIERARCHY$OPEN);				

			return roots;
		} catch (TernException e) {
			JSPlugin.getDefault().log(e);
		}
		return Collections.emptyList();
	}

	/**
	 * The query offset is the start of the element's source range, so the element must also
	 * implement ISourceReference. Request and collection errors are handled separately, as in
	 * getCallHierarchyRootsAt.
	 */
	public Map<String, MethodCall> getCallHierarchyCallers(IJavaScriptElement element) {
		TernFileContext context = new TernFileContext(element);
		if (!context.isValid())
			return Collections.emptyMap();
		
		CallHierarchyCallsCollector collector = new CallHierarchyCallsCollector(context, element);
		try {
			context.getProject().request(
						new CallHierarchyCallersQuery(((ISourceReference)element).getSourceRange().getOffset()), 
						context.getFile(), collector);
		} catch (Exception e) {
			JSPlugin.getDefault().log(e);
		}

		try {
			return collector.getCalls();
		} catch (TernException e) {
			JSPlugin.getDefault().log(e);
		}
		return Collections.emptyMap();

	}

	/**
	 * This mirrors getCallHierarchyCallers, but sends a callees query into the same kind of
	 * collector.
	 */
	public Map<String, MethodCall> getCallHierarchyCallees(IJavaScriptElement element) {
		TernFileContext context = new TernFileContext(element);
		if (!context.isValid())
			return Collections.emptyMap();
		
		CallHierarchyCallsCollector collector = new CallHierarchyCallsCollector(context, element);
		try {
			context.getProject().request(
						new CallHierarchyCalleesQuery(((ISourceReference)element).getSourceRange().getOffset()), 
						context.getFile(), collector);
		} catch (Exception e) {
			JSPlugin.getDefault().log(e);
		}

		try {
			return collector.getCalls();
		} catch (TernException e) {
			JSPlugin.getDefault().log(e);
		}
		return Collections.emptyMap();

	}
	
	/**
	 * Request and collection share one try block, so any failure logs and returns an empty list.
	 * Success gives at most one element, and the type-hierarchy metric is recorded only when that
	 * element exists.
	 */
	public List<IJavaScriptElement> getTypeHierarchy(IDocument document, int offset, int length) {
		TernFileContext context = new TernFileContext(document);
		if (!context.isValid())
			return Collections.emptyList();
		TypeHierarchyCollector collector = new TypeHierarchyCollector(context);
		try {
			context.getProject().request(new TypeHierarchyQuery(offset), context.getFile(), collector);
			List<IJavaScriptElement> elements = new ArrayList<IJavaScriptElement>();
			IJavaScriptElement element = collector.getElement();
			if (element != null) {
				
				vU.UP__MjAxNTA4MTc_19(8);

				JSjetMetricsProvider.record(JSjetMetricsProvider.JSjetAction.TYPE_HIERARCHY$OPEN);				

				elements.add(element);
			}

			return elements;
		} catch (Exception e) {
			JSPlugin.getDefault().log(e);
		}
		return Collections.emptyList();
	}
	
	public Image getTernLogo() {
		return ImageResource.getImage("logo");
	}
	
	public TernUIBridge.ITernModulesPropertyPage createTernModulesPropertyPage() {
		return new TernModulesPropertyPageBridge();
	}

	/**
	 * Folding is computed only when the element resolves to a file. The adapter forwards member
	 * collapsing and projection ranges to the JSDT context and always reports skipFirstLine as
	 * false.
	 */
	public void computeFoldingStructure (IJavaScriptElement input, DefaultJavaFoldingStructureProvider.FoldingStructureComputationContext ctx) {
		TernFileContext context = new TernFileContext(input);
		if( context.getFile() != null) {
			ParserHost.computeFoldingStructure(context, new IFoldingStructureComputationContext() {
				public boolean collapseMembers() {
					return ctx.collapseMembers();
				}
				public void addProjectionRange(DefaultJavaFoldingStructureProvider.JavaProjectionAnnotation annotation, Position position) {
					ctx.addProjectionRange(annotation, position);
				}
				public boolean skipFirstLine() {
					return false;
				}
			});
		}
	}

	public OpenAction createOpenDeclarationAction(IWorkbenchSite site) {
		return new OpenDeclarationAction(site);
	}

	public OpenAction createOpenDeclarationAction(JavaEditor editor) {
		return new OpenDeclarationAction(editor);
	}

	public JavaSearchQuery createSearchQuery(QuerySpecification querySpec) {
		return new JavaScriptSearchQuery(querySpec);
	}

	/**
	 * Registration and removal both resolve the context from the editor input. Removal therefore
	 * needs the same editor and listener, and both calls do nothing when there is no file.
	 */
	public void registerJavaFoldingProvider(JavaEditor editor, TernUIBridge.IFoldingRefreshListener refreshListener) {
		TernFileContext context = new TernFileContext(EditorUtility.getEditorInputJavaElement(editor, false));
		if( context.getFile() != null) {
			ParserHost.registerJavaFoldingProvider(context, refreshListener);
		}
	}

	public void removeJavaFoldingProvider(JavaEditor editor, TernUIBridge.IFoldingRefreshListener refreshListener) {
		TernFileContext context = new TernFileContext(EditorUtility.getEditorInputJavaElement(editor, false));
		if( context.getFile() != null) {
			ParserHost.removeJavaFoldingProvider(context, refreshListener);
		}
	}

	/**
	 * Rename positions are the linked positions around regionOffset that RenamePositionsFinder
	 * returns.
	 */
	public List<LinkedPosition> findRefactorRenamePositions(IDocument document, int regionOffset) {
		return new RenamePositionsFinder(document, regionOffset).getPositions();
	}

	public IInformationControl createQuickOutline(Shell parent, int shellStyle, int treeStyle, String invokingCommand) {
		return new JSOutlineInformationControl(parent, shellStyle, treeStyle, invokingCommand);
	}

	/**
	 * TextEditorAction looks up the action's label and related resource keys under the "Format."
	 * prefix in the given bundle.
	 */
	public TextEditorAction createFormatAction(ITextEditor editor, ResourceBundle resourceBundle) {
		return new FormatAction(resourceBundle, "Format.", editor, 15);
	}

	/**
	 * Format-on-save passes through the same gate as explicit formatting, so it also records the
	 * formatting metric.
	 */
	public boolean checkFormatOnSave() {
		return canFormat();
	}
	
	/**
	 * Returns false only when JSPlugin.isAvailable() is false and openDelayedActionDialog(15)
	 * returns true. The && short-circuits, so the dialog call is skipped when the plugin is
	 * available. Every other path records FORMATTING$INVOKE and returns true.
	 */
	public static boolean canFormat() {
		if( !JSPlugin.isAvailable() && LicenseUtil.openDelayedActionDialog(15)) {
			return false;
		}
		
		vU.UP__MjAxNTA4MTc_19(5);

		JSjetMetricsProvider.record(JSjetMetricsProvider.JSjetAction.FORMATTING$INVOKE);
		return true;
	}

	public InputStream getSyntaxColoringPreviewContent() {
		// The resource is resolved relative to TernFileContext's package.
		// Class.getResourceAsStream returns null if the file is not there, and the caller owns and
		// must close the stream.
		return TernFileContext.class.getResourceAsStream("ColorSettingPreviewCode.txt");
	}

	@Override
	public Object isBraceClosed(String contents, int relOffset, int length) {
		// Brace matching is delegated to ParserHost with the offset relative to contents, and its
		// result is returned as given.
		return ParserHost.isBraceClosed(contents, relOffset, length);
	}
}

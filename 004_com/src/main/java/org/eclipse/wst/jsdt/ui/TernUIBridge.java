/*
 * Static facade whose public methods each forward to a single ITernUIBridge delegate. The delegate
 * is chosen once, when the class initializes. First a bridge class is loaded reflectively from a
 * named OSGi bundle. If any step of that fails, the error is logged and an inline fallback is used
 * instead. The fallback returns empty collections, null, no-ops, or the plain JSDT actions, search
 * query and preview text. Callers must therefore handle null from the outline, logo, property
 * page, quick outline and editor selection methods.
 */
package org.eclipse.wst.jsdt.ui;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.ISourceReference;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.internal.corext.callhierarchy.MethodCall;
import org.eclipse.wst.jsdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.wst.jsdt.internal.ui.preferences.JavaScriptMainPage;
import org.eclipse.wst.jsdt.internal.ui.search.JavaSearchQuery;
import org.eclipse.wst.jsdt.ui.actions.OpenAction;
import org.eclipse.wst.jsdt.ui.search.QuerySpecification;
import org.eclipse.wst.jsdt.ui.text.folding.DefaultJavaFoldingStructureProvider;
import org.osgi.framework.Bundle;

@SuppressWarnings("javadoc")
public class TernUIBridge {

    /**
     * A highlighted source range, given by offset and length, together with its category from
     * Type.
     */
    public interface ISemanticHighlight {

        Type getType();

        int getOffset();

        int getLength();

        public static enum Type {
            DEPRECATED_MEMBER, LITERAL, LOCAL_VARIABLE_DECL, LOCAL_VARIABLE, METHOD_DECL, METHOD, OBJECT_INITIALIZER,
            PARAMETER_VARIABLE_DECL, PARAMETER_VARIABLE, SEMANTIC_KEYWORD, SPECIAL_KEYWORD
        }

    }

    /**
     * Handed to registerJavaFoldingProvider and removeJavaFoldingProvider; the fallback ignores
     * it, so refresh is never called in that mode.
     */
    public interface IFoldingRefreshListener {
        void refresh();
    }

    /**
     * Lifecycle as driven by TernModulesWorkbookPage: setElement and init come first.
     * createContents follows once a parent composite exists. reset is used on later
     * re-initialisation. hasChanges and performOk are used when saving.
     */
    public interface ITernModulesPropertyPage {

        public void setElement(IProject project);

        public void init(IWorkbench workbench);

        public void createContents(Composite wrapper);

        public void reset();

        public IAdaptable getElement();

        public boolean hasChanges();

        public boolean performOk();
    }

    /**
     * Contract for the delegate; each static method of TernUIBridge forwards to exactly one method
     * here with the same arguments.
     */
    public interface ITernUIBridge {
        public List<Position> findOccurences(IDocument document, int selectionOffset, int selectionLength);

        public IContentOutlinePage createContentOutline(JavaEditor javaEditor);

        public List<ISemanticHighlight> semanticHighlight(IDocument document);

        public List<IJavaScriptElement> getCallHierarchyRootsAt(IJavaScriptElement input, IDocument document,
                int selectionOffset, int selectionLength);

        public List<IJavaScriptElement> getTypeHierarchy(IDocument document, int selectionOffset, int selectionLength);

        public Map<String, MethodCall> getCallHierarchyCallers(IJavaScriptElement element);

        public Map<String, MethodCall> getCallHierarchyCallees(IJavaScriptElement input);

        public Image getTernLogo();

        public ITernModulesPropertyPage createTernModulesPropertyPage();

        public void computeFoldingStructure(IJavaScriptElement input,
                DefaultJavaFoldingStructureProvider.FoldingStructureComputationContext ctx);

        public void registerJavaFoldingProvider(JavaEditor javaEditor, IFoldingRefreshListener refreshListener);

        public void removeJavaFoldingProvider(JavaEditor javaEditor, IFoldingRefreshListener refreshListener);

        public List<LinkedPosition> findRefactorRenamePositions(IDocument document, int selectionOffset);

        public IInformationControl createQuickOutline(Shell parentShell, int shellStyle, int treeStyle,
                String commandId);

        public TextEditorAction createFormatAction(ITextEditor editor, ResourceBundle bundle);

        public boolean checkFormatOnSave();

        public OpenAction createOpenDeclarationAction(IWorkbenchSite site);

        public OpenAction createOpenDeclarationAction(JavaEditor javeEditor);

        public InputStream getSyntaxColoringPreviewContent();

        public ISourceReference getEditorSelection(ISourceViewer sourceViewer);

        public void setOutlineSelection(ISourceReference element, IContentOutlinePage page);

        public JavaSearchQuery createSearchQuery(QuerySpecification data);

		/**
		 * The result is typed Object; the fallback returns a Boolean.
		 */
		public Object isBraceClosed(String contents, int relOffset, int length);
    }

    /**
     * Assigned only in the static initializer, once on success or once in the catch, so all
     * forwards reach the same instance for the life of the class.
     */
    private static ITernUIBridge delegate;

    /**
     * No instances; the class is used only through its static methods.
     */
    private TernUIBridge() {
    }

    /**
     * Fallback result is an empty list, meaning no occurrences are marked.
     */
    public static List<Position> findOccurences(IDocument document, int selectionOffset, int selectionLength) {
        return delegate.findOccurences(document, selectionOffset, selectionLength);
    }

    /**
     * Fallback returns null, so no outline page is available without the loaded bridge.
     */
    public static IContentOutlinePage createContentOutline(JavaEditor javaEditor) {
        return delegate.createContentOutline(javaEditor);
    }

    /**
     * Fallback yields an empty list, so no semantic ranges are coloured.
     */
    public static List<ISemanticHighlight> semanticHighlight(IDocument document) {
        return delegate.semanticHighlight(document);
    }

    /**
     * Fallback returns an empty map, so the call hierarchy shows no callees.
     */
    public static Map<String, MethodCall> getCallHierarchyCallees(IJavaScriptElement input) {
        return delegate.getCallHierarchyCallees(input);
    }

    public static Map<String, MethodCall> getCallHierarchyCallers(IJavaScriptElement element) {
        return delegate.getCallHierarchyCallers(element);
    }

    /**
     * The parameter spelled selectionLenght is passed through unchanged as the selection length.
     */
    public static List<IJavaScriptElement> getCallHierarchyRootsAt(IJavaScriptElement input, IDocument document,
            int selectionOffset, int selectionLenght) {
        return delegate.getCallHierarchyRootsAt(input, document, selectionOffset, selectionLenght);
    }

    /**
     * Fallback returns an empty list of hierarchy elements.
     */
    public static List<IJavaScriptElement> getTypeHierarchy(IDocument document, int selectionOffset,
            int selectionLength) {
        return delegate.getTypeHierarchy(document, selectionOffset, selectionLength);
    }

    public static Image getTernLogo() {
        return delegate.getTernLogo();
    }

    /**
     * Returns null under the fallback; TernModulesWorkbookPage checks for that before each use.
     */
    public static ITernModulesPropertyPage createTernModulesPropertyPage() {
        return delegate.createTernModulesPropertyPage();
    }

    /**
     * Fallback adds no folding regions to the context.
     */
    public static void computeFoldingStructure(IJavaScriptElement input,
            DefaultJavaFoldingStructureProvider.FoldingStructureComputationContext ctx) {
        delegate.computeFoldingStructure(input, ctx);
    }

    /**
     * Under the fallback both registration and removal are no-ops.
     */
    public static void registerJavaFoldingProvider(JavaEditor javaEditor, IFoldingRefreshListener refreshListener) {
        delegate.registerJavaFoldingProvider(javaEditor, refreshListener);
    }

    public static void removeJavaFoldingProvider(JavaEditor javaEditor, IFoldingRefreshListener refreshListener) {
        delegate.removeJavaFoldingProvider(javaEditor, refreshListener);
    }

    /**
     * Fallback yields no linked positions, so a rename finds nothing to link.
     */
    public static List<LinkedPosition> findRefactorRenamePositions(IDocument document, int selectionOffset) {
        return delegate.findRefactorRenamePositions(document, selectionOffset);
    }

    /**
     * Fallback returns null, so callers must be ready to show no quick outline.
     */
    public static IInformationControl createQuickOutline(Shell parentShell, int shellStyle, int treeStyle,
            String commandId) {
        return delegate.createQuickOutline(parentShell, shellStyle, treeStyle, commandId);
    }

    /**
     * Fallback builds a standard TextOperationAction that runs the viewer's FORMAT operation,
     * reading its labels from the bundle under the "Format." key prefix.
     */
    public static TextEditorAction createFormatAction(ITextEditor editor, ResourceBundle bundle) {
        return delegate.createFormatAction(editor, bundle);
    }

    /**
     * Fallback answers true.
     */
    public static boolean checkFormatOnSave() {
        return delegate.checkFormatOnSave();
    }

    /**
     * Two overloads, for a workbench site or an editor; the fallback builds the stock OpenAction
     * from either.
     */
    public static OpenAction createOpenDeclarationAction(IWorkbenchSite site) {
        return delegate.createOpenDeclarationAction(site);
    }

    public static OpenAction createOpenDeclarationAction(JavaEditor javeEditor) {
        return delegate.createOpenDeclarationAction(javeEditor);
    }

    /**
     * Fallback reads ColorSettingPreviewCode.txt next to JavaScriptMainPage; getResourceAsStream
     * gives null if that resource is absent.
     */
    public static InputStream getSyntaxColoringPreviewContent() {
        return delegate.getSyntaxColoringPreviewContent();
    }

    /**
     * Fallback returns null, meaning no element is resolved from the viewer selection.
     */
    public static ISourceReference getEditorSelection(ISourceViewer sourceViewer) {
        return delegate.getEditorSelection(sourceViewer);
    }

    public static void setOutlineSelection(ISourceReference element, IContentOutlinePage page) {
        delegate.setOutlineSelection(element, page);
    }

    /**
     * Fallback wraps the specification in the standard JavaSearchQuery.
     */
    public static JavaSearchQuery createSearchQuery(QuerySpecification data) {
        return delegate.createSearchQuery(data);
    }

	/**
	 * Fallback always reports the brace as closed.
	 */
	public static Object isBraceClosed(String contents, int relOffset, int length) {
		return delegate.isBraceClosed(contents, relOffset, length);
	}

    // Loads the Tern bridge from its bundle; falls back to default implementations if unavailable.
    static {
        // Platform.getBundle returns null when the bundle is not installed. The resulting
        // NullPointerException is caught below, together with class loading, instantiation and
        // ClassCastException failures, since the catch takes every Throwable.
        try {
            Bundle b = Platform.getBundle("com.privavik.eclipse.javascript.tern");
            Class<?> cls = b.loadClass("com.privavik.eclipse.javascript.tern.TernBridge");
            delegate = (ITernUIBridge) cls.newInstance();
        } catch (Throwable t) {
            // The failure is logged at ERROR level under the JavaScript core plug-in id, with the
            // throwable attached, before the fallback is installed.
            JavaScriptCore.getJavaScriptCore()
                            .getLog()
                            .log(new Status(IStatus.ERROR, JavaScriptCore.PLUGIN_ID, t.getMessage(),
                                            t));
            // The empty lists and maps from Collections are immutable, so callers must not add to
            // these results.
            delegate = new ITernUIBridge() {

                public IContentOutlinePage createContentOutline(JavaEditor javaEditor) {
                    return null;
                }

                public List<ISemanticHighlight> semanticHighlight(IDocument document) {
                    return Collections.emptyList();
                }

                public List<Position> findOccurences(IDocument document, int selectionOffset, int selectionLenght) {
                    return Collections.emptyList();
                }

                public Map<String, MethodCall> getCallHierarchyCallers(IJavaScriptElement element) {
                    return Collections.emptyMap();
                }

                public List<IJavaScriptElement> getCallHierarchyRootsAt(IJavaScriptElement input, IDocument document,
                        int selectionOffset, int selectionLenght) {
                    return Collections.emptyList();
                }

                public List<IJavaScriptElement> getTypeHierarchy(IDocument document, int selectionOffset,
                        int selectionLength) {
                    return Collections.emptyList();
                }

                public Map<String, MethodCall> getCallHierarchyCallees(IJavaScriptElement input) {
                    return Collections.emptyMap();
                }

                // No logo is available; null is returned.
                public Image getTernLogo() {
                    return null;
                }

                // Null makes TernModulesWorkbookPage skip all of its property page work.
                public ITernModulesPropertyPage createTernModulesPropertyPage() {
                    return null;
                }

                public void computeFoldingStructure(IJavaScriptElement input,
                        DefaultJavaFoldingStructureProvider.FoldingStructureComputationContext ctx) {
                }

                public void registerJavaFoldingProvider(JavaEditor javaEditor, IFoldingRefreshListener refreshListener) {
                }

                public void removeJavaFoldingProvider(JavaEditor javaEditor, IFoldingRefreshListener refreshListener) {
                }

                public List<LinkedPosition> findRefactorRenamePositions(IDocument document, int selectionOffset) {
                    return Collections.emptyList();
                }

                public IInformationControl createQuickOutline(Shell parentShell, int shellStyle, int treeStyle,
                        String commandId) {
                    return null;
                }

                public TextEditorAction createFormatAction(ITextEditor editor, ResourceBundle bundle) {
                    // Same action as TernUIBridge.createFormatAction describes: "Format." prefixes
                    // the bundle keys, and FORMAT selects the viewer operation.
                    return new TextOperationAction(bundle, "Format.", editor, ISourceViewer.FORMAT);
                }

                public boolean checkFormatOnSave() {
                    // Format-on-save checks pass without restriction in fallback mode.
                    return true;
                }

                public org.eclipse.wst.jsdt.ui.actions.OpenAction createOpenDeclarationAction(IWorkbenchSite site) {
                    return new org.eclipse.wst.jsdt.ui.actions.OpenAction(site);
                }

                public org.eclipse.wst.jsdt.ui.actions.OpenAction createOpenDeclarationAction(JavaEditor javaEditor) {
                    return new org.eclipse.wst.jsdt.ui.actions.OpenAction(javaEditor);
                }

                public InputStream getSyntaxColoringPreviewContent() {
                    // The preview text is resolved relative to the JavaScriptMainPage class's
                    // package.
                    return JavaScriptMainPage.class.getResourceAsStream("ColorSettingPreviewCode.txt");
                }

                public ISourceReference getEditorSelection(ISourceViewer sourceViewer) {
                    // Null means no source reference is derived from the viewer.
                    return null;
                }

                // Outline selection is not synchronised in fallback mode.
                public void setOutlineSelection(ISourceReference element, IContentOutlinePage page) {
                }

                public JavaSearchQuery createSearchQuery(QuerySpecification querySpec) {
                    return new JavaSearchQuery(querySpec);
                }

				public Object isBraceClosed(String contents, int relOffset, int length) {
					// Autoboxed to Boolean.TRUE, satisfying the Object return type.
					return true;
				}
            };
        }
    }

}

/*
 * Uses reflection to reach non-public members of WST and JFace classes: a highlighter's text
 * viewer field, an editor's source viewer configuration getter and a reconciler's presentation
 * builder. A static initializer looks each one up once and makes it accessible, in a separate try
 * block so that one failure does not stop the others. Each public accessor logs any failure and
 * returns null, including when the lookup had failed and the handle is null.
 */
package com.privavik.eclipse.javascript.tern.web.ui;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.provisional.style.ReconcilerHighlighter;
import org.eclipse.wst.sse.ui.internal.provisional.style.StructuredPresentationReconciler;

public class HacksFactory {

    /**
     * Declared field of ReconcilerHighlighter; it stays null if the lookup failed.
     */
    private static Field fTextViewer;

    /**
     * Declared method of AbstractTextEditor, reachable on StructuredTextEditor instances through
     * inheritance.
     */
    private static Method getSourceViewerConfiguration;

    /**
     * Needs exact parameter types (IRegion, IDocument) for getDeclaredMethod to match.
     */
    private static Method createPresentation;

    static {
        try {
            fTextViewer = ReconcilerHighlighter.class.getDeclaredField("fTextViewer");
            fTextViewer.setAccessible(true);
        } catch (Exception e) {
            JSPlugin.getDefault().log(e);
        }

        try {
            getSourceViewerConfiguration = AbstractTextEditor.class
                    .getDeclaredMethod("getSourceViewerConfiguration");
            getSourceViewerConfiguration.setAccessible(true);
        } catch (Exception e) {
            JSPlugin.getDefault().log(e);
        }

        try {
            createPresentation = StructuredPresentationReconciler.class
                    .getDeclaredMethod("createPresentation", IRegion.class,
                            IDocument.class);
            createPresentation.setAccessible(true);
        } catch (Exception e) {
            JSPlugin.getDefault().log(e);
        }
    }

    public static ITextViewer getSourceViewer(
            ReconcilerHighlighter fRecHighlighter) {
        try {
            // If fTextViewer is null the resulting NullPointerException is caught here, so callers
            // must handle a null viewer.
            return (ITextViewer) fTextViewer.get(fRecHighlighter);
        } catch (Exception e) {
            JSPlugin.getDefault().log(e);
            return null;
        }
    }

    public static SourceViewerConfiguration getSourceViewerConfiguration(
            StructuredTextEditor editor) {
        try {
            // Invoked with no arguments; any reflective or invocation failure yields null.
            return (SourceViewerConfiguration) getSourceViewerConfiguration
                    .invoke(editor);
        } catch (Exception e) {
            JSPlugin.getDefault().log(e);
            return null;
        }
    }

    public static TextPresentation createPresentation(
            IPresentationReconciler presentationReconciler, Region region,
            IDocument document) {
        try {
            // The Region is accepted for the IRegion parameter. A reconciler that is not a
            // StructuredPresentationReconciler makes invoke throw, which ends in null.
            return (TextPresentation) createPresentation
                    .invoke(presentationReconciler, region, document);
        } catch (Exception e) {
            JSPlugin.getDefault().log(e);
            return null;
        }
    }
}

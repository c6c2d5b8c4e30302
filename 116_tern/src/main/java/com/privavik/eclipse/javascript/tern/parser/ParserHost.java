package com.privavik.eclipse.javascript.tern.parser;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.folding.IFoldingStructureComputationContext;
import com.privavik.eclipse.javascript.tern.parser.internal.ParserHostImpl;

import java.util.List;
import java.util.Map;

import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.wst.jsdt.ui.TernUIBridge;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * Entry-point to the underlying parser host implementation.
 */
public class ParserHost {

    /**
     * Validate the JavaScript syntax validity on the given context. The
     * <code>asYouType</code> parameter specifies if the call has been invoked
     * in the "as you type" mode.
     * 
     * Collected errors and warnings are reported back using the given
     * <code>reporter</code>, as needed.
     */
    public static void validate(ITernFileContext contex, IReporter reporter, IValidator validator, boolean asYouType) {
        // Every method here only forwards to the instance returned by
        // ParserHostImpl.getInstance(); this class holds no state of its own.
        ParserHostImpl.getInstance().validate(contex, reporter, validator, asYouType);
    }

    /**
     * Compute semantic highlights for the given context and return the list of
     * computed highlight positions.
     * 
     * @return the list of computed highlight positions.
     */
    public static List<TernUIBridge.ISemanticHighlight> semanticHighlight(ITernFileContext contex) {
        return ParserHostImpl.getInstance().semanticHighlight(contex);
    }

    /**
     * Format the code for the given context using the given formatter options
     * and return the resulting ReplaceEdit.
     * 
     * @return the ReplaceEdit for the formatting
     */
    public static ReplaceEdit formatCode(ITernFileContext contex, Map<String, Object> options) {
        return ParserHostImpl.getInstance().formatCode(contex, options);
    }

    /**
     * Compute the folding structure for the given context using the computation
     * context to fill up the folding ranges.
     */
    public static void computeFoldingStructure(ITernFileContext contex, IFoldingStructureComputationContext result) {
        // Nothing is returned; the folding ranges are written into the given result context.
        ParserHostImpl.getInstance().computeFoldingStructure(contex, result);
    }

    /**
     * Listen for changes in Java files that should determine an update of the
     * folding structure for the given script file.
     */
    public static void registerJavaFoldingProvider(TernFileContext context,
            TernUIBridge.IFoldingRefreshListener refreshListener) {
        // Takes the concrete TernFileContext rather than the interface. The same context and
        // listener pair should be passed to removeJavaFoldingProvider to stop the updates.
        ParserHostImpl.getInstance().registerJavaFoldingProvider(context, refreshListener);
    }

    /**
     * Stop listening for changes in Java files that should determine a update
     * of the folding structure for the given script file.
     */
    public static void removeJavaFoldingProvider(TernFileContext context,
            TernUIBridge.IFoldingRefreshListener refreshListener) {
        ParserHostImpl.getInstance().removeJavaFoldingProvider(context, refreshListener);
    }

    /**
     * Perform a search on a context for the given text and flags.
     */
    public static void search(ITernFileContext context, String pattern, int searchFor, boolean caseSensitive,
            int limitTo, AbstractTextSearchResult textResult) {
        // The matches are added to textResult rather than returned. searchFor and limitTo are
        // forwarded unchanged as plain int codes.
        ParserHostImpl.getInstance().search(context, pattern, searchFor, caseSensitive, limitTo, textResult);
    }

    /**
     * Determine if the brace / bracket at the given relOffset is closed or not.
     */
    public static Object isBraceClosed(String contents, int relOffset, int length) {
        // Works on raw contents rather than a file context, so it can be called without a script
        // file. The answer comes back as a plain Object, not a boolean.
        return ParserHostImpl.getInstance().isBraceClosed(contents, relOffset, length);
    }

}

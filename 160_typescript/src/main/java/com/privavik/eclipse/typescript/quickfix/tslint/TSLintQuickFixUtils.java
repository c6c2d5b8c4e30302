/*
 * Finds and edits the tslint.json that applies to a TypeScript file. The nearest config is found
 * by walking up folders, loaded as a WST JSON model, and searched for a pair under "rules". That
 * pair's text is then either cut out along with its separating comma, or rewritten so the rule
 * reads false. Each model from getJSONModel must be released in the same read or edit mode it was
 * taken in.
 */
package com.privavik.eclipse.typescript.quickfix.tslint;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.quickfix.QuickFixUtils;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.services.language.TextSpan;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.wst.json.core.document.IJSONModel;
import org.eclipse.wst.json.core.document.IJSONNode;
import org.eclipse.wst.json.core.document.IJSONObject;
import org.eclipse.wst.json.core.document.IJSONPair;
import org.eclipse.wst.sse.core.StructuredModelManager;

public class TSLintQuickFixUtils {

    private static final String TSLINT_JSON = "tslint.json";

    /**
     * Returns the tslint.json closest to tsfile, checking its own folder first and then each
     * parent below the workspace root. For src/app/a.ts it tries src/app, then src, then the
     * project. The result is null if tsfile is null or missing, or if no config is found.
     */
    public static IFile locateTSLintJsonFile( IFile tsfile ) {
        if ( tsfile != null && tsfile.exists() ) {
            IContainer container = tsfile.getParent();
            IFile result = null;
            // walk up the folder hierarchy until a tslint.json is found
            while ( container != null && !( container instanceof IWorkspaceRoot ) ) {
                if ( ( result = container.getFile( new Path( TSLINT_JSON ) ) ).exists() ) {
                    break;
                }
                // Cleared so that running out of folders returns null rather than the last handle,
                // which does not exist.
                result = null;
                container = container.getParent();
            }
            return result;
        }
        return null;
    }

    /**
     * Loads the structured JSON model through the WST model manager, for read or for edit; the
     * caller owns the result. Returns null when the file is null or missing, or when loading
     * fails, which is logged.
     */
    public static IJSONModel getJSONModel( IFile tsLintJsonFile, boolean forRead ) {
        if ( tsLintJsonFile != null && tsLintJsonFile.exists() ) {
            IJSONModel model = null;
            try {
                if ( forRead ) {
                    model = (IJSONModel) StructuredModelManager.getModelManager().getModelForRead( tsLintJsonFile );
                }
                else {
                    model = (IJSONModel) StructuredModelManager.getModelManager().getModelForEdit( tsLintJsonFile );
                }
            }
            catch ( IOException | CoreException e ) {
                TypeScriptPlugin.getDefault().log( e );
            }
            return model;
        }
        return null;
    }

    /**
     * Returns the pair named ruleName inside the top-level "rules" object. Gives null when the
     * root is not an object, "rules" is absent, its value is not an object, or the rule is absent.
     */
    public static IJSONPair locateRuleDefinition( IJSONModel model, String ruleName ) {
        IJSONNode root = model.getDocument().getFirstChild();
        // node type 0 is a JSON object
        if ( root.getNodeType() == 0 ) {
            IJSONPair pair = findObjectPair( (IJSONObject) root, "rules" );
            if ( pair == null ) {
                return null;
            }
            Object value = null;
            if ( pair instanceof IJSONPair ) {
                value = pair.getValue();
            }
            else if ( pair instanceof IJSONObject ) {
                value = ( (IJSONNode) pair ).getFirstChild();
            }
            if ( value instanceof IJSONObject ) {
                return findObjectPair( (IJSONObject) value, ruleName );
            }
        }
        return null;
    }

    /**
     * Walks the pairs of object in order and returns the first whose name equals key, or null.
     * With duplicate keys only the first is found, and key must not be null.
     */
    public static IJSONPair findObjectPair( IJSONObject object, String key ) {
        Object firstChild = object.getFirstChild();
        // if the first child is a value, rewind to the first pair of its owner
        if ( firstChild != null && !( firstChild instanceof IJSONPair ) && ( (IJSONNode) firstChild ).getOwnerPairNode() != null ) {
            firstChild = ( (IJSONNode) firstChild ).getOwnerPairNode();
            while ( ( (IJSONNode) firstChild ).getPreviousSibling() != null ) {
                firstChild = ( (IJSONNode) firstChild ).getPreviousSibling();
            }
        }
        while ( firstChild != null && ( !( firstChild instanceof IJSONPair ) || !key.equals( ( (IJSONPair) firstChild ).getName() ) ) ) {
            firstChild = ( (IJSONNode) firstChild ).getNextSibling();
        }
        return (IJSONPair) firstChild;
    }

    /**
     * Works out a span to delete that leaves the JSON well formed. If a comma follows the pair,
     * the pair, the comma and the whitespace up to the next member go. Otherwise a preceding comma
     * and the whitespace before it go. If there is no comma on either side, the pair is the only
     * member and everything between its brackets goes. Example: for {"a": 1, "b": 2} with the pair
     * at offsets 1 to 7, the comma at 7 is found and the result is offset 1, length 8, leaving
     * {"b": 2}.
     */
    public static Position calculateSelectionForRemoval( IDocument doc, IJSONPair pair ) throws BadLocationException {
        int start = pair.getStartOffset(), end = pair.getEndOffset();
        end = recalculateEndOffsetToMatchBrackets( doc, start, end );
        int nextChar = skipWhiteSpace( end - 1, doc, 1 );
        if ( doc.getChar( nextChar ) == ',' ) {
            end = skipWhiteSpace( nextChar, doc, 1 );
        }
        else {
            int prevChar = doc.getChar( start ) == ',' ? start : skipWhiteSpace( start, doc, -1 );
            if ( doc.getChar( prevChar ) == ',' ) {
                start = skipWhiteSpace( prevChar, doc, -1 ) + 1;
            }
            else {
                start = prevChar + 1;
                end = nextChar;
            }
        }
        return new Position( start, end - start );
    }

    /**
     * Reads from start and stops at endOffset only once every '[' or '{' opened on the way has
     * closed again, or at the document end. Returns the offset just past the last character read.
     * Brackets inside double-quoted strings are ignored. A quote after a backslash does not end a
     * string, but a line break does. A closing bracket with no matching opener is skipped.
     */
    private static int recalculateEndOffsetToMatchBrackets( IDocument doc, int start, int endOffset ) throws BadLocationException {
        Stack<Character> bracketsStack = new Stack<>();
        boolean inQuotes = false;
        int result = start;
        while ( ( result < endOffset || !bracketsStack.isEmpty() ) && result < doc.getLength() ) {
            char ch = doc.getChar( result );
            if ( inQuotes ) {
                switch ( ch ) {
                    case '"':
                        inQuotes = doc.getChar( result - 1 ) == '\\';
                        break;
                    case '\n':
                        inQuotes = false;
                        break;
                }
            }
            else {
                switch ( ch ) {
                    case '"':
                        inQuotes = true;
                        break;
                    case '[':
                    case '{':
                        bracketsStack.push( ch );
                        break;
                    case '}':
                        if ( !bracketsStack.empty() && bracketsStack.peek().charValue() == '{' ) {
                            bracketsStack.pop();
                        }
                        break;
                    case ']':
                        if ( !bracketsStack.empty() && bracketsStack.peek().charValue() == '[' ) {
                            bracketsStack.pop();
                        }
                        break;
                }
            }
            result++;
        }
        return result;
    }

    /**
     * Returns the first non-whitespace offset strictly after startPos (dir 1) or before it (dir
     * -1), so startPos itself is never returned. Going forward past the end clamps the result to
     * the document's last offset.
     */
    private static final int skipWhiteSpace( int startPos, IDocument doc, int dir ) throws BadLocationException {
        int pos = startPos + dir;
        while ( pos < doc.getLength() && Character.isWhitespace( doc.getChar( pos ) ) ) {
            pos += dir;
        }
        return pos >= doc.getLength() ? doc.getLength() - 1 : pos;
    }

    public static boolean disableRules( ITypeScriptProject project, String[] tslintFormattingRules ) {
        return disableRules( locateTSLintJsonFile( project.getConfigFile() ), tslintFormattingRules );
    }

    /**
     * Sets each listed rule that exists in tslintConfig to false behind one confirmation, and
     * returns true only when the changes were applied and saved. A missing config, a model that
     * fails to load, no change to make, a declined dialog or any exception all give false.
     */
    public static boolean disableRules( IFile tslintConfig, String[] tslintFormattingRules ) {
        if ( tslintConfig == null ) {
            return false;
        }
        IJSONModel model = TSLintQuickFixUtils.getJSONModel( tslintConfig, false );
        if ( model == null ) {
            return false;
        }
        try {
            QuickFixUtils.selectAndReveal( tslintConfig, 0, 0 );
            IDocument doc = model.getStructuredDocument();
            List<TextChange> changes = new ArrayList<>();
            List<String> disabledRules = new ArrayList<>();
            for ( String rule : tslintFormattingRules ) {
                IJSONPair ruleModel = TSLintQuickFixUtils.locateRuleDefinition( model, rule );
                if ( ruleModel != null ) {
                    disabledRules.add( rule );
                    disableRule( ruleModel, changes );
                }
            }
            StringBuilder rulesToDisable = new StringBuilder();
            // Sorted so the message reads, for indent, quotemark and eofline, "eofline, indent and
            // quotemark"; a single rule gets no separator.
            Collections.sort( disabledRules );
            for ( int i = 0; i < disabledRules.size(); i++ ) {
                if ( i > 0 ) {
                    if ( i + 1 == disabledRules.size() ) {
                        rulesToDisable.append( " and " );
                    }
                    else {
                        rulesToDisable.append( ", " );
                    }
                }
                rulesToDisable.append( disabledRules.get( i ) );
            }
            if ( !changes.isEmpty() ) {
                if ( MessageDialog.openQuestion( PlatformUIUtil.getActiveShell(), "Disable TSLint Formatting Rules",
                    MessageFormat.format( "Following rules will be disabled: {0}. Do you want to continue?", rulesToDisable ) ) ) {
                    IRegion lastRegion = QuickFixUtils.applyChanges( doc, changes );
                    QuickFixUtils.selectAndReveal( tslintConfig, lastRegion.getOffset(), lastRegion.getLength() );
                    model.save();
                    return true;
                }
            }
        }
        catch ( Exception e ) {
            TypeScriptPlugin.getDefault().log( e );
        }
        finally {
            // This also runs after return true, so the edit-mode model is released on every path.
            model.releaseFromEdit();
        }
        return false;
    }

    /**
     * Adds at most one change, starting from the first non-whitespace text after the pair's first
     * structured region. A leading true, bare or as the first array element, is replaced: [true,
     * "double"] becomes [false, "double"]. An array whose first element is not false gets false
     * inserted in front of it. Any other value, including false, is left as it is.
     */
    private static void disableRule( IJSONPair ruleModel, List<TextChange> changes ) throws BadLocationException {
        int nameEnd = ruleModel.getStartStructuredDocumentRegion().getEndOffset();
        IDocument doc = ruleModel.getModel().getStructuredDocument();
        int valueStart = skipWhiteSpace( nameEnd - 1, doc, 1 );
        boolean arrayMode = doc.getChar( valueStart ) == '[';
        if ( arrayMode ) {
            valueStart = skipWhiteSpace( valueStart, doc, 1 );
        }
        if ( doc.getLength() > valueStart + 4 && "true".equals( doc.get( valueStart, 4 ) ) ) {
            changes.add( new TextChange( new TextSpan( valueStart, 4 ), "false" ) );
        }
        else if ( arrayMode && ( doc.getLength() <= valueStart + 5 || !"false".equals( doc.get( valueStart, 5 ) ) ) ) {
            // insert "false," as the first array element, keeping the indentation of the line
            int line = doc.getLineOfOffset( valueStart ), lineStart = doc.getLineOffset( line );
            String lineDelim = doc.getLineDelimiter( Math.max( 0, line - 1 ) );
            if ( lineDelim == null ) {
                lineDelim = "\n";
            }
            String indent = doc.get( lineStart, valueStart - lineStart );
            // An element alone on its line gets "false," on its own line with the same indent
            // above it; otherwise "false, " is inserted inline.
            changes.add( new TextChange( new TextSpan( valueStart, 0 ), indent.trim().isEmpty() ? "false," + lineDelim + indent : "false, " ) );
        }
    }

}

/*
 * Wraps one TypeScript language-service completion entry as an Eclipse proposal. The constructor
 * precomputes the icon, the sort text, the name's pattern-match regions and a relevance score, and
 * RelevanceCompletionProposalsComparator sorts on the last two. apply either asks the language
 * service for edits (entries with a type) or writes the name over the typed prefix, then records
 * the caret that getSelection returns. Hover details are fetched once and cached.
 * getStyledDisplayString highlights the same regions that the relevance calculation may have
 * moved.
 */
package com.privavik.eclipse.typescript.contentassist;

import com.privavik.eclipse.typescript.Images;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.quickfix.QuickFixUtils;
import com.privavik.eclipse.typescript.services.language.CompletionEntry;
import com.privavik.eclipse.typescript.services.language.CompletionEntryDetails;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.services.language.TextSpan;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.HTMLTypeScriptPrinter;
import com.privavik.eclipse.typescript.text.HoverControlCreator;
import com.privavik.eclipse.code.ui.contentassist.PrefixMatcher;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class TypeScriptCompletionProposal
    implements ICompletionProposal, ICompletionProposalExtension3, ICompletionProposalExtension6,
    ICompletionProposalExtension5, IRelevanceCompletionProposal
{
    /**
     * Start of the text being completed, where replacement begins.
     */
    private int currentOffset;

    /**
     * Characters to replace from currentOffset. It starts as the typed length, and apply may grow
     * it to cover matching text after the caret.
     */
    private int replacementLength;

    private Image image;

    /**
     * Cached hover content: null until first requested, then the HTML, or an empty string when no
     * details came back.
     */
    private Object details;

    private String sortText;

    private FileLanguageService languageService;

    private CompletionEntry entry;

    /**
     * Caret after apply. It stays null when apply takes a path that doesn't set it, as in the
     * directory case.
     */
    private Point selection;

    /**
     * One region per typed pattern character, each expected to be one character wide.
     * calculateMatchingRelevance may move entries in place, which changes the highlighting.
     */
    private IRegion prefixRegions[];

    /**
     * Lower values sort earlier under the ascending comparator.
     */
    private int relevance;

    private ITextViewer viewer;

    /**
     * When false, getStyledDisplayString styles the name up to its first dot as a decoration.
     */
    private boolean tolerateDots;

    public TypeScriptCompletionProposal( CompletionEntry entry,
                                         int offset,
                                         int currentOffset,
                                         PrefixMatcher prefixMatcher,
                                         FileLanguageService languageService,
                                         ITextViewer viewer )
    {
        // Example: invoking completion at 15 on a prefix starting at 12 gives 3 characters to
        // replace.
        this.replacementLength = offset - currentOffset;
        this.image = Images.getImage( entry.getKind(), entry.getKindModifiers() );
        this.viewer = viewer;
        this.languageService = languageService;
        this.currentOffset = currentOffset;
        this.entry = entry;
        this.prefixRegions = prefixMatcher.getMatchRegions( entry.getName() );
        this.tolerateDots = prefixMatcher.isTolerateDots();
        this.sortText = entry.getSortText() != null ? entry.getSortText() : entry.getName();
        // Script elements, directories and external module names get fixed scores of 0, 10 and 20,
        // ignoring match quality. Other entries add the service's relevance to the match penalty.
        if( entry.getKind() == ScriptElementKind.SCRIPT_ELEMENT )
        {
            this.relevance = 0;
        }
        else if( entry.getKind() == ScriptElementKind.DIRECTORY )
        {
            this.relevance = 10;
        }
        else if( entry.getKind() == ScriptElementKind.EXTERNAL_MODULE_NAME )
        {
            this.relevance = 20;
        }
        else
        {
            this.relevance = entry.getRelevance()
                + calculateMatchingRelevance( prefixMatcher.getOriginalPattern() );
        }
    }

    /**
     * Returns a penalty, where higher means a worse match. Each character skipped between matches
     * costs 1, each skipped uppercase character 3 more, and each case mismatch 5. Example: pattern
     * "gE" matched in "getElement" at offsets 0 and 3 skips "et", which costs 2 with no case
     * penalty. The pattern needs at least as many characters as there are regions.
     */
    private int calculateMatchingRelevance( String pattern )
    {
        int res = 0;
        String name = entry.getName();

        for( int i = 0; i < prefixRegions.length; i++ )
        {
            boolean caseNotMatched = false;
            // A region of another width is only reported on stderr; scoring continues with its
            // offset.
            if( prefixRegions[i].getLength() != 1 )
            {
                System.err
                    .println( "TS Content assist: wrong region size for " + name );
            }
            // The matched name character is compared case-sensitively with the i-th pattern
            // character.
            if( name.charAt( prefixRegions[i].getOffset() ) != pattern.charAt( i ) )
            {
                caseNotMatched = true;
            }

            if( i < prefixRegions.length - 1 )
            {
                IRegion startRegion = prefixRegions[i];
                final int start = startRegion.getOffset() + 1;
                final int end = prefixRegions[i + 1].getOffset();
                res += end - start;
                char patternChar = pattern.charAt( i );
                // While the case is unmatched, the first skipped character that equals the pattern
                // character exactly becomes the new match. Region i moves there and the 5-point
                // penalty is dropped, but the gap cost added above still counts the full span.
                for( int j = start; j < end; j++ )
                {
                    char nameChar = name.charAt( j );
                    if( caseNotMatched && nameChar == patternChar )
                    {
                        caseNotMatched = false;
                        prefixRegions[i] = new Region( j, 1 );
                    }
                    else if( Character.isUpperCase( name.charAt( j ) ) )
                    {
                        res += 3;
                    }
                }
            }

            // The last region is never scanned past, so a case mismatch on the final pattern
            // character always costs 5.
            if( caseNotMatched )
            {
                res += 5;
            }

        }
        return res;
    }

    @Override
    public void apply( IDocument document )
    {

        // Entries with a type need edits computed by the language service; the rest insert their
        // name directly.
        if( entry.getType() != null )
        {
            List<TextChange> changes = languageService.getCompletionChanges( currentOffset,
                                                                             replacementLength,
                                                                             entry.getName(),
                                                                             entry.getType() );
            if( changes != null && !changes.isEmpty() )
            {
                // Appends an empty edit at the current caret unless some change already starts
                // there, so the caret offset is included in what QuickFixUtils.applyChanges
                // receives.
                int caretPosition = viewer.getSelectedRange().x;
                for( TextChange textChange : changes )
                {
                    if( textChange.getSpan().getStart() == caretPosition )
                    {
                        caretPosition = -1;
                        break;
                    }
                }
                if( caretPosition != -1 )
                {
                    changes.add( new TextChange( new TextSpan( caretPosition, 0 ), "" ) );
                }

                IRegion selection = QuickFixUtils.applyChanges( viewer.getDocument(), changes );
                if( selection != null )
                {
                    // The caret goes to the end of the region returned by applyChanges.
                    this.selection = new Point( selection.getOffset() + selection.getLength(), 0 );
                }
                return;
            }

            // Reached when the service returns null or no changes. It is only logged, so the
            // document and selection stay unchanged.
            TypeScriptPlugin.getDefault()
                .log( "Bridge did not provide text changes for completion of type "
                    + entry.getType() );
        }
        else
        {
            try
            {
                String replacement = entry.getName();
                if( entry.getKind() == ScriptElementKind.DIRECTORY )
                {
                    // A trailing slash lets the next path segment be completed straight away.
                    replacement += "/";
                }

                IDocument doc = viewer.getDocument();
                // Extends the replaced range over following characters that already match the
                // replacement, stopping at the document end. Example: with "fo" typed just before
                // an existing "o", the replacement "foo" makes the length go from 2 to 3, giving
                // "foo" rather than "fooo".
                while( currentOffset + replacementLength < doc.getLength()
                    && replacementLength < replacement.length()
                    && doc.getChar( currentOffset + replacementLength ) == replacement.charAt( replacementLength ) )
                {
                    replacementLength++;
                }
                doc.replace( currentOffset, replacementLength, replacement );

                if( entry.getKind() == ScriptElementKind.DIRECTORY )
                {
                    // need to run completion for the folder
                    viewer.setSelectedRange( currentOffset + replacement.length(), 0 );
                    ( (ITextOperationTarget) viewer ).doOperation( ISourceViewer.CONTENTASSIST_PROPOSALS );
                    // A null selection tells content assist not to move the caret that
                    // setSelectedRange already placed.
                    selection = null;
                }
                else
                {
                    // The caret goes right after the inserted name.
                    selection = new Point( currentOffset + replacement.length(), 0 );
                }

            }
            catch( BadLocationException e )
            {
                // should never happen
            }
        }
    }

    /**
     * Queries the service only on the first call. Caching "" when nothing comes back stops
     * repeated requests.
     */
    @Override
    public Object getAdditionalProposalInfo( IProgressMonitor monitor )
    {
        if( details == null )
        {
            CompletionEntryDetails dets = languageService.getCompletionEntryDetails( currentOffset,
                                                                                     entry.getName(),
                                                                                     entry.getKind()
                                                                                         .getValue() );
            if( dets != null )
            {
                details = HTMLTypeScriptPrinter.getCompletionEntryDetails( dets );
            }
            else
            {
                details = "";
            }
        }

        return details;
    }

    @Override
    public String getAdditionalProposalInfo()
    {
        // Hover text comes from the monitor-taking overload instead.
        return null;
    }

    @Override
    public IContextInformation getContextInformation()
    {
        return null;
    }

    @Override
    public String getDisplayString()
    {
        return entry.getName();
    }

    @Override
    public Image getImage()
    {
        return image;
    }

    @Override
    public Point getSelection( IDocument document )
    {
        return selection;
    }

    @Override
    public IInformationControlCreator getInformationControlCreator()
    {
        // A new creator on each call renders the HTML built by HTMLTypeScriptPrinter.
        return new HoverControlCreator();
    }

    @Override
    public int getPrefixCompletionStart( IDocument document, int completionOffset )
    {
        // Returning 0 with null text means no prefix completion.
        return 0;
    }

    @Override
    public CharSequence getPrefixCompletionText( IDocument document, int completionOffset )
    {
        return null;
    }

    @Override
    public StyledString getStyledDisplayString()
    {
        StyledString buff = new StyledString();
        final StyledString.Styler matchStyler = StyledString.COUNTER_STYLER;
        final StyledString.Styler packageInfo = StyledString.QUALIFIER_STYLER;

        String text = entry.getName();
        // When dots aren't tolerated, everything through the first dot is styled as a decoration,
        // and region highlighting continues after it.
        int ind = tolerateDots ? -1 : text.indexOf( '.' );
        if( ind >= 0 )
        {
            buff.append( text.substring( 0, ind + 1 ), StyledString.DECORATIONS_STYLER );
        }

        if( matchStyler != null )
        {
            int lastInd = ind + 1;
            // Unmatched runs stay plain and matched characters get the counter style. Example:
            // "getElement" with regions at 0 and 3 gives styled "g", plain "et", styled "E", plain
            // "lement".
            for( IRegion reg : prefixRegions )
            {
                if( lastInd < reg.getOffset() )
                {
                    buff.append( text.substring( lastInd, reg.getOffset() ) );
                }
                buff.append( text.substring( reg.getOffset(), reg.getOffset() + reg.getLength() ),
                             matchStyler );
                lastInd = reg.getOffset() + reg.getLength();
            }
            if( lastInd < text.length() )
            {
                buff.append( text.substring( lastInd ) );
            }
        }
        else
        {
            buff.append( text );
        }

        if( entry.getModuleName() != null )
        {
            // The module name is appended in qualifier style after a dash.
            buff.append( " - " + entry.getModuleName(), packageInfo );
        }

        return buff;
    }

    @Override
    public int getRelevance()
    {
        // Fixed in the constructor; apply doesn't change it.
        return relevance;
    }

    @Override
    public String getSortString()
    {
        // The entry's sort text, or its name when the service gave none.
        return sortText;
    }
}

/*
 * Builds HTML hover pages for TypeScript quick info, completion entry details and diagnostic
 * messages, and wraps each in a TypeScriptBrowserInformationControlInput. Each public builder
 * first calls startPage to add an optional icon and title, then appends its body, then calls
 * endPage, which puts the page prolog (theme colors plus stylesheet) at the front of the buffer
 * and closes the page. Display parts become escaped text with runs of name kinds in bold. Quick
 * fixes become "quickfix:<index>" links whose index is the proposal's position in the list handed
 * to the input. The stylesheet is read from the plugin bundle and cached once a load returns
 * non-null; colors and font are substituted into it on every call.
 */
package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.Images;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.quickfix.GenericTypeScriptQACompboundCompletion;
import com.privavik.eclipse.typescript.quickfix.IQuickFixCompletionProposalExt;
import com.privavik.eclipse.typescript.services.language.CompletionEntryDetails;
import com.privavik.eclipse.typescript.services.language.QuickInfo;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.SymbolDisplayPart;
import com.privavik.eclipse.typescript.services.language.SymbolDisplayPartKind;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class HTMLTypeScriptPrinter
{
    /**
     * No title is passed to startPage, so only the icon is emitted there; the display parts then
     * form the title, indented past the icon when one was found.
     */
    public static TypeScriptBrowserInformationControlInput getQuickInfo( QuickInfo quickInfo ) {
        StringBuffer info= new StringBuffer();
        URL imageURL= Images.getImageURL( quickInfo.getKind(), quickInfo.getKindModifiers() );
        
        startPage(info, null, imageURL );
        renderQuickInfoDisplayParts(info, quickInfo.getDisplayParts(), imageURL != null);
        
        String doc = quickInfo.getDocumentationText();
        if (! isEmpty(doc) )
          HTMLPrinter.addParagraph(info, doc );
        
        endPage(info);
        return new TypeScriptBrowserInformationControlInput( null, info.toString(), ( imageURL != null ? 20 : 0 ) );
    }


    /**
     * Builds the same page as getQuickInfo from a CompletionEntryDetails: icon from kind and
     * modifiers, display parts as title, then documentation.
     */
    public static TypeScriptBrowserInformationControlInput getCompletionEntryDetails( CompletionEntryDetails quickInfo ) {
        StringBuffer info= new StringBuffer();
        URL imageURL= Images.getImageURL( quickInfo.getKind(), quickInfo.getKindModifiers() );
        
        startPage(info, null, imageURL );
        renderQuickInfoDisplayParts(info, quickInfo.getDisplayParts(), imageURL != null);
        
        String doc = quickInfo.getDocumentationText();
        if (! isEmpty(doc) )
          HTMLPrinter.addParagraph(info, doc );
        
        endPage(info);
        return new TypeScriptBrowserInformationControlInput( null, info.toString(), ( imageURL != null ? 20 : 0 ) );
    }


    /**
     * Writes the parts inside one title div. The bold flag spans parts, so adjacent name parts
     * share a single <b> element that closes at the next plain part or at the end.
     */
    private static void renderQuickInfoDisplayParts(StringBuffer buf, List<SymbolDisplayPart> symbolDisplayParts, boolean hasImage)
    {
        startTitle( buf, hasImage );
        
        /*
         * Names are rendered bold and escaped, all other parts are
         * rendered as escaped plain text.
         */
        boolean bold = false;
        // True when the previous part was a SPACE or LINE_BREAK, so a repeated space (or one
        // opening a line) becomes an nbsp.
        boolean nextNbsp = false;
        for (SymbolDisplayPart part : symbolDisplayParts )
        {
            switch (part.getKind() )
            {
                case SPACE:
                    /*
                     * HTML whitespace is collapsed, so the only way to render
                     * whitespace is to also follow with an nbsp (except for the
                     * first nbsp).
                     */
                    if( nextNbsp )
                        buf.append("&nbsp;");
                    else
                        buf.append(" ");
                    break;
                case LINE_BREAK:
                    buf.append("<br/>");
                    break;
                // A "." is appended without closing bold, so a dotted name such as A.B stays one
                // bold run; any other punctuation falls through and closes bold.
                case PUNCTUATION:
                    if (part.getText().equals(".")) {
                        buf.append(part.getText());
                        break;
                    }
                    // fall through
                case TEXT:
                case OPERATOR:
                case STRING_LITERAL:
                case KEYWORD:
                // Any kind not listed below, including kinds added later, is treated as plain text
                // and ends a bold run.
                default:
                    if (bold) {
                        buf.append("</b>"); //$NON-NLS-1$
                        bold = false;
                    }
                    buf.append(StringEscapeUtils.escapeHtml4(part.getText()));
                    break;
                
                case ALIAS_NAME:
                case CLASS_NAME:
                case ENUM_MEMBER_NAME:
                case FUNCTION_NAME:
                case INTERFACE_NAME:
                case ENUM_NAME:
                case METHOD_NAME:
                case MODULE_NAME:
                case NAMESPACE_NAME:
                case TYPE_PARAMETER_NAME:
                case FIELD_NAME:
                case LABEL_NAME:
                case LOCAL_NAME:
                case PARAMETER_NAME:
                case PROPERTY_NAME:
                    // Opens <b> only when not already bold, keeping consecutive names in one
                    // element.
                    if (!bold) {
                        buf.append("<b>"); //$NON-NLS-1$
                        bold = true;
                    }
                    // Name text is escaped like every other kind of part.
                    buf.append(StringEscapeUtils.escapeHtml4(part.getText()));
                    break;
            }
            // Only a SPACE that follows a SPACE or LINE_BREAK becomes an nbsp. For example, three
            // spaces render as " &nbsp;&nbsp;" and keep their width.
            nextNbsp = part.getKind() == SymbolDisplayPartKind.LINE_BREAK || part.getKind() == SymbolDisplayPartKind.SPACE ;
        }
        // Closes a bold run left open when the last part was a name, so the title div holds
        // balanced tags.
        if( bold )
            buf.append("</b>");
        
        endTitle(buf);
    }


    /**
     * The message becomes the title, with any http/https URLs in it turned into links, and the
     * icon comes from the kind alone. When proposals are given, their list is handed to the input
     * so that the quickfix:<index> links can be resolved; otherwise the list stays null.
     */
    public static TypeScriptBrowserInformationControlInput getMessage( String message, ScriptElementKind image, ICompletionProposal[] quickAssistProposalsArr ) {
        StringBuffer info= new StringBuffer();
        URL imageURL= image != null ? Images.getImageURL( image, null ) : null;
        startPage(info, message, imageURL );
        List<ICompletionProposal> quickAssistProposals = null;
        if (quickAssistProposalsArr != null && quickAssistProposalsArr.length > 0) {
            // Copied into an ArrayList because addQuickFixes appends compound proposals, and the
            // fixed-size list from Arrays.asList would reject add.
            quickAssistProposals = new ArrayList<ICompletionProposal>(Arrays.asList(quickAssistProposalsArr));
            addQuickFixes(info, quickAssistProposals);
        }
        endPage(info);
        return new TypeScriptBrowserInformationControlInput( null, info.toString(), 20, quickAssistProposals );
    }


    private static void addQuickFixes(StringBuffer buffer, List<ICompletionProposal> quickAssistProposals) {
        if (quickAssistProposals == null || quickAssistProposals.isEmpty())
            return;

        buffer.append("<p>\n"); //$NON-NLS-1$
        // With several proposals, the header counts only those that are not
        // GenericTypeScriptQACompboundCompletion. For example, three proposals with one compound
        // give "2 quick fixes available:". A single proposal is always reported as 1 without that
        // check.
        if( quickAssistProposals.size() != 1 ) {
            int count = 0;
            for (ICompletionProposal proposal : quickAssistProposals ){
                if( ! ( proposal instanceof GenericTypeScriptQACompboundCompletion) )
                    count++;
            }
            buffer.append(count);
            buffer.append(" quick fixes available:"); //$NON-NLS-1$
        } else {
            buffer.append("1 quick fix available:");
        }
        buffer.append("<br/>\n"); //$NON-NLS-1$
        
        // Size is taken before the loop so that compound proposals appended during it are not
        // visited again. For example, with two proposals where the first yields a compound one,
        // the compound lands at index 2 and is printed right after the first as quickfix:2.
        int size= quickAssistProposals.size();
        for (int i= 0; i < size; i++) {
        	ICompletionProposal proposal = quickAssistProposals.get(i);
        	printProposal(buffer, proposal, i);
        	
        	if( proposal instanceof IQuickFixCompletionProposalExt  ) {
        		proposal = ((IQuickFixCompletionProposalExt)proposal).createCompboundCompletionProposal();
        		if( proposal != null ) {
        			// Five nbsp indent the compound proposal under the proposal it came from.
        			buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        			quickAssistProposals.add(proposal);
        			printProposal(buffer, proposal, quickAssistProposals.size()-1);
        		}
            }
        }
    }


	/**
	 * Only IQuickFixCompletionProposalExt proposals get an inline icon and their hover link text.
	 * Others use the escaped display string, and the link target carries the index i.
	 */
	private static void printProposal(StringBuffer buffer, ICompletionProposal proposal, int i) {
        if( proposal instanceof IQuickFixCompletionProposalExt)
            insertImage(buffer, ((IQuickFixCompletionProposalExt)proposal).getImageUrl(), "", false);

        buffer.append("<a href='"); //$NON-NLS-1$
        buffer.append("quickfix:"); //$NON-NLS-1$
        buffer.append(i);
        buffer.append("'>"); //$NON-NLS-1$
        if( proposal instanceof IQuickFixCompletionProposalExt)
            buffer.append(StringEscapeUtils.escapeHtml4(((IQuickFixCompletionProposalExt)proposal).getHoverLinkText()));
        else
            buffer.append(StringEscapeUtils.escapeHtml4(proposal.getDisplayString()));
        buffer.append("</a><br/>\n"); //$NON-NLS-1$
	}


    /**
     * The prolog is inserted at offset 0, so this must run after all content is appended; the
     * colors come from the current workbench theme.
     */
    public static void endPage( StringBuffer buffer )
    {
        ITheme theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
        ColorRegistry colorRegistry = theme.getColorRegistry();
        HTMLPrinter.insertPageProlog(buffer, 0, colorRegistry.get("content_assist_proposals_foreground").getRGB(), colorRegistry.get("content_assist_proposals_background").getRGB(), getStyleSheet());
        HTMLPrinter.addPageEpilog(buffer);
    }
    
    /**
     * Emits nothing when both the title and the image URL are empty. Otherwise the icon is
     * positioned absolutely at the top left and the title div is indented to clear it.
     */
    public static void startPage( StringBuffer buf, String title, URL imageURL )
    {
        boolean hasTitle = !isEmpty( title );
        String imageSrcPath= imageURL != null ? imageURL.toExternalForm() : null;
        if( hasTitle || !isEmpty( imageSrcPath ) )
        {
            insertImage( buf, imageSrcPath, "", true );
            if( hasTitle )
            {
            	startTitle( buf, imageSrcPath != null );
                buf.append( addHyperLinks( title ) );
                endTitle( buf );
            }
        }
    }
    
    private static String addHyperLinks( String title ) {
        // Wraps each match in an anchor whose href and text are the whole match ($0); the rest of
        // the title is inserted as given.
        return title.replaceAll( "http(s?):\\/\\/(www\\.)?[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)", "<a href='$0'>$0</a>" );
	}


	/**
	 * Does nothing for a null URL. Otherwise it writes a 16x16 icon three times under conditional
	 * comments: an AlphaImageLoader span for IE 5.5 to 6, an img for non-IE browsers and an img
	 * for IE 7 and later, so each browser shows one copy.
	 */
	private static void insertImage( StringBuffer buf, String imageUrl, String tooltip, boolean moveToTop) {
        if (imageUrl != null) {
        	int imageWidth = 16;
        	int imageHeight = 16;
            StringBuilder imageStyle= new StringBuilder();
            if( moveToTop ) {
                imageStyle.append("border:none; position: absolute; " ); //$NON-NLS-1$
                imageStyle.append("width: ").append(imageWidth).append("px; " ); //$NON-NLS-1$ //$NON-NLS-2$
                imageStyle.append("height: ").append(imageHeight).append("px; " ); //$NON-NLS-1$ //$NON-NLS-2$
                imageStyle.append("left: ").append(0).append("px; "); //$NON-NLS-1$ //$NON-NLS-2$
                imageStyle.append("top: ").append(1).append("px; ");  //$NON-NLS-1$//$NON-NLS-2$
            } else {
                imageStyle.append("border:none; " ); //$NON-NLS-1$
                imageStyle.append("width: ").append(imageWidth).append("px; " ); //$NON-NLS-1$ //$NON-NLS-2$
                imageStyle.append("height: ").append(imageHeight).append("px; " ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            buf.append("<!--[if lte IE 6]><![if gte IE 5.5]>\n"); //$NON-NLS-1$
            // The tooltip argument is rewritten into an alt attribute that is shared by all three
            // variants.
            tooltip= new StringBuilder("alt='").append(tooltip).append("' ").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            buf.append("<span ").append(tooltip).append("style=\"").append(imageStyle).append("filter:progid:DXImageTransform.Microsoft.AlphaImageLoader(src='").append(imageUrl).append("')\"></span>\n"); //$NON-NLS-1$ //$NON-NLS-2$
            buf.append("<![endif]><![endif]-->\n"); //$NON-NLS-1$

            buf.append("<!--[if !IE]>-->\n"); //$NON-NLS-1$
            buf.append("<img ").append(tooltip).append("style='").append(imageStyle).append("' src='").append(imageUrl).append("'/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
            buf.append("<!--<![endif]-->\n"); //$NON-NLS-1$
            
            buf.append("<!--[if gte IE 7]>\n"); //$NON-NLS-1$
            buf.append("<img ").append(tooltip).append("style='").append(imageStyle).append("' src='").append(imageUrl).append("'/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
            buf.append("<![endif]-->\n"); //$NON-NLS-1$
        }
    }
    
    /**
     * The 20px left margin leaves room for the 16px absolutely positioned icon that startPage
     * places at left 0.
     */
    public static void startTitle(StringBuffer buf, boolean imageAdded) {
        if( imageAdded )
            buf.append("<div style='margin-left: 20px; margin-top: 2px;'>"); //$NON-NLS-1$
        else
            buf.append("<div style='margin-left: 2px; margin-top: 2px;'>"); //$NON-NLS-1$    
        
    }
    
    public static void endTitle(StringBuffer buf) {
        buf.append("</div>"); //$NON-NLS-1$
    }


    private static String fgStyleSheet;
    /**
     * A null result from loadStyleSheet, when the bundle has no such entry, is not cached, so the
     * bundle is queried again on the next call.
     */
    private static String getStyleSheet() {
        if (fgStyleSheet == null) {

            fgStyleSheet= loadStyleSheet("/css/hover.css"); //$NON-NLS-1$
        }
        String css= fgStyleSheet;
        if (css != null) {
            FontData fontData= JFaceResources.getFontRegistry().getFontData( "org.eclipse.jface.dialogfont" )[0]; //$NON-NLS-1$
            RGB rgb = JFaceResources.getColorRegistry().getRGB( "CONTENT_ASSIST_BACKGROUND_COLOR" );
            // Shifts brightness by 0.1 toward the middle so code blocks contrast with the content
            // assist background: a value of 0.9 becomes 0.8 and 0.3 becomes 0.4.
            float[] hsb = rgb.getHSB();
            if( hsb[2] > 0.5 )
                hsb[2] -= 0.1F;
            else
                hsb[2] += 0.1F;
            rgb = new RGB( hsb[0], hsb[1], hsb[2] );
            css= HTMLPrinter.convertTopLevelFont( css, fontData );
            // HYPERLINK_COLOR_HOVER must be replaced before HYPERLINK_COLOR, because the shorter
            // placeholder is a prefix of the longer and would otherwise corrupt it.
            css= css.replace( "HYPERLINK_COLOR_HOVER", toHexColor( JFaceResources.getColorRegistry().getRGB( "ACTIVE_HYPERLINK_COLOR" ) ) )
                    .replace( "HYPERLINK_COLOR", toHexColor( JFaceResources.getColorRegistry().getRGB( "HYPERLINK_COLOR" ) ) )
                    .replace( "CODE_BACKGROUND_COLOR", toHexColor( rgb ) )
                    .replace( "CODE_COLOR", toHexColor( JFaceResources.getColorRegistry().getRGB( "CONTENT_ASSIST_FOREGROUND_COLOR" ) ) );
        }
        return css;
    }


    /**
     * Returns null when the bundle has no such entry. On an IOException it logs the error and
     * returns an empty string, which getStyleSheet caches because it is non-null.
     */
    private static String loadStyleSheet( String styleSheetName )
    {
        Bundle bundle= Platform.getBundle( "com.privavik.eclipse.typescript" ); //$NON-NLS-1$
        URL styleSheetURL= bundle.getEntry( styleSheetName );
        if( styleSheetURL == null )
            return null;
    
        BufferedReader reader= null;
        try
        {
            // Reads with the platform default charset and rejoins the lines with '\n' before the
            // dialog font is applied.
            reader= new BufferedReader( new InputStreamReader( styleSheetURL.openStream() ) );
            StringBuffer buffer= new StringBuffer( 1500 );
            String line= reader.readLine();
            while( line != null )
            {
                buffer.append( line );
                buffer.append( '\n' );
                line= reader.readLine();
            }
            FontData fontData= JFaceResources.getFontRegistry().getFontData( "org.eclipse.jface.dialogfont" )[0]; //$NON-NLS-1$
            return HTMLPrinter.convertTopLevelFont( buffer.toString(), fontData );
        }
        catch( IOException ex )
        {
            TypeScriptPlugin.getDefault().log( ex );
            return ""; //$NON-NLS-1$
        }
        finally
        {
            try
            {
                if( reader != null )
                    reader.close();
            }
            catch( IOException e )
            {
                /*
                 * Ignore exception as there is not much to do if
                 * the stream cannot be closed.
                 */
            }
        }
    }

    private static CharSequence toHexColor( RGB rgb )
    {
        // Formats each channel as two lowercase hex digits, e.g. RGB(255, 128, 0) gives "#ff8000".
        return String.format( "#%02x%02x%02x", rgb.red, rgb.green, rgb.blue ); //$NON-NLS-1$
    }

    /**
     * Treats null and zero-length text alike, so a missing title or image path adds nothing.
     */
    private static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}

/*
 * render rewrites the message in place: chars holds the text and style holds one Style per
 * character; remove deletes a markup character by shifting both arrays left, and length tracks how
 * many slots are still valid. Once the markup is stripped, runs of neighbouring characters with
 * equal Style become StyleRanges, and the text and ranges are set on the target together. The
 * buffers are rebuilt on every render call, while the link color is made once per instance and
 * reused.
 */
package com.privavik.eclipse.code.ui.format;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;
import com.privavik.eclipse.code.ui.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Turns a small markdown subset into plain text plus SWT style ranges. It handles *bold*,
 * _italic_, `code`, <link> and <link|label>, and decodes &lt; and &gt;.
 */
public class FormatDialogMarkdownToStyledText {

    private StyledText target;
    private char[] chars;
    private Style[] style;
    /**
     * Count of valid entries in chars and style; remove shrinks it while the arrays keep their
     * original size.
     */
    private int length;
    /**
     * Filled by getLinkColor the first time a link range needs it.
     */
    private Color linkColor;

    /**
     * Per-character formatting flags; equals decides where one StyleRange ends and the next
     * begins.
     */
    protected class Style {
        boolean bold = false;
        boolean italics = false;
        boolean code = false;
        String link = null;

        public Style() {
        }

        @Override
        public boolean equals( Object obj ) {
            Style o = ( Style )obj;
            if( o.bold == bold && o.italics == italics && o.code == code 
                    && ( link == null && o.link == null
                            || link != null && link.equals( o.link ) ) )
            {
                return true;
            }
            return false;
        }
    }

    public FormatDialogMarkdownToStyledText(StyledText target) {
        this.target = target;
    }

    public void render( String message ) {
        // setup our buffers
        chars = message.toCharArray();
        // Each character gets its own Style object; remove moves the reference with the character,
        // so flags set on a character follow it as earlier markup is deleted.
        style = new Style[ chars.length ];
        for( int i = 0; i < style.length; i++ ) {
            style[ i ] = new Style();
        }
        length = chars.length;

        // iterate over the text looking for markdown characters
        int i = 0;
        while( i < length ) {
            switch( chars[ i ] )
            {
                case '&':
                    // "&lt;" becomes '<' and i then moves past it, so a decoded '<' never starts a
                    // link.
                    if( i + 3 < length && chars[ i + 2 ] == 't' && chars[ i + 3 ] == ';' ) {
                        if( chars[ i + 1 ] == 'l' ) {
                            chars[ i ] = '<';
                            remove( i + 1 );
                            remove( i + 1 );
                            remove( i + 1 );
                        }
                        else if( chars[ i + 1 ] == 'g' ) {
                            chars[ i ] = '>';
                            remove( i + 1 );
                            remove( i + 1 );
                            remove( i + 1 );
                        }
                    }
                    break;
                case '*':
                    // Example "a *b* c": i=2, j=4; removing index 2 and then index 3 leaves "a b
                    // c", and index 2 turns bold. The continue skips i++, so the first enclosed
                    // character is examined again and nested markup such as *_x_* is still
                    // handled. A doubled "**" loses one star and the other is stepped over and
                    // kept as text; a star with no partner stays.
                    int j = find( i, '*' );
                    if( i + 1 == j ) {
                        remove( i );
                    }
                    else if( j >= 0 ) {
                        remove( i );
                        remove( j - 1 );
                        for( int x = i; x < j - 1; x++ ) {
                            style[ x ].bold = true;
                        }
                        continue;
                    }
                    break;
                case '_':
                    j = find( i, '_' );
                    if( i + 1 == j ) {
                        remove( i );
                    }
                    else if( j >= 0 ) {
                        remove( i );
                        remove( j - 1 );
                        for( int x = i; x < j - 1; x++ ) {
                            style[ x ].italics = true;
                        }
                        continue;
                    }
                    break;
                case '`':
                    j = find( i, '`' );
                    if( i + 1 == j ) {
                        remove( i );
                    }
                    else if( j >= 0 ) {
                        remove( i );
                        remove( j - 1 );
                        for( int x = i; x < j - 1; x++ ) {
                            style[ x ].code = true;
                        }
                        continue;
                    }
                    break;
                case '<':
                    j = find( i, '>' );
                    if( j >= 0 ) {
                        remove( i );
                        remove( j - 1 );
                        String link;
                        int k = find( i, '|' );
                        if( k > 0 && k < j - 1 ) {
                            link = new String( chars, i, k - i );
                        }
                        else {
                            link = new String( chars, i, j - i - 1 );
                        }
                        if( link.startsWith( "http" ) || link.startsWith( ".;" ) ) {
                            for( int x = i; x < j - 1; x++ ) {
                                style[ x ].link = link.startsWith( "http" )
                                        ? link
                                        : link.substring( 2 );
                            }
                        }
                        if( k > 0 && k < j - 1 ) {
                            for( int x = 0; x < ( k - i + 1 ); x++ ) {
                                remove( i );
                            }
                        }
                        else if( link.startsWith( "http" ) ) {
                            // With no label and an http target, i jumps just past the shown URL so
                            // characters such as _ or * inside it are not read as markup; the
                            // other cases rescan from i.
                            i = j - 1;
                        }
                        continue;
                    }
                    break;
            }
            i++;
        }

        // convert buffer to an output string and style ranges
        String result = new String( chars, 0, length );
        // Example: "a b" with only b bold gives a plain range at start 0 with length 2 and a bold
        // range at start 2 with length 1.
        List<StyleRange> ranges = new ArrayList<StyleRange>();
        StyleRange range = null;
        for( int i1 = 0; i1 < length; i1++ ) {
            if( range != null && style[ i1 ].equals( style[ i1 - 1 ] ) ) {
                range.length++;
            }
            else {
                range = new StyleRange();
                ranges.add( range );
                range.start = i1;
                range.length = 1;
                if( style[ i1 ].link != null ) {
                    range.underline = true;
                    range.underlineStyle = SWT.UNDERLINE_LINK;
                    range.data = style[ i1 ].link;
                    range.foreground = getLinkColor();
                }
                if( style[ i1 ].bold ) {
                    range.fontStyle |= SWT.BOLD;
                }
                if( style[ i1 ].italics ) {
                    range.fontStyle |= SWT.ITALIC;
                }
                // The code color is set after the link color, so text that is both code and link
                // keeps the underline but shows the code color.
                if( style[ i1 ].code ) {
                    range.font = JFaceResources.getTextFont();
                    if(PlatformUIUtil.isEclipseDarkTheme()) {
                        range.foreground = EclipseThemeColors.getTextColor();
                    }else {
                        range.foreground = target.getDisplay().getSystemColor( SWT.COLOR_INFO_FOREGROUND );
                    }
                }
            }
        }

        // display the message and styles
        target.setText( result );
        target.setStyleRanges( ranges.toArray( new StyleRange[ ranges.size() ] ) );
    }

    /**
     * A dev-style link color from the theme, when there is one, wins over the Eclipse hyperlink
     * color; the first result is kept for later calls.
     */
    private Color getLinkColor() {
        if( linkColor != null ) {
            return linkColor;
        }

        RGB color = ThemeUtil.getInstance().getLinkColorFromDevStyle();
        if( color != null ) {
            linkColor = new Color( target.getDisplay(), color );
        }
        else {
            linkColor = EclipseThemeColors.getHyperLinkColor();
        }

        return linkColor;
    }

    /**
     * Deletes chars[starting] by shifting later entries left one slot; length drops first, so the
     * loop copies up to the old last index and the final slot keeps a stale copy outside the valid
     * range.
     */
    private void remove( int starting ) {
        length--;
        for( int i = starting; i < length; i++ ) {
            chars[ i ] = chars[ i + 1 ];
            style[ i ] = style[ i + 1 ];
        }
    }

    /**
     * Searches strictly after before and within length; returns -1 when c is absent, which callers
     * test with j >= 0.
     */
    private int find( int before, char c ) {
        for( int j = before + 1; j < length; j++ ) {
            if( chars[ j ] == c ) {
                return j;
            }
        }
        return -1;
    }
}

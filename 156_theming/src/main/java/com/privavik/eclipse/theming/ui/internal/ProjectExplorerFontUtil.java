/*
 * Overrides the font size of tree cells inside known explorer views when the theming configuration
 * asks for it. updateCellFont is the entry point: it lazily creates one listener instance, checks
 * the cell's tree against a per-tree cache of view membership, and swaps the cell font for a
 * resized copy cached per original font. A font size change notification empties the font cache,
 * so later cells get fonts at the new size.
 */
package com.privavik.eclipse.theming.ui.internal;

import com.privavik.eclipse.theming.core.services.IExplorerFontListener;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

public class ProjectExplorerFontUtil implements IExplorerFontListener {
    /**
     * Keys are the cells' original fonts; weak keys let an entry go once its original font is no
     * longer referenced.
     */
    private static Map<Font, Font> fonts = new WeakHashMap<>();
    private static Map<Tree, Boolean> cacheedTrees = new WeakHashMap<>();
    private static ProjectExplorerFontUtil instance;

    private ProjectExplorerFontUtil() {
        ThemingConfigurationService.getInstance().addExplorerFontListener( this );
    }
    
    /**
     * Entries are CSS ids of view containers, written with hyphens in place of dots.
     */
    public static List<String> EXPLORER_VIEWS = new ArrayList<String>();
    static {
        EXPLORER_VIEWS.add( "org-eclipse-jdt-ui-PackageExplorer" );
        EXPLORER_VIEWS.add( "org-eclipse-jdt-ui-ProjectsView" );
        EXPLORER_VIEWS.add( "org-eclipse-egit-ui-RepositoriesView" );
        EXPLORER_VIEWS.add( "org-eclipse-cdt-ui-CView" );
        EXPLORER_VIEWS.add( "com-privavik-eclipse-meexplorer-MENavigator" );
        EXPLORER_VIEWS.add( "org-eclipse-ui-navigator-ProjectExplorer" );
    }

    public static void updateCellFont( ViewerCell cell ) {
        
        // The first call creates the instance, whose constructor registers it for font size
        // changes.
        if( instance == null ) {
            instance = new ProjectExplorerFontUtil();
        }
        
        Font font = cell.getFont();
        if( font == null ) return;
        if( ThemingConfigurationService.getInstance().overridePEFontSize() && isExplorerView( cell ) ) {

            Font ovFont = fonts.get( font );
            if( ovFont != null ) {
                cell.setFont( ovFont );
                return;
            }

            FontData[] fontData = font.getFontData();
            // Only the first FontData is used: its name and style are kept, and the height becomes
            // the configured size.
            FontData newFomtdata = new FontData( fontData[0].getName(), ThemingConfigurationService.getInstance().getPEFontSize(),
                    fontData[0].getStyle() );
            ovFont = new Font( font.getDevice(), newFomtdata );
            fonts.put( font, ovFont );
            cell.setFont( ovFont );
        } 
    }

    private static boolean isExplorerView( ViewerCell cell ) {
        if( cell == null || cell.getControl() == null || !( cell.getControl() instanceof Tree ) ) {
            return false;
        }
        Tree tree = (Tree) cell.getControl();
        
        Boolean isExplorer = cacheedTrees.get( tree );
        if( isExplorer != null ) {
            return isExplorer;
        }
        Control c = tree.getParent();

        // The search starts at the tree's grandparent and climbs to the top, matching the first
        // ancestor whose CSS id is in EXPLORER_VIEWS; the answer is cached for the tree either
        // way.
        while( c != null ) {
            c = c.getParent();
            if( c == null )
                break;
            String id = (String) c.getData( "org.eclipse.e4.ui.css.id" );
            if( id != null && EXPLORER_VIEWS.contains( id ) ) {
                cacheedTrees.put( tree, true );
                return true;
            }
        }
        cacheedTrees.put( tree, false );
        return false;
    }

    public static void clearFonts() {
        fonts = new WeakHashMap<>();
    }

    @Override
    public void fontSizeChanged() {
        clearFonts();
    }

}

/*
 * Renders NavigationBarItem elements in JFace viewers as their text, followed by a
 * decoration-styled type when one exists, plus an icon chosen from kind and modifiers. update
 * builds the styled cell label, while getText and getImage answer plain label requests through the
 * same icon lookup.
 */
package com.privavik.eclipse.typescript.navigate;

import com.privavik.eclipse.typescript.Images;
import com.privavik.eclipse.typescript.services.language.NavigationBarItem;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public final class NavigationBarItemLabelProvider extends StyledCellLabelProvider
        implements ILabelProvider {

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        if (element instanceof NavigationBarItem) {
            NavigationBarItem item = (NavigationBarItem) element;
            StyledString buff = new StyledString(item.getText());
            String type = item.getType();
            if (type != null) {
                // Colorize type
                buff.append(" : ", StyledString.DECORATIONS_STYLER);
                buff.append(type, StyledString.DECORATIONS_STYLER);
            }
            cell.setText(buff.getString());
            cell.setImage(getImage(item));
            // The style ranges are offsets into buff, which match the text set above because both
            // come from the same buffer.
            cell.setStyleRanges(buff.getStyleRanges());
        } else {
            super.update(cell);
        }
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof NavigationBarItem) {
            return getImage((NavigationBarItem) element);
        }
        // Elements that are not navigation items get no icon.
        return null;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof NavigationBarItem) {
            return ((NavigationBarItem) element).getText();
        }
        return element.toString();
    }

    private Image getImage(NavigationBarItem item) {
        ScriptElementKind kind = item.getKind();
        List<ScriptElementKindModifier> kindModifiers = item.getKindModifiers();
        // Both kind and modifiers feed the lookup, so two items of one kind can get different
        // decorated icons.
        return Images.getDecoratedImage(kind, kindModifiers);
    }
}

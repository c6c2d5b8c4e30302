/*
 * Renders NavigateToItem search results as styled labels and decorated icons. getText flattens
 * getStyledText, and getImage picks an icon from the item's kind plus its modifiers. With details
 * off, the label shows container.name, the file name and the project. With details on, it adds
 * kind words and the workspace-relative path.
 */
package com.privavik.eclipse.typescript.navigate;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.Images;
import com.privavik.eclipse.typescript.services.language.NavigateToItem;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * {@link NavigateToItem} label provider.
 * 
 */
public final class NavigateToItemLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider,ILabelProvider {

	/**
	 * Chooses between the verbose details layout and the compact list layout; it is fixed at
	 * construction.
	 */
	boolean details;
	
	public NavigateToItemLabelProvider(boolean details){
		this.details=details;
	}
	
	@Override
	public Image getImage(Object element) {
		if (element instanceof NavigateToItem) {
			return getImage((NavigateToItem) element);
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}

	private Image getImage(NavigateToItem item) {
		ScriptElementKind kind = item.getKind();		
		List<ScriptElementKindModifier> kindModifiers = item.getKindModifiers();
		return Images.getDecoratedImage(kind, kindModifiers);
	}

	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof NavigateToItem) {
			NavigateToItem item = (NavigateToItem) element;
			StyledString buff = new StyledString();
			// A non-empty container name prefixes the name as a qualifier. For example, container
			// Foo, name bar, list mode, and file a.ts in project p give "Foo.bar - a.ts (p)". With
			// no container, details mode shows the item's own kind instead.
			if ( item.getContainerName()!=null && !item.getContainerName().isEmpty() ) {
				if(this.details && item.getContainerKind()!=null) {
					buff.append(item.getContainerKind().getValue(),StyledString.QUALIFIER_STYLER);
					buff.append(' ');
				}
				buff.append(item.getContainerName(), StyledString.QUALIFIER_STYLER);
				buff.append('.', StyledString.QUALIFIER_STYLER);
			} else if (this.details) {
				buff.append(item.getKind().getValue(),StyledString.QUALIFIER_STYLER);
				buff.append(' ');
			}
			buff.append(item.getName());
			if (this.details){
				try{
					IFile file=EclipseResources.getFile((((NavigateToItem)element).getFileName()));
					buff.append(" - " + file.getFullPath().makeRelative().toString(), StyledString.COUNTER_STYLER);
				} catch (IllegalArgumentException e){
					buff.append(" - " + ((NavigateToItem)element).getFileName(), StyledString.COUNTER_STYLER);
				}
			} else {
				try {
					IFile file=EclipseResources.getFile((((NavigateToItem)element).getFileName()));
					buff.append(" - " + file.getName(), StyledString.COUNTER_STYLER);
					buff.append(" (" + file.getProject().getName() + ")", StyledString.DECORATIONS_STYLER);
				} catch (IllegalArgumentException e) {
					buff.append(" - " + ((NavigateToItem)element).getFileName(), StyledString.COUNTER_STYLER);
					// In list mode, such unmapped files are labelled as standard library in place
					// of a project name.
					buff.append(" (standard library)", StyledString.DECORATIONS_STYLER);
				}
			}
			return buff;
		}
		// Anything that is not a NavigateToItem shows its toString, and null shows an empty label.
		return new StyledString(element != null ? element.toString() : "");
	}

}

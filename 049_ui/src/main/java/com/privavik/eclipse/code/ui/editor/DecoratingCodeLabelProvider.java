/*
 * Supplies text and icons for tree elements that mix outline items, java.io.File objects and
 * workspace resources. Outline items use their symbol-kind image and the first line of their
 * label. File icons come from the workbench editor registry keyed by extension and are cached per
 * extension until dispose frees them. Any other element's image is delegated to the wrapped
 * WorkbenchLabelProvider.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.ui.outline.SymbolKind;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class DecoratingCodeLabelProvider extends LabelProvider {

	private WorkbenchLabelProvider fLabelProvider;
	private Map<String, Image> cachedImages= new HashMap<>();
	private IEditorRegistry registry;
	
	public DecoratingCodeLabelProvider(WorkbenchLabelProvider workbenchLabelProvider) {
		fLabelProvider= workbenchLabelProvider;
		registry= PlatformUI.getWorkbench().getEditorRegistry();
	}
	
	@Override
	public Image getImage(Object element) {	
		if (element instanceof OutlineItem) {
			return SymbolKind.byKind(((OutlineItem) element).getType()).getImage();
		}
		
		if (element instanceof File)
			return createImage((File) element);
			
		return fLabelProvider.getImage(element);	
	}

	private Image createImage(File element) {
		int pos= element.getName().lastIndexOf('.');
		// "app.js" gives ".js" and "a.b.c" gives ".c"; "Makefile" (index -1) and ".gitignore"
		// (index 0) both fall back to ".noext".
		String extension= pos <= 0 ? ".noext" : element.getName().substring(pos); //$NON-NLS-1$
		Image image= cachedImages.get(extension);
		if (image == null) {
			// no cached image
			image= registry.getImageDescriptor("unimportantname" + extension).createImage(); //$NON-NLS-1$
			cachedImages.put(extension, image);
		}
		return image;
	}
	

	@Override
	public void dispose() {
		// Only the images created by this provider are disposed; the wrapped workbench provider is
		// not disposed here.
		for (Image image : cachedImages.values())
			image.dispose();
		cachedImages.clear();
		super.dispose();
	}

	@Override
	public String getText(Object element) {
		if (element instanceof OutlineItem) {
			// Multi-line labels are cut to their first line, so "foo(a,\n b)" shows as "foo(a,".
			String text= ((OutlineItem) element).getLabel().trim();
			if (text.indexOf('\n') != -1)
				text= text.substring(0, text.indexOf('\n')).trim();
			 return text;
		}

		if (element instanceof IFile)
			return ((IFile)element).getName();
		if (element instanceof IFolder)
			return ((IFolder)element).getName();
		if (element instanceof IProject)
			return ((IProject)element).getName();
		if (element instanceof File)
			return ((File)element).getName();
		// Arrays of outline items get no text.
		if (element instanceof OutlineItem[])
			return null;
		return element.toString();
	}

}

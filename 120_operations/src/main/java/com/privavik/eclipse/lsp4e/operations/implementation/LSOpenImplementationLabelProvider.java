/*
 * Labels and icons for implementation locations. Text and image come from extra properties
 * attached to each Location: enclosing type name, its symbol kind and package. When no enclosing
 * type is given, the label falls back to the workspace file's name and its folder path, or to the
 * raw URI. The icon likewise falls back to the file's workbench image and then to the shared file
 * image.
 */
package com.privavik.eclipse.lsp4e.operations.implementation;

import com.privavik.eclipse.lsp4j.Contexts;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4e.ui.LSPImages;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.SymbolKind;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * {@link LabelProvider} for {@link Location}.
 *
 */
final class LSOpenImplementationLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public String getText(Object element) {
		// Plain text is the styled label with its styling removed.
		return getStyledText(element).getString();
	}
	
	@Override
	public StyledString getStyledText(Object element) {
		if(element instanceof Location) {
			StyledString styledString = new StyledString();
			Location location = (Location)element;
			// Once an enclosing type is present, the file-based label is never used, even when the
			// package is missing.
			String enclosingType = getEnclosingType(location);
			if(enclosingType != null) {
				
				// A location without a URI is shown in qualifier style, since the dialog cannot
				// open it.
				if (location.getUri() != null && !location.getUri().isEmpty()) {
					styledString.append(enclosingType); 
				} else {
					styledString.append(enclosingType, StyledString.QUALIFIER_STYLER);
				}

				String packageName = getPackageName(location);
				if(packageName != null) {
					// For example, type Impl in package a.b gives "Impl - a.b", with the package
					// part in qualifier style.
					styledString.append(" - " + packageName, StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
				}
				return styledString;
			}
			// Without a matching workspace resource, the URI itself is the whole label.
			IResource file = LSPEclipseUtils.findResourceFor(location.getUri());
			if (file == null) {
				styledString.append(location.getUri());
				return styledString;
			}
			styledString.append(file.getName());
			// The parent's project-relative path in OS form: a file at src/a/B.java gives "B.java
			// - src/a".
			String path = file.getParent().getProjectRelativePath().toOSString();
			if(path != null && !path.isEmpty()) {
				styledString.append(" - " + path, StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
			}
			return styledString;
		}
		return new StyledString();
	}
	
	@Override
	public Image getImage(Object element) {
		if(element instanceof Location) {
			Location location = (Location) element;
			SymbolKind kind = getEnclosingTypeKind(location);
			if(kind != null) {
				// Only Class, Interface and Enum get their own icons; every other kind falls
				// through to the file image.
				switch (kind) {
				case Class:
					return LSPImages.getImage("IMG_CLASS"); //$NON-NLS-1$
				case Interface:
					return LSPImages.getImage("IMG_INTERFACE"); //$NON-NLS-1$
				case Enum:
					return LSPImages.getImage("IMG_ENUM"); //$NON-NLS-1$
				default:
					break;
				}
			}
			IResource resource = LSPEclipseUtils.findResourceFor(location.getUri());
			// The decorating workbench provider supplies the file's icon; when it returns null,
			// the generic shared file image is used.
			Image image = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider().getImage(resource);
			return image != null ? image : PlatformUI.getWorkbench().getSharedImages().getImage(
					org.eclipse.ui.ISharedImages.IMG_OBJ_FILE);
		}
		return super.getImage(element);
	}
	
	private String getEnclosingType(Location location) {
		Map<String, String> additionalProperties = Contexts.getAdditionalProperties(location);
		if (additionalProperties != null) {
			return additionalProperties.get("enclType"); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * The kind is stored as an LSP SymbolKind number in text, so "5" becomes Class; non-numeric
	 * text makes Integer.valueOf throw.
	 */
	private SymbolKind getEnclosingTypeKind(Location location) {
		Map<String, String> additionalProperties = Contexts.getAdditionalProperties(location);
		if (additionalProperties != null) {
			String kind = additionalProperties.get("enclTypeKind"); //$NON-NLS-1$
			if (kind == null) {
				return null;
			}
			return SymbolKind.forValue(Integer.valueOf(kind));
		}
		return null;
	}
	
	private String getPackageName(Location location) {
		Map<String, String> additionalProperties = Contexts.getAdditionalProperties(location);
		if (additionalProperties != null) {
			return additionalProperties.get("package"); //$NON-NLS-1$
		}
		return null;
	}

}

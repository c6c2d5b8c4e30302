/*
 * Declares how element kinds and modifiers from the language service map to Eclipse images and
 * descriptors, and how quick-fix names map to icons; the two string lookups produce the kind and
 * modifier values that the image methods take.
 */
package com.privavik.eclipse.typescript;

import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

import java.net.URL;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface IServiceExtension {

	Image getImage( ScriptElementKind kind, List<ScriptElementKindModifier> modifiers );

	Image getDecoratedImage( ScriptElementKind kind, List<ScriptElementKindModifier> modifiers );

	ImageDescriptor getImageDescriptor( ScriptElementKind kind, List<ScriptElementKindModifier> modifiers );

	ScriptElementKindModifier getScriptElementKindModifier( String modifier );

	/**
	 * Turns a raw kind string into the enum value that the image methods take.
	 */
	ScriptElementKind getScriptElementKind( String elementKind );

	Image getQuickFixImage( String fixname );

	URL getQuickFixImageUrl( String fixname );

}

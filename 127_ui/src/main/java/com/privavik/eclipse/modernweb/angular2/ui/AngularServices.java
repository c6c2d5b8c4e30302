/*
 * Maps TypeScript script element kinds and their first modifier onto Angular completion kinds and
 * modifiers, then onto icon keys defined in Angular2UIPlugin, and returns the matching image or
 * image descriptor from that plugin. It also parses kind and modifier strings through the Angular
 * completion enums, turning any parse failure into null. Quick-fix images are resolved by name,
 * where "angular" is the only name recognized.
 */
package com.privavik.eclipse.modernweb.angular2.ui;

import com.privavik.eclipse.modernweb.angular2.core.language.CompletionKind;
import com.privavik.eclipse.modernweb.angular2.core.language.CompletionKindModifier;
import com.privavik.eclipse.typescript.IServiceExtension;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class AngularServices implements IServiceExtension {

	/**
	 * Returns null only when getImageKey yields no key, which happens when the kind has no Angular
	 * counterpart.
	 */
	public Image getImage(ScriptElementKind kind, List<ScriptElementKindModifier> kindModifiers) {
		String key = getImageKey(kind, kindModifiers);
		if (key != null) {
			return Angular2UIPlugin.getDefault().getImage(key);
		}
		return null;
	}

	/**
	 * No decoration is applied; the result is the same as getImage.
	 */
	public Image getDecoratedImage(ScriptElementKind kind, List<ScriptElementKindModifier> kindModifiers) {
	        return getImage(kind,kindModifiers);
	}
	
    public ImageDescriptor getImageDescriptor(ScriptElementKind kind, List<ScriptElementKindModifier> kindModifiers) {
        String key = getImageKey(kind, kindModifiers);
        if (key != null) {
            return Angular2UIPlugin.getDefault().getImageDescriptor(key);
        }
        return null;
    }

	/**
	 * Any exception from parsing, such as an unrecognized string or a null parse result, is caught
	 * and reported as null.
	 */
	public ScriptElementKindModifier getScriptElementKindModifier(String modifierKind) {
		try{
			return CompletionKindModifier.parse(modifierKind).getKindModifier();
		}catch(Exception e){
			return null;
		}
	}

	public ScriptElementKind getScriptElementKind(String kindString) {
		try{
			return CompletionKind.parse(kindString).getKind();
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * A null kind gives a null key, which is passed to the registry unchanged.
	 */
	public static Image getImage(CompletionKind kind, CompletionKindModifier modifier) {
		return Angular2UIPlugin.getDefault().getImage(getImageKey(kind,modifier));
	}
	
	/**
	 * Only the first modifier counts; an empty list gives a null modifier. For a kind found as
	 * DIRECTIVE_PROPERTY with modifiers [IN, OUT], the key is IMG_CA_DIR_IN.
	 */
	public static String getImageKey(ScriptElementKind kind, List<ScriptElementKindModifier> kindModifiers){
		CompletionKind c = CompletionKind.find(kind);
		ScriptElementKindModifier kindModifier = kindModifiers.size()>0 ? kindModifiers.get(0) : null;
		CompletionKindModifier cm = CompletionKindModifier.find(kindModifier);
		return getImageKey(c, cm);
	}

	public static String getImageKey(CompletionKind kind, CompletionKindModifier modifier) {
		if(kind == null)
			return null;
		// A null modifier reaching either nested switch below throws NullPointerException, so
		// property kinds need at least one modifier.
		switch(kind) {
		case DIRECTIVE_PROPERTY:
			// Only these five modifiers are valid for directive properties; any other falls
			// through to the IllegalArgumentException.
			switch(modifier) {
			case IN_OUT:
				return Angular2UIPlugin.IMG_CA_DIR_INOUT;
			case IN:
				return Angular2UIPlugin.IMG_CA_DIR_IN;
			case OUT:
				return Angular2UIPlugin.IMG_CA_DIR_OUT;
			case TEMPL:
				return Angular2UIPlugin.IMG_CA_DIR_TEMPL;
			case ATTR:
				return Angular2UIPlugin.IMG_CA_DIR_ATTR;
			}
			throw new IllegalArgumentException();
		case HTML_ATTRIBUTE:
			return Angular2UIPlugin.IMG_CA_HTML_ATTR;
		case HTML_PROPERTY:
			// HTML properties accept only IN or OUT; IN_OUT, TEMPL or ATTR throw
			// IllegalArgumentException.
			switch(modifier){
			case IN:
				return Angular2UIPlugin.IMG_CA_HTML_IN;
			case OUT:
				return Angular2UIPlugin.IMG_CA_HTML_OUT;
			}
			throw new IllegalArgumentException();
		case ELEMENT:
			return Angular2UIPlugin.IMG_CA_ELEMENT;
		case REFERENCE:
			return Angular2UIPlugin.IMG_CA_REFERENCE;
		case COMPONENT:
			return Angular2UIPlugin.IMG_CA_COMPONENT;
		// Variables share the property icon.
		case VARIABLE:
		case PROPERTY:
			return Angular2UIPlugin.IMG_CA_PROPERTY;
		case METHOD:
			return Angular2UIPlugin.IMG_CA_METHOD;
		case KEY:
			return Angular2UIPlugin.IMG_CA_KEY;
		case PIPE:
			return Angular2UIPlugin.IMG_CA_PIPE;
		case ENTITY:
			return Angular2UIPlugin.IMG_CA_ENTITY;
		case TYPE:
			return Angular2UIPlugin.IMG_CA_TYPE;
		}
		// Kinds without a case above get the generic Angular icon rather than null.
		return Angular2UIPlugin.IMG_ANGULAR;
	}
	/**
	 * Only "angular" maps to a path; any other name gives null, and a null name throws
	 * NullPointerException.
	 */
	private String getQuickFixImagePath(String imageName) {
		if(imageName.equals("angular")){
			return Angular2UIPlugin.IMG_ANGULAR;
		}
			
		return null;
	}

	public Image getQuickFixImage(String imageName) {
		String path = getQuickFixImagePath(imageName);
		if(path !=null){
			return Angular2UIPlugin.getDefault().getImage(path);
		}

		return null;
	}

	public URL getQuickFixImageUrl(String imageName) {
		String path = getQuickFixImagePath(imageName);
		if(path ==null){
			return null;
		}
		// Searches this plugin's bundle for the path; FileLocator.find returns null if the file is
		// absent.
		return FileLocator.find(Angular2UIPlugin.getDefault().getBundle(), new Path(path), null);
	}
}

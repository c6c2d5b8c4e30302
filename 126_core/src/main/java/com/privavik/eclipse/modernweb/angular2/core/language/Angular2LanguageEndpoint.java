/*
 * Forwards Angular template language queries (completions, definitions, quick info and completion
 * entry details) to the project's bridge, tagging each request with the "angular" service name.
 * Each public method follows the same order. It returns an empty result when the project's Angular
 * version is DISABLED, then has the TypeScript plugin's editor language endpoint initialize the
 * project. It then builds a Request from the project name, the file name and position data, and
 * hands it to the bridge with the type the reply should be read as. For a disabled project, list
 * queries return an empty list and single-value queries return null, so callers must handle null.
 */
package com.privavik.eclipse.modernweb.angular2.core.language;

import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.services.AbstractEndpoint;
import com.privavik.eclipse.typescript.services.AngularVersion;
import com.privavik.eclipse.typescript.services.BridgeType;
import com.privavik.eclipse.typescript.services.IBridge;
import com.privavik.eclipse.typescript.services.Request;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;
import com.privavik.eclipse.typescript.services.language.CompletionEntryDetails;
import com.privavik.eclipse.typescript.services.language.DefinitionInfo;
import com.privavik.eclipse.typescript.services.language.QuickInfo;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;

public class Angular2LanguageEndpoint extends AbstractEndpoint {

	/**
	 * Service name placed first in every Request built here, ahead of the method name string.
	 */
	private static final String SERVICE = "angular";
	
	public Angular2LanguageEndpoint(BridgeType bridgeType) {
	    super(bridgeType);
    }

	public List<Completion> getCompletionsAtPosition(ITypeScriptProject project, IFile file, String contents,
			int position) {
		// The disabled check comes first, so a disabled project causes no initialization and no
		// bridge call; the caller gets an immutable empty list, not null.
		if (project.getAngularVersion() == AngularVersion.DISABLED) {
		    return Collections.emptyList();
		}
		// Runs on every call and before the request is built, because the request refers to the
		// project only by the name from getProjectName.
		TypeScriptPlugin.getDefault().getEditorLanguageEndpoint().initializeProject(project);
		Request request = new Request(SERVICE, "getCompletionsAtPosition",
				new Object[] { getProjectName(project), EclipseResources.getFileName(file), contents, position });
		// A plain List.class would lose the element type; the Jackson CollectionType lets the
		// reply be read as a List of Completion, which is what makes the unchecked cast below
		// hold.
		CollectionType resultType = TypeFactory.defaultInstance().constructCollectionType(List.class, Completion.class);
		return (List<Completion>) getBridge(project).call(request, resultType);
	}

	public List<DefinitionInfo> getDefinitionAtPosition(
	        ITypeScriptProject project, IFile file, String contents, int position) {
		if (project.getAngularVersion() == AngularVersion.DISABLED) {
		    return Collections.emptyList();
		}
		TypeScriptPlugin.getDefault().getEditorLanguageEndpoint().initializeProject(project);
		Request request = new Request(SERVICE, "getDefinitionAtPosition",
		        new Object[] { getProjectName(project), EclipseResources.getFileName(file), contents, position });
		CollectionType resultType = TypeFactory.defaultInstance()
		        .constructCollectionType(List.class, DefinitionInfo.class);
		return (List<DefinitionInfo>) getBridge(project).call(request, resultType);
	}
	
	public QuickInfo getQuickInfoAtPosition(ITypeScriptProject project, IFile file, String contents,
			int position) {
		if (project.getAngularVersion() == AngularVersion.DISABLED) {
		    // Single-value queries return null, not an empty object, when Angular is disabled.
		    return null;
		}
		TypeScriptPlugin.getDefault().getEditorLanguageEndpoint().initializeProject(project);
		Request request = new Request(SERVICE, "getQuickInfoAtPosition",
				new Object[] { getProjectName(project), EclipseResources.getFileName(file), contents, position });
		return getBridge(project).call(request, QuickInfo.class);
	}
	
    @Override
    protected void initializeBridge(IBridge bridge, TypeScriptVersion version) {
    }

	public CompletionEntryDetails getCompletionEntryDetails(ITypeScriptProject project, IFile file, int cursorPosition,
			String name, CompletionKind kind) {
		if (project.getAngularVersion() == AngularVersion.DISABLED) {
		    return null;
		}
		TypeScriptPlugin.getDefault().getEditorLanguageEndpoint().initializeProject(project);
		Request request = new Request(SERVICE, "getCompletionEntryDetails",
				new Object[] { getProjectName(project), EclipseResources.getFileName(file),  cursorPosition, name, kind.getValue() });
		return getBridge(project).call(request, CompletionEntryDetails.class);
	}

}

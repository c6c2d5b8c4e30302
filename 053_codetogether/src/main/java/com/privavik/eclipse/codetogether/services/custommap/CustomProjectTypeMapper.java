/*
 * Routes resource-name, URI, editor, edit-rejection and completion queries through a list of
 * custom mappers that is built lazily. The list currently gains only an ABAP mapper, and only when
 * the ABAP source UI bundle is installed. Every static entry point first calls initialize. Name
 * and URI calls then chain a value through all mappers. Predicates return true on the first mapper
 * that claims the input. Lookups return the first non-null or present answer. With no mappers,
 * names and URIs pass through unchanged, predicates return false, and lookups return null or
 * empty.
 */
package com.privavik.eclipse.codetogether.services.custommap;

import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;
import com.privavik.eclipse.codetogether.services.abap.AbapProjectSourceMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.osgi.framework.Bundle;

/**
 * Delegates to the custom project type mappers that are available in the
 * running platform.
 */
public class CustomProjectTypeMapper {

	/**
	 * Set once by initialize and never reset, so the bundle check runs only on the first call of
	 * the process.
	 */
	private static boolean initialized = false;
	/**
	 * Filled only inside initialize. Callers read it without synchronization, relying on
	 * initialize having run first.
	 */
	private static List<ICustomProjectTypeMapper> mappers = new ArrayList<>(2);

	public static String mapNameIfNeeded(IResource resource, String name) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			// Each mapper receives the previous mapper's output, so list order matters: with
			// mappers A then B the result is B(A(name)).
			name = mapper.mapNameIfNeeded(resource, name);
		}

		return name;
	}

	public static String mapURIIfNeeded(String name) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			name = mapper.mapURIIfNeeded(name);
		}

		return name;
	}

	public static String unmapURIIfNeeded(String name) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			// Runs the mappers in the same order as mapURIIfNeeded, not in reverse.
			name = mapper.unmapURIIfNeeded(name);
		}

		return name;
	}

	public static boolean isIgnored(IResource resource) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			// Stops at the first mapper that ignores the resource; later mappers are not asked.
			if (mapper.isIgnored(resource))
				return true;
		}

		return false;
	}

	public static boolean matchesFile(IEditorPart editor, IFile file) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			if (mapper.matchesFile(editor, file))
				return true;
		}

		return false;
	}

	public static void focusPageIfNeeded(MultiPageEditorPart editor, IFile file) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			// No short-circuit here: every mapper gets the chance to switch the editor's page.
			mapper.focusPageIfNeeded(editor, file);
		}
	}

	public static List<String> resolveAllURIsFor(IEditorPart editor) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			List<String> uris = mapper.resolveAllURIsFor(editor);
			// Null means this mapper does not handle the editor; any non-null list, even an empty
			// one, ends the search.
			if (uris != null) {
				return uris;
			}
		}

		return null;
	}

	public static Optional<TextDocumentContentChangeResult.ChangeApplied> rejectEditsOn(IEditorPart editor, IFile file) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			Optional<TextDocumentContentChangeResult.ChangeApplied> result = mapper.rejectEditsOn(editor, file);
			// Mappers must decline with Optional.empty() rather than null, since isPresent is
			// called on the result.
			if (result.isPresent()) {
				return result;
			}
		}

		return Optional.empty();
	}

	public static Optional<CustomCompletionResult> handleCompletion(IDocument document, ICompletionProposal proposal,
			int offset) {
		initialize();

		for (ICustomProjectTypeMapper mapper : mappers) {
			Optional<CustomCompletionResult> result = mapper.handleCompletion(document, proposal, offset);
			if (result.isPresent()) {
				return result;
			}
		}

		return Optional.empty();
	}

	private static synchronized void initialize() {
		if (initialized) {
			return;
		}
		// Set before the bundle lookup, so a missing bundle is not looked up again on later calls.
		initialized = true;

		/* ABAP */
		Bundle bundle = Platform.getBundle("com.sap.adt.tools.abapsource.ui");
		// Platform.getBundle returns null when the bundle is not installed, leaving the list
		// empty.
		if (bundle != null) {
			mappers.add(new AbapProjectSourceMapper());
		}
	}
}

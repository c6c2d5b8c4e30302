/*
 * Builds the list of navigation and formatting capability names to advertise for a file, from what
 * its language servers support. A predicate is passed to LSPCompatibilityUtil.getLSWrappers only
 * to read the capabilities of each server it is tested against. It raises a flag for each
 * supported feature and always answers false, and the flags are then turned into capability names.
 * Formatting is left out for read-only use.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.binding.generic.GenericTextEditorLanguageServer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.lsp4j.ServerCapabilities;

public class LSPCapabilitiesUtils
{	
	@SuppressWarnings("restriction")
	public static String[] getFor(IFile file, boolean readonly)
	{
		Set<String> supportedCapabilities=new HashSet<>();
		try {
			// AtomicBoolean holders let the anonymous predicate, which can only capture
			// effectively final locals, record its results.
			AtomicBoolean defs=new AtomicBoolean(false);
			AtomicBoolean refs=new AtomicBoolean(false);
			AtomicBoolean decl=new AtomicBoolean(false);
			AtomicBoolean impl=new AtomicBoolean(false);
			AtomicBoolean type=new AtomicBoolean(false);
			AtomicBoolean form=new AtomicBoolean(false);
			Predicate<ServerCapabilities> capabilitiesPredicate=new Predicate<ServerCapabilities>() {
				@Override
				public boolean test(ServerCapabilities capabilities)
				{
					if(GenericTextEditorLanguageServer.has(capabilities, "getDefinitionProvider")) {
						defs.set(true);
					}
					if(GenericTextEditorLanguageServer.has(capabilities, "getReferencesProvider")) {
						refs.set(true);
					}
					if(GenericTextEditorLanguageServer.has(capabilities, "getDeclarationProvider")) {
						decl.set(true);
					}
					if(GenericTextEditorLanguageServer.has(capabilities, "getImplementationProvider")) {
						impl.set(true);
					}
					if(GenericTextEditorLanguageServer.has(capabilities, "getTypeHierarchyProvider")) {
						type.set(true);
					}
					if(GenericTextEditorLanguageServer.has(capabilities, "getDocumentFormattingProvider")) {
						form.set(true);
					}
					// Returning false selects no wrapper; the returned collection is ignored and
					// only the flags matter.
					return false;
				}
			};
			// If the reflective lookup failed, this returns an empty list without throwing, so no
			// capabilities are reported rather than the fallback set below.
			LSPCompatibilityUtil.getLSWrappers(file, capabilitiesPredicate);
			if(defs.get()) {
				supportedCapabilities.add(CapabilityUtils.Capability.DEFINITION.name);
			}
			if(refs.get()) {
				supportedCapabilities.add(CapabilityUtils.Capability.REFERENCES.name);
			}
			if(decl.get()) {
				supportedCapabilities.add(CapabilityUtils.Capability.DECLARATION.name);
			}
			if(impl.get()) {
				supportedCapabilities.add(CapabilityUtils.Capability.IMPLEMENTATION.name);
			}
			if(type.get()) {
				supportedCapabilities.add(CapabilityUtils.Capability.TYPE_HIERARCHY.name);
			}
			if(form.get() && !readonly) {
				supportedCapabilities.add(CapabilityUtils.Capability.FORMAT.name);
			}
		} catch (Exception e) {
			CodeTogetherCore.log("Unexpected error looking up LSP capabilities", e);
			// Fallback when the lookup throws: definition, references, declaration and
			// implementation, plus format unless read-only; type hierarchy is not assumed.
			supportedCapabilities.add(CapabilityUtils.Capability.DEFINITION.name);
			supportedCapabilities.add(CapabilityUtils.Capability.REFERENCES.name);
			supportedCapabilities.add(CapabilityUtils.Capability.DECLARATION.name);
			supportedCapabilities.add(CapabilityUtils.Capability.IMPLEMENTATION.name);
			if(!readonly) {
				supportedCapabilities.add(CapabilityUtils.Capability.FORMAT.name);
			}
		}
		// Built from a HashSet, so the array has no duplicates and no fixed order.
		return supportedCapabilities.toArray(new String[supportedCapabilities.size()]);
	}
	
	
}

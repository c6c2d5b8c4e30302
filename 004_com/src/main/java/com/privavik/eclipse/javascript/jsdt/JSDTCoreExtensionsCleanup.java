/*
 * Removes chosen extension contributions from the Eclipse extension registry when the patch helper
 * calls patch. patch stores the registry and the master token in fields, then runs a fixed
 * sequence of removal steps that all read those fields. Each step either removes one extension
 * looked up by its unique id, or walks an extension point and removes extensions whose
 * contributing bundle name matches, sometimes also requiring a configuration element with a given
 * name and id or class. Which property-page step runs depends on PlatformCommonCore.isWebclipse,
 * and the runtimes preference page step runs only when JSDTCorePlugin.isNeonJSDT is false.
 */
package com.privavik.eclipse.javascript.jsdt;

import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;

public class JSDTCoreExtensionsCleanup implements IExtensionPointsPatch {

	private IExtensionRegistry reg;
	/**
	 * Passed to every removeExtension call as the registry's required token.
	 */
	private Object token;

	public void patch(IExtensionPointsPatchHelper helper) {
		// Both fields must be set here, before any step, because every removal helper reads them.
		reg = helper.getRegistry();
		token = helper.getMasterToken();
		duplicateProposalsPatch();
		removeJSDTHyperlinkDetectors();
		classpathIntegration();
		removeJsdtWebContributions();
		removeJSDTPropertyPagesContributions();
		removeJSDTBuilder();
		removeCallTypeHierarchyViews();
		removeCodingActionSet();
		removePreferencePages();
		// Exactly one of the two property-page removals runs, chosen by the platform check.
		if(PlatformCommonCore.isWebclipse())
			removeMyEclipsePages();
		else
			removeWebclipsePages();
		removeJsdtPhpContribs();
		if(!JSDTCorePlugin.isNeonJSDT())
			removeRuntimesPageInMars();
	}

	/**
	 * Removes the whole preferencePages extension from the tern bundle as soon as one of its page
	 * elements has the runtimes page id, so other pages declared in the same extension go with it.
	 */
	private void removeRuntimesPageInMars() {
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.preferencePages");
		for(IExtension ext : extPt.getExtensions()) {
			if("com.privavik.eclipse.javascript.tern"
				.equals(ext.getContributor().getName())) {
				for(IConfigurationElement el : ext.getConfigurationElements()) {
					if("page".equals(el.getName())) {
						if("org.eclipse.wst.jsdt.ui.preferences.JSRuntimesPreferencePage"
							.equals(el.getAttribute("id"))) {
							reg.removeExtension(ext, token);
							// Leaves the element loop once the extension is removed, so it is not
							// removed again for a later matching element.
							break;
						}
					}
				}
			}
		}
	}

	private void removeJsdtPhpContribs() {
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.wst.sse.ui.sourcevalidation");
		for(IExtension ext : extPt.getExtensions()) {
			if("org.eclipse.php.ui".equals(ext.getContributor().getName())) {
				// Requires exactly one configuration element, so an extension that declares this
				// validator alongside others is kept.
				if(ext.getConfigurationElements().length == 1 && "org.eclipse.wst.jsdt.web.core.internal.validation.JsValidator".equals(ext.getConfigurationElements()[0].getAttribute("class"))) {
					reg.removeExtension(ext, token);
					// Stops after the first match, so at most one such extension is removed.
					break;
				}
			}
		}
	}

	private void removeMyEclipsePages() {
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.propertyPages");
		for(IExtension ext : extPt.getExtensions()) {
			if("tern.eclipse.ide.ui".equals(ext.getContributor().getName())) {
				for(IConfigurationElement el : ext.getConfigurationElements()) {
					if("page".equals(el.getName())) {
						// Same match as removeWebclipsePages except for the contributing bundle
						// name.
						if("org.eclipse.wst.jsdt.internal.ui.preferences.JavaScriptMainPage".equals(el.getAttribute("id"))) {
							reg.removeExtension(ext, token);
							break;
						}
					}
				}
			}
		}
	}

	private void removeWebclipsePages() {
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.propertyPages");
		for(IExtension ext : extPt.getExtensions()) {
			if("com.privavik.eclipse.javascript.jsdt.core".equals(ext.getContributor().getName())) {
				for(IConfigurationElement el : ext.getConfigurationElements()) {
					if("page".equals(el.getName())) {
						if("org.eclipse.wst.jsdt.internal.ui.preferences.JavaScriptMainPage".equals(el.getAttribute("id"))) {
							reg.removeExtension(ext, token);
							break;
						}
					}
				}
			}
		}
	}

	private void removePreferencePages() {
		// Removes every preference page extension contributed by the JSDT UI bundle.
		removeExtensions("org.eclipse.ui.preferencePages", "org.eclipse.wst.jsdt.ui");
	}

	private void removeCodingActionSet() {
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.actionSets");
		for(IExtension ext : extPt.getExtensions()) {
			if("org.eclipse.wst.jsdt.ui".equals(ext.getContributor().getName())) {
				for(IConfigurationElement el : ext.getConfigurationElements()) {
					if("actionSet".equals(el.getName())) {
						// The extension is removed only when it declares the coding action set id;
						// other action sets from the same bundle stay.
						if("org.eclipse.wst.jsdt.ui.CodingActionSet".equals(el.getAttribute("id"))) {
							reg.removeExtension(ext, token);
							break;
						}
					}
				}
			}
		}
	}

	private void removeCallTypeHierarchyViews() {
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.views");
		for(IExtension ext : extPt.getExtensions()) {
			if("org.eclipse.wst.jsdt.ui".equals(ext.getContributor().getName())) {
				for(IConfigurationElement el : ext.getConfigurationElements()) {
					if(el.getName().equals("view")) {
						String cls = el.getAttribute("class");
						// Either view class is enough to remove the whole extension, including any
						// other views it declares.
						if("org.eclipse.wst.jsdt.internal.ui.typehierarchy.TypeHierarchyViewPart".equals(cls)
							|| "org.eclipse.wst.jsdt.internal.ui.callhierarchy.CallHierarchyViewPart".equals(cls)) {
							reg.removeExtension(ext, token);
							break;
						}
					}
				}
			}
		}
	}

	private void removeJSDTBuilder() {
		removeExtensions("org.eclipse.core.resources.builders", "org.eclipse.wst.jsdt.core");
		removeExtensions("org.eclipse.wst.validation.validatorV2", "org.eclipse.wst.jsdt.core");
		removeExtensions("org.eclipse.wst.sse.ui.sourcevalidation", "org.eclipse.wst.jsdt.ui");
	}

	private void removeJSDTPropertyPagesContributions() {
		removeExtensions("org.eclipse.ui.propertyPages", "org.eclipse.wst.jsdt.ui");
	}

	private void removeJsdtWebContributions() {
		// Looked up by unique extension id rather than by contributor.
		IExtension ext = reg.getExtension("org.eclipse.wst.jsdt.web.core.JsBatchValidator");
		reg.removeExtension(ext, token);
		removeExtensions("org.eclipse.wst.jsdt.core.JsGlobalScopeContainerInitializer", "org.eclipse.wst.jsdt.web.core");
		// The varargs list lets one call remove contributions from several bundles on the same
		// extension point.
		removeExtensions("org.eclipse.wst.sse.ui.editorConfiguration", "org.eclipse.wst.jsdt.web.ui", "org.eclipse.wst.jsdt.web.support.jsp");
		removeExtensions("org.eclipse.wst.sse.ui.sourcevalidation", "org.eclipse.wst.jsdt.web.ui", "org.eclipse.wst.jsdt.web.support.jsp");
		removeExtensions("org.eclipse.wst.sse.ui.adapterFactoryDescription", "org.eclipse.wst.jsdt.web.ui", "org.eclipse.wst.jsdt.web.support.jsp");
		removeExtensions("org.eclipse.ltk.core.refactoring.renameParticipants", "org.eclipse.wst.jsdt.web.ui");
		removeExtensions("org.eclipse.wst.sse.ui.completionProposal", "org.eclipse.wst.jsdt.web.ui", "org.eclipse.wst.jsdt.web.support.jsp");
	}

	private void duplicateProposalsPatch() {
		IExtension ext = reg.getExtension("org.eclipse.wst.jsdt.ui.JavaNoTypeCompletionProposalComputer");
		reg.removeExtension(ext, token);
	}

	private void removeJSDTHyperlinkDetectors() {
		removeExtensions("org.eclipse.ui.workbench.texteditor.hyperlinkDetectors", "org.eclipse.wst.jsdt.ui", "org.eclipse.wst.jsdt.web.ui");
	}

	private void classpathIntegration() {
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.wst.jsdt.core.JsGlobalScopeContainerInitializer");
		for(IExtension ext : extPt.getExtensions()) {
			if("org.eclipse.wst.jsdt.core".equals(ext.getContributor().getName())) {
				// Removes each single-element initializer extension from the JSDT core bundle
				// unless its id is the user library; for example, a one-element extension with id
				// USER_LIBRARY is kept, while one with any other id is removed, and extensions
				// with two or more elements are kept.
				if(ext.getConfigurationElements().length == 1 && !"org.eclipse.wst.jsdt.USER_LIBRARY".equals(ext.getConfigurationElements()[0].getAttribute("id"))) {
					reg.removeExtension(ext, token);
				}
			}
		}
		extPt = reg.getExtensionPoint("org.eclipse.wst.jsdt.ui.JsGlobalScopeContainerPage");
		for(IExtension ext : extPt.getExtensions()) {
			if("org.eclipse.wst.jsdt.ui".equals(ext.getContributor().getName())) {
				// Here the test is the reverse: only the single-element extension with the BASE id
				// is removed.
				if(ext.getConfigurationElements().length == 1 && "org.eclipse.wst.jsdt.BASE".equals(ext.getConfigurationElements()[0].getAttribute("id"))) {
					reg.removeExtension(ext, token);
				}
			}
		}
		removeExtensions("org.eclipse.wst.jsdt.ui.JsGlobalScopeUIInitializer", "org.eclipse.wst.jsdt.ui");
	}

	/**
	 * Removes each extension of the point whose contributor name equals any of the given names;
	 * with no names nothing is removed.
	 */
	private void removeExtensions(String extPointName, String... plugins) {
		IExtensionPoint extPt = reg.getExtensionPoint(extPointName);
		for(IExtension ext : extPt.getExtensions()) {
			String plugin = ext.getContributor().getName();
			for(String pluginName : plugins)
				if(plugin.equals(pluginName)) {
					reg.removeExtension(ext, token);
					// Prevents a second removal of the same extension when a name is listed twice.
					break;
				}
		}
	}

}

/*
 * Viewer configuration that plugs RamlScanner into the YEdit setup, handing it the editor
 * preference store for the default text colour. The scanner is built on the first getScanner call
 * and reused afterwards.
 */
package com.privavik.eclipse.editor.raml.editor;

import org.dadacoalition.yedit.editor.YEditSourceViewerConfiguration;
import org.dadacoalition.yedit.editor.scanner.YAMLScanner;
import org.eclipse.jface.preference.IPreferenceStore;

public class RamlSourceViewerConfiguration extends YEditSourceViewerConfiguration {

	private IPreferenceStore editorPreferenceStore;

	public RamlSourceViewerConfiguration(IPreferenceStore preferenceStore) {
		this.editorPreferenceStore = preferenceStore;
	}

	protected YAMLScanner getScanner() {
		if (yamlScanner == null) {
			yamlScanner = new RamlScanner(colorManager, editorPreferenceStore);
		}
		return yamlScanner;
	}

}

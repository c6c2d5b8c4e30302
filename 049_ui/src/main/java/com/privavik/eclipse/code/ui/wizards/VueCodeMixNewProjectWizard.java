/*
 * Describes a Vue project type to the shared wizard base and adds a radio choice between two
 * starter templates. The choice lives in simpleProject. The radio listeners in contributeExtraUI
 * write it, and getNewProjectOpenFiles and getNewProjectTemplateURL read it later, so the page
 * controls must be built before those two are called.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.core.extensions.AvailablePack;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Packaged new-project wizard for VueJS project support
 *
 */
public class VueCodeMixNewProjectWizard extends AbstractJSjetEnabledNewProjectWizard {

	@Override
	protected String getPackID() {
		return "vue";
	}
	
	@Override
	protected String getNewProjectTitle() {
		return "Vue";
	}

	@Override
	protected String getNewProjectDescription() {
		return "Create a new CodeMix Vue Project";
	}

	@Override
	protected String getNewProjectWindowTitle() {
		return "New CodeMix Vue Project";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage("images/vue_wiz.png");
	}

	@Override
	protected void contributeExtraUI(Composite parent) {
		Group group = new Group(parent, SWT.NULL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		group.setLayout(layout);
		group.setFont(parent.getFont());
		group.setText("Initialize project contents with");
		
		final Button simpleRadio = new Button(group, SWT.RADIO);
		simpleRadio.setText("A basic Vue application using HTML (recommended to learn)");
		simpleRadio.setSelection(true);
		simpleRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event both to the radio being cleared and to the one being
				// chosen, so each listener writes the flag only when its own button ends up
				// selected.
				if(simpleRadio.getSelection()) {
					simpleProject = true;
				}
			}
		});
		// Setting a radio's selection from code fires no event, so the flag is set here to match
		// the basic option, which starts out selected.
		simpleProject = true;
		
		final Button cliRadio = new Button(group, SWT.RADIO);
		cliRadio.setText("A Vue CLI-built application (recommended for production-grade apps)");
		cliRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(cliRadio.getSelection()) {
					simpleProject = false;
				}
			}
		});
	}

	@Override
	protected List<String> getNewProjectOpenFiles(AvailablePack pack) {
		List<String> toOpen = new ArrayList<>();
		// Both choices open READFIRST.md. The basic template also opens its HTML and script entry
		// files, and the CLI template opens its root component.
		if(simpleProject) {
			toOpen.add("src/index.html");
			toOpen.add("src/index.js");
			toOpen.add("READFIRST.md");
		} else {
			toOpen.add("src/App.vue");
			toOpen.add("READFIRST.md");
		}
		return toOpen;
	}

	protected boolean simpleProject;
	
	@Override
	protected String getNewProjectTemplateURL(AvailablePack pack) {
		// Picks the downloadable archive for whichever template the radios last selected.
		if(this.simpleProject) {
			return "https://github.com/example-org/codemix-basic-vue/archive/master.zip";
		} else {
			return "https://github.com/example-org/codemix-vanilla-vue/archive/master.zip";
		}
	}
	
}

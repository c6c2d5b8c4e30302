// Stand-in for the Tern linter IDE plug-in (tern.eclipse.ide.linter), which no registry serves: what one validation run
// shares: the Tern project and the file extensions it takes.
package tern.eclipse.ide.linter.internal.core.validation;

import java.util.HashSet;
import java.util.Set;

import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.IScopeContext;

public class TernValidatorContext implements IScopeContext {

	private IIDETernProject ternProject;
	private final Set<String> acceptedExtensions = new HashSet<String>();

	public IIDETernProject getTernProject() {
		return ternProject;
	}

	public void setTernProject(IIDETernProject ternProject) {
		this.ternProject = ternProject;
	}

	public void addAcceptedExtension(String fileExtension) {
		if (fileExtension != null) {
			acceptedExtensions.add(fileExtension.toLowerCase());
		}
	}

	public boolean isAccepted(String fileExtension) {
		return fileExtension != null && acceptedExtensions.contains(fileExtension.toLowerCase());
	}
}

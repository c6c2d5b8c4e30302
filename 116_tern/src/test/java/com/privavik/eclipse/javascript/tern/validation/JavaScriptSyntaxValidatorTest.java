package com.privavik.eclipse.javascript.tern.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.junit.Test;

/** The build validator validates only within a run that validationStarting opened for a Tern project. */
public class JavaScriptSyntaxValidatorTest {

	@Test
	public void withoutATernContextTheResourceIsSkipped() {
		IResource resource = (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
				(p, m, a) -> "getProjectRelativePath".equals(m.getName()) ? new Path("js/app.js") : null);
		ValidationState state = new ValidationState();
		JavaScriptSyntaxValidator validator = new JavaScriptSyntaxValidator();
		validator.validationStarting(null, state, new NullProgressMonitor());
		ValidationResult result = validator.validate(resource, 0, state, new NullProgressMonitor());
		assertEquals(0, result.getReporter(null).getMessages().size());
		assertNull(state.get("tern.eclipse.ide.linter.core.validatorContext"));
	}
}

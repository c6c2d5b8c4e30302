/*
 * Validates one workspace file in a background Eclipse job by handing it to the shared
 * ValidationService.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.ui.problem.ValidationService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class CodeValidationJob extends Job {
  private final IFile workspaceFile;

  CodeValidationJob(String jobName, IFile workspaceFile) {
    super(jobName);
    this.workspaceFile = workspaceFile;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    // The monitor is never passed on, so cancelling cannot interrupt a run; OK is returned unless
    // validate throws.
    ValidationService.getService().validate(workspaceFile);
    return Status.OK_STATUS;
  }
}

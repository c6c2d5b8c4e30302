/*
 * Turns a project into a Hibernate project. configure adds the HibernateBuilder command to the
 * project's build spec if it is not already present, saves the description, then enables build
 * validation. deconfigure does nothing. The project must be set through setProject before
 * configure runs.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.validation.internal.operations.ValidatorManager;

public class HibernateNature implements IProjectNature
{
    private IProject project;
    
	public HibernateNature()
	{
	}

	public void configure() throws CoreException
	{
        // Add the Hibernate builder to the project
        IProjectDescription description = getProject().getDescription();
        
        try
        {
            ICommand command = J2EEProjectUtil.getBuilderCommand( 
                "com.privavik.eclipse.hibernate.HibernateBuilder",
                description);
            
			// Adds the command only when absent, so configuring twice does not duplicate the
			// builder.
			if (command == null)
			{
		        command = description.newCommand();
		        command.setBuilderName( "com.privavik.eclipse.hibernate.HibernateBuilder" );
				J2EEProjectUtil.setBuilderCommand( description, command );
			}
			// The builder change takes effect only once the modified description is written back
			// to the project.
			getProject().setDescription( description, null );
        }
        catch (CoreException e)
        {
            // A failure to update the build spec is logged rather than thrown, and validation
            // support is still added below.
            HibernateCore.error( "Unable to add Hibernate BuildSpec", e);
        }
		ValidatorManager.addProjectBuildValidationSupport(getProject());
	}
	
	public void deconfigure() throws CoreException {
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}

}

/*
 * Differs from the GEF command stack in one way: an OperationCanceledException thrown while
 * executing a command is caught and ignored, so a cancelled command raises no error to the caller.
 */
package com.privavik.eclipse.struts2.editor;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;

public class Struts2EditorCommandStack extends CommandStack
{

    public Struts2EditorCommandStack()
    {
        super();
    }

    @Override
    public void execute(Command command)
    {
        try
        {
            super.execute(command);
        }
        catch (OperationCanceledException e)
        {
            // A cancelled command is not propagated further to the framework.
        }
    }

}

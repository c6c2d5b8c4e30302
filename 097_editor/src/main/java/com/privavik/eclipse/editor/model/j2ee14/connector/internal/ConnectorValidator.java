package com.privavik.eclipse.editor.model.j2ee14.connector.internal;

import com.privavik.eclipse.editor.model.j2ee14.connector.IConnector;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelPropertyChangeEvent;
import org.eclipse.sapphire.modeling.ModelPropertyListener;
import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

/**
 * Validation always returns OK. This service instead keeps the connector's resource adapter
 * element present by recreating it whenever it is missing.
 */
public class ConnectorValidator extends ModelPropertyValidationService<Value<String>>
{

    private ModelPropertyListener listener = null;
    private IConnector connector = null;
    private ModelElementHandle<IModelElement> handle = null;
    
    public ConnectorValidator()
    {
        
    }
    
    private void check()
    {
        // element(true) creates the missing child, then the parent connector is refreshed.
        if ( handle.element() == null )
        {
            handle.element( true );
            handle.parent().refresh();
        }
    }
    
    @Override
    public void dispose()
    {
        connector.removeListener( listener, "resourceadapter" );
        super.dispose();
    }
    
    public Status validate()
    {
        // The listener and handle are set up only on the first validate. Every resourceadapter
        // change afterwards reruns check().
        if ( listener == null )
        {
            listener = new ModelPropertyListener()
            {
                public void handlePropertyChangedEvent( ModelPropertyChangeEvent event )
                {
                    check();
                }
            };
            connector = nearest( IConnector.class );
            handle = (ModelElementHandle<IModelElement>) connector.read( IConnector.PROP_RESOURCE_ADAPTER );
            connector.addListener( listener, "resourceadapter" );
            check();
        }
        return Status.createOkStatus();
    }
    
}

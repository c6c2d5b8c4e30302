package com.privavik.eclipse.editor.model.integrated;

import com.privavik.eclipse.editor.model.common.application.IApplicationPart;
import com.privavik.eclipse.editor.model.common.application.integrated.IIntegratedModule;
import com.privavik.eclipse.editor.model.javaee6.application.IModule;
import com.privavik.eclipse.editor.model.javaee6.application.IWebModule;
import com.privavik.eclipse.editor.model.wst.component.IDependentModule;
import com.privavik.eclipse.editor.model.wst.component.IDeploymentAssembly;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.modeling.BindingImpl;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueBindingImpl;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * The resource of an integrated application: an enterprise application (application.xml) seen
 * together with its project's deployment assembly. Its values are the application's; its modules
 * are the application's modules (IIntegratedModule), each joined to the deployment assembly entry
 * whose archive name is the module's URI, which names the project that makes the module.
 */
public class RootIntegratedResource extends Resource
{
    private final IApplicationPart application;
    private final ModelElementType applicationType;
    private final IDeploymentAssembly deploymentAssembly;

    public RootIntegratedResource( final IApplicationPart application,
                                   final ElementType applicationType,
                                   final IDeploymentAssembly deploymentAssembly )
    {
        super( null );
        this.application = application;
        this.applicationType = (ModelElementType) applicationType;
        this.deploymentAssembly = deploymentAssembly;
    }

    public IApplicationPart getApplication()
    {
        return this.application;
    }

    public IDeploymentAssembly getDeploymentAssembly()
    {
        return this.deploymentAssembly;
    }

    /** Saves both files. */
    @Override
    public void save()
    {
        this.application.resource().save();
        this.deploymentAssembly.resource().save();
    }

    @Override
    protected BindingImpl createBinding( final ModelProperty property )
    {
        final BindingImpl binding;
        if( property instanceof ValueProperty )
        {
            binding = delegate( this.application, this.applicationType.getProperty( property.getName() ) );
        }
        else if( property instanceof ListProperty && property.getName().equals( IApplicationPart.PROP_MODULES.getName() ) )
        {
            binding = new ModulesBinding();
        }
        else
        {
            throw new IllegalArgumentException( property.toString() );
        }
        binding.init( element(), property, new String[ 0 ] );
        return binding;
    }

    /** A value read from and written to a property of another element; none when it lacks it. */
    private static ValueBindingImpl delegate( final IModelElement target, final ModelProperty targetProperty )
    {
        return new ValueBindingImpl()
        {
            @Override
            public String read()
            {
                return targetProperty instanceof ValueProperty ? target.resource().binding( (ValueProperty) targetProperty ).read() : null;
            }

            @Override
            public void write( final String value )
            {
                if( targetProperty instanceof ValueProperty )
                {
                    target.write( (ValueProperty) targetProperty, value );
                }
            }
        };
    }

    /** The application's modules, each as an integrated module over a resource of its own. */
    private final class ModulesBinding extends ListBindingImpl
    {
        private final Map<IModelElement, Resource> resources = new IdentityHashMap<IModelElement, Resource>();

        private ModelElementList<? extends IModelElement> modules()
        {
            return application.getModules();
        }

        private Resource wrap( final IModelElement module )
        {
            return this.resources.computeIfAbsent( module, m -> new IntegratedModuleResource( RootIntegratedResource.this, m ) );
        }

        @Override
        public List<Resource> read()
        {
            final List<Resource> list = new ArrayList<Resource>();
            for( IModelElement module : modules() )
            {
                list.add( wrap( module ) );
            }
            return list;
        }

        /** A new module is a web module; its project is chosen afterwards. */
        @Override
        public Resource add( final ModelElementType type )
        {
            return wrap( modules().addNewElement( IWebModule.TYPE ) );
        }

        @Override
        public void remove( final Resource resource )
        {
            modules().remove( ( (IntegratedModuleResource) resource ).module );
        }

        @Override
        public void swap( final Resource a, final Resource b )
        {
            swapIn( modules(), ( (IntegratedModuleResource) a ).module, ( (IntegratedModuleResource) b ).module );
        }

        @SuppressWarnings( "unchecked" )
        private <T extends IModelElement> void swapIn( final ModelElementList<T> list, final IModelElement a, final IModelElement b )
        {
            list.swap( (T) a, (T) b );
        }

        @Override
        public ModelElementType type( final Resource resource )
        {
            return IIntegratedModule.TYPE;
        }
    }

    /**
     * One module: URI, context root and the other module values are the module's own, its kind is
     * the element that holds its URI, and its project comes from the deployment assembly entry
     * whose archive name is the URI (written there too, the entry made when missing).
     */
    private final class IntegratedModuleResource extends Resource
    {
        private final IModelElement module;

        IntegratedModuleResource( final Resource parent, final IModelElement module )
        {
            super( parent );
            this.module = module;
        }

        private String uri()
        {
            return this.module.resource().binding( (ValueProperty) this.module.getModelElementType().getProperty( IModule.PROP_URI.getName() ) ).read();
        }

        private IDependentModule entry( final boolean createIfNecessary )
        {
            final String uri = uri();
            if( uri == null )
            {
                return null;
            }
            for( IDependentModule d : deploymentAssembly.getDependentModules() )
            {
                if( uri.equals( d.getArchiveName().getText() ) )
                {
                    return d;
                }
            }
            if( ! createIfNecessary )
            {
                return null;
            }
            final IDependentModule d = deploymentAssembly.getDependentModules().addNewElement();
            d.setArchiveName( uri );
            d.setDeployPath( "/" );
            return d;
        }

        @Override
        protected BindingImpl createBinding( final ModelProperty property )
        {
            final BindingImpl binding;
            final String name = property.getName();
            if( name.equals( IIntegratedModule.PROP_PROJECT.getName() ) )
            {
                binding = new ValueBindingImpl()
                {
                    @Override
                    public String read()
                    {
                        final IDependentModule d = entry( false );
                        return d == null ? null : d.getProjectName();
                    }

                    @Override
                    public void write( final String value )
                    {
                        final IDependentModule d = entry( value != null );
                        if( d != null )
                        {
                            d.setProjectName( value );
                        }
                    }
                };
            }
            else if( name.equals( IIntegratedModule.PROP_KIND.getName() ) )
            {
                binding = new ValueBindingImpl()
                {
                    @Override
                    public String read()
                    {
                        final String simple = module.getModelElementType().getSimpleName();
                        return simple.equals( "IWebModule" ) ? "web" : simple.equals( "IEJBModule" ) ? "ejb"
                            : simple.equals( "IJavaModule" ) ? "java" : simple.equals( "IConnectorModule" ) ? "connector" : null;
                    }

                    @Override
                    public void write( final String value )
                    {
                        throw new UnsupportedOperationException( "the kind of a module is read-only" );
                    }
                };
            }
            else if( property instanceof ValueProperty )
            {
                binding = delegate( this.module, this.module.getModelElementType().getProperty( name ) );
            }
            else
            {
                throw new IllegalArgumentException( property.toString() );
            }
            binding.init( element(), property, new String[ 0 ] );
            return binding;
        }
    }
}

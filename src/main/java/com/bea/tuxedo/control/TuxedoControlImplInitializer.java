/*
 * Connects a TuxedoControlImpl to its Beehive contexts when the control bean sets up its services.
 * initServices runs the superclass step, registers adaptors that forward the bean context's create
 * event and the resource context's acquire and release events to the impl, and stores both
 * contexts in impl fields. resetServices runs the superclass step and clears those fields. A
 * missing context ends initialization with a ControlException.
 */
package com.bea.tuxedo.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.Serializable;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ResourceContext;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.ImplInitializer;

public class TuxedoControlImplInitializer extends ImplInitializer {

	/**
	 * Forwards only onCreate to the impl; vetoable and ordinary property changes are ignored.
	 */
	protected static class ContextLifeCycleEventAdaptor implements ControlBeanContext.LifeCycle, Serializable {

		private static final long serialVersionUID = 1L;

		ContextLifeCycleEventAdaptor( TuxedoControlImpl impl ) {
			this.impl = impl;
		}

		public void onCreate() {
			impl.onCreate();
		}
	
		public void onVetoableChange( PropertyChangeEvent evt ) throws PropertyVetoException {
		}

		public void onPropertyChange( PropertyChangeEvent evt ) {
		}

		TuxedoControlImpl impl;

	}
	
	/**
	 * Forwards resource acquire and release events straight to the matching impl methods.
	 */
	protected static class ResourceContextResourceEventsEventAdaptor implements ResourceContext.ResourceEvents, Serializable {
		
		private static final long serialVersionUID = 1L;

		ResourceContextResourceEventsEventAdaptor(TuxedoControlImpl impl) {
			this.impl = impl;
		}

		public void onRelease() {
			impl.onRelease();
		}
	
		public void onAcquire() {
			impl.onAcquire();
		}
	
		TuxedoControlImpl impl;

	}
	
    @Override
	public void initServices( ControlBean bean, Object target)
    {
    	// target must be a TuxedoControlImpl; any other object fails here with ClassCastException
    	// before any service is touched.
    	TuxedoControlImpl impl = ( TuxedoControlImpl )target;

    	super.initServices(bean, impl);
        final ControlBeanContext beanContext = bean.getControlBeanContext();
        
        try
        {
            ControlBeanContext context = beanContext;
            // A null bean context stops initialization with a ControlException before any listener
            // is added.
            if ( context == null ) {
                throw new ControlException("Contextual service " +
                        ControlBeanContext.class.getName() + " is not available");
            }
            context.addLifeCycleListener( new ContextLifeCycleEventAdaptor(impl) );
            impl.context = context;

            ResourceContext resourceContext =
            		beanContext.getService(ResourceContext.class, null);
            if ( resourceContext == null ) {
                throw new ControlException("Contextual service " +
                	ResourceContext.class.getName() + " is not available");
            }
            resourceContext.addResourceEventsListener(new ResourceContextResourceEventsEventAdaptor(impl));
            impl.resourceContext = resourceContext;
            
        }
        catch ( RuntimeException re ) {
            // Runtime exceptions pass through unchanged; any checked exception is wrapped in a
            // ControlException.
            throw re;
        }
        catch ( Exception e ) {
            throw new ControlException("Contextual service initialization " +
                    "failure", e);
        }
    }

    @Override
	public void resetServices( ControlBean bean, Object target)
    {
    	TuxedoControlImpl impl = ( TuxedoControlImpl )target;

    	super.resetServices(bean, impl);
        
        try
        {
            // Drops the impl's references to both contexts.
            impl.context = null;
            impl.resourceContext = null;
        }
        catch ( RuntimeException re ) {
            throw re;
        }
        catch ( Exception e ) {
            throw new ControlException("Contextual service reset failure", e);
        }
    }

}

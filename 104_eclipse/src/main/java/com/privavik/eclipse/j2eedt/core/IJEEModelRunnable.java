/*
 * Callback that IJEEProject.modifyDD and readDD accept, with one entry point for the older J2EE
 * descriptor model and one for the newer Java EE model. The nested Utils class gives static
 * helpers for the web app model of either kind. Its lookups scan a list and return the first match
 * or null. Its add helpers first search for an existing entry and create one through the EMF
 * factories only when none is found. Several helpers come in pairs, one overload per model. The
 * mutating ones change the passed model in place.
 */
package com.privavik.eclipse.j2eedt.core;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jst.j2ee.common.CommonFactory;
import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.eclipse.jst.j2ee.webapplication.ContextParam;
import org.eclipse.jst.j2ee.webapplication.ServletType;
import org.eclipse.jst.j2ee.webapplication.WebapplicationFactory;
import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.core.JavaeeFactory;
import org.eclipse.jst.javaee.core.Listener;
import org.eclipse.jst.javaee.core.ParamValue;
import org.eclipse.jst.javaee.core.UrlPatternType;
import org.eclipse.jst.javaee.web.Filter;
import org.eclipse.jst.javaee.web.Servlet;
import org.eclipse.jst.javaee.web.ServletMapping;
import org.eclipse.jst.javaee.web.WebApp;
import org.eclipse.jst.javaee.web.WebFactory;

public interface IJEEModelRunnable {

    /**
     * Receives an object of the older J2EE model; the Utils overloads taking the
     * org.eclipse.jst.j2ee.webapplication.WebApp belong to this path.
     */
    void processJ2EEModel(J2EEEObject modelObject);

    /**
     * Receives an object of the Java EE model; the Utils overloads taking the
     * org.eclipse.jst.javaee.web.WebApp belong to this path.
     */
    void processJEEModel(JavaEEObject modelObject);
    
    /**
     * Implicitly public and static as a member of an interface, so implementations and callers
     * reach it as IJEEModelRunnable.Utils without an instance.
     */
    static class Utils {
        
        /**
         * A null name returns null before the filter list is read. Otherwise the first filter
         * whose name equals the given one wins, and null means no match.
         */
        public static org.eclipse.jst.javaee.web.Filter getFilter( org.eclipse.jst.javaee.web.WebApp dd, String name ) {
            if( name != null ) {
                for( Iterator<Filter> iter = dd.getFilters().iterator(); iter.hasNext(); ) {
                    Filter filter = iter.next();
                    if( name.equals(filter.getFilterName()) )
                            return filter;
                }
            }
            return null;
        }
        
        /**
         * servletName must not be null, because equals is called on it. Only the first servlet
         * with that name is returned.
         */
        public static org.eclipse.jst.javaee.web.Servlet getServlet( org.eclipse.jst.javaee.web.WebApp model, String servletName ) {
            for( Iterator<Servlet> iter = model.getServlets().iterator(); iter.hasNext(); ) {
                Servlet servlet = iter.next();
                if( servletName.equals(servlet.getServletName()) )
                    return servlet;
            }
            return null;
        }

        /**
         * Matches the servlet class string exactly as stored, for example "com.x.MyServlet", with
         * no normalisation. servletClass must not be null.
         */
        public static org.eclipse.jst.javaee.web.Servlet getServletByClass( org.eclipse.jst.javaee.web.WebApp model, String servletClass ) {
            for( Iterator<Servlet> iter = model.getServlets().iterator(); iter.hasNext(); ) {
                Servlet servlet = iter.next();
                if( servletClass.equals(servlet.getServletClass()) )
                    return servlet;
            }
            return null;
        }

        /**
         * In the older model the servlet class is a type object, so its qualified name is
         * compared. Servlets whose class is null are skipped rather than dereferenced.
         */
        public static org.eclipse.jst.j2ee.webapplication.Servlet getServletByClass( org.eclipse.jst.j2ee.webapplication.WebApp model, String servletClass ) {
            EList<org.eclipse.jst.j2ee.webapplication.Servlet> servlets = model.getServlets();
            for( Iterator<org.eclipse.jst.j2ee.webapplication.Servlet> iter = servlets.iterator(); iter.hasNext(); ) {
                org.eclipse.jst.j2ee.webapplication.Servlet servlet = iter.next();
                if( ( servlet.getServletClass() != null ) &&
                    ( servletClass.equals(servlet.getServletClass().getQualifiedName()) ) )
                    return servlet;
            }
            return null;
        }
        
        /**
         * Returns only the first mapping for the servlet, even if the descriptor holds several
         * mappings with that name.
         */
        public static org.eclipse.jst.javaee.web.ServletMapping getServletMapping( org.eclipse.jst.javaee.web.WebApp model, String servletName ) {
            for( Iterator<ServletMapping> iter = model.getServletMappings().iterator(); iter.hasNext(); ) {
                ServletMapping mapping = iter.next();
                if( servletName.equals(mapping.getServletName()) )
                    return mapping;
            }
            return null;
        }

        /**
         * Older mappings point to the servlet object rather than holding a name. Mappings without
         * a servlet are skipped, and the name is read from the referenced servlet.
         */
        public static org.eclipse.jst.j2ee.webapplication.ServletMapping getServletMapping( org.eclipse.jst.j2ee.webapplication.WebApp model, String servletName ) {
            EList<org.eclipse.jst.j2ee.webapplication.ServletMapping> servletMappings = model.getServletMappings();
            for( Iterator<org.eclipse.jst.j2ee.webapplication.ServletMapping> iter = servletMappings.iterator(); iter.hasNext(); ) {
                org.eclipse.jst.j2ee.webapplication.ServletMapping mapping = iter.next();
                if( ( mapping.getServlet() != null ) && 
                    ( servletName.equals(mapping.getServlet().getServletName()) ) )
                    return mapping;
            }
            return null;
        }

        /**
         * Builds a detached Java EE param value; nothing is added to a model until the caller does
         * so.
         */
        public static org.eclipse.jst.javaee.core.ParamValue createJEEParamValue( String name, String value ){     
            ParamValue initParam = JavaeeFactory.eINSTANCE.createParamValue();
            initParam.setParamName(name);
            initParam.setParamValue(value);
            return initParam;
        }
        
        /**
         * Find-or-append by param name. With "a"="1" present, ("a","2",false) leaves "1",
         * ("a","2",true) sets "2", and ("b","3",x) appends a new entry. Only the first entry named
         * "a" is ever touched.
         */
        public static void addContextParam( org.eclipse.jst.javaee.web.WebApp model, String name, String value, boolean replace ) {
            for( Iterator<ParamValue> iter = model.getContextParams().iterator(); iter.hasNext(); ) {
                ParamValue contextParam = iter.next();
                if( name.equals(contextParam.getParamName()) ) {
                    if( replace )
                        contextParam.setParamValue(value);
                    return;
                }
            }
            model.getContextParams().add(createJEEParamValue(name, value));
        }

        /**
         * The existence check uses the servlet name only. If the servlet exists, nothing is added,
         * even if its mapping is missing. Otherwise the servlet and one mapping are appended.
         */
        public static void addServletIfRequired( org.eclipse.jst.javaee.web.WebApp model, String name, String clazz, String... mappings ) {
            for( Iterator<Servlet> iter = model.getServlets().iterator(); iter.hasNext(); ) {
                Servlet servlet = iter.next();
                if( name.equals(servlet.getServletName()) )
                    return;
            }
            Servlet servlet = WebFactory.eINSTANCE.createServlet();
            servlet.setServletName(name);
            servlet.setServletClass(clazz);
            model.getServlets().add(servlet);
            
            // All patterns go into a single mapping, for example ("S","x.S","/a","/b") gives one
            // mapping with two url patterns. With no patterns, an empty mapping is still added.
            ServletMapping sm = WebFactory.eINSTANCE.createServletMapping();
            sm.setServletName(name);
            List<UrlPatternType> urlPatterns = sm.getUrlPatterns();
            for( String mapping : mappings ) {
                UrlPatternType pattern = JavaeeFactory.eINSTANCE.createUrlPatternType();
                pattern.setValue(mapping);
                urlPatterns.add(pattern);
            }
            model.getServletMappings().add(sm);
         }

        /**
         * Matching is by listener class. When a matching listener exists, the method returns after
         * the optional set, so the list never gains a duplicate for that class.
         */
        public static void addListener( org.eclipse.jst.javaee.web.WebApp model, String clazz, boolean replace ) {
            for( Iterator<Listener> iter = model.getListeners().iterator(); iter.hasNext(); ) {
                Listener listener = iter.next();
                if( clazz.equals(listener.getListenerClass()) ) {
                    if( replace )
                        listener.setListenerClass(clazz);
                    return;
                }
            }
            Listener listener = JavaeeFactory.eINSTANCE.createListener();
            listener.setListenerClass(clazz);
            model.getListeners().add(listener);
        }

        /**
         * The older common ParamValue uses setName and setValue instead of the param-name setters
         * of the other models.
         */
        public static org.eclipse.jst.j2ee.common.ParamValue createJ2EEParamValue( String name, String value ){     
            org.eclipse.jst.j2ee.common.ParamValue initParam = CommonFactory.eINSTANCE.createParamValue();
            initParam.setName(name);
            initParam.setValue(value);
            return initParam;
        }
        
        /**
         * Builds the webapplication ContextParam type that the Servlet 2.3 branch of
         * addContextParam stores in the contexts list.
         */
        public static ContextParam createContextParam( String name, String value ){     
            ContextParam initParam = WebapplicationFactory.eINSTANCE.createContextParam();
            initParam.setParamName(name);
            initParam.setParamValue(value);
            return initParam;
        }

        /**
         * Same find-or-append rule as the Java EE overload. Which list and element type are used
         * depends on getVersionID: 23 selects contexts with ContextParam, and any other value
         * selects contextParams with the common ParamValue.
         */
        public static void addContextParam( org.eclipse.jst.j2ee.webapplication.WebApp model, String name, String value, boolean replace ) {
            // Servlet 2.3 descriptors keep context params in the contexts list
            if( model.getVersionID() == 23 ) {
                for( Object object : model.getContexts() ) {
                    // Elements arrive as Object and are cast to the type this branch expects for
                    // its list.
                    ContextParam contextParam = (ContextParam) object;
                    if( name.equals(contextParam.getParamName()) ) {
                        if( replace )
                            contextParam.setParamValue(value);
                        return;
                    }
                }
                model.getContexts().add(createContextParam(name, value));
            } else {
                for( Object object : model.getContextParams() ) {
                    org.eclipse.jst.j2ee.common.ParamValue contextParam = (org.eclipse.jst.j2ee.common.ParamValue) object;
                    if( name.equals(contextParam.getName()) ) {
                        if( replace )
                            contextParam.setValue(value);
                        return;
                    }
                }
                model.getContextParams().add(createJ2EEParamValue(name, value));
            }
        }

        /**
         * Same name-only existence check as the Java EE overload. The class is set through a
         * ServletType attached as the web type, not as a plain string.
         */
        public static void addServletIfRequired( org.eclipse.jst.j2ee.webapplication.WebApp model, String name, String clazz, String... mappings ) {
            for( Iterator<org.eclipse.jst.j2ee.webapplication.Servlet> iter = model.getServlets().iterator(); iter.hasNext(); ) {
                org.eclipse.jst.j2ee.webapplication.Servlet servlet = iter.next();
                if( name.equals(servlet.getServletName()) )
                    return;
            }
            org.eclipse.jst.j2ee.webapplication.Servlet servlet = WebapplicationFactory.eINSTANCE.createServlet();
            ServletType wt = WebapplicationFactory.eINSTANCE.createServletType();
            wt.setClassName(clazz);
            servlet.setServletName(name);
            servlet.setWebType(wt);
            model.getServlets().add(servlet);
            
            // Unlike the Java EE overload, each pattern gets its own mapping that references the
            // servlet object. For "/a","/b" two mappings are added, and with no patterns none are
            // added.
            for( String mapping : mappings ) {
                org.eclipse.jst.j2ee.webapplication.ServletMapping sm = WebapplicationFactory.eINSTANCE.createServletMapping();
                sm.setServlet(servlet);
                sm.setUrlPattern(mapping);
                model.getServletMappings().add(sm);
            }
            
         }

        /**
         * Compares the qualified name of each listener's class type. getListenerClass is
         * dereferenced directly, so every existing listener needs a class set.
         */
        public static void addListener( org.eclipse.jst.j2ee.webapplication.WebApp model, String clazz, boolean replace ) {
            for( Iterator<org.eclipse.jst.j2ee.common.Listener> iter = model.getListeners().iterator(); iter.hasNext(); ) {
                org.eclipse.jst.j2ee.common.Listener listener = iter.next();
                if( clazz.equals(listener.getListenerClass().getQualifiedName()) ) {
                    if( replace )
                        listener.setListenerClassName(clazz);
                    return;
                }
            }
            org.eclipse.jst.j2ee.common.Listener listener = CommonFactory.eINSTANCE.createListener();
            listener.setListenerClassName(clazz);
            model.getListeners().add(listener);
        }

    }
}

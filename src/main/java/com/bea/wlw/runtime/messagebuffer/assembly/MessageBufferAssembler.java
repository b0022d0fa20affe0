/*
 * Adds the deployment-descriptor entries that message buffering needs, but only when
 * isBufferingUsed finds at least one client-used control interface with buffering. assemble walks
 * the given assembly context classes. An application context copies the JMS module file from the
 * class loader into the app root, may add the buffer MDB jar to application.xml, and then
 * registers that JMS module in the WebLogic application descriptor. A web-app context adds
 * resource references to web.xml and their bindings to weblogic.xml, and an EJB context only logs
 * an error. Each edit looks up an existing entry by name before creating one, and IOExceptions are
 * rethrown as ControlAssemblyException.
 */
package com.bea.wlw.runtime.messagebuffer.assembly;

import com.bea.control.assembly.internal.AssemblyUtils;
import com.bea.control.assembly.internal.DescriptorFile;
import com.bea.control.assembly.internal.PostAssembler;
import com.bea.control.util.MessageBufferUtil;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.Topic;

import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;
import org.apache.beehive.controls.api.assembly.ControlAssemblyException;
import org.apache.beehive.controls.runtime.assembly.AppAssemblyContext;
import org.apache.beehive.controls.runtime.assembly.EJBAssemblyContext;
import org.apache.beehive.controls.runtime.assembly.WebAppAssemblyContext;

import weblogic.j2ee.descriptor.ApplicationBean;
import weblogic.j2ee.descriptor.ModuleBean;
import weblogic.j2ee.descriptor.ResourceEnvRefBean;
import weblogic.j2ee.descriptor.ResourceRefBean;
import weblogic.j2ee.descriptor.WebAppBean;
import weblogic.j2ee.descriptor.wl.LibraryRefBean;
import weblogic.j2ee.descriptor.wl.ResourceDescriptionBean;
import weblogic.j2ee.descriptor.wl.ResourceEnvDescriptionBean;
import weblogic.j2ee.descriptor.wl.WeblogicApplicationBean;
import weblogic.j2ee.descriptor.wl.WeblogicModuleBean;
import weblogic.j2ee.descriptor.wl.WeblogicWebAppBean;
import weblogic.utils.FileUtils;

/**
 * Assembles all of the import, resource-ref, and module entries
 * needed for Message Buffer.
 */ 
public class MessageBufferAssembler implements PostAssembler
{
    /**
     * Shared by all instances; assemble uses it for its info and error messages.
     */
    private static final WlwLogger logger = WlwLogger.getInstance(MessageBufferAssembler.class);  
    
    /**
     * Type written into the JMS module entry of the WebLogic application descriptor.
     */
    private static final String JMS_MODULE_TYPE="JMS";
    /**
     * Library reference looked for in the WebLogic application descriptor; when it is present, the
     * MDB jar is not added to application.xml.
     */
    private static final String WL_CONTROLS_APP_LIB_MOD = "weblogic-controls-10.0";
    /**
     * EJB module path set in application.xml when the library reference above is absent.
     */
    private static final String MSG_BUF_EJB_JAR = "weblogic-messagebuffer-mdb.jar";
    /**
     * Module name registered in the WebLogic application descriptor; the queue and topic links
     * below use this same name before the '#'.
     */
    private static final String MSG_BUF_JMS_MODULE = "WlwRuntimeAppScopedJMS";
    /**
     * Class-path resource read through the assembly class loader and copied into the app root.
     */
    private static final String ORIG_MSG_BUF_JMS_MODULE_FILE ="jmsModuleSrc/wlwRuntime-jms.xml";
    /**
     * Relative to the app root; used both as the copy target and as the registered module path, so
     * the two always agree.
     */
    private static final String MSG_BUF_JMS_MODULE_FILE ="META-INF/jms/wlwRuntime-jms.xml";
    
    private static final String RES_AUTH_CONTAINER = "Container";
    /**
     * Used as the resource-ref name in web.xml and as the resource-description name in
     * weblogic.xml; the matching name is what ties the two entries together.
     */
    private static final String MSG_BUF_QCF_REF_NAME="jms/com.bea.wlw.QCF";
    /**
     * JNDI name bound to the connection factory reference in weblogic.xml.
     */
    private static final String MSG_BUF_QCF_LINK = "weblogic.jms.XAConnectionFactory";
    /**
     * Queue and topic env-ref names, each written to both web.xml and weblogic.xml.
     */
    private static final String MSG_BUF_QUEUE_REF_NAME="jms/com.bea.wlw.MessageBufferQueue";
    private static final String MSG_BUF_TOPIC_REF_NAME="jms/com.bea.wlw.MessageBufferTopic";
    /**
     * Links take the form module#destination and point into the JMS module named by
     * MSG_BUF_JMS_MODULE.
     */
    private static final String MSG_BUF_QUEUE_LINK = "WlwRuntimeAppScopedJMS#MSG_BUFFER_QUEUE";
    private static final String MSG_BUF_TOPIC_LINK = "WlwRuntimeAppScopedJMS#MSG_BUFFER_TOPIC";
    
   
    /** {@inheritDoc} */
    public void assemble(File appRoot,
                         File moduleRoot,
                         String moduleName,
                         File srcOutputRoot,
                         Map<String, String> controlTypesToImpls,
                         Map<String, Set<String>> controlTypesToClients,
                         List<Class<? extends ControlAssemblyContext>> assemblyContextClasses,
                         ClassLoader cl) throws ControlAssemblyException
    {
        // A control interface that fails to load ends the whole assembly here, before any
        // descriptor is touched.
        try
        {
            // Returning early leaves every descriptor unchanged, which includes the case of an
            // empty client map.
            if (!isBufferingUsed(controlTypesToClients, cl))
            {
                // if there's no buffering annotation in the client types, no additions are needed to the DD's
                return;
            }
        }
        catch (ClassNotFoundException  cnfe)
        {
            // a control interface could not be loaded, so the assembly fails
            throw new ControlAssemblyException (ControlResources.getString("assembly_buffer_no_control_impl"), cnfe);
        }
        
        // Each context class is tested against the base types in this order, so a class matching
        // several is handled by the first branch only; classes matching none are skipped silently.
        for (Class<? extends ControlAssemblyContext> assemblyContextClass : assemblyContextClasses)
        {
            if (AppAssemblyContext.class.isAssignableFrom(assemblyContextClass))
            {
                logger.info(ControlResources.getString("assembly_buffer_performing_app_assembly"));
                
                // The null test must come first, since calling exists() on a null appRoot would
                // throw NullPointerException.
                if (appRoot == null)
                {
                    throw new ControlAssemblyException (ControlResources.getString("assembly_buffer_not_supported_null_approot"));
                }
                else if (!(appRoot.exists()) || !(appRoot.canRead()))
                {
                    throw new ControlAssemblyException (ControlResources.getString("assembly_buffer_not_supported_invalid_approot", appRoot));
                }
               
                // push the descriptors into the application ear file
                WeblogicApplicationBean weblogicAppBean = doApplicationXmlDDManipulation(appRoot, cl);
                // Must follow the previous call: it reuses the bean that call loaded and registers
                // the JMS module file that call copied into the app root.
                doWeblogicAppXmlDDManipulation(appRoot,weblogicAppBean);
                
            }
            else if (WebAppAssemblyContext.class.isAssignableFrom(assemblyContextClass))
            {
        		logger.info(ControlResources.getString("assembly_buffer_performing_webapp_assembly"));
        		
        		// Unlike the application branch, a null, missing or unreadable module root gives
        		// one message, which includes the possibly null moduleRoot.
        		if (moduleRoot != null && moduleRoot.exists() && moduleRoot.canRead())
                {
                    // push the message buffer resource references in web.xml
                    doWebXmlDDManipulation(moduleRoot);
                    doWeblogicXmlDDManipulation(moduleRoot);
                }
                else
                {
                    throw new ControlAssemblyException (ControlResources.getString("assembly_buffer_not_supported_no_moduleroot", moduleRoot));
                }
            }
        	else if (EJBAssemblyContext.class.isAssignableFrom(assemblyContextClass))
        	{
                // EJB modules get no descriptor changes; after logging, the loop continues with
                // the next context class.
                logger.error(ControlResources.getString("assembly_buffer_ejb_not_supported"));
            }
        }
    }

    
    /**
     * Copies the JMS module definition into appRoot, then loads the WebLogic application
     * descriptor and returns it. application.xml is edited and written only when the library
     * reference is missing, and the returned descriptor is written later by
     * doWeblogicAppXmlDDManipulation.
     */
    private WeblogicApplicationBean doApplicationXmlDDManipulation (final File appRoot, ClassLoader cl) throws ControlAssemblyException
    {
        WeblogicApplicationBean weblogicAppXml = null;
        File applicationDDJarFile = null;
        try
        {
            // A null URL means the resource is not visible to the given loader; this is reported
            // as an assembly error rather than as an IOException.
            URL jmsModuleInLibMod = cl.getResource(ORIG_MSG_BUF_JMS_MODULE_FILE);
            if (jmsModuleInLibMod == null)
            {
                throw new ControlAssemblyException(ControlResources.getString("assembly_buffer_cant_find_jmsmodule_in_cp", ORIG_MSG_BUF_JMS_MODULE_FILE));
            }           
            // Built by string concatenation, e.g. an app root of /app gives
            // /app/META-INF/jms/wlwRuntime-jms.xml where the separator is '/'.
            File outputFile = new File(appRoot.getAbsolutePath() + File.separator + MSG_BUF_JMS_MODULE_FILE);
            FileUtils.writeToFile(jmsModuleInLibMod.openStream(),outputFile);

            
            // Weblogic Application Descriptor to manipulate
            final File weblogicAppDDJarFile = AssemblyUtils.getWeblogicApplicationXml(appRoot);           
            weblogicAppXml = AssemblyUtils.loadWeblogicApplicationXml(weblogicAppDDJarFile);      
            
            LibraryRefBean [] libRefBeans = weblogicAppXml.getLibraryRefs();
            LibraryRefBean wlBeehiveLibMod = DescriptorFile.findLibraryRef(libRefBeans, WL_CONTROLS_APP_LIB_MOD);
            
            // If the controls library module isn't referenced, add the Message Buffer MDB
            // to the application.xml instead.
            if (wlBeehiveLibMod == null )
            {
                 
                applicationDDJarFile = AssemblyUtils.getApplicationXml(appRoot);
                ApplicationBean applicationXml = AssemblyUtils.loadApplicationXml(applicationDDJarFile);

                ModuleBean[] moduleBeans = applicationXml.getModules();
                ModuleBean moduleBean =
                    DescriptorFile.findEjbModule(moduleBeans, MSG_BUF_EJB_JAR);
                // Reusing an entry already naming the jar keeps repeated assemblies from adding
                // duplicate modules.
                if (moduleBean == null)
                {
                    moduleBean = applicationXml.createModule();
                }
                moduleBean.setEjb(MSG_BUF_EJB_JAR);
                DescriptorFile.writeDescriptor(applicationDDJarFile, applicationXml);
            }
            return weblogicAppXml;
            
        } catch (IOException ioe)
        {
            // descriptorPath stays null when the IOException occurs before application.xml is
            // located, for example while copying the JMS module file.
            String descriptorPath = null;
            if (applicationDDJarFile != null)
            {
                descriptorPath = applicationDDJarFile.getAbsolutePath();
            }
            throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_read_descriptor", descriptorPath), ioe);
        }
       
    }
    
    /**
     * Adds or updates the entry for the JMS module in the given bean, then writes that bean to the
     * WebLogic application descriptor under appRoot.
     */
    private void doWeblogicAppXmlDDManipulation (final File appRoot, WeblogicApplicationBean weblogicAppXml) throws ControlAssemblyException
    {
        
        final File weblogicAppDDJarFile = AssemblyUtils.getWeblogicApplicationXml(appRoot);
        try
        {
            WeblogicModuleBean[] moduleBeans = weblogicAppXml.getModules();
            WeblogicModuleBean moduleBean =
                DescriptorFile.findWeblogicModule(moduleBeans, MSG_BUF_JMS_MODULE);
            if (moduleBean == null)
            {
                moduleBean = weblogicAppXml.createModule();
            }
            // All three fields are set even on an existing entry, so a different path or type left
            // by earlier assembly is overwritten.
            moduleBean.setName(MSG_BUF_JMS_MODULE);
            moduleBean.setPath(MSG_BUF_JMS_MODULE_FILE);
            moduleBean.setType(JMS_MODULE_TYPE);
            DescriptorFile.writeDescriptor(weblogicAppDDJarFile, weblogicAppXml);
        } catch (IOException ioe)
        {
            String descriptorPath = null;
            if (weblogicAppDDJarFile != null)
            {
                descriptorPath = weblogicAppDDJarFile.getAbsolutePath();
            }
            throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_read_descriptor", descriptorPath), ioe);
        }
    }
    
    /**
     * Adds or updates three references in web.xml: the connection factory resource-ref, plus queue
     * and topic resource-env-refs, each first looked up by name.
     */
    private void doWebXmlDDManipulation(final File moduleRoot) throws ControlAssemblyException
    {
        File webDDJarFile = null;
        try
        {
            // push the message buffer resource references in web.xml
            webDDJarFile = AssemblyUtils.getWebXml(moduleRoot);
            WebAppBean webXml = AssemblyUtils.loadWebXml(webDDJarFile);

            // look for reference to MessageBuffer within the moduleDescriptor
            ResourceRefBean[] refBeans = webXml.getResourceRefs();
            ResourceRefBean refBean = DescriptorFile.findResourceRef(refBeans,
                MSG_BUF_QCF_REF_NAME);
            if (refBean == null)
            {
                refBean = webXml.createResourceRef();
            }
            
            // Set unconditionally, so an existing entry with this name ends up as a
            // container-authenticated ConnectionFactory reference.
            refBean.setResRefName(MSG_BUF_QCF_REF_NAME);
            refBean.setResType(ConnectionFactory.class.getName());
            refBean.setResAuth(RES_AUTH_CONTAINER);
            
            ResourceEnvRefBean [] envRefBeans = webXml.getResourceEnvRefs(); 
            ResourceEnvRefBean envRefBean = DescriptorFile.findResourceEnvRef(envRefBeans, MSG_BUF_QUEUE_REF_NAME);
            if (envRefBean == null)
            {
                envRefBean = webXml.createResourceEnvRef();
            }            
            envRefBean.setResourceEnvRefName(MSG_BUF_QUEUE_REF_NAME);
            envRefBean.setResourceEnvRefType(Queue.class.getName());            
                        
            // Reuses the array read before the queue entry was added; because the lookup is by the
            // topic name, the new queue entry can never match here.
            envRefBean = DescriptorFile.findResourceEnvRef(envRefBeans, MSG_BUF_TOPIC_REF_NAME);
            if (envRefBean == null)
            {
                envRefBean = webXml.createResourceEnvRef();
            }            
            envRefBean.setResourceEnvRefName(MSG_BUF_TOPIC_REF_NAME);
            envRefBean.setResourceEnvRefType(Topic.class.getName());  
            
                 
            // All three entries reach web.xml in this one write.
            DescriptorFile.writeDescriptor(webDDJarFile, webXml);
        } catch (IOException ioe)
        {
            String descriptorPath = null;
            if (webDDJarFile != null)
            {
                descriptorPath = webDDJarFile.getAbsolutePath();
            }
            throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_update_descriptor", descriptorPath), ioe);
        }
    }
    
    /**
     * Does for weblogic.xml what doWebXmlDDManipulation does for web.xml, binding the same three
     * reference names; names here must stay equal to those written into web.xml or the bindings
     * match nothing.
     */
    private void doWeblogicXmlDDManipulation(final File moduleRoot) throws  ControlAssemblyException
    {
        File weblogicDDJarFile = null;
        try
        {
            // push in references to our JNDI bindings
            weblogicDDJarFile = AssemblyUtils.getWeblogicXml(moduleRoot);
            WeblogicWebAppBean weblogicXml =
                AssemblyUtils.loadWeblogicWebAppXml(weblogicDDJarFile);

            // QCF
            ResourceDescriptionBean[] rscDescBeans = weblogicXml.getResourceDescriptions();
            ResourceDescriptionBean rscDescBean = DescriptorFile.findResourceDescription(rscDescBeans, MSG_BUF_QCF_REF_NAME);
            if (rscDescBean == null)
            {
                rscDescBean = weblogicXml.createResourceDescription();
            }
            rscDescBean.setResRefName(MSG_BUF_QCF_REF_NAME);
            // The connection factory is bound by JNDI name, while the queue and topic below are
            // bound by resource links into the app-scoped JMS module.
            rscDescBean.setJNDIName(MSG_BUF_QCF_LINK);

            // Queue
            ResourceEnvDescriptionBean[] envDescBeans =
                weblogicXml.getResourceEnvDescriptions();
            ResourceEnvDescriptionBean envDescBean =
                DescriptorFile.findResourceEnvDescription(envDescBeans, MSG_BUF_QUEUE_REF_NAME);
            if (envDescBean == null)
            {
                envDescBean = weblogicXml.createResourceEnvDescription();
            }
            envDescBean.setResourceEnvRefName(MSG_BUF_QUEUE_REF_NAME);
            envDescBean.setResourceLink(MSG_BUF_QUEUE_LINK);

            // Topic
            envDescBean = DescriptorFile.findResourceEnvDescription(envDescBeans, MSG_BUF_TOPIC_REF_NAME);
            // As in web.xml, the topic lookup reuses the array read before the queue description
            // was created and matches by topic name.
            if (envDescBean == null)
            {
                envDescBean = weblogicXml.createResourceEnvDescription();
            }
            envDescBean.setResourceEnvRefName(MSG_BUF_TOPIC_REF_NAME);
            envDescBean.setResourceLink(MSG_BUF_TOPIC_LINK);
            
            DescriptorFile.writeDescriptor(weblogicDDJarFile, weblogicXml);
        } catch (IOException ioe)
        {
            String descriptorPath = null;
            if (weblogicDDJarFile != null)
            {
                descriptorPath = weblogicDDJarFile.getAbsolutePath();
            }
            throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_update_descriptor", descriptorPath), ioe);
        }
    }
    
    
    /**
     * Determines if this beehive module defines any message-buffered interfaces or not.
     * 
     * @param controlTypesToClients the map of control interfaces to the set of clients of those controls
     * in this module
     * @param cl the classloader to use to load up the control interface classes
     * @return <code>true</code> if message buffering is used in this module; <code>false</code> otherwise
     * @throws ClassNotFoundException if one of the control interface classes cannot be found
     */
    protected boolean isBufferingUsed(Map<String, Set<String>> controlTypesToClients,
                                    ClassLoader cl) throws ClassNotFoundException
    {
        // Stops at the first buffered interface: if iteration yields A (not buffered) then B
        // (buffered), both are loaded and true is returned, and any later key is never loaded. An
        // empty map returns false.
        boolean isUsed = false;
        for (String ifaceClassName : controlTypesToClients.keySet())
        {
            // Only the map's keys are used; the client sets are ignored. A class that can't be
            // found propagates as ClassNotFoundException to assemble.
            Class ifaceClass = cl.loadClass(ifaceClassName);
            if (MessageBufferUtil.isBufferingUsed(ifaceClass))
            {
                isUsed = true;
                break;
            }
        }
        return isUsed;
    }

}

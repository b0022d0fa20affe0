/*
 * Locates, reads and writes the standard and WebLogic deployment descriptors of an application and
 * of its EJB and web modules. Path helpers only build File objects under META-INF or WEB-INF and
 * do not touch the disk. Load methods parse one descriptor through the WebLogic descriptor
 * classes, and write methods hand a bean to DescriptorFile.writeDescriptor. A typical edit loads a
 * bean from the path a helper returns, changes it, then writes it back to the same path. Every
 * read or write failure reaches the caller as ControlAssemblyException, with a localized message
 * holding the file's absolute path and the original exception as cause.
 */
package com.bea.control.assembly.internal;

import com.bea.wlw.util.internal.ControlResources;

import java.io.File;
import java.io.IOException;

import org.apache.beehive.controls.api.assembly.ControlAssemblyException;

import weblogic.application.ApplicationDescriptor;
import weblogic.ejb.spi.EjbJarDescriptor;
import weblogic.j2ee.descriptor.ApplicationBean;
import weblogic.j2ee.descriptor.EjbJarBean;
import weblogic.j2ee.descriptor.WebAppBean;
import weblogic.j2ee.descriptor.wl.WeblogicApplicationBean;
import weblogic.j2ee.descriptor.wl.WeblogicEjbJarBean;
import weblogic.j2ee.descriptor.wl.WeblogicWebAppBean;
import weblogic.servlet.internal.WebAppDescriptor;

/**
 * Holds no state and every member is static, so the methods need no instance and no particular
 * call order.
 */
public class AssemblyUtils {

  /**
   * Application-level descriptors sit under META-INF of the application root; for example, appDir
   * /app gives /app/META-INF/weblogic-application.xml on a Unix file system, and nothing checks
   * that the file exists.
   */
  public static File getWeblogicApplicationXml(final File appDir) {
    return new File(appDir, "META-INF" + File.separator + "weblogic-application.xml");
  }

  public static File getApplicationXml(final File appDir) {
    return new File(appDir, "META-INF" + File.separator + "application.xml");
  }

  /**
   * EJB module descriptors also live under META-INF, but relative to the module directory rather
   * than the application root.
   */
  public static File getWeblogicEjbJarXml(final File moduleDir) {
    return new File(moduleDir, "META-INF" + File.separator + "weblogic-ejb-jar.xml");
  }

  public static File getEjbJarXml(final File moduleDir) {
    return new File(moduleDir, "META-INF" + File.separator + "ejb-jar.xml");
  }

  /**
   * Web module descriptors live under WEB-INF instead of META-INF, again relative to the module
   * directory.
   */
  public static File getWeblogicXml(final File moduleDir) {
    return new File(moduleDir, "WEB-INF" + File.separator + "weblogic.xml");
  }

  public static File getWebXml(final File moduleDir) {
    return new File(moduleDir, "WEB-INF" + File.separator + "web.xml");
  }

  public static WebAppBean loadWebXml(final File webXmlFile) throws ControlAssemblyException {
    WebAppBean webXml = null;

    try {
      // The descriptor constructor takes the standard and WebLogic files in separate slots;
      // putting web.xml first and null in the WebLogic slot makes this load only the standard
      // descriptor.
      final WebAppDescriptor desc = new WebAppDescriptor(webXmlFile, (File) null, null, null, null);
      webXml = desc.getWebAppBean();
    } catch (Exception ex) {
      throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_read_descriptor",
                                                                    webXmlFile.getAbsolutePath()), ex);
    }
    return webXml;
  }

  public static WeblogicWebAppBean loadWeblogicXml(final File weblogicXmlFile)
          throws ControlAssemblyException {
    WeblogicWebAppBean weblogicXml = null;
    try {
      // Mirror of loadWebXml: the file goes in the second, WebLogic slot and the standard slot is
      // null.
      final WebAppDescriptor desc = new WebAppDescriptor((File) null, weblogicXmlFile, null, null, null);
      weblogicXml = desc.getWeblogicWebAppBean();
    } catch (Exception ex) {
      throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_read_descriptor",
                                                                    weblogicXmlFile.getAbsolutePath()), ex);
    }
    return weblogicXml;
  }

  public static void writeWebXml(final File webXmlFile, final WebAppBean webXml)
          throws ControlAssemblyException {
    try {
      // Only IOException is wrapped here; a bean that is not a DescriptorBean fails with the
      // ClassCastException from writeDescriptor's cast, and that exception passes through
      // unwrapped.
      DescriptorFile.writeDescriptor(webXmlFile, webXml);
    } catch (IOException ioe) {
      throw new ControlAssemblyException(
              ControlResources.getString("assembly_unable_to_update_descriptor",
                                         webXmlFile.getAbsolutePath()), ioe);
    }
  }

  public static void writeWeblogicXml(final File weblogicXmlFile,
                                      final WeblogicWebAppBean weblogicXml)
          throws ControlAssemblyException {
    try {
      DescriptorFile.writeDescriptor(weblogicXmlFile, weblogicXml);
    } catch (IOException ioe) {
      throw new ControlAssemblyException(
              ControlResources.getString("assembly_unable_to_update_descriptor",
                                         weblogicXmlFile.getAbsolutePath()), ioe);
    }
  }


  public static EjbJarBean loadEjbJarXml(final File ejbJarXmlFile)
          throws ControlAssemblyException {
    EjbJarBean ejbXml = null;

    try {
      // The three-argument form takes the ejb-jar file first, so only the standard EJB descriptor
      // is read.
      final EjbJarDescriptor desc = new EjbJarDescriptor(ejbJarXmlFile, null, null);
      ejbXml = desc.getEjbJarBean();
    } catch (Exception ex) {
      // Unlike the web and application loaders, both EJB loaders print the stack trace before
      // wrapping the exception.
      ex.printStackTrace();
      throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_read_descriptor",
                                                                    ejbJarXmlFile.getAbsolutePath()),
                                         ex);
    }
    return ejbXml;
  }

  public static WeblogicEjbJarBean loadWeblogicEjbJarXml(final File weblogicEjbXmlFile)
          throws ControlAssemblyException {
    WeblogicEjbJarBean weblogicXml = null;
    try {
      // The five-argument form puts the WebLogic EJB descriptor in the second slot and leaves the
      // standard slot and all other slots null.
      final EjbJarDescriptor desc = new EjbJarDescriptor((File) null, weblogicEjbXmlFile, (File) null, null, null);
      weblogicXml = desc.getWeblogicEjbJarBean();
    } catch (Exception ioe) {
      ioe.printStackTrace();
      throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_read_descriptor",
                                                                    weblogicEjbXmlFile.getAbsolutePath()),
                                         ioe);
    }
    return weblogicXml;
  }

  public static WeblogicApplicationBean loadWeblogicApplicationXml(final File weblogicApplicationXmlFile)
          throws ControlAssemblyException {
    WeblogicApplicationBean weblogicApplicationXml = null;
    try {
      // The application descriptor constructor has one more slot than the web form; the WebLogic
      // file goes second and every other slot is null.
      final ApplicationDescriptor desc =
              new ApplicationDescriptor((File) null, weblogicApplicationXmlFile, (File) null, null, null,
                                        null);
      weblogicApplicationXml = desc.getWeblogicApplicationDescriptor();
    } catch (Exception ex) {
      throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_read_descriptor",
                                                                    weblogicApplicationXmlFile.getAbsolutePath()),
                                         ex);
    }
    return weblogicApplicationXml;
  }

  public static ApplicationBean loadApplicationXml(final File applicationXmlFile)
          throws ControlAssemblyException {
    ApplicationBean applicationXml = null;
    try {
      // Same constructor with application.xml in the first slot, so only the standard application
      // descriptor is parsed.
      final ApplicationDescriptor desc =
              new ApplicationDescriptor(applicationXmlFile, (File) null, (File) null, null, null, null);
      applicationXml = desc.getApplicationDescriptor();
    } catch (Exception ex) {
      throw new ControlAssemblyException(ControlResources.getString("assembly_unable_to_read_descriptor",
                                                                    applicationXmlFile.getAbsolutePath()),
                                         ex);
    }
    return applicationXml;
  }

  public static WeblogicWebAppBean loadWeblogicWebAppXml(final File weblogicWebAppXmlFile)
          throws ControlAssemblyException {
    // Plain alias that reads weblogic.xml through loadWeblogicXml, so both names share the same
    // parsing and error handling.
    return loadWeblogicXml(weblogicWebAppXmlFile);
  }

  public static void writeEjbJarXml(final File ejbJarXmlFile, final EjbJarBean ejbJarBean)
          throws ControlAssemblyException {
    try {
      // Same write path as the web descriptors: errors other than IOException pass through
      // unwrapped.
      DescriptorFile.writeDescriptor(ejbJarXmlFile, ejbJarBean);
    } catch (IOException ioe) {
      throw new ControlAssemblyException(
              ControlResources.getString("assembly_unable_to_update_descriptor",
                                         ejbJarXmlFile.getAbsolutePath()), ioe);
    }
  }

  public static void writeWeblogicEjbJarXml(final File weblogicEjbJarXmlFile,
                                            final WeblogicEjbJarBean weblogicEjbJarBean)
          throws ControlAssemblyException {
    try {
      DescriptorFile.writeDescriptor(weblogicEjbJarXmlFile, weblogicEjbJarBean);
    } catch (IOException ioe) {
      throw new ControlAssemblyException(
              ControlResources.getString("assembly_unable_to_update_descriptor",
                                         weblogicEjbJarXmlFile.getAbsolutePath()),
              ioe);
    }
  }
}

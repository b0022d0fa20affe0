/*
 * Serializes WebLogic descriptor beans to XML files and finds entries by name in arrays of
 * descriptor beans. writeDescriptor backs every write method of AssemblyUtils. The finders let
 * callers check whether a reference, module or library is already declared before they add one.
 * Each finder scans the array in order, returns the first match and returns null when nothing
 * matches.
 */
package com.bea.control.assembly.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import weblogic.descriptor.Descriptor;
import weblogic.descriptor.DescriptorBean;
import weblogic.descriptor.EditableDescriptorManager;
import weblogic.j2ee.descriptor.ModuleBean;
import weblogic.j2ee.descriptor.ResourceEnvRefBean;
import weblogic.j2ee.descriptor.ResourceRefBean;
import weblogic.j2ee.descriptor.ServiceRefBean;
import weblogic.j2ee.descriptor.wl.LibraryRefBean;
import weblogic.j2ee.descriptor.wl.ResourceDescriptionBean;
import weblogic.j2ee.descriptor.wl.ResourceEnvDescriptionBean;
import weblogic.j2ee.descriptor.wl.WeblogicModuleBean;

public class DescriptorFile {

  public static <T> void writeDescriptor(File file, T bean) throws IOException {
    // The target must have a parent path, because getParentFile() returns null otherwise; a failed
    // mkdirs is ignored here and shows up as a FileNotFoundException when the stream opens on the
    // next line.
    file.getParentFile().mkdirs();

    // Opening the stream truncates an existing file, so a failure later in this block, including
    // the DescriptorBean cast below, leaves the file empty or partly written.
    final OutputStream out = new FileOutputStream(file);
    try {
      final Descriptor descriptor = ((DescriptorBean) bean).getDescriptor();
      new EditableDescriptorManager().writeDescriptorAsXML(descriptor, out);
      // Flushing before close lets flush errors reach the caller, while errors from close below
      // are swallowed so that they never mask an exception thrown during the write.
      out.flush();
    } finally {
      //noinspection EmptyCatchBlock
      try {
        out.close();
      } catch (IOException ex) {
      }
    }
  }

  public static ResourceRefBean findResourceRef(final ResourceRefBean[] beans,
                                                final String name) {
    for (ResourceRefBean thisBean : beans) {
      // equals is called on the bean's own name, so a null name argument never matches and an
      // entry with a null name throws NullPointerException; an empty array returns null.
      if (thisBean.getResRefName().equals(name)) {
        return thisBean;
      }
    }
    return null;
  }

  public static ServiceRefBean findServiceRef(final ServiceRefBean[] beans,
                                              final String name) {
    for (ServiceRefBean thisBean : beans) {
      if (thisBean.getServiceRefName().equals(name)) {
        return thisBean;
      }
    }
    return null;
  }

  public static ResourceEnvRefBean findResourceEnvRef(final ResourceEnvRefBean[] beans,
                                                      final String name) {
    for (ResourceEnvRefBean thisBean : beans) {
      if (thisBean.getResourceEnvRefName().equals(name)) {
        return thisBean;
      }
    }
    return null;
  }

  public static ResourceDescriptionBean findResourceDescription(final ResourceDescriptionBean[] beans,
                                                                final String name) {
    for (ResourceDescriptionBean thisBean : beans) {
      // Resource descriptions use the same res-ref name key as resource refs, so one name can look
      // up entries of both kinds.
      if (thisBean.getResRefName().equals(name)) {
        return thisBean;
      }
    }
    return null;
  }

  public static ResourceEnvDescriptionBean findResourceEnvDescription(final ResourceEnvDescriptionBean[] beans, final
  String name) {
    for (ResourceEnvDescriptionBean thisBean : beans) {
      if (thisBean.getResourceEnvRefName().equals(name)) {
        return thisBean;
      }
    }
    return null;
  }

  /**
   * Unlike the other finders, null entries and entries without an EJB value are skipped.
   */
  public static ModuleBean findEjbModule(final ModuleBean[] beans, final String name) {
    for (ModuleBean thisBean : beans) {
      // A null name argument never matches here, because the module's EJB value is the receiver of
      // equals.
      if ((thisBean != null) && (thisBean.getEjb() != null) && thisBean.getEjb().equals(name)) {
        return thisBean;
      }
    }
    return null;
  }


  public static WeblogicModuleBean findWeblogicModule(final WeblogicModuleBean[] beans,
                                                      final String name) {
    for (WeblogicModuleBean thisBean : beans) {
      // WebLogic modules match on getName and library refs below match on getLibraryName; with
      // duplicate names, the earliest entry in the array wins.
      if (thisBean.getName().equals(name)) {
        return thisBean;
      }
    }
    return null;
  }

  public static LibraryRefBean findLibraryRef(final LibraryRefBean[] beans, final String name) {
    for (LibraryRefBean thisBean : beans) {
      if (thisBean.getLibraryName().equals(name)) {
        return thisBean;
      }
    }
    return null;
  }
}

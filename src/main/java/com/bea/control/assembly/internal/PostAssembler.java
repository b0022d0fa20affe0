/*
 * Defines the per-module hook an assembly run calls with the application and module directories,
 * the module name, an output directory and the collected module data, and it fails only through
 * ControlAssemblyException.
 */
package com.bea.control.assembly.internal;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;
import org.apache.beehive.controls.api.assembly.ControlAssemblyException;

/**
 * Assembly step run for a module after its controls have been collected.
 */
public interface PostAssembler
{
   void assemble(File appDir, File moduleDir, String moduleName, File moduleOutputDir, Map<String, String> moduleInfo,
                 Map<String, Set<String>> jarToContainedControls,
                 List<Class<? extends ControlAssemblyContext>> ctxTs, ClassLoader classloader)
         throws ControlAssemblyException;
}

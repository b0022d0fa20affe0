/*
 * Lets callers plug in a per-module assembly routine that receives the module directory and a
 * ControlAssemblyContext and reports failure only through ControlAssemblyException.
 */
package com.bea.control.assembly.internal;

import java.io.File;

import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;
import org.apache.beehive.controls.api.assembly.ControlAssemblyException;

/**
 * Assembles the controls of a single module.
 */
public interface WlwControlAssembler {
  void assemble(final File moduleDir,
                final ControlAssemblyContext ctx)
          throws ControlAssemblyException;
}

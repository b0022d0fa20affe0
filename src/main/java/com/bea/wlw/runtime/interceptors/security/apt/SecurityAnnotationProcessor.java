package com.bea.wlw.runtime.interceptors.security.apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;

import java.util.Set;

import org.apache.beehive.controls.runtime.generator.apt.TwoPhaseAnnotationProcessor;

/**
 * Annotation processor for the security interceptor.
 * <p>
 * Currently we do no checks or code generation.
 * 
 */
public class SecurityAnnotationProcessor extends TwoPhaseAnnotationProcessor {

    /**
     * Both phases are no-ops, so this processor only registers the security annotations with the
     * two-phase framework.
     */
    public SecurityAnnotationProcessor(Set<AnnotationTypeDeclaration> atd, AnnotationProcessorEnvironment env) {
        super(atd, env);
    }
    
    /**
     * The JWS security APT has no checks
     */
    public void check (Declaration decl) {
        // NOP
    }

    /**
     * The JWS security APT does no code generation
     */
    public void generate (Declaration decl) {
        // NOP
    }
}

package com.bea.wlw.runtime.interceptors.txn.apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.Set;

import org.apache.beehive.controls.api.events.EventSet;
import org.apache.beehive.controls.runtime.generator.apt.TwoPhaseAnnotationProcessor;

/**
 * Checks applicability of @Transaction annotation through declaration via representation (APT).
 */
public class TransactionAnnotationProcessor extends TwoPhaseAnnotationProcessor

{
    public TransactionAnnotationProcessor(Set<AnnotationTypeDeclaration> atds,
                                                        AnnotationProcessorEnvironment env) 
    {
        super(atds, env);
    }
	
    /**
     * Overidden check() method to take care of checks at a single location (see
     * TwoPhaseAnnotationProcessor) It is called before any call to <code>generate</code>
     */
    @Override
    public void check()
    {
        super.check();
    }
    
    /**
     * Check method calls by concrete specific processors
     * @param decl declaration to check
     */
    public void check(Declaration decl) 
    {
        // Only methods are checked; @Transaction on any other kind of declaration passes without
        // error.
        if( decl instanceof MethodDeclaration )
        {
            MethodDeclaration m = ( MethodDeclaration )decl;
            
            // The declaring type itself having a declaring type means the method sits in a nested
            // or inner class, which @Transaction does not allow there. A callback of an @EventSet
            // interface is nested in its control interface and is allowed.
            TypeDeclaration td = m.getDeclaringType(); // Get Interface or Class
            //if method declared inside InterfaceImpl
            // it will appear as a inner or nested class
            if( td.getDeclaringType() != null && td.getAnnotation( EventSet.class ) == null )
            {
                // Reports the error against the method and continues; other declarations are still
                // checked.
                printError( decl, "transaction.on.nested.method" );
            }
        }
    }
    
    /**
     * Implementation of generator to generate any classes/code needed
     * for the annotation on any declaration
     * @param decl declaration
     */
    public void generate(Declaration decl) 
    {
    }
}

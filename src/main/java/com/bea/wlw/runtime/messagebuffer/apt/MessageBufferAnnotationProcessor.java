package com.bea.wlw.runtime.messagebuffer.apt;

import com.bea.control.annotations.MessageBuffer;
import com.bea.wlw.runtime.core.util.Duration;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.VoidType;

import java.util.Set;

import org.apache.beehive.controls.api.bean.ControlExtension;
import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.events.EventSet;
import org.apache.beehive.controls.runtime.generator.apt.TwoPhaseAnnotationProcessor;

/**
 * Checks applicability of @MessageBuffer annotation through declaration
 * via representation (APT).
 */
public class MessageBufferAnnotationProcessor extends TwoPhaseAnnotationProcessor

{
    public MessageBufferAnnotationProcessor(Set<AnnotationTypeDeclaration> atds,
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
     * Check method for checking proper usage of MessageBuffer annotation 
     * @param decl declaration to check
     */
    public void check(Declaration decl) 
    {
        if( decl instanceof MethodDeclaration )
        {
            MethodDeclaration m = ( MethodDeclaration )decl;
            
            // Assumes this processor is only handed methods carrying @MessageBuffer; a method
            // without it would make mb null here.
            MessageBuffer mb = m.getAnnotation( MessageBuffer.class );
            
            String retryDelay = mb.retryDelay();
            try 
            {
                // The parsed value is discarded; constructing it only proves the retry delay
                // string is a valid duration.
                Duration dur = new Duration(retryDelay);
            }
            catch (IllegalArgumentException iae)
            {
                printError( decl, "messagebuffer.invalid.retry.delay.value");
            }
            
            // Buffered calls are queued and delivered later, so there is no result to hand back to
            // the caller; only void methods pass.
            if( !( m.getReturnType() instanceof VoidType ))
            {
                printError( decl, "messagebuffer.method.return.type.void" );
            }
            
            TypeDeclaration	bufferedIFace = m.getDeclaringType();			

            // Errors are collected rather than returned early, so one method can report several
            // problems in a single pass.
            if (!(bufferedIFace instanceof InterfaceDeclaration))
            {
                printError( decl, "messagebuffer.not.in.interface" );
            }
            
            ControlInterface ctlIFace =
                bufferedIFace.getAnnotation(ControlInterface.class);
            ControlExtension ctlExt = 
                bufferedIFace.getAnnotation(ControlExtension.class);
            EventSet evtSet = 
                bufferedIFace.getAnnotation(EventSet.class);
                
            // Any one of ControlInterface, ControlExtension or EventSet on the declaring type is
            // enough; only when all three are absent is it rejected.
            if( ctlIFace == null && ctlExt == null && evtSet == null)
            {
                printError( decl, "messagebuffer.not.in.control.interface" );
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

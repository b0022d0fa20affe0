/*
 * Tells the APT tool which two annotation types the runtime handles and, for each round, splits
 * the declarations it is given into a message-buffer group and a transaction group. It builds one
 * processor for each group that is not empty and returns them combined as a single composite
 * processor. No command-line options are accepted.
 */
package com.bea.wlw.runtime.apt;

import com.bea.wlw.runtime.interceptors.txn.apt.TransactionAnnotationProcessor;
import com.bea.wlw.runtime.messagebuffer.apt.MessageBufferAnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.AnnotationProcessors;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers the runtime's annotation processors (APT): @MessageBuffer and @TransactionAttribute
 * each go to their own processor, which is only handed its own annotation type.
 */
public class RuntimeAnnotationProcessorFactory implements AnnotationProcessorFactory
{
    private static final String MESSAGE_BUFFER = "com.bea.control.annotations.MessageBuffer";
    private static final String TRANSACTION_ATTRIBUTE = "com.bea.control.annotations.TransactionAttribute";

    public Collection<String> supportedOptions()
    {
        return Collections.emptyList();
    }

    public Collection<String> supportedAnnotationTypes()
    {
        return Arrays.asList(MESSAGE_BUFFER, TRANSACTION_ATTRIBUTE);
    }

    public AnnotationProcessor getProcessorFor(Set<AnnotationTypeDeclaration> atds,
                                               AnnotationProcessorEnvironment env)
    {
        Set<AnnotationTypeDeclaration> mb = new HashSet<AnnotationTypeDeclaration>();
        Set<AnnotationTypeDeclaration> txn = new HashSet<AnnotationTypeDeclaration>();
        // Every name other than MESSAGE_BUFFER lands in the transaction set, so the split relies
        // on the tool passing only the types listed by supportedAnnotationTypes.
        for (AnnotationTypeDeclaration atd : atds)
        {
            (atd.getQualifiedName().equals(MESSAGE_BUFFER) ? mb : txn).add(atd);
        }
        List<AnnotationProcessor> aps = new ArrayList<AnnotationProcessor>();
        // A group with no declarations gets no processor, so a round that finds only
        // @TransactionAttribute builds just the transaction processor.
        if (!mb.isEmpty())
        {
            aps.add(new MessageBufferAnnotationProcessor(mb, env));
        }
        if (!txn.isEmpty())
        {
            aps.add(new TransactionAnnotationProcessor(txn, env));
        }
        // The list holds the message-buffer processor first, and the composite calls its
        // processors in list order.
        return AnnotationProcessors.getCompositeAnnotationProcessor(aps);
    }
}

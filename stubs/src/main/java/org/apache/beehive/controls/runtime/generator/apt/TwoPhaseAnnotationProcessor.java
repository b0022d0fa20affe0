// Stand-in for the controls framework's annotation processor that checks every declaration, then generates.
package org.apache.beehive.controls.runtime.generator.apt;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;

public abstract class TwoPhaseAnnotationProcessor implements AnnotationProcessor {
    protected final Set<AnnotationTypeDeclaration> atds;
    protected final AnnotationProcessorEnvironment env;
    private boolean errors;

    public TwoPhaseAnnotationProcessor(Set<AnnotationTypeDeclaration> atds, AnnotationProcessorEnvironment env) {
        this.atds = atds;
        this.env = env;
    }

    /** Checks all declarations; generates only when no error was reported. */
    public void process() {
        check();
        if (!errors)
            for (Declaration d : declarations()) generate(d);
    }

    public void check() {
        for (Declaration d : declarations()) check(d);
    }

    public abstract void check(Declaration decl);

    public abstract void generate(Declaration decl);

    private Collection<Declaration> declarations() {
        Collection<Declaration> all = new LinkedHashSet<>();
        for (AnnotationTypeDeclaration atd : atds) all.addAll(env.getDeclarationsAnnotatedWith(atd));
        return all;
    }

    /** Reports the message for key (from the bundle named after the processor class, else the key itself). */
    protected void printError(Declaration decl, String key) {
        String text = key;
        try {
            text = ResourceBundle.getBundle(getClass().getName()).getString(key);
        } catch (MissingResourceException e) {
            // no bundle or no such key: the key is the message
        }
        env.getMessager().printError(decl.getPosition(), text);
        errors = true;
    }
}

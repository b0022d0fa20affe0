// Stand-in for the retired apt tool's host: runs control checkers and com.sun.mirror processor factories inside javac.
package org.apache.beehive.controls.runtime.generator.apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.util.Types;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;

import org.apache.beehive.controls.api.bean.ControlChecker;

/**
 * Each round: runs the checker named by @ControlInterface(checker=...) on every control interface or
 * extension that has one (a fresh checker per type), then offers the round's annotation types to the
 * com.sun.mirror.apt.AnnotationProcessorFactory services in order, each type going to the first
 * factory that supports it, and runs the processors they hand back. Messages go to javac's Messager.
 */
@SupportedAnnotationTypes("*")
public class AptHostProcessor extends AbstractProcessor {
    private static final String CONTROL_INTERFACE = "org.apache.beehive.controls.api.bean.ControlInterface";
    private static final String CONTROL_EXTENSION = "org.apache.beehive.controls.api.bean.ControlExtension";

    private final List<AnnotationProcessorFactory> factories = new ArrayList<>();

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public synchronized void init(ProcessingEnvironment pe) {
        super.init(pe);
        ServiceLoader.load(AnnotationProcessorFactory.class, loader()).forEach(factories::add);
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
        if (round.processingOver()) {
            return false;
        }
        AnnotationProcessorEnvironment env = environment(round);
        runCheckers(round, env);
        Set<TypeElement> unclaimed = new LinkedHashSet<>(annotations);
        for (AnnotationProcessorFactory f : factories) {
            Set<AnnotationTypeDeclaration> atds = new LinkedHashSet<>();
            for (Iterator<TypeElement> i = unclaimed.iterator(); i.hasNext(); ) {
                TypeElement a = i.next();
                if (supports(f.supportedAnnotationTypes(), a.getQualifiedName().toString())) {
                    atds.add((AnnotationTypeDeclaration) MirrorProxy.wrap(a, processingEnv));
                    i.remove();
                }
            }
            if (!atds.isEmpty()) {
                f.getProcessorFor(atds, env).process();
            }
        }
        return false;
    }

    private void runCheckers(RoundEnvironment round, AnnotationProcessorEnvironment env) {
        Set<Element> controls = new LinkedHashSet<>();
        for (String name : new String[] {CONTROL_EXTENSION, CONTROL_INTERFACE}) {
            TypeElement a = processingEnv.getElementUtils().getTypeElement(name);
            if (a != null) {
                controls.addAll(round.getElementsAnnotatedWith(a));
            }
        }
        for (Element type : controls) {
            String checker = type.getKind() == ElementKind.INTERFACE ? checkerOf((TypeElement) type) : null;
            if (checker == null) {
                continue;
            }
            try {
                ControlChecker cc = (ControlChecker) Class.forName(checker, true, loader()).getDeclaredConstructor().newInstance();
                cc.check((Declaration) MirrorProxy.wrap(type, processingEnv), env);
            } catch (ReflectiveOperationException e) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "cannot run control checker " + checker + ": " + e, type);
            }
        }
    }

    /** Binary name of the checker set explicitly on the type's own @ControlInterface, else on the nearest superinterface's. */
    private String checkerOf(TypeElement type) {
        for (AnnotationMirror am : type.getAnnotationMirrors()) {
            if (((TypeElement) am.getAnnotationType().asElement()).getQualifiedName().contentEquals(CONTROL_INTERFACE)) {
                for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> v : am.getElementValues().entrySet()) {
                    if (v.getKey().getSimpleName().contentEquals("checker")) {
                        Element c = processingEnv.getTypeUtils().asElement((TypeMirror) v.getValue().getValue());
                        return processingEnv.getElementUtils().getBinaryName((TypeElement) c).toString();
                    }
                }
            }
        }
        for (TypeMirror s : type.getInterfaces()) {
            String c = checkerOf((TypeElement) processingEnv.getTypeUtils().asElement(s));
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static boolean supports(Collection<String> patterns, String name) {
        for (String p : patterns) {
            if (p.equals("*") || p.equals(name) || p.endsWith(".*") && name.startsWith(p.substring(0, p.length() - 1))) {
                return true;
            }
        }
        return false;
    }

    private AnnotationProcessorEnvironment environment(RoundEnvironment round) {
        Messager messager = proxy(Messager.class, (p, m, a) -> {
            String n = m.getName();
            // printNotice, which apt reports as a notice, is reported here as a javac warning, and
            // so is every other Messager method that is not printError.
            Diagnostic.Kind kind = n.equals("printError") ? Diagnostic.Kind.ERROR : Diagnostic.Kind.WARNING;
            if (a[0] instanceof MirrorProxy.Position pos) {
                processingEnv.getMessager().printMessage(kind, (String) a[1], pos.element());
            } else {
                processingEnv.getMessager().printMessage(kind, (String) a[a.length - 1]);
            }
            return null;
        });
        // Only getVoidType and getPrimitiveType are answered. apt's Types also offers isSubtype,
        // getArrayType, getErasure and more, but here those throw UnsupportedOperationException.
        Types typeUtils = proxy(Types.class, (p, m, a) -> switch (m.getName()) {
            case "getVoidType" -> MirrorProxy.wrap(processingEnv.getTypeUtils().getNoType(TypeKind.VOID), processingEnv);
            case "getPrimitiveType" -> MirrorProxy.wrap(processingEnv.getTypeUtils().getPrimitiveType(TypeKind.valueOf(a[0].toString())), processingEnv);
            default -> throw new UnsupportedOperationException(m.getName());
        });
        // Only getMessager, getTypeUtils, getTypeDeclaration and getDeclarationsAnnotatedWith are
        // answered. apt's environment also has getOptions, getFiler, getPackage,
        // getSpecifiedTypeDeclarations and getDeclarationUtils, but here those throw
        // UnsupportedOperationException.
        return proxy(AnnotationProcessorEnvironment.class, (p, m, a) -> switch (m.getName()) {
            case "getMessager" -> messager;
            case "getTypeUtils" -> typeUtils;
            case "getTypeDeclaration" -> MirrorProxy.wrap(processingEnv.getElementUtils().getTypeElement((String) a[0]), processingEnv);
            case "getDeclarationsAnnotatedWith" ->
                MirrorProxy.wrapAll(round.getElementsAnnotatedWith((TypeElement) MirrorProxy.unwrap(a[0])), processingEnv);
            default -> throw new UnsupportedOperationException(m.getName());
        });
    }

    /** A proxy for one of the tool's service interfaces; Object's methods answer by identity. */
    private static <T> T proxy(Class<T> api, InvocationHandler h) {
        return api.cast(Proxy.newProxyInstance(loader(), new Class<?>[] {api}, (p, m, a) -> switch (m.getName()) {
            case "equals" -> p == a[0];
            case "hashCode" -> System.identityHashCode(p);
            case "toString" -> api.getSimpleName();
            default -> h.invoke(p, m, a);
        }));
    }

    static ClassLoader loader() {
        return AptHostProcessor.class.getClassLoader();
    }
}

// Stand-in for the retired apt tool's declarations and types: com.sun.mirror views of javax.lang.model elements and types.
package org.apache.beehive.controls.runtime.generator.apt;

import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.EnumConstantDeclaration;
import com.sun.mirror.declaration.EnumDeclaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeParameterDeclaration;
import com.sun.mirror.type.AnnotationType;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.EnumType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.PrimitiveType;
import com.sun.mirror.type.TypeVariable;
import com.sun.mirror.type.VoidType;
import com.sun.mirror.type.WildcardType;
import com.sun.mirror.util.SourcePosition;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.QualifiedNameable;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Types;

/**
 * Answers the com.sun.mirror members that control checkers and processors call, from the javax.lang.model
 * element or type it wraps. Other members throw UnsupportedOperationException. Declarations are equal when
 * their elements are; types are equal when they are the same type.
 */
final class MirrorProxy implements InvocationHandler {
    private final Object target;
    private final ProcessingEnvironment pe;

    private MirrorProxy(Object target, ProcessingEnvironment pe) {
        this.target = target;
        this.pe = pe;
    }

    /** The com.sun.mirror declaration for an element, or null for null. */
    static Object wrap(Element e, ProcessingEnvironment pe) {
        return e == null ? null : proxy(declarationType(e), e, pe);
    }

    /** The com.sun.mirror type for a type mirror, or null for null and for "no type" (the superclass of Object). */
    static Object wrap(TypeMirror t, ProcessingEnvironment pe) {
        return t == null || t.getKind() == TypeKind.NONE ? null : proxy(mirrorType(t, pe.getTypeUtils()), t, pe);
    }

    static List<Object> wrapAll(Collection<?> items, ProcessingEnvironment pe) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) {
            l.add(o instanceof Element e ? wrap(e, pe) : wrap((TypeMirror) o, pe));
        }
        return l;
    }

    static Object unwrap(Object mirror) {
        return ((MirrorProxy) Proxy.getInvocationHandler(mirror)).target;
    }

    private static Object proxy(Class<?> api, Object target, ProcessingEnvironment pe) {
        return Proxy.newProxyInstance(AptHostProcessor.loader(), new Class<?>[] {api}, new MirrorProxy(target, pe));
    }

    private static Class<?> declarationType(Element e) {
        return switch (e.getKind()) {
            case CLASS, RECORD -> ClassDeclaration.class;
            case ENUM -> EnumDeclaration.class;
            case INTERFACE -> InterfaceDeclaration.class;
            case ANNOTATION_TYPE -> AnnotationTypeDeclaration.class;
            case METHOD -> e.getEnclosingElement().getKind() == ElementKind.ANNOTATION_TYPE
                ? AnnotationTypeElementDeclaration.class : MethodDeclaration.class;
            case CONSTRUCTOR -> ConstructorDeclaration.class;
            case FIELD -> FieldDeclaration.class;
            case ENUM_CONSTANT -> EnumConstantDeclaration.class;
            case PARAMETER -> ParameterDeclaration.class;
            case PACKAGE -> PackageDeclaration.class;
            case TYPE_PARAMETER -> TypeParameterDeclaration.class;
            default -> Declaration.class;
        };
    }

    private static Class<?> mirrorType(TypeMirror t, Types types) {
        switch (t.getKind()) {
            case DECLARED:
            case ERROR:
                return switch (types.asElement(t).getKind()) {
                    case INTERFACE -> InterfaceType.class;
                    case ANNOTATION_TYPE -> AnnotationType.class;
                    case ENUM -> EnumType.class;
                    default -> ClassType.class;
                };
            case ARRAY:
                return ArrayType.class;
            case VOID:
                return VoidType.class;
            case TYPEVAR:
                return TypeVariable.class;
            case WILDCARD:
                return WildcardType.class;
            default:
                return t.getKind().isPrimitive() ? PrimitiveType.class : com.sun.mirror.type.TypeMirror.class;
        }
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "equals":
                return a[0] != null && Proxy.isProxyClass(a[0].getClass())
                    && Proxy.getInvocationHandler(a[0]) instanceof MirrorProxy o && same(target, o.target);
            case "hashCode":
                return target instanceof TypeMirror t ? t.getKind().hashCode() : target.hashCode();
            case "toString":
                return target.toString();
        }
        Object r = target instanceof Element e ? declaration(e, m.getName(), a) : type((TypeMirror) target, m.getName());
        if (r == this) {
            throw new UnsupportedOperationException(m.getDeclaringClass().getSimpleName() + "." + m.getName());
        }
        return r;
    }

    private boolean same(Object x, Object y) {
        if (x instanceof TypeMirror s && y instanceof TypeMirror t) {
            return s.getKind() == t.getKind()
                && (s.getKind().isPrimitive() || s.getKind() == TypeKind.VOID || pe.getTypeUtils().isSameType(s, t));
        }
        return x.equals(y);
    }

    @SuppressWarnings("unchecked")
    private Object declaration(Element e, String name, Object[] a) {
        switch (name) {
            case "getSimpleName":
                return e.getSimpleName().toString();
            case "getQualifiedName":
                return ((QualifiedNameable) e).getQualifiedName().toString();
            case "getAnnotation":
                return e.getAnnotation((Class<? extends Annotation>) a[0]);
            case "getModifiers":
                EnumSet<Modifier> mods = EnumSet.noneOf(Modifier.class);
                for (Modifier mod : Modifier.values()) {
                    if (e.getModifiers().contains(javax.lang.model.element.Modifier.valueOf(mod.name()))) {
                        mods.add(mod);
                    }
                }
                return mods;
            case "getPosition":
                return new Position(e);
            case "getDeclaringType":
                return e.getEnclosingElement() instanceof TypeElement t ? wrap(t, pe) : null;
            case "getMethods":
                return wrapAll(ElementFilter.methodsIn(e.getEnclosedElements()), pe);
            case "getFields":
                return wrapAll(ElementFilter.fieldsIn(e.getEnclosedElements()), pe);
            case "getSuperinterfaces":
                return wrapAll(((TypeElement) e).getInterfaces(), pe);
            case "getSuperclass":
                return wrap(((TypeElement) e).getSuperclass(), pe);
            case "getParameters":
                return wrapAll(((ExecutableElement) e).getParameters(), pe);
            case "getReturnType":
                return wrap(((ExecutableElement) e).getReturnType(), pe);
            case "getType":
                return wrap(e.asType(), pe);
            case "getConstantValue":
                return ((VariableElement) e).getConstantValue();
            default:
                return this;
        }
    }

    private Object type(TypeMirror t, String name) {
        Types types = pe.getTypeUtils();
        switch (name) {
            case "getDeclaration":
                return wrap(types.asElement(t), pe);
            case "getSuperinterfaces":
            case "getSuperclass":
                List<TypeMirror> supers = new ArrayList<>();
                for (TypeMirror s : types.directSupertypes(t)) {
                    if ((types.asElement(s).getKind() == ElementKind.INTERFACE) == name.equals("getSuperinterfaces")) {
                        supers.add(s);
                    }
                }
                return name.equals("getSuperinterfaces") ? wrapAll(supers, pe) : supers.isEmpty() ? null : wrap(supers.get(0), pe);
            case "getComponentType":
                return wrap(((javax.lang.model.type.ArrayType) t).getComponentType(), pe);
            case "getKind":
                return PrimitiveType.Kind.valueOf(t.getKind().name());
            default:
                return this;
        }
    }

    /**
     * Where a declaration is: carries the element, so that messages are reported at it; javac works out
     * the file, line and column, so these answer nothing.
     */
    record Position(Element element) implements SourcePosition {
        /**
         * The file, line and column are fixed in this stub (null and -1), unlike apt, whose
         * positions give the real ones.
         */
        public File file() { return null; }

        public int line() { return -1; }

        public int column() { return -1; }
    }
}

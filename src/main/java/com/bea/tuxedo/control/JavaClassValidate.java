package com.bea.tuxedo.control;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.PrimitiveType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Compile-time counterpart of JavaClassSerialize: it gathers the same members from
 * annotation-processing mirrors and reports problems through the messager.
 */
public class JavaClassValidate implements IJavaClass
{
    private static final String OBJECT_SIG = "java.lang.Object";

    private static final String VIEWCLASS_SIG = "weblogic.wtc.jatmi.TypedView";

    private static final String VIEW32CLASS_SIG = "weblogic.wtc.jatmi.TypedView32";

    private ReferenceType javaClass;

    private TuxedoControl.AccessorName conventions;

    private TypeDeclaration[] derivationList;

    private AnnotationProcessorEnvironment env;

    private MethodDeclaration m;

    /**
     * Returns null when the type is not a class, is Object, has no qualifying members, or fails
     * introspection. Callers must handle null instead of an empty array.
     */
    public IJavaField[] getFields()
    {
        if (!(javaClass instanceof ClassType))
        {
            return null;
        }

        // Check to see if the class is java.lang.Object itself.
        if ((javaClass instanceof DeclaredType)
                && isObject(((DeclaredType) javaClass).getDeclaration()))
        {
            // Reports the error at the position of m, the method whose declaration referenced this
            // type.
            env
                    .getMessager()
                    .printError(
                            m.getPosition(),
                            ValidationResources
                                    .getString("object-description")
                                        + " " + ValidationResources.getString("object-prescription"));
            return null;
        }

        // Check if the direct superclass is TypedView or TypedView32.
        boolean isView = isView(((ClassType) javaClass).getSuperclass()
                .getDeclaration());

        // Compute the class derivation hierarchy
        Object javaClass = this.javaClass;
        Stack cstack = new Stack();
        // As in the runtime variant, index 0 ends up as the topmost superclass below Object and
        // the last index as the type itself.
        do
        {
            cstack.push(((DeclaredType) javaClass).getDeclaration());
            javaClass = ((ClassType) javaClass).getSuperclass();
        }
        while (!isObject(((DeclaredType) javaClass).getDeclaration()));

        // Reverse the stack into an array
        derivationList = new TypeDeclaration[cstack.size()];
        for (int i = 0; i < derivationList.length; i++)
        {
            derivationList[i] = (TypeDeclaration) cstack.pop();
        }

        // Create hash of all possible fields for this class
        HashMap fieldMap = new HashMap(64);

        // Section for method validation on Set/Get methods. A declaration holds only its own
        // members, so each level adds its own, the leaf first, as the runtime getMethods does.
        Collection<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
        for (int level = derivationList.length - 1; level >= 0; level--)
            methods.addAll(derivationList[level].getMethods());
        for (MethodDeclaration method : methods)
        {
            String name;
            boolean isPublic = false, isStatic = false;
            for (Modifier modif : method.getModifiers())
            {
                if (modif.equals(Modifier.PUBLIC))
                {
                    isPublic = true;
                }
                if (modif.equals(Modifier.STATIC))
                {
                    isStatic = true;
                }
            }
            // dont process the associate and deassociated method if
            // it exists and it's a view.
            if (isView && (method.getSimpleName().equalsIgnoreCase(
                            "getassociatedfieldhandling")
                    || method.getSimpleName().equalsIgnoreCase(
                            "setassociatedfieldhandling")))
                continue;

            // skip non-public method
            if (!isPublic)
            {
                continue;
            }

            // skip static method
            if (isStatic)
            {
                continue;
            }

            // If from java.lang.Object
            TypeDeclaration declaringClass = method.getDeclaringType();
            if (isObject(declaringClass))
                continue;

            if ((name = Accessors.getterNameToField(method.getSimpleName(),
                    conventions)) != null)
            {
                boolean isPrefix = false;
                // Check method argument
                if (!method.getParameters().isEmpty())
                {
                    continue;
                }
                // Check return type
                TypeMirror returnType = method.getReturnType();
                // Void must be compared through the type utilities, since the return type is a
                // mirror, not a Class.
                if (returnType.equals(env.getTypeUtils().getVoidType()))
                {
                    continue;
                }
                // Look for isBoolean method signature
                PrimitiveType booleanType = env.getTypeUtils()
                        .getPrimitiveType(PrimitiveType.Kind.BOOLEAN);
                // An "is" getter counts as a boolean getter only when its return type equals the
                // primitive boolean.
                if (returnType.equals(booleanType)
                    && method.getSimpleName().startsWith("is"))
                    isPrefix = true;

                JavaFieldValidate javaField = (JavaFieldValidate) fieldMap
                        .get(name);
                if (javaField == null)
                {
                    javaField = new JavaFieldValidate(name);
                    fieldMap.put(name, javaField);
                }

                // The augumentation of the method to the IJavaField controls
                // the loose details
                int level = getLevel(declaringClass);
                javaField.addGetter(method, level, isPrefix);
            }
            else if ((name = Accessors.setterNameToField(method
                    .getSimpleName(), conventions)) != null)
            {
                // The same setter rule as at runtime: exactly one parameter and a void return.
                if ((method.getParameters().size() != 1)
                    || !method.getReturnType().equals(
                            env.getTypeUtils().getVoidType()))
                    continue;

                JavaFieldValidate javaField = (JavaFieldValidate) fieldMap
                        .get(name);
                if (javaField == null)
                {
                    javaField = new JavaFieldValidate(name);
                    fieldMap.put(name, javaField);
                }

                // The augumentation of the method to the IJavaField controls
                // the loose details
                int level = getLevel(declaringClass);
                javaField.addSetter(method, level);
            }
        }
        // End of section for method validation on Set/Get methods

        // Now lets process the fields validation.
        Collection<FieldDeclaration> flist = new ArrayList<FieldDeclaration>();
        for (int level = derivationList.length - 1; level >= 0; level--)
            flist.addAll(derivationList[level].getFields());
        for (FieldDeclaration field : flist)
        {
            boolean isPublic = false, isStatic = false, isFinal = false;
            for (Modifier modif : field.getModifiers())
            {
                if (modif.equals(Modifier.PUBLIC))
                {
                    isPublic = true;
                }
                if (modif.equals(Modifier.STATIC))
                {
                    isStatic = true;
                }
                if (modif.equals(Modifier.FINAL))
                {
                    isFinal = true;
                }
            }

            // skip non-public field
            if (!isPublic)
            {
                continue;
            }

            // skip static field
            if (isStatic)
            {
                continue;
            }

            // skip final field
            if (isFinal)
            {
                continue;
            }

            // If from java.lang.Object
            TypeDeclaration declaringClass = field.getDeclaringType();
            if (isObject(declaringClass))
                continue;

            JavaFieldValidate javaField;
            String name = field.getSimpleName();
            javaField = (JavaFieldValidate) fieldMap.get(name);
            if (javaField == null)
            {
                javaField = new JavaFieldValidate(name);
                fieldMap.put(name, javaField);
            }

            // The augumentation of the field to the IJavaField controls the
            // loose details
            int level = getLevel(declaringClass);
            javaField.addPublicField(field, level);
        }

        // No field elements found.
        if (fieldMap.size() == 0)
            return null;

        // Array of IJavaField elements
        JavaFieldValidate[] fArray = new JavaFieldValidate[fieldMap.size()];
        Iterator iter = fieldMap.values().iterator();
        int i = 0;

        // Now we have tentative lists, compute the correct field elements that
        // we want for validation.
        try
        {
            while (iter.hasNext())
            {
                JavaFieldValidate javaField = (JavaFieldValidate) iter.next();
                // Normalize means to compare any getters and setters and decide
                // which, or field is to be kept.
                javaField.normalizeField();
                fArray[i++] = javaField;
            }
        }
        catch (IntrospectionException e)
        {
            env.getMessager().printError(
                    m.getPosition(),
                    ValidationResources.getString("introspection-description",
                            this.javaClass.toString(), e.toString())
                            + " " + ValidationResources
                            .getString("introspection-prescription"));
            // Errors have already been reported to the messager; null tells the caller to stop.
            return null;
        }

        return fArray;
    }

    private int getLevel(TypeDeclaration declaringClass)
    {
        // Get level of an inherited class
        for (int i = 0; i < derivationList.length; i++)
            if (declaringClass.equals(derivationList[i]))
                return i;
        return -1;
    }

    /**
     * Constructor for this class
     * 
     * @param type -
     *            The reference type whose fields are to be collected.
     * @param conventions -
     *            getters and setters of this type
     * @param aptEnv -
     *            annotation context to add warnings/errors
     * @param method -
     *            method declaration (holds position used for error/warnings)
     */
    public JavaClassValidate(ReferenceType type, TuxedoControl.AccessorName conventions,
            AnnotationProcessorEnvironment aptEnv, MethodDeclaration method)
    {
        this.javaClass = type;
        this.conventions = conventions;
        this.env = aptEnv;
        this.m = method;
    }

    /**
     * Identifies Object by its qualified name, since declarations are mirrors and not Class
     * objects.
     */
    private static boolean isObject(TypeDeclaration rtype)
    {
        if (rtype.getQualifiedName().equals(OBJECT_SIG))
            return true;
        return false;
    }

    private static boolean isView(TypeDeclaration rtype)
    {
        // check if TypedView, TypedView32 is declared as the super
        // class
        if (!rtype.getQualifiedName().equals(VIEWCLASS_SIG)
                && !rtype.getQualifiedName().equals(VIEW32CLASS_SIG))
            return false;

        return true;
    }

}

package com.bea.tuxedo.control;

import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.TypeMirror;

import java.beans.IntrospectionException;
import java.util.Iterator;

/**
 * This class stores the getters and setters of a java field to validate. 
 */
public class JavaFieldValidate implements IJavaField
{

    private TypeMirror typeMirror;

    private String name;

    private MethodDeclaration setter;

    private MethodDeclaration getter;

    private FieldDeclaration field;

    private short setterLevel;

    private short getterLevel;

    private short fieldLevel;

    /**
     * Contructor for this class.
     * 
     * @param fieldName -
     *            name of field
     */
    public JavaFieldValidate(String fieldName)
    {
        this.name = fieldName;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Get the type of this field.
     * 
     * @return -
     *         The type of this field.
     */
    public Object getType()
    {
        // Stays null until normalizeField has run.
        return this.typeMirror;
    }

    /**
     * Deliberately empty: values are never written during validation.
     */
    public void setValue(Object object, Object value)
    {
    }

    /**
     * Values are not accessed during validation.
     * @return always null
     */
    public Object getValue(Object object)
    {
        return null;
    }

    /**
     * Add a setter method for this field.
     * 
     * @param method -
     *            setter method to add.
     * @param level -
     *            level of inheritence for this setter
     */
    public void addSetter(MethodDeclaration method, int level)
    {
        this.setter = method;
        this.setterLevel = (short) level;
    }

    /**
     * Add a getter method for this field.
     * 
     * @param method -
     *            getter method to add.
     * @param level -
     *            level of inheritence for this getter
     * @param isPrefix -
     *            true for a boolean getter named with the "is" prefix
     */
    public void addGetter(MethodDeclaration method, int level, boolean isPrefix)
    {
        // Keep an existing getter unless this one is an "is" getter
        if ((this.getter != null) && !isPrefix)
            return;

        this.getter = method;
        this.getterLevel = (short) level;
    }

    /**
     * Add a public field.
     * 
     * @param publicField -
     *            field to add.
     * @param level -
     *            level of inheritence for this field
     */
    public void addPublicField(FieldDeclaration publicField, int level)
    {

        // If the level is not closer to the leaf
        if (this.field != null)
        {

            if (this.fieldLevel >= level)
                return;
        }

        this.field = publicField;
        this.fieldLevel = (short) level;
    }

    /**
     * Check for true field getter and setter, if set then clear field,
     * if the getter and setter are found then clean them up.   There can only be
     * one.  Sets up the typeMirror value for this field.
     */
    public void normalizeField() throws IntrospectionException
    {

        // Applies the same field-versus-accessor rule as the runtime variant, so both agree on the
        // chosen member.
        if ((field != null) && ((setter != null) || (getter != null)))
        {
            if ((setter != null) && (getter != null) &&
                (setterLevel == getterLevel) &&
                (fieldLevel <= setterLevel))
            {
                field = null;
            }
            else
            {
                getter = null;
                setter = null;
            }
        }

        // Note: if there is a field, then only the field matters for the
        // type mirror description, otherwise the getter's return type is
        // used, and the setter's argument type for a setter only field
        if (field != null)
            this.typeMirror = field.getType();
        else if (getter != null)
        {
            this.typeMirror = getter.getReturnType();
            // If both setter and getter are present, then the return and
            // argument types must be the same.
            if (setter != null)
            {
                boolean getterArray = false;
                boolean setterArray = false;
                Iterator<ParameterDeclaration> iter = setter.getParameters()
                        .iterator();
                ParameterDeclaration arg = iter.next();
                TypeMirror argType = arg.getType();
                TypeMirror tmpType = this.typeMirror;
                // When both types are arrays, their component types are compared instead.
                if (this.typeMirror instanceof ArrayType
                    && argType instanceof ArrayType)
                {
                    // then compare the array->componentType. This is to assure
                    // that there are getters/setters of Array which are of
                    // same type
                    tmpType = ((ArrayType) this.typeMirror).getComponentType();
                    argType = ((ArrayType) argType).getComponentType();
                }
                if (!tmpType.equals(argType))
                {
                    throw new IntrospectionException(ValidationResources
                            .getString("mismatch-accessors", name));
                }
            }
        }
        else
        { // setter only field
            // Reached only for setter-only fields. The setter was accepted with exactly one
            // parameter, so next() succeeds.
            Iterator<ParameterDeclaration> iter = setter.getParameters()
                    .iterator();
            ParameterDeclaration arg = iter.next();
            this.typeMirror = arg.getType();
        }
    }

} // end JavaFieldValidate

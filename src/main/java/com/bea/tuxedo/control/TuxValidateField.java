/*
 * Checks, during annotation processing, that a service method's arguments can be mapped onto the
 * buffer's field table, and reports errors and warnings through the environment's messager instead
 * of throwing. The public validate strips array layers and sends object types (type code 10 or
 * above) to validateObject. Other types go through a field-table lookup to validateTuxField, which
 * translates the field's code and asks validateTypeForField to compare it with the argument's code
 * under the chosen strictness. validateObject walks a JavaBeans class and calls validate one level
 * deeper for each member. objectSet is held on the instance and cleared for each top-level object,
 * so interleaved calls on one instance would share the same set.
 */
package com.bea.tuxedo.control;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;

import java.util.HashSet;

/**
 *  Performs validation of the mapping from fields in the input/output buffer
 *  to public fields and getters/setters of their corresponding JavaBeans
 *  classes.
 */

public class TuxValidateField
{
    /**
     *  Class to validate mapping from field names in an input or output buffer
     *  to public fields and getters/setters of their corresponding JavaBeans
     *  classes.
     *
     * @param method Declaration of the method to be validated.
     * @param env Annotation processing environment used to report problems.
     * @param fields Field names associated with the method.
     * @param strict How strictly the mapping should be checked.
     * @param isFML Whether the mapping is to an FML or FML32 buffer.
     * @param conv Conventions for naming accessors.
    */

    public TuxValidateField(MethodDeclaration method,
                            AnnotationProcessorEnvironment env,
                            ITuxClass fields,
                            TuxedoControl.MappingStrictness strict,
                            boolean isFML,
                            TuxedoControl.AccessorName conv)
    {
        this.method = method;
        this.env = env;
        fieldTable = fields;
        strictness = strict;
        this.isFML = isFML;
        conventions = conv;
        // objectSet starts null and is created by validateObject the first time it meets a
        // top-level object.
        objectSet = null;

        // With LOOSE 2, NORMAL 5 and STRICT 10, only STRICT sets strictMapping and only LOOSE sets
        // looseMapping; NORMAL leaves both false.
        strictMapping = strictness.value() > TuxedoControl.MappingStrictness.NORMAL.value();
        looseMapping = strictness.value() < TuxedoControl.MappingStrictness.NORMAL.value();
    }

    /**
     * Validates the mapping for a method argument name and type.
     *
     * @param name Name of the service argument.
     * @param type Type of the service argument.
    */

    public void validate(String name,
                         TypeMirror type)
    {
        // Starts outside any array at level 0, so validateObject resets its cycle set. The boolean
        // result is dropped, and problems are reported only through the messager.
        validate(name, type, false, 0);
    }

    /**
     * Returns false only when validateObject finds a class cycle below level 0. Every other path
     * returns true, including those that report an error, so callers keep checking sibling fields.
     */
    private boolean validate(String name,
                          TypeMirror type,
                          boolean array,
                          int level)
    {
        int argType = -1;
        if (type instanceof ReferenceType) {
            // An array is checked by its component type with array set and the same level. Nested
            // arrays lose one layer per call, so int[][] ends as int with array true.
            if (type instanceof ArrayType)
                return validate(name, ((ArrayType) type).getComponentType(),
                                true, level);
            // Reference types with a code of 10 or above are validated as objects. Those below 10
            // fall through and are checked like primitives, with argType already set.
            argType = Primitives.getPrimitiveTypeCode(
                        Primitives.typeNameToSignature(type.toString()));
            if (argType >= 10)
                return validateObject(name, (ReferenceType) type, level);
        }
        int fieldType = fieldTable.getType(name);
        // A result of -1 means the field table has no such name, so an error is reported and the
        // argument is not examined further.
        if (fieldType == -1) {
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("nofield-description", name) + " " +
                                         ValidationResources.getString("nofield-prescription"));
            return true;
        }
        // Non-reference types reach here with argType still -1 and are only coded now. A code of
        // 10 or above for such a type has no field mapping and is rejected.
        if (argType == -1) {
            argType = Primitives.getPrimitiveTypeCode(
                          Primitives.typeNameToSignature(type.toString()));
            if (argType >= 10) {
                env.getMessager().printError(method.getPosition(),
                                             ValidationResources.getString("illegal-type-description", name) + " " +
                                             ValidationResources.getString("illegal-type-prescription"));
                return true;
            }
        }

        validateTuxField(name, argType, fieldType, array);
        return true;
    }

    private void validateTypeForField(String name, int argType,
                                      int fieldType)
    {
        // Identical codes need no lookup; otherwise TypeMap decides by strictness, and any action
        // other than allow or error gives a warning.
        if (argType == fieldType)
            return;
        int action = TypeMap.compareTypes(argType, fieldType, strictness);
        if (action == TypeMap.ACTION_ALLOW)
            return;

        // Names are looked up only when a message will be printed.
        String arg = Primitives.getName(argType);
        String field = Primitives.getName(fieldType);
        
        if (action == TypeMap.ACTION_ERROR) {
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("conversion-error-description", arg, field, name) + " " +
                                         ValidationResources.getString("conversion-error-prescription"));
            return;
        }
          
        env.getMessager().printWarning(method.getPosition(),
                                       ValidationResources.getString("conversion-warning-description", arg, field, name) + " " +
                                       ValidationResources.getString("conversion-error-prescription"));
        return;
    }

    private void validateTuxField(String name, int argType,
                                  int fieldType, boolean array)
    {
        // Map the Tuxedo field type to the matching Java type code
        int tempType = -1;
        // Each field code is translated into the Java type code it is compared with. For example,
        // field code 1 or 7 becomes 3, so an argument coded 3 returns at once in
        // validateTypeForField while any other code goes to TypeMap. An unlisted code leaves
        // tempType at -1 and still goes to the comparison.
        switch (fieldType) {
        case 0:
            tempType = 2;
            break;
        case 1:
        case 7:
            tempType = 3;
            break;
        case 2:
            tempType = 5;
            break;
        case 3:
            tempType = 6;
            break;
        case 4:
            tempType = 7;
            break;
        case 5:
            tempType = 8;
            break;
        case 6:
            // Code 6 accepts only an array whose element code is 1. Anything else gives a warning
            // under loose mapping and an error otherwise, and no type comparison follows in either
            // case.
            if (!array || argType != 1) {
                String type = Primitives.getName(argType);
                if (looseMapping)
                    env.getMessager().printWarning(method.getPosition(),
                                                   ValidationResources.getString("to-carray-warn-description", type, name) + " " +
                                                   ValidationResources.getString("to-carray-prescription"));
                else
                    env.getMessager().printError(method.getPosition(),
                                                 ValidationResources.getString("to-carray-error-description", type, name) + " " +
                                                 ValidationResources.getString("to-carray-prescription"));
            }
            return;
        case 8:
            tempType = 9;
            break;
        case 9:
            // Codes 9, 10 and 11 cannot take a primitive argument at all. Each reports its own
            // error and skips the comparison.
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("ptr-description", name) + " " +
                                         ValidationResources.getString("conversion-error-prescription"));
            return;
        case 10:
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("primitive-embedded-description", name) + " " +
                                         ValidationResources.getString("primitive-embedded-prescription"));
            return;
        case 11:
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("view32-description", name) + " " +
                                         ValidationResources.getString("conversion-error-prescription"));
            return;
        }
        validateTypeForField(name, argType, tempType);
    }

    private boolean validateObject(String name, ReferenceType type,
                                   int level)
    {
        // A name found in the table must be an FML entry that can hold an object. When the name is
        // absent, the class is still walked, and its members are looked up under their own names.
        int fieldType = fieldTable.getType(name);
        if (fieldType != -1) {
           // Outside FML, any table entry for an object argument is an error.
           if (!isFML) {
                 env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("embedded-view-description", name) + " " +
                                         ValidationResources.getString("conversion-error-prescription"));
                            return true;
             }
            // Codes 0 to 9 and 11 are errors. Code 10, or any unlisted code, falls through to
            // walking the class's members.
            switch (fieldType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Cannot pass primitive types to objects
                env.getMessager().printError(method.getPosition(),
                                             ValidationResources.getString("object-primitive-description", name) + " " +
                                             ValidationResources.getString("conversion-error-prescription"));
                return true;
            case 9:
                env.getMessager().printError(method.getPosition(),
                                             ValidationResources.getString("ptr-description", name) + " " +
                                             ValidationResources.getString("conversion-error-prescription"));
                return true;
            case 11:
                env.getMessager().printError(method.getPosition(),
                                             ValidationResources.getString("view32-description", name) + " " +
                                             ValidationResources.getString("conversion-error-prescription"));
                return true;
            }
        }
        String typeName = type.toString();
        // The visited set is cleared at level 0 so that each top-level argument is checked for
        // cycles on its own; below that level, seeing a class name again among the classes being
        // walked means it contains itself.
        if (level == 0) {
           // The set is created on the first object seen and reused afterwards.
           if (objectSet != null)
               objectSet.clear();
           else
               objectSet = new HashSet();
        } else if (objectSet.contains(typeName))
            return false;
        // JavaClassValidate builds the member list using the accessor conventions. A null list
        // means there is nothing to check, counts as success and leaves objectSet untouched.
        JavaClassValidate javaClass = new JavaClassValidate(type,
                                                            conventions, env,
                                                            method);
        JavaFieldValidate javaFields[] = (JavaFieldValidate []) javaClass.getFields();
        if (javaFields == null)
	   return true;
        // A class stays in the set only while its own members are walked and is removed
        // afterwards. So a class appearing twice side by side is not taken for a cycle: for A with
        // two B fields, B is added, walked and removed each time.
        objectSet.add(typeName);
        boolean ret = true;
	for (int i = 0; i < javaFields.length; i++) {
            ret = validate(javaFields[i].getName(),
                           (TypeMirror) javaFields[i].getType(),
                           false, level + 1);
	    // A false result from a nested cycle stops this class's walk and is passed up unchanged to
	    // level 0.
	    if (!ret) break;
	}
        objectSet.remove(typeName);
        // Only the top-level call reports a cycle, once, under the argument's name, however deep
        // the repeated class was found.
        if (level == 0 && !ret)
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("serialize-circular-class-description", name) + " " +
                                         ValidationResources.getString("serialize-circular-class-prescription"));
        return ret;
    }

    private boolean strictMapping;
    /**
     * Set in the constructor; decides whether a code 6 mismatch is a warning or an error.
     */
    private boolean looseMapping;
    private boolean isFML;
    private MethodDeclaration method;
    private AnnotationProcessorEnvironment env;
    private ITuxClass fieldTable;
    private TuxedoControl.MappingStrictness strictness;
    private TuxedoControl.AccessorName conventions;
    /**
     * Names of the classes currently being walked beneath the top-level argument. It is null until
     * the first object argument.
     */
    private HashSet objectSet;
}

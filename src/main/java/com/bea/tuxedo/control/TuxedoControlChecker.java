/*
 * Validates, during annotation processing, each method that carries the tuxedo annotation,
 * reporting problems as errors at the method's position with text from ValidationResources. The
 * checks for each method run in this sequence: service type (a oneway method must return void, and
 * queue methods need queue settings), service name, buffer type (argument count, a WTC
 * typed-buffer parameter, or a field table or view class used to validate each parameter), and
 * then a walk of the return type's fields for class cycles. No check stops the others, so one
 * method can collect several errors. The conventions field carries the annotation's accessor
 * naming into the buffer checks, and classSet holds the classes on the current path of the return
 * type walk.
 */
package com.bea.tuxedo.control;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.ReferenceType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.type.VoidType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.beehive.controls.api.bean.ControlChecker;

public class TuxedoControlChecker implements ControlChecker {
    /**
     * Argument-count modes for checkArgumentCount; only their distinct values matter, as switch
     * labels.
     */
    private static final int ARGS_NONE = 0;
    private static final int ARGS_ONE = 1;
    private static final int ARGS_ZERO_OR_ONE = 2;
    private static final int ARGS_ANY = 3;

    /**
     * Assigned from the annotation at the start of each checkTuxedo call, before checkBufferType
     * reaches getViewTable and validateFields, which pass it on to the validators.
     */
    private TuxedoControl.AccessorName conventions;
    /**
     * Names of the classes on the current path of checkReturnType; it is replaced by a new set at
     * each top-level call.
     */
    private HashSet classSet;


    /**
     * Only type declarations are inspected, and any other declaration passes without a message.
     * Every method of the type goes through checkTuxedo, which ignores methods without the
     * annotation.
     */
    public void check(Declaration decl, AnnotationProcessorEnvironment env) {
        if (decl instanceof TypeDeclaration) {
            Collection<? extends MethodDeclaration> methods;
            methods = ((TypeDeclaration)decl).getMethods();
            for (MethodDeclaration method : methods) {
                checkTuxedo(method, env);
            }
        }
    }

    /**
     * conventions must be set here before checkBufferType runs. The four checks are called
     * unconditionally, and the boolean from checkReturnType is dropped because that method prints
     * its own error.
     */
    private void checkTuxedo(MethodDeclaration method, AnnotationProcessorEnvironment env) {
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);
        if (tuxAnnot == null) {
          return;
        }

        conventions = tuxAnnot.accessorNameConventions();

        checkServiceType(method, env);
        checkServiceName(method, env);
        checkBufferType(method, env);
        checkReturnType(method, env, method.getReturnType(), 0);
    }

    /**
     * The direction comes from the signature: a non-void return means dequeue and any parameter
     * means enqueue, so a method with both must satisfy both rule sets. An enqueue error returns
     * at once, so the dequeue settings then go unchecked.
     */
    private void checkQueueService(MethodDeclaration method, AnnotationProcessorEnvironment env) {
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);

        boolean isEnqueue = false;
        boolean isDequeue = false;

        if (!(method.getReturnType() instanceof  VoidType)) {
            isDequeue = true;
        }

        if (method.getParameters().isEmpty() == false) {
            isEnqueue = true;
        }

        // Enqueue needs both the send queue name and the send queue space; either one empty is an
        // error.
        if (isEnqueue && (tuxAnnot.sendQueueName().equals("") ||
                          tuxAnnot.sendQueueSpace().equals(""))) {

            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("enqueue-description") +
                                         " " + ValidationResources.getString("enqueue-prescription"));
            return;
        }

        if (isDequeue) {
            // Without a receive queue space, the send queue space is required instead.
            if (tuxAnnot.receiveQueueSpace().equals("")) {

                if (tuxAnnot.sendQueueSpace().equals("")) {
                    env.getMessager().printError(method.getPosition(),
                                                 ValidationResources.getString("dequeue-qspace-description") +
                                                 " " + ValidationResources.getString("dequeue-qspace-prescription"));
                    return;
                }

                // Without a receive queue name, a reply or send queue name must be given. Example:
                // receiveQueueName, replyQueueName and sendQueueName all empty, with
                // sendQueueSpace set to Q1, reports the norecvname error.
                if (tuxAnnot.receiveQueueName().equals("")) {
                    if (tuxAnnot.replyQueueName().equals("") && tuxAnnot.sendQueueName().equals("")) {
                        env.getMessager().printError(method.getPosition(),
                                                     ValidationResources.getString("dequeue-norecvname-description") +
                                                     " " + ValidationResources.getString("dequeue-norecvname-prescription"));
                        return;
                    }
                }
                else {  // recvqname is specified
                    if (tuxAnnot.sendQueueName().equals("")) {
                        env.getMessager().printError(method.getPosition(),
                                                     ValidationResources.getString("dequeue-norecvspace-description") +
                                                     " " + ValidationResources.getString("dequeue-norecvspace-prescription"));
                        return;
                    }
                }
            }
            else {
                // When the receive queue space is given, the receive queue name is required as
                // well.
                if (tuxAnnot.receiveQueueName().equals("")) {
                    env.getMessager().printError(method.getPosition(),
                                                 ValidationResources.getString("dequeue-recvspace-description") +
                                                 " " + ValidationResources.getString("dequeue-recvspace-prescription"));
                    return;
                }
            }
        }
    }

    //Check the service type for conformity.
    private void checkServiceType(MethodDeclaration method, AnnotationProcessorEnvironment env) {
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);

        //If a  oneway service does not have a void return type, report an error.
        if (tuxAnnot.serviceType() == TuxedoControl.ServiceType.ONEWAY && !(method.getReturnType() instanceof  VoidType)) {
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("oneway-return-description") +
                                         " " + ValidationResources.getString("oneway-return-prescription"));
            return;
        }

        // Only QUEUE services go on to the send and receive queue checks.
        if (tuxAnnot.serviceType() == TuxedoControl.ServiceType.QUEUE) {
            checkQueueService(method, env);
        }
    }

    //Check to ensure that the method has the allowed number of arguments.
    private boolean checkArgumentCount(int argsAllowed, MethodDeclaration method, AnnotationProcessorEnvironment env) {
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);
        String typeString = tuxAnnot.bufferType().toString();

        int numArgs = method.getParameters().size();
        boolean ret = true;

        switch(argsAllowed) {
            case ARGS_NONE:
                if (numArgs != 0) {
                    env.getMessager().printError(method.getPosition(),
                                                 ValidationResources.getString("noargs-description", typeString) +
                                                 " " + ValidationResources.getString("noargs-prescription"));
                    ret = false;
                }
                break;
            case ARGS_ONE:
                if (numArgs != 1) {
                    env.getMessager().printError(method.getPosition(),
                                                 ValidationResources.getString("onearg-description", typeString) +
                                                 " " + ValidationResources.getString("onearg-prescription"));
                    ret = false;
                }
                break;
            case ARGS_ZERO_OR_ONE:
                if (numArgs > 1) {
                    env.getMessager().printError(method.getPosition(),
                                                 ValidationResources.getString("multiargs-description", typeString) +
                                                 " " + ValidationResources.getString("multiargs-prescription"));
                    ret = false;
                }
                break;
            case ARGS_ANY:
                break;
        }
        return ret;
    }

    /**
     * Builds an FML validator from the space-separated class names in fieldTables, adding each
     * declaration in the order written, so for "a.Flds b.Flds" addTable runs twice. An empty
     * value, or the first name the environment cannot resolve, prints an error and returns null,
     * dropping any tables already added.
     */
    private TuxClassFMLValidate getFieldTable(boolean isFML32, MethodDeclaration method, AnnotationProcessorEnvironment env) {
        TypeDeclaration   td;
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);

        if (tuxAnnot.fieldTables().equals("")) {
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("missing-field-table-description") +
                                         " " + ValidationResources.getString("missing-field-table-prescription"));
            return null;
        }

        // StringTokenizer splits on spaces only and yields no empty tokens for runs of them, so
        // tabs or commas stay inside a name.
        StringTokenizer classNames = new StringTokenizer(tuxAnnot.fieldTables()," ");
        TuxClassFMLValidate fldTable = new TuxClassFMLValidate(isFML32, method, env);
        int i = 0;
        while (classNames.hasMoreTokens()) {
            String fldTableName = "";
            fldTableName = classNames.nextToken();
            td = env.getTypeDeclaration(fldTableName);
            if (td == null) {
                env.getMessager().printError(method.getPosition(),
                                             ValidationResources.getString("field-table-class-description", fldTableName) +
                                             " " + ValidationResources.getString("field-table-class-prescription"));
                return null;
            }
            fldTable.addTable(td);
            i++;
        }

        return fldTable;
    }

    /**
     * Only sendViewClass is consulted. An empty value or a name the environment cannot resolve
     * prints an error and returns null; otherwise the view validator is built with the current
     * conventions.
     */
    private TuxClassViewValidate getViewTable(MethodDeclaration method, AnnotationProcessorEnvironment env) {
        TuxClassViewValidate viewClass;
        TypeDeclaration      td;

        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);
        String viewClassName = tuxAnnot.sendViewClass();

        if (viewClassName.equals("")) {
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("send-view-class-description") +
                                         " " + ValidationResources.getString("send-view-class-prescription"));
            return null;
        }

        td = env.getTypeDeclaration(viewClassName);
        if (td == null) {
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("view-class-description", viewClassName) +
                                         " " + ValidationResources.getString("field-table-class-prescription"));
            return null;
        }
        viewClass = new TuxClassViewValidate(td, conventions, env);

        return viewClass;
    }

    /**
     * A null tuxClass means the lookup already failed and reported an error, so nothing more is
     * said. Each parameter's name and type go, in declaration order, to one TuxValidateField built
     * with the annotation's mapping strictness.
     */
    private void validateFields(MethodDeclaration method, AnnotationProcessorEnvironment env, ITuxClass tuxClass, boolean isFML) {
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);

        if (tuxClass == null) {
            return;
        }

        if (method.getParameters().size() == 0) {
            return;
        }

        TuxValidateField fieldValidator = new TuxValidateField(method, env, tuxClass, tuxAnnot.mappingStrictness(),
                          isFML, conventions);
        Iterator iter = method.getParameters().iterator();
        while (iter.hasNext()) {
            ParameterDeclaration   param = (ParameterDeclaration) iter.next();
            fieldValidator.validate(param.getSimpleName(), param.getType());
        }
    }

    /**
     * Returns true only when the method has exactly one parameter whose class is, or directly
     * extends, the WTC typed class named after the buffer type, such as
     * weblogic.wtc.jatmi.TypedXCType for XCTYPE. The caller then skips field or view validation.
     */
    private boolean checkForWTCBufferType(MethodDeclaration method) {
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);

        // The buffer type's enum name gives the class name, for example FML32 becomes
        // weblogic.wtc.jatmi.TypedFML32 and VIEW32 becomes weblogic.wtc.jatmi.TypedView32.
        String name = "weblogic.wtc.jatmi.Typed" + tuxAnnot.bufferType().toString()
            .replace("VIEW", "View").replace("XCTYPE", "XCType").replace("XCOMMON", "XCommon");
        if (method.getParameters().size() == 1) {
            Iterator iter = method.getParameters().iterator();
            ParameterDeclaration param = (ParameterDeclaration)iter.next();
            TypeMirror type = param.getType();
            if (type instanceof ReferenceType) {
                return checkForNamedBufferType(name, (ReferenceType)type, false);
            }
        }
        return false;
    }

    /**
     * With isInterface true, only the direct superinterfaces of a declared type are compared;
     * otherwise the comparison uses the type's own qualified name and, for a class, its direct
     * superclass. Example: for class A extends B, the name B matches, but a name held only by A's
     * grandparent does not. Types that are not declared types give false.
     */
    private boolean checkForNamedBufferType(String name, ReferenceType rtype, boolean isInterface) {
        if (isInterface && rtype instanceof DeclaredType) {
            for (InterfaceType superType:((DeclaredType)rtype).getSuperinterfaces()) {
                if (superType.getDeclaration().getQualifiedName().equals(name)) {
                    return true;
                }
            }
        }
        else {
            if (rtype instanceof DeclaredType) {
                if (((DeclaredType)rtype).getDeclaration() != null) {
                    if (((DeclaredType)rtype).getDeclaration().getQualifiedName().equals(name)) {
                        return true;
                    }
                    // The declaration is tested, and a class without superclass (Object) is skipped.
                    if (((DeclaredType)rtype).getDeclaration() instanceof ClassDeclaration && ((ClassDeclaration)((DeclaredType)rtype).getDeclaration()).getSuperclass() != null) {
                        if (((ClassDeclaration)((DeclaredType)rtype).getDeclaration()).getSuperclass().getDeclaration().getQualifiedName().equals(name)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * CARRAY, XOCTET and STRING allow at most one parameter, NONE allows none, and XML needs
     * exactly one parameter of a listed type. FML and view buffers accept a single WTC typed
     * parameter as it is; otherwise their parameters are mapped against the field tables or the
     * send view class. Buffer types not listed go unchecked.
     */
    private void checkBufferType(MethodDeclaration method, AnnotationProcessorEnvironment env) {
        TuxClassFMLValidate fieldTable;
        TuxClassViewValidate viewTable;
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);

        switch(tuxAnnot.bufferType()) {
            case CARRAY:
            case XOCTET:
            case STRING:
                checkArgumentCount(ARGS_ZERO_OR_ONE, method, env);
                break;
            case FML:
            case FML32:
                if (checkForWTCBufferType(method)) {
                     break;
                }
                // The boolean tells TuxClassFMLValidate whether the buffer is FML32.
                // validateFields gets true here for FML and false in the view branch below.
                fieldTable = getFieldTable((tuxAnnot.bufferType() == TuxedoControl.BufferType.FML32), method, env);
                validateFields(method, env, fieldTable, true);
                break;
            case VIEW:
            case VIEW32:
            case XCTYPE:
            case XCOMMON:
                if (checkForWTCBufferType(method)) {
                        break;
                }
                viewTable = getViewTable(method, env);
                validateFields(method, env, viewTable, false);
                break;
            case XML:
                // checkArgumentCount has already reported a wrong count; breaking here also keeps
                // iter.next below from running on an empty parameter list.
                if (checkArgumentCount(ARGS_ONE, method, env) == false) {
                    break;
                }
                Iterator iter = method.getParameters().iterator();
                ParameterDeclaration   param = (ParameterDeclaration) iter.next();
                TypeMirror type = param.getType();
                if (type instanceof ReferenceType) {
                    // String or TypedXML must match by name or direct superclass, while XmlObject
                    // must match by name or be a direct superinterface.
                    if (checkForNamedBufferType("java.lang.String", (ReferenceType)type, false) ||
                        checkForNamedBufferType("org.apache.xmlbeans.XmlObject", (ReferenceType)type, false) ||
                        checkForNamedBufferType("org.apache.xmlbeans.XmlObject", (ReferenceType)type, true) ||
                        checkForNamedBufferType("weblogic.wtc.jatmi.TypedXML", (ReferenceType)type, false)) {
                        break;
                    }
                } 
                // Reached when the parameter is not a reference type or matches none of the four
                // names; the message names the parameter.
                env.getMessager().printError(method.getPosition(),
                                             ValidationResources.getString("xml-description", param.getSimpleName()) +
                                             " " + ValidationResources.getString("xml-prescription"));
                break;

            case NONE:
                checkArgumentCount(ARGS_NONE, method, env);
                break;
            default:
                break;
        }
    }

    //Check to ensure that a serviceName is specified for a SERVICE or ONEWAY method.
    private void checkServiceName(MethodDeclaration method, AnnotationProcessorEnvironment env) {
        TuxedoControl.tuxedo tuxAnnot = method.getAnnotation(TuxedoControl.tuxedo.class);
        if (tuxAnnot.serviceType() != TuxedoControl.ServiceType.ONEWAY && tuxAnnot.serviceType() != TuxedoControl.ServiceType.SERVICE) {
            return;
        }
        if (tuxAnnot.serviceName().equals("")) {
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("missing-service-name-description") +
                                         " " + ValidationResources.getString("missing-service-name-prescription"));
        }
    }

    /**
     * Returns false, and prints one error only at level 0, when a class reappears on the path from
     * the return type through its fields' types. Non-class types, class types whose Primitives
     * code is below 10, and classes with TypedBuffer as a direct superinterface end the walk with
     * true. Example: with class A { B b; } and class B { A a; }, the walk adds A at level 0 and B
     * at level 1, then meets A again at level 2.
     */
    private boolean checkReturnType(MethodDeclaration method, AnnotationProcessorEnvironment env, TypeMirror retType, int level) {

        TypeDeclaration   td;
        boolean           ret = true;

        // Unwraps every array dimension, so String[][] is examined as String.
        while (retType instanceof ReferenceType && retType instanceof ArrayType) {
            retType = ((ArrayType)retType).getComponentType();
        }

        if (retType instanceof ReferenceType && retType instanceof ClassType) {
            // The class name is turned into a signature and then a type code; codes below 10 are
            // accepted without looking at fields.
            int typeCode = Primitives.getPrimitiveTypeCode(Primitives.typeNameToSignature(retType.toString()));

            if (typeCode < 10) {
                return true;
            }
        }
        else {
            // Primitives, interfaces, void and other non-class types are accepted as they are.
            return true;
        }

        String name = retType.toString();
        if (retType instanceof DeclaredType) {
            for (InterfaceType superType : ((DeclaredType)retType).getSuperinterfaces()) {
                if (superType.getDeclaration().getQualifiedName().equals("weblogic.wtc.jatmi.TypedBuffer")) {
                    return true;
                }
            }
        }

        // Track visited classes to detect circular references
        if (level == 0) {
            classSet = new HashSet();
        }
        else {
            // A name that repeats among the classes being walked counts as a cycle; a name leaves
            // the set when its walk ends, so a sibling field of the same class does not.
            if (classSet.contains(name) == true) {
                return false;
            }
        }

        classSet.add(name);

        //Get this class's declaration
        td = ((DeclaredType)retType).getDeclaration();

        // The mirror API's getFields lists only fields declared directly in this class, so
        // inherited fields are not walked.
        Collection<FieldDeclaration> allfields = td.getFields();

        for (FieldDeclaration field : allfields) {
            TypeMirror type = field.getType();
            ret = checkReturnType(method, env, type, level + 1);
            if (ret == false) {
                break;
            }
        }
        // The name is removed on both success and failure, so the set matches the current path
        // when control returns to the caller.
        classSet.remove(name);

        // Nested levels only pass false upward, so a cycle yields one message for the method, not
        // one per level.
        if (level == 0 && ret == false) {
            env.getMessager().printError(method.getPosition(),
                                         ValidationResources.getString("circular-class-description") +
                                         " " + ValidationResources.getString("circular-class-prescription"));
        }
        return ret;
    }
}

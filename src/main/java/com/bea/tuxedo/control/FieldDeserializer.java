package com.bea.tuxedo.control;

import java.lang.reflect.Array;
import java.util.List;

import org.apache.beehive.controls.api.ControlException;

import weblogic.wtc.jatmi.FML;
import weblogic.wtc.jatmi.FldTbl;
import weblogic.wtc.jatmi.TypedBuffer;
import weblogic.wtc.jatmi.TypedFML32;
import weblogic.wtc.jatmi.TypedView32;

// Deserializes an FML or VIEW buffer into a Java object.
// Embedded FML32 fields are handled by a nested deserializer.
public class FieldDeserializer extends Deserializer {

    /**
     * Field lookup follows the buffer kind: FML tables for the FML constructor, the view
     * definition for the VIEW constructor.
     */
    private ITuxClass tuxClass;
    private boolean is32Bit;
    private boolean isFML;

    // Constructor for FML deserializer
    public FieldDeserializer(FML buff, TuxedoControl.MappingStrictness strict,
	    List issues, FldTbl[] fldTables, TuxedoControl.AccessorName conv, 
	    TuxedoControl.DebugLevel logLev) { 

	// The cast holds because every FML here is expected to be a TypedBuffer; another FML
	// implementation fails with a ClassCastException.
	super((TypedBuffer) buff, strict, issues, conv, logLev);

	if (buff instanceof TypedFML32) {
	    is32Bit = true;
	} else {
	    is32Bit = false;
	}

	tuxClass = new TuxClassFMLSerialize(is32Bit);
	
	// A null fldTables array throws NullPointerException here; an empty one leaves the lookup with
	// no fields, so every name reports "nofield".
	for (int i = 0; i < fldTables.length; ++i) {
	    ((TuxClassFMLSerialize) tuxClass).addTable(fldTables[i]);
	}

	// The buffer needs the same tables as the lookup, or fields found by name could not be read
	// back from it.
	buff.setFieldTables(fldTables);
	isFML = true;
    }

    // Constructor for VIEW buffer deserializer
    public FieldDeserializer(TypedBuffer buff, TuxedoControl.MappingStrictness strict,
	    List issues, TuxedoControl.AccessorName conv, TuxedoControl.DebugLevel logLev) { 

	super(buff, strict, issues, conv, logLev);

	if (buff instanceof TypedView32) {
	    is32Bit = true;
	} else {
	    is32Bit = false;
	}

	tuxClass = new TuxClassViewSerialize(buff, conv);
	isFML = false;
    }
	    
    @Override
    public Object deserialize(Class cls, String name) {
	
	// The strictness pattern used throughout: above NORMAL throws, above LOOSE records an issue
	// and returns null, LOOSE returns null silently.
	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    Debug.debug("deserialize", cls.getName(),
		       name);
	}

	// If a field mapping fails along the way, a specific
	// ControlException is thrown, depending on the mapping
	// strictness.
	if (cls.isArray()) {
	    return deserializeArray(cls, name);
	}

	int typeCode = Primitives.getPrimitiveTypeCode(cls);
	ITuxField tuxField = null;
	
	// Primitive type Java Class - deserialize single field.
	if (typeCode < 10) {
	    // An empty or null name skips lookup, so unnamed values always take the "nofield" path.
	    if (!StringUtil.isEmpty(name)) {
		tuxField = tuxClass.getField(name);
	    }

	    if (tuxField == null) {

		if (_mappingStrictness.value() > 
		    TuxedoControl.MappingStrictness.NORMAL.value()) {

		    throw new ControlException(RuntimeResources
			.getString("nofield", name));
		}
		
		if (_mappingStrictness.value() > 
		    TuxedoControl.MappingStrictness.LOOSE.value()) {
		    
		    _issues.add(new MappingIssue("nofield", 
			name, MappingIssue.SEVERITY_WARNING));
		}

		// Null tells deserializeFields to leave the member at its default value.
		return null;
	    }

	    Object obj = null;
	    try {
		obj = tuxField.getValue(_buff);
	    } catch (Throwable t) {

		if (_mappingStrictness.value() > 
		    TuxedoControl.MappingStrictness.NORMAL.value()) {

		    throw new ControlException(RuntimeResources
			.getString("get-value", name), t);
		}
		
		if (_mappingStrictness.value() > 
		    TuxedoControl.MappingStrictness.LOOSE.value()) {
		    
		    _issues.add(new MappingIssue("get-value", 
			name, MappingIssue.SEVERITY_WARNING, t));
		}

		return null;
	    }

	    // Narrows or converts the raw buffer value to the Java type for typeCode, reporting range
	    // problems through the same strictness rules.
	    return CoercionUtil.toJavaType(obj, _mappingStrictness, 
		_issues, name, typeCode);

	} else {
	    
	    // Complex type: it may correspond to an embedded FML32
	    // field. Find out by looking up the field definition.
	    if (!StringUtil.isEmpty(name)) {
		tuxField = tuxClass.getField(name);
	    }

	    if (tuxField != null) {

		// Type 10 is the embedded FML32 field type; VIEW buffers never take this branch because
		// isFML is false.
		if (isFML && tuxField.getType() == 10) {

		    // Embedded FML buffer.
		    TypedFML32 embeddedFML32;

		    try {
			// A wrong value type fails the cast and is reported like any read failure.
			embeddedFML32 = (TypedFML32) tuxField.getValue(_buff);
		    } catch (Throwable t) {

			if (_mappingStrictness.value() > 
			    TuxedoControl.MappingStrictness.NORMAL.value()) {

			   throw new ControlException(RuntimeResources
			       .getString("get-embedded", name), t);
			}
			
			if (_mappingStrictness.value() > 
			    TuxedoControl.MappingStrictness.LOOSE.value()) {
			    
			    _issues.add(new MappingIssue("get-embedded", 
				name, MappingIssue.SEVERITY_WARNING, t));
			}

			return null;
		    }
		 		    
		    // The nested deserializer reuses the outer tables so the embedded buffer's field names
		    // resolve the same way.
		    FldTbl[] fieldTables = 
			((TypedFML32)_buff).getFieldTables();
		    FieldDeserializer embeddedDeserial = new FieldDeserializer(
			embeddedFML32, _mappingStrictness, _issues, fieldTables, 
			_conventions, _logLevel);
		    		    
		    // Calls deserializeFields directly; going through deserialize would look the same name
		    // up again and recurse.
		    return embeddedDeserial.deserializeFields(cls, name);
		    
		} else {

		    // Only LOOSE lets a complex class fall back to member-by-member mapping when its name
		    // matches a non-embedded field.
		    if (_mappingStrictness.value() > 
			TuxedoControl.MappingStrictness.LOOSE.value()) {

			throw new ControlException(RuntimeResources
			    .getString("complex-primitive-exc", name));
		    }
		    
		    _issues.add(new MappingIssue("complex-primitive", 
			name, MappingIssue.SEVERITY_WARNING));
		}
	    }
	    
	    // Otherwise deserialize it as a plain Java object.
	    return deserializeFields(cls, name);
	}
    }

    // Deserializes all the fields for an Object.
    private Object deserializeFields(Class cls, String name) {
	
	Object obj = null;

	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    Debug.debug("deserialize-fields", cls.getName(), 
		name);
	}

	// Instantiate object
	try {
	    // Requires a public no-argument constructor; abstract classes, interfaces and primitives
	    // fail here.
	    obj = cls.newInstance();
	} catch (Throwable t) {

	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.NORMAL.value()) {

		throw new ControlException(RuntimeResources
		    .getString("instantiation-error", cls.getName(), name));
	    }
	    
	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.LOOSE.value()) {
		
		_issues.add(new MappingIssue("instantiation-error", 
		    cls.getName(), name, MappingIssue.SEVERITY_WARNING));
	    }
		
	    return null;
	}

	// Retrieve all fields and set their values
	IJavaClass javaClass = new JavaClassSerialize(cls, _conventions);
	IJavaField[] javaFields = javaClass.getFields();

	for (int i = 0; i < javaFields.length; ++i) {
	    
	    // Recurses through deserialize, so member arrays and nested classes follow the same rules.
	    Object fldValue = deserialize((Class) javaFields[i].getType(),
		javaFields[i].getName());
	    // Null results are skipped so the instance keeps its constructor defaults instead of
	    // setting null on a primitive member.
	    if (fldValue != null) {
		
		javaFields[i].setValue(obj, fldValue);
	    }
	}

	return obj;
    }

    // Converts a byte[] into a Byte[].
    private Object convertToByteArray(Object arg) {

	int dim = Array.getLength(arg);
	Byte[] ret = new Byte[dim];
	
	for (int i = 0; i < dim; ++i) {
	    
	    // Each element is read from the primitive array, so arg must be a byte[]; other types
	    // throw IllegalArgumentException.
	    ret[i] = new Byte(Array.getByte(arg,i));
	}
	
	return ret;
    }

    // Multi-dimensional arrays take a little bit more handling
    // since they can correspond to C arrays.
    private Object deserializeMultiDimArray(Class compClass, 
	String name) {

	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    Debug.debug("deserialize-multi-dim-array", 
		compClass.getName(), name);
	}

	// For byte[][] compClass is byte[] and baseType is byte.
	Class baseType = compClass.getComponentType();
	int baseTypeCode = Primitives.getPrimitiveTypeCode(baseType);
	ITuxField tuxField = null;

	if (!StringUtil.isEmpty(name)) {
	    tuxField = tuxClass.getField(name);
	}
	
	if (tuxField == null) {
	    
	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.NORMAL.value()) {
		
		throw new ControlException(RuntimeResources
		    .getString("nofield", name));
	    }
	    
	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.LOOSE.value()) {
		
		_issues.add(new MappingIssue("nofield", 
		    name, MappingIssue.SEVERITY_WARNING));
	    }

	    return null;
	}
	
	int fldType = tuxField.getType();

	// Only byte base types mapped to a CARRAY field are
	// supported for multi-dimensional arrays.
	if (baseTypeCode == 1 && fldType == 6) {
	    
	    // The arrays can correspond to the mapping of a
	    // C "char tab[][]" array.
	    int fldCount = tuxField.getSize(_buff);

	    // Zero occurrences give null rather than an empty array, keeping the target member at its
	    // default.
	    if (fldCount == 0) {
		return null;
	    }

	    Object objArray = Array.newInstance(compClass, fldCount);

	    for (int i = 0; i < fldCount; ++i) {

		Object obj;

		try {
		    // Each read uses the same field and buffer; which occurrence is returned depends on
		    // the ITuxField implementation.
		    obj = tuxField.getValue(_buff);
		} catch (Throwable t) {
		    
		    if (_mappingStrictness.value() > 
			TuxedoControl.MappingStrictness.NORMAL.value()) {
			
			throw new ControlException(RuntimeResources
			    .getString("get-value", name), t);
		    }
		    
		    if (_mappingStrictness.value() > 
			TuxedoControl.MappingStrictness.LOOSE.value()) {
			
			_issues.add(new MappingIssue("get-value", 
			    name, MappingIssue.SEVERITY_WARNING, t));
		    }
		    
		    return null;
		}
		
		if (baseType == Primitives.ByteClass) {
		    // Byte[][] targets need each byte[] row boxed before it is stored.
		    obj = convertToByteArray(obj);		
		}

		Array.set(objArray, i, obj);
	    }

	    return objArray;

	} else {

	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.NORMAL.value()) {
	    
		throw new ControlException(RuntimeResources
		    .getString("multi-dim", name));
	    }
	    
	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.LOOSE.value()) {
		
		_issues.add(new MappingIssue("multi-dim", 
		    name, MappingIssue.SEVERITY_WARNING));
	    }
	    
	    return null;
	}
    }

    // Deserializes all low level primitive types arrays.
    private Object deserializePrimitiveArray(Class compClass, 
	int compTypeCode, String name) {
	
	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    Debug.debug("deserialize-primitive-array", 
		compClass.getName(), name);
	}

	Object obj = null;
	ITuxField tuxField = null;

	if (!StringUtil.isEmpty(name)) {
	    tuxField = tuxClass.getField(name);
	}

	if (tuxField == null) {

	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.NORMAL.value()) {
	    
		throw new ControlException(RuntimeResources
		    .getString("nofield", name));
	    }
	    
	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.LOOSE.value()) {
		
		_issues.add(new MappingIssue("nofield", 
		    name, MappingIssue.SEVERITY_WARNING));
	    }
	    
	    return null;
	}
	
	int fldType = tuxField.getType();

	// Handle special case: Mapping a field of type
	// 6 (FLD_CARRAY) to a component type of byte.	
	if (compTypeCode == 1 && fldType == 6) {

	    try {
		obj = tuxField.getValue(_buff);
	    } catch (Throwable t) {
		
		if (_mappingStrictness.value() > 
		    TuxedoControl.MappingStrictness.NORMAL.value()) {
		    
		    throw new ControlException(RuntimeResources
			.getString("get-value", name), t);
		}
		
		if (_mappingStrictness.value() > 
		    TuxedoControl.MappingStrictness.LOOSE.value()) {
		    
		    _issues.add(new MappingIssue("get-value", 
			name, MappingIssue.SEVERITY_WARNING, t));
		}
		
		return null;
	    }

	    // A Byte[] target needs the byte[] value converted.
	    if (compClass == Primitives.ByteClass) {

		obj = convertToByteArray(obj);
	    } 

	} else {

	    // This is the normal case for primitive types.
	    int fldCount = tuxField.getSize(_buff);

	    if (fldCount == 0) {
		return null;
	    }

	    // One element per field occurrence: 3 occurrences give an array of length 3.
	    obj = Array.newInstance(compClass, fldCount);
	    
	    for (int i = 0; i < fldCount; ++i) {

		Object value = null;
		
		try {
		    value = tuxField.getValue(_buff);
		} catch (Throwable t) {
		    
		    if (_mappingStrictness.value() > 
			TuxedoControl.MappingStrictness.NORMAL.value()) {
			
			throw new ControlException(RuntimeResources
			    .getString("get-value", name), t);
		    }
		    
		    if (_mappingStrictness.value() > 
			TuxedoControl.MappingStrictness.LOOSE.value()) {
			
			_issues.add(new MappingIssue("get-value", 
			    name, MappingIssue.SEVERITY_WARNING, t));
		    }
		    
		    return null;
		}

		// Coerce the object to the specified type and validate
		// the valid range of the type.
		Object element = CoercionUtil.toJavaType(value, _mappingStrictness,
		    _issues, name, compTypeCode);

		Array.set(obj, i, element);
	    } 
	}

	return obj;
    }

    // Deserializes all complex types arrays.
    private Object deserializeObjectArray(Class compClass, 
	int compTypeCode, String name) {
	
	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    Debug.debug("deserialize-object-array", compClass.getName(), 
		name);
	}
	
	IJavaClass javaClass = new JavaClassSerialize(compClass, _conventions);
	IJavaField[] javaFields = javaClass.getFields();
	
	// Check the maximum number of elements and allocate
	// only that array size.
	int maxDim = 0;

	// In FML a complex-array name can only be an embedded FML32 field, whose occurrence count
	// gives the array length.
	if (isFML) {

	    // If it is an FML buffer, check the fields. There can only
	    // be one field corresponding to all elements of the array.
	    ITuxField tuxField = null;

	    if (!StringUtil.isEmpty(name)) {
		tuxField = tuxClass.getField(name);
	    }

	    if (tuxField != null) {

		int fldType = tuxField.getType();

		if (fldType == 10) {
		    
		    // Embedded FML buffer.
		    maxDim = tuxField.getSize(_buff);
		    
		} else {
		    
		    if (_mappingStrictness.value() > 
			TuxedoControl.MappingStrictness.LOOSE.value()) {
			
			throw new ControlException(RuntimeResources
			    .getString("complex-primitive-exc", name));
		    }
		    
		    _issues.add(new MappingIssue("complex-primitive", 
			name, MappingIssue.SEVERITY_WARNING));
		}
	    }
	}

	// If it's not FML or we can't find it in the FML buffer as a complex type,
	// then iterate over each java field of the class.
	if (maxDim == 0) {
	    for (int i = 0; i < javaFields.length; ++i) {
		
		String fldName = javaFields[i].getName();
		ITuxField tuxField = tuxClass.getField(fldName);
		
		if (tuxField != null) {
		    
		    int curDim = tuxField.getSize(_buff);
		    if (curDim > maxDim) {
			maxDim = curDim;
		    }
		} 
	    }
	}
	
	Object obj = null;
	
	// No matching members means null, not an empty array.
	if (maxDim == 0) {
	    // no fields to populate
	    return obj;
	}
	
	// Instantiate array
	try {
	
	    obj = Array.newInstance(compClass, maxDim);
	} catch (Throwable t) {
	    
	    throw new ControlException(RuntimeResources
		.getString("create-array-exc", name), t);
	}

	for (int i = 0; i < maxDim; ++i) {
	    
	    // Every element is filled by the same call; which occurrence each member reads is left to
	    // the field accessors.
	    Object element = deserialize(compClass, name);
	    Array.set(obj, i, element);
	}
	
	return obj;
    }
    
    // Deserializes all arrays.
    private Object deserializeArray(Class cls, String name) {
	
	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    Debug.debug("deserialize-array", cls.getName(), name);
	}
	
	// Callers only pass array classes, so this guards direct misuse.
	if (!cls.isArray()) {

	    throw new ControlException(RuntimeResources
		.getString("array-expected", name));
	}

	Class compClass = cls.getComponentType();
	
	// Check for multi-dimension arrays
	if (compClass.isArray()) {
	    
	    return deserializeMultiDimArray(compClass, name);
	}

	int compTypeCode = Primitives.getPrimitiveTypeCode(compClass);
	
	if (compTypeCode < 10) {

	    return deserializePrimitiveArray(compClass, 
		compTypeCode, name);

	} else {
	    
	    return deserializeObjectArray(compClass, 
		compTypeCode, name);
	}
    }
}

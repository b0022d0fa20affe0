/*
 * Writes a Java value into an FML or VIEW buffer by matching Java names to buffer field names.
 * serialize routes on the value: null is skipped, type codes below 10 become one field value,
 * complex objects become either an embedded buffer or a flattening of their Java fields, and
 * arrays go to serializeArray. serializeFields and serializeArray call back into serialize, so
 * nested objects and arrays are handled at any depth. The constructor's tables, strictness, issue
 * list and conventions are passed to each nested serializer, so all warnings end up in the one
 * list.
 */
package com.bea.tuxedo.control;

import java.lang.reflect.Array;
import java.util.List;

import org.apache.beehive.controls.api.ControlException;

import weblogic.wtc.jatmi.FML;
import weblogic.wtc.jatmi.FldTbl;
import weblogic.wtc.jatmi.TypedBuffer;
import weblogic.wtc.jatmi.TypedFML32;
import weblogic.wtc.jatmi.TypedView32;

// Serializes a Java object into an FML or VIEW buffer.
// Embedded FML32 fields are handled by a nested serializer.
public class FieldSerializer extends Serializer {

    /**
     * Maps a field name to its ITuxField. The FML form is loaded with the given field tables; the
     * VIEW form is built from the buffer itself.
     */
    private ITuxClass tuxClass;
    private boolean is32Bit;
    private boolean isFML;

    // Constructor for FML serializer
    public FieldSerializer(FML buff, TuxedoControl.MappingStrictness strict,
	    List issues, FldTbl[] fldTables, TuxedoControl.AccessorName conv,
	    TuxedoControl.DebugLevel logLev) { 

	super((TypedBuffer) buff, strict, issues, conv, logLev);

	// serializeEmbeddedField is the only reader of this flag; an embedded buffer can only be
	// written when it is true.
	if (buff instanceof TypedFML32) {
	    is32Bit = true;
	} else {
	    is32Bit = false;
	}

	tuxClass = new TuxClassFMLSerialize(is32Bit);
	
	for (int i = 0; i < fldTables.length; ++i) {
	    ((TuxClassFMLSerialize) tuxClass).addTable(fldTables[i]);
	}

	// The buffer gets the same tables as tuxClass, so names resolve the same way on both sides.
	buff.setFieldTables(fldTables);
	isFML = true;
    }

    // Constructor for VIEW buffer serializer
    public FieldSerializer(TypedBuffer buff, TuxedoControl.MappingStrictness strict,
	    List issues, TuxedoControl.AccessorName conv, TuxedoControl.DebugLevel logLev) { 

	super(buff, strict, issues, conv, logLev);

	if (buff instanceof TypedView32) {
	    is32Bit = true;
	} else {
	    is32Bit = false;
	}

	tuxClass = new TuxClassViewSerialize(buff, _conventions);
	isFML = false;
    }
    
    @Override
    public void serialize(Object arg, String name) {

	int typeCode = 0;

	// Nothing is written for null. Above NORMAL this throws; above LOOSE it records a warning; at
	// LOOSE it is silently skipped.
	if (arg == null) {
	    
	    if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
		Debug.debug("serialize-null", name);
	    }
	    
	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.NORMAL.value()) {

		throw new ControlException(RuntimeResources
		    .getString("null-field-exc", name));
	    }
	    
	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.LOOSE.value()) {

		_issues.add(new MappingIssue("null-field", 
		    name, MappingIssue.SEVERITY_WARNING));
	    }
	    
	    return; 
	}

	Class argClass = arg.getClass();
		
	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    
	    Debug.debug("serialize", argClass.getName(), name);
	}
	
	if (!argClass.isArray()) {
	    
	    // Codes below 10 are single field values; 10 and above are treated as complex objects.
	    typeCode = Primitives.getPrimitiveTypeCode(argClass);
	    
	    // Primitive type POJO - serialize just one field.
	    if (typeCode < 10) {
		
		int fldType = 0;

		// tuxClass matches the buffer type that was passed-in,
		// so the field lookup depends on whether this is an
		// FML or a VIEW buffer.
		ITuxField tuxField = tuxClass.getField(name);
	    
		if (tuxField == null) {

		    // A missing field throws here at any level stricter than LOOSE, which is lower than
		    // the null check's threshold. At LOOSE it records a warning and writes nothing.
		    if (_mappingStrictness.value() > 
			TuxedoControl.MappingStrictness.LOOSE.value()) {

			throw new ControlException(RuntimeResources
			    .getString("nofield", name));
		    }
			 
		    _issues.add(new MappingIssue("nofield", 
			name, MappingIssue.SEVERITY_WARNING));

		    return;
		}
	    
		fldType = tuxField.getType();
						
		// The value is coerced to the field's buffer type first. A failure in setValue after that
		// throws at every strictness level.
		Object obj = CoercionUtil.toFieldType(arg, _mappingStrictness,
		    _issues, name, fldType);

		try {
		    tuxField.setValue(_buff, obj);
		} catch (Throwable t) {
		    
		    throw new ControlException(RuntimeResources
			.getString("set-value-exc", name), t);
		}
		 
	    } else {
		
		// Complex type POJO: either mapped to a buffer field
		// (e.g. an embedded FML32 buffer) or an ordinary POJO.
		ITuxField tuxField = tuxClass.getField(name);

		// A complex value whose name matches a buffer field is written as an embedded field.
		// Otherwise its Java fields are flattened into this same buffer under their own names.
		if (tuxField != null) {
		    
		    serializeEmbeddedField(arg, name, tuxField);
		    
		} else {

		    // Serialize every field of the POJO.
		    serializeFields(arg);
		}
	    }
	} else {
	    
	    // Handle arrays.
	    serializeArray(arg, name);
	}
    }		    

    // Serializes all the fields for a POJO.
    private void serializeFields(Object arg) {

	Class argClass = arg.getClass();

	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    
	    Debug.debug("serialize-fields", argClass.getName());
	}

	IJavaClass javaClass = new JavaClassSerialize(argClass, _conventions); 
	IJavaField[] javaFields = javaClass.getFields();

	for (int i = 0; i < javaFields.length; ++i) {
	    // Each member goes back through serialize under its Java field name, so null members reach
	    // the null branch and nested objects flatten again.
	    serialize(javaFields[i].getValue(arg), javaFields[i].getName());    
	} 
    }

    // Serializes all arrays.
    private void serializeArray(Object arg, String name) {

	// Stays -1 when no buffer field matches, which can only get past the check below for
	// non-primitive components.
	int fldType = -1;

	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    
	    Debug.debug("serialize-array", arg.getClass().getName());
	}

	ITuxField tuxField = tuxClass.getField(name);
	Class compClass = arg.getClass().getComponentType();
	int compTypeCode = Primitives.getPrimitiveTypeCode(compClass);
	    
	if (compTypeCode < 10 && tuxField == null) {

	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.LOOSE.value()) {
		
		throw new ControlException(RuntimeResources
		    .getString("nofield", name));
	    }
	    
	    _issues.add(new MappingIssue("nofield", 
		name, MappingIssue.SEVERITY_WARNING));

	    return;

	} else {

	    if (tuxField != null) {

		fldType = tuxField.getType();
	    }

	    // Field of type 6 (FLD_CARRAY).
	    if (6 == fldType) {
		
		if (compClass == byte.class) {
		    
		    // Pass byte[] directly.
		    try {
			tuxField.setValue(_buff, arg);
		    } catch (Throwable t) {
			
			throw new ControlException(RuntimeResources
			    .getString("set-value-exc", name), t);
		    }

		    return;
		    
		} else if (compClass == Byte.class) {
		    
		    // Convert Byte[] to byte[].
		    int dim = Array.getLength(arg);
		    byte[] bytes = new byte[dim];
		    
		    for (int i = 0; i < dim; ++i) {
			
			bytes[i] = (Byte) Array.get(arg, i);
		    }
		    
		    try {
			tuxField.setValue(_buff, bytes);
		    } catch (Throwable t) {
			
			throw new ControlException(RuntimeResources
			    .getString("set-value-exc", name), t);
		    }

		    return;
		    
		} else if (!compClass.isArray()) {
		    
		    // Only byte arrays, or arrays of them, map to a CARRAY field.
		    throw new ControlException(RuntimeResources
			.getString("add-carray-exc", name));
		}
	    }

	    int dim = Array.getLength(arg);
	    
	    // Array of primitive values.
	    if (compTypeCode < 10) {
	    
		// Each element adds one more occurrence of the same field in order. For example, int[] {1,
		// 2, 3} makes three setValue calls.
		for (int i = 0; i < dim; ++i) {
		    
		    Object obj = CoercionUtil.toFieldType(Array.get(arg, i),
			_mappingStrictness, _issues, name, fldType);
		    try {
			tuxField.setValue(_buff, obj);
		    } catch (Throwable t) {
			
			throw new ControlException(RuntimeResources
			    .getString("set-value-exc", name), t);
		    }
		}

	    } else {

		// Array of POJOs.		
		for (int i = 0; i < dim; ++i) {
		    
		    // Each element re-enters serialize under the array's name, so it is either embedded as
		    // one occurrence of that field or flattened.
		    serialize(Array.get(arg, i), name);
		} 
	    }
	}
    }
    
    // Serializes embedded buffers/complex POJO fields.
    private void serializeEmbeddedField(Object arg, String name, 
	ITuxField tuxField) {

	if (_logLevel == TuxedoControl.DebugLevel.DEBUG) {
	    
	    Debug.debug("serialize-embedded-field", arg.getClass().getName(), 
		name);
	}

	// Only a field of type 10 in an FML buffer can hold an embedded buffer.
	if (isFML && tuxField.getType() == 10) {

	    if (is32Bit) {	
		
		// A separate FieldSerializer fills the embedded
		// FML32 buffer, which is then set as the field value.
		FldTbl[] fieldTables = ((TypedFML32)_buff).getFieldTables();
		// The new buffer uses the parent's field tables, so the nested serializer resolves the
		// same names.
		TypedFML32 embeddedFML32 = new TypedFML32(fieldTables);
		FieldSerializer embeddedSerializer = new FieldSerializer(
		    embeddedFML32, _mappingStrictness, _issues, 
		    fieldTables, _conventions, _logLevel);

		// serializeFields is used instead of serialize, because serialize under the same name
		// would look up this field again and embed once more.
		embeddedSerializer.serializeFields(arg);
		
		try {
		    // The embedded buffer is fully filled before it is stored as the field's value.
		    tuxField.setValue(_buff, embeddedFML32);
		} catch (Throwable t) {
		    
		    throw new ControlException(RuntimeResources
			.getString("set-value-exc", name), t);
		}

	    } else {

		// With a 16-bit FML buffer, this throws above NORMAL; otherwise a warning is recorded even
		// at LOOSE.
		if (_mappingStrictness.value() > 
		    TuxedoControl.MappingStrictness.NORMAL.value()) {
	    
		    throw new ControlException(RuntimeResources
			.getString("embedded-non-fml32-buffer", name));
		}
	    
		_issues.add(new MappingIssue("embedded-non-fml32-buffer", 
		    name, MappingIssue.SEVERITY_WARNING));
	    }  

	} else {

	    // A complex value matched to any other kind of field throws above LOOSE; at LOOSE it only
	    // records a warning.
	    if (_mappingStrictness.value() > 
		TuxedoControl.MappingStrictness.LOOSE.value()) {
	    
		throw new ControlException(RuntimeResources
		    .getString("complex-non-fml32-field", name));
	    }
	    
	    _issues.add(new MappingIssue("complex-non-fml32-field", 
		name, MappingIssue.SEVERITY_WARNING));
	}  
    }
}

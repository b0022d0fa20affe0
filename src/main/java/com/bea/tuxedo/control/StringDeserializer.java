package com.bea.tuxedo.control;

import java.util.List;

import org.apache.beehive.controls.api.ControlException;

import weblogic.wtc.jatmi.TypedString;

/**
 * Deserializer for STRING typed buffers; the whole buffer text becomes one primitive or wrapper
 * value.
 */
public class StringDeserializer 
    extends Deserializer
{
    public StringDeserializer(TypedString buff,
                              TuxedoControl.MappingStrictness strict,
                              List issues, 
                              TuxedoControl.DebugLevel logLev)
    {
        // STRING buffers carry no accessors, so the accessor convention passed up is fixed at bean
        // conventions.
        super(buff, strict, issues,
              TuxedoControl.AccessorName.CONVENTIONS_BEANS,
              logLev);
    }

    //
    // Deserialize String buffer into desired Java type.
    // Only a single (non-array) primitive value can be
    // produced from a STRING typed buffer.
    //
    @Override
    public Object deserialize(Class cls, String name)
    {
	Object obj = null;

        if(_logLevel == TuxedoControl.DebugLevel.DEBUG)
        {
            Debug.debug("string-deserialize",
                        cls.getName(),
                        name);
        }

	//
	// Cannot deserialize straight from String
	// buffer into array.
	//
	if (cls.isArray())
        {
	    throw new ControlException
		(RuntimeResources.getString("string-array-exc"));
        }

	//
	// Find desired primitive
	//
	int typeCode = Primitives.getPrimitiveTypeCode(cls);

	//
	// Cannot handle anything other than simple primitives.
	//
	if (typeCode >= 10)
	{
	    throw new ControlException
		(RuntimeResources.getString("string-non-primitive-exc"));
	}

	//
	// Coerce String into desired value
	//
	StringBuffer stringBuff = ((TypedString) _buff).getStringBuffer();
        // if name is empty, replace it with "(ReturnType)"
        // since this is not from Output annotation but from return value.
        if (StringUtil.isEmpty(name))
            name = "(ReturnType)";
	// Coercion problems are reported through the issues list according to the mapping strictness.
	obj = CoercionUtil.toJavaType(stringBuff.toString(),
				      _mappingStrictness,
                                      _issues,
				      name,
				      typeCode);
	
	return obj;
    }
}

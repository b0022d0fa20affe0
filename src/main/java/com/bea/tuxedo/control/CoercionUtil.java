/*
 * Converts values read from or written to Tuxedo buffers between Java wrapper types, with
 * toFieldType choosing a target by field type code and toJavaType by Java type code. Each toX
 * converter returns an already matching object unchanged, then asks checkTypes whether the
 * source-to-target pair is allowed under the strictness setting, then converts inside a try block.
 * Failures go to handleCoercionException, which throws a ControlException when strictness is above
 * LOOSE and otherwise appends a MappingIssue warning to the caller's list, after which the
 * converter returns a zero-like default. The issues list belongs to the caller and is only
 * appended to here.
 */
package com.bea.tuxedo.control;

import java.util.List;

import org.apache.beehive.controls.api.ControlException;

import weblogic.wtc.jatmi.Decimal;

/**
 * Coerces Objects from one type to another.
 */
public class CoercionUtil
{
    /**
     * Booleans pass through; characters and strings are true only when their first character is
     * 't', 'T' or '1', so "true" gives true but "yes" gives false; numbers are true when their
     * long value is nonzero.
     */
    public static Boolean toBoolean(Object obj, TuxedoControl.MappingStrictness _strict,
                                    List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Boolean)
            return (Boolean) obj;

        // Runs outside the try block, so a rejected type pair propagates as its own
        // ControlException instead of being turned into a coercion-error.
        checkTypes(obj, 0, _strict, _issues, name);

        try {
            if (obj instanceof Character) {
                char val = ((Character)obj).charValue();
                return val == 't' || val == 'T' || val == '1' ? new Boolean(true) : new Boolean(false);
            }
            if (obj instanceof Number) {
                // Truncation to long happens first, so 0.5 becomes 0 and maps to false, while -1
                // maps to true.
                if (((Number)obj).longValue() == 0L) {
                    return new Boolean(false);
                } else {
                    return new Boolean(true);
                }
            }
            if (obj instanceof String) {
                // An empty string makes charAt throw, which lands in the catch block and, under
                // LOOSE strictness, yields false with a warning.
                char val = ((String)obj).charAt(0);
                return val == 't' || val == 'T' || val == '1' ? new Boolean(true) : new Boolean(false);
            }
            // this will probably generate an error
            return new Boolean(obj.toString());
        } catch (Throwable t) {
            handleCoercionException("Boolean", name, _issues, _strict, t);
            // Reached only when handleCoercionException did not throw, that is under LOOSE
            // strictness, so false is the fallback value.
            return new Boolean(false);
        }
    }

    /**
     * Booleans become 1 or 0, characters are cast to their low eight bits, numbers narrow through
     * byteValue, and strings are parsed, so "200" fails parsing while the Integer 200 silently
     * wraps to -56.
     */
    public static Byte toByte(Object obj, TuxedoControl.MappingStrictness _strict,
                              List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Byte)
            return (Byte) obj;

        checkTypes(obj, 1, _strict, _issues, name);

        try {
            if (obj instanceof Boolean) {
                if (((Boolean)obj).booleanValue())
                    return new Byte((byte)1);
                else
                    return new Byte((byte)0);
            }
            if (obj instanceof Character) {
                char val = ((Character)obj).charValue();
                return new Byte((byte)val);
            }
            if (obj instanceof Number) {
                return new Byte(((Number)obj).byteValue());
            }
            if (obj instanceof String) {
                return new Byte((String)obj);
            }
            // this will probably generate an error
            return new Byte(obj.toString());
        } catch (Throwable t) {
            handleCoercionException("Byte", name, _issues, _strict, t);
            return new Byte((byte)0);
        }
    }

    /**
     * Booleans map to 'T' or 'F', strings give their first character, an empty string gives null,
     * and numbers are converted by value as traced below.
     */
    public static Character toCharacter(Object obj, TuxedoControl.MappingStrictness _strict,
                                        List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Character)
            return (Character) obj;

        checkTypes(obj, 5, _strict, _issues, name);

        try {
            if (obj instanceof Boolean) {
                if (((Boolean)obj).booleanValue())
                    return new Character('T');
                else
                    return new Character('F');
            }
            if (obj instanceof Number) {
                long val = ((Number)obj).longValue();

                // Only 0 through 65535 fit in a char; anything else becomes '0' under LOOSE
                // strictness.
                if (val > 65535 || val < 0) {
                    if(_strict.value() > TuxedoControl.MappingStrictness.LOOSE.value()) {
                        // This throw is inside the try, so the catch block catches it and
                        // handleCoercionException rethrows it as the cause of a coercion-error
                        // ControlException.
                        throw new ControlException(RuntimeResources.getString("number-too-large-exc", name));
                    } else {
                        return new Character('0');
                    }
                }
                // Values 0 to 9 become digit characters, so 7 gives '7', whereas 65 is taken as a
                // code point and gives 'A'; 48 therefore gives '0' just as 0 does.
                if (val < 10)
                    return new Character((char)('0' + val));
                else
                    return new Character((char)val);
            }
            if (obj instanceof String) {
                // an empty string maps to null
                if (StringUtil.isEmpty((String)obj))
                    return null;
                return new Character(((String)obj).charAt(0));
            }
            // this will probably generate a message
            return new Character(obj.toString().charAt(0));
        } catch (Throwable t) {
            handleCoercionException("Character", name, _issues, _strict, t);
            return new Character('0');
        }
    }

    /**
     * Numbers go through doubleValue, booleans give 1.0 or 0.0, characters give their code point
     * ('A' gives 65.0), and strings are parsed, so "1e3" gives 1000.0 and "abc" falls to the catch
     * block.
     */
    public static Double toDouble(Object obj, TuxedoControl.MappingStrictness _strict,
                                  List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Double)
            return (Double) obj;

        checkTypes(obj, 7, _strict, _issues, name);

        try {
            if (obj instanceof Number) {
                return new Double(((Number)obj).doubleValue());
            }
            if (obj instanceof Boolean) {
                if (((Boolean)obj).booleanValue())
                    return new Double(1.0);
                else
                    return new Double(0.0);
            }
            if (obj instanceof Character) {
                char val = ((Character)obj).charValue();
                return new Double(val);
            }
            if (obj instanceof String) {
                return new Double((String)obj);
            }
            // this will probably generate an error
            return new Double(obj.toString());
        } catch (Throwable t) {
            handleCoercionException("Double", name, _issues, _strict, t);
            return new Double(0.0);
        }
    }

    public static Float toFloat(Object obj, TuxedoControl.MappingStrictness _strict,
                                List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Float)
            return (Float) obj;

        checkTypes(obj, 6, _strict, _issues, name);

        try {
            if (obj instanceof Number) {
                return new Float(((Number)obj).floatValue());
            }
            if (obj instanceof Boolean) {
                if (((Boolean)obj).booleanValue())
                    return new Float(1.0F);
                else
                    return new Float(0.0F);
            }
            if (obj instanceof Character) {
                char val = ((Character)obj).charValue();
                return new Float(val);
            }
            if (obj instanceof String) {
                return new Float((String)obj);
            }
            // this will probably generate an error
            return new Float(obj.toString());
        } catch (Throwable t) {
            handleCoercionException("Float", name, _issues, _strict, t);
            return new Float(0.0F);
        }
    }

    /**
     * Numbers narrow through intValue, so the Long 4294967297 gives 1 and the Double 3.9 gives 3;
     * strings must parse as a decimal integer, so "3.9" falls into the catch block.
     */
    public static Integer toInteger(Object obj, TuxedoControl.MappingStrictness _strict,
                                    List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Integer)
            return (Integer) obj;

        checkTypes(obj, 3, _strict, _issues, name);

        try {
            if (obj instanceof Number) {
                return new Integer(((Number)obj).intValue());
            }
            if (obj instanceof Boolean) {
                if (((Boolean)obj).booleanValue())
                    return new Integer(1);
                else
                    return new Integer(0);
            }
            if (obj instanceof Character) {
                char val = ((Character)obj).charValue();
                return new Integer(val);
            }
            if (obj instanceof String) {
                return new Integer((String)obj);
            }
            // this will probably generate an error
            return new Integer(obj.toString());
        } catch (Throwable t) {
            handleCoercionException("Integer", name, _issues, _strict, t);
            return new Integer(0);
        }
    }

    /**
     * Same approach with longValue; a character gives its code point and a Boolean gives 1 or 0.
     */
    public static Long toLong(Object obj, TuxedoControl.MappingStrictness _strict,
                              List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Long)
            return (Long) obj;

        checkTypes(obj, 4, _strict, _issues, name);

        try {
            if (obj instanceof Number) {
                return new Long(((Number)obj).longValue());
            }
            if (obj instanceof Boolean) {
                if (((Boolean)obj).booleanValue())
                    return new Long(1L);
                else
                    return new Long(0L);
            }
            if (obj instanceof Character) {
                char val = ((Character)obj).charValue();
                return new Long(val);
            }
            if (obj instanceof String) {
                return new Long((String)obj);
            }
            // this will probably generate an error
            return new Long(obj.toString());
        } catch (Throwable t) {
            handleCoercionException("Long", name, _issues, _strict, t);
            return new Long(0L);
        }
    }

    /**
     * Numbers narrow through shortValue, so the Integer 70000 gives 4464; characters above 32767
     * become negative through the cast.
     */
    public static Short toShort(Object obj, TuxedoControl.MappingStrictness _strict,
                                List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Short)
            return (Short) obj;

        checkTypes(obj, 2, _strict, _issues, name);

        try {
            if (obj instanceof Number) {
                return new Short(((Number)obj).shortValue());
            }
            if (obj instanceof Boolean) {
                if (((Boolean)obj).booleanValue())
                    return new Short((short)1);
                else
                    return new Short((short)0);
            }
            if (obj instanceof Character) {
                char val = ((Character)obj).charValue();
                return new Short((short)val);
            }
            if (obj instanceof String) {
                return new Short((String)obj);
            }
            // this will probably generate an error
            return new Short(obj.toString());
        } catch (Throwable t) {
            handleCoercionException("Short", name, _issues, _strict, t);
            return new Short((short)0);
        }
    }

    /**
     * Numbers go through doubleValue before the Decimal is built, so a Long above 2^53 can lose
     * low digits; strings are handed to the Decimal string constructor.
     */
    public static Decimal toDecimal(Object obj, TuxedoControl.MappingStrictness _strict,
                                    List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof Decimal)
            return (Decimal) obj;

        checkTypes(obj, 9, _strict, _issues, name);

        try {
            if (obj instanceof Number) {
                return new Decimal(((Number)obj).doubleValue());
            }
            if (obj instanceof Boolean) {
                if (((Boolean)obj).booleanValue())
                    return new Decimal(1);
                else
                    return new Decimal(0);
            }
            if (obj instanceof Character) {
                char val = ((Character)obj).charValue();
                return new Decimal(val);
            }
            if (obj instanceof String) {
                return new Decimal((String)obj);
            }
            // this will probably generate an error
            return new Decimal(obj.toString());
        } catch (Throwable t) {
            handleCoercionException("Decimal", name, _issues, _strict, t);
            return new Decimal(0);
        }
    }

    /**
     * No try block here: a rejected pair still throws from checkTypes, but an allowed pair simply
     * uses toString with no fallback.
     */
    public static String toString(Object obj, TuxedoControl.MappingStrictness _strict,
                                  List _issues, String name)
    {
        // special case this since we have the method easily
        if (obj instanceof String)
            return (String) obj;

        checkTypes(obj, 8, _strict, _issues, name);

        return obj.toString();
    }

    /**
     * Byte-array conversion is never silent: above LOOSE it always throws, and under LOOSE it
     * records a warning and returns the bytes of toString in the platform default charset.
     */
    private static byte[] toCarray(Object obj, TuxedoControl.MappingStrictness _strict,
                                   List _issues, String name)
    {
        if (_strict.value() > TuxedoControl.MappingStrictness.LOOSE.value())
            throw new ControlException(RuntimeResources.getString("coercion-carray-exc",
                                                                  obj.getClass().getName(), name));
        else
            _issues.add(new MappingIssue("coercion-carray", obj.getClass().getName(), name, MappingIssue.SEVERITY_WARNING));
        return obj.toString().getBytes();
    }


    /**
     * Maps the object to the wrapper for a field type code: 0 short, 1 and 7 int, 2 char, 3 float,
     * 4 double, 5 String, 6 byte array, 8 Decimal, while 9 through 11 pass through unchanged. A
     * null input returns null before any check.
     */
    public static Object toFieldType(Object obj, TuxedoControl.MappingStrictness _strict,
                                     List _issues, String name, int fldType)
    {
        // if the passed in object is null it should be set to the Java equivalent
        // of the Tuxedo null/any.
        if (obj == null)
            return null;

        // in general this method does a type conversion on the Java object
        // to the appropriate wrapper class for the Tuxedo type specified
        // by fldType.

        switch (fldType) {
            case 0:
                return toShort(obj, _strict,_issues, name);
            case 1:
            case 7:
                return toInteger(obj, _strict,_issues, name);
            case 2:
                return toCharacter(obj, _strict,_issues, name);
            case 3:
                return toFloat(obj, _strict,_issues, name);
            case 4:
                return toDouble(obj, _strict,_issues, name);
            case 5:
                return toString(obj, _strict,_issues, name);
            case 6:
                return toCarray(obj, _strict,_issues, name);
            case 8:
                return toDecimal(obj, _strict,_issues, name);
            case 9:
            case 10:
            case 11:
                // embedded and other complex types are passed through unchanged
                return obj;
            default:
        }
        // Unknown field type codes fall out of the switch and return null without recording an
        // issue.
        return null;
    }

    /**
     * typeCode uses the same numbering the toX methods pass to checkTypes, 0 for Boolean through 9
     * for Decimal; any other code throws unexpected-type-exc.
     */
    public static Object toJavaType(Object obj, TuxedoControl.MappingStrictness _strict,
                                    List _issues, String name, int typeCode)
    {
        // if the passed in object is null it should be set to the Java equivalent
        // of the Tuxedo null/any.
        if (obj == null)
            return null;

        // embedded and CARRAY are not allowed in the getting
        Class fmlType = obj.getClass();
        // Source objects whose primitive type code is 10 or more cannot become a simple Java
        // value; arrays are reported with the carray message and anything else with the embedded
        // one.
        int fmlTypeCode = Primitives.getPrimitiveTypeCode(fmlType);
        if (fmlTypeCode >= 10)
            if (fmlType.isArray())
                throw new ControlException(RuntimeResources.getString("carray-simple-exc", name));
            else
                throw new ControlException(RuntimeResources.getString("embedded-simple-exc", name));
        switch (typeCode) {
            case 0:
                return toBoolean(obj, _strict, _issues, name);
            case 1:
                return toByte(obj, _strict, _issues, name);
            case 2:
                return toShort(obj, _strict, _issues, name);
            case 3:
                return toInteger(obj, _strict, _issues, name);
            case 4:
                return toLong(obj, _strict, _issues, name);
            case 5:
                return toCharacter(obj, _strict,_issues, name);
            case 6:
                return toFloat(obj, _strict, _issues, name);
            case 7:
                return toDouble(obj, _strict, _issues, name);
            case 8:
                return toString(obj, _strict,_issues, name);
            case 9:
                return toDecimal(obj, _strict, _issues, name);
            default:
                throw new ControlException(RuntimeResources.getString("unexpected-type-exc", name));
        }
    }

    /**
     * Asks TypeMap whether the source type code may become convertToType under this strictness:
     * ACTION_ALLOW returns silently, ACTION_ISSUE appends a warning naming the source class and
     * target type, and any other action throws a ControlException.
     */
    private static void checkTypes(Object obj, int convertToType,
                                   TuxedoControl.MappingStrictness strict,
                                   List issues, String name)
    {
        int convertFromType = Primitives.getPrimitiveTypeCode(obj);
        int action = TypeMap.compareTypes(convertFromType, convertToType, strict);

        if(action == TypeMap.ACTION_ALLOW)
            return;

        String typeName = Primitives.getName(convertToType);
        if(action == TypeMap.ACTION_ISSUE) {
            issues.add(new MappingIssue("coercion", obj.getClass().getName(), typeName, name, MappingIssue.SEVERITY_WARNING));
        } else {
            throw new ControlException(RuntimeResources.getString("coercion-exc",
                                                                  obj.getClass().getName(),
                                                                  typeName, name));
        }
    }

    /**
     * Strictness is compared by value(), so every level above LOOSE throws with t kept as the
     * cause, while LOOSE only records a warning and lets the caller return its default.
     */
    private static void handleCoercionException(String typeName, String name, List issues,
                                                TuxedoControl.MappingStrictness strict, Throwable t)
    {
        if (strict.value() > TuxedoControl.MappingStrictness.LOOSE.value()) {
            throw new ControlException(RuntimeResources.getString("coercion-error",
                    typeName, name), t);
        } else {
            issues.add(new MappingIssue("coercion-error", typeName, name, MappingIssue.SEVERITY_WARNING));
        }
    }
}

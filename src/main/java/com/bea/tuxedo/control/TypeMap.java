/*
 * Decides, by table lookup, whether a value of one numbered type may be mapped to another at a
 * given mapping strictness. compareTypes turns the strictness into a column index, bounds the two
 * type codes, reads one character from typeTable and converts it to an ACTION_ constant. The class
 * keeps no state beyond the constant table.
 */
package com.bea.tuxedo.control;

/*
 * This code maps the WTC type defined by the user in the @tuxedo annotation
 * to the Bean class being used to represent the actual buffer.
 *
 * The table is indexed by source type, target type and strictness level.
 * Each conversion has three entries: one for a strictness below NORMAL,
 * one for NORMAL and one for above NORMAL. 'Y' allows the conversion,
 * 'I' issues a warning and 'E' reports an error.
 */


public class TypeMap
{
  /**
   * Results of compareTypes. Any character other than 'Y' or 'I' in the table, and any target code
   * of 10 or more, yields ACTION_ERROR.
   */
  public static final int ACTION_ALLOW = 0;
  public static final int ACTION_ISSUE = 1;
  public static final int ACTION_ERROR = 2;


  /**
   * The table has eleven source rows, ten target columns and three strictness entries. Every
   * diagonal entry, where a type maps to itself, is 'Y' at all levels, and row 10, used for every
   * source code of 10 and up, holds no 'Y'.
   */
  private static char [][][] typeTable =  {
            { { 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } },
            { { 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } },
            { { 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } },
            { { 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } },
            { { 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } },
            { { 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } },
            { { 'I' , 'E' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } },
            { { 'I' , 'E' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } },
            { { 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'Y' } ,{ 'Y' , 'I' , 'E' } },
            { { 'I' , 'E' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'I' } ,{ 'Y' , 'I' , 'E' } ,{ 'Y' , 'Y' , 'Y' } },
            { { 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } ,{ 'I' , 'E' , 'E' } } };

  public static int compareTypes(int fromType, int toType, TuxedoControl.MappingStrictness strictness)
  {
   int action;
   // NORMAL uses index 1. Strictness is compared by value(), so levels above NORMAL use index 2
   // and levels below use index 0.
   int strictIndex = 1;

   if (strictness.value() > TuxedoControl.MappingStrictness.NORMAL.value())
     strictIndex = 2;
   else if (strictness.value() < TuxedoControl.MappingStrictness.NORMAL.value())
     strictIndex = 0;


    // The table has only ten target columns, so codes of 10 and up are errors at every strictness.
    if (toType >= 10)
      return ACTION_ERROR;

    // Larger source codes share the last row. Example: fromType 12 and toType 3 at NORMAL read
    // typeTable[10][3][1], which is 'E', giving ACTION_ERROR, while fromType 6 and toType 0 below
    // NORMAL read 'I', giving ACTION_ISSUE.
    if (fromType > 10)
      fromType = 10;

    char actionChar = typeTable[fromType][toType][strictIndex];

    switch(actionChar)
    {
      case 'Y': action = ACTION_ALLOW;
                break;
      case 'I': action = ACTION_ISSUE;
                break;
      case 'E': action = ACTION_ERROR;
                break;
      default:  action = ACTION_ERROR;
                break;
     }

    return action;
  }
}

package example;

import weblogic.wtc.jatmi.FldTbl;

/**
 * Field table of the ORDER service's 16-bit FML buffers. A field id carries its type in bits 13
 * to 15: 5 string, 1 long, 4 double. The constants name the fields for the checker.
 */
public class TuxedoExampleFields implements FldTbl {

    public static final int item = 5 << 13 | 1;
    public static final int quantity = 1 << 13 | 2;
    public static final int total = 4 << 13 | 3;

    public String[] getFldNames() {
        return new String[] { "item", "quantity", "total" };
    }

    public int name_to_Fldid(String name) {
        switch (name) {
            case "item": return item;
            case "quantity": return quantity;
            case "total": return total;
            default: return -1;
        }
    }
}

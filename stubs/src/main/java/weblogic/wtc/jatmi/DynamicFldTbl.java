// Stand-in for the monitor client's field table read from a file: one "NAME ID" a line.
package weblogic.wtc.jatmi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a field table file: one field a line as NAME and ID separated by white space, ID being
 * the full field id (type bits included) in decimal or 0x hex. Blank lines, lines starting with
 * '#' and malformed lines are skipped. A missing or unreadable file gives no names (null).
 */
public class DynamicFldTbl implements FldTbl
{
    private Map<String, Integer> ids;

    /** The flag is accepted and unused. */
    public DynamicFldTbl(String fileName, boolean flag)
    {
        try
        {
            Map<String, Integer> m = new LinkedHashMap<>();
            for (String line : Files.readAllLines(Paths.get(fileName)))
            {
                String[] w = line.trim().split("\\s+");
                // Standard field table lines (name, number, type) are skipped here, though the
                // real reader parses them.
                if (w.length != 2 || w[0].startsWith("#"))
                    continue;
                try
                {
                    boolean hex = w[1].startsWith("0x") || w[1].startsWith("0X");
                    m.put(w[0], hex ? Integer.parseUnsignedInt(w[1].substring(2), 16) : Integer.parseInt(w[1]));
                }
                catch (NumberFormatException e)
                {
                    // not a field line
                }
            }
            ids = m;
        }
        catch (IOException | RuntimeException e)
        {
            ids = null;
        }
    }

    public String[] getFldNames()
    {
        return ids == null ? null : ids.keySet().toArray(new String[0]);
    }

    public int name_to_Fldid(String name)
    {
        Integer id = ids == null ? null : ids.get(name);
        return id == null ? -1 : id;
    }
}

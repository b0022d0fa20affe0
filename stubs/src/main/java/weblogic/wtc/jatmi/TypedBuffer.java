// Stand-in for the monitor client's typed buffer interface: every buffer names its type.
package weblogic.wtc.jatmi;

public interface TypedBuffer
{
    String getType();

    String getSubtype();

    int getHintIndex();
}

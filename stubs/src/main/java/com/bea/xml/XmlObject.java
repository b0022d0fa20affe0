// Stand-in for the XML-binding library's base type, used only as a marker that nothing implements.
package com.bea.xml;

public interface XmlObject {
}

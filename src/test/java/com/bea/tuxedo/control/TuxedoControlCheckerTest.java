/*
 * Builds source strings for helper classes and several control extensions, compiles them all once
 * before the tests through AptCompile.run, and keeps the returned messages keyed by type name.
 * Each test compares the messages for one type with an expected list built by msg from the
 * validation bundle, so the expected wording always matches the bundle's current text. The
 * temporary field file written in compile backs the t.Dyn table and is deleted after all tests.
 * The valid methods placed beside the bad ones must produce no message, because assertErrors
 * compares whole lists.
 */
package com.bea.tuxedo.control;

import static org.junit.Assert.assertEquals;

import com.bea.wlw.runtime.apt.AptCompile;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compiles one control extension per rule family (bad methods beside good ones) in a single javac
 * run and checks that each error is reported at its method in the words of the validation bundle.
 */
public class TuxedoControlCheckerTest
{
    /**
     * Shared prefix for each extension source: package t, plus imports that let annotation members
     * use bare names such as SERVICE, STRING and STRICT, then the ControlExtension annotation on
     * the line before the interface.
     */
    private static final String HEAD = "package t; import com.bea.tuxedo.control.TuxedoControl; "
        + "import com.bea.tuxedo.control.TuxedoControl.*; import static com.bea.tuxedo.control.TuxedoControl.ServiceType.*; "
        + "import static com.bea.tuxedo.control.TuxedoControl.BufferType.*; "
        + "import static com.bea.tuxedo.control.TuxedoControl.MappingStrictness.*;\n"
        + "@org.apache.beehive.controls.api.bean.ControlExtension\n";
    /** A SERVICE call named S with the given buffer type and more annotation members. */
    private static final String S = "@tuxedo(serviceType=SERVICE, serviceName=\"S\", bufferType=";
    /**
     * Must be the bundle the checker formats its messages from; a key missing here makes getString
     * throw MissingResourceException and the test fail.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.bea.tuxedo.control.resources.validation");

    /**
     * Static because it is created in the once-per-class compile and deleted in removeFile after
     * all tests.
     */
    private static File fieldFile;
    /**
     * Messages from the single compile, keyed by qualified type name; a type with no messages may
     * have no key at all, which assertErrors treats as an empty list.
     */
    private static Map<String, List<String>> errors;

    @BeforeClass
    public static void compile() throws Exception
    {
        // A temporary file gives a real path, which is embedded in t.Dyn's constant below.
        fieldFile = File.createTempFile("fields", ".txt");
        // one field a line: name and full FML32 id (type 5, string)
        Files.write(fieldFile.toPath(), Arrays.asList("# dynamic table", "CITY " + (5 << 25 | 8)));
        // Keys are qualified type names, the same names the tests later look up in errors.
        Map<String, String> src = new TreeMap<String, String>();
        // FML32 ids: type << 25 | number; types 5 string, 1 long, 6 carray, 9 ptr, 11 view32, 10 embedded fml32
        src.put("t.Flds", "package t; public class Flds { public static final int NAME = 5 << 25 | 1, COUNT = 1 << 25 | 2,"
            + " DATA = 6 << 25 | 3, PTRF = 9 << 25 | 4, VIEWF = 11 << 25 | 5, EMB = 10 << 25 | 6; }");
        // Backslashes are doubled so that a Windows temp path stays a valid Java string literal.
        src.put("t.Dyn", "package t; public class Dyn { public static final String USERFMLTABLEFILE = \""
            + fieldFile.getPath().replace("\\", "\\\\") + "\"; }");
        // Points at a table file that does not exist, which drives the not-found message in
        // fieldTables.
        src.put("t.NoFile", "package t; public class NoFile { public static final String USERFMLTABLEFILE = \"no/such/file\"; }");
        // View class with amount and name properties but no count, so viewBad's count parameter
        // finds no property.
        src.put("t.Rec", "package t; public class Rec { public int getAmount() { return 0; } public String getName() { return null; } }");
        // Mixes a public field NAME with a getter and setter pair COUNT, so one class shows both
        // ways a property can be reached.
        src.put("t.Pt", "package t; public class Pt { public String NAME; private int c;"
            + " public int getCOUNT() { return c; } public void setCOUNT(int c) { this.c = c; } }");
        // Refers to its own type through next, giving the circular case used by loop and loopBack.
        src.put("t.Node", "package t; public class Node { public String NAME; public Node next; }");
        // The getter returns int while the setter takes String for the same property x, which the
        // checker reports as an introspection failure; BadChild inherits this pair so the same
        // failure is met through a superclass.
        src.put("t.Bad", "package t; public class Bad { public int getX() { return 0; } public void setX(String x) { } }");
        src.put("t.BadChild", "package t; public class BadChild extends t.Bad { }");
        src.put("t.Place", "package t; public class Place { public String CITY; }");
        // Holds two Place values, each with a CITY field; using a class twice is not circular, so
        // plan and book must produce no message.
        src.put("t.Trip", "package t; public class Trip { public t.Place START; public t.Place END; }");
        // Subclasses of typed buffer classes that are passed as they are; MyXml calls super(0)
        // because TypedXML has no no-argument constructor in use here.
        src.put("t.Leg", "package t; public class Leg extends weblogic.wtc.jatmi.TypedView32 { }");
        src.put("t.MyXml", "package t; public class MyXml extends weblogic.wtc.jatmi.TypedXML { public MyXml() { super(0); } }");
        // noName lacks serviceName and onewayReturns returns a value from a ONEWAY call; oneway
        // and call are complete and must produce nothing.
        src.put("t.Service", HEAD + "public interface Service extends TuxedoControl {\n"
            + "@tuxedo(serviceType=SERVICE, bufferType=STRING)\n String noName(String s);\n"
            + "@tuxedo(serviceType=ONEWAY, serviceName=\"S\", bufferType=STRING)\n String onewayReturns(String s);\n"
            + "@tuxedo(serviceType=ONEWAY, serviceName=\"S\", bufferType=STRING)\n void oneway(String s);\n"
            + S + "STRING)\n String call(String s);\n}");
        // Each bad method leaves out a different queue setting, for example deqNoSendName has a
        // receive queue name but no receive queue space; roundTrip and deq are complete and must
        // produce nothing.
        src.put("t.Queue", HEAD + "public interface Queue extends TuxedoControl {\n"
            + "@tuxedo(serviceType=QUEUE, bufferType=STRING, sendQueueSpace=\"QS\")\n void enqNoName(String s);\n"
            + "@tuxedo(serviceType=QUEUE, bufferType=STRING)\n String deqNoSpace();\n"
            + "@tuxedo(serviceType=QUEUE, bufferType=STRING, sendQueueSpace=\"QS\")\n String deqNoName();\n"
            + "@tuxedo(serviceType=QUEUE, bufferType=STRING, sendQueueSpace=\"QS\", receiveQueueName=\"R\")\n String deqNoSendName();\n"
            + "@tuxedo(serviceType=QUEUE, bufferType=STRING, receiveQueueSpace=\"RS\")\n String deqNoRecvName();\n"
            + "@tuxedo(serviceType=QUEUE, bufferType=STRING, sendQueueSpace=\"QS\", sendQueueName=\"Q\", replyQueueName=\"R\")\n String roundTrip(String s);\n"
            + "@tuxedo(serviceType=QUEUE, bufferType=STRING, receiveQueueSpace=\"RS\", receiveQueueName=\"R\")\n String deq();\n}");
        // Argument rules per buffer type: NONE takes no argument, STRING exactly one, and XML
        // exactly one whose type is String, a TypedXML subclass or XmlObject, so int and String[]
        // are rejected; raw and ping are valid.
        src.put("t.Args", HEAD + "public interface Args extends TuxedoControl {\n"
            + S + "NONE)\n void none(int a);\n"
            + S + "STRING)\n String two(String a, String b);\n"
            + S + "XML)\n String xmlNone();\n"
            + S + "XML)\n String xmlInt(int doc);\n"
            + S + "XML)\n String xmlArray(String[] docs);\n"
            + S + "XML)\n String xml(String doc);\n"
            + S + "XML)\n String xmlBuffer(t.MyXml doc);\n"
            + S + "XML)\n String xmlObject(org.apache.xmlbeans.XmlObject doc);\n"
            + S + "CARRAY)\n byte[] raw(byte[] b);\n"
            + S + "NONE)\n void ping();\n}");
        // fields separates its two tables with two spaces and must still pass, and typed passes a
        // TypedFML32 directly so it needs no field table.
        src.put("t.Tables", HEAD + "public interface Tables extends TuxedoControl {\n"
            + S + "FML32)\n void noTable(String NAME);\n"
            + S + "FML32, fieldTables=\"t.Flds t.Nope\")\n void badTable(String NAME);\n"
            + S + "FML32, fieldTables=\"t.NoFile\")\n void noFile(String NAME);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void unknown(String NAME, String CITY);\n"
            + S + "FML32, fieldTables=\"t.Flds  t.Dyn\")\n String fields(String NAME, int COUNT, String CITY, t.Pt pt);\n"
            + S + "FML32)\n void typed(weblogic.wtc.jatmi.TypedFML32 buffer);\n}");
        // sendLeg passes a TypedView32 subclass itself, so it needs no sendViewClass; view matches
        // Rec's properties exactly and must pass.
        src.put("t.Views", HEAD + "public interface Views extends TuxedoControl {\n"
            + S + "VIEW)\n void noView(int amount);\n"
            + S + "VIEW, sendViewClass=\"t.NoView\")\n void badView(int amount);\n"
            + S + "VIEW, sendViewClass=\"t.Rec\")\n void viewBad(int count, t.Pt name);\n"
            + S + "VIEW, sendViewClass=\"t.Rec\")\n void view(int amount, String name);\n"
            + S + "VIEW32)\n void sendLeg(t.Leg leg);\n}");
        // With default strictness a String sent to a long field is a warning and a String sent to
        // a carray field is an error; STRICT raises the first to an error, LOOSE lowers the second
        // to a warning, and bytes shows that byte[] and Integer map without complaint.
        src.put("t.Mapping", HEAD + "public interface Mapping extends TuxedoControl {\n"
            + S + "FML32, fieldTables=\"t.Flds\", mappingStrictness=STRICT)\n void conv(String COUNT);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void warn(String COUNT);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void carray(String DATA);\n"
            + S + "FML32, fieldTables=\"t.Flds\", mappingStrictness=LOOSE)\n void looseCarray(String DATA);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void unmappable(int PTRF, int VIEWF, int EMB);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void objPrim(t.Pt NAME);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void bytes(byte[] DATA, Integer COUNT);\n}");
        // A Node taken as a parameter and a Node returned give different circular messages; plan,
        // book and pt must pass.
        src.put("t.Classes", HEAD + "public interface Classes extends TuxedoControl {\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void obj(Object o);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void mismatch(t.Bad bad);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void inherited(t.BadChild bad);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n void loop(t.Node node);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n t.Node loopBack();\n"
            + S + "FML32, fieldTables=\"t.Dyn\")\n t.Trip plan(String CITY);\n"
            + S + "FML32, fieldTables=\"t.Dyn\")\n void book(t.Trip trip);\n"
            + S + "FML32, fieldTables=\"t.Flds\")\n t.Pt pt(t.Pt[] pts);\n}");
        // One javac run for everything; the result holds the formatted messages per type, with
        // warnings prefixed "warning: ".
        errors = AptCompile.run(src);
    }

    @AfterClass
    public static void removeFile()
    {
        fieldFile.delete();
    }

    /** "method: description prescription", formatted from the bundle. */
    private static String msg(String method, String description, String prescription, Object... args)
    {
        // args fill only the description's placeholders, and a null prescription leaves just the
        // description. For example msg("two", "multiargs-description", "multiargs-prescription",
        // "STRING") gives "two: ", then the description with STRING filled in, a space, then the
        // prescription.
        return method + ": " + MessageFormat.format(BUNDLE.getString(description), args)
            + (prescription == null ? "" : " " + BUNDLE.getString(prescription));
    }

    private static void assertErrors(String type, String... expected)
    {
        // Both lists are sorted before the comparison, so message order is ignored but counts and
        // duplicates still matter; a type absent from errors compares as an empty list.
        List<String> e = new ArrayList<String>(Arrays.asList(expected)), a = new ArrayList<String>();
        if (errors.containsKey(type))
            a.addAll(errors.get(type));
        Collections.sort(e);
        Collections.sort(a);
        assertEquals(e, a);
    }

    @Test
    public void serviceNameAndOnewayReturn()
    {
        assertErrors("t.Service",
            msg("noName", "missing-service-name-description", "missing-service-name-prescription"),
            msg("onewayReturns", "oneway-return-description", "oneway-return-prescription"));
    }

    @Test
    public void queueSettings()
    {
        assertErrors("t.Queue",
            msg("enqNoName", "enqueue-description", "enqueue-prescription"),
            msg("deqNoSpace", "dequeue-qspace-description", "dequeue-qspace-prescription"),
            msg("deqNoName", "dequeue-norecvname-description", "dequeue-norecvname-prescription"),
            msg("deqNoSendName", "dequeue-norecvspace-description", "dequeue-norecvspace-prescription"),
            msg("deqNoRecvName", "dequeue-recvspace-description", "dequeue-recvspace-prescription"));
    }

    @Test
    public void argumentsForBufferType()
    {
        assertErrors("t.Args",
            msg("none", "noargs-description", "noargs-prescription", "NONE"),
            msg("two", "multiargs-description", "multiargs-prescription", "STRING"),
            msg("xmlNone", "onearg-description", "onearg-prescription", "XML"),
            msg("xmlInt", "xml-description", "xml-prescription", "doc"),
            msg("xmlArray", "xml-description", "xml-prescription", "docs"));
    }

    @Test
    public void fieldTables()
    {
        // noFile gets two messages: one because the table file is missing, and one because NAME is
        // then found in no table.
        assertErrors("t.Tables",
            msg("noTable", "missing-field-table-description", "missing-field-table-prescription"),
            msg("badTable", "field-table-class-description", "field-table-class-prescription", "t.Nope"),
            msg("noFile", "dynamic-ftable-not-found", "check-ftable-file-location", "no/such/file"),
            msg("noFile", "nofield-description", "nofield-prescription", "NAME"),
            msg("unknown", "nofield-description", "nofield-prescription", "CITY"));
    }

    @Test
    public void viewClasses()
    {
        // viewBad also gets two messages: count is not a property of t.Rec, and name has the class
        // type t.Pt, which is reported as an embedded view.
        assertErrors("t.Views",
            msg("noView", "send-view-class-description", "send-view-class-prescription"),
            msg("badView", "view-class-description", "field-table-class-prescription", "t.NoView"),
            msg("viewBad", "nofield-description", "nofield-prescription", "count"),
            msg("viewBad", "embedded-view-description", "conversion-error-prescription", "name"));
    }

    @Test
    public void fieldTypeMapping()
    {
        // The conversion messages take the source type, the field's Java type and the field name
        // in that order; only the entries marked as warnings carry the prefix.
        assertErrors("t.Mapping",
            msg("conv", "conversion-error-description", "conversion-error-prescription", "String", "int", "COUNT"),
            "warning: " + msg("warn", "conversion-warning-description", "conversion-error-prescription", "String", "int", "COUNT"),
            msg("carray", "to-carray-error-description", "to-carray-prescription", "String", "DATA"),
            "warning: " + msg("looseCarray", "to-carray-warn-description", "to-carray-prescription", "String", "DATA"),
            msg("unmappable", "ptr-description", "conversion-error-prescription", "PTRF"),
            msg("unmappable", "view32-description", "conversion-error-prescription", "VIEWF"),
            msg("unmappable", "primitive-embedded-description", "primitive-embedded-prescription", "EMB"),
            msg("objPrim", "object-primitive-description", "conversion-error-prescription", "NAME"));
    }

    @Test
    public void javaClasses()
    {
        assertErrors("t.Classes",
            msg("obj", "object-description", "object-prescription"),
            msg("mismatch", "introspection-description", "introspection-prescription", "t.Bad",
                "java.beans.IntrospectionException: " + MessageFormat.format(BUNDLE.getString("mismatch-accessors"), "x")),
            msg("inherited", "introspection-description", "introspection-prescription", "t.BadChild",
                "java.beans.IntrospectionException: " + MessageFormat.format(BUNDLE.getString("mismatch-accessors"), "x")),
            msg("loop", "serialize-circular-class-description", "serialize-circular-class-prescription", "node"),
            msg("loopBack", "circular-class-description", "circular-class-prescription"));
        // No messages may be filed under the empty key.
        assertErrors("", new String[0]);
    }
}

/*
 * Compiles five small sources in memory through AptCompile before any test runs, and keeps the
 * messages per file in a static map that every test reads. Each test uses at() to pick the
 * messages reported at one method. It compares them, in order, with the text msg() looks up in the
 * bundle of the processor that owns the key. All tests share the one compile, so changing any
 * source can shift counts checked elsewhere, such as the four messages expected for t.Impl.
 */
package com.bea.wlw.runtime.apt;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compiles uses of @MessageBuffer and @TransactionAttribute, good and bad, in one javac run; the
 * processors are found through RuntimeAnnotationProcessorFactory and report the messages of their
 * bundles.
 */
public class AnnotationProcessorsTest
{
    /**
     * Filled once by compile(). Keyed by type name, with "" for diagnostics that have no source
     * file.
     */
    private static Map<String, List<String>> errors;

    @BeforeClass
    public static void compile()
    {
        Map<String, String> src = new TreeMap<String, String>();
        String imports = "package t; import com.bea.control.annotations.*;\n";
        // Three methods of a control interface: badDelay spells its number out, returns has a
        // non-void result, and good is valid.
        src.put("t.Buffered", imports + "@org.apache.beehive.controls.api.bean.ControlInterface\npublic interface Buffered {\n"
            + "@MessageBuffer(retryDelay=\"ten minutes\")\n void badDelay();\n"
            + "@MessageBuffer\n int returns();\n"
            + "@MessageBuffer(retryCount=3, retryDelay=\"10 minutes\")\n void good();\n}");
        // A buffered method of an event set is expected to draw no message.
        src.put("t.Events", imports + "@org.apache.beehive.controls.api.events.EventSet\npublic interface Events {\n"
            + "@MessageBuffer\n void onEvent();\n}");
        // A plain interface is expected to get only the control-interface message.
        src.put("t.Plain", imports + "public interface Plain {\n@MessageBuffer\n void notControl();\n}");
        // The class carries the attribute itself, on a top-level method, and on methods of a
        // static nested class and an inner class; only the last two are expected to be refused.
        src.put("t.Impl", imports + "@TransactionAttribute\npublic class Impl {\n"
            + "@MessageBuffer\n public void inClass() { }\n"
            + "@TransactionAttribute\n public void topLevel() { }\n"
            + "static class Nested {\n@TransactionAttribute\n public void nested() { }\n}\n"
            + "class Inner {\n@TransactionAttribute\n public void inner() { }\n}\n}");
        // An event set nested in a control interface, whose method carries a transaction
        // attribute.
        src.put("t.Delivery", imports + "@org.apache.beehive.controls.api.bean.ControlInterface\npublic interface Delivery {\n"
            + "@org.apache.beehive.controls.api.events.EventSet\n interface Callback {\n"
            + "@TransactionAttribute(TransactionAttributeType.REQUIRED)\n void onDelivered(String id);\n}\n}");
        errors = AptCompile.run(src);
        // Messages under "" come from javac without a source file; none are expected, so a broken
        // setup fails here rather than in each test.
        assertEquals(Collections.emptyList(), errors.getOrDefault("", Collections.<String>emptyList()));
    }

    /** The messages reported at a method of a type. */
    private static List<String> at(String type, String method)
    {
        List<String> l = new ArrayList<String>();
        // A type with no messages yields an empty list instead of null, and each kept entry loses
        // its "method: " prefix, so "badDelay: X" becomes "X". Warnings begin with "warning: " and
        // so never match.
        for (String e : errors.getOrDefault(type, Collections.<String>emptyList()))
            if (e.startsWith(method + ": "))
                l.add(e.substring(method.length() + 2));
        return l;
    }

    /** The message of a processor's key. */
    private static String msg(String key)
    {
        // Keys starting with "transaction" are looked up in the transaction processor's bundle;
        // any other key in the message-buffer bundle, named by the processor's class name as base
        // name.
        String processor = key.startsWith("transaction")
            ? "com.bea.wlw.runtime.interceptors.txn.apt.TransactionAnnotationProcessor"
            : "com.bea.wlw.runtime.messagebuffer.apt.MessageBufferAnnotationProcessor";
        return ResourceBundle.getBundle(processor).getString(key);
    }

    @Test
    public void retryDelayMustBeADuration()
    {
        assertEquals(Arrays.asList(msg("messagebuffer.invalid.retry.delay.value")), at("t.Buffered", "badDelay"));
        assertEquals(Collections.emptyList(), at("t.Buffered", "good"));
    }

    @Test
    public void bufferedMethodReturnsVoid()
    {
        assertEquals(Arrays.asList(msg("messagebuffer.method.return.type.void")), at("t.Buffered", "returns"));
    }

    @Test
    public void bufferedMethodInControlInterface()
    {
        assertEquals(Collections.emptyList(), at("t.Events", "onEvent"));
        assertEquals(Arrays.asList(msg("messagebuffer.not.in.control.interface")), at("t.Plain", "notControl"));
        // A buffered method in a class gets two messages in this order, being neither in an
        // interface nor in a control interface.
        assertEquals(Arrays.asList(msg("messagebuffer.not.in.interface"), msg("messagebuffer.not.in.control.interface")),
            at("t.Impl", "inClass"));
    }

    @Test
    public void transactionNotOnNestedClassMethod()
    {
        assertEquals(Arrays.asList(msg("transaction.on.nested.method")), at("t.Impl", "nested"));
        assertEquals(Arrays.asList(msg("transaction.on.nested.method")), at("t.Impl", "inner"));
        // Four is inClass's two messages plus one each for nested and inner; a warning on t.Impl
        // would also count here.
        assertEquals(4, errors.get("t.Impl").size()); // none at the class or at topLevel
        // Unlike the methods of Nested and Inner, a method of an event set nested in a control
        // interface is not refused.
        assertEquals(Collections.emptyList(), at("t.Delivery", "onDelivered"));
    }
}

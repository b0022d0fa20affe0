/*
 * Builds a small application in a temporary folder, with its own modules, JDBC module and resource
 * reference, then runs MessageBufferAssembler on it for one interface. The result is checked
 * either as a per-line summary of a file's top-level entries or as a byte-for-byte snapshot of
 * every file. The tests expect a buffered interface to add the JMS module, the MDB jar and the
 * resource references exactly once while keeping the existing entries. They expect an interface
 * without the annotation to change nothing, and bad roots or an unloadable interface to fail with
 * the given messages.
 */
package com.bea.wlw.runtime.messagebuffer.assembly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.control.annotations.MessageBuffer;
import com.bea.wlw.util.internal.ControlResources;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;
import org.apache.beehive.controls.api.assembly.ControlAssemblyException;
import org.apache.beehive.controls.runtime.assembly.AppAssemblyContext;
import org.apache.beehive.controls.runtime.assembly.WebAppAssemblyContext;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MessageBufferAssemblerTest
{
    /**
     * Its one operation carries MessageBuffer, which is what makes the assembler add anything.
     */
    public interface Buffered
    {
        @MessageBuffer
        void send(String s);
    }

    /**
     * Same shape as Buffered but without the annotation, so any difference in outcome comes from
     * the annotation alone.
     */
    public interface Plain
    {
        void send(String s);
    }

    /**
     * Both assembly context types are handed to every assemble call.
     */
    private static final List<Class<? extends ControlAssemblyContext>> BOTH =
        List.of(AppAssemblyContext.class, WebAppAssemblyContext.class);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File app;
    private File web;

    @Before
    public void writeApp() throws Exception
    {
        app = tmp.newFolder("app");
        // The web module sits in the web folder under the application root, matching the web-uri
        // written into application.xml.
        web = new File(app, "web");
        // The existing web and ejb modules let the tests check that new entries are appended after
        // them and that nothing is dropped.
        write("META-INF/application.xml", "<application xmlns='http://java.sun.com/xml/ns/javaee'>"
            + "<module><web><web-uri>web</web-uri></web></module><module><ejb>own.jar</ejb></module></application>");
        write("META-INF/weblogic-application.xml", "<weblogic-application>"
            + "<module><name>OwnJDBC</name><type>JDBC</type><path>jdbc.xml</path></module></weblogic-application>");
        // The jdbc/own reference and its jndi-name are existing entries that must stay ahead of
        // the added ones.
        write("web/WEB-INF/web.xml", "<web-app><resource-ref><res-ref-name>jdbc/own</res-ref-name></resource-ref></web-app>");
        write("web/WEB-INF/weblogic.xml", "<weblogic-web-app><resource-description><res-ref-name>jdbc/own</res-ref-name>"
            + "<jndi-name>OwnDS</jndi-name></resource-description></weblogic-web-app>");
    }

    private void write(String path, String xml) throws Exception
    {
        // The path is relative to the application root; parent folders are created so nested paths
        // such as web/WEB-INF work.
        File f = new File(app, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), xml);
    }

    private void assemble(Class<?> iface, File appRoot, File moduleRoot) throws ControlAssemblyException
    {
        // Uses the module name "web" and maps the interface's name to the set {"client"}; the
        // unloadable-interface test makes the same call with a name that no class has.
        new MessageBufferAssembler().assemble(appRoot, moduleRoot, "web", moduleRoot, Map.of(),
            Map.of(iface.getName(), Set.of("client")), BOTH, getClass().getClassLoader());
    }

    /** The root's children, one per line, as tag[child=text ...]. */
    private String entries(String path) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // Lists only the root's direct children and their element children; deeper text is
        // flattened by getTextContent, so <module><web><web-uri>web</web-uri></web></module> reads
        // as module[ web=web ].
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(app, path)).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Skips whitespace and other non-element nodes between entries.
            if (!(n instanceof Element))
                continue;
            sb.append(n.getNodeName()).append('[');
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element)
                    sb.append(' ').append(c.getNodeName()).append('=').append(c.getTextContent().trim());
            sb.append(" ]\n");
        }
        return sb.toString();
    }

    private Map<String, byte[]> snapshot() throws Exception
    {
        // Keys are paths and values are full contents, so any change in bytes shows up, not only a
        // change in structure.
        Map<String, byte[]> files = new TreeMap<>();
        // Only regular files are taken; folders themselves are not compared.
        for (File f : (Iterable<File>) Files.walk(app.toPath()).map(p -> p.toFile()).filter(File::isFile)::iterator)
            files.put(f.getPath(), Files.readAllBytes(f.toPath()));
        return files;
    }

    private static void assertSame(Map<String, byte[]> before, Map<String, byte[]> after)
    {
        assertEquals(before.keySet(), after.keySet());
        for (String f : before.keySet())
            assertArrayEquals(f, before.get(f), after.get(f));
    }

    @Test
    public void addsTheEntriesAndKeepsTheOwnOnes() throws Exception
    {
        assemble(Buffered.class, app, web);

        // The MDB jar module is appended after the two existing modules.
        assertEquals("module[ web=web ]\nmodule[ ejb=own.jar ]\nmodule[ ejb=weblogic-messagebuffer-mdb.jar ]\n",
            entries("META-INF/application.xml"));
        assertEquals("module[ name=OwnJDBC type=JDBC path=jdbc.xml ]\n"
            + "module[ name=WlwRuntimeAppScopedJMS path=META-INF/jms/wlwRuntime-jms.xml type=JMS ]\n",
            entries("META-INF/weblogic-application.xml"));
        // Only the top-level queue and topic elements are checked, each with no element children.
        assertEquals("queue[ ]\ntopic[ ]\n", entries("META-INF/jms/wlwRuntime-jms.xml"));
        assertEquals("resource-ref[ res-ref-name=jdbc/own ]\n"
            + "resource-ref[ res-ref-name=jms/com.bea.wlw.QCF res-type=javax.jms.ConnectionFactory res-auth=Container ]\n"
            + "resource-env-ref[ resource-env-ref-name=jms/com.bea.wlw.MessageBufferQueue resource-env-ref-type=javax.jms.Queue ]\n"
            + "resource-env-ref[ resource-env-ref-name=jms/com.bea.wlw.MessageBufferTopic resource-env-ref-type=javax.jms.Topic ]\n",
            entries("web/WEB-INF/web.xml"));
        // Each resource reference gets a matching description; the queue and topic link into the
        // app-scoped JMS module by name.
        assertEquals("resource-description[ res-ref-name=jdbc/own jndi-name=OwnDS ]\n"
            + "resource-description[ res-ref-name=jms/com.bea.wlw.QCF jndi-name=weblogic.jms.XAConnectionFactory ]\n"
            + "resource-env-description[ resource-env-ref-name=jms/com.bea.wlw.MessageBufferQueue"
            + " resource-link=WlwRuntimeAppScopedJMS#MSG_BUFFER_QUEUE ]\n"
            + "resource-env-description[ resource-env-ref-name=jms/com.bea.wlw.MessageBufferTopic"
            + " resource-link=WlwRuntimeAppScopedJMS#MSG_BUFFER_TOPIC ]\n",
            entries("web/WEB-INF/weblogic.xml"));
    }

    @Test
    public void secondRunAddsNoDuplicates() throws Exception
    {
        assemble(Buffered.class, app, web);
        Map<String, byte[]> once = snapshot();
        // A second run must leave every file byte for byte as the first run left it, so no entry
        // may be added twice.
        assemble(Buffered.class, app, web);
        assertSame(once, snapshot());
    }

    @Test
    public void controlsLibraryRefLeavesApplicationXmlAlone() throws Exception
    {
        // With the controls library referenced, application.xml must stay as it was, yet the JMS
        // module is still added.
        write("META-INF/weblogic-application.xml", "<weblogic-application><library-ref>"
            + "<library-name>weblogic-controls-10.0</library-name></library-ref></weblogic-application>");
        byte[] before = Files.readAllBytes(new File(app, "META-INF/application.xml").toPath());
        assemble(Buffered.class, app, web);
        assertArrayEquals(before, Files.readAllBytes(new File(app, "META-INF/application.xml").toPath()));
        assertEquals("library-ref[ library-name=weblogic-controls-10.0 ]\n"
            + "module[ name=WlwRuntimeAppScopedJMS path=META-INF/jms/wlwRuntime-jms.xml type=JMS ]\n",
            entries("META-INF/weblogic-application.xml"));
    }

    @Test
    public void noBufferedInterfaceTouchesNothing() throws Exception
    {
        Map<String, byte[]> before = snapshot();
        // Without the MessageBuffer annotation, no file may change.
        assemble(Plain.class, app, web);
        assertSame(before, snapshot());
    }

    @Test
    public void missingRootsFail() throws Exception
    {
        // Never created, so it serves as a missing root, first for the application and then for
        // the module.
        File missing = new File(app, "missing");
        expectFailure(Buffered.class, missing, web,
            ControlResources.getString("assembly_buffer_not_supported_invalid_approot", missing));
        expectFailure(Buffered.class, app, missing,
            ControlResources.getString("assembly_buffer_not_supported_no_moduleroot", missing));
    }

    @Test
    public void unloadableInterfaceFails() throws Exception
    {
        Map<String, byte[]> before = snapshot();
        try
        {
            // The class cannot be loaded through the test's loader; the snapshot afterwards shows
            // that nothing was written before the failure.
            new MessageBufferAssembler().assemble(app, web, "web", web, Map.of(),
                Map.of("no.such.Control", Set.of("client")), BOTH, getClass().getClassLoader());
            fail();
        }
        catch (ControlAssemblyException e)
        {
            assertEquals(ControlResources.getString("assembly_buffer_no_control_impl"), e.getMessage());
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
        assertSame(before, snapshot());
    }

    /**
     * Runs the assembler and requires it to fail with exactly the given message.
     */
    private void expectFailure(Class<?> iface, File appRoot, File moduleRoot, String message) throws Exception
    {
        try
        {
            assemble(iface, appRoot, moduleRoot);
            fail();
        }
        catch (ControlAssemblyException e)
        {
            assertEquals(message, e.getMessage());
        }
    }
}

/*
 * Prepares a throwaway copy of the example application and runs the message-buffer assembler over
 * it twice. The first pass uses the application root and an AppAssemblyContext. The second uses
 * the web module folder, the module name web and a WebAppAssemblyContext. Both passes share one
 * client map, naming example.OrdersServlet as the client of AssemblyBufferedControl, and one class
 * loader. The descriptors are then read back from the copy and printed, so the assembler is only
 * ever handed the copy.
 */
package example;

import com.bea.wlw.runtime.messagebuffer.assembly.MessageBufferAssembler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.beehive.controls.runtime.assembly.AppAssemblyContext;
import org.apache.beehive.controls.runtime.assembly.WebAppAssemblyContext;

/**
 * Copies the application folder shipped in example/assembly-app to a fresh folder, runs the
 * message-buffer assembler on it for AssemblyBufferedControl (once for the application, once for
 * its web module) and prints the descriptors it leaves behind.
 */
public class AssemblyExample
{
    public static void main(String[] args) throws Exception
    {
        run(args.length > 0 ? Path.of(args[0]) : null);
    }

    public static void run() throws Exception
    {
        run(null);
    }

    private static void run(Path source) throws Exception
    {
        // With no argument, the source is looked up relative to the working directory:
        // assembly-app when run from inside example, otherwise example/assembly-app from its
        // parent.
        if (source == null)
            source = Files.isDirectory(Path.of("assembly-app")) ? Path.of("assembly-app") : Path.of("example", "assembly-app");
        // A new temporary folder on each run keeps descriptors written by an earlier run out of
        // this one.
        Path app = Files.createTempDirectory("assembly-app");
        copy(source, app);
        File appRoot = app.toFile();
        File webRoot = new File(appRoot, "web");
        Map<String, Set<String>> clients = Map.of(AssemblyBufferedControl.class.getName(), Set.of("example.OrdersServlet"));
        ClassLoader cl = AssemblyExample.class.getClassLoader();
        MessageBufferAssembler assembler = new MessageBufferAssembler();
        assembler.assemble(appRoot, null, null, appRoot, Map.of(), clients, List.of(AppAssemblyContext.class), cl);
        // This pass differs from the application pass only in the web folder, the module name web
        // and the web assembly context.
        assembler.assemble(appRoot, webRoot, "web", webRoot, Map.of(), clients, List.of(WebAppAssemblyContext.class), cl);
        System.out.println("Assembled " + source + " in " + app + " for " + AssemblyBufferedControl.class.getName());
        // Each path is resolved in the copy, and Files.readString throws if neither pass left that
        // file there, which ends the run.
        for (String name : new String[] {"META-INF/application.xml", "META-INF/weblogic-application.xml",
                "META-INF/jms/wlwRuntime-jms.xml", "web/WEB-INF/web.xml", "web/WEB-INF/weblogic.xml"})
        {
            System.out.println("--- " + name);
            System.out.println(Files.readString(app.resolve(name)).trim());
        }
    }

    private static void copy(Path from, Path to) throws IOException
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            // Files.walk yields each folder before its contents, so each directory is created
            // before files are copied into it. The first entry is the source itself: it
            // relativizes to an empty path and so resolves to the existing temp folder, which
            // REPLACE_EXISTING lets it overwrite.
            for (Path p : (Iterable<Path>) paths::iterator)
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

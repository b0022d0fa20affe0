/*
 * Turns each map entry into an in-memory source whose URI path mirrors the type name. It runs the
 * system javac once, with annotation processing only and the test's own class path. Each error or
 * warning is then mapped back to its type by undoing the URI path, and to a method by scanning the
 * source line javac reports. Both steps read the same map, so sources should put each method
 * declaration on a line of its own.
 */
package com.bea.wlw.runtime.apt;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.apache.beehive.controls.runtime.generator.apt.AptHostProcessor;

/**
 * Compiles sources held in memory with the apt host stand-in as the only processor (-proc:only)
 * and groups what javac reports by file: "method: message" for each error, "warning: method: message"
 * for each warning, the method being the first name followed by '(' on the reported line.
 */
public final class AptCompile
{
    /**
     * On "void good();" this finds good; on a line holding an annotation with arguments it would
     * find the annotation's name instead.
     */
    private static final Pattern NAME = Pattern.compile("(\\w+)\\s*\\(");

    /** @param sources type name (as in "t.Foo") to source text */
    public static Map<String, List<String>> run(Map<String, String> sources)
    {
        List<JavaFileObject> files = new ArrayList<JavaFileObject>();
        for (final Map.Entry<String, String> s : sources.entrySet())
        {
            files.add(new SimpleJavaFileObject(URI.create("string:///" + s.getKey().replace('.', '/') + ".java"),
                                               JavaFileObject.Kind.SOURCE)
            {
                public CharSequence getCharContent(boolean ignoreErrors)
                {
                    return s.getValue();
                }
            });
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> dc = new DiagnosticCollector<JavaFileObject>();
        // Null writer and file manager select javac's defaults; -proc:only stops after processing,
        // so no class files are written.
        JavaCompiler.CompilationTask task = javac.getTask(null, null, dc,
            Arrays.asList("-proc:only", "-classpath", System.getProperty("java.class.path")), null, files);
        // Setting processors explicitly turns off discovery on the class path, so only this
        // processor runs.
        task.setProcessors(Collections.singletonList(new AptHostProcessor()));
        // The boolean result is ignored; the outcome is read from the collector.
        task.call();

        Map<String, List<String>> byFile = new TreeMap<String, List<String>>();
        for (Diagnostic<? extends JavaFileObject> d : dc.getDiagnostics())
        {
            // Notes and other kinds are dropped.
            if (d.getKind() != Diagnostic.Kind.ERROR && d.getKind() != Diagnostic.Kind.WARNING)
                continue;
            String file = "", text = d.getMessage(null);
            if (d.getSource() != null)
            {
                String path = d.getSource().toUri().getPath();
                // Strips the leading '/' and the five characters of ".java": "/t/Foo.java" gives
                // "t.Foo", the key the source came from.
                file = path.substring(1, path.length() - 5).replace('/', '.');
                // getLineNumber counts from 1, hence the minus one. A line with no name before '('
                // is reported as "?".
                Matcher m = NAME.matcher(sources.get(file).split("\n")[(int) d.getLineNumber() - 1]);
                text = (m.find() ? m.group(1) : "?") + ": " + text;
            }
            if (d.getKind() == Diagnostic.Kind.WARNING)
                text = "warning: " + text;
            List<String> l = byFile.get(file);
            if (l == null)
                byFile.put(file, l = new ArrayList<String>());
            l.add(text);
        }
        return byFile;
    }
}

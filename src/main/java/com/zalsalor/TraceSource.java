package com.zalsalor;

import java.io.PrintStream;

/**
 * Writes trace messages to the console, each marked with the name of its source class.
 */
public class TraceSource {
    private final String sourceName;
    private final PrintStream stream;

    public TraceSource(Class source, boolean toStandardError) {
        this.sourceName = source.getName();
        this.stream = toStandardError ? System.err : System.out;
    }

    public void traceMessage(String format, Object... args) {
        stream.println("[" + sourceName + "] " + String.format(format, args));
    }

    public void traceException(Throwable e) {
        stream.print("[" + sourceName + "] ");
        e.printStackTrace(stream);
    }
}

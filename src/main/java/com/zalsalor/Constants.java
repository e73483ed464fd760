/*
 * Shared error output: one trace source that writes to standard error, and the message printed
 * when program arguments are malformed.
 */
package com.zalsalor;

public class Constants {
    public static final TraceSource ExceptionTraceSource = new TraceSource(Constants.class, true);

    public static final String InvalidProgramArgumentsMessage =
        "Invalid program arguments: expected pairs of an argument type (CLIENT_LAUNCH_PARAMETERS or JNLP_ATTACHMENTS) and its value";
}

package com.zalsalor;

public class Services {
    /**
     * The types of program argument; on the command line each type's name is followed by its
     * value.
     */
    public enum ProgramArgumentType {
        CLIENT_LAUNCH_PARAMETERS,
        JNLP_ATTACHMENTS
    }
}

/*
 * Starts a native .NET client from a JNLP-launched Java program, and falls back to the Java client
 * if that fails. main parses the program arguments into type/value pairs, keeps the
 * launch-parameters query string, publishes attachments as a system property, then calls
 * runDotNetClient. runDotNetClient picks a directory from the JNLP code base or the working
 * directory. When that path contains "Low", it moves to a temp copy. It then writes the top-level
 * resources into the directory and starts the executable with the original query string. Any
 * Throwable from that path makes main run the Java client with the unchanged arguments.
 */
package com.zalsalor.bootstrapper;

import com.zalsalor.ClientLaunchParameters;
import com.zalsalor.Constants;
import com.zalsalor.Extensions;
import com.zalsalor.Services;
import com.zalsalor.TraceSource;
import com.zalsalor.Tuple;
import com.zalsalor.UserProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

public class Program {

    public static void main(String[] args) throws Exception {
        String clientLaunchParametersQueryString = null;

        List<Tuple.TuplePair<Services.ProgramArgumentType, String>> argumentTypeAndValueList = Extensions.tryGetProgramArgumentTypeAndValueList(args);
        // A null list means the arguments could not be parsed, so the process exits with status 1
        // before anything is launched.
        if (argumentTypeAndValueList == null) {
            Constants.ExceptionTraceSource.traceMessage(Constants.InvalidProgramArgumentsMessage);
            System.exit(1);
        }

        // If a type repeats, the last value wins; types not named in the switch are ignored.
        for (var argumentTypeAndValue : argumentTypeAndValueList) {
            var type = argumentTypeAndValue.getItem1();
            var value = argumentTypeAndValue.getItem2();
            switch (type) {
                case CLIENT_LAUNCH_PARAMETERS:
                    clientLaunchParametersQueryString = value;
                    break;
                case JNLP_ATTACHMENTS:
                    System.setProperty("jnlp.zalsalor.attachments", value);
                    break;
            }
        }

        var clientLaunchParameters = ClientLaunchParameters.fromQueryString(clientLaunchParametersQueryString);
        try {
            runDotNetClient(clientLaunchParameters);
        }
        catch (Throwable e) {
            // The original args are passed through unchanged, so the Java client parses them
            // itself.
            Constants.ExceptionTraceSource.traceException(e);
            // fall back to the Java client if the .NET client could not be started
            com.zalsalor.client.Program.main(args);
        }
    }

    private static void runDotNetClient(ClientLaunchParameters clientLaunchParameters) throws Exception {
        var traceSource = new TraceSource(Program.class, false);

        traceSource.traceMessage("Starting trying to run .NET client...");

        File exeDirectory;
        try {
            // This lookup throws when not running under JNLP, and File(URI) throws for a non-file
            // code base; both go to the working-directory fallback.
            var basicService = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
            traceSource.traceMessage("Using code base to get exe directory...");
            URL codeBase = basicService.getCodeBase();
            exeDirectory = new File(codeBase.toURI());
        }
        catch (Throwable e) {
            Constants.ExceptionTraceSource.traceException(e);
            // problems getting code base
            traceSource.traceMessage("Failed to get exe directory from code base, using current working directory as fallback...");
            exeDirectory = new File(System.getProperty("user.dir"));
        }

        // This is a case-sensitive substring test on the whole absolute path, not only on the last
        // directory name.
        if (exeDirectory.getAbsolutePath().contains("Low")) {
            traceSource.traceMessage("Detected that we're running in a 'Low' directory...");
            // If we're running from a 'Low' directory, copy the files into a temp directory outside of it
            // subdirectory name is a uuid derived from the encryption key
            String tempDirectoryName = System.getProperty("java.io.tmpdir");

            var zalsaLorTempDirectory = new File(tempDirectoryName, "ZalsaLor");
            var zalsaLorVersionTempDirectory = new File(zalsaLorTempDirectory, Program.class.getPackage().getImplementationVersion());
            // nameUUIDFromBytes is deterministic, so the same key always maps to the same
            // directory, giving tmpdir/ZalsaLor/<version>/<uuid>.
            var zalsaLorEncryptionKeyTempDirectory = new File(zalsaLorVersionTempDirectory, UUID.nameUUIDFromBytes(clientLaunchParameters.encryptionKey.toArray()).toString());
            traceSource.traceMessage("Trying to copy files outside of 'Low' directory...");
            Extensions.copyFiles(exeDirectory, zalsaLorEncryptionKeyTempDirectory, false);

            // All later resource extraction and the final exec target the copied directory.
            exeDirectory = zalsaLorEncryptionKeyTempDirectory;
        }

        for (String resourceName : UserProperties.getResourceNames()) {
            // Names containing a slash are skipped, so only top-level resources are written, flat
            // into exeDirectory.
            if (resourceName.contains("/"))
                continue;

            traceSource.traceMessage("Processing stream for file: %s", resourceName);

            File destinationFile = new File(exeDirectory, resourceName);
            FileOutputStream destinationFileOutputStream = null;
            InputStream resourceStream = null;
            try {
                destinationFile.createNewFile();
                // FileOutputStream truncates an existing file, so each run overwrites what an
                // earlier run extracted.
                destinationFileOutputStream = new FileOutputStream(destinationFile);
                resourceStream = UserProperties.openResourceStream(resourceName);
                Extensions.writeTo(resourceStream, destinationFileOutputStream);
                // A newly created file is not executable, and exec needs it to be.
                destinationFile.setExecutable(true);
            } catch (FileNotFoundException e) {
                Constants.ExceptionTraceSource.traceException(e);
            } finally {
                if (destinationFileOutputStream != null) {
                    destinationFileOutputStream.close();
                }

                if (resourceStream != null) {
                    resourceStream.close();
                }
            }

        }

        String clientFileName = new File(exeDirectory, "ZalsaLor.WindowsClient.exe").getAbsolutePath();
        // Passing an array makes the whole query string one argument, even if it contains spaces.
        String[] exeAndArgs = {clientFileName, clientLaunchParameters.originalQueryString};
        // exec does not wait for the process, so main returns as soon as the client is started.
        Runtime.getRuntime().exec(exeAndArgs);
    }
}

// Starts the stand-in server for the app's servers before the tests run, in the test JVM, with an
// empty data folder under target/; the JVM's hosts file and trust store point the app at it.
package com.quamelio.stubserver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Before any test runs, deletes the previous run's server data and starts a fresh server with the
 * shared key store and corpus. The server is kept in a static field that tests can reach.
 */
@RunListener.ThreadSafe
public class StubServerListener extends RunListener {
    /** Where the server keeps what it is sent; tests read it to see what arrived. */
    public static final File DATA = new File("target/stub-server");
    /**
     * Relative to the working directory, like the data and corpus folders.
     */
    public static final File KEYSTORE = new File("stubs/server/keystore.p12");
    /** The running server, which a test may stop and start again to see the app without it. */
    public static StubServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (DATA.exists()) {
            try (Stream<Path> paths = Files.walk(DATA.toPath())) {
                // Deepest paths come first, since File.delete can't remove a folder that still
                // holds files.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        server = new StubServer(DATA, new File("stubs/server/corpus"));
        server.start(KEYSTORE);
    }
}

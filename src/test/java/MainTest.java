/*
 * Checks that Main serves an exploded war's index.html at the root and the META-INF/resources
 * files of lib jars. Each test builds its files in a temporary folder, launches Main on a
 * background thread, then polls over HTTP until it answers.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File war(String name) throws Exception {
        File war = tmp.newFolder(name);
        Files.write(new File(war, "index.html").toPath(), "page".getBytes());
        return war;
    }

    private void jar(File lib, String name) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(lib, name + ".jar")))) {
            // The file entry under META-INF/resources/ is what the test later expects at
            // /name.txt.
            zip.putNextEntry(new ZipEntry("META-INF/resources/"));
            zip.putNextEntry(new ZipEntry("META-INF/resources/" + name + ".txt"));
            zip.write(name.getBytes());
        }
    }

    private static void start(String... args) {
        Thread server = new Thread(() -> Main.main(args));
        // The server thread is a daemon, so a server that keeps running does not hold the JVM
        // open.
        server.setDaemon(true);
        server.start();
    }

    private static String get(int port, String path) throws Exception {
        // 300 tries, 100 ms apart, give the server about 30 seconds to start, and any connection
        // error counts as not ready yet.
        for (int i = 0; i < 300; i++) {
            try (Scanner in = new Scanner(new URL("http://localhost:" + port + path).openStream())) {
                // The "\\A" delimiter makes next() return the whole body.
                return in.useDelimiter("\\A").next();
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError(path);
    }

    @Test
    public void defaultsServeJungleWarAndEveryLibJar() throws Exception {
        war("jungle.war");
        File lib = tmp.newFolder("lib");
        jar(lib, "a");
        jar(lib, "b");
        // user.dir points at the temp root, so the default jungle.war and lib resolve there; 5757
        // is the expected default port.
        System.setProperty("user.dir", tmp.getRoot().getPath());
        start();
        assertEquals("page", get(5757, "/"));
        assertEquals("a", get(5757, "/a.txt"));
        assertEquals("b", get(5757, "/b.txt"));
    }

    @Test
    public void portAndWarArgumentsServeWithoutLib() throws Exception {
        String war = war("app").getPath();
        System.setProperty("user.dir", tmp.newFolder("nolib").getPath());
        // Each test uses its own port because earlier servers keep running.
        start("5758", war);
        assertEquals("page", get(5758, "/"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericPortThrows() {
        Main.main(new String[] {"abc"});
    }
}

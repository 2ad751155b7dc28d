/*
 * Starts an embedded Jetty server that serves one web application at the root path, taking the
 * port and WAR location from the command line or defaulting to the working directory, and adding
 * every jar in its lib folder to the application's classpath.
 */
import java.io.File;
import java.io.FileFilter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class Main {
    public static void main(String[] args) {
        Integer port = 5757;
        String war = null;
        if (args != null && args.length > 0) {
            // A non-numeric first argument makes Integer.valueOf throw before the server is built.
            port = Integer.valueOf(args[0]);
        }

        if (args != null && args.length > 1) {
            war = args[1];
        }

        File userDir = new File(System.getProperty("user.dir"));

        if (war==null) {
            File warFile = new File(userDir, "jungle.war");
            war = warFile.getPath();
        }
        File libdir = new File(userDir, "lib");
        File[] jars = libdir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".jar");
            }
        });

        StringBuffer classpath = new StringBuffer();
        // listFiles returns null when the lib directory is missing
        if (jars != null) {
            for(File jar : jars) {
                // Each jar path is followed by a semicolon, so the list ends with a trailing
                // separator.
                classpath.append(jar.getAbsolutePath());
                classpath.append(";");
            }
        }


        Server server = new Server(port);

        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setWar(war);
        context.setExtraClasspath(classpath.toString());
        server.setHandler(context);

        try {
            server.start();
            // join blocks main until the server stops; startup failures are only printed.
            server.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

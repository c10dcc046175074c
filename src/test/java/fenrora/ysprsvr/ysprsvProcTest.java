/*
 * Runs the print server in-process on a free port with two printers. P1 prints into an existing
 * folder, and P2's folder does not exist. The first test uses the shared folder tree to check
 * cleanup of old save folders, printing and error routing of dropped files, socket handling,
 * status and stop, and the exit code. The second checks the negative return codes for each start
 * failure. Both tests poll files with waitFor because the server works on its own threads.
 */
package fenrora.ysprsvr;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenrora.ysprcli.ysprclProc;

/**
 * The print server as ysprsvMain runs it, with the stand-in printing layer: one printer whose
 * folder exists, one whose folder is missing.
 */
public class ysprsvProcTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final PrintStream out = System.out, err = System.err;

    @After
    public void restore() {
        System.setOut(out);
        System.setErr(err);
    }

    private String def(String logdir, int port) throws Exception {
        String t = tmp.getRoot().getPath();
        // Both printers share these folders, each under its own printer-named subfolder. timer=1
        // keeps polling short, and savedays=2 controls how many dated save folders survive.
        String prt = "printdir=" + t + "/print\nworkdir=" + t + "/work\nsavedir=" + t + "/save\nerrordir=" + t + "/error\ntimer=1\nsavedays=2\n";
        File prdef = tmp.newFile();
        Files.writeString(prdef.toPath(), "<P1>\nprinter=" + t + "/dev\n" + prt + "</P1>\n<P2>\nprinter=" + t + "/missing\n" + prt + "</P2>\n");
        File svdef = tmp.newFile();
        Files.writeString(svdef.toPath(), "portno=" + port + "\nhostname=localhost\nprdef=" + prdef + "\nlogdir=" + logdir + "\nlogsize=0\n");
        return svdef.getPath();
    }

    /**
     * Binds port 0 to learn a free port, then releases it for the server to take.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static String client(String def, String opt) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Replaces stdout for the client's output. The @After method restores it.
        System.setOut(new PrintStream(buf, true));
        new ysprclProc().process(new String[] {"-d" + def, opt});
        return buf.toString();
    }

    private static String read(File f) throws Exception {
        return f.exists() ? Files.readString(f.toPath()) : "";
    }

    /**
     * Polls every 100 ms, up to 100 times, about ten seconds in all, then fails with the file name
     * if the text never appeared.
     */
    private static void waitFor(File f, String text) throws Exception {
        for (int i = 0; i < 100 && !read(f).contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(f + " lacks " + text, read(f).contains(text));
    }

    @Test
    public void printsStatusAndStops() throws Exception {
        File t = tmp.getRoot(), log = tmp.newFolder("log");
        tmp.newFolder("dev");
        for (String day : new String[] {"20200101", "20200102", "20200103"}) {
            new File(t, "save/P1/" + day).mkdirs();
        }
        int port = freePort();
        String def = def(log.getPath(), port);
        // A one-element array lets the lambda store the server's return code, which a plain local
        // variable cannot take.
        int[] rc = {0};
        Thread sv = new Thread(() -> rc[0] = new ysprsvProc().process(new String[] {"-f" + def}));
        sv.start();
        waitFor(new File(log, "prsvr.log"), "server start");
        waitFor(new File(log, "stdout.txt"), "svProc:fenrora server start");

        // With savedays=2, the oldest of the three dated folders is removed at start and the two
        // newer ones remain.
        assertFalse(new File(t, "save/P1/20200101").exists());
        assertTrue(new File(t, "save/P1/20200102").exists() && new File(t, "save/P1/20200103").exists());
        waitFor(new File(log, "P2.log"), "invalid printer name");

        File good = tmp.newFile("good.pdf"), bad = tmp.newFile("bad.pdf");
        Files.writeString(good.toPath(), "%PDF-1.4 page\n");
        Files.writeString(bad.toPath(), "no pdf\n");
        // Files are written elsewhere and moved in by rename, so the server never sees a
        // half-written file.
        assertTrue(good.renameTo(new File(t, "print/P1/good.pdf")) && bad.renameTo(new File(t, "print/P1/bad.pdf")));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // A file whose content starts with %PDF is printed to dev and then saved under today's
        // yyyyMMdd folder. Any other file goes to the error folder and never reaches dev.
        waitFor(new File(t, "save/P1/" + day + "/good.pdf"), "%PDF-1.4 page");
        waitFor(new File(t, "error/P1/" + day + "/bad.pdf"), "no pdf");
        assertEquals("%PDF-1.4 page\n", read(new File(t, "dev/good.pdf")));
        assertFalse(new File(t, "dev/bad.pdf").exists());

        // A connection that closes at once must not stop the server. The next client sends an
        // unknown command, gets "hello rejected" and the connection closes, so readAllBytes
        // returns. The ten-second timeout keeps a wrong reply from hanging the test.
        new Socket("localhost", port).close();
        try (Socket s = new Socket("localhost", port)) {
            s.setSoTimeout(10000);
            s.getOutputStream().write("hello".getBytes());
            assertEquals("hello rejected\n", new String(s.getInputStream().readAllBytes()));
        }
        String status = client(def, "-s");
        // A usable printer reports name, printer, description and device, separated by tabs. P2
        // reports only name and printer.
        assertTrue(status, status.contains("P1\t" + t + "/dev\tysprFunc stand-in (folder printer)\t" + t + "/dev\n"));
        assertTrue(status, status.contains("P2\t" + t + "/missing\n"));
        assertEquals("ysprsvstop accepted\n", client(def, "-x"));
        sv.join(10000);
        // The stop command makes process return 9, and the same code ends both the server log line
        // and P1's log.
        assertEquals(9, rc[0]);
        assertTrue(read(new File(log, "prsvr.log")).contains("svProc:fenrora server terminated:9"));
        assertTrue(read(new File(log, "P1.log")).contains("terminated:9"));
    }

    @Test
    public void startErrors() throws Exception {
        File log = tmp.newFolder("log");
        // Each start failure has its own code: -1 for an unknown option, -2 for a missing
        // definition file, -3 for a missing log folder, and -5 when the port is already bound.
        assertEquals(-1, new ysprsvProc().process(new String[] {"-z"}));
        assertEquals(-2, new ysprsvProc().process(new String[] {"-f" + tmp.getRoot() + "/none.txt"}));
        assertEquals(-3, new ysprsvProc().process(new String[] {"-f" + def(tmp.getRoot() + "/nolog", freePort())}));
        try (ServerSocket taken = new ServerSocket(0)) {
            assertEquals(-5, new ysprsvProc().process(new String[] {"-f" + def(log.getPath(), taken.getLocalPort())}));
        }
        // The bind failure is written to prsvr.log, because the log folder opened before the
        // socket was tried.
        assertTrue(read(new File(log, "prsvr.log")).contains("svProc:makeSvSocket() failed, portno:"));
    }
}

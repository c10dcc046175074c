/*
 * Drives the command-line client, the licence-key installer and the launcher through their main
 * entry points, with console text fed in and console output captured. Each test swaps System.in
 * and System.out, and the @After method puts the originals back so that later tests print
 * normally.
 */
package fenrora.ysprcli;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenrora.ysprsvr.ysprStart;

/**
 * The client, the licence key install and the launcher, as a user runs them.
 */
public class ysprcliTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final PrintStream out = System.out;
    private final InputStream in = System.in;
    /**
     * Collects all captured output. Tests call reset between steps so each assertion sees only the
     * newest output.
     */
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    @After
    public void restore() {
        System.setOut(out);
        System.setIn(in);
    }

    private String output() {
        return buf.toString();
    }

    private void console(String text) {
        // The text becomes the whole of standard input, and the autoflushing PrintStream makes
        // output readable from buf at once.
        System.setIn(new ByteArrayInputStream(text.getBytes()));
        System.setOut(new PrintStream(buf, true));
    }

    @Test
    public void clientErrors() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the client finds no server.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File prdef = tmp.newFile(), svdef = tmp.newFile();
        String t = tmp.getRoot().getPath();
        Files.writeString(prdef.toPath(), "<P1>\nprinter=p\nprintdir=" + t + "\nworkdir=" + t + "\nsavedir=" + t + "\nerrordir=" + t + "\n</P1>\n");
        Files.writeString(svdef.toPath(), "portno=" + port + "\nhostname=localhost\nprdef=" + prdef + "\n");
        console("");
        // A status request with no server running still returns 0 and prints the message that the
        // print server is not started.
        assertEquals(0, new ysprclProc().process(new String[] {"-d" + svdef, "-s"}));
        assertEquals("印刷サーバが起動されていません。", output());
        buf.reset();
        assertEquals(-1, new ysprclProc().process(new String[] {"-d" + svdef, "-q"}));
        assertTrue(output(), output().startsWith("proc:invalid option(q)"));
        // A bare "-" with no option letter is refused with -1.
        assertEquals(-1, new ysprclProc().process(new String[] {"-"}));
    }

    @Test
    public void licenceKeyRefused() throws Exception {
        console("123-456-789\n");
        ysprInst.main(new String[0]);
        assertTrue(output(), output().contains("ライセンスキーが誤っています。"));
        buf.reset();
        console("\n");
        ysprInst.main(new String[0]);
        assertTrue(output(), output().contains("ライセンスキーが入力されませんでした。"));
        // Neither the wrong key nor the empty one may leave an install data file in the working
        // directory.
        assertFalse(new File("ysprInst.dat").exists());
    }

    @Test
    public void launcherRefusesWithoutInstall() throws Exception {
        // The test needs a working directory without the install file, so the launcher must refuse
        // before it starts the server.
        assertFalse(new File("install.DAT").exists());
        console("\n");
        ysprStart.main(new String[] {"-fconf/prsvdef.txt"});
        assertTrue(output(), output().contains("インストールが正しく行われておりません。"));
        assertFalse(output(), output().contains("ysprsvMain"));
    }
}

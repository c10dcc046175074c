/*
 * Unit tests for the common helpers: definition-file readers, printer setup, file and folder
 * utilities, and the rotating logger. Each test writes its input into a JUnit temporary folder, so
 * every run starts from empty files and folders.
 */
package brisazo.yscommon;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenrora.ysprcom.ysprPrint;
import fenrora.ysprcom.ysprmkPrt;
import fenrora.ysprcom.ysprsvDef;

public class yscommonTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Makes a new uniquely named temp file for each call, so one test can hold several inputs at
   * once.
   */
  private String write(String text) throws Exception {
    File f = tmp.newFile();
    Files.writeString(f.toPath(), text);
    return f.getPath();
  }

  @Test
  public void definitionFiles() throws Exception {
    yscminParm parm = new yscminParm();
    // Lines starting with "#" are skipped and spaces around key and value are trimmed. A quoted
    // value keeps its quotes and ends at the closing quote, so "rest" is dropped.
    assertEquals(0, parm.init(write("#portno=1\nportno=9180\nname=\"a b\" rest\n  logdir = log\n")));
    assertEquals("9180", parm.getValue("portno"));
    assertEquals("log", parm.getValue("logdir"));
    assertEquals("\"a b\"", parm.getValue("name"));
    assertNull(parm.getValue("#portno"));
    assertEquals(-1, parm.init(tmp.getRoot() + "/none"));

    // The "# <C>" line is commented out, so the block list holds only A and B, and reading block B
    // sees only the x and printer values inside B.
    String blocks = write("<A>\nx=1\n</A>\n# <C>\n<B> printer\nx=2\n   printer=ysprtemp/p\n</B>\n");
    yscminProc proc = new yscminProc();
    assertEquals(0, proc.init(blocks, "B"));
    assertEquals("2", proc.getValue("x"));
    assertEquals("ysprtemp/p", proc.getValue("printer"));
    assertEquals(Arrays.asList("A", "B"), new yscmName().init(blocks));
  }

  @Test
  public void printerMinimumsAndFolders() throws Exception {
    String t = tmp.getRoot().getPath();
    String prdef = write("<P1>\nprinter=p\nmaxexec=0\ntimer=0\nmaxtime=5\nsavedays=0\nprintdir=" + t + "/print\n"
                         + "workdir=" + t + "/work\nsavedir=" + t + "/save\nerrordir=" + t + "/error\n</P1>\n");
    ysprsvDef svdef = new ysprmkPrt().makePrt(write("portno=9999\nprdef=" + prdef + "\n"));
    assertEquals(9999, svdef.portno);
    ysprPrint prt = svdef.prPrint.get(0);
    // Zero or low values are raised to minimums: maxexec, timer and savedays 0 become 1, and
    // maxtime 5 becomes 10.
    assertArrayEquals(new int[] {1, 1, 10, 1}, new int[] {prt.maxexec, prt.timer, prt.maxtime, prt.savedays});
    for (String d : new String[] {"print", "work", "save", "error"}) {
      assertTrue(d, new File(t + "/" + d + "/P1").isDirectory());
    }
    // A printer file with no printer block makes makePrt return null.
    assertNull(new ysprmkPrt().makePrt(write("prdef=" + write("# no printer\n") + "\n")));
  }

  @Test
  public void fileHelpers() throws Exception {
    File b = tmp.newFolder("b"), a = tmp.newFolder("A"), f = tmp.newFile("0.txt"), c = tmp.newFolder("c");
    File[] dirs = {c, f, b, a};
    new yscmflFunc().sortDirs(dirs);
    // sortDirs sorts the array in place, and the expected order is A, 0.txt, b, c.
    assertArrayEquals(new File[] {a, f, b, c}, dirs);

    File one = new File(b, "one.pdf");
    one.createNewFile();
    new yscmflFunc().deleteFile(one.getPath());
    // Deleting the only file in b also removes the folder b, now empty.
    assertFalse(b.exists());
    new File(c, "x/y").mkdirs();
    new File(c, "x/y/z.pdf").createNewFile();
    new yscmflFunc().deleteAllDir(c.getPath());
    assertFalse(c.exists());
  }

  @Test
  public void logLines() throws Exception {
    yscmlgFunc log = new yscmlgFunc();
    // The directory does not exist, so opening the writer fails and init returns a negative value.
    assertTrue(log.init(tmp.getRoot() + "/none", "x", 0) < 0);
    assertEquals(0, log.init(tmp.getRoot().getPath(), "x", 1));
    log.putLog("svProc:fenrora server terminated:", 9);
    log.putLog("activated", -999);
    String[] lines = Files.readAllLines(new File(tmp.getRoot(), "x.log").toPath()).toArray(new String[0]);
    assertTrue(lines[0], lines[0].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} svProc:fenrora server terminated:9"));
    assertTrue(lines[1], lines[1].endsWith(" activated"));
    File bak = new File(tmp.getRoot(), "x.log.bak");
    // Each line adds about 35 bytes, so the 1024-byte limit is reached well within 100 lines. The
    // loop stops as soon as a backup appears.
    for (int i = 0; i < 100 && !bak.exists(); i++) {
      log.putLog("line " + i, -999);
    }
    log.putLog("after", -999);
    log.term();
    assertTrue(bak.length() >= 1024);
    List<String> cur = Files.readAllLines(new File(tmp.getRoot(), "x.log").toPath());
    // "after" is the only line written since rotation, so the new log holds exactly one line.
    assertEquals(1, cur.size());
    assertTrue(cur.get(0).endsWith(" after"));
  }
}

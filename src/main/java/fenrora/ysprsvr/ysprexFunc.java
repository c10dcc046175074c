/*
 * Drives one printer queue through a handle-based ysprFunc print API and through file moves.
 * getPdf takes one .pdf from the printer's print directory and moves it into the work directory.
 * printPdf submits that file and polls until it finishes, times out or the printer's stopFlag is
 * set. savePdf then moves the file into a dated save or error directory, chosen by the result
 * code. initSv, initPrinter, termPrinter and termSv bracket this work: the server handle feeds
 * initPrinter, whose handle (pctex) is used by the print calls. The file and print methods are
 * synchronized, so threads sharing one instance take turns, and both SimpleDateFormat fields are
 * used only inside those methods.
 */
package fenrora.ysprsvr;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import brisazo.yscommon.yscmflFunc;

import fenrora.ysprcom.ysprFunc;
import fenrora.ysprcom.ysprPrint;

/*************************************************************************************************************
 * CLASS NAME   : ysprexFunc
 * 
 * FUNCTION     : fenrora.ysprsvr.ysprexFunc
 *************************************************************************************************************/
public class ysprexFunc {
    /**
     * Job start stamp stored in prt.start: 14 digits, year to second; ysprsvProc.dispCmd cuts it
     * at fixed offsets, so this pattern and that slicing must change together.
     */
    private SimpleDateFormat _sec = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Names the per-day subdirectory under the save and error directories, which
     * ysprsvProc.delDirs later prunes by count.
     */
    private SimpleDateFormat _day = new SimpleDateFormat("yyyyMMdd");
/************************************************************************************************************
*            定数定義
************************************************************************************************************/
    private static final int CMD_ACTIVE         = -9999;                    //アクティブ
    /**
     * Returned by printPdf when an active job was aborted, for a timeout or for a stop request;
     * like any nonzero code, it sends the file to the error directory.
     */
    private static final int TIMEOUT_CODE       = -555;                     //タイムアウト
    /**
     * Number of numbered names getOtherFile tries, suffixes _0 to _998.
     */
    private static final int NAME_RETRY         = 999;                      //ファイル名リトライ回数
    /**
     * Attempts at renameTo, 100 ms apart, so a move is given up after about 3 seconds of sleeping.
     */
    private static final int RENAME_RETRY       =  30;                      //ファイル(ファイル移動)リトライ回数

/************************************************************************************************************
*            変数宣言
************************************************************************************************************/ 
    private ysprFunc _pr = new ysprFunc();
    private yscmflFunc _fl = new yscmflFunc();

    public ysprexFunc() {
    }

/************************************************************************************************************
*            インターフェイス
************************************************************************************************************/
    public int initSv(String logFile, String adobeReader) {
        return _pr.prInitSv(logFile, adobeReader);
    }
    public int initPrinter(ysprPrint prt) {
        int pctex = 0;
        // A zero handle means the printer was not opened; driver and port are filled only for a
        // nonzero handle, so dispCmd shows them only for opened printers.
        pctex = _pr.prInitPrinter(prt.pctsv, prt.printer, prt.workdir);
        if(pctex != 0) {
            prt.driver = _pr.prGetDriver(pctex);
            prt.port = _pr.prGetPort(pctex);
        }
        return pctex;
    }
    public synchronized int printPdf(ysprPrint prt, String pdfFile) {
        int fret = 0;
        int i;
        Date date = new Date();
        // start and pdfFile are what dispCmd reads while a job runs; both are cleared before
        // returning.
        prt.start = _sec.format(date);
        prt.log.putLog(prt.prmsghdr + "start:" + prt.pdfFile, -999);
        if(_pr.prPrintPdf(prt.pctex, pdfFile) == 0) {
            // At most maxtime*5 waits of 200 each (maxtime 60 gives 300 waits). The loop leaves
            // early once the job stops reporting CMD_ACTIVE or a stop is requested.
            for(i = 0; i < prt.maxtime * 5; i++) {
                fret = _pr.prWaitPrint(prt.pctex, 200);
                if(fret != CMD_ACTIVE || prt.stopFlag != 0) {                   //スレッド停止を見る
                    break;
                }
            }
            // Still CMD_ACTIVE here means either the limit ran out or stopFlag was set; both abort
            // the job and return TIMEOUT_CODE, and only the log line differs.
            if(fret == CMD_ACTIVE) {
                _pr.prAbortPrint(prt.pctex);
                if(prt.stopFlag != 0 ) {
                    prt.log.putLog(prt.prmsghdr + "printPdf() stop svr", -999);
                }
                else {
                    prt.log.putLog(prt.prmsghdr + "printPdf() timeOut process", -999);
                }
                fret = TIMEOUT_CODE;
            }
        } 
        else {
            // -1 means the submission itself failed, so no wait is done.
            fret = -1;
        }
        prt.log.putLog(prt.prmsghdr + "end  :" + prt.pdfFile + ",retcode:", fret);
        prt.pdfFile = null;
        prt.start = null;
        return fret;
    }
    public void termPrinter(ysprPrint prt) {
        _pr.prTermPrinter(prt.pctex);
        // Zeroed so the released handle is not used again.
        prt.pctex = 0;
    }
    public void termSv(int pctsv) {
        _pr.prTermSv(pctsv);
    }
// ファイル取得
    public synchronized String getPdf(ysprPrint prt) {
        String retname = null;
        String strfile = null;
        String str = null;
        int index = 0;
        int i = 0;
        int counter = 0;
        try {
            // Returns null when the directory is missing or empty, when it holds no .pdf file, or
            // when the move fails.
            File prfile = new File(prt.printdir);
            File[] files = prfile.listFiles();
            if(files == null) {
                return retname;
            }
            int size  = files.length;
            if(files.length <= 0) {
                return retname;
            }
            // The files are put in sortFiles order first, and the first match in that order is
            // taken; each call handles at most one file.
            _fl.sortFiles(files);
            for(i = 0; i < size; i++) {
                if(files[i].isFile()) {
                    strfile = files[i].getName();
                    // index > 0 skips names whose only dot is the first character, such as ".pdf".
                    // The extension is compared in lower case, so "A.PDF" qualifies.
                    index = strfile.lastIndexOf(".");
                    if(index > 0) {
                        str = strfile.substring(index).toLowerCase();
                        if(str.equals(".pdf")) {
                            break;
                        }
                    }
                }
            }
            // i < size holds only when the loop broke on a match; otherwise strfile is just the
            // last name seen.
            if(i < size) {               // pdf
                String workfile = prt.workdir + File.separator + strfile;
                // The file is moved rather than copied, so a later scan of printdir does not pick
                // it again; a name clash in workdir gets a numbered name.
                File newfile = getOtherFile(workfile);
                for(counter = 0; counter < RENAME_RETRY; counter++) {
                    if(files[i].renameTo(newfile)) {
                        break;
                    }
                    Thread.sleep(100);
                }
                if(counter >= RENAME_RETRY) {
                    prt.log.putLog(prt.prmsghdr + "getPdf() rename failed, fromfile:" + strfile + ",tofile:" + workfile, -999);
                    return retname;
                }
                retname = newfile.getAbsolutePath();
                // pdfFile keeps the original name for logs and dispCmd, while the returned path
                // may carry a _n suffix.
                prt.pdfFile = strfile;
            }
            return retname;
        }
        catch (Exception e) {
            e.printStackTrace();
            prt.log.putLog(prt.prmsghdr + "getPdf() exception!!", -999);
            retname = null;
        }
        return retname;
    }
    /**
     * Returns the given path if nothing exists there; otherwise it returns the first free
     * "base_i.pdf" with i from 0. For work/a.pdf with a.pdf and a_0.pdf taken, the result is
     * work/a_1.pdf. The suffix is .pdf whatever the original extension, and if all are taken the
     * last candidate is returned. A name with no dot makes substring throw; the exception is
     * swallowed and the original, existing path is returned.
     */
    private File getOtherFile(String filename) {
        File retfile = null;
        try {
            retfile = new File(filename);
            if(retfile.exists() == false) {
                return retfile;
            }
            int index = filename.lastIndexOf(".");
            String workfile = filename.substring(0, index);
            for(int i = 0; i < NAME_RETRY; i++) {
                retfile = new File(workfile + "_" + i + ".pdf");
                if(retfile.exists() == false) {
                    return retfile;
                }
                Thread.sleep(10);
            }
        }
        catch(Exception e) {
        }
        return retfile;
    }
    public synchronized void savePdf(ysprPrint prt, String filename, int code) {
        String savefile = null;
        Date date = new Date();
        int counter = 0;
        try {
            String ymd = _day.format(date);
            // indx is at the last separator, so substring(indx) keeps the separator and the name;
            // work/a.pdf gives "/a.pdf", which is appended to the dated directory.
            int indx = filename.lastIndexOf(File.separator);
            String savedir = prt.savedir + File.separator + ymd;
            String errordir = prt.errordir + File.separator + ymd;
            File dir = new File(savedir);
            // Both dated directories are created on each call, whatever the code.
            if(dir.exists() == false) {
                dir.mkdirs();
            }
            dir = new File(errordir);
            if(dir.exists() == false) {
                dir.mkdirs();
            }
            // Only code 0 counts as printed; -1, TIMEOUT_CODE and any other value go to the error
            // directory.
            if(code == 0) {
                savefile = savedir + filename.substring(indx);
            }
            else {
                savefile = errordir + filename.substring(indx);     //サーバエラーファイル
            }
            File oldfile = new File(filename);                      //old
            File newfile = getOtherFile(savefile);                  //new
            for(counter = 0; counter < RENAME_RETRY; counter++) {
                if(oldfile.renameTo(newfile)) {
                    break;
                }
                Thread.sleep(100);
            }
            // A failed move is only logged, and the file stays in the work directory.
            if(counter >= RENAME_RETRY) {
                prt.log.putLog(prt.prmsghdr + "savePdf() renamefile failed, fromfile:" + filename + ",tofile:" + savefile, -999);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            prt.log.putLog(prt.prmsghdr + "savePdf() exception!!", -999);
        }
    }
}

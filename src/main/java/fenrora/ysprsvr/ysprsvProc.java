/*
 * Runs the print server. process checks options, loads the printer definitions, opens the server
 * log, redirects stdout and stderr into the log directory and binds the control port. It then
 * prunes old dated save and error directories and starts one ysprexThd per printer, stopping at
 * the first failing step with its own code from -1 to -8. After that it answers one-line text
 * commands on the socket until a stop command or an error. termThread then stops and joins the
 * workers and releases the native server handle. Later steps read svdef, and all printer threads
 * share the single ysprexFunc in ex.
 */
package fenrora.ysprsvr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import brisazo.yscommon.yscmflFunc;
import brisazo.yscommon.yscmlgFunc;

import fenrora.ysprcom.ysprPrint;
import fenrora.ysprcom.ysprmkPrt;
import fenrora.ysprcom.ysprsvDef;

/*************************************************************************************************************
 * CLASS NAME   : ysprsvProc
 * 
 * FUNCTION     : fenrora.ysprsvr.ysprsvProc
 *************************************************************************************************************/
public class ysprsvProc {
/************************************************************************************************************
*            定数定義
************************************************************************************************************/
    private static final String CMD_STOP        = "ysprsvstop";             //停止コマンド
    private static final String CMD_DISP        = "ysprsvdisp";             //状態表示コマンド
    /**
     * Binding is tried up to 5 times with a 3 second sleep after each failure, so a busy port gets
     * up to 15 seconds.
     */
    private static final int sockRetry          =         5;                //サーバソケット生成リトライ回数
    private static final int sockSleep          =         3;                //ソケットリトライSLEEP

/************************************************************************************************************
*            変数宣言
************************************************************************************************************/
    private String prsvdef = "conf\\prsvdef.txt";
    private ysprsvDef svdef = null;                                         //定義
    private ysprmkPrt mkprt = new ysprmkPrt();                              //定義作成
    private ServerSocket svSock = null;                                     //svsocket
    public yscmlgFunc log = new yscmlgFunc();                               //Log
    public yscmflFunc fle = new yscmflFunc();                               //ファイル
    public ysprexFunc ex = new ysprexFunc();                                //ex
    /**
     * 0 while serving, 9 after a stop command, -9 after a socket or stream error; svrProc returns
     * it as the server result.
     */
    private int stopFlag = 0;

    public ysprsvProc() {
    }

/************************************************************************************************************
*            共通処理
************************************************************************************************************/
    public int process(String argv[]) {
        int retcode = 0;
        // The else-if chain runs the steps in order and stops at the first nonzero one, so each
        // later step can rely on svdef, the log and the socket being set up.
        if(getOpt(argv) != 0) {
            retcode = -1;                                                   //オプション不適
        }
        else if((svdef = mkprt.makePrt(prsvdef)) == null) {
            retcode = -2;                                                   //定義ファイルエラー
        }
        else if(log.init(svdef.logdir, "prsvr", svdef.logsize) != 0) {
            retcode = -3;                                                   //svLogFile生成不可
        }
        else if(setStdOut() != 0) {
            retcode = -4;                                                   //stdout,stderr生成不可
        }
        else if(makeSvSocket() != 0) {
            retcode = -5;                                                   //サーバ子ソケット生成不可
        }
        else if(delDirs(0) != 0) {                                          //保存ファイル期間[日単位]で削除
            retcode = -6;
        }
        else if(delDirs(1) != 0) {                                          //エラーファイル期間[日単位]で削除
            retcode = -7;
        }
        else if(makeThread() != 0) {                                        //スレッド生成
            retcode = -8;
        }
        else {
            log.putLog("svProc:fenrora server start", -999);
            System.out.println("svProc:fenrora server start");
            // Blocks until a stop command or an error; the returned 9 or -9 becomes process's
            // return code.
            retcode = svrProc();                                            //サーバ処理
            termThread();                                                   //スレッド終了
        }
        System.out.println("svProc:fenrora server terminated:" + retcode);
        log.putLog("svProc:fenrora server terminated:", retcode);
        log.term();
        log = null;
        return retcode;
    }

    private int svrProc() {
        Socket mySock = null;
        InputStream bin = null;
        InputStreamReader in = null;
        int len = 0;
        char[] cbuf = new char[512];
        String cmd = null;
        OutputStream bout = null;
        OutputStreamWriter out = null;
        String retmsg = null;
        try {
            while(stopFlag == 0) {
                // accept blocks, so stopFlag is only checked again after a client connects and is
                // answered.
                mySock = svSock.accept();
                bin = mySock.getInputStream();
                in = new InputStreamReader(bin);
                // A single read of up to 512 chars is taken as the whole command, decoded with the
                // platform default charset.
                len = in.read(cbuf, 0, cbuf.length);
                // -1 means the client closed without sending anything; its socket is closed and
                // the loop waits for the next client.
                if(len < 0) {                                                   //データなしで切断
                    mySock.close();
                    continue;
                }
                // trim drops surrounding whitespace, so "ysprsvstop\r\n" matches the stop command.
                cmd = new String(cbuf, 0, len).trim();
                log.putLog(cmd, -999);
                if(cmd.equals(CMD_STOP)) {
                    // 9 ends the loop once this reply has been sent.
                    stopFlag = 9;
                    retmsg = CMD_STOP + " accepted\n";
                }
                else if(cmd.equals(CMD_DISP)) {
                    retmsg = dispCmd();
                }
                else {
                    // Unknown text is echoed back with " rejected" and has no other effect.
                    retmsg = cmd + " rejected\n";
                }
                bout = mySock.getOutputStream();
                out = new OutputStreamWriter(bout);
                out.write(retmsg, 0, retmsg.length());
                out.flush();
                out.close();
                bout.close();
                mySock.close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            // An error ends serving with -9; process still calls termThread afterwards.
            stopFlag = -9;
        }
        finally {
            try {
                if(mySock != null) mySock.close();
            }
            catch(Exception e) {
            }
        }
        return stopFlag;
    }
    /**
     * Builds two lines per printer. The first has the name and printer, plus driver and port when
     * set. The second is "prThd:" followed by the running job's start time and file name, and is
     * left empty when the printer is idle.
     */
    private String dispCmd() {
        StringBuffer bfr = new StringBuffer(2048);
        int prsize = svdef.prList.size();
        String time = null;
        for(int i = 0; i < prsize; i++) {
            ysprPrint prt = svdef.prPrint.get(i);
            bfr.append(prt.prtname + "\t");
            bfr.append(prt.printer);
            if(prt.driver != null) {
                bfr.append("\t" + prt.driver);
            }
            if(prt.port != null) {
                bfr.append("\t" + prt.port);
            }
            bfr.append("\n");
            bfr.append("\tprThd:");
            // start is read once into a local because the worker clears it at job end. pdfFile may
            // already be null when it is read, and then prints as "null".
            String start = prt.start;
            if(start != null) {
                String filename = prt.pdfFile;
                // The offsets follow ysprexFunc's yyyyMMddHHmmss stamp and turn it into yyyy.MM.dd
                // HH:mm:ss.
                time = start.substring(0,4) + "." + start.substring(4,6) + "." + start.substring(6,8)
                        + " " + start.substring(8,10) + ":" + start.substring(10,12) + ":" + start.substring(12,14);
                bfr.append(" " + time);
                bfr.append(" " + filename);
            }
            bfr.append("\n\n");
        }
        return bfr.toString();
    }
    /**
     * With code 0 it prunes each printer's savedir, and with any other code its errordir. It keeps
     * the last savedays entries in sortDirs order; with 10 entries and savedays 7, the first 3 are
     * deleted if they are directories.
     */
    private int delDirs(int code) {
        int retcode = 0;
        int prsize = svdef.prList.size();
        try {
            if(code == 0) {
                log.putLog("svProc:delete save dirs", -999);
            }
            else {
                log.putLog("svProc:delete error dirs", -999);
            }
            for(int i = 0; i < prsize; i++) {
                ysprPrint prt = svdef.prPrint.get(i);
                File dir = null;
                if(code == 0) {
                    dir = new File(prt.savedir);
                }
                else {
                    dir = new File(prt.errordir);
                }
                // listFiles gives null for a missing directory, which is then skipped.
                File[] dirs = dir.listFiles();
                if(dirs != null) {
                    int size = dirs.length;
                    // size counts all entries, plain files included, but only directories among
                    // the first size - savedays are deleted.
                    if(size > prt.savedays) {
                        fle.sortDirs(dirs);
                        for(int j = 0; j < size - prt.savedays; j++) {
                            if(dirs[j].isDirectory()) {
                                String abspath = dirs[j].getAbsolutePath();
                                log.putLog("svProc:delDirs() delete:" + abspath, -999);
                                fle.deleteAllDir(abspath);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            retcode = -9;
            log.putLog("svProc:delDirs() xeception!!:", code);
        }
        return retcode;
    }
    private int makeSvSocket() {
        int retcode = 0;
        int i = 0;
        try {
            for(i = 0; i < sockRetry; i++) {
                if(newSvSocket() == 0) {
                    break;
                }
                Thread.sleep(sockSleep * 1000);
            }
            // i reaches sockRetry only when no attempt succeeded.
            if(i >= sockRetry) {
                log.putLog("svProc:makeSvSocket() failed, portno:", svdef.portno);
                retcode = -1;
            }
        }
        catch(Exception e) {
        }
        return retcode;
    }
    private int newSvSocket() {
        int retcode = 0;
        try {
            // Any bind failure becomes -9 without logging the exception.
            svSock = new ServerSocket(svdef.portno);
        }
        catch(Exception e) {
            retcode = -9;
        }
        return retcode;
    }
    /**
     * Opens the native server once. For each printer it copies the server handle into the
     * ysprPrint, opens a per-printer log named by prtname and starts a worker, with thread starts
     * spaced 100 ms apart.
     */
    private int makeThread() {
        int retcode = 0;
        int prsize = svdef.prList.size();
        try {
            // pgmname is passed as initSv's adobeReader argument, and a zero handle fails the
            // step.
            svdef.pctsv = ex.initSv(svdef.logdir, svdef.pgmname);
            if(svdef.pctsv == 0) {
                log.putLog("svProc:JniInitSv() failed", -999);
                retcode = -1;
            }
            else {
                for(int i = 0; i < prsize; i++) {
                    ysprPrint prt = svdef.prPrint.get(i);
                    prt.pctsv = svdef.pctsv;
                    prt.log.init(svdef.logdir, prt.prtname, svdef.logsize);
                    // The index is appended to the name, so printer "P1" at index 0 runs as thread
                    // "P10".
                    prt.exthd = new ysprexThd(prt.prtname, i, prt, ex);
                    Thread.sleep(100);
                }
            }
        }
        catch(InterruptedException e) {
            e.printStackTrace();
            log.putLog("svProc:makeThread() exception!!:", -9);
        }
        return retcode;
    }
    /**
     * Works in two passes: it first tells every worker to stop, then joins each one, so the
     * workers wind down together. Each worker finishes its current sleep or print before exiting.
     * Per-printer logs are closed only after the join, because run still writes its terminated
     * line.
     */
    private void termThread() {
        try {
            log.putLog("svProc:termThread() process", -999);
            if(svdef == null) {
                return;
            }
            int size = svdef.prList.size();
            for(int i = 0; i < size; i++) {
                ysprPrint prt = svdef.prPrint.get(i);
                if(prt.exthd != null) {
                    prt.exthd.term();
                }
            }
            for(int i = 0; i < size; i++) {
                ysprPrint prt = svdef.prPrint.get(i);
                if(prt.exthd != null) {
                    if(prt.exthd.isAlive()) {
                        prt.exthd.join();
                    }
                    prt.exthd = null;
                }
                prt.log.term();
                prt.log = null;
            }
            // The native server ends only after every worker has released its printer.
            if(svdef.pctsv != 0) {
                ex.termSv(svdef.pctsv);
            }
            svdef.pctsv = 0;
        }
        catch(InterruptedException e) {
            e.printStackTrace();
            log.putLog("svProc:termThread() exception!!:", -9);
        }
    }
    /**
     * Replaces System.out and System.err with stdout.txt and stderr.txt in logdir. These files are
     * truncated at each start, and later println output from process goes to them.
     */
    private int setStdOut() {
        int retcode = 0;
        File stdfile = null;
        FileOutputStream out = null;
        try {
            stdfile = new File(svdef.logdir + File.separator + "stdout.txt");
            out = new FileOutputStream(stdfile);
            System.setOut(new PrintStream(out));
            stdfile = new File(svdef.logdir + File.separator + "stderr.txt");
            out = new FileOutputStream(stdfile);
            System.setErr(new PrintStream(out));
        }
        catch(Exception e) {
            System.err.println("svProc:setStdOut() exception!!");
            e.printStackTrace();
            retcode = -9;
        }
        return retcode;
    }

/**************************************************************************************
 * PROCESSパラメータ取得
 * ARGS
 *  [IN]argv   : パラメータ
 *  [OUT]prsvdef
 * RETURN
 *  [OK]0
 *  [NG]-1     : パラメータエラー
 **************************************************************************************/
    private int getOpt(String argv[]) {
        int retcode = 0;
        int i = 0;
        for(i = 0; i < argv.length; i++) {
            // Only the second character is checked, and the path is everything after the first
            // two. "-fconf\\my.txt" gives "conf\\my.txt", and a later f option overrides an
            // earlier one. A one-character argument becomes ' ' and is rejected, but the loop goes
            // on so that every bad option is reported.
            char c = argv[i].length() > 1 ? argv[i].charAt(1) : ' ';
            switch(c) {
                case 'f' :
                case 'F' : prsvdef = argv[i].substring(2); break;
                default  :
                    System.out.println("proc:invalid option(" + c + ")");
                    retcode = -1;
                    break;
            }
        }
        return retcode;
    }
}

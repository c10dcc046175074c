/*
 * Worker thread for one printer. The constructor names the thread and starts it at once. run opens
 * the printer through the shared ysprexFunc, then loops until the printer's stopFlag is nonzero:
 * it takes a pdf, prints it and files it, or sleeps timer seconds when none is waiting. term sets
 * stopFlag to 9, which both this loop and printPdf's wait check. On exit, run releases the printer
 * handle and drops its ysprPrint reference.
 */
package fenrora.ysprsvr;

import fenrora.ysprcom.ysprPrint;

/**************************************************************************************
 * ysprexThd
 **************************************************************************************/

public class ysprexThd extends Thread {
/************************************************************************************************************
*            定数定義
************************************************************************************************************/
    private static final int CMD_ACTIVE         = -9999;                    //アクティブ
    private static final int maxretry           =  999;
/************************************************************************************************************
*            変数宣言
************************************************************************************************************/
    private String _name = null;            //name
    private ysprPrint _prt = null;          //プリンタ定義
    private ysprexFunc _ex = null;          //ex

    public ysprexThd(String name, int no, ysprPrint prt, ysprexFunc ex){
        super(name + no);
        _name = name + no;
        _prt = prt;
        _ex = ex;

        // Because start() runs inside the constructor, run may begin before the caller has stored
        // this thread in prt.exthd.
        start();
    }

    @Override
    public void run() {
        String filename = null;
        try {
            _prt.prmsghdr = "";
            _prt.pctex = _ex.initPrinter(_prt);
            // A zero handle sets stopFlag to -1, so the loop below never runs and the thread goes
            // straight to cleanup.
            if(_prt.pctex == 0) {
                _prt.stopFlag = -1;
                _prt.log.putLog(_prt.prmsghdr + "invalid printer name", -999);
                _prt.log.putLog(_prt.prmsghdr + _prt.printer, -999);
            }
            else {
                _prt.log.putLog(_prt.prmsghdr + "activated", -999);
            }

            while(_prt.stopFlag == 0) {
                // Each pass handles at most one file. With none waiting, the thread sleeps timer
                // seconds, and stopFlag is not checked during that sleep.
                if((filename = _ex.getPdf(_prt)) == null) {
                    Thread.sleep(_prt.timer * 1000);
                }
                else {
                    int code = _ex.printPdf(_prt, filename);
                    _ex.savePdf(_prt, filename, code);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            _prt.log.putLog(_prt.prmsghdr + "exception!!", -999);
            // -9 marks an exception exit, distinct from -1 (no printer) and 9 (term); the
            // terminated log line reports it.
            _prt.stopFlag = -9;
        }
        _ex.termPrinter(_prt);
        _prt.log.putLog(_prt.prmsghdr + "terminated:", _prt.stopFlag);
        // After this, term finds null and does nothing.
        _prt = null;
    }
    public void term() {
        // Read into a local so that clearing _prt between the check and the write cannot cause a
        // NullPointerException.
        ysprPrint prt = _prt;
        if(prt != null) {
            prt.stopFlag = 9;
        }
    }
}

package fenrora.ysprcli;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

import fenrora.ysprcom.ysprmkPrt;
import fenrora.ysprcom.ysprsvDef;

/**
 * *****************************************************************
 * 	印刷サーバ運用サブルーチン<br>
 * ****************************************************************
 */
public class ysprclProc {
    private static final String CMD_STOP = "ysprsvstop";
    private static final String CMD_DISP = "ysprsvdisp";

    // run-mode
    private int stop = 0;
    private int disp = 0;
    private String prsvdef = null; // 印刷定義ファイル

    // 印刷定義
    private ysprsvDef svdef = null;
    private ysprmkPrt mkprt = new ysprmkPrt();

    /**
     ***************************************************************
     * オプション処理します。
     *
     * @param  args オプション
     * @return 処理結果（0:正常,-1:オプションエラー,-2:印刷定義エラー)
     ***************************************************************
     */
    public int process(String[] args) {
	int retcode = 0;
	String msg = null;

	if (getOpt(args) != 0) {
	    retcode = -1;
	} else if ((svdef=mkprt.makePrt(prsvdef)) == null) { // 印刷定義再構築
	    retcode = -2;
	} else { // 印刷定義正常・オプションチェック
	    // When both -x and -s are given, only the stop command is sent.
	    if (stop != 0) {
		msg = netCli(CMD_STOP); // 印刷サーバ終了処理
	    } else if (disp != 0) {
		msg = netCli(CMD_DISP); // 印刷サーバステータス表示
	    }
	}
	// msg stays null on option or definition errors, or when neither -x nor -s is given, and nothing
	// more is printed then.
	if (msg != null)
	    System.out.print(msg);

	return retcode;
    }

    /**
     ***************************************************************
     * オプション処理します。
     *
     * @param  args オプション
     * @return 処理結果（0:OK,-1:エラー)
     ***************************************************************
     */
    private int getOpt(String[] args) {
	int retcode = 0;
	int i = 0;

	for (i=0;i<args.length;i++) {
	    // The second character selects the option, so "-dprint.def" sets prsvdef to "print.def"; a
	    // shorter argument is an invalid option.
	    char c = args[i].length() > 1 ? args[i].charAt(1) : ' ';
	    switch(c) {
            case 'x':
            case 'X':
		stop = 1;
		break;
            case 's':
            case 'S':
		disp = 1;
		break;
            case 'd':
            case 'D': // 印刷定義ファイル
		prsvdef = args[i].substring(2);
		break ;
            default:
		// An unknown option marks an error, but the remaining arguments are still processed.
		System.out.println("proc:invalid option("+c+")");
		retcode = -1;
		break ;
	    }
	}
	return retcode;
    }

    private String netCli(String sendcmd) {
	String retstr = null;
	Socket mySock = null;
	InputStream bin = null;
	InputStreamReader in = null;
	OutputStream bout = null;
	OutputStreamWriter out = null;
	int len = 0;
	char [] cbuf = new char[2048];

	try {
	    mySock = new Socket(svdef.hostname, svdef.portno);
	    bin = mySock.getInputStream();
	    in = new InputStreamReader(bin);
	    bout = mySock.getOutputStream();
	    out = new OutputStreamWriter(bout);
	    // The command is sent with no terminator, in the platform default charset.
	    out.write(sendcmd, 0, sendcmd.length());
	    out.flush();
	    // A single read of at most 2048 chars; a longer reply is cut off.
	    len = in.read(cbuf, 0, cbuf.length);
	    retstr = new String(cbuf, 0, len);
	    out.close();
	    in.close();
	    mySock.close();
	} catch (Exception e) {
	    // Any failure, including a connection closed with no reply (len -1), is reported as the
	    // server not running.
	    retstr = "印刷サーバが起動されていません。";
	} finally {
	    try {
		if (mySock != null)
		    mySock.close();
	    } catch (Exception e) {
	    }
	}
	return retstr;
    }
}

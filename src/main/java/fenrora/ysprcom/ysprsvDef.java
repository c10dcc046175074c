/*
 * Holds print server settings; ysprmkPrt.getsvDef replaces these defaults only for keys found,
 * then makePrt fills prList with printer names and prPrint with one ysprPrint each, in list order.
 */
package fenrora.ysprcom;

import java.util.ArrayList;
import java.util.List;

//==============================================================
//	FenroRa Server DefFire Class
//==============================================================
public class ysprsvDef {
	public String prsvdef   = null;
	public int portno       = 9180;
    public String hostname  = "localhost";
	public String pgmname	= "C:\\Program Files\\Adobe\\Acrobat 7.0\\Reader\\AcroRd32.exe";
	public String logdir	= ".";
	public int logsize		= 0;
	public String prdef		= "printdef";
	public int pctsv		= 0;
	public List<String> prList			= null;
	public List<ysprPrint> prPrint		= new ArrayList<>();
}

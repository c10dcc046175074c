/*
 * Holds one printer's settings plus its current print task state; ysprmkPrt.makePrt fills one per
 * listed printer, replacing these defaults only for keys present in its definition.
 */
package fenrora.ysprcom;

import brisazo.yscommon.yscmlgFunc;

import fenrora.ysprsvr.ysprexThd;

//==============================================================
//	FenroRa Print Class
//==============================================================
public class ysprPrint {
	public String prtname  	= null;
	public String printer  	= null;
	public String driver 	= null;
	public String port		= null;
	public String prgroup	= null;
	public String prclass	= null;
	/**
	 * makePrt raises values read below 1 to 1 here and for timer and savedays, and maxtime below
	 * 10 to 10.
	 */
	public int	maxexec		= 1;
	public int	timer		= 3;
	public int	maxtime		= 180;
	public int	savedays	= 7;
	/**
	 * makePrt appends the separator and prtname to each directory's base path.
	 */
	public String printdir	= null;
	public String workdir	= null;
	public String savedir	= null;
	public String errordir	= null;
	public ysprexThd exthd	= null;
	public yscmlgFunc log	= new yscmlgFunc();
	//-- print Task
	public String prmsghdr		= null;
	public String pdfFile		= null;
	public String start     	= null;
	public int	pctsv			= 0;
	public int	pctex			= 0;
	public int  stopFlag        = 0;

}

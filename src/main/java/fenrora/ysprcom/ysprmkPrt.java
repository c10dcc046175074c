package fenrora.ysprcom;

import java.io.File;

import brisazo.yscommon.yscmName;
import brisazo.yscommon.yscminParm;
import brisazo.yscommon.yscminProc;

//=====================================================
//		Make Print Class
//=====================================================
public class ysprmkPrt  {
	//--------------------------------------------
	//	Make Print DefFile 
	//		Args :
	//			prsvdef	: Print Server DefFile Path
	//		return :
	//			ysprsvDef : ServerDef Object
	//--------------------------------------------
	public ysprsvDef makePrt(String prsvdef){
		// Returns null if the server definition cannot be read or the printer list fails. A
		// partial definition is never returned.
		ysprsvDef svdef = null;
		if((svdef = getsvDef(prsvdef)) == null){
		}else if(makePrt(svdef) != 0){
			svdef = null;
		}
        return(svdef);
	}
	//--------------------------------------------
	//	Get ServerDefFile
	//		Args :
	//			prsvdef	: ServerDef File Path
	//--------------------------------------------
	private ysprsvDef getsvDef(String prsvdef){
		ysprsvDef svdef = new ysprsvDef();
        yscminParm in   = new yscminParm();
		String str      = null;

		// A failed init gives null. A key that is present but not numeric makes parseInt throw
		// NumberFormatException, which is not caught here.
		if(in.init(prsvdef) != 0){
            svdef = null;
        }else{
            svdef.prsvdef = prsvdef;

			//-- Port No
			if ((str = in.getValue("portno")) != null){
				svdef.portno   = Integer.parseInt(str);
			}
			//-- Host Name
			if ((str = in.getValue("hostname")) != null){
				svdef.hostname = str;
			}
			//-- Adobe Reader Name
			if ((str = in.getValue("pgmname")) != null){
				svdef.pgmname = str;
			}
			//-- Print Define File
			if ((str = in.getValue("prdef")) != null){
				svdef.prdef = str;
			}
			//-- Log File Direcory
			if ((str = in.getValue("logdir")) != null){
				svdef.logdir = str;
			}
			//-- Log File Size
			if ((str = in.getValue("logsize")) != null){
				svdef.logsize = Integer.parseInt(str);
			}
		}
		return(svdef);
	}
	//--------------------------------------------
	//	Make Print class IF Area
	//		Args :
	//			svdef	: Server Parameter Object
	//--------------------------------------------
	private int makePrt(ysprsvDef svdef){
		int retcode = 0;
		int size = 0;
		yscmName  name  = new yscmName();
		yscminProc prc  = new yscminProc();
		ysprPrint prt	= null;
		String str     	= null;
		File dir		= null;

        // A printer list or a printer's definition that cannot be read gives -1 and an empty list
        // gives -2.
        if((svdef.prList = name.init(svdef.prdef)) == null){
            retcode = -1;
        }else if((size = svdef.prList.size()) > 0){
            for(int i=0;i<size;i++){
                String prtname = svdef.prList.get(i);
                //  Get Info for Print Def
                if(prc.init(svdef.prdef,prtname) != 0){
					retcode = -1;
					break;
                }
				prt = new ysprPrint();
				//-- Def Fileから取得
				prt.prtname = prtname;
				//-- Printer Name	
				prt.printer = prc.getValue("printer");
				//-- Driver Name
				prt.driver  = prc.getValue("driver");
				//-- Port Name 
				prt.port	= prc.getValue("port");
				//-- Prit Class
				prt.prclass	= prc.getValue("prclass");
				//-- Prit Group
				prt.prgroup	= prc.getValue("prgroup");
				//-- Max Exec
				if((str = prc.getValue("maxexec")) != null){
					prt.maxexec = Integer.parseInt(str);
					// Values below the minimum are raised to the minimum rather than rejected. For
					// example maxexec=0 becomes 1 and maxtime=5 becomes 10.
					if(prt.maxexec < 1) prt.maxexec = 1;
				}
				//-- Timer
				if((str = prc.getValue("timer")) != null){
					prt.timer = Integer.parseInt(str);
					if(prt.timer < 1) prt.timer = 1;
				}
				//-- Max Tiime
				if((str = prc.getValue("maxtime")) != null){
					prt.maxtime = Integer.parseInt(str);
					if(prt.maxtime < 10) prt.maxtime = 10;
				}
				//-- Keep Save Days
				if((str = prc.getValue("savedays")) != null){
					prt.savedays = Integer.parseInt(str);
					if(prt.savedays < 1) prt.savedays = 1;
				}
				//-- Printer Input Direcoty Directory 
				str = prc.getValue("printdir");
				// The printer name is appended to the base directory. For printer P1 with no
				// printdir this gives ysprtemp/print/P1, relative to the working directory.
				if(str == null) str = "ysprtemp" + File.separator + "print";
				prt.printdir = str + File.separator + prtname;
				dir = new File(prt.printdir);
				if(!dir.exists()){
					// The result of mkdirs is not checked, so a directory that cannot be created
					// goes unnoticed here.
					dir.mkdirs();
				}
				//-- Printer Work Direcoty Directory 
				str = prc.getValue("workdir");
				if(str == null) str = "ysprtemp" + File.separator + "work";
				prt.workdir  = str + File.separator + prtname;
				dir = new File(prt.workdir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				//-- Printer Save Direcoty Directory 
				str = prc.getValue("savedir");
				if(str == null) str = "ysprtemp" + File.separator + "save";
				prt.savedir  = str + File.separator + prtname;
				dir = new File(prt.savedir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				//-- Printer Error Direcoty Directory 
				str = prc.getValue("errordir");
				if(str == null) str = "ysprtemp" + File.separator + "sver";
				prt.errordir  = str + File.separator + prtname;
				dir = new File(prt.errordir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				//-- Create Class IF
				svdef.prPrint.add(prt);                 
            }
		}else{
			retcode = -2;
		}
		if(retcode != 0){
			System.out.println("makePrt() return code:" + retcode);
		}
		return(retcode);		
	}
}

package fenrora.ysprcom;

import java.io.File;
import java.io.FileReader;

// ==========================================================
//		FenroRa License Class
// ==========================================================
public class ysprLicense {
	private static final String installFile = "install.DAT";
	private static final String licenseFile = "ysprInst.dat";
	private static final String licenseData = "fenrora_110-----------2006.02.20 (c) sample works.";
	//-- Error Code
	private static final int ERR_INST = -1;
	private static final int ERR_OVER = -2;
	private static final int ERR_KEY  = -3;
	private static final int NOT_KEY  = -4;
		
	// ----------------------------------------------------------
	//		License Check Process
	//			return code	: 	0 licensed, >0 remaining trial days,
	//							<0 error code
	// ----------------------------------------------------------
	public int process() {
		// Returns 0 when licensed, a positive number of remaining trial days, or a negative error
		// code.
		int fret = 0;
		
		try {
			//-- Test Licnse
			fret = testLicense();
			//-- No License Data (Install Code)
			if(fret == NOT_KEY){
				// With no license file the trial state decides the result: remaining days,
				// ERR_INST or ERR_OVER.
				fret = remDays();
			}
			//-- Not Install or bad install
			if(fret == ERR_INST){
				System.out.println("インストールが正しく行われておりません。");
				System.out.print("「2.インストール方法」を参照してインストールしてください>");
				// Each message branch waits until a byte arrives on standard input, normally
				// Enter. This blocks when no console is attached.
				System.in.read();
			}
			//-- Terem Over
			else if(fret == ERR_OVER){
				System.out.println("試用期間（３０日）が過ぎました。");
				System.out.println("サーバーの起動はできません。");
				System.out.print("ライセンスの購入をお願いします>");
				System.in.read();
			}
			//-- License Key Error
			else if(fret == ERR_KEY){
				System.out.println("ライセンスキーが正しく設定されておりません。");
				System.out.print("ライセンスキーを正しく設定してください>");
				System.in.read();
			}
			//-- Remyal Days
			else if(fret > 0 ){
				System.out.println("試用期間が " + fret + " 日後に終了します。");
				System.out.print("継続して利用される場合はライセンスの購入をお願いします>");
				System.in.read();
			}
			
		}catch(Exception e){
			e.printStackTrace();		
		}
		return(fret);
	}
	// ----------------------------------------------------------
	//		License Process
	//			param		: 
	//			return code	: 	0 Sucess
	// ----------------------------------------------------------
	private int testLicense(){
		int retcode = 0;
		//-- Get Install Time
		long instime = getInsTime();
		//-- Get License Time
		long lictime = getLicTime();
		// The install check comes first, so ERR_INST takes priority over any license error.
		if(instime < 0){
			retcode = (int)instime;
		}else if(lictime < 0){
			retcode = (int)lictime;
		}else if(instime > lictime){
			retcode = ERR_KEY;
		}
		return(retcode);
	}
	//--------------------------------------------------------
	//		Get Install Time
	//			return code	: >0  :	Install Time
	//						  -1  :	No Install
	//--------------------------------------------------------
	private long getInsTime(){
		long retcode = 0;
		File file = new File(installFile);
		//--- Not Found install.DAT
		if(!file.exists()){
			retcode = ERR_INST;
		}else{
			retcode = file.lastModified();
		}
		return(retcode);
	}
	//--------------------------------------------------------
	//		Get License Time
	//			return code	: >0  :	License Time
	//						  -3  :	License Key Error
	//						  -4  :	No License File
	//--------------------------------------------------------
	private long getLicTime(){
		long retcode = 0;
		//-- Test License
		try{
			File file = new File(licenseFile);
			//--- Not Found License
			if(!file.exists()){
				retcode = NOT_KEY;
			}else{
				char[] buf = new char[512];
				FileReader fr = new FileReader(file);
				// Only the first licenseData.length() chars are compared and anything after them
				// is ignored. A shorter file leaves '\0' chars in the buffer, so the comparison
				// fails.
				fr.read(buf,0,buf.length);
				fr.close();
				String str = new String(buf,0,licenseData.length());
				if(!str.equals(licenseData)){
					retcode = ERR_KEY;
				}else{
					retcode = file.lastModified();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return(retcode);
	}
	//--------------------------------------------------------
	//		Rem Days
	//			return code	: >0  :	Rem Days
	//						  -1  : Not Install
	//						  -2  : Trial Period Over
	//--------------------------------------------------------
	private int remDays(){
		long retcode = 0;
		//-- Test Install
		long instime = getInsTime();
		if(instime < 0){
			retcode = instime;
		}else{
			// 86,400,000 ms per day.
			long daymilli = 24 * 60 * 60 * 1000; //--Days Millisecond
			// The trial ends 31 days after install.DAT was last modified, so touching that file
			// moves the limit.
			long limittime = instime + (31 * daymilli);
			long currtime = System.currentTimeMillis();
			if(limittime < currtime){   //--- over period
				retcode = ERR_OVER;
			}else{
				// Integer division truncates, so 2.5 days left gives 2. Under one day gives 0,
				// which is raised to 1 so a positive result always means the trial is still
				// running.
				retcode = (limittime - currtime)/daymilli;
				if(retcode == 0) retcode = 1;
			}
		}
		return((int)retcode);
	}
}

package fenrora.ysprcom;

//==============================================================
//	FenroRa JNI Function(Win32)
//==============================================================
public class ysprFunc {
	// Load Core JNI Dll
	static {
		// A missing DLL throws UnsatisfiedLinkError when the class is first used. That is an
		// Error, not an Exception, so none of the wrapper methods below can catch it.
		System.loadLibrary("ysprFunc");
	}
	//==================  Tool Function
	//--------------------------------------------------------	
	native int jnInitSv(byte[] logFile,int logLen,byte[] reader,int readerLen);
	native int jnInitPrinter(int pctsv,byte[] printer,int prtLen,byte[] workDir,int workLen);
	native byte[] jnGetDriver(int pctprt);
	native byte[] jnGetPort(int pctprt);
	native int jnPrintPdf(int pctprt,byte[] pdfFile,int pdfLen);
	native int jnWaitPrint(int pctprt,int waitTime);
	native int jnAbortPrint(int pctprt);
	native void jnTermPrinter(int pctprt);
	native void jnTermSv(int pctsv);
	//--------------------------------------------------------
	// Initialize
	//		Args :
	//			pa_LogFile 	: Spool Log File
	//			pa_Reader	: Adobe Reader Pass
	//			
	//		return :
	//			-9			: Exception Error
	//--------------------------------------------------------
	public int prInitSv(String pa_LogFile, String pa_Reader) {
		int wk_rc = 0;
		byte[] wk_LogFile = null;
		byte[] wk_Reader  = null;
		try{
			// A null argument throws NullPointerException here. The caller then gets -9 and
			// nothing reaches native code.
			wk_LogFile = pa_LogFile.getBytes();
			wk_Reader  = pa_Reader.getBytes();
			// Any value other than -9 is the native result, passed through unchanged.
			wk_rc = jnInitSv(wk_LogFile,wk_LogFile.length,wk_Reader,wk_Reader.length);
		} catch(Exception e){
			System.err.println("ysprFunc:prInitSv() exception!!");
			e.printStackTrace();
			wk_rc = -9;
		}
		return(wk_rc);
	}
	// Initialize Printer
	//		Args :
	//			pa_Svctx 	: Sever Context
	//			pa_Printer 	: Printer Name
	//			pa_WorkDir	: Work Dir Path
	//			
	//		return :
	//			-9			: Exception Error
	//--------------------------------------------------------
	public int prInitPrinter(int pa_Svctx,String pa_Printer, String pa_WorkDir){
		int wk_rc = 0;
		byte[] wk_Prt = null;
		byte[] wk_Dir = null;

		try{
			wk_Prt = pa_Printer.getBytes();
			wk_Dir = pa_WorkDir.getBytes();
			wk_rc = jnInitPrinter(pa_Svctx,wk_Prt,wk_Prt.length,wk_Dir,wk_Dir.length);
		}catch(Exception e){
			System.err.println("ysprFunc:jnInitPrinter() exception!!");
			e.printStackTrace();
			wk_rc = -9;
		}
		return(wk_rc);
	}
	//--------------------------------------------------------
	// Get Printer Driver
	//		Args :
	//			pa_Prtctx 	: Printer Context
	//			
	//		return :
	//			Driver Name (null on exception)
	//--------------------------------------------------------
	public String prGetDriver(int pa_Prtctx){
		String wk_str = null;
		try{
			// The bytes are decoded with the default charset. If the native side returns null, new
			// String throws and the method returns null.
			wk_str = new String(jnGetDriver(pa_Prtctx));
		} catch(Exception e){
			System.err.println("ysprFunc:prPrintPdf() exception!!");
			e.printStackTrace();
			wk_str = null;
		}
		return(wk_str);		
	}
	//--------------------------------------------------------
	// Get Printer Port
	//		Args :
	//			pa_Prtctx 	: Printer Context
	//			
	//		return :
	//			Port Name (null on exception)
	//--------------------------------------------------------
	public String prGetPort(int pa_Prtctx){
		String wk_str = null;
		try{
			wk_str = new String(jnGetPort(pa_Prtctx));
		} catch(Exception e){
			System.err.println("ysprFunc:prPrintPdf() exception!!");
			e.printStackTrace();
			wk_str = null;
		}
		return(wk_str);		
	}
	//--------------------------------------------------------
	// Print PDF Imput File
	//		Args :
	//			pa_Prtctx 	: Printer Context
	//			pa_Pdffile	: PDF File Path
	//			
	//		return :
	//			-9			: Exception Error
	//--------------------------------------------------------
	public int prPrintPdf(int pa_Prtctx,String pa_Pdffile){
		int wk_rc = 0;
		byte[] wk_Pdf = null;
		try{
			wk_Pdf = pa_Pdffile.getBytes();
			wk_rc = jnPrintPdf(pa_Prtctx,wk_Pdf,wk_Pdf.length);
		} catch(Exception e){
			System.err.println("ysprFunc:prPrintPdf() exception!!");
			e.printStackTrace();
			wk_rc = -9;
		}
		return(wk_rc);
	}
	//--------------------------------------------------------
	// Wait For Print 
	//		Args :
	//			pa_Prtctx	 	: Printer Context
	//			pa_Timer		: Wait Time
	//			
	//		return :
	//			native result (0 on exception)
	//--------------------------------------------------------
	public int prWaitPrint(int pa_Prtctx,int pa_Timer){
		// On an exception the result stays 0. A caller cannot tell a failed call from a native
		// result of 0.
		int wk_rc = 0;
		try{
			wk_rc = jnWaitPrint(pa_Prtctx,pa_Timer);
		} catch(Exception e){
			System.err.println("ysprFunc:prWaitPrint() exception!!");
			e.printStackTrace();
		}
		return(wk_rc);
	}
	//--------------------------------------------------------
	// Abort Print 
	//		Args :
	//			pa_Prtctx 	: Printer Context
	//--------------------------------------------------------
	public void prAbortPrint(int pa_Prtctx){
		try{
			// The native return code is discarded, so the caller gets no sign of whether the abort
			// succeeded.
			jnAbortPrint(pa_Prtctx);
		} catch(Exception e){
			System.err.println("ysprFunc:prAbortPrint() exception!!");
			e.printStackTrace();
		}
		return;
	}
	//--------------------------------------------------------
	// Terminate Printer
	//		Args :
	//			pa_Prtctx 	: Printer Context
	//--------------------------------------------------------
	public void prTermPrinter(int pa_Prtctx){
		try{
			// Errors thrown from the native layer are not Exceptions and pass through this catch.
			jnTermPrinter(pa_Prtctx);
		} catch(Exception e){
			System.err.println("ysprFunc:prTermPrinter() exception!!");
			e.printStackTrace();
		}
		return;
	}
	//--------------------------------------------------------
	// Terminate Server
	//		Args :
	//			pa_Svctx 	: Sever Context
	//--------------------------------------------------------
	public void prTermSv(int pa_Svctx){
		try{
			jnTermSv(pa_Svctx);
		} catch(Exception e){
			System.err.println("ysprFunc:prTermSv() exception!!");
			e.printStackTrace();
		}
		return;
	}
}

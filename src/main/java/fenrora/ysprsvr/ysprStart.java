/*
 * Starts the print server as a separate JVM after a license check. main asks ysprLicense.process
 * for a status and stops when it is negative. Otherwise it builds a java command line that reuses
 * this process's class path and runs fenrora.ysprsvr.ysprsvMain with it.
 */
package fenrora.ysprsvr;

import fenrora.ysprcom.ysprLicense;

/*************************************************************************************************************
 * CLASS NAME   : ysprStart
 * 
 * FUNCTION     : fenrora.ysprsvr.ysprStart
 *************************************************************************************************************/
public class ysprStart {
/************************************************************************************************************
*            補助処理定義
************************************************************************************************************/
    private static final String CLASSPATH = "java.class.path";

/************************************************************************************************************
*            主処理定義  
************************************************************************************************************/
    public static void main(String[] args) {
        ysprLicense lic = new ysprLicense();
        Runtime runt = Runtime.getRuntime();
        String classpath = System.getProperty(CLASSPATH);
        String cmd1 = "java -D" + CLASSPATH + "=";
        String cmd2 = " fenrora.ysprsvr.ysprsvMain";

        StringBuffer bfr = new StringBuffer(256);
        try {
            // A negative status ends main without output; zero or positive goes on to the launch.
            if(lic.process() < 0) {
                return;
            }

            bfr.append(cmd1);
            bfr.append(classpath);
            bfr.append(cmd2);
            // Only the first two arguments are passed on and any later ones are dropped; for args
            // {"-fconf\\a.txt"} the command ends in " fenrora.ysprsvr.ysprsvMain -fconf\\a.txt".
            if(args.length > 0) {
                bfr.append(" " + args[0]);
            }
            if(args.length > 1) {
                bfr.append(" " + args[1]);
            }
            String cmdtext = bfr.toString();
            System.out.println(cmdtext);
            // The command is echoed before exec starts the child, and main does not wait for the
            // child process.
            runt.exec(cmdtext);
        }
        catch(Exception e) {
            // A failure in the license check, in building the command or in exec is printed here
            // and is not rethrown.
            e.printStackTrace();
            System.out.println("pr" + "Start:異常が発生しました。");
        }
        runt = null;
    }
}

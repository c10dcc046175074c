package fenrora.ysprcli;

/**
 *  印刷クライアント
 */
public class ysprclMain {

  public static void main(String[] args) {

    // The return code of process is passed on as the exit status.
    ysprclProc pr = new ysprclProc();
    System.exit(pr.process(args));
  }
}

/*
 * Command-line installer that reads a license key from standard input and checks it. On success it
 * writes a fixed license text to a file in the working directory. The check turns each hex digit
 * of the key into its value and XORs all of them together; the key passes when the result is zero.
 */
package fenrora.ysprcli;

import java.io.FileWriter;

/**
 *  印刷サーバ用ライセンスインストール
 */
public class ysprInst {

  // ライセンスファイル
  private static final String licenseFile = "ysprInst.dat";
  // ライセンスデータ
  private static final String licenseData = "fenrora_110-----------2006.02.20 (c) sample works.";

  public static void main(String[] args) {

    byte [] inbuf = new byte[512];
    int index;
    int readlen;
    int indata = 0;
    int result = 0;
    String str;
    String instr;
    
    try {
      // 標準入力に編集したライセンスキーを入力する。
      System.out.println("ライセンスキーを入力して下さい(YS-xxx-xxx-xxx)");
      System.out.print("YS-");
      // A single read takes the typed line, up to 512 bytes. Without a newline, indexOf gives -1,
      // index becomes -2, and the key counts as not entered.
      readlen = System.in.read(inbuf,0,inbuf.length);
      if (readlen > 0) {
	instr = new String(inbuf);
	// index is one before the newline, so the loop covers characters 0 to index-1. A one-character
	// key gives index 0 and is treated as not entered.
	index = instr.indexOf("\n") - 1;
	if (index > 0) {
	  // キー検査（各桁の値のXOR）
	  for (int i=0; i<index; i++) {
	    str = instr.substring(i,i+1);
	    if (str.equals("-")) continue;
	    if (str.compareTo("0") >= 0 &&
		str.compareTo("9") <= 0) {
	      indata = Integer.parseInt(str);
	    } else if (str.equals("a") || str.equals("A")) {
	      indata = 10;
	    } else if (str.equals("b") || str.equals("B")) {
	      indata = 11;
	    } else if (str.equals("c") || str.equals("C")) {
	      indata = 12;
	    } else if (str.equals("d") || str.equals("D")) {
	      indata = 13;
	    } else if (str.equals("e") || str.equals("E")) {
	      indata = 14;
	    } else if (str.equals("f") || str.equals("F")) {
	      indata = 15;
	    }
	    // Example: digits 1, 2 and 3 give 1^2=3, then 3^3=0, so the key passes. '-' is skipped and
	    // leaves result unchanged.
	    result = result ^ indata;
	  }
	  // 結果処理
	  if (result != 0) {
	    System.out.println("ライセンスキーが誤っています。");
	    System.out.println("ライセンス処理を中止します。");
	  } else {
	    // FileWriter creates or overwrites the file relative to the working directory.
	    FileWriter fw = new FileWriter(licenseFile);
	    fw.write(licenseData, 0, licenseData.length());
	    fw.close();
	    System.out.println("ライセンス処理が正しく完了しました。");
	  }
	} else {
	  System.out.println("ライセンスキーが入力されませんでした。");
	  System.out.println("ライセンス処理を中止します。");
	}
      } else {
	System.out.println("ライセンスキーが入力されませんでした。");
	System.out.println("ライセンス処理を中止します。");
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("ライセンス処理で異常が発生しました。");
      System.out.println("ライセンス処理を中止します。");
    }
  }
}

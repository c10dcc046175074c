/*
 * Scans a definition file for section headers written as <name> and returns the names in file
 * order. Lines inside a section, up to a line starting with "</", are skipped. Comment lines
 * starting with '#' and lines shorter than two characters are also skipped. The returned list is
 * empty when the file can't be read, and null when reading throws.
 */
package brisazo.yscommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 *******************************************************************
 * ユーザ名処理
 *******************************************************************
 */
public class yscmName {

  public static final int _maxName = 256;
  public static final String _keyPortNo = "portno";

  //
  // 初期処理
  //
  public List<String> init(String fileName) {

    int setFlag = 0;
    File file = null;
    FileReader fr = null;
    BufferedReader bf = null;
    String line = null;
    List<String> exlist = new ArrayList<String>();
    String svname = null;

    try {
      file = new File(fileName);
      if (! file.canRead()) {
	System.out.println("yscmName:invalid def file("+fileName+")");
	return exlist;
      }
      // パラメータ定義ファイル読み込み
      fr = new FileReader(file);
      bf = new BufferedReader(fr);

      // setFlag 0 means between sections; 1 means inside a section whose body is being skipped.
      while (setFlag < 2 && (line = bf.readLine()) != null) {

	if (line.length() < 2 || line.substring(0,1).equals("#"))
	  continue;

	if (setFlag == 1) {
	  if (line.substring(0,2).equals("</"))
	    setFlag = 0;
	  continue;
	}
	if (line.substring(0,1).equals("<")) { 
	  // For "<printer>", getExName gives "printer". A "<" line without a later '>' adds nothing
	  // and leaves the state unchanged.
	  if ((svname = getExName(line)) != null) {
	    setFlag = 1;
	    exlist.add(svname);
	  }
	}
      }
      bf.close();
      fr.close();

    } catch (Exception e) {
      e.printStackTrace();
      exlist = null;
    }
    return exlist;
  }
  //
  private String getExName(String line) {

    String retstr = null;
    int pos = 0;

    // Returns the text after the first character up to the first '>', or null when '>' is missing
    // or comes first; "<a>" gives "a".
    if ((pos = line.indexOf(">")) > 0) {
      retstr = new String(line.substring(1,pos));
    }
    return retstr;
  }
  //
  private String getinValue(StringTokenizer t) {

    String retstr = null;

    try {
      retstr = t.nextToken();
    } catch (Exception e) {
    }
    return retstr;
  }
  //
  // 終結処理
  // 
  public void term() {
  }
}

/*
 * Loads key-value parameters from a definition file into a map and answers lookups from it. init
 * must run first. It creates the map, records the platform separator, and passes each line that
 * has at least two characters and doesn't start with '#' to setParam. setParam takes the first
 * token as the key and the rest as the value. A later line with the same key replaces the earlier
 * value. term drops the map, after which getValue returns null.
 */
package brisazo.yscommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 *******************************************************************
 * 初期パラメータ処理
 *******************************************************************
 */
public class yscminParm {

  // 管理マップ
  private HashMap<String,String> hMap;
  // ファイルセパレータ
  private String fSp;

  /**
   *****************************************************************
   *  初期パラメータ入力を行います。
   *  
   *  @param fileName パラメータ定義ファイル名
   *  @return 処理結果(0:正常,-1:定義ファイル異常)
   *****************************************************************
   */
  public int init(String fileName) {

    int retcode = 0;
    int setFlag = 0;
    File infile = null;
    FileReader fr = null;
    BufferedReader bf = null;
    String  line = null;

    try {
      hMap = new HashMap<String,String>();
      infile = new File(fileName);
      fSp = File.separator;
      // An unreadable file leaves an empty map, so later getValue calls return null rather than
      // throwing.
      if (! infile.canRead()) {
	System.out.println("yscminParm: invalid filename:"+fileName);
	retcode = -1;
      } else {
	// パラメータ定義ファイル読み込み
	fr = new FileReader(infile);
	bf = new BufferedReader(fr);
	// setFlag becomes 2 only at end of file, so every line is read; this format has no sections.
	while (setFlag != 2) {
	  if ((line = bf.readLine()) == null) {
	    setFlag = 2;
	  } else {
	    if (line.length() < 2 || line.substring(0,1).equals("#")) // skip
	      continue;
	    setParam(line);     // line parser
	  }
	}
	bf.close();
	bf = null;
	fr.close();
	fr = null;
	infile = null;
      }

    } catch (Exception e) {
      e.printStackTrace();
      retcode = -1;
    }
    return retcode;
  }
  //
  // パラメータ取り込み
  //
  private void setParam(String line) {

    StringTokenizer t0 = new StringTokenizer(line,"= \t\n\r");
    StringTokenizer t1 = null;
    String key = null;
    String value = null;
    String oper = null;
    int qflag = 0;

    if ((key = getinValue(t0)) != null) {
      // The value starts after the key and the '=', spaces or tabs around it, so "port=8080" and
      // "  port = 8080" give key "port" and value "8080".
      oper = line.substring(line.indexOf(key)+key.length()).replaceFirst("^[ \t]*=?[ \t]*", "");
      // A key with nothing after it adds no entry.
      if (oper.length() > 0) {
	// For name = "a b", the tokenizer splits on quotes, so the first token is a b and the stored
	// value keeps its quotes as "a b". An unquoted value stops at the first blank, so x y stores
	// x.
	if (oper.substring(0,1).equals("\"")) {
	  qflag = 1;
	  t1 = new StringTokenizer(oper,"\"\n\r");
	} else {
	  t1 = new StringTokenizer(oper," \t\n\r");
	}
	value = getinValue(t1);
	if (qflag != 0)
	  value = "\""+value+"\"";
	hMap.put(key, value);
      }
    }
  }
  /**
   *****************************************************************
   * セパレータを取得します。
   *
   * @return セパレータ(File.separator)
   *****************************************************************
   */
  public String getSeparator() {

    return fSp;
  }
  /**
   *****************************************************************
   *  初期値を取り出します。
   *
   *  @param  key  連想キー
   *  @return 値（文字列)
   *****************************************************************
   */
  public synchronized String getValue(String key) {

    // After term has set the map to null, the lookup throws, and this prints the trace and returns
    // null.
    try {
      return hMap.get(key);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  //
  private String getinValue(StringTokenizer t) {

    String retstr = null;

    try {
      // Returns null instead of throwing when the tokenizer has no more tokens.
      retstr = t.nextToken();
    } catch (Exception e) {
    }
    return retstr;
  }
  /**
   *****************************************************************
   * 終了処理を行います。
   *****************************************************************
   */
  public void term() {

    hMap = null;
  }
}

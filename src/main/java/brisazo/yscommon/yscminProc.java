/*
 * Reads the parameters of one named section, laid out as <id> ... </id>, from a definition file
 * into a map for later lookup. init must run first. It skips lines until a header whose text
 * between '<' and the first '>' equals procName. It then passes the body lines to setParam and
 * stops reading at the first line starting with "</". Lines shorter than two characters or
 * starting with '#' are ignored throughout. Body lines use the same key = value syntax as
 * yscminParm, and term drops the map.
 */
package brisazo.yscommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 *******************************************************************
 * プロセス単位のパラメータを処理(プロセス並行可能)
 * <p>
 * 【プロセス定義】
 * <pre>
 * <プロセス識別ID>
 *    連想キー=値
 *   ...
 * </プロセス識別ID>
 * </pre>
 *******************************************************************
 */
public class yscminProc {

  // 内部フィールド
  private  HashMap<String,String> _parm = null; 
  private  String _sp = null;  // Separator

  /**
   *****************************************************************
   *  プロセスパラメータを読み込み、パラメータ管理マップを取得します。
   *
   *  @param fileName パラメータ定義ファイル名
   *  @param procName プロセス識別ID
   *  @return 処理結果(0:正常,-1:読み込み失敗)
   *****************************************************************
   */
  public int init(String fileName, String procName) {

    int retcode = 0;
    int pos = 0;
    int setFlag = 0;
    File file = null;
    FileReader fr = null;
    BufferedReader bf = null;
    String line = null;

    try {
      _parm = new HashMap<String,String>();
      file = new File(fileName);
      _sp = File.separator;
      if (! file.canRead()) {
	System.out.println("yscminProc:invalid def-file:"+file.getAbsolutePath());
	retcode = -1;
      } else {
	fr = new FileReader(file);
	bf = new BufferedReader(fr);
	// 当該プロセスのパラメータを取り込む
	while (setFlag != 2) {
	  if ((line = bf.readLine()) == null)
	    break;
	  if (line.length() < 2 || line.substring(0,1).equals("#")) // ignore
	    continue;
	  if (setFlag == 1) {
	    // Any line starting with "</" ends the section, whatever name follows it. Later sections
	    // with the same id are not read.
	    if (line.substring(0,2).equals("</")) {
	      setFlag = 2;
	      continue;
	    }
	    setParam(line);     // line parser
	    continue;
	  }
	  if (! line.substring(0,1).equals("<"))
	    continue;
	  // pos must be at least 1. "<>" gives an empty id, which matches only an empty procName.
	  if ((pos = line.indexOf(">")) < 1)
	    continue;
	  // A null procName makes equals false, so no section is loaded.
	  if (line.substring(1,pos).equals(procName)) {
	    setFlag = 1;
	  }
	}
	bf.close();
	bf = null;
	fr.close();
	fr = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      retcode = -1;
    }
    return retcode;
  }
  //
  private void setParam(String line) {

    StringTokenizer t0 = new StringTokenizer(line,"= \t\n\r");
    StringTokenizer t1 = null;
    String key = null;
    String value = null;
    String oper = null;
    int qflag = 0;

    if ((key = getinValue(t0)) != null) {
      // Parsing follows yscminParm: the key ends at '=', space or tab, and the value starts after
      // the '=', spaces or tabs that follow the key.
      oper = line.substring(line.indexOf(key)+key.length()).replaceFirst("^[ \t]*=?[ \t]*", "");
      // A key without a value adds no entry; a repeated key keeps its last value in the section.
      if (oper.length() > 0) {
	// A quoted value keeps its quotes: v = "a b" stores "a b" with the quote characters included.
	if (oper.substring(0,1).equals("\"")) {
	  qflag = 1;
	  t1 = new StringTokenizer(oper,"\"\n\r");
	} else {
	  t1 = new StringTokenizer(oper," \t\n\r");
	}
	value = getinValue(t1);
	if (qflag != 0)
	  value = "\""+value+"\"";
	_parm.put(key, value);
      }
    }
  }
  /**
   *****************************************************************
   *  パラメータ値を取得します。
   *
   *  @param  key  連想キー
   *  @return 値
   *****************************************************************
   */
  public synchronized String getValue(String key) {

    try {
      // After term the map is null; the exception is caught and null is returned.
      return _parm.get(key);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  /**
   *****************************************************************
   *  セパレータを取得します。
   *
   *  @return Separator(File.separator)
   *****************************************************************
   */
  public String getSeparator() {

    return _sp;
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
    _parm = null;
  }
}

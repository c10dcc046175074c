/*
 * Writes timestamped lines to a log file opened in append mode and limits its size by rotation.
 * init opens dir/name.log, putLog appends and flushes each line, and term closes the writer, after
 * which putLog does nothing. All three methods are synchronized on the instance, so threads can
 * share one logger and the shared SimpleDateFormat.
 */
package brisazo.yscommon;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *******************************************************************
 * ログ出力処理(スレッド並行可能)
 *******************************************************************
 */
public class yscmlgFunc {

  private File _file = null;
  private FileWriter _fw = null;
  /**
   * Set from the size given in KB, so a size of 1 gives 1024 bytes.
   */
  private long _max = 0;      // 最大サイズ(byte,0:無制限)
  private SimpleDateFormat _fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

  /**
   *****************************************************************
   *  ログファイル(dir/name.log)を追記で開きます。
   *
   *  @param dir  ログディレクトリ
   *  @param name ログ名
   *  @param size 最大サイズ(KB,0:無制限)
   *  @return 処理結果(0:正常,-1:オープン失敗)
   *****************************************************************
   */
  public synchronized int init(String dir, String name, int size) {

    try {
      _file = new File(dir, name + ".log");
      _fw = new FileWriter(_file, true);
      // The long literal makes the multiplication happen in long, so a large KB count cannot
      // overflow int.
      _max = size * 1024L;
    } catch (Exception e) {
      System.out.println("yscmlgFunc:invalid log file:"+_file.getAbsolutePath());
      return -1;
    }
    return 0;
  }
  /**
   *****************************************************************
   *  ログを一行出力します。最大サイズに達したら name.log.bak へ退避します。
   *
   *  @param msg  メッセージ
   *  @param code コード(-999:出力しない)
   *****************************************************************
   */
  public synchronized void putLog(String msg, int code) {

    if (_fw == null)
      return;
    try {
      String line = _fmt.format(new Date()) + " " + msg;
      // The code is joined straight onto the message with no separator, so "terminated:" with code
      // 9 ends as "terminated:9".
      if (code != -999)
	line = line + code;
      _fw.write(line + System.lineSeparator());
      // Flushing before the length check makes File.length count the line just written.
      _fw.flush();
      // Rotation happens only after a write, so the .bak file is always at least _max bytes, and
      // the first line after rotation starts the new, empty log.
      if (_max > 0 && _file.length() >= _max) {
	_fw.close();
	File bak = new File(_file.getPath() + ".bak");
	// Any earlier backup is removed first so that the rename can take its name.
	bak.delete();
	_file.renameTo(bak);
	_fw = new FileWriter(_file, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   *****************************************************************
   * 終了処理を行います。
   *****************************************************************
   */
  public synchronized void term() {

    try {
      if (_fw != null)
	_fw.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Cleared even when close fails, so later putLog calls return at once.
    _fw = null;
  }
}

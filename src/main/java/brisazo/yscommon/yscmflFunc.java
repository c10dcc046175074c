/*
 * Utility methods that order File arrays by name and remove files and directories. The two sort
 * methods reorder an array in place. Only entries of one kind (directories or regular files) are
 * put in case-insensitive name order, and entries of the other kind keep their positions.
 * deleteFile removes a file and then, through deleteDir, its parent directory if that is left
 * empty. deleteAllDir removes a whole tree recursively. The delete methods catch failures rather
 * than throwing them.
 */
package brisazo.yscommon;

import java.io.File;

/**
 *******************************************************************
 * ディレクトリ及び、ファイル削除等のユーティリティクラス
 *******************************************************************
 */
public class yscmflFunc {

  /**
   *****************************************************************
   * 指定されたファイルリストをディレクトリ分別して、名称順に整列します。
   *
   * @param dirs   ディレクトリ情報配列
   *****************************************************************
   */
  public void sortDirs(File[] dirs) {

    File save;
    int size = dirs.length;
    String stri, strj;

    // Exchange sort: each directory at i is swapped with any later directory whose lowercased name
    // sorts before it. Example: B, a, C becomes a, B, C during i=0, because "b" > "a" swaps the
    // first two and "a" < "c" leaves C in place.
    for (int i=0; i<size-1; i++) {
      if (! dirs[i].isDirectory())
	continue;
      stri = dirs[i].getName().toLowerCase();
      for (int j=i+1; j<size; j++) {
	if (! dirs[j].isDirectory())
	  continue;
	strj = dirs[j].getName().toLowerCase();
	if (stri.compareTo(strj) > 0) {
	  save = dirs[i];
	  dirs[i] = dirs[j];
	  dirs[j] = save;
	  // stri follows the new occupant of i, so the rest of this pass compares against the name now
	  // at i, not the one moved to j.
	  stri = strj;
	}
      }
    }
  }
  /**
   *****************************************************************
   * 指定されたファイルリストをファイル分別して、名称順に整列します。
   *
   * @param files   ファイル情報配列
   *****************************************************************
   */
  public void sortFiles(File[] files) {

    File save;
    int size = files.length;
    String stri, strj;

    // Same exchange sort as sortDirs, but only regular files take part; directories and other
    // entries stay where they are.
    for (int i=0; i<size-1; i++) {
      if (! files[i].isFile())
	continue;
      stri = files[i].getName().toLowerCase();
      for (int j=i+1; j<size; j++) {
	if (! files[j].isFile())
	  continue;
	strj = files[j].getName().toLowerCase();
	if (stri.compareTo(strj) > 0) {
	  save = files[i];
	  files[i] = files[j];
	  files[j] = save;
	  stri = strj;
	}
      }
    }
  }
  /**
   *****************************************************************
   * ファイル及び、ファイル所有ディレクトリを強制的に削除します。
   *
   * @param filename ファイル名(絶対パス)
   * @return 処理結果(0:Success,-9:Error)
   *****************************************************************
   */
  public int deleteFile(String filename) {

    int retcode = 0;
    String dirname = null;
    int index;

    try {
      File file = new File(filename);
      // A file that was not removed gives -9.
      if (! file.delete())
	retcode = -9;
      // The parent is the text before the last separator, so for "/a/b/c.txt" deleteDir("/a/b")
      // runs even when the file delete failed. A name with no separator, or with only one at
      // position 0, skips this step.
      index = filename.lastIndexOf(File.separator);
      if (index > 0) {
	dirname = filename.substring(0,index);
	// deleteDir reports nothing, so the return code reflects only the file delete.
	deleteDir(dirname);
      }
    } catch (Exception e) {
      retcode = -9;
    }
    return retcode;
  }
  /**
   *****************************************************************
   * ファイルを強制的に削除します。
   *
   * @param filename ファイル名(絶対パス)
   * @return 処理結果(0:Success,-9:Error)
   *****************************************************************
   */
  public  int deleteFileOnly(String filename) {

    int retcode = 0;

    try {
      File file = new File(filename);
      if (! file.delete())
	retcode = -9;
    } catch (Exception e) {
      retcode = -9;
    }
    return retcode;
  }
  /**
   *****************************************************************
   * 指定ディレクトリ及びそこに含まれる全てのファイルを削除します。
   *
   * @param dirname ディレクトリ名(例外処理は行いません。）
   *****************************************************************
   */
  public void deleteAllDir(String dirname) {

    try {
      File dir = new File(dirname);
      // list() gives null for a missing path or a non-directory, and names.length then throws; the
      // catch prints the trace and nothing is deleted.
      String[] names = dir.list();
      int size = names.length;
      File file;
      String name;

      for (int i=0; i<size; i++) {
	name = dirname + File.separator + names[i];
	file = new File(name);
	if (file.isDirectory())
	  deleteAllDir(name);
	else
	  file.delete();
      }
      // The directory is removed only after its contents, because File.delete fails on a non-empty
      // directory. If any child delete failed, this delete fails too, without notice.
      dir.delete();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   *****************************************************************
   * 指定ディレクトリのファイルが一つもない場合にディレクトリを削除します。
   *
   * @param dirname ディレクトリ名(例外処理は行いません。）
   *****************************************************************
   */
  public void deleteDir(String dirname) {

    try {
      File dir = new File(dirname);
      // listFiles() is null when the path is not a readable directory; the resulting exception is
      // swallowed and the path is left alone.
      File [] files = dir.listFiles();
      int size = files.length;

      if (size == 0)
	  dir.delete();
	
    } catch (Exception e) {
    }
  }
}

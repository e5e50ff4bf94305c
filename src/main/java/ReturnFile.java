import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ReturnFile {
  // Return file names
  private static final String mReturnFileName = "RunXDO_ret.txt";
  private static final String mReturnFileNameE = "RunXDO_ret_e.txt";
  // Current directory path
  private String mCurrentDirPath = "";
  // Return file
  public File mReturnFile = null;

  
  
  /**
   * Constructor
   */
  public ReturnFile(String path) {
    mCurrentDirPath = path;
  }

  /**
   * Deletes the return file.
   * @return false if an existing file could not be deleted
   */
  public boolean deleteReturnFile() {
    // Only the result file is deleted; the start marker RunXDO_ret_e.txt is overwritten instead. A
    // missing file counts as success.
    File retFile = new File(getReturnFilePath(mReturnFileName));
    if (retFile.exists()) {
      if (!retFile.delete()) {
        return false;
      }
    }
    return true;
  }
  private String getReturnFilePath(String pFile) {
    return getTmpDirName() + pFile;
  }

  private String getTmpDirName() {
    // Must match RTF2PDF's tmp directory, because both write into <dir>/tmp/.
    return mCurrentDirPath + "/tmp/";
  }

  private boolean createDirs() {
    boolean ret = true;
    File tmpDir = new File(getTmpDirName());
    if (!tmpDir.exists()) {
      if (!tmpDir.mkdir()) {
        ret = false;
      }
    }
    return ret;
  }
  
  /**
   * Creates the start return file.
   */
  public void createStartReturnFile() {
    // The start marker always reads "0"; the outcome is recorded only by createResultReturnFile().
    createFile(mReturnFileNameE, true);
  }
  /**
   * Creates the result return file.
   * @param pRet true: success
   */
  public void createResultReturnFile(boolean pRet) {
    createFile(mReturnFileName, pRet);
  }
  /**
   * Writes a return file.
   * @param pFile file name
   * @param pRet true: success
   */
  private void createFile(String pFile, boolean pRet) {
    // Makes sure the tmp directory exists, because this may run before RTF2PDF creates it. Any
    // existing file is overwritten.
    createDirs();
    File retFile = new File(getReturnFilePath(pFile));
    try {
      PrintWriter retPw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(retFile), "UTF-8"), true);
      if (pRet) {
        retPw.println("0");   // success
      } else {
        retPw.println("1");   // failure
      }
      retPw.close();
    } catch (IOException e) {
      e.printStackTrace(System.err);
    }
  }
}

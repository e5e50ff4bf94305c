import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Logger for Oracle XDO runs
 */
public class TBLogger {

  // Current directory path
  private String mCurrentDirPath = "";
  // log file
  public File mLogFile = null;



  /**
   * Log output destination
   */
  private PrintWriter mSystemLog = new PrintWriter(System.out);
  //===============================================================================
  public TBLogger(String path) {
    mCurrentDirPath = path;
    deleteLogs();
  }
  
  /**
   * Returns the log file name.
   * @return
   */
  public String getLogFileName() {
    return getLogDirName() + "/rtf2pdf.log";
  }
  
  public String getLogDirName() {
    // Must match RTF2PDF's log directory; xdolog.log is written into it as well.
    return mCurrentDirPath + "/log";
  }
  
  private boolean createDirs() {
    boolean ret = true;
    // Make directories
    File logDir = new File(getLogDirName());
    if (!logDir.exists()) {
      if (!logDir.mkdir()) {
        ret = false;
        System.out.println("Log Dir creations failed");
      }
    }
    return ret;
  }
    
  /**
   * Opens the log file.
   */
  public void setLogs() {
    // make dir
    createDirs();

    File logFile = new File(getLogFileName());
    try {
      // If opening the file fails, mSystemLog stays on System.out and logging continues there.
      mSystemLog = 
        new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"), true);
    } catch (IOException e) {
      e.printStackTrace(System.err);
    }
  }
  /**
   * Writes a char string.
   * @param str:char string
   */
  public void println(String str) {
    mSystemLog.println(str);
  }
  /**
   * Writes an object.
   * @param obj
   */
  public void println(Object obj) {
    mSystemLog.println(obj);
  }

  public void closeLogs() {
    // Closes whatever writer is current, which is System.out if setLogs() was never called or
    // failed.
    mSystemLog.close(); 
  }
  
  /**
   * Deletes the log file.
   */
  private void deleteLogs() {
    File logFile = new File(getLogFileName());
    if (logFile.exists()) {
      // A failed delete is ignored; the FileOutputStream in setLogs() truncates the file anyway.
      logFile.delete();
    }
  }

  public PrintWriter getLogWriter() {
     return mSystemLog;
  }
}

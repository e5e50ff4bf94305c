package oracle.apps.xdo.common.log;

/**
 * Stand-in for the rendering library's log front, written for RTF2PDF (see README): the
 * stand-in's processors send a line here for what they read and what they wrote.
 */
public class Logger {
  // current log, null until setLog
  private static XDOLogImpl mLog = null;

  /**
   * Sets the log that the processors write to.
   * @param pLog log
   */
  public static void setLog(XDOLogImpl pLog) {
    mLog = pLog;
  }

  /**
   * Writes a line to the current log, if one is set.
   * @param pMessage line
   */
  public static void log(String pMessage) {
    if (mLog != null) {
      mLog.log(pMessage);
    }
  }
}

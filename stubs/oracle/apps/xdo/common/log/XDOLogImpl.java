package oracle.apps.xdo.common.log;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Stand-in for the rendering library's log, written for RTF2PDF (see README): writes each line
 * to its destination and flushes it, because RTF2PDF never closes the destination.
 */
public class XDOLogImpl {
  private PrintWriter mWriter = null;

  /**
   * Sets where the lines go.
   * @param pWriter destination
   */
  public void setDestination(Writer pWriter) {
    mWriter = new PrintWriter(pWriter, true);
  }

  /**
   * Writes and flushes a line.
   * @param pMessage line
   */
  public void log(String pMessage) {
    if (mWriter != null) {
      mWriter.println(pMessage);
    }
  }
}

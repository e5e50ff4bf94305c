package oracle.apps.xdo.template.fo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.apps.xdo.common.log.Logger;

/**
 * Stand-in for the rendering library's FO utility, written for RTF2PDF (see README): applies a
 * stylesheet to the data with the JDK's XSLT and gives the XSL-FO.
 */
public class FOUtility {
  private String mXml = null;
  private String mXsl = null;

  /**
   * @param pXml data file path
   */
  public void setXml(String pXml) {
    mXml = pXml;
  }

  /**
   * @param pXsl stylesheet file path
   */
  public void setXsl(String pXsl) {
    mXsl = pXsl;
  }

  /**
   * Applies the stylesheet to the data.
   * @return the XSL-FO
   * @throws Exception when either file can't be read or the transform fails
   */
  public InputStream createFO() throws Exception {
    ByteArrayOutputStream fo = new ByteArrayOutputStream();
    TransformerFactory.newInstance().newTransformer(new StreamSource(new File(mXsl)))
        .transform(new StreamSource(new File(mXml)), new StreamResult(fo));
    Logger.log("FOUtility: " + mXsl + " applied to " + mXml);
    return new ByteArrayInputStream(fo.toByteArray());
  }
}

/*
 * Command-line driver that turns a template and an XML data file into one of several output
 * formats with the Oracle XDO processors. main reads positional arguments or falls back to
 * defaults, derives every working path under the chosen base directory, publishes the font
 * directory and picks a config file, then prepares logging through TBLogger and start and result
 * markers through ReturnFile. runXDO dispatches on mOutType to one of the run methods, which read
 * the File fields set by main and report success as a boolean. On success the output file is
 * opened through cmd.exe, and the outcome is written to the return file in both branches.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.log.XDOLogImpl;
import oracle.apps.xdo.template.FOProcessor;
import oracle.apps.xdo.template.FormProcessor;
import oracle.apps.xdo.template.RTFProcessor;
import oracle.apps.xdo.template.fo.util.FOUtility;

/**
 * All state lives in public instance fields filled in by main before any run method is called; the
 * run methods assume mInTemplateFile, mOutFile, mXDOConfFile and mLg are already set.
 */
public class RTF2PDF {
  public static final String mInRtfFileName = "new_template.rtf";
  public static final String mTmpXSLFileName = "tmp.xsl";
  public static final String mInDataFileName = "data.xml";
  public static final String mOutPdfFileName = "out.pdf";
  public static final String mOutHtmlFileName = "out.htm";
  /**
   * mOutXSLStyleSheetFileName, mOutFOFileName and mOutXliffFileName all resolve to out.xml, so
   * those output types share a name unless mFileNameUnique adds a prefix.
   */
  public static final String mOutXSLStyleSheetFileName = "out.xml";
  public static final String mOutFOFileName = "out.xml";
  public static final String mOutExcelFileName = "out.xls";
  public static final String mOutRtfFileName = "out.rtf";
  public static final String mOutXliffFileName = "out.xml";
  public static final String mOutPptFileName = "out.ppt";
  public static final String mXDOConfigFileName = "xdo.cfg";
  public static final String mXDOConfigFileName2 = "xdoconfig.xml";

  public String mCurrentDirPath = "";
  /**
   * Output type codes: main maps the fourth argument onto one of them, and main and runXDO
   * dispatch on them. They are internal selectors, separate from the byte values handed to
   * FOProcessor.setOutputFormat.
   */
  private static final byte OUT_TYPE_PDF = 0;
  private static final byte OUT_TYPE_HTML = 1;
  private static final byte OUT_TYPE_XSL = 2;
  private static final byte OUT_TYPE_FO = 3;
  private static final byte OUT_TYPE_EXCEL = 4;
  private static final byte OUT_TYPE_RTF = 5;
  private static final byte OUT_TYPE_XLIFF = 6;
  private static final byte OUT_TYPE_PDFFORM = 7;
  private static final byte OUT_TYPE_PDF_WITH_XLIFF = 8;
  private static final byte OUT_TYPE_PPT = 9;
  private static final byte OUT_TYPE_MHTML = 10;

  // Folder names
  private static String mLogDir = "/log/";
  /**
   * Folder names are appended directly to mCurrentDirPath or mInstallationDirPath, so C:\work plus
   * /tmp/ gives C:\work/tmp/.
   */
  private static String mTmpDir = "/tmp/";
  private static String mFontDir = "\\fonts";
  private static String mConfDir = "/config/";
  // Data Members
  public File mMasterTemplateFile = null;
  public File mInTemplateFile = null;
  public File mTmpXSLFile = null;
  public File mInDataFile = null;
  public File mOutFile = null;
  /**
   * When true, main prefixes the output name with a random number and the current time so repeated
   * runs normally get distinct files.
   */
  public boolean mFileNameUnique = true;
  public String mLocale = null;
  public String mFontDirPath = null;
  public File mInXLIFFFile = null;
  public File mLogFile = null;
  public File mErrLogFile = null;
  /**
   * Defaults to PDF, which is also what remains when the fourth argument matches none of the known
   * names.
   */
  public byte mOutType = OUT_TYPE_PDF;
  // temp RTF File
  public static final String mTmpRTFFileName = "tmp.rtf";
  public File mTmpRTFFile = null;
  public File mXDOConfFile = null;
  /**
   * Created in main; runCmd, copyFiles and the run methods write to mLg, so they must not be
   * called before main sets it.
   */
  private TBLogger mLg;
  protected ReturnFile mRf;
  public String mInstallationDirPath = "";


  /**
   * Main routine
   * @param args
   * @throws FileNotFoundException
   */
  public static void main(String[] args) throws FileNotFoundException {
    RTF2PDF r2p = new RTF2PDF();
    // Setting Parameters
    //=======================================================================================
    // 0          1          2    3       4       5      6           7            8          9
    // rtffile    datafile   dir  outtype uniquef locale inxlifffile outxlifffile installdir mastertemplate
    // (fullpath) (fullpath)      PDF     TRUE    en-US
    //                            HTML    FALSE
    //                            XSL
    //                            FO
    //                            EXCEL
    //                            RTF
    //                            XLIFF
    //                            PDFFORM
    //                            PDFWITHXLIFF
    //                            PPT
    //                            MHTML
    //=======================================================================================
    if (args.length < 8) {
      // Defaults when not enough arguments are given
      r2p.mCurrentDirPath = System.getProperty("user.dir");
      // Fallback layout: the working directory is cut at its last backslash to get its parent, so
      // C:\work\bin gives C:\work, where new_template.rtf and data.xml are then looked up.
      int i = r2p.mCurrentDirPath.lastIndexOf("\\");
      r2p.mCurrentDirPath = r2p.mCurrentDirPath.substring(0, i);
      r2p.mInTemplateFile = new File(r2p.mCurrentDirPath, mInRtfFileName);
      r2p.mInDataFile = new File(r2p.mCurrentDirPath, mInDataFileName);
      r2p.mOutType = OUT_TYPE_PDF;
      r2p.mLocale = "en-US";    // default to en-US
    } else {
      // Get Parameters
      r2p.mInTemplateFile = new File(args[0]);
      r2p.mInDataFile = new File(args[1]);
      r2p.mCurrentDirPath = args[2];
      // Names are compared case-insensitively; an unrecognised name leaves the PDF default in
      // place.
      if (args[3].equalsIgnoreCase("HTML")) {
        r2p.mOutType = OUT_TYPE_HTML;  // HTML
      } else if (args[3].equalsIgnoreCase("PDF")) {
        r2p.mOutType = OUT_TYPE_PDF;  // PDF(default)
      } else if (args[3].equalsIgnoreCase("XSL")) {
        r2p.mOutType = OUT_TYPE_XSL; // XSL
      } else if (args[3].equalsIgnoreCase("FO")) {
        r2p.mOutType = OUT_TYPE_FO; // FO
      } else if (args[3].equalsIgnoreCase("EXCEL")) {
        r2p.mOutType = OUT_TYPE_EXCEL; // Excel
      } else if (args[3].equalsIgnoreCase("RTF")) {
        r2p.mOutType = OUT_TYPE_RTF; // RTF
      } else if (args[3].equalsIgnoreCase("XLIFF")) {
        r2p.mOutType = OUT_TYPE_XLIFF; // XLIFF
        // Only the XLIFF type reads args[7] and takes the output path from it; the output path set
        // later in main is skipped for this type.
        r2p.mOutFile = new File(args[7]);
      } else if (args[3].equalsIgnoreCase("PDFFORM")) {
        r2p.mOutType = OUT_TYPE_PDFFORM; // PDF Form
      } else if (args[3].equalsIgnoreCase("PDFWITHXLIFF")) {
        r2p.mOutType = OUT_TYPE_PDF_WITH_XLIFF; // PDFWITHXLIFF
        // Only this type reads args[6], the XLIFF file later handed to FOProcessor.setXLIFF.
        r2p.mInXLIFFFile = new File(args[6]);
      } else if (args[3].equalsIgnoreCase("PPT")) {
        r2p.mOutType = OUT_TYPE_PPT; // PowerPoint
      } else if (args[3].equalsIgnoreCase("MHTML")) {
        r2p.mOutType = OUT_TYPE_MHTML; // MHTML
      }
      // Anything other than FALSE, in any letter case, keeps unique names enabled.
      if (args[4].equalsIgnoreCase("FALSE")) {
        r2p.mFileNameUnique = false;  // FileNameUnique
      }
      r2p.mLocale = args[5]; // Locale
      // args[8] and args[9] are optional; without args[8] the installation path stays empty and
      // the font and config paths below start directly with their folder names.
      if (args.length > 8) {
        r2p.mInstallationDirPath = args[8]; // InstallationDir
      }
      if (args.length > 9) {
        r2p.mMasterTemplateFile = new File(args[9]); // MasterTemplate
      }
    }
    // Setting Other File names
    //=======================================================================================
    r2p.mTmpXSLFile =
        new File(r2p.mCurrentDirPath + mTmpDir, mTmpXSLFileName);
    // Destination for the copy of the input template made once the directories exist.
    r2p.mTmpRTFFile =
        new File(r2p.mCurrentDirPath + mTmpDir + mTmpRTFFileName);
    String tmpFileName;
    // Chooses the base output file name for the type; PDF, PDF_WITH_XLIFF and any other value
    // share out.pdf.
    switch (r2p.mOutType) {
    case OUT_TYPE_RTF:
      tmpFileName = mOutRtfFileName;
      break;
    case OUT_TYPE_XLIFF:
      tmpFileName = mOutXliffFileName;
      break;
    case OUT_TYPE_HTML:
      tmpFileName = mOutHtmlFileName;
      break;
    case OUT_TYPE_XSL:
      tmpFileName = mOutXSLStyleSheetFileName;
      break;
    case OUT_TYPE_FO:
      tmpFileName = mOutFOFileName;
      break;
    case OUT_TYPE_EXCEL:
      tmpFileName = mOutExcelFileName;
      break;
    case OUT_TYPE_PPT:
      tmpFileName = mOutPptFileName;
      break;
    case OUT_TYPE_MHTML:
      tmpFileName = mOutExcelFileName;
      break;
    case OUT_TYPE_PDF:
    case OUT_TYPE_PDF_WITH_XLIFF:
      tmpFileName = mOutPdfFileName;
      break;
    default:
      tmpFileName = mOutPdfFileName;
      break;
    }
    if (r2p.mFileNameUnique) {
      // Unique File name
      long timeL = System.currentTimeMillis();
      int ran = (int) (Math.random() * 100);
      // Example: a random value of 42 and a time of 123456789 turn out.pdf into
      // 42123456789out.pdf; the random part is 0 to 99, so it has one or two digits.
      tmpFileName = Integer.toString(ran) + Long.toString(timeL) + tmpFileName;
    }
    // The XLIFF output keeps its caller-supplied path; every other type writes into the tmp folder
    // under the base directory.
    if (r2p.mOutType != OUT_TYPE_XLIFF) {
      r2p.mOutFile = new File(r2p.mCurrentDirPath + mTmpDir, tmpFileName);
    }

    // Font directory and config file
    //=======================================================================================
    r2p.mFontDirPath = r2p.mInstallationDirPath + mFontDir;
    // Set before any XDO processor is created, so the value is already in place when the run
    // methods execute.
    System.setProperty("XDO_FONT_DIR", r2p.mFontDirPath);
    r2p.mXDOConfFile = new File(r2p.mInstallationDirPath + mConfDir, mXDOConfigFileName);
    // xdo.cfg in the config folder is preferred; if it is not a regular file, xdoconfig.xml is
    // tried, and the run methods skip the config entirely when that one is not a file either.
    if (!r2p.mXDOConfFile.isFile()) {
      // fall back to the second config file name
      r2p.mXDOConfFile = new File(r2p.mInstallationDirPath + mConfDir, mXDOConfigFileName2);
    }

    // Constructing the logger deletes the previous rtf2pdf.log; setLogs then creates the log
    // folder if needed and opens a fresh UTF-8 writer, so anything logged before it goes to
    // standard output.
    r2p.mLg = new TBLogger(r2p.mCurrentDirPath);
    r2p.mLg.setLogs();

    // Return File
    r2p.mRf = new ReturnFile(r2p.mCurrentDirPath);
    // Delete Return File
    if (!r2p.mRf.deleteReturnFile()) {
      r2p.mLg.println("Return File delete failed.");
    }
    // Writes RunXDO_ret_e.txt to mark that the run has started; the result file appears only when
    // the run ends.
    r2p.mRf.createStartReturnFile();

    // Output test information
    r2p.mLg.println("ConfFile: " + r2p.mXDOConfFile);
    r2p.mLg.println("Font Dir: " + r2p.mFontDirPath);

    // Make Directories(log directory, temp directory)
    if (r2p.createDirs()) {
      // copyFiles only logs its errors, so the run continues even if tmp.rtf was not written.
      r2p.copyFiles(r2p.mInTemplateFile, r2p.mTmpRTFFile);
    } else {
      r2p.mLg.closeLogs();
      r2p.mRf.createResultReturnFile(false);
      // Exit
      System.exit(1);
    }


    // Routes the XDO library's own logging to log/xdolog.log before any processor runs; this
    // stream is where the FileNotFoundException declared by main can come from.
    File logFile = new File(r2p.mLg.getLogDirName() + "/xdolog.log");
    XDOLogImpl li = new XDOLogImpl();
    li.setDestination(new OutputStreamWriter(new FileOutputStream(logFile)));
    Logger.setLog(li);

    // XDO is run
    if (r2p.runXDO()) {
      r2p.mRf.createResultReturnFile(true);
      // The FOR loop expands %~sa to the short form of the output path, so START receives that
      // short path; runCmd blocks until the command's standard output ends.
      r2p.runCmd("cmd.exe /C FOR %a In (\"" + r2p.mOutFile.getAbsolutePath() + "\") DO START %~sa");
      r2p.mLg.closeLogs();
    } else {
      // ERROR!
      r2p.mLg.closeLogs();
      r2p.mRf.createResultReturnFile(false);
    }
    // Exit
    System.exit(0);
  }

  /**
   * Runs a command and logs its standard output.
   * @param cmd
   */
  public void runCmd(String cmd) {
    try {
      mLg.println("runCmd Start");
      Process process = Runtime.getRuntime().exec(cmd);
      InputStream is = process.getInputStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String line;
      // Reads standard output line by line until the process closes it, logging each line;
      // standard error is not read, only closed afterwards.
      while ((line = br.readLine()) != null) {
        mLg.println(line);
      }
      br.close();
      process.getErrorStream().close();
      process.getOutputStream().close();
    } catch (Exception e) {
      // Any exception, including a failed exec, is written to the log and not rethrown; runCmd
      // always finishes by logging its end marker.
      e.printStackTrace(mLg.getLogWriter());
    }
    mLg.println("runCmd End");
  }

  /**
   * Copies a file.
   * @param in
   * @param out
   */
  private void copyFiles(File in, File out) {
    // Copies in 256-byte chunks, writing only the len bytes each read returned; on any exception
    // the error goes to the log and the method returns normally.
    try {
      FileInputStream input = new FileInputStream(in);
      FileOutputStream output = new FileOutputStream(out);
      byte[] buf = new byte[256];
      int len;
      while ((len = input.read(buf)) != -1) {
        output.write(buf, 0, len);
      }
      output.flush();
      output.close();
      input.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace(mLg.getLogWriter());
    } catch (IOException e) {
      e.printStackTrace(mLg.getLogWriter());
    }
  }

  /**
   * Creates the log and temp directories.
   * @return true if both exist or were created
   */
  private boolean createDirs() {
    // Both folders are attempted even if the first fails; mkdir creates only the last path
    // element, so mCurrentDirPath itself must already exist.
    boolean ret = true;
    File logDir = new File(mCurrentDirPath + mLogDir);
    File tmpDir = new File(mCurrentDirPath + mTmpDir);
    if (!logDir.exists()) {
      if (!logDir.mkdir()) {
        ret = false;
        System.out.println("Log Dir creations failed");
      }
    }
    if (!tmpDir.exists()) {
      if (!tmpDir.mkdir()) {
        ret = false;
        System.out.println("Tmp Dir creations failed");
      }
    }
    return ret;
  }

  /**
   * Runs XDO for the selected output type.
   * @return boolean true: success
   */
  private boolean runXDO() {
    boolean ret = false;
    // Each type maps to exactly one run method; most share runRTFto, which branches on mOutType
    // again for format-specific settings. A value with no case leaves ret false.
    switch (mOutType) {
    case OUT_TYPE_PDF:
      ret = runRTFto();
      break;
    case OUT_TYPE_HTML:
      ret = runRTFto();
      break;
    case OUT_TYPE_XSL:
      ret = runRTFtoXSL();
      break;
    case OUT_TYPE_FO:
      ret = runRTFtoFO();
      break;
    case OUT_TYPE_EXCEL:
      ret = runRTFto();
      break;
    case OUT_TYPE_RTF:
      ret = runRTFto();
      break;
    case OUT_TYPE_XLIFF:
      ret = runRTFtoXliff();
      break;
    case OUT_TYPE_PDFFORM:
      ret = runPDFForm();
      break;
    case OUT_TYPE_PDF_WITH_XLIFF:
      ret = runRTFto();
      break;
    case OUT_TYPE_PPT:
      ret = runRTFto();
      break;
    case OUT_TYPE_MHTML:
      ret = runRTFto();
      break;
    }
    return ret;
  }

  /**
   * Converts the RTF template and generates the output document.
   * @return boolean true: success
   */
  private boolean runRTFto() {
    try {
      // Collects per-format settings passed to FOProcessor.setConfig in the switch below; it stays
      // empty for PDF, RTF and PPT.
      Properties p = new Properties();
      //XDO:
      mLg.println("Run XDO Start");
      // Stage one: RTFProcessor converts the RTF template into the XSL file at mTmpXSLFile; stage
      // two hands that XSL and the data to FOProcessor.
      RTFProcessor rProcessor = new RTFProcessor(mInTemplateFile.getAbsolutePath());

      // The master template is applied only when args[9] named an existing regular file; otherwise
      // it is skipped and no MasterTemplate line is logged.
      if(mMasterTemplateFile != null && mMasterTemplateFile.isFile()) {
        mLg.println("MasterTemplate: " + mMasterTemplateFile.getAbsolutePath());
        rProcessor.setMasterTemplate(mMasterTemplateFile.getAbsolutePath());
      }
      
      rProcessor.setOutput(mTmpXSLFile.getAbsolutePath());
      mLg.println("Template: " + mInTemplateFile.getAbsolutePath());

      // Locale
      if (mLocale != null) {
        rProcessor.setLocale(mLocale);
        mLg.println("RTFProcessor setLocale: " + mLocale);
      }
      // extract XLIFF file
      if (mOutType == OUT_TYPE_PDF_WITH_XLIFF) {
        rProcessor.setExtractXLIFF(true);
        mLg.println("RTFProcessor setExtractXLIFF(true)");
      }
      // config file
      if (mXDOConfFile.isFile()) {
        rProcessor.setConfig(mXDOConfFile.getAbsolutePath());
        mLg.println("RTFProcessor setConfig: " + mXDOConfFile.getAbsolutePath());
      }
      rProcessor.process();
      FOProcessor fProcessor = new FOProcessor();

      // XLIFF file
      if (mOutType == OUT_TYPE_PDF_WITH_XLIFF) {
        fProcessor.setXLIFF(mInXLIFFFile.getAbsolutePath());
        mLg.println("FOProcessor setXLIFF: " + mInXLIFFFile.getAbsolutePath());
      }

      // A missing data file does not fail the run: the <dummy/> document lets the template be
      // rendered with no data.
      if (!mInDataFile.exists()) {
        // No data file: use dummy data
        fProcessor.setData(new StringReader("<dummy/>"));
        mLg.println("FOProcessor setData: dummy data");
      } else {
        fProcessor.setData(mInDataFile.getAbsolutePath());
        mLg.println("FOProcessor setData: " + mInDataFile.getAbsolutePath());
      }

      // Must point at the same file RTFProcessor wrote above; the result goes to mOutFile in the
      // tmp folder or wherever main set it.
      fProcessor.setTemplate(mTmpXSLFile.getAbsolutePath());
      fProcessor.setOutput(mOutFile.getAbsolutePath());

      // Locale
      if (mLocale != null) {
        fProcessor.setLocale(mLocale);
        mLg.println("FOProcessor setLocale: " + mLocale);
      }
      // The byte passed to setOutputFormat differs per type; HTML, MHTML and Excel also get an
      // image folder in tmp referenced through the ./ base URI, and HTML and Excel a CSS folder at
      // the base directory.
      switch (mOutType) {
        case OUT_TYPE_PDF_WITH_XLIFF:
        case OUT_TYPE_PDF:
          fProcessor.setOutputFormat((byte) 1);
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_RTF:
          fProcessor.setOutputFormat((byte) 2);
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_PPT:
          fProcessor.setOutputFormat((byte) 25);
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_HTML:
          fProcessor.setOutputFormat((byte) 3);
          p.put("html-image-dir", mCurrentDirPath + mTmpDir);
          p.put("html-image-base-uri", "./");
          p.put("html-css-dir", mCurrentDirPath);
          p.put("html-css-base-uri", "./");
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_MHTML:
          mLg.println("Output type: MHTML");
          p.put("html-image-dir", mCurrentDirPath + mTmpDir);
          p.put("html-image-base-uri", "./");
          // Only MHTML sets xslt._XDOCHARTTYPE, with the value quoted as an XSLT string literal.
          p.put("xslt._XDOCHARTTYPE", "'image/png'");
          fProcessor.setOutputFormat((byte) 35);
          fProcessor.setConfig(p);
          break;
        case OUT_TYPE_EXCEL:
          fProcessor.setOutputFormat((byte) 4);
          p.put("html-image-dir", mCurrentDirPath + mTmpDir);
          p.put("html-image-base-uri", "./");
          p.put("html-css-dir", mCurrentDirPath);
          p.put("html-css-base-uri", "./");
          fProcessor.setConfig(p);
          break;
        default:
          fProcessor.setOutputFormat((byte) 1);
          fProcessor.setConfig(p);
      }
      // config file
      if (mXDOConfFile.isFile()) {
        fProcessor.setConfig(mXDOConfFile.getAbsolutePath());
        mLg.println("FOProcessor setConfig: " + mXDOConfFile.getAbsolutePath());
      }
      // Any exception from either stage lands in the catch, is logged and turns into a false
      // result.
      fProcessor.generate();
      mLg.println("Run XDO end");
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
    return true;
  }

  /**
   * Extracts an XLIFF file from the RTF template.
   * @return boolean true: success
   */
  private boolean runRTFtoXliff() {
    try {
      // XDO:
      mLg.println("Run XDO Start");
      // The RTF stage still needs a template output, so it goes to tmp/out.fo while the XLIFF
      // extracted from the template is written to mOutFile.
      File foFile = new File(mCurrentDirPath + mTmpDir, "out.fo");
      RTFProcessor rProcessor = new RTFProcessor(mInTemplateFile.getAbsolutePath());
      rProcessor.setXLIFFOutput(mOutFile.getAbsolutePath());
      rProcessor.setOutput(foFile.getAbsolutePath());

      // Locale
      if (mLocale != null) {
        rProcessor.setLocale(mLocale);
      }

      // config file
      if (mXDOConfFile.isFile()) {
        rProcessor.setConfig(mXDOConfFile.getAbsolutePath());
      }
      rProcessor.process();
      mLg.println("Run XDO end");
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
    return true;
  }

  /**
   * Converts the RTF template to an XSL stylesheet.
   * @return boolean true: success
   */
  private boolean runRTFtoXSL() {
    try {
      // XDO:
      mLg.println("Run XDO Start");
      RTFProcessor rProcessor = new RTFProcessor(mInTemplateFile.getAbsolutePath());
      // Unlike runRTFto, the generated XSL is the final output and goes straight to mOutFile; no
      // data file is read.
      rProcessor.setOutput(mOutFile.getAbsolutePath());

      // Locale
      if (mLocale != null) {
        rProcessor.setLocale(mLocale);
      }

      // config file
      if (mXDOConfFile.isFile()) {
        rProcessor.setConfig(mXDOConfFile.getAbsolutePath());
      }
      rProcessor.process();
      mLg.println("Run XDO end");
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
    return true;
  }

  /**
   * FO
   * @return boolean true: success
   */
  private boolean runRTFtoFO() {
    try {
      // XDO:
      mLg.println("Run XDO Start");
      RTFProcessor rProcessor = new RTFProcessor(mInTemplateFile.getAbsolutePath());
      // The XSL lands in tmp/tmp.xsl, then FOUtility applies it to the data XML and the resulting
      // FO stream is copied to mOutFile in 256-byte chunks.
      rProcessor.setOutput(mTmpXSLFile.getAbsolutePath());

      // Locale
      if (mLocale != null) {
        rProcessor.setLocale(mLocale);
      }

      // config file
      if (mXDOConfFile.isFile()) {
        rProcessor.setConfig(mXDOConfFile.getAbsolutePath());
      }
      rProcessor.process();
      FOUtility foUtil = new FOUtility();
      // There is no dummy-data fallback here; the data path is passed as given.
      foUtil.setXml(mInDataFile.getAbsolutePath());
      foUtil.setXsl(mTmpXSLFile.getAbsolutePath());
      InputStream foIs = foUtil.createFO();
      FileOutputStream output = new FileOutputStream(mOutFile);
      byte[] buf = new byte[256];
      int len;
      while ((len = foIs.read(buf)) != -1) {
        output.write(buf, 0, len);
      }
      output.flush();
      output.close();
      foIs.close();
      mLg.println("Run XDO end");
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
    return true;
  }

  /**
   * PDF Form
   * @return boolean true: success
   */
  private boolean runPDFForm() {
    try {
      // XDO:
      mLg.println("Run XDO Start");
      // No RTF conversion happens on this path: the input template is handed straight to
      // FormProcessor together with the data file, and the result is written to mOutFile.
      FormProcessor fProcessor = new FormProcessor();
      fProcessor.setTemplate(mInTemplateFile.getAbsolutePath());
      fProcessor.setData(mInDataFile.getAbsolutePath());
      fProcessor.setOutput(mOutFile.getAbsolutePath());

      // config file
      if (mXDOConfFile.isFile()) {
        fProcessor.setConfig(mXDOConfFile.getAbsolutePath());
      }
      // Locale
      if (mLocale != null) {
        fProcessor.setLocale(mLocale);
      }
      fProcessor.process();
      mLg.println("Run XDO end");
    } catch (Exception e) {
      e.printStackTrace(mLg.getLogWriter());
      return false;
    }
    return true;
  }

}

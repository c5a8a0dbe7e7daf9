package reports;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

import reports.keys.General;

public class Main2
{

  static Logger log = Logger.getLogger(Main2.class);

  public static void main(String[] args)
  {
    try
    {
      log.debug("Starting main...");
      // get props from command line
      Map props = ReportProperties.getProperties(args);

      // attempt to load file-based properties.
      if (props.containsKey("loadProperties"))
      {
        String file = (String) props.get("loadProperties");
        // File properties are merged last, so they override command-line values with the same key.
        props.putAll(ReportProperties.getProperties(new File(file)));
      }


      // get the working directory
      String directory = System.getProperty("user.dir");
      if (ReportProperties.checkKey(props, "directory"))
        directory = (String) props.get("directory");
      // A trailing separator is needed because report file names are appended directly to the
      // directory.
      if (!directory.endsWith(File.separator))
        directory += File.separator;
      log.debug("Working directory: " + directory);


      // configure report
      ReportMaker maker = ReportMaker.configureReport(props);


      // check if we should load the data from a dump.
      if (ReportProperties.checkKey(props, "load"))
      {
        String file = (String) props.get("load");
        DataDump.load(maker, file);
        log.debug("Loading data from file: " + file);
        maker.setOutputColumns();

        // rows whose first or last name contains 'TEST' are test data and are removed from the report.
        Constraint testCase = new MultiConstraint(
                new StringConstraint(General.FIRST_NAME, "TEST", StringConstraint.CONTAINS_IGNORE_CASE, ""),
                new StringConstraint(General.LAST_NAME, "TEST", StringConstraint.CONTAINS_IGNORE_CASE, ""),
                "First or last name contains 'test', ignoring case", MultiConstraint.OR);
        maker.removeRows(testCase);
      }

      // print the report.
      String filename;
      // A null file name means no report was written, so nothing is opened.
      if ((filename = maker.generateReport(directory)) != null)
        Utils.openPDF(directory + filename);
    }
    catch (Throwable th)
    {
      // Catching Throwable logs any failure, including errors, and lets main return normally.
      log.error("An error occurred during generation: ", th);
    }
  }
}

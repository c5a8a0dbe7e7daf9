package reports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/** Runs the program as a user does, in its own JVM and working directory, and reads what it wrote. */
public class TestSupport {
    /**
     * Absolute, because the child process runs with a temporary folder as its working directory,
     * where a relative path would not resolve.
     */
    public static final File SAMPLE = new File("examples/sample.tab").getAbsoluteFile();

    /** Runs the main class with the arguments in dir; returns what it printed. */
    public static String run(File dir, String mainClass, String... args) throws Exception {
        List cmd = new ArrayList();
        // Uses the java of the JVM running the tests, with the same class path, so the child sees
        // reports.Main2 and the same libraries.
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Lets AWT-based drawing run without a display.
        cmd.add("-Djava.awt.headless=true");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        // Stderr is merged into stdout. That leaves one stream to drain, and error output ends up
        // in the returned text.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // Closing stdin makes any read of input in the child see end of stream instead of waiting.
        p.getOutputStream().close();
        InputStream in = p.getInputStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The output is drained before waiting, because a child blocked on a full pipe would never
        // exit. The read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        p.waitFor(5, TimeUnit.MINUTES);
        return out.toString("UTF-8");
    }

    /** Runs reports.Main2 with directory=dir and the arguments, in dir. */
    public static String main2(File dir, String... args) throws Exception {
        List all = new ArrayList(Arrays.asList(args));
        // directory= goes last, after the caller's arguments.
        all.add("directory=" + dir.getPath());
        return run(dir, "reports.Main2", (String[]) all.toArray(new String[0]));
    }

    /** Runs reports.Main in dir with -load load -directory dir and the words; returns what it printed. */
    public static String main(File dir, File load, String... words) throws Exception {
        // Main takes flag and value as separate words, unlike Main2's key=value arguments.
        List all = new ArrayList(Arrays.asList(new String[] {"-load", load.getPath(), "-directory", dir.getPath()}));
        all.addAll(Arrays.asList(words));
        return run(dir, "reports.Main", (String[]) all.toArray(new String[0]));
    }

    /** Runs Main2 with the report type on the dump (and the other arguments) in dir; the PDF's text, white space squeezed. */
    public static String report(File dir, String type, File load, String... more) throws Exception {
        List all = new ArrayList(Arrays.asList(new String[] {"report_type=" + type, "load=" + load}));
        all.addAll(Arrays.asList(more));
        main2(dir, (String[]) all.toArray(new String[0]));
        // Squeezed, so expected strings can be written with single spaces wherever the PDF layout
        // breaks lines.
        return squeezed(dir, ".pdf");
    }

    /** The one file in dir (searched below it too) whose name ends with the suffix. */
    public static File only(File dir, String suffix) {
        List found = new ArrayList();
        find(dir, suffix, found);
        // Zero or several matches fail and list what was found, so each report run needs a folder
        // of its own.
        if (found.size() != 1) throw new AssertionError("expected one *" + suffix + " in " + dir + ", found " + found);
        return (File) found.get(0);
    }

    private static void find(File dir, String suffix, List found) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing directory or an I/O error, and that case counts as
        // finding nothing.
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) find(files[i], suffix, found);
            else if (files[i].getName().endsWith(suffix)) found.add(files[i]);
        }
    }

    public static String pdfText(File pdf) throws IOException {
        PDDocument doc = PDDocument.load(pdf);
        try {
            return new PDFTextStripper().getText(doc);
        } finally {
            doc.close();
        }
    }

    /** The text of the one PDF written below dir. */
    public static String pdfText(File dir, String suffix) throws IOException {
        return pdfText(only(dir, suffix));
    }

    /** The PDF's text with each run of white space made one space. */
    public static String squeezed(File pdf) throws IOException {
        return pdfText(pdf).replaceAll("\\s+", " ");
    }

    /** The text, white space squeezed, of the one PDF written below dir. */
    public static String squeezed(File dir, String suffix) throws IOException {
        return squeezed(only(dir, suffix));
    }

    /** The workbook as text: "== sheet" lines, then one line a row with its cells joined by "|". */
    public static String xls(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        HSSFWorkbook wb = new HSSFWorkbook(in);
        // The constructor reads the whole stream, so the stream can be closed before the sheets
        // are walked.
        in.close();
        DataFormatter f = new DataFormatter();
        StringBuilder b = new StringBuilder();
        for (int s = 0; s < wb.getNumberOfSheets(); s++) {
            Sheet sheet = wb.getSheetAt(s);
            b.append("== ").append(sheet.getSheetName()).append('\n');
            for (Row row : sheet) {
                // The row and cell iterators visit only cells present in the file, so a cell never
                // written adds no "|" and later cells shift left.
                for (Cell cell : row) b.append(f.formatCellValue(cell)).append('|');
                b.append('\n');
            }
        }
        return b.toString();
    }

    /** Today plus the days (negative: past), as yyyy-MM-dd. */
    public static String day(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years as needed.
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Writes a data dump: each row is "static|dynamic", then key, value, key, value... */
    public static File dump(File file, String[][] rows) throws IOException {
        FileWriter w = new FileWriter(file);
        for (int i = 0; i < rows.length; i++) {
            // Every line starts with the ROWTYPE field and then the row's fields, all
            // tab-separated. The first of the row's fields is "static" or "dynamic".
            w.write("ROWTYPE");
            for (int j = 0; j < rows[i].length; j++) w.write("\t" + rows[i][j]);
            w.write("\n");
        }
        w.close();
        return file;
    }

    /** The dump row with the key-value pairs put in: each replaces the value of its key in the row, or is added at the end. */
    public static String[] row(String[] row, String... pairs) {
        List r = new ArrayList(Arrays.asList(row));
        // Pairs are taken two at a time; a trailing key with no value is dropped.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Index 0 holds the row type, so keys sit at odd indices with their values after them.
            // For {"static", "ID", "3"} and the pair ("ID", "4"), k is 1 and index 2 becomes "4".
            int k = 1;
            while (k < r.size() && !pairs[i].equals(r.get(k))) k += 2;
            // Only the first occurrence of the key is replaced.
            if (k < r.size()) r.set(k + 1, pairs[i + 1]);
            else r.addAll(Arrays.asList(new String[] {pairs[i], pairs[i + 1]}));
        }
        return (String[]) r.toArray(new String[0]);
    }

    /** A static dump row: patient Pat{id} at Site1 (site_id 1), a woman born 1980, group 1, HIV+, with the status;
     *  the key-value pairs replace these or are added (see row). */
    public static String[] patient(String id, String lastName, String status, String... pairs) {
        return row(new String[] {"static", "ID", id, "fn", "Pat" + id, "ln", lastName, "sx", "F", "by", "1980",
            "name", "Site1", "site_id", "1", "tg", "1", "ts", status, "hivp", "t"}, pairs);
    }

    /** A dynamic dump row: an observation of the patient on the date (yyyy-MM-dd), with its key-value pairs. */
    public static String[] obs(String id, String type, String date, String... pairs) {
        return row(new String[] {"dynamic", "ID", id, "oty", type, "edt", date}, pairs);
    }

    /** A dynamic dump row: an observation of the patient the days from today (negative: past). */
    public static String[] obs(String id, String type, int days, String... pairs) {
        return obs(id, type, day(days), pairs);
    }
}

package reports;

import java.io.File;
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

/** Runs the program as a user does, in its own JVM and working directory, and reads what it wrote. */
public class TestSupport {
    public static final File SAMPLE = new File("examples/sample.tab").getAbsoluteFile();

    /** Runs the main class with the arguments in dir; returns what it printed. */
    public static String run(File dir, String mainClass, String... args) throws Exception {
        List cmd = new ArrayList();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-Djava.awt.headless=true");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        p.getOutputStream().close();
        InputStream in = p.getInputStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        p.waitFor(5, TimeUnit.MINUTES);
        return out.toString("UTF-8");
    }

    /** Runs reports.Main2 with directory=dir and the arguments, in dir. */
    public static String main2(File dir, String... args) throws Exception {
        List all = new ArrayList(Arrays.asList(args));
        all.add("directory=" + dir.getPath());
        return run(dir, "reports.Main2", (String[]) all.toArray(new String[0]));
    }

    /** The one file in dir (searched below it too) whose name ends with the suffix. */
    public static File only(File dir, String suffix) {
        List found = new ArrayList();
        find(dir, suffix, found);
        if (found.size() != 1) throw new AssertionError("expected one *" + suffix + " in " + dir + ", found " + found);
        return (File) found.get(0);
    }

    private static void find(File dir, String suffix, List found) {
        File[] files = dir.listFiles();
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

    /** Today plus the days (negative: past), as yyyy-MM-dd. */
    public static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Writes a data dump: each row is "static|dynamic", then key, value, key, value... */
    public static File dump(File file, String[][] rows) throws IOException {
        FileWriter w = new FileWriter(file);
        for (int i = 0; i < rows.length; i++) {
            w.write("ROWTYPE");
            for (int j = 0; j < rows[i].length; j++) w.write("\t" + rows[i][j]);
            w.write("\n");
        }
        w.close();
        return file;
    }
}

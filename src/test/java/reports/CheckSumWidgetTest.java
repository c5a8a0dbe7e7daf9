/*
 * Drives the check-ID widget without a screen. enter finds the widget's text field, types into it,
 * fires its action as Enter would, and captures what the widget prints on standard output. The
 * test then checks a bare number, a right ID, a mistyped ID and a number the widget refuses, all
 * against CheckSum.addChecksum.
 */
package reports;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The CheckSumWidget panel, driven without a screen: type into its text field and press Enter. */
public class CheckSumWidgetTest {
    /**
     * Runs before any widget is built, so AWT works headless and the Swing parts can be made
     * without a display.
     */
    @BeforeClass
    public static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    /** What the widget prints when the text is typed and Enter pressed. */
    private static String enter(CheckSumWidget widget, String typed) {
        // Keeps the last text field among the widget's direct children; if there were none,
        // setText below throws NullPointerException.
        JTextField field = null;
        Component[] children = widget.getComponents();
        for (int i = 0; i < children.length; i++)
            if (children[i] instanceof JTextField) field = (JTextField) children[i];
        // System.out is swapped for a buffer and put back in finally, so output goes to the
        // console again even when the action throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            field.setText(typed);
            // The field's action listeners run on this thread, so all they print is in the buffer
            // before it is restored.
            field.postActionEvent();
        } finally {
            System.setOut(old);
        }
        return out.toString().trim();
    }

    @Test
    public void numberGetsItsIdAndIdsAreChecked() {
        CheckSumWidget widget = new CheckSumWidget();
        String id = CheckSum.addChecksum(4711, 8);
        assertEquals("ID: " + id, enter(widget, " 4711 "));
        assertEquals(id + " true", enter(widget, id));
        // Worked: 00004711 weighs 5*4+6*7+7*1+8*1 = 77, and 77 % 23 = 8; with a last digit of 7
        // the sum is 125, and 125 % 23 = 10, so the old letter no longer fits.
        String mistyped = "00004717" + id.charAt(8);
        assertEquals(mistyped + " false", enter(widget, mistyped));
        assertEquals("Number out of range", enter(widget, "1000000"));
    }
}

/*
 * A small Swing panel with one text field. Pressing Enter in the field runs processAction, which
 * prints to standard output either the typed number with a checksum added or whether the typed ID
 * passes the checksum check, then clears the field. main only wraps one such panel in a frame.
 */
package reports;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CheckSumWidget extends JPanel {
	private JTextField text = null;

	public CheckSumWidget() {
		setLayout(new GridLayout(0, 1));
		add(new JLabel("Type ID:"));

		text = new JTextField("                                  ");
		add(text);
		text.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processAction();
			}
		});
	}

	private void processAction() {
		String input = text.getText();
		if (input == null)
			return;
		input = input.trim();

		Integer intValue = null;
		try {
			intValue = Integer.valueOf(input);
		} catch (Exception ex) {
		}
		if (intValue != null) {
			int v = intValue.intValue();
			// Only 0 through 999999 get a checksum appended. Negative or larger integers print an
			// out-of-range message instead.
			if (v >= 0 && v < 1000000) {
				String id = CheckSum.addChecksum(v, 8);
				System.out.println("ID: " + id);
			} else {
				System.out.println("Number out of range");
			}
		} else {
			// Text that Integer.valueOf cannot parse, including an empty field, reaches this
			// branch. It is passed to CheckSum.check as it is, and the Boolean result is printed
			// next to it.
			Boolean b = CheckSum.check(input, 8);
			System.out.println(input + " " + b);
		}
		System.out.println();
		text.setText("");
		text.repaint();
	}

	private static void miniApp() {
		CheckSum.check("1234x");
		JFrame frame = new JFrame("TRACNet ID Widget");
		JPanel panel = new JPanel();
		panel.add(new CheckSumWidget());
		frame.getContentPane().add(panel);
		frame.pack();
		frame.show();
	}

	public static void main(String[] args) {
		miniApp();
	}
}

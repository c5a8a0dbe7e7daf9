/*
 * Checked exception that carries only a message.
 */
package reports;

public class ReportException extends Exception {
  public ReportException(String message) {
    super(message);
  }
}

/*
 * Holds a type code, abbreviation and description, with a patient-list flag that defaults to true;
 * toString joins type and description with a slash.
 */
package reports;

public class BasicType {
  public String type;
  public String abbr;
  public String description;
  private boolean includePatientLists = true;

  public void setIncludePatientLists(boolean b) {
      includePatientLists = b;
  }

  public boolean includePatientLists() {
      return includePatientLists;
  }

  public BasicType(String type, String abbr, String description) {
      this.type = type;
      this.abbr = abbr;
      this.description = description;
  }

  public String toString() {
    return type + "/" + description;
  }
}

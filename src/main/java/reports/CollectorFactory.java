/*
 * Creates a new Collector each time make is called.
 */
package reports;

public interface CollectorFactory {
  
  public Collector make();
  
}

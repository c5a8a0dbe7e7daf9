package reports;

import java.util.Map;

/**
 * Something that collects data during a ReportMaker pass
 * and produces a summary result.  Collectors are used in CollectorProducers
 * and in ConstraintCollectors
 */
public interface Collector {
    
  /** The nice, human-readable name for this collector, e.g., shows up in the table of contents */
  String getName();
  
  /** Add something to this collector, or ignore it if it fails some sort of constraint */
  void add(Map m);
  
  /** Reset the state of the collector to its start state, show from scratch */  
  void reset();
  
  /** extract a numeric result */
  double getNumericResult();
  
  /** extract an arbitrary result */
  Object getResult();
    
}

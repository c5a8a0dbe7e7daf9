/*
 * Creates ConstraintCollectors that share one Constraint. Each gets agg.copy() rather than the
 * stored function itself.
 */
package reports;

import reports.func.AggregationFunction;

public class ConstraintCollectorFactory implements CollectorFactory {

  private Constraint constraint;
  private AggregationFunction agg;  

  public ConstraintCollectorFactory( Constraint constraint ){
    this( constraint, new reports.func.Counter() );
  }

  public ConstraintCollectorFactory( Constraint constraint, AggregationFunction agg ){
    this.constraint = constraint;
    this.agg = agg;
  }
  
  public Collector make(){
    return new ConstraintCollector( constraint, agg.copy() );
  }
 
}

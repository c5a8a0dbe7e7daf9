/*
 * A Collector that feeds only rows satisfying its Constraint into an AggregationFunction and
 * reports that function's results. It uses reports.func.Counter by default.
 */
package reports;

import java.util.Map;

import reports.func.AggregationFunction;

/**
 * Collect a thing if it satisfies a constraint, aggregating it with the given function.
 */
public class ConstraintCollector implements Collector {
  
  public static int COUNT = 1, SUM = 2, MEAN = 3, MEDIAN = 4;
    
  /**
   * Shared by all instances and incremented in each constructor, giving every collector a distinct
   * number for getLabel, such as "ConColl0" then "ConColl1".
   */
  private static int numConstraintCollectors = 0;
  private int id;
  private Constraint constraint;
  private int count = 0;
  private AggregationFunction agg;  

  public ConstraintCollector( Constraint constraint ){
    this( constraint, new reports.func.Counter() );
  }

  public ConstraintCollector( Constraint constraint, AggregationFunction agg ){
    this.constraint = constraint;
    this.agg = agg;
    // init runs here so a new collector is ready without calling reset. reset calls init again to
    // start over.
    agg.init();
    id = numConstraintCollectors++;
  }
  
  public Constraint getConstraint(){
    return constraint;
  }
  
  public String getName(){
    return constraint.getName();
  }
  
  public AggregationFunction getAgg(){
    return agg;
  }
  
  public String getLabel( ){
    return "ConColl" + id;
  }
  
  public void reset( ){
    agg.init();
  }
  
  public void add( Map m ){
    if( constraint.satisfies( m ) ){
      agg.add( m );
    }
  }

  public double getNumericResult(){
    Double d = agg.getNumericResult();
    // A null aggregate result is reported as 0.
    if( d == null )
      return 0;
    return d.doubleValue();
  }

  public Object getResult(){
    return agg.getResult();
  }


}

/*
 * Holds three alignment ints and two keys registered in General's shared list; the ints sit
 * outside the registry.
 */
package reports.keys;

public class RepDev {

    // alignment
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
	
	public static final String BOLD = General.checkKey("bld");
	public static final String NORMAL = General.checkKey("nml");
		
}

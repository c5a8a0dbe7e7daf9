/*
 * Describes one table column and renders a row's values for it as a PDF Paragraph. A column has a
 * width, a key name and an ordered list of row keys, each with its own format. Callers build it
 * with the constructor and addKey, find the column that holds a key with includesKey, and draw a
 * cell with getValue. The static printAsBlank map is shared by every instance.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.RepDev;

/**
 * The column headings for the table.
 */
public class ColumnSpec {
    
    /**
     * Maps a row key to a List of value strings that getValue prints as empty. The check runs
     * after an empty value has become ".", so listing "." for a key blanks its empty values too.
     */
    public static final Map printAsBlank = new HashMap();
    
    private String keyName;
    private List subkeys = new ArrayList();
    private List formats = new ArrayList();
    private float width;
    
    public ColumnSpec( String key, float width ){
        this.keyName = key;
        this.width = width;
    }
    
    public void addKey( String key ){
        addKey( key, RepDev.NORMAL );
    }
    
    /**
     * subkeys and formats always grow together, so getValue can walk them in step. The
     * one-argument form uses RepDev.NORMAL.
     */
    public void addKey( String key, String format ){
        subkeys.add( key );
        formats.add( format );
    }
    
    public float getWidth( ){
        return width;
    }
    
    public String getKeyName( ){
        return keyName;
    }
    
    /**
     * Matches only keys added through addKey. The keyName given to the constructor does not match
     * unless it was also added.
     */
    public boolean includesKey( String key ){
        if( key == null )
            return false;
        
        if( subkeys == null )
            return key.equals( keyName );
        
        for( Iterator i = subkeys.iterator(); i.hasNext(); ){
            if( key.equals( (String)i.next() ) )
                return true;
        }
        return false;
    }
    
    public Paragraph getValue( Map m, int fontsize ){
        return getValue( m, fontsize, Color.black, null, null );
    }    
    
    public Paragraph getValue( Map m, int fontsize, Color fontColor, String gotoLabel, Color underlineColor ){
        Paragraph p = new Paragraph( );
        Iterator i;
        Iterator j;
        String s;
        String format;
        for( i=subkeys.iterator(), j=formats.iterator(); i.hasNext(); ){
            
            String key = (String)i.next();
            format = (String)j.next();
            // A value that comes out of Utils.hideNull empty is printed as ".". Every key but the
            // last gets a trailing newline, so keys A and B with values "" and "x" give ".\n" then
            // "x".
            s = Utils.hideNull( (String)m.get( key ), true );
            if( "".equals( s ) )
                s = ".";
            List blanks = (List)printAsBlank.get( key );
            if( blanks != null && blanks.contains( s ) )
                s = "";
            if( i.hasNext() ) s = s + "\n";
            
            Font font = null;
            if( RepDev.BOLD.equals( format ) ){
                font = FontFactory.getFont( "TIMES_ROMAN", fontsize, Font.BOLD, fontColor );
            }else{
                font = FontFactory.getFont( "TIMES_ROMAN", fontsize, Font.NORMAL, fontColor );
            }
            Chunk c = new Chunk( s, font );
            // With a goto label, each chunk becomes an underlined link to that local destination.
            // underlineColor is used only in this case.
            if( gotoLabel != null ){
                c.setUnderline( underlineColor, 1f, 0f, -2f, 0f, PdfContentByte.LINE_CAP_ROUND );
                c.setLocalGoto( gotoLabel );
            }
            p.add( c );
        }
        
        return p;
    }
    
}

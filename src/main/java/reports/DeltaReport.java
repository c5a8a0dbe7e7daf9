/*
 * Compares the static rows of two report makers and produces a PDF table of differences.
 * processStatic runs both makers, sorts their rows by ID and walks them together, recording added
 * people, deleted people and per-key changes as Change entries in the shared changes list.
 * addToPdf then orders the change types, with person-level types first, and toTable counts the
 * entries for each type and site. changes and changedKeys are cleared at the start of each
 * processStatic run.
 */
package reports;

import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

/**
	Compare two static rows sets by looking for insertions, deletions, and modifications.
*/

public class DeltaReport extends PdfOption
{
	/**
	 * These strings are the change types and also the row labels of the table.
	 */
	private static final String DELETED_PERSON = "deleted person";
	private static final String ADDED_PERSON = "added person";
	private static final String CHANGE_PERSON = "one or more changes to person's record";
	private static final String ADDED = "added";
	private static final String CHANGED = "changed";
	private static final String DELETED = "deleted";

	/**
	 * maker1 is always the reference; maker2 is the current maker only when addToPdf receives
	 * null.
	 */
	private ReportMaker maker1;
	private ReportMaker maker2;
	private List changes = new ArrayList();
	private List compareKeys;
	private List changedKeys = new ArrayList();

	public DeltaReport( ReportMaker maker1, ReportMaker maker2)
	{
		this.maker1 = maker1;
		this.maker2 = maker2;
	}

	public String getName() { return "Delta Report"; }
	public String getFilename() { return "delta"; }

	/**
		Returns the static rows in current that are absent in reference.
		The equivalence between static rows is whether their ID keys match.
	*/
	private static List getNewStatic( ReportMaker current, ReportMaker reference)
	{
		List newStatic = new ArrayList();
		List rows = current.getStaticRows();
		for ( Iterator rowIt = rows.iterator(); rowIt.hasNext();)
		{
			Map m = (Map) rowIt.next();
			Integer ID = Utils.stringToInt( (String) m.get( General.ID));
			if ( ID == null) continue;
			// The ID is parsed and printed again, so rows with non-numeric IDs are skipped and an
			// ID such as 007 is looked up as 7.
			Integer other = reference.lookupInternalId( ID.toString());
			if ( other == null) newStatic.add( m);
		}
		return newStatic;
	}

	/**
		Returns the next row whose ID is non-null and differs from lastID, or null.
	*/
	private Map advance( Iterator iterator, String lastID)
	{
		// Skips rows with a null ID and rows that repeat lastID, so after sorting, only the first
		// row of each duplicated ID is compared.
		while ( iterator.hasNext())
		{
			Map m = (Map) iterator.next();
			String id = (String) m.get( General.ID);
			if ( id != null && ! id.equals( lastID)) return m;
		}
		return null;
	}

	/**
	 * A missing value and the literal string null both become empty, so they never count as a
	 * change against each other.
	 */
	private String normalize( String s)
	{
		if ( s == null) return "";
		if ( "null".equals( s)) return "";
		return s.trim();
	}

	/**
		Compares key values: if they differ, add a change.
	*/
	private boolean compareStatic( ReportMaker maker, String id, Map cMap, Map rMap, List keys)
	{
		String site = (String) cMap.get( General.SITE);
		boolean different = false;
		for ( Iterator keyIt = keys.iterator(); keyIt.hasNext();)
		{
			String key = (String) keyIt.next();
			if ( key.equals( ReportMaker.INTERNAL_ID_KEY)) continue;
			String cValue = normalize( (String) cMap.get( key));
			String rValue = normalize( (String) rMap.get( key));

			if ( cValue.equals( rValue)) continue;

			Utils.addIf( key, changedKeys);

			String action = DeltaReport.CHANGED;
			// Both values empty cannot happen here because equal values were skipped; for example
			// reference empty and current 350 gives added, plus the attribute name.
			if ( "".equals( rValue)) action = DeltaReport.ADDED;
			else if ( "".equals( cValue)) action = DeltaReport.DELETED;

			Change c = new Change( id, action + " " + maker.getAttributeName( key), site,
				cValue, rValue, true);
			changes.add( c);
			different = true;
		}
		// One person-level entry is added per person with any change, alongside the per-key
		// entries.
		if ( different) changes.add( new Change( id, DeltaReport.CHANGE_PERSON, site,
			null, null, false));
		return different;
	}

	private List getChangeTypes()
	{
		List types = new ArrayList();
		for ( Iterator changeIt = changes.iterator(); changeIt.hasNext();)
		{
			Change c = (Change) changeIt.next();
			Utils.addIf( c.type, types);
		}
		return types;
	}

	private PdfPTable toTable( List types)
	{
		List sites = new ArrayList();
		for ( Iterator changeIt = changes.iterator(); changeIt.hasNext();)
		{
			Change c = (Change) changeIt.next();
			Utils.addIf( c.site, sites);
		}

		// One label column, then one column per site in order of first appearance, then the total.
		int numColumns = 1 + sites.size() + 1; // 1 for the tally
		PdfPTable table = new PdfPTable( numColumns);
		table.setHeaderRows( 1);
		table.setWidthPercentage( 100);
		table.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER);
		table.addCell( "");
		for ( Iterator siteIt = sites.iterator(); siteIt.hasNext();)
		{
			String site = (String) siteIt.next();
			table.addCell( new Paragraph( site, bold));
		}
		table.addCell( new Paragraph( "TOTAL", bold7));

		for ( Iterator typeIt = types.iterator(); typeIt.hasNext();)
		{
			String type = (String) typeIt.next();
			table.addCell( new Paragraph( type, font8));

			int total = 0;
			for ( Iterator sitesIt = sites.iterator(); sitesIt.hasNext();)
			{
				String site = (String) sitesIt.next();
				int count = 0;
				for ( Iterator innerChangeIt = changes.iterator(); innerChangeIt.hasNext();)
				{
					Change c = (Change) innerChangeIt.next();
					if ( ! type.equals( c.type) || ! site.equals( c.site)) continue;
					++count;
				}
				total += count;
				// A zero count prints as a dot so the nonzero cells stand out.
				if ( count == 0) table.addCell( new Paragraph( ".", font12));
				else table.addCell( new Paragraph( "" + count, font12));
			}
			table.addCell( new Paragraph( "" + total, bold));
		}
		return table;
	}

	private void processStatic( ReportMaker current, ReportMaker reference)
	{
		changedKeys.clear();
		// This is a static field, so it switches alerts off for every ReportMaker, not just these
		// two.
		ReportMaker.addAlerts = false;
		current.makeReport();
		reference.makeReport();

		compareKeys = current.getColumns();
		changes.clear();
		// The merge below compares IDs with String.compareTo, so it needs sortMaps to put IDs in
		// that same string order; otherwise matching people would be reported as added and
		// deleted.
		List currentRows = Utils.sortMaps( current.getStaticRows(), General.ID);
		List referenceRows = Utils.sortMaps( reference.getStaticRows(), General.ID);
		Iterator cIt = currentRows.iterator();
		Iterator rIt = referenceRows.iterator();
		Map cMap = advance( cIt, null);

		// in case the compareKeys was not determined by the columns,
		// use the key set implied by cMap
		if ( compareKeys.isEmpty() && cMap != null)
		{
			compareKeys = Utils.toList( cMap.keySet());
		}

		Map rMap = advance( rIt, null);
		int diffCount = 0;
		// Worked trace: current IDs 1 and 3, reference IDs 1 and 2. ID 1 is compared, then 2 sorts
		// before 3 and is reported deleted, and 3 is reported added once the reference side runs
		// out.
		while ( cMap != null || rMap != null)
		{
			String cID = ( cMap == null) ? "" : (String) cMap.get( General.ID);
			String rID = ( rMap == null) ? "" : (String) rMap.get( General.ID);
			String site = null;
			if ( cMap != null) site = (String) cMap.get( General.SITE);
			else if ( rMap != null) site = (String) rMap.get( General.SITE);

			if ( cMap == null)
			{
				changes.add( new Change( rID, DeltaReport.DELETED_PERSON, site, null,
					null, false));
				rMap = advance( rIt, rID);
			}
			else if ( rMap == null)
			{
				changes.add( new Change( cID, DeltaReport.ADDED_PERSON, site, null,
					null, false));
				cMap = advance( cIt, cID);
			}
			else if ( cID.equals( rID))
			{
				boolean diff = compareStatic( current, cID, cMap, rMap, compareKeys);
				if ( diff) ++diffCount;

				cMap = advance( cIt, cID);
				rMap = advance( rIt, rID);
			}
			else if ( cID.compareTo( rID) < 0)
			{
				changes.add( new Change( cID, DeltaReport.ADDED_PERSON, site, null,
					null, false));
				cMap = advance( cIt, cID);
			}
			else if ( rID.compareTo( cID) < 0)
			{
				changes.add( new Change( rID, DeltaReport.DELETED_PERSON, (String) rMap.get( General.SITE), null,
					null, false));
				rMap = advance( rIt, rID);
			}
		}
	}


	public void addToPdf( ReportMaker maker, PdfWriter writer)
	{
		ReportMaker reference = maker1;
		// A null maker falls back to maker2.
		ReportMaker current = (maker == null) ? maker2 : maker;

		processStatic( current, reference);

		// Gives the sort order: added, deleted and changed person first, then for each changed key
		// its added, deleted and changed types.
		String[] head = new String[] { DeltaReport.ADDED_PERSON, DeltaReport.DELETED_PERSON,
			DeltaReport.CHANGE_PERSON };
		List uberTypes = new ArrayList();
		for ( Iterator changedKeyIt = changedKeys.iterator(); changedKeyIt.hasNext();)
		{
			String s = current.getAttributeName( (String) changedKeyIt.next());
			uberTypes.add( DeltaReport.ADDED + " " + s);
			uberTypes.add( DeltaReport.DELETED + " " + s);
			uberTypes.add( DeltaReport.CHANGED + " " + s);
		}
		head = Utils.toStringArray( head, Utils.toStringArray( uberTypes));

		List types = getChangeTypes();
		types = Utils.headTailSort( types, head, null);
		PdfPTable table = toTable( types);

		try
		{
			addCentered( current.getProgramName(), font18);
			addCentered( "Delta between " + current.getDataFilename() + " and "
				+ reference.getDataFilename(), font12);
			addCentered( "Generated " + Utils.getDateString(), font12);
			addCentered( "\n", font12);
			document.add( table);
		}
		catch ( Exception e)
		{
			// Failures while writing are printed and swallowed, so the report may be incomplete
			// without the caller knowing.
			System.out.println( "error writing deleta report " + e);
			e.printStackTrace();
		}
	}
}

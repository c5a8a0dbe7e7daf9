/*
 * Adds a PepfarReport's first overview grid for one site to a PDF document, computed over all of
 * the maker's rows. Any failure prints the site and ends the program; the element counts as one
 * page.
 */
package reports;

import com.lowagie.text.Document;

import java.util.List;

class Table1Col123 implements ReportElement{
 public String getTitle(){
				return "Pepfar table 1, first three columns";
 }
	public void add(PepfarReport pep, ReportMaker maker, com.lowagie.text.Document document, String site){
		try{
			List rows = maker.getRows();
			GridTabulation tab = pep.makeFirstOverview(site);
			tab.compute(rows);
			document.add(tab.toPdfTable(maker));
		}catch (Exception e){
			System.out.println("Error for " + site + " with element: " + getTitle());
			e.printStackTrace();
			System.exit(0);
		}
	}
 public List getNotes(){
	 return null;
 }
 public int getNumPages(String site){
				return 1;
 }
}

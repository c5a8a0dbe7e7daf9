/*
 * Adds a PepfarReport's second overview grid for one site to a PDF document, computed over all of
 * the maker's rows. Any failure prints the element title and ends the program; it counts as one
 * page.
 */
package reports;

import com.lowagie.text.Document;

import java.util.List;

class Table2Col123 implements ReportElement{
 public String getTitle(){
				return "Pepfar table 2, first five columns, except for row 5.";
 }
	public void add(PepfarReport pep, ReportMaker maker, com.lowagie.text.Document document, String site){
		try{
			List rows = maker.getRows();
			GridTabulation tab = pep.makeSecondOverview(site);
			tab.compute(rows);
			document.add(tab.toPdfTable(maker));
		}catch (Exception e){
			System.out.println("Error with element: " + getTitle());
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

/*
 * Holds a text string with an alignment code and a size as public fields.
 */
package reports;

public class TextElement{
    public String text;
    public int allignment;
    public int size;
    public TextElement(String text, int allignment, int size){
	this.text = text;
	this.allignment = allignment;
	this.size = size;
    }
}

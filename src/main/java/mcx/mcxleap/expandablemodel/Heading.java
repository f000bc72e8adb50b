package mcx.mcxleap.expandablemodel;

import java.util.ArrayList;

/**
 * One group of an expandable list: its heading text and its child items.
 */
public class Heading {

    private String headings;
    private ArrayList<Content> items;

    public String getHeadings() {
        return headings;
    }

    public void setHeadings(String headings) {
        this.headings = headings;
    }

    public ArrayList<Content> getItems() {
        return items;
    }

    public void setItems(ArrayList<Content> items) {
        this.items = items;
    }
}

/*
 * Holds one market row. Every value is kept as a String exactly as given, with no checks, and
 * unset fields stay null.
 */
package mcx.mcxleap.market;

/**
 * One spot price row of the market list.
 */
public class MarketModel {

    /**
     * Plain text, so its sign and format are whatever the setter received.
     */
    private String change;
    private String symbol;
    private String location;
    private String enSymbol;
    private String enLocation;
    private String unit;
    private String date;
    /**
     * Nothing here checks that the price is a number, so no numeric parsing or formatting is done.
     */
    private String todayspotprice;

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setEnSymbol(String enSymbol) {
        this.enSymbol = enSymbol;
    }

    public void setEnLocation(String enLocation) {
        this.enLocation = enLocation;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTodayspotprice() {
        return todayspotprice;
    }

    public void setTodayspotprice(String todayspotprice) {
        this.todayspotprice = todayspotprice;
    }
}

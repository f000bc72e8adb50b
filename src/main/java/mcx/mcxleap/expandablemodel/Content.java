/*
 * Holds one child item's values behind plain accessors, with no checks or defaults. Unset String
 * and array fields stay null, and drawableImage stays 0.
 */
package mcx.mcxleap.expandablemodel;

/**
 * One child item of an expandable list: a commodity's texts, links and image, or a row of link
 * titles in data.
 */
public class Content {

    private String tittle;
    private String overview;
    private String url;
    private String url1;
    private String url2;
    private String url3;
    private String factors;
    /**
     * The array reference is stored and returned as is, so changes made through the getter show
     * here too.
     */
    private String[] leafletsAndBrouters;
    /**
     * An int resource value, 0 until set; it can be set here but is not read back by this class.
     */
    private int drawableImage;
    /**
     * Like leafletsAndBrouters, this stores and returns the same array, not a copy.
     */
    private String[] data;

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getUrl3() {
        return url3;
    }

    public void setUrl3(String url3) {
        this.url3 = url3;
    }

    public String getFactors() {
        return factors;
    }

    public void setFactors(String factors) {
        this.factors = factors;
    }

    public String[] getLeafletsAndBrouters() {
        return leafletsAndBrouters;
    }

    public void setLeafletsAndBrouters(String[] leafletsAndBrouters) {
        this.leafletsAndBrouters = leafletsAndBrouters;
    }

    public void setDrawableImage(int drawableImage) {
        this.drawableImage = drawableImage;
    }

    public String[] getData() {
        return data;
    }

    public void setData(String[] data) {
        this.data = data;
    }
}

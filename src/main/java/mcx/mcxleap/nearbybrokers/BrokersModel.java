/*
 * Holds one broker row as plain Strings, stored and returned as given with no checks; unset fields
 * stay null.
 */
package mcx.mcxleap.nearbybrokers;

/**
 * One broker row: name, contact number, email and address.
 */
public class BrokersModel {

    private String name;
    /**
     * Kept as text, so leading zeros or a plus sign survive.
     */
    private String contact;
    private String email;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

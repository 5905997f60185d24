/*
 * Holds a match venue split into street, zip and city, with a name and an html value beside them.
 * Each value is set on its own through the setters.
 */
package de.evvevan.rest.my_tt.dtos;

import java.io.Serializable;

/**
 * All fields are nullable Strings.
 */
public class MyTtMatchLocationDto implements Serializable {
    private String street;
    private String zip;
    private String city;
    private String name;
    /**
     * Set and read independently of the split fields; nothing in this class derives one from the
     * other.
     */
    private String html;

    public String getCity() {
        return city;
    }

    public String getHtml() {
        return html;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // Only street, zip and city are printed; name and html are left out of log text.
        return "MyTtMatchLocationDto{" +
                "street='" + street + '\'' +
                ", zip='" + zip + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}

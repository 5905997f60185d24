/*
 * Holds one club entry bound from JSON by Jackson: a club number, URL, name and a fedNickname
 * value, all strings set through the setters. JSON properties without a matching field are skipped
 * instead of failing the read.
 */
package de.evvevan.rest.my_tt.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyTtClubDto implements Serializable {
    private String clubNr;
    private String url;
    private String name;
    private String fedNickname;

    public String getClubNr() {
        return clubNr;
    }

    public String getFedNickname() {
        return fedNickname;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setClubNr(String clubNr) {
        this.clubNr = clubNr;
    }

    public void setFedNickname(String fedNickname) {
        this.fedNickname = fedNickname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // fedNickname is left out, so logged text shows only the number, URL and name.
        return "MyTtClubDto{" +
                "clubNr='" + clubNr + '\'' +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}

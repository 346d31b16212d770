/*
 * Bean for a country or region entry: int ID, Chinese and English names, abbreviation, flag
 * string, state, city, and two string IDs, FirstID and FatherID. The ID comment marks 0 as
 * domestic, and an int never set also reads 0, so a fresh instance looks domestic. Since ID is an
 * int while FirstID and FatherID are strings, comparing them needs a conversion.
 */
package com.xh.judicature.model.info;

//国籍信息
public class tb_Country_Info {
    //ID 0  -国内
    private int ID;

    private String CountryNameCN;

    private String CountryNameEN;

    private String CountryAbbreviated;

    private String NationalFlag;

    private String State;

    private String City;

    /**
     * FirstID and FatherID are strings that stay null until set, unlike the int ID, which defaults
     * to 0.
     */
    private String FirstID;

    private String FatherID;


    public int getID() {
        return ID;
    }

    public String getCountryNameCN() {
        return CountryNameCN;
    }

    public String getCountryNameEN() {
        return CountryNameEN;
    }

    public String getCountryAbbreviated() {
        return CountryAbbreviated;
    }

    public String getNationalFlag() {
        return NationalFlag;
    }

    public String getState() {
        return State;
    }

    public String getCity() {
        return City;
    }

    public String getFirstID() {
        return FirstID;
    }

    public String getFatherID() {
        return FatherID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setCountryNameCN(String countryNameCN) {
        CountryNameCN = countryNameCN;
    }

    public void setCountryNameEN(String countryNameEN) {
        CountryNameEN = countryNameEN;
    }

    public void setCountryAbbreviated(String countryAbbreviated) {
        CountryAbbreviated = countryAbbreviated;
    }

    public void setNationalFlag(String nationalFlag) {
        NationalFlag = nationalFlag;
    }

    public void setState(String state) {
        State = state;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setFirstID(String firstID) {
        FirstID = firstID;
    }

    public void setFatherID(String fatherID) {
        FatherID = fatherID;
    }
}

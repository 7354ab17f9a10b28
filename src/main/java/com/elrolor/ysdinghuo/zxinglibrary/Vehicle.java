/*
 * Holds the text fields of a vehicle record, including an image carried as a Base64 string, as
 * public fields with no logic.
 */
package com.elrolor.ysdinghuo.zxinglibrary;

public class Vehicle {

    public String address;
    public String DataType;
    public String engineNo;
    public String issueDate;
    public String model;
    public String owner;
    public String plateNo;
    public String registerDate;
    public String result;
    public String useCharacter;
    public String vehicleType;
    public String vin;
    public String base64Img;
}

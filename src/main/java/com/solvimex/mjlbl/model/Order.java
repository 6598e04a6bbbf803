package com.solvimex.mjlbl.model;

/** One placed order as the order history lists it. */
public class Order {
    public String id;
    public String number;
    public String status;
    public String time;
    public String price;
    public String delivery;
    public String service;
}

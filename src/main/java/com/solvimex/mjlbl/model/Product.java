package com.solvimex.mjlbl.model;

/** A lubricant as the product lists read it from the server and hand it to the details screen. */
public class Product {
    public String id;
    public String name;
    public String description;
    public String pdf;
    public String more;
    public String type;
    public String image;
}

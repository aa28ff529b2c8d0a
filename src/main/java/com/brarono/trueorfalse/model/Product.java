/*
 * A store product as a plain value: the constructor sets the id, title, description, price, icon
 * and purchased flag, and only the id can be read back.
 */
package com.brarono.trueorfalse.model;

public class Product {
    private String id;
    private String title;
    private String description;
    private String price;
    private String icon;
    private boolean purchased;

    public Product(String id, String title, String description, String price, String icon, boolean purchased) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.icon = icon;
        this.purchased = purchased;
    }

    public String getId() {
        return id;
    }
}

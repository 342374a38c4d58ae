package com.lorratra.myshoppingadmin.Models;

/**
 * One item row of an order. The image is a file name under URLs.IMAGE_URL, and the price is
 * already formatted.
 */
public class OrdersModel {
    private String image, name, price, qty;

    public OrdersModel(String image, String name, String price, String qty) {
        this.image = image;
        this.name = name;
        this.price = price;
        this.qty = qty;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }
}

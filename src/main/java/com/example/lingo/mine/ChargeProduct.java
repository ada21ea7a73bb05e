/*
 * A package's name, id, prices and origin as public mutable fields; selected is not set by the
 * constructor, so it starts false.
 */
package com.example.lingo.mine;

/** A VIP package on sale. */
public class ChargeProduct {
    public String productName;
    public String productId;
    public String productPrice;
    public String dayPrice;
    public String origin;
    public boolean selected;

    public ChargeProduct(String productName, String productId, String productPrice, String dayPrice, String origin) {
        this.productName = productName;
        this.productId = productId;
        this.productPrice = productPrice;
        this.dayPrice = dayPrice;
        this.origin = origin;
    }
}

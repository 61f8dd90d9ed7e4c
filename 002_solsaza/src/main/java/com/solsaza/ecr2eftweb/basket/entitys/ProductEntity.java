/*
 * JPA entity for one basket line: barcode, quantity, descriptor, category and unit price. The
 * service builds these in memory while a basket is open, saves them when the basket is closed, and
 * the upload sender reads their getters to build the request body. The no-argument constructor
 * lets JPA create loaded rows, and the other constructor fills every field except the id.
 */
package com.solsaza.ecr2eftweb.basket.entitys;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class ProductEntity {

    /**
     * The database identity column assigns this on insert. The class has no getter or setter for
     * it, so only JPA reads or writes it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String barcode;
    private Integer quantity;
    private String productDescriptor;
    private Integer productCategory;
    private Float unitPrice;

    /**
     * The id is left null here, so saving this object inserts a new row.
     */
    public ProductEntity(String barcode, Integer quantity, String productDescriptor, Integer productCategory, Float unitPrice) {
        this.barcode = barcode;
        this.quantity = quantity;
        this.productDescriptor = productDescriptor;
        this.productCategory = productCategory;
        this.unitPrice = unitPrice;
    }

    public ProductEntity() {
    }

    /**
     * Adds to the current quantity, so 2 then increaceQuantity(3) gives 5. A null quantity or a
     * null value throws NullPointerException on unboxing.
     */
    public void increaceQuantity(Integer value) {
        this.quantity+=value;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setProductDescriptor(String productDescriptor) {
        this.productDescriptor = productDescriptor;
    }

    public void setProductCategory(Integer productCategory) {
        this.productCategory = productCategory;
    }

    public void setUnitPrice(Float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getProductDescriptor() {
        return productDescriptor;
    }

    public Integer getProductCategory() {
        return productCategory;
    }

    public Float getUnitPrice() {
        return unitPrice;
    }
}

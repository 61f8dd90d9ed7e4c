/*
 * JPA entity for one transaction keyed by trxnId, holding its date, tid and a one-to-many list of
 * ProductEntity rows. The three scalar values are set only through the constructor; afterwards
 * only the product list can be replaced.
 */
package com.solsaza.ecr2eftweb.basket.entitys;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class TransactionEntity {

    @Id
    private String trxnId;

    private String date;
    private String tid;

    /**
     * Loaded eagerly: the scheduled sender reads the products outside a transaction.
     */
    @OneToMany(fetch = FetchType.EAGER)
    private List<ProductEntity> products;

    public TransactionEntity(String trxnId, String date, String tid) {
        this.trxnId = trxnId;
        this.date = date;
        this.tid = tid;
    }

    /**
     * JPA needs this no-argument constructor to build instances when it loads rows; the fields
     * stay null until the provider fills them.
     */
    public TransactionEntity() {
    }

    public String getTrxnId() {
        return trxnId;
    }

    public String getDate() {
        return date;
    }

    public String getTid() {
        return tid;
    }

    public List<ProductEntity> getProducts() {
        return products;
    }

    public void setProducts(List<ProductEntity> products) {
        this.products = products;
    }
}

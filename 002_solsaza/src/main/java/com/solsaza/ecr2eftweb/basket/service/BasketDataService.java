/*
 * Holds an open basket for each ecrId in memory only, and turns a basket into stored rows when
 * saveRecord is called. addBarcode, removeBarcode, editRecord and clearBasket change the in-memory
 * lists. These methods and the public saveRecord are synchronized on the service, so edits and
 * saves never interleave. Saved transactions are read in pages by the upload sender through
 * getRecords and removed through deleteRecord, and deleteIsTrxnExits lets the void sender drop one
 * that has not been uploaded yet. These four repository methods are not synchronized and do not
 * touch the in-memory map.
 */
package com.solsaza.ecr2eftweb.basket.service;

import com.solsaza.ecr2eftweb.basket.entitys.ProductEntity;
import com.solsaza.ecr2eftweb.basket.entitys.TransactionEntity;
import com.solsaza.ecr2eftweb.basket.repository.ProductEntityRepositry;
import com.solsaza.ecr2eftweb.basket.repository.TransactionEntityRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@Profile("basketFunctional")
public class BasketDataService {

    private static Logger log = LoggerFactory.getLogger(BasketDataService.class);

    @Autowired
    TransactionEntityRepository transactionRepository;
    @Autowired
    ProductEntityRepositry productRepository;

    /**
     * Maps ecrId to its open product list. The ArrayList values are changed only inside
     * synchronized methods. ConcurrentHashMap rejects null keys, so a request with no ecrId makes
     * get and put throw NullPointerException.
     */
    private ConcurrentHashMap<String, List<ProductEntity>> content = new ConcurrentHashMap<>();

    /**
     * Returns the first page of the given size. PageRequest.of throws IllegalArgumentException for
     * a count below 1.
     */
    public List<TransactionEntity> getRecords(int count) {
        Pageable p = PageRequest.of(0, count);
        Page<TransactionEntity> page = transactionRepository.findAll(p);
        return page.getContent();
    }

    public void deleteRecord(TransactionEntity trxnEntity) {
        transactionRepository.delete(trxnEntity);
    }

    public void deleteRecord(Iterable<TransactionEntity> trxnEntitys) {
        transactionRepository.deleteAll(trxnEntitys);
    }

    /**
     * A missing ecrId or an empty basket saves nothing and reports nothing to the caller. A failed
     * save is only logged, and the basket stays in memory, so a later call with the same ecrId can
     * save it again.
     */
    public synchronized void saveRecord(String ecrId, String uniqTrxnId, String tid) {

        if (ecrId == null || ecrId.isEmpty()) {
            log.debug("ecrId not found. The basket will not be save.");
            return;
        }
        List<ProductEntity> productList = content.get(ecrId);
        if (productList == null || productList.size() == 0) {
            return;
        }
        try{
            saveRecord(tid, uniqTrxnId, productList);
            log.debug("Basket save in memory with ecrId={}; uniqTrxnId={}; tid={}; ", new Object[]{ecrId, uniqTrxnId, tid});
            // The basket is removed only after saving succeeds, so it is kept if the save throws.
            content.remove(ecrId);
        }catch(Throwable ex){
            log.error("Throw exception while save Basket with ecrId={}; uniqTrxnId={}; tid={}; ", new Object[]{ecrId, uniqTrxnId, tid});
        }
    }

    /**
     * The products are saved before the transaction that lists them. The transaction time is the
     * current epoch milliseconds as a string.
     */
    private void saveRecord(String tid, String uniqTrxnId, List<ProductEntity> products) {
        productRepository.saveAll(products);
        TransactionEntity transactionEntity = new TransactionEntity(uniqTrxnId,
                new Date().getTime() + "",
                tid);
        transactionEntity.setProducts(products);
        transactionRepository.save(transactionEntity);
    }

    /**
     * Creates the basket on first use. Parsing runs after that, so a missing or non-numeric
     * quantity, category or price throws NumberFormatException and can leave an empty list for the
     * ecrId. Adding barcode X with quantity 2 and then again with 3 gives one line with quantity
     * 5. The descriptor, category and price sent in the second call are ignored.
     */
    public synchronized Integer addBarcode(Map<String, String> entity) {
        String ecrId = entity.get("ecrId");
        if (content.get(ecrId) == null) {
            content.put(ecrId, new ArrayList<>());
        }

        List<ProductEntity> curentProductList = content.get(ecrId);

        String barcode = entity.get("barcode");
        Integer quantity = new Integer(entity.get("quantity"));
        String productDescriptor = entity.get("productDescriptor");
        Integer productCategory = new Integer(entity.get("productCategory"));
        Float unitPrice = new Float(entity.get("unitPrice"));

        // The same barcode added again only increases its quantity
        Optional<ProductEntity> productAccordingBarcode = curentProductList.stream().filter(t -> t.getBarcode().equals(barcode)).findFirst();
        if (!productAccordingBarcode.isPresent()) {
            curentProductList.add(new ProductEntity(barcode, quantity, productDescriptor,productCategory,unitPrice));
        } else {
            productAccordingBarcode.get().increaceQuantity(quantity);
        }

        return iBasketConstants.SUCCESFUL;
    }

    /**
     * Removes the whole line whatever its quantity. It returns BARCODE_NOT_FOUND when the basket
     * or the barcode is missing.
     */
    public synchronized Integer removeBarcode(Map<String, String> entity) {

        String ecrId = entity.get("ecrId");
        List<ProductEntity> curentProductList = content.get(ecrId);
        if (curentProductList==null)
            return iBasketConstants.BARCODE_NOT_FOUND;

        String barcode = entity.get("barcode");

        Optional<ProductEntity> productAccordingBarcode = curentProductList.stream().filter(t -> t.getBarcode().equals(barcode)).findFirst();

        if (!productAccordingBarcode.isPresent())
            return iBasketConstants.BARCODE_NOT_FOUND;

        curentProductList.remove(productAccordingBarcode.get());

        return iBasketConstants.SUCCESFUL;
    }

    /**
     * Replaces the quantity rather than adding to it, so a quantity of 5 edited to 2 becomes 2.
     * The value is stored as parsed.
     */
    public synchronized Integer editRecord(Map<String, String> entity) {

        String ecrId = entity.get("ecrId");
        List<ProductEntity> curentProductList = content.get(ecrId);
        if (curentProductList==null)
            return iBasketConstants.BARCODE_NOT_FOUND;

        String barcode = entity.get("barcode");
        Integer quantity = new Integer(entity.get("quantity"));

        Optional<ProductEntity> productAccordingBarcode = curentProductList.stream().filter(t-> t.getBarcode().equals(barcode)).findFirst();
        if (!productAccordingBarcode.isPresent())
            return iBasketConstants.BARCODE_NOT_FOUND;

        productAccordingBarcode.get().setQuantity(quantity);

        return iBasketConstants.SUCCESFUL;
    }

    /**
     * Drops the basket without saving it and returns 0 whether or not a basket existed.
     */
    public synchronized Integer clearBasket(Map<String, String> entity) {
        String ecrId = entity.get("ecrId");
        content.remove(ecrId);
        return 0;
    }

    /**
     * Result codes returned by the basket methods.
     */
    public interface iBasketConstants {
        Integer SUCCESFUL = 0;
        Integer BARCODE_NOT_FOUND = 6;
    }

    /**
     * Returns true and deletes the row only when the transaction is still stored, which means it
     * has not been uploaded and deleted yet.
     */
    public boolean deleteIsTrxnExits(String trxnId) {
        Optional<TransactionEntity> entityOpt = transactionRepository.findById(trxnId);
        if (entityOpt.isPresent()) {
            TransactionEntity entity = entityOpt.get();
            transactionRepository.delete(entity);
            return true;
        } else {
            return false;
        }
    }
}

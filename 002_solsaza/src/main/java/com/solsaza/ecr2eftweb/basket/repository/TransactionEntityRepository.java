/*
 * Spring Data JPA repository for TransactionEntity rows keyed by their String transaction id,
 * active only under basketFunctional.
 */
package com.solsaza.ecr2eftweb.basket.repository;

import com.solsaza.ecr2eftweb.basket.entitys.TransactionEntity;

import org.springframework.context.annotation.Profile;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
@Profile("basketFunctional")
public  interface TransactionEntityRepository extends JpaRepository<TransactionEntity, String> {
}

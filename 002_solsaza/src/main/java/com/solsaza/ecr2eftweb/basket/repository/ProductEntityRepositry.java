/*
 * Spring Data JPA repository for ProductEntity rows keyed by Integer id, created only under the
 * basketFunctional profile.
 */
package com.solsaza.ecr2eftweb.basket.repository;

import com.solsaza.ecr2eftweb.basket.entitys.ProductEntity;

import org.springframework.context.annotation.Profile;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
@Profile("basketFunctional")
public  interface ProductEntityRepositry extends JpaRepository<ProductEntity, Integer> {

}

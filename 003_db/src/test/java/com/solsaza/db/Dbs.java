package com.solsaza.db;

import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;

/**
 * The databases the tests run on: embedded H2, and the PostgreSQL server of env PG_URL.
 */
final class Dbs {

    static Stream<String> names() {
        return Stream.of("h2", "pg");
    }

    static <T extends SmartDataSource> T open(String db, T ds) {
        if ("pg".equals(db)) {
            String url = System.getenv("PG_URL");
            Assumptions.assumeTrue(url != null, "PG_URL not set");
            ds.setDriverClassName("org.postgresql.Driver");
            ds.setUrl(url);
        } else {
            ds.setDriverClassName("org.h2.Driver");
            ds.setUrl("jdbc:h2:mem:d3db;DB_CLOSE_DELAY=-1");
        }
        return ds;
    }
}

package com.solsaza.db.description;

/**
 * Интерфейс, позволяющий описать структуру индекса таблицы в БД
 */
public interface Index {

    /**
     * Выдаёт имя индекса
     */
    String getName();


    /**
     * Выдаёт имена колонок, входящих в индекс
     */
    String[] getColumnNames();
}

package com.solsaza.db.description;

/**
 * Интерфейс, позволяющий описать структуру таблицы в БД
 */
public interface Table{

    /**
     * Выдаёт имя таблицы
     */
    String getTableName();


    /**
     * Выдаёт список всех колонок в таблице
     */
    Column[] getColumns();


    /**
     * Выдаёт список колонок, составляющих ключ таблицы
     */
    Column[] getPrimaryKey();


    /**
     * Выдаёт список индексов таблицы
     */
    Index[] getIndexes();
}

package com.solsaza.db.description;

import com.solsaza.db.column.iDatabaseColumn;

/**
 * Интерфейс, позволяющий описать структуру колонки таблицы в БД
 */
public interface Column{

    /**
     * Выдаёт имя колонки
     */
    String getName();


    /**
     * Выдаёт тип колонки в слое контекстонезависимых типов
     */
    iDatabaseColumn.ColumnType getColumnType();


    /**
     * Выдаёт размер колонки (в знаках или байтах)
     */
    int getLength();


    /**
     * Выдаёт true если данные в колонку могут не записываться
     */
    boolean isNullable();


    /**
     * Выдаёт true если в колонку автоматически пишутся данные и
     * разработчик не может на это повлиять
     */
    boolean isIncrementable();
}

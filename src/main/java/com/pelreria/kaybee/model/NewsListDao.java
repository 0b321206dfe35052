/*
 * Eagerly created singleton that holds no state beyond its one instance.
 */
package com.pelreria.kaybee.model;

public class NewsListDao {
    private static NewsListDao ourInstance = new NewsListDao();

    public static NewsListDao getInstance() {
        return ourInstance;
    }

    private NewsListDao() {
    }
}

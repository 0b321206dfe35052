package com.pelreria.kaybee.model;

import java.util.List;

/**
 * A page of search results as the server sends it: a ResultDto whose result is a list; total
 * counts the items in this page and totalAll all the items there are.
 */
public class SearchResultDto<T> extends ResultDto<List<T>> {
}

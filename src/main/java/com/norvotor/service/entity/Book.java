/*
 * Reply shape for getSearchBooks: code, msg, paging counts and the matching books, of which
 * callers can read only the title.
 */
package com.norvotor.service.entity;

import java.util.List;

/**
 * Reply of getSearchBooks: a page of matching titles.
 */
public class Book {

    private int code;
    private String msg;
    private int count;
    private int total;
    /**
     * Gson leaves this null when the reply carries no books, so check it before iterating.
     */
    private List<BooksBean> books;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public List<BooksBean> getBooks() {
        return books;
    }

    public static class BooksBean {

        private String id;
        private String title;

        public String getTitle() {
            return title;
        }
    }
}

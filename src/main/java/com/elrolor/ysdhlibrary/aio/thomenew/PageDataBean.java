package com.elrolor.ysdhlibrary.aio.thomenew;

import java.util.List;

/**
 * One page of items and the total number that match.
 */
public class PageDataBean<T> {
    private List<T> pdList;
    private int totalResult;

    public List<T> getPdList() {
        return pdList;
    }

    public int getTotalResult() {
        return totalResult;
    }
}

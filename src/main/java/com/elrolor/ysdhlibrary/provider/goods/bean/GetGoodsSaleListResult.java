package com.elrolor.ysdhlibrary.provider.goods.bean;

/**
 * One page of the goods sales list.
 */
public class GetGoodsSaleListResult {
}

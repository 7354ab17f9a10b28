package com.elrolor.ysdhlibrary.aio.goods.bean;

import java.io.Serializable;

/**
 * A property (or format option) of a goods.
 */
public class GoodsPropsBean implements Serializable {
}

package com.elrolor.ysdhlibrary.aio.goods.bean;

import java.io.Serializable;

/**
 * A picture of a goods.
 */
public class ImageBean implements Serializable {
}

package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 店铺列表项. Built by StoreListParser (data, a list); no screen reads a member yet, so it has none.
 */
public class StoreList implements Serializable {
}

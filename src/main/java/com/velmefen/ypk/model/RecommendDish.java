package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 推荐菜 / 优惠明细: elements of ShopDetail.recommendProductList and shopDiscountList.
 * No caller in this package reads a member yet, so it has none.
 */
public class RecommendDish implements Serializable {
}

package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 折扣卡, also Store.cardtypes. Built by CardParser (data); no screen reads a member yet, so it has none.
 */
public class Card implements Serializable {
}

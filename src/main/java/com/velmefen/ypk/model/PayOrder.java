package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 支付订单. Built by PayOrderParser (data); no screen reads a member yet, so it has none.
 */
public class PayOrder implements Serializable {
}

package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 支付. Built by PayParser (data); no screen reads a member yet, so it has none.
 */
public class Pay implements Serializable {
}

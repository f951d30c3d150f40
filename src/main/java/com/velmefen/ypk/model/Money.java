package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 金额. Built by MoneyParser (data, a list); no screen reads a member yet, so it has none.
 */
public class Money implements Serializable {
}

package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 充值项. Built by ChargeParser (data, a list); no screen reads a member yet, so it has none.
 */
public class Charge implements Serializable {
}

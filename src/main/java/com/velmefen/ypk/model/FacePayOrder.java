package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 面付订单. Built by FacePayOrderParser (data); no screen reads a member yet, so it has none.
 */
public class FacePayOrder implements Serializable {
}

package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 卡详情. Built by CardDetailParser (data, a list); no screen reads a member yet, so it has none.
 */
public class CardDetail implements Serializable {
}

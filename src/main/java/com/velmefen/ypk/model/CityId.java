package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 城市id. Built by CityIdParser (data); no screen reads a member yet, so it has none.
 */
public class CityId implements Serializable {
}

package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 城市. Built by CityParser (data, a list); no screen reads a member yet, so it has none.
 */
public class City implements Serializable {
}

package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 验证. Built by VerificationParser (data); no screen reads a member yet, so it has none.
 */
public class Verification implements Serializable {
}

package com.velmefen.ypk.sign;

/**
 * 接口签名与加密配置
 */
public class ApiConfig {

	/** 签名密钥，追加在参数串之后计算MD5 */
	public static final String KEY = "ypk9f3c2a71d6e84b05";

	/** RSA公钥(X.509, Base64)，用于加密密码等字段 */
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDqvAnZe5M7xbbqkXioehWTWXivdUtT/A5nyNrB/b3DaC1fUJBkgnPGne9Fo1iTT5WF+CnUqPvokakH11inkwYCj1o0OoTdtGbkxDclp5F4lDAQ7mY7yOMea5VpKAaUXAFOaAzUbUlCXwzxeYJuxtwXQqczJpwxgXZ25F2lt87yiQIDAQAB";

}

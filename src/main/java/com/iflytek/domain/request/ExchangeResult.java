/*
 * A key exchange result that adds token and expire strings to BaseResult.
 */
package com.iflytek.domain.request;

/**
 * 密钥交换结果
 */
public class ExchangeResult extends BaseResult {

    public String token;

    public String expire;
}

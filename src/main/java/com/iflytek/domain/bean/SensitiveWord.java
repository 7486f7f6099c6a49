/*
 * A sensitive word and its level, held in public fields.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 敏感词
 */
public class SensitiveWord implements Serializable {

    /** 敏感词 */
    public String text;
    /** 敏感级别，1 为最高 */
    public int level;

    public SensitiveWord() {
    }
}

/*
 * A text template holding one public text field.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 文本模板
 */
public class TextTemplate implements Serializable {

    public String text;

    public TextTemplate() {
    }
}

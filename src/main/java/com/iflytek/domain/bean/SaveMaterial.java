package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 视频作品保存时提交的素材
 */
public class SaveMaterial implements Serializable {
}

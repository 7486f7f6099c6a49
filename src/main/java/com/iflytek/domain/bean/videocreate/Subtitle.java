/*
 * Parses one subtitle line that holds a ${id:text} placeholder into its leading bracketed frame,
 * the placeholder, its id and a copy of the line with the placeholder replaced by its text.
 * getLine then picks the best available form.
 */
package com.iflytek.domain.bean.videocreate;

import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

public class Subtitle implements Serializable {

    public String original;

    public String frame = "";

    public String trimRStr;

    public String targetStr;

    public String id;

    public String replaceStr;

    public Subtitle(String s) {
        if (StringUtils.isNotBlank(s)) {
            this.original = s;
            if (s.contains("${")) {
                int begin = s.indexOf("$");
                // The frame runs through the first "]"; with no "]" indexOf gives -1, so the frame
                // is empty.
                this.frame = s.substring(0, s.indexOf("]") + 1);
                int end = s.lastIndexOf("}");
                if (begin >= 0 && begin < s.length() && end >= 0 && end < s.length()) {
                    this.replaceStr = s.substring(begin, end + 1);
                    int split = s.indexOf(":", begin);
                    // For example, "[t]a ${n1:hi}" gives id "n1" and trimRStr "[t]a hi".
                    if (split > begin + 2 && split < end) {
                        this.id = s.substring(begin + 2, split);
                    }
                    if (split > begin && split < end) {
                        this.trimRStr = original.replace(replaceStr, s.substring(split + 1, end));
                    }

                }
            }
        }
    }

    /**
     * A set targetStr replaces everything after the frame.
     */
    public String getLine() {
        if (StringUtils.isNotBlank(targetStr)) {
            return frame + targetStr;
        } else if (StringUtils.isNotBlank(trimRStr)) {
            return trimRStr;
        } else {
            return original;
        }

    }
}

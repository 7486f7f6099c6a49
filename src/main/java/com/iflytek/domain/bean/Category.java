/*
 * Category entry parsed from a JSON object, holding an id, name, image URL and a program number
 * and name. Absent keys keep their defaults, and getCategory_name never returns null.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class Category implements Serializable {

    public static final String MORE_ID = "1";

    public String category_id;
    /**
     * Starts as empty, but the JSON constructor may set it to null when the key maps to null.
     */
    public String category_name="";
    public String img_url;
    public int prog_no;
    public String prog_name;

    public Category(JSONObject json){

        if(json.containsKey("category_id"))
            category_id = json.getString("category_id");
        if(json.containsKey("category_name"))
            category_name = json.getString("category_name");
        if(json.containsKey("img_url"))
            img_url = json.getString("img_url");
        if(json.containsKey("prog_no"))
            prog_no = NumberUtils.parseInt(json.getString("prog_no"));
        if(json.containsKey("prog_name"))
            prog_name = json.getString("prog_name");

    }


    public Category(){

    }

    /**
     * Maps null to an empty string so callers can use the name without a null check.
     */
    public String getCategory_name() {
        return category_name==null?"":category_name;
    }

    @Override
    public String toString() {
        // The trailing newline keeps one category per line when a list is logged.
        return "Category{" +
                "category_id='" + category_id + '\'' +
                ", category_name='" + category_name + '\'' +
                ", img_url='" + img_url + '\'' +
                ", prog_no=" + prog_no +
                ", prog_name='" + prog_name + '\'' +
                '}' + '\n';
    }
}

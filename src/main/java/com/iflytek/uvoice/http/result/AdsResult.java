/*
 * Holds one ad from a request: its title, description, image, text, landing target and deep link,
 * plus lists of URLs for impression, click and deep-link tracking.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class AdsResult extends BaseResult {
    public String deep_link;
    public String title;
    public String desc;
    public String image;
    public String landing;
    public List<String> impr_url = new ArrayList<String>();
    public List<String> click_url = new ArrayList<String>();

    public List<String> deep_link_monitor_url = new ArrayList<String>();
    public String text;
    public int rc;
}

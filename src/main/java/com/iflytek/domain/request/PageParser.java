/*
 * Helper for list parsers. It copies the paging numbers of a reply into a BaseListResult, reading
 * each value as a string and converting it with NumberUtils.parseInt.
 */
package com.iflytek.domain.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.domain.result.BaseListResult;

public class PageParser extends ResponseParser {

  /**
   * A null jsonObject does nothing, and keys that are absent leave their fields unchanged. A
   * numeric JSON value such as 3 is read back as "3" and parsed again. pageInfo must not be null
   * whenever jsonObject is not.
   */
  protected void parseListParam(BaseListResult pageInfo, JSONObject jsonObject) {
    if (jsonObject != null) {
      if (jsonObject.containsKey("page_number")) {
        pageInfo.page_number = NumberUtils.parseInt(jsonObject
            .getString("page_number"));
      }
      if (jsonObject.containsKey("next_page_number")) {
        pageInfo.next_page_number = NumberUtils.parseInt(jsonObject
            .getString("next_page_number"));
      }
      if (jsonObject.containsKey("previous_page_number")) {
        pageInfo.previous_page_number = NumberUtils.parseInt(jsonObject
            .getString("previous_page_number"));
      }
      if (jsonObject.containsKey("last_page_number")) {
        pageInfo.last_page_number = NumberUtils.parseInt(jsonObject
            .getString("last_page_number"));
      }
      if (jsonObject.containsKey("page_size")) {
        pageInfo.page_size = NumberUtils.parseInt(jsonObject
            .getString("page_size"));
      }
      if (jsonObject.containsKey("total_count")) {
        pageInfo.total_count = NumberUtils.parseInt(jsonObject
            .getString("total_count"));
      }
    }
  }

}

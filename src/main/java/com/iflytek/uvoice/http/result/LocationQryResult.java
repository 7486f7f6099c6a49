/*
 * Carries the location list from a location query. The helper methods are marked with
 * @JSONField(deserialize = false) so that fastjson skips them when parsing.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.Location;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class LocationQryResult extends BaseResult {
    public ArrayList<Location> locations;

    @JSONField(deserialize = false)
    public int locationSize() {
        return locations != null ? locations.size() : 0;
    }

    @JSONField(deserialize = false)
    public Location get(int index) {
        return index >= 0 && index < locationSize() ? locations.get(index) : null;
    }
}

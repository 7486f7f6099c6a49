/*
 * Parses a location query into LocationQryResult and drops each location whose type is negative.
 */
package com.iflytek.uvoice.http.parser;

import android.annotation.TargetApi;
import android.os.Build;

import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.LocationQryResult;

import java.io.IOException;

public class LocationQryResponseParser extends ResponseParser{
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public BaseResult parse(String content) throws IOException {
        LocationQryResult result = new LocationQryResult();
        try {
            result = (LocationQryResult)parser(content, LocationQryResult.class);
            if(result != null && result.locationSize() > 0){
                for(int i = 0; i < result.locationSize(); i ++){
                    if(result.get(i).getType() < 0){
                        // i-- makes the loop recheck the same index, which now holds the next
                        // entry; types [1, -1, -2, 3] become [1, 3].
                        result.locations.remove(i --);
                    }
                }
            }
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        // If parser throws, the empty result created first is returned.
        return result;
    }
}

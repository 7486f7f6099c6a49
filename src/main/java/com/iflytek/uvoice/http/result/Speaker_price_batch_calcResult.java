/*
 * Batch speaker price result; size() counts the returned prices and gives 0 when the list is
 * absent.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class Speaker_price_batch_calcResult extends BaseResult {

    public ArrayList<SpeakerPrice> speakerPrices;

    public int size() {
        return speakerPrices != null ? speakerPrices.size() : 0;
    }
}

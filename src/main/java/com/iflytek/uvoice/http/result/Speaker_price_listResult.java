/*
 * Lists speaker price tiers and derives from them whether any tier is free and the max_num of the
 * last free tier.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

public class Speaker_price_listResult extends BaseListResult { 
    
     
    public ArrayList<SpeakerPrice> speakerPrices ;
    
    /**
     * Overrides the base list count so it reflects speakerPrices; a null list gives 0.
     */
    @Override
    public int size(){
        return speakerPrices !=null? speakerPrices.size() :0;
    } 
    
    
    public boolean free() {
        if(size()>0){
            
            for (SpeakerPrice speakerPrice : speakerPrices) {
                // A zero or negative real_amount counts as free, and one such tier is enough.
                if(speakerPrice.real_amount<=0){
                    return true;
                }
            }
            
            return false;
        }
        return false;
    }
    
    
    
    public int getFreeTextNum(){
        int size = size();
        if(size>0){
            // Scans from the end, so with several free tiers the last one's max_num wins; 0 when
            // none is free.
            for (int i = size-1; i >=0 ; i--) {
                SpeakerPrice ele = speakerPrices.get(i);
                if(ele.real_amount<=0){
                    return ele.max_num;
                }
            }
        }
        return 0;
    }
    
}

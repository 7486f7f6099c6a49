/*
 * Program query result; size() counts the returned programs and treats a missing list as empty.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class ProgQryResult extends BaseResult {
    public ArrayList<Prog> progs;

    public int size() {
        return progs != null ? progs.size() : 0;
    }
}

/*
 * Carries one Scene object returned by a scene query.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.request.BaseResult;

public class SceneQry2Result extends BaseResult {
    public Scene scene;
}

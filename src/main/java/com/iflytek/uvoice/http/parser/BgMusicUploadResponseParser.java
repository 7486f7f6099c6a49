/*
 * Turns a raw background-music upload response into a Bgmusic_uploadResult through the shared
 * reflective parser.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Bgmusic_uploadResult;

import java.io.IOException;

public class BgMusicUploadResponseParser extends ResponseParser{
    @Override
    public BaseResult parse(String content) throws IOException {
    	Bgmusic_uploadResult result;
        try {
        	result = (Bgmusic_uploadResult) parser(content, Bgmusic_uploadResult.class);
        } catch (IllegalAccessException | InstantiationException e) {
        	result = new Bgmusic_uploadResult();
        }
        return result;
    }
}

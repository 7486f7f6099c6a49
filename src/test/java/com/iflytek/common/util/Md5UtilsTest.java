package com.iflytek.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The request sign and the cache file names are the lowercase hex MD5 of the UTF-8 text;
 * an uploaded music file is identified by the MD5 of its contents.
 */
public class Md5UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textDigestIsLowercaseHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        // The non-ASCII input pins the UTF-8 encoding; another charset would give other bytes and
        // another digest.
        assertEquals("7eca689f0d3389d9dea66ae112e5cfd7", Md5Utils.md5("你好"));
    }

    @Test
    public void fileDigestIsTheDigestOfItsContents() throws Exception {
        File file = folder.newFile("music.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();

        // Equal to the digest of the text "abc", so the file's raw bytes are hashed with no
        // conversion step between.
        assertEquals(Md5Utils.md5("abc"), Md5Utils.fileMd5(file.getPath()));
    }
}

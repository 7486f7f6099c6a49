/*
 * Each test makes a LengthInputFilter the only InputFilter of a Robolectric EditText, turns its
 * toast off and checks the text left after setText or append. The second int passed to the
 * constructor is the cut-off. The tests pair the first int 3 with plain or listener-driven
 * counting, and 2 with the caption counting where two ASCII characters count as one.
 */
package com.iflytek.common.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The input filter that limits what the user may type: the work's text, names, passwords and
 * video captions are cut at their limit, counted the way each screen counts.
 */
@RunWith(RobolectricTestRunner.class)
public class LengthInputFilterTest {

    /**
     * Used for filters built with a null EditText, so here is the only place they are attached.
     */
    private EditText editWith(LengthInputFilter filter) {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new InputFilter[]{filter});
        return edit;
    }

    @Test
    public void textBeyondTheLimitIsCut() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        LengthInputFilter filter = new LengthInputFilter(edit, edit.getContext(), 3, 5);
        filter.setShowToast(false);
        edit.setFilters(new InputFilter[]{filter});

        edit.setText("abcdefg");
        assertEquals("abcde", edit.getText().toString());

        // Appending at the limit leaves the text unchanged, so the filter rejects new input as
        // well as trimming a whole setText.
        edit.append("h");
        assertEquals("abcde", edit.getText().toString());
    }

    @Test
    public void workTextIsMeasuredByItsListenerSoPauseTagsDoNotCount() {
        LengthInputFilter filter = new LengthInputFilter(null, RuntimeEnvironment.getApplication(), 3, 5);
        filter.setShowToast(false);
        filter.setFilterListener(new LengthInputFilter.FilterListener() {
            @Override
            public int getTextLength(String text) {
                // Pause tags such as [p500] are removed before measuring, so "ab[p500]cdx" counts
                // 5 while the tag stays in the text, and "yz" beyond the limit is cut.
                return text.replaceAll("\\[p[0-9]+\\]", "").length();
            }
        });
        EditText edit = editWith(filter);

        edit.setText("ab[p500]cdxyz");
        assertEquals("ab[p500]cdx", edit.getText().toString());
    }

    @Test
    public void captionModeCountsTwoAsciiCharactersAsOne() {
        LengthInputFilter filter = new LengthInputFilter(null, RuntimeEnvironment.getApplication(), 2, 2);
        filter.setShowToast(false);
        EditText edit = editWith(filter);

        edit.setText("你好世界");
        assertEquals("你好", edit.getText().toString());

        edit.setText("abcdef");
        // Letters count half each, so "abcd" measures 2 and fills the limit of 2, and "ef" is cut.
        assertEquals("abcd", edit.getText().toString());
    }

    @Test
    public void charactersMatchingTheRegexAreDropped() {
        LengthInputFilter filter = new LengthInputFilter(null, RuntimeEnvironment.getApplication(), 3, 20);
        filter.setShowToast(false);
        // Matching characters are removed rather than the whole input refused: the space, "!" and
        // "中" go, leaving "abcd".
        filter.setRegexFilter("[^a-zA-Z0-9]");
        EditText edit = editWith(filter);

        edit.setText("ab c!d中");
        assertEquals("abcd", edit.getText().toString());
    }
}

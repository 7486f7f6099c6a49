/*
 * Checks the on-device draft store for a logged-in user who is set up before each test and cleared
 * after it. A helper builds a draft, which is inserted, found by the server's draft id, rewritten
 * by row id and deleted, with each return code checked. Other tests cover drafts that still carry
 * the "-1" server id, a local music path kept through a save and a read, and the code returned
 * when nobody is logged in.
 */
package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.bean.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The drafts the create screen keeps on the phone for the logged-in user (DraftDao): saved with the server's
 * draft id, found again by it, updated in place, deleted; nothing is saved for a user who is not logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftDaoTest {

    private Activity activity;
    private DraftDao dao;

    @Before
    public void logIn() {
        // Robolectric builds a real Activity only so the DAO has a context. User 1042 is saved
        // through UserManager before the DAO is made, so the insert below is expected to stamp
        // that id into user_id.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = new UserInfo();
        user.id = "1042";
        UserManager.getInstance().saveUserInfo(null, user);
        dao = new DraftDao(activity);
    }

    @After
    public void logOut() {
        // Saving a null user logs the user out, so no test inherits the login. The next test's
        // @Before logs in again.
        UserManager.getInstance().saveUserInfo(null, null);
    }

    /**
     * Fills every field the store keeps except id, user_id and the local music path, so the reads
     * below can compare them. Only the server draft id and the text vary between calls.
     */
    private static UserDrafts draft(String draftsId, String text) {
        UserDrafts draft = new UserDrafts();
        draft.drafts_id = draftsId;
        draft.works_text = text;
        draft.work_name = "";
        draft.speaker_no = "1001";
        draft.speaker_name = "小燕";
        draft.speaker_url = "http://m.dubbing.example/img/speaker1.png";
        draft.bgmusic_no = "3001";
        draft.bgmusic_name = "轻快";
        draft.bgmusic_url = "http://m.dubbing.example/audio/bgmusic.mp3";
        draft.scene_no = 1;
        draft.scene_name = "店铺促销";
        draft.rate = 50;
        draft.advanced_params = "";
        return draft;
    }

    @Test
    public void savesFindsUpdatesAndDeletesADraft() {
        // A successful insert returns the new row id, which must be positive. getIdByDraftsId maps
        // the server id "2001" back to that same row.
        long id = dao.insertDraft(draft("2001", "本店今天全场五折。"));
        assertTrue(id > 0);
        assertEquals(id, dao.getIdByDraftsId("2001"));
        assertTrue(dao.existsById(id));

        UserDrafts found = dao.findByDraftsId("2001");
        assertEquals(id, found.id);
        assertEquals("1042", found.user_id);
        assertEquals("本店今天全场五折。", found.works_text);
        assertEquals("小燕", found.speaker_name);
        assertEquals("轻快", found.bgmusic_name);
        assertEquals(1, found.scene_no);
        assertEquals(50, found.rate);

        // the create screen saves a changed draft under its row id; an unset speed is kept as 50
        found.works_text = "本店明天全场八折。";
        // Integer.MIN_VALUE marks an unset speed. After updateDraft reports 1 changed row, the
        // stored rate reads 50 again and the row id is unchanged.
        found.rate = Integer.MIN_VALUE;
        assertEquals(1, dao.updateDraft(found));
        UserDrafts updated = dao.findByDraftsId("2001");
        assertEquals("本店明天全场八折。", updated.works_text);
        assertEquals(50, updated.rate);
        assertEquals(id, dao.getIdByDraftsId("2001"));

        UserDrafts unknown = draft("2002", "x");
        // Row id id+100 matches no saved row, and the update then returns -1 rather than 0.
        unknown.id = id + 100;
        assertEquals(-1, dao.updateDraft(unknown));

        // Deleting returns the one removed row. After that the lookup by row id gives false, by
        // server id gives -1, and the draft lookup gives null.
        assertEquals(1, dao.deleteById(id));
        assertFalse(dao.existsById(id));
        assertEquals(-1, dao.getIdByDraftsId("2001"));
        assertNull(dao.findByDraftsId("2001"));
    }

    @Test
    public void draftsNotYetOnTheServerAreNotFoundByThePlaceholderIdAndKeepTheirLocalMusic() {
        // "-1" is the server id of a draft the server has not stored yet. An update by row id
        // still works, but with two rows under "-1" neither lookup by that id finds anything.
        UserDrafts first = draft("-1", "甲");
        first.id = dao.insertDraft(first);
        assertEquals(1, dao.updateDraft(first));
        dao.insertDraft(draft("-1", "乙"));
        assertEquals(-1, dao.getIdByDraftsId("-1"));
        assertNull(dao.findByDraftsId("-1"));

        UserDrafts kept = draft("2004", "丙");
        // Only this draft sets a local music path, since the helper leaves it unset; the read back
        // must return it unchanged.
        kept.bgmusic_local_location = "/sdcard/bgmusic/a.mp3";
        dao.insertDraft(kept);
        assertEquals("/sdcard/bgmusic/a.mp3", dao.findByDraftsId("2004").bgmusic_local_location);
    }

    @Test
    public void nothingIsSavedWithoutALogin() {
        // Logging out after the DAO exists makes insert return -2, which is distinct from the -1
        // "not found" code, and nothing is stored under "2003".
        UserManager.getInstance().saveUserInfo(null, null);
        assertEquals(-2, dao.insertDraft(draft("2003", "x")));
        assertEquals(-1, dao.getIdByDraftsId("2003"));
    }
}

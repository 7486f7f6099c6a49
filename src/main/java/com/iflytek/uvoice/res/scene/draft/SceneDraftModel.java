/*
 * Serializable holder for the unfinished drafts that the draft view holder displays.
 */
package com.iflytek.uvoice.res.scene.draft;

import com.iflytek.domain.bean.UserDrafts;

import java.io.Serializable;
import java.util.ArrayList;

public class SceneDraftModel implements Serializable {
    public ArrayList<UserDrafts> drafts; // 待完成的草稿
}

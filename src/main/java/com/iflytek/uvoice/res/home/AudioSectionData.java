/*
 * Carries the two work lists that AudioSectionHolder hands to AudioPagerAdapter's two pages.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Works;

import java.io.Serializable;
import java.util.ArrayList;

class AudioSectionData implements Serializable {
    public ArrayList<Works> manWorks;
    public ArrayList<Works> robotWorks;
}

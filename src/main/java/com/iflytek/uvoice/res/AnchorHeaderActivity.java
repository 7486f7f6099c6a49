/*
 * Shows speakers passed in through the launching intent and tracks the selected one; onCreate
 * builds the adapter with selection 1, and later selection callbacks push the new position into it
 * after a delay.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.ViewPager;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.res.adapter.SpeakerGalleryAdapter;

import java.util.ArrayList;

public class AnchorHeaderActivity extends AnimationActivity implements android.widget.AdapterView.OnItemSelectedListener{


    private ViewPager viewPager;
    private int selectedIndex;
    private SpeakerGalleryAdapter adapter;

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // Kept in a field, not captured, so each delayed task reads the newest value; fast
        // repeated selections all apply the last position.
        selectedIndex = position;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectedPosition(selectedIndex);
            }
        },200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anchorheader_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Starting selection handed to the adapter before any callback arrives.
        selectedIndex = 1;

        Intent intent = getIntent();
        // Unchecked cast: the caller must put an ArrayList of Speaker under "speakers".
        ArrayList<Speaker> items = (ArrayList<Speaker>) intent.getSerializableExtra("speakers");
        adapter = new SpeakerGalleryAdapter(this,items,selectedIndex);
    }
}

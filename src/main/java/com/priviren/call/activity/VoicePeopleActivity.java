/*
 * Lists the selectable synthesizer voices in two titled groups and returns the tapped one's code
 * to the caller. The three parallel arrays are sliced into groups by index range, handed to
 * GroupAdapter as an ordered map, and the adapter's selection callback sets the result and closes
 * the screen.
 */
package com.priviren.call.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.priviren.call.R;
import com.priviren.call.adapter.GroupAdapter;
import com.priviren.call.model.VoicePeopleModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lets the user choose the synthesizer's voice. The chosen code goes back in the "voiceCode"
 * extra.
 */
public class VoicePeopleActivity extends Activity {

    // The first four are Mandarin voices, the rest dialects.
    private static final String[] NAMES = {"小燕", "小宇", "小峰", "小琪",
            "粤语", "东北话", "四川话", "河南话", "湖南话", "陕西话"};

    /**
     * CODES and HEADS must stay index-aligned with NAMES, since createGroup reads all three at the
     * same index.
     */
    private static final String[] CODES = {"xiaoyan", "xiaoyu", "xiaofeng", "xiaoqi",
            "xiaomei", "xiaoqian", "xiaorong", "xiaokun", "xiaoqiang", "xiaoying"};

    private static final int[] HEADS = {R.drawable.head_xiaoyan, R.drawable.head_xiaoyu,
            R.drawable.head_xiaofeng, R.drawable.head_xiaoqi, R.drawable.head_xiaomei,
            R.drawable.head_xiaoqian, R.drawable.head_xiaorong, R.drawable.head_xiaokun,
            R.drawable.head_xiaoqiang, R.drawable.head_xiaoying};

    /**
     * Builds one model per index in the half-open range [from, to); for example createGroup(4, 10)
     * yields the six entries at indices 4 to 9, and from equal to to yields an empty list.
     */
    private ArrayList<VoicePeopleModel> createGroup(int from, int to) {
        ArrayList<VoicePeopleModel> people = new ArrayList<>();
        for (int i = from; i < to; i++) {
            VoicePeopleModel model = new VoicePeopleModel();
            model.setPeopleName(NAMES[i]);
            model.setPeopleCode(CODES[i]);
            model.setPeopleHead(HEADS[i]);
            people.add(model);
        }
        return people;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_voice_people);

        // A LinkedHashMap keeps insertion order, so the adapter sees the first group before the
        // second.
        LinkedHashMap<String, ArrayList<VoicePeopleModel>> groups = new LinkedHashMap<>();
        groups.put("普通话", createGroup(0, 4));
        // Using NAMES.length as the end lets new dialect entries appear without changing this
        // call.
        groups.put("方言", createGroup(4, NAMES.length));

        GroupAdapter groupAdapter = new GroupAdapter(this, groups);
        groupAdapter.setItemClickListener(new GroupAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(VoicePeopleModel model) {
                // Leaving by back without a tap sets no result, so the caller gets RESULT_CANCELED
                // and, as MenuTest checks, keeps its current voice.
                Intent intent = new Intent();
                intent.putExtra("voiceCode", model.getPeopleCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        RecyclerView groupList = this.findViewById(R.id.group_list);
        groupList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        groupList.setAdapter(groupAdapter);
    }
}

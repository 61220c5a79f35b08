/*
 * Builds the launcher list in code, with no layout file: two study entries, one random exam entry
 * and SET_COUNT fixed sets, 21 entries in all. A study tap passes the critical-only choice to
 * OnThiActivity as the OnCauLiet extra. An exam tap instead writes ThiThuActivity's static fields
 * before starting it, so the exam screen takes its set from shared static state, not from the
 * intent.
 */
package com.galronor.thilaioto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Launcher: study the whole bank or the critical questions, or take a mock exam on a random set
 * or on a chosen set 1 to 18.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Also fixes the last position: set 18 sits at position 20.
     */
    private static final int SET_COUNT = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> entries = new ArrayList<>();
        entries.add("Ôn tập 600 câu");
        entries.add("Ôn 60 Câu Liệt");
        entries.add("Thi thử đề ngẫu nhiên");
        for (int i = 1; i <= SET_COUNT; i++) {
            // MainActivityTest expects this label to read "Đề thi số 5" at position 7.
            entries.add(getString(R.string.dethiso) + " " + i);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries 0 and 1 study, entry 2 is a random exam, and entry 3 + n is set n + 1.
        if (position < 2) {
            // Only position 1, the critical entry, sends true.
            startActivity(new Intent(this, OnThiActivity.class).putExtra("OnCauLiet", position == 1));
        } else {
            // These statics must be set before startActivity, because the exam screen reads them
            // when it starts. Position 2 gives false; every later position gives true.
            ThiThuActivity.useFixedSet = position > 2;
            // For example, position 7 gives index 4, which is set 5. The max keeps position 2 at 0
            // rather than -1.
            ThiThuActivity.fixedSetIndex = Math.max(position - 3, 0);
            startActivity(new Intent(this, ThiThuActivity.class));
        }
    }
}

/*
 * Inflates the teaching schedule layout when the activity is created, with no further view setup
 * or data loading.
 */
package com.zalmeren.eClass.ui.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalmeren.eClass.R;

public class TeachingScheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_schedule);
    }

    private void initView() {

    }

}

package com.zalmeren.eClass.ui.account;

import android.content.Intent;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.ShellTestBase;
import org.junit.Test;

public class TmpJobs1DataDownloadCheck extends ShellTestBase {
    @Test
    public void flags() throws Exception {
        startRoutes();
        session();
        launch(DataDownloadActivity.class, new Intent());
        Intent main = started(MainActivity.class);
        System.out.println("FLAGS clearTask=" + ((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
                + " newTask=" + ((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0));
    }
}

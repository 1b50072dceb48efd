package com.bridania.apparpaltd.birthdayreminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * First-run pop-up: "Import" or "Add" go back to MainActivity as RESULT_OK with the extra
 * popUpFlag; "Later" closes it without either.
 */
public class Pop_up extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);
    }

    public void importEvents(View view) {
        answer("Import");
    }

    public void addEvent(View view) {
        answer("Add");
    }

    public void later(View view) {
        finish();
    }

    private void answer(String popUpFlag) {
        Intent data = new Intent();
        data.putExtra("popUpFlag", popUpFlag);
        setResult(RESULT_OK, data);
        finish();
    }
}

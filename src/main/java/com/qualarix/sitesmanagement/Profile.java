/*
 * Shows the logged-in user's name, site, rank and rights from stored credentials in a four-cell
 * grid. The bottom navigation switches to the other main screens. Back closes this activity and
 * those below it in the task. Logout deletes the locally stored expense, bill, bill item, bills
 * work and material entry rows. If a user name is stored, it then clears the credentials and
 * starts MainActivity as a new task.
 */
package com.qualarix.sitesmanagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualarix.sitesmanagement.dbmanager.DbHandler;

public class Profile extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Marks this screen's tab. The listener is attached afterwards, so this call does not
        // trigger a navigation.
        bottomNavigationView.setSelectedItemId(R.id.profile);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each other tab starts its activity without finishing this one. The profile tab
                // returns true and does nothing because it is already shown.
                switch (item.getItemId()){
                    case R.id.bills:
                        startActivity(new Intent(getApplicationContext(), Bills.class));
                        // Zero enter and exit animations make the switch look like a tab change.
                        overridePendingTransition(0,0);
                        return true;
                    case R.id.entry:
                        startActivity(new Intent(getApplicationContext(), Entry.class));
                        overridePendingTransition(0,0);
                        return true;
                    case R.id.expense:
                        startActivity(new Intent(getApplicationContext(), Expenses.class));
                        overridePendingTransition(0,0);
                        return true;
                    case R.id.material:
                        startActivity(new Intent(getApplicationContext(), Materials.class));
                        overridePendingTransition(0,0);
                        return true;
                    case R.id.profile:
                        return true;
                }
                return false;
            }
        });
        SharedPreferences prefs = getSharedPreferences("credentials", Context.MODE_PRIVATE);
        String uname=prefs.getString("uname","");
        String site= prefs.getString("site","");
        String rank= prefs.getString("rank","");
        String rights= prefs.getString("rights","");
        String[] heads={"NAME","SITE","POSITION","AUTHORITY"};
        // The arrays pair by index and must all have the same length. POSITION shows "rank" and
        // AUTHORITY shows "rights".
        String[] subheads={uname,site,rank,rights};
        int[] imgid={R.drawable.ic_baseline_person_24,R.drawable.ic_baseline_apartment_24,R.drawable.ic_baseline_grade_24,R.drawable.ic_baseline_how_to_reg_24};
        CustomGrid adapter=new CustomGrid(Profile.this,heads,subheads,imgid);
        GridView grid=findViewById(R.id.grid);
        grid.setAdapter(adapter);

    }
    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity, so back leaves the app instead of returning to an earlier tab.
        finishAffinity();
        finish();
    }
    public void logout_process(View view) {
        DbHandler dbHandler=new DbHandler(this);
        SQLiteDatabase db= dbHandler.getWritableDatabase();
        // The local tables are cleared before the credential check and regardless of its outcome,
        // so they are emptied even when no user name is stored.
        dbHandler.deleteExpenseLdb(db);
        dbHandler.deleteNewBillLdb(db);
        dbHandler.deleteNewBillItemLdb(db);
        dbHandler.deleteBillsWorkLdb(db);
        dbHandler.deleteMaterialEntryLdb(db);
        dbHandler.close();
        SharedPreferences preferences = this.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        // Without a stored user name, nothing is removed and the screen stays open. commit writes
        // synchronously, so MainActivity sees the removed keys and the new "msg" value when it
        // starts.
        if (preferences.contains("uname")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("uname");
            editor.remove("site");
            editor.remove("site_id");
            editor.remove("login_date");
            editor.remove("rights");
            editor.remove("rank");
            editor.putString("msg", "Logged Out Successfully");
            editor.commit();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}

package mx.rendadex.techelkm.Listas;

import android.content.Intent;
import android.os.Bundle;

import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

/**
 * The dashboard's "Listas" entry. No tile reaches it: an empty screen with the drawer, whose back
 * returns to the dashboard.
 */
public class Listas extends Menu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listas);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
    }
}

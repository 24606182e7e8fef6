/*
 * Lists the offline queue by querying UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, and redraws
 * on every change the provider reports while the screen is in the foreground. cargarFotos is the
 * single refresh path: onResume and the observer both call it. It sets the list, the count label
 * and whether uploading is allowed. The button only starts subirFotos; the list shrinks through
 * the same observer.
 */
package mx.rendadex.techelkm;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mx.rendadex.techelkm.detectPlaca.UrisContentProvider;
import mx.rendadex.techelkm.offline.Servicios.subirFotos;

/**
 * Fotos y videos que esperan en la cola offline (ProveedorFotosOffline). Lista cada archivo por su
 * nombre y el botón inicia el servicio subirFotos, que los sube y los quita de la cola; la lista se
 * actualiza sola mientras la cola cambia.
 */
public class FotosPendientes extends Menu {

    private TextView txtFotosPendientes;
    private ListView listaFotosPendientes;
    private Button btnSubirFotos;

    /**
     * Its Handler runs on the main looper, so onChange, and the view updates made in cargarFotos,
     * happen on the UI thread.
     */
    private final ContentObserver observadorCola = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            cargarFotos();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotospendientes);

        txtFotosPendientes = findViewById(R.id.txtFotosPendientes);
        listaFotosPendientes = findViewById(R.id.listaFotosPendientes);
        btnSubirFotos = findViewById(R.id.btnSubirFotos);

        btnSubirFotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(FotosPendientes.this, subirFotos.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for the whole URI subtree (true) only while resumed; the direct cargarFotos
        // call picks up changes made while paused, when no notification reached this screen.
        getContentResolver().registerContentObserver(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, true, observadorCola);
        cargarFotos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so a paused screen never refreshes and the
        // observer is never registered twice.
        getContentResolver().unregisterContentObserver(observadorCola);
    }

    private void cargarFotos() {
        ArrayList<String> titulos = new ArrayList<>();
        Cursor cursor = getContentResolver().query(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE,
                new String[]{"titulo"}, null, null, "_id ASC");
        // A null cursor is treated as an empty queue: the label shows 0 and the upload button is
        // disabled.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titulos.add(cursor.getString(0));
            }
            cursor.close();
        }
        txtFotosPendientes.setText("Archivos pendientes: " + titulos.size());
        listaFotosPendientes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titulos));
        // Example: three queued rows give "Archivos pendientes: 3", three list items in _id order
        // and an enabled button; zero rows disable it.
        btnSubirFotos.setEnabled(!titulos.isEmpty());
    }

    @Override
    public void onBackPressed() {
        // A new DashBoardActivity is started after the superclass handles back.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
    }
}

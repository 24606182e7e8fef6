/*
 * Lets the user pick which paired Bluetooth printer tickets go to and shows which one is saved.
 * cargarDispositivos lists the bonded devices, and tapping one stores its address and name under
 * "mac" and "device" in the "printer" preferences. cargarActual reads those keys back to set the
 * status text and link icon. The toggle button turns Bluetooth off, clearing the saved printer, or
 * asks the system to turn it on. Back navigation picks a dashboard from Conf.getMenu().
 */
package mx.rendadex.techelkm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mx.rendadex.techelkm.Conceptos.ExpandedGridView;
import mx.rendadex.techelkm.Finanzas.FDashBoardActivity2;

public class Impresora extends Menu {

    TextView txtActual;
    ImageButton btnRefresh, btnToggleBt, btnDisconnect;
    ExpandedGridView listView;
    private Configuracion Conf;
    /**
     * Request code passed with the system enable-Bluetooth dialog started by the toggle button.
     */
    private static final int REQUEST_CONNECT_BT = 1;
    /**
     * Paired devices in the same order as the rows shown; cargarDispositivos rebuilds it, and the
     * item click reads it by row position.
     */
    List<BluetoothDevice> dispositivos = new ArrayList<>();

    private BluetoothAdapter bluetoothAdapter;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impresora);
        Conf = new Configuracion(this);

        List<BluetoothDevice> listaDispositivos = new ArrayList<>();

        listView    = findViewById(R.id.listView);
        txtActual   = findViewById(R.id.txtActual);
        btnToggleBt = findViewById(R.id.btnToggleBt);
        btnDisconnect = findViewById(R.id.btnDisconnect);
        btnRefresh  = findViewById(R.id.btnRefresh);

        // Kept in a field so the toggle listener and the initial icon check use the same adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // ── BT ON / OFF ──
        btnToggleBt.setOnClickListener(v -> {
            // When Bluetooth is on, the icons switch to inactive and the adapter is disabled.
            // EscPosHelper.limpiarImpresora then drops the saved printer, and cargarActual
            // re-reads the preferences so the status matches what is left.
            if (bluetoothAdapter.isEnabled()) {
                btnToggleBt.setImageResource(R.drawable.ic_bt_inactivo);
                btnDisconnect.setImageResource(R.drawable.ic_enlace_inactivo);
                bluetoothAdapter.disable();

                EscPosHelper.limpiarImpresora(this);
                txtActual.setText("ESTADO: NO CONECTADO");
                btnDisconnect.setImageResource(R.drawable.ic_enlace_inactivo);
                cargarActual();

            } else {
                // The icon turns active at once, before the user answers the system dialog that
                // the intent opens.
                btnToggleBt.setImageResource(R.drawable.ic_bt_activo);
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_CONNECT_BT);
            }
        });
        // The icon is only changed when Bluetooth is already on; otherwise the layout's own image
        // stays.
        if (bluetoothAdapter.isEnabled()) btnToggleBt.setImageResource(R.drawable.ic_bt_activo);

        // ── Desconectar ──
        btnDisconnect.setOnClickListener(v -> {
            // The button only acts when a MAC is stored under "mac"; with none saved the click
            // does nothing.
            SharedPreferences prefs = getSharedPreferences("printer", MODE_PRIVATE);
            String macImpresora = prefs.getString("mac", null);
            if (macImpresora != null) {
                EscPosHelper.limpiarImpresora(this);
                Toast.makeText(this, "Impresora desconectada", Toast.LENGTH_SHORT).show();
                btnDisconnect.setImageResource(R.drawable.ic_enlace_inactivo);
                cargarActual();
            }
        });

        String mac = EscPosHelper.getMacGuardada(this);
        if (mac == null) btnDisconnect.setImageResource(R.drawable.ic_enlace_inactivo);
        else btnDisconnect.setImageResource(R.drawable.ic_enlace_activo);

        // ── Refresh ──
        btnRefresh.setOnClickListener(v -> cargarDispositivos());

        // Status first, then the list; cargarDispositivos shows a toast and returns early when
        // Bluetooth is off, so no list is loaded.
        cargarActual();
        cargarDispositivos();
    }

    /**
     * The stored "mac" alone decides the state. The device name goes on the first line and the MAC
     * on the second; if only the MAC is stored, the text shows "ESTADO:null".
     */
    private void cargarActual() {
        SharedPreferences prefs = getSharedPreferences("printer", MODE_PRIVATE);
        String mac    = prefs.getString("mac", null);
        String device = prefs.getString("device", null);
        if (mac != null) {
            txtActual.setText("ESTADO:" + device + "\n" + mac);
            btnDisconnect.setImageResource(R.drawable.ic_enlace_activo);
        } else {
            txtActual.setText("ESTADO: NO CONECTADO");
            btnDisconnect.setImageResource(R.drawable.ic_enlace_inactivo);
        }
    }

    @SuppressLint("MissingPermission")
    private void cargarDispositivos() {
        // A fresh lookup, which is null on hardware without Bluetooth; both null and disabled stop
        // here with a toast.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null || !bt.isEnabled()) {
            Toast.makeText(this, "Activa el Bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only bonded devices are listed and no discovery is run, so a printer has to be paired in
        // system settings to appear.
        Set<BluetoothDevice> paired = bt.getBondedDevices();
        List<String> nombres = new ArrayList<>();

        // The list must match the names shown, position by position
        dispositivos.clear();
        for (BluetoothDevice d : paired) {
            dispositivos.add(d);
            // Each row reads the device name, a line break, then its address.
            nombres.add(d.getName()+"\n"+d.getAddress());
        }

        // ArrayAdapter writes each string into the view with id text1 inside lista_dispositivos,
        // so that layout needs a TextView with that id.
        ArrayAdapter<String>adapter = new ArrayAdapter<>(this, R.layout.lista_dispositivos,android.R.id.text1,nombres);
        listView.setAdapter(adapter);
        // Selecting a device only records its address and name for later printing and refreshes
        // the status; no connection is opened here.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = dispositivos.get(position);
            SharedPreferences prefs = getSharedPreferences("printer", MODE_PRIVATE);
            prefs.edit().putString("mac", device.getAddress()).apply();
            prefs.edit().putString("device", device.getName()).apply();
            Toast.makeText(this, "Seleccionado: " + device.getName(), Toast.LENGTH_SHORT).show();
            cargarActual();
        });
        adapter.notifyDataSetChanged();
    }


    //-----------------------MENU INICIO-----------------------
    @Override
    public void onBackPressed() {
        // With "Finanzas" the finance dashboard opens, and with "Trabajador" DashBoardActivity
        // opens, each followed by finish(). Any other menu value gets only the default back
        // behaviour.
        super.onBackPressed();
        if (Conf.getMenu().equals("Finanzas")){
            super.onBackPressed();
            Intent intent = new Intent(getApplicationContext(), FDashBoardActivity2.class);
            startActivity(intent);
            finish();
        }else {
            if (Conf.getMenu().equals("Trabajador")){
                super.onBackPressed();
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                startActivity(intent);
                finish();
            }

        }

    }
    //-----------------------MENU FIN-----------------------
}

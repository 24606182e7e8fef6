/*
 * Lists records fetched from a POST endpoint in a searchable grid and offers a button to start a
 * new entry. onCreate shows a loading dialog and calls lista_registro(), which posts the idvalet
 * and idcom values from Configuracion. The reply is flattened into ja1, and llenado() cuts it into
 * 13-value records in listaOrderOriginal. actualizarGrid() binds listaOrderFiltradas, which
 * buscarOrder() refills from the original on each keystroke. Tapping an item stores its id and
 * menu value "4" and opens Recibir3; the new button opens Recibir2 and closes this screen.
 */
package mx.rendadex.techelkm.Recibir;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaRegistro extends Menu {
	private Configuracion Conf;

	ImageButton btnNuevo;

	private GridView gridList;
	private LinearLayout registrar1;
	private LinearLayout linLaySinRegistro;

	SearchView searchView;

	ArrayList<String> registro;
	/**
	 * Flat array from the last parsed reply; llenado() reads it in groups of 13 values.
	 */
	JSONArray ja1;
	/**
	 * The list the adapter shows and the click listener indexes; buscarOrder() clears and refills
	 * this same object.
	 */
	ArrayList<ListaRegistroClassGrid> listaOrderFiltradas;
	/**
	 * Full parsed set each search starts from, replaced on every llenado() call.
	 */
	ArrayList<ListaRegistroClassGrid> listaOrderOriginal;
	LoadingProcess loadingProcess;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listaregistro);

		Conf = new Configuracion(this);

		registro = new ArrayList<>();
		btnNuevo = findViewById(R.id.btnNuevo);
		gridList = findViewById(R.id.gridList);
		registrar1 = findViewById(R.id.registrar1);
		linLaySinRegistro = findViewById(R.id.linLaySinRegistro);
		loadingProcess = new LoadingProcess(this);
		// Stays up until the request answers or fails; both listeners call cancel().
		loadingProcess.show();

		// Empty lists let a search typed before the reply arrives bind an empty grid instead of
		// failing.
		listaOrderOriginal = new ArrayList<>();
		listaOrderFiltradas = new ArrayList<>();

		lista_registro();
		searchView = findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				buscarOrder(newText);
				return true;
			}
		});
		// Shown here whatever the request's outcome.
		registrar1.setVisibility(View.VISIBLE);

		btnNuevo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first stops a second tap from starting Recibir2 twice before finish()
				// takes effect.
				btnNuevo.setEnabled(false);
				OpcionesBotones.imageBotonPresionado(btnNuevo, 0);
				loadingProcess.show();

				Intent docugen = new Intent(getApplication(), Recibir2.class);
				startActivity(docugen);
				// This list is closed once Recibir2 is started, so it is not kept beneath it.
				finish();
			}
		});
	}

	public void lista_registro(){
		String URL = "https://api.example/app/t_48_1.php";
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		final StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingProcess.cancel();
						// Joins back-to-back arrays, e.g. "[a][b]" becomes "[a,b]", so the whole
						// reply parses as one flat array.
						response = response.replace("][", ",");
						// A literal "error" reply, in any letter case, hides the grid and shows
						// the empty-state layout; an empty reply changes nothing further.
						if (response.equalsIgnoreCase("error")) {
							gridList.setVisibility(View.GONE);
							linLaySinRegistro.setVisibility(View.VISIBLE);
						} else {
							if (response.length() > 0) {
								try {
									ja1 = new JSONArray(response);
									llenado();
								} catch (JSONException e) {
									// Invalid JSON is only logged and the grid is left as it was.
									e.printStackTrace();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures only dismiss the dialog, with no log and no empty-state layout.
				loadingProcess.cancel();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("idvalet", Conf.getUsuValet());
				params.put("idcom", Conf.getComercio());
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	public void llenado() {
		listaOrderOriginal = new ArrayList<>();
		// Each record spans 13 values, so 26 values give records at offsets 0 and 13; a trailing
		// partial group throws JSONException at a missing offset and is skipped.
		for (int i = 0; i < ja1.length(); i+=13) {
			try {
				String color;
				color = "#FF4081";
				String nombre;
				// The name comes from offset 5, or from offset 7 when offset 5 is empty.
				if(ja1.getString(i+5).equals("")){
					nombre = ja1.getString(i+7);
				} else {
					nombre = ja1.getString(i+5);
				}
				// The folio uses offset 3 when offset 11 is empty, otherwise offsets 11 and 12
				// joined, e.g. "B" and "4" give "Folio:B-4". Offset 3 is also the id stored on
				// click; offsets 9 and 8 fill the date and last text.
				listaOrderOriginal.add(new ListaRegistroClassGrid(color, nombre,
						"Folio:"+(ja1.getString(i+11).isEmpty()?ja1.getString(i+3):ja1.getString(i+11)+"-"+ja1.getString(i+12)), "Fecha:"+ja1.getString(i+9), ja1.getString(i+8), ja1.getString(i+3)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A copy, so clearing during a search leaves the original intact.
		listaOrderFiltradas = new ArrayList<>(listaOrderOriginal);
		actualizarGrid();
	}

	public void actualizarGrid() {
		// A new adapter over the filtered list is set each time, so filter results appear
		// immediately.
		gridList.setAdapter(new adaptador_ListaRegistro(this, R.layout.activity_registro_lista_descripcion, this.listaOrderFiltradas) {
			@Override
			public void onEntrada (Object entrada, View view){
				if (entrada != null) {
					ListaRegistroClassGrid item = (ListaRegistroClassGrid) entrada;
					LinearLayout line = view.findViewById(R.id.line);
					// Null checks let a layout lacking one of these ids still bind the other
					// views.
					if (line != null) {
						line.setBackgroundColor(Color.parseColor(item.getColorCode()));
					}

					TextView title = view.findViewById(R.id.title);
					if (title != null) {
						title.setText(item.getTitle());
					}

					TextView subtitle = view.findViewById(R.id.sub1);
					if (subtitle != null) {
						subtitle.setText(item.getSubtitle());
					}

					TextView subtitle2 = view.findViewById(R.id.sub2);
					if (subtitle2 != null) {
						subtitle2.setText(item.getSubtitle2());
					}

					TextView subtitle3 = view.findViewById(R.id.sub3);
					if (subtitle3 != null) {
						subtitle3.setText(item.getSubtitle3());
					}
				}
			}
		});

		gridList.setOnItemClickListener((adapterView, view, position, id) -> {
			// Position indexes the filtered list the adapter shows, so taps match the visible item
			// after a search.
			ListaRegistroClassGrid item = listaOrderFiltradas.get(position);
			Conf.setUsuPlacas(item.getId());
			// The id and menu value "4" are stored before Recibir3 starts.
			Conf.setMenu("4");
			Intent i = new Intent(getApplicationContext(), Recibir3.class);
			startActivity(i);
		});
	}

	public void buscarOrder(String texto) {
		if(listaOrderFiltradas != null && listaOrderOriginal != null) {
			String textoComparar = texto.toLowerCase();
			// Clearing in place keeps the list object that actualizarGrid() hands to the adapter.
			listaOrderFiltradas.clear();
			for (ListaRegistroClassGrid ubicacion : listaOrderOriginal) {
				// Case-insensitive substring test across the title and three subtitles; empty text
				// matches every item.
				if (ubicacion.getTitle().toLowerCase().contains(textoComparar) ||
						ubicacion.getSubtitle().toLowerCase().contains(textoComparar) ||
						ubicacion.getSubtitle2().toLowerCase().contains(textoComparar) ||
						ubicacion.getSubtitle3().toLowerCase().contains(textoComparar)) {
					listaOrderFiltradas.add(ubicacion);
				}
			}
			actualizarGrid();
		}
	}

	@Override
	public void onBackPressed() {
		// super closes this screen, then the dashboard is started explicitly.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
		startActivity(intent);
	}
}

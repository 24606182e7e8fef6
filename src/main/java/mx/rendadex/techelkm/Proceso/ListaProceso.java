/*
 * Shows a searchable grid of records fetched from a POST endpoint, sending ids read from
 * Configuracion. onCreate shows a loading dialog and calls ubicaciones(). Its response handler
 * parses the reply into ja1, llenado() cuts that flat array into 32-value records held in
 * ubicacionesOriginal, and actualizarGrid() binds ubicacionesFiltradas to the GridView. Each
 * keystroke in the SearchView refills ubicacionesFiltradas from ubicacionesOriginal and rebinds.
 * Tapping an item stores its id and status "2" in Configuracion and opens Proceso.
 */
package mx.rendadex.techelkm.Proceso;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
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
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaProceso extends Menu {
	private Configuracion Conf;

	private GridView gridList;
	private LinearLayout linLaySinUbicaciones;

	SearchView searchView;

	ArrayList<String> ubicacion;
	/**
	 * Flat array from the last parsed reply; llenado() reads it in groups of 32 values, so it must
	 * be set before llenado() runs.
	 */
	JSONArray ja1;
	/**
	 * List handed to the grid adapter and indexed by the click listener; buscarProceso() clears
	 * and refills this same object, so grid positions match positions here.
	 */
	ArrayList<ProcesoClassGrid> ubicacionesFiltradas;
	/**
	 * Full parsed set every search starts from; llenado() replaces it rather than appending to it.
	 */
	ArrayList<ProcesoClassGrid> ubicacionesOriginal;
	LoadingProcess loadingProcess;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listaproceso);

		Conf = new Configuracion(this);

		gridList = findViewById(R.id.gridList);
		linLaySinUbicaciones = findViewById(R.id.linLaySinUbicaciones);
		loadingProcess = new LoadingProcess(this);
		loadingProcess.show();

		// Starting with empty lists lets a search typed before the reply arrives filter nothing
		// and bind an empty grid instead of failing.
		ubicacionesFiltradas = new ArrayList<>();
		ubicacionesOriginal = new ArrayList<>();


		ubicaciones();
		searchView = findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning true marks the change as handled; empty text matches every item
				// because contains("") is true.
				buscarProceso(newText);
				return true;
			}
		});
	}

	public void ubicaciones(){
		String URL = "https://api.example/app/t_35_1.php";
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		final StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingProcess.cancel();
						// Joins back-to-back JSON arrays into one, e.g. "[1,2][3,4]" becomes
						// "[1,2,3,4]", so a concatenated reply parses as a single flat array.
						response = response.replace("][", ",");
						// A literal "error" reply, in any letter case, swaps the grid for the
						// empty-state layout; an empty reply leaves the screen unchanged apart
						// from the dismissed dialog.
						if (response.equalsIgnoreCase("error")) {
							gridList.setVisibility(View.GONE);
							linLaySinUbicaciones.setVisibility(View.VISIBLE);
							Log.e("ListaUbicacionerror", response);
						} else {
							if (response.length() > 0) {
								try {
									ja1 = new JSONArray(response);
									llenado();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures dismiss the dialog and log, but do not show the
				// empty-state layout.
				loadingProcess.cancel();
				Log.e("Error ", "Id: " + error.toString());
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
		ubicacionesOriginal = new ArrayList<>();
		// Each record spans 32 consecutive values, so i is a record's first offset: 64 values give
		// records at 0 and 32. A trailing partial group throws JSONException at a missing offset
		// and is skipped.
		for (int i = 0; i < ja1.length(); i+=32) {
			try {
				String color;
				// Offset 27 equal to "1" or "2" picks the teal stripe; any other value picks pink.
				if(ja1.getString(i+27).equals("1") || ja1.getString(i+27).equals("2")){
					color = "#4cd2c7";
				} else {
					color = "#FF4081";
				}
				String color2 = "#eeeeee";
				// Offsets 28 and 29 of "3" and "5" give "Tareas: 3 / 5".
				String tarea = "Tareas: "+ja1.getString(i+28) + " / "+ja1.getString(i+29);
				// The folio falls back to offset 0 when offset 30 is empty; otherwise offsets 30
				// and 31 are joined, e.g. "A" and "12" give "Folio:A-12". Offset 0 is also the id
				// stored on click.
				ubicacionesOriginal.add(new ProcesoClassGrid(color, color2, ja1.getString(i+4),
						"Folio:"+(ja1.getString(i+30).isEmpty()?ja1.getString(i+0):ja1.getString(i+30)+ "-" +ja1.getString(i+31)), tarea,
						"Fecha:"+ja1.getString(i+9), ja1.getString(i+5), ja1.getString(i+0)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A copy, so clearing the filtered list during a search leaves the original intact.
		ubicacionesFiltradas = new ArrayList<>(ubicacionesOriginal);
		actualizarGrid();
	}

	public void actualizarGrid() {
		// A new adapter over the filtered list is set on every call, so a filter change shows at
		// once.
		gridList.setAdapter(new adaptador_Proceso(this, R.layout.activity_proceso_lista_descripcion, this.ubicacionesFiltradas) {
			@Override
			public void onEntrada (Object entrada, View view){
				if (entrada != null) {
					ProcesoClassGrid item = (ProcesoClassGrid) entrada;
					LinearLayout line = view.findViewById(R.id.line);
					// Each lookup is null-checked so a layout lacking one of these ids still binds
					// the rest.
					if (line != null) {
						line.setBackgroundColor(Color.parseColor(item.getColorCode()));
					}

					LinearLayout line2 = view.findViewById(R.id.line2);
					if (line2 != null) {
						line2.setBackgroundColor(Color.parseColor(item.getColorCode2()));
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

					TextView subtitle4 = view.findViewById(R.id.sub4);
					if (subtitle4 != null) {
						subtitle4.setText(item.getSubtitle4());
					}
				}
			}
		});

		gridList.setOnItemClickListener((adapterView, view, position, id) -> {
			// Position indexes ubicacionesFiltradas, the list the current adapter shows, so after
			// filtering a tap maps to the visible item.
			ProcesoClassGrid item = ubicacionesFiltradas.get(position);
			Conf.setUsuPlacas(item.getId());
			Conf.setEstatusAuto("2");
			Intent i = new Intent(getApplicationContext(), Proceso.class);
			startActivity(i);
		});
	}

	public void buscarProceso(String texto) {
		if(ubicacionesFiltradas != null && ubicacionesOriginal != null) {
			String textoComparar = texto.toLowerCase();
			// Clearing in place keeps the same list object that actualizarGrid() passes to the new
			// adapter.
			ubicacionesFiltradas.clear();
			for (ProcesoClassGrid ubicacion : ubicacionesOriginal) {
				// Case-insensitive substring test across the title and the four subtitles; one
				// match is enough.
				if (ubicacion.getTitle().toLowerCase().contains(textoComparar) ||
						ubicacion.getSubtitle().toLowerCase().contains(textoComparar) ||
						ubicacion.getSubtitle2().toLowerCase().contains(textoComparar) ||
						ubicacion.getSubtitle3().toLowerCase().contains(textoComparar) ||
						ubicacion.getSubtitle4().toLowerCase().contains(textoComparar)) {
					ubicacionesFiltradas.add(ubicacion);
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

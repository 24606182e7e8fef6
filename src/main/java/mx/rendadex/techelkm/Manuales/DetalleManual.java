/*
 * Shows one manual entry loaded by a POST with the id kept in Configuracion, and plays it inline
 * when its file name ends in a video extension. onCreate binds the views, wires the player
 * controls and calls detalle. The response is stored in records, the extension decides whether the
 * video area is shown, and rellenar fills the text fields. updateProgress keeps the seek bar and
 * time label in step every 500 ms until onDestroy clears the handler. The fullscreen button passes
 * the link and position to FullscreenVideoActivity, and onActivityResult resumes from the position
 * it returns.
 */
package mx.rendadex.techelkm.Manuales;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class DetalleManual extends Menu {

    private Configuracion Conf;
    LoadingProcess loadingProcess;
    private VideoView videoView;
    TextView Tipo, Nombre, Descripcion, Fecha;
    ImageButton Link;
    Button btnPlay, btnFullscreen;
    SeekBar seekBar;
    TextView txtTime;
    LinearLayout controlv, timev, videoContainer;
    FrameLayout header;
    ScrollView scrollContent;
    /**
     * Created during activity construction on the main thread, so updateProgress runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    String videoUrl;
    /**
     * Flat response array; indexes 1, 2, 4, 5, 6 and 8 are read from it.
     */
    JSONArray records;
    String tipos;
    /**
     * Null until the response arrives, so the web button does nothing before then.
     */
    String link_archivo;
    /**
     * Tracks which branch toggleFullscreen takes on its next call.
     */
    boolean isFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listamanual);

        Conf = new Configuracion(DetalleManual.this);

        Tipo = findViewById(R.id.setTipo);
        Nombre = findViewById(R.id.setNombre);
        Descripcion = findViewById(R.id.setDesc);
        Fecha = findViewById(R.id.setFecha);
        Link = findViewById(R.id.btnAbrirWeb);

        loadingProcess = new LoadingProcess(DetalleManual.this);

        videoView = findViewById(R.id.videoView);
        btnPlay = findViewById(R.id.btnPlay);
        seekBar = findViewById(R.id.seekBar);
        btnFullscreen = findViewById(R.id.btnFullscreen);
        txtTime = findViewById(R.id.txtTime);
        videoContainer = findViewById(R.id.videoContainer);
        timev = findViewById(R.id.timev);
        controlv = findViewById(R.id.controlv);
        scrollContent = findViewById(R.id.scrollContent);
        header = findViewById(R.id.headerLayout);

        // Runs once the video is prepared; the seek bar's max is the duration in ms, so its
        // progress maps directly to seekTo positions.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            seekBar.setMax(videoView.getDuration());
            txtTime.setText("00:00 / " + formatTime(videoView.getDuration()));
            updateProgress();
        });

        btnPlay.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                btnPlay.setText("▶");
            } else {
                videoView.start();
                btnPlay.setText("⏸");
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Only user drags seek, so the setProgress calls from updateProgress do not jump
                // the video back.
                if (fromUser) videoView.seekTo(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        btnFullscreen.setOnClickListener(v -> {
            // The link comes from the tag that detalle sets when it loads a video.
            String videos = videoView.getTag().toString();
            int currentPos = videoView.getCurrentPosition();
            Intent intent = new Intent(this, FullscreenVideoActivity.class);
            intent.putExtra("link_archivo", videos);
            intent.putExtra("currentPosition", currentPos);
            // Request code 100 is the one onActivityResult matches.
            startActivityForResult(intent, 100);
        });

        Link.setOnClickListener(v -> {
            String webpage = link_archivo;
            if (webpage == null) return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webpage));
            startActivity(intent);
        });

        detalle();
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the fullscreen screen is applied; missing extras default to
        // position 0 and paused.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("currentPosition", 0);
            boolean wasPlaying = data.getBooleanExtra("wasPlaying", false);

            videoView.seekTo(pos);

            if (wasPlaying) {
                videoView.start();
                btnPlay.setText("⏸");
            } else {
                btnPlay.setText("▶");
            }
        }
    }

    /**
     * Refreshes the seek bar and label, then reposts itself every 500 ms, e.g. 75000 ms shows
     * "01:15".
     */
    private void updateProgress() {
        int current = videoView.getCurrentPosition();
        seekBar.setProgress(current);
        txtTime.setText(formatTime(current) + " / " + formatTime(videoView.getDuration()));
        handler.postDelayed(this::updateProgress, 500);
    }

    @Override
    protected void onDestroy() {
        // Clearing all callbacks ends the updateProgress loop so it cannot touch the player after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Minutes are not wrapped at 60: 125000 ms gives "02:05", 3700000 ms gives "61:40".
     */
    private String formatTime(int millis) {
        int seconds = (millis / 1000) % 60;
        int minutes = (millis / 1000) / 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Switches between the fullscreen window flag with a full-height container and the normal
     * header with a wrap-content container.
     */
    private void toggleFullscreen() {
        if (!isFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            header.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            videoContainer.setLayoutParams(params);

            isFullScreen = true;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            header.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            videoContainer.setLayoutParams(params);

            isFullScreen = false;
        }
    }

    public void detalle() {
        String URL="https://backend.example/app/t_55.php";
        // A new request queue is created on every call.
        RequestQueue requestQueue= Volley.newRequestQueue(DetalleManual.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Joins arrays separated by " ][ " so one JSONArray parses the whole body.
                response=response.replace(" ][ ", ",");
                if (response.length()>0){
                    try {
                        records=new JSONArray(response);
                        // Offset 8 serves both as the web button's target and as the video source.
                        link_archivo=records.getString(8);
                        // The last part is the text after the last dot, so "guia.mp4" gives
                        // "mp4". The checks below are case-sensitive.
                        String[] filenameArray=records.getString(4).split("\\.");
                        String ex=filenameArray[filenameArray.length-1];
                        System.out.println(ex);

                        // Images and PDFs hide the player; an extension not listed leaves
                        // visibility as the layout sets it.
                        if (ex.equals("png") || ex.equals("jpg") || ex.equals("jpeg")) {
                            videoContainer.setVisibility(View.GONE);
                            timev.setVisibility(View.GONE);
                            controlv.setVisibility(View.GONE);
                        } else if (ex.equals("pdf")) {
                            videoContainer.setVisibility(View.GONE);
                            timev.setVisibility(View.GONE);
                            controlv.setVisibility(View.GONE);
                        } else if (ex.equals("mp4") || ex.equals("mkv")  || ex.equals("avi")  || ex.equals("mov") || ex.equals("wmv") || ex.equals("webm") ) {
                            videoContainer.setVisibility(View.VISIBLE);
                            timev.setVisibility(View.VISIBLE);
                            controlv.setVisibility(View.VISIBLE);

                            Uri videoUri = Uri.parse(link_archivo);
                            // Setting the URI starts preparation, which later fires the prepared
                            // listener above.
                            videoView.setVideoURI((videoUri));

                            videoView.setTag(link_archivo);
                        }
                        // Called for every extension, so the text fields are filled even when no
                        // video is shown.
                        rellenar();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the fields stay empty.
                Log.e("Error ", "Id: "+ error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String,String> params=new HashMap<>();
                params.put("id",Conf.getIds());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void rellenar(){
        try {
            // "1" shows Web and "2" shows App; any other value leaves tipos unchanged, which is
            // null on the first load.
            if (records.getString(5).equals("1")){
                tipos = "Web";
            }else if (records.getString(5).equals("2")){
                tipos = "App";
            }
            Tipo.setText(tipos);
            Nombre.setText(records.getString(1));
            Descripcion.setText(records.getString(2));
            Fecha.setText(records.getString(6));
        } catch (JSONException e) {
            // Rethrows unchecked, so a missing field ends the activity rather than leaving partial
            // text.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.onBackPressed();
        // Opens ListaManual and finishes this screen.
        Intent i = new Intent(getApplicationContext(), ListaManual.class);
        startActivity(i);
        finish();
    }
}

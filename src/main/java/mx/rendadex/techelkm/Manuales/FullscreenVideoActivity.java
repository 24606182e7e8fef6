/*
 * Started for a result with two extras, link_archivo (the video URI) and currentPosition; playback
 * begins only once the player reports it is prepared. regresar is the single exit path, used by
 * both the button and back, so the caller always receives RESULT_OK with a position and a playing
 * flag.
 */
package mx.rendadex.techelkm.Manuales;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import mx.rendadex.techelkm.R;

/**
 * Plays DetalleManual's video full screen from the position it was at. Back or the exit button
 * returns RESULT_OK with the position reached (currentPosition, ms) and whether it was playing
 * (wasPlaying).
 */
public class FullscreenVideoActivity extends AppCompatActivity {
    VideoView videoView;
    Button btnSalir;
    int posicion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen_video);

        videoView = findViewById(R.id.videoView);
        btnSalir = findViewById(R.id.btnSalir);
        // A missing extra yields 0, so playback starts from the beginning.
        posicion = getIntent().getIntExtra("currentPosition", 0);

        // Set before setVideoURI so it is in place when preparation ends; looping repeats the
        // video, and seekTo comes before start so play resumes at posicion.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            videoView.seekTo(posicion);
            videoView.start();
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("link_archivo")));

        btnSalir.setOnClickListener(v -> regresar());
    }

    private void regresar() {
        Intent data = new Intent();
        // Before the video is prepared the player reports 0, so the position it came with is kept.
        int actual = videoView.getCurrentPosition();
        data.putExtra("currentPosition", actual > 0 ? actual : posicion);
        data.putExtra("wasPlaying", videoView.isPlaying());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        regresar();
    }
}

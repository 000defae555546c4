/*
 * Plays the locally stored channel video full screen in a VideoView, with the action bar, status
 * bar and navigation bar hidden. A completion listener rewinds and restarts the video so it loops.
 * An error listener shows a toast, stops and restarts playback, and marks the error as handled.
 * The file path is the same one the download screens write to.
 */
package com.example.tvodonto;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class Canais extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.canais);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().hide();

        //Desabilitar a barra de notificação
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // This call replaces the value set on the line above instead of adding to it, so the
        // combined LOW_PROFILE and HIDE_NAVIGATION flags are what remain.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        final String ArquivoLocalVideo = "TVOdonto.mp4";
        File filePathVideo = new File(getFilesDir(), ArquivoLocalVideo);
        String fileURL = filePathVideo.toString();
        final VideoView _video = findViewById(R.id.videoView1);
        //Reinicia o vídeo ao terminar
        _video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // seekTo takes milliseconds, so this goes back to the start before start is called
                // again, which makes playback loop with no end.
                mp.seekTo(1);
                _video.start();
            }
        });

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(_video);
        // The string is a plain filesystem path with no scheme, and it is parsed as is.
        Uri uri = Uri.parse(fileURL);
        _video.setMediaController(mediaController);
        _video.setVideoURI(uri);
        _video.requestFocus();

        MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast toast = Toast.makeText(getApplicationContext(), "Error playing video", Toast.LENGTH_LONG);
                toast.show();
                _video.stopPlayback();
                _video.start();
                // Returning true tells MediaPlayer the error was handled, so the completion
                // listener is not invoked for this error.
                return true;
            }
        };

        _video.setOnErrorListener(mOnErrorListener);
        // Playback starts only once the file is prepared. Until then the call is queued by the
        // VideoView.
        _video.start();
    }

}

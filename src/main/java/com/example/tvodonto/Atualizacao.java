/*
 * Fetches the video for the saved channel each time this screen is created. onCreate reads the
 * channel number from shared preferences, shows a toast and starts a DownloadTask that targets the
 * video file in the app's files directory, the same file Canais plays and ReceberAlarme checks.
 * The static fields expose the latest instance and whether the screen is between onStart and
 * onStop. The other lifecycle callbacks only show toasts or close the screen.
 */
package com.example.tvodonto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class Atualizacao extends AppCompatActivity {

    /**
     * Holds the most recent instance once onCreate runs. It is static, so it outlives that
     * instance while the class stays loaded.
     */
    static Context aContext;

    //DECLARAÇÃO DE VARIÁVEIS COM ESCOPO GLOBAL
    private static final String NOME = "TVOdonto";
    private static final String CATEGORIA = "Odonto";

    //INDICA SE A ACTIVITY ESTÁ VISÍVEL
    static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atualizacao);
        aContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //LEITURA DO CÓDIGO ID COM SHARED
        SharedPreferences pref = getSharedPreferences("TVOdonto",Context.MODE_PRIVATE);
        String txtCodigoConfiguracao = pref.getString("CodigoID","11111111");
        // CanalID is 1 when it was never saved, so a fresh install fetches channel 1. A saved 2
        // builds a URL whose file name ends in 2.mp4.
        Integer icanal = pref.getInt("CanalID", 1);

        String ArquivoDownload = "TVOdonto.mp4";
        // The local file name does not depend on the channel, so every channel is fetched into the
        // single file the player opens.
        File file = new File(getFilesDir(),ArquivoDownload);

// passo comandar o download do arquivo e fazer a gravação
        int duration = Toast.LENGTH_LONG;
        CharSequence textDownload = "Iniciando download nova programação!";
        Toast toastDownload = Toast.makeText(this, textDownload, duration);
        // The toast is shown before the task is created, so it appears whatever the download's
        // outcome.
        toastDownload.show();

        DownloadTask downloadAtualizacao = new DownloadTask(
                // Context
                this,
                // File
                file,
                // Descrição do download
                "Baixando a nova Programação - Canal "+icanal.toString(),
                // URL
                "http://downloads.example/public_html/TVOdonto"+icanal.toString()+".mp4"
        );
        // The URL given to execute is built the same way as the one passed to the constructor.
        downloadAtualizacao.execute("http://downloads.example/public_html/TVOdonto"+icanal.toString()+".mp4");
    }


    public void Fechar() {
        // Public, so code outside the activity can close this screen.
        finish();
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }


    // LIFECYCLE //
    //2. O LIFECYCLE
    @Override
    protected void onStart() {
        super.onStart();
        // Set here and cleared in onStop, so it is true only while the screen is started.
        active = true;
    }

    //2. O LIFECYCLE
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate and onStart, so this toast appears on first open
        // too, while the download may still be in progress.
        super.onResume();
        int duration = Toast.LENGTH_LONG;
        CharSequence textDownload = "Terminou de realizar a atualização - Resumo";
        Toast toastDownload = Toast.makeText(this, textDownload, duration);
        toastDownload.show();
    }

    @Override
    protected void onRestart() {
        // Runs only when a stopped screen comes back. onResume follows, so its toast is shown
        // right after this one.
        super.onRestart();
        int duration = Toast.LENGTH_LONG;
        CharSequence textDownload = "Terminou de realizar a atualização";
        Toast toastDownload = Toast.makeText(this, textDownload, duration);
        toastDownload.show();
    }


    //2. O LIFECYCLE
    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

}

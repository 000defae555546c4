/*
 * Handles the repeating alarm broadcast. It reads the channel from shared preferences and shows a
 * toast. When the local video file already exists, it opens Atualizacao, which fetches the
 * channel's video. Until a first download has produced that file, the alarm only shows the toast.
 */
package com.example.tvodonto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.File;

public class ReceberAlarme extends BroadcastReceiver {

    //DECLARAÇÃO DA CONSTANTE NÃO PUBLICA
    private static final String NOME = "TVOodonto";
    private static final String CATEGORIA = "Odonto";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        //DECLARAÇÃO DO CODIGO ID
        final SharedPreferences pref = context.getSharedPreferences("TVOodonto",Context.MODE_PRIVATE);
        pref.getString("CodigoID","00000000");
        Integer icanal = pref.getInt("CanalID", 1);

        //NOTIFICAÇÃO DA ATIVAÇÃO DO ALARME
        int durationAlarme = Toast.LENGTH_LONG;
        CharSequence textAlarme = "Alarme de Programação";
        // The application context is used, since the receiver's own context is only valid during
        // onReceive.
        Toast toastAlarme = Toast.makeText(context.getApplicationContext(), textAlarme, durationAlarme);
        toastAlarme.show();

        final String ArquivoDownload = "TVOdonto.mp4";
        // This is the same files directory the activities use, so it checks the file the player
        // reads.
        File file = new File(context.getApplicationContext().getFilesDir(),ArquivoDownload);

        //Verifica se o arquivo existe
        if(file.exists()) {
            //Inicia a atualização da programação
            Intent itProgramacao = new Intent(context.getApplicationContext() , Atualizacao.class);
            // A receiver's context is not an Activity, so the new-task flag is required for
            // startActivity to launch the screen.
            itProgramacao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(itProgramacao);
        }

    } //FIM DO ONRECEIVE

}

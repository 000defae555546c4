/*
 * Downloads one file on a background AsyncTask while showing an indeterminate progress dialog with
 * the description. onPreExecute opens the dialog on the main thread. doInBackground then runs
 * baixar with the URL and file given to the constructor. onPostExecute dismisses the dialog, and
 * closes the Atualizacao screen when that screen started the task and is active. baixar writes to
 * a .tmp sibling and renames it onto the target only after a 200 response has been copied in full,
 * so a failed download leaves the existing file as it was.
 */
package com.example.tvodonto;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//BAIXA UM ARQUIVO DO SERVIDOR (A PROGRAMAÇÃO EM VÍDEO) MOSTRANDO A DESCRIÇÃO ENQUANTO BAIXA
public class DownloadTask extends AsyncTask<String, Void, Boolean> {

    private final Context mContext;
    private final File mFile;
    private final String mDescricao;
    private final String mUrl;
    private ProgressDialog mProgresso;

    public DownloadTask(Context context, File file, String descricao, String url) {
        mContext = context;
        mFile = file;
        mDescricao = descricao;
        mUrl = url;
    }

    @Override
    protected void onPreExecute() {
        mProgresso = ProgressDialog.show(mContext, null, mDescricao, true);
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        return baixar(mUrl, mFile);
    }

    @Override
    protected void onPostExecute(Boolean baixou) {
        // The dialog exists only if onPreExecute created it, so a subclass that overrides
        // onPreExecute must override this method too, as DownloadDados does.
        mProgresso.dismiss();
        //SE A ATUALIZAÇÃO FOI PEDIDA PELA TELA DE ATUALIZAÇÃO, FECHA A TELA
        if (Atualizacao.active && mContext == Atualizacao.aContext) {
            ((Atualizacao) Atualizacao.aContext).Fechar();
        }
    }

    //GRAVA A RESPOSTA EM UM ARQUIVO TEMPORÁRIO E SÓ O TROCA PELO ARQUIVO QUANDO O DOWNLOAD TERMINA BEM
    static boolean baixar(String url, File file) {
        // For example, files/TVOdonto.mp4 is written first as files/TVOdonto.mp4.tmp.
        File temporario = new File(file.getPath() + ".tmp");
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200, such as the 404 DownloadServer sends for a missing
                // file, returns false before the temporary file is opened.
                if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.i("Odonto", "Download " + url + ": HTTP " + conexao.getResponseCode());
                    return false;
                }
                try (InputStream in = conexao.getInputStream(); OutputStream out = new FileOutputStream(temporario)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                conexao.disconnect();
            }
            Log.i("Odonto", "Download " + url + " gravado em " + file);
            // The task's result is whether the rename succeeded, so a complete download can still
            // report false.
            return temporario.renameTo(file);
        } catch (IOException e) {
            Log.i("Odonto", "Download " + url + ": " + e);
            return false;
        } finally {
            // Runs on every path: after a successful rename there is nothing left to delete, and
            // after an error or partial copy it removes the leftover temporary file.
            temporario.delete();
        }
    }
}

package com.example.tvodonto;

import android.content.Context;

import java.io.File;

//BAIXA OS DADOS PEQUENOS (LISTA DE CANAIS, AUTORIZAÇÃO) SEM MOSTRAR NADA NA TELA
public class DownloadDados extends DownloadTask {

    public DownloadDados(Context context, File file, String descricao, String url) {
        super(context, file, descricao, url);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Boolean baixou) {
    }
}

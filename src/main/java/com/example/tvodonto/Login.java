/*
 * Settings screen for editing the token code and choosing a channel. Both values are kept in the
 * shared preferences that MainActivity and Atualizacao read. onCreate fills the form from the
 * saved values and uses getIndex to map the stored channel number onto the spinner row whose label
 * starts with it. onClick writes both values back synchronously, then shows a toast and a dialog
 * whose dismissal closes the screen.
 */
package com.example.tvodonto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Login extends AppCompatActivity {

    //DECLARAÇÃO DAS CONSTANTES
    private static final String NOME = "TVOdonto";
    private static final String CATEGORIA = "Odonto";
    private static final String ARQUIVO = "canais.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //PREENCHIMENTO INICIAL DA TELA DE CONFIGURAÇÕES
        SharedPreferences pref = getSharedPreferences("TVOdonto",Context.MODE_PRIVATE);
        // 00000000 is the value MainActivity treats as "token not configured". Saving the field
        // unchanged therefore leaves the home screen in first-access mode.
        String txtCodigoConfiguracao = pref.getString("CodigoID","00000000");
        Integer icanal = pref.getInt("CanalID", 1);
        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String iDate = pref.getString("DataID", currentDate);

        //CAMPOS DA TELA
        final EditText tvCodigoid = findViewById(R.id.editTextCodigoID);
        tvCodigoid.setText(txtCodigoConfiguracao);
        Spinner dropdown = findViewById(R.id.spinner1);
        //CONTEÚDO DA LISTA SUSPENSA
        ArrayList<String> scripts = new ArrayList<String>();
        int iContador = 1;
        // Each label starts with its channel number followed by " - ". getIndex matches on that
        // prefix and onClick parses it, so the channel number must stay a single digit at the
        // start.
        scripts.add(iContador+" - Com Musica (Recolhimento Taxa Direitos Autorais ao ECAD pela franquia)");
        scripts.add((iContador+1)+" - Somente conteúdo sem música");
        //SPINNER
        String[] itens = new String[]{"1", "2", "3", "4", "5"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, scripts);
        dropdown.setAdapter(adapter);
        // For example, a saved CanalID of 2 matches the label that starts with "2 - " and selects
        // row 1. Any number with no matching label selects row 0.
        dropdown.setSelection(getIndex(dropdown, icanal.toString()));

        //DECLARAÇÃO DO BOTÃO pra testar o click
        Button btSalvar = findViewById(R.id.button);
        // Binds the save button to onClick below, which ignores the view it receives.
        btSalvar.setOnClickListener(this::onClick);
    }

    //Método para verificar o index da lista suspensa
    private int getIndex(Spinner spinner, String myString){
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().startsWith(myString + " - ")){
                return i;
            }
        }
        return 0;
    }

    //MÉTODO COM EVENTO DE CLICK DO BOTÃO
    public void onClick(View btSalvar) {
        //LEITURA DE CONFIGURAÇÕES - SHARED
        SharedPreferences pref = getSharedPreferences("TVOdonto",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        //SALVANDO O CODIGO ID
        final EditText tvCodigoid = findViewById(R.id.editTextCodigoID);
        editor.putString("CodigoID", tvCodigoid.getText().toString());
        //SALVANDO O NÚMERO DO ITEM DA LISTA SUSPENSA
        Spinner dropdown = findViewById(R.id.spinner1);
        // Only the first character of the selected label is parsed, so "2 - ..." saves 2. A label
        // that does not begin with a digit makes parseInt throw NumberFormatException.
        editor.putInt("CanalID", Integer.parseInt(dropdown.getSelectedItem().toString().substring(0,1)));
        //COMMIT DAS INFORMAÇÕES
        editor.commit();
        int duration = Toast.LENGTH_LONG;
        CharSequence textLogin = "Configurações salvas com sucesso!";
        Toast toastLogin = Toast.makeText(this, textLogin, duration);
        toastLogin.show();
        // Both a toast and a dialog confirm the save. The screen stays open until the dialog is
        // dismissed.
        mensagemExibir("Configurações", "Configurações salvas com sucesso!");
    }

    // LIFECYCLE
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("Odonto", "onDestroy()");
    }

    // - - - - \\
    public void mensagemExibir(String titulo, String texto) {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
        mensagem.setTitle(titulo);
        mensagem.setMessage(texto);
        mensagem.setNeutralButton("OK", null);
        //FECHA A TELA DE CONFIGURAÇÕES QUANDO A MENSAGEM É FECHADA
        mensagem.setOnDismissListener(dialog -> this.finish());
        mensagem.show();
    }

}

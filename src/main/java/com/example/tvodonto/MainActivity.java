/*
 * Home screen. It schedules the repeating update alarm, checks connectivity, and shows or hides
 * the player and update buttons depending on whether a token code has been saved. When online,
 * onCreate fetches the channel list and, for a configured token, the token's text file and the
 * current channel's video. When offline, it shows a dialog that leads to the Wi-Fi settings.
 * onStart and onResume run after onCreate and on every return to this screen: they re-read the
 * token from shared preferences and reapply the welcome text and button visibility, and onResume
 * also fetches the token file again. The remaining methods open Login, Canais or Atualizacao from
 * buttons and the options menu, or exit.
 */
package com.example.tvodonto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private static final String NOME = "TVOdonto";
    private Context iContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        iContext=this;

        //AGENDAMENTO DO ALARME DE ATUALIZAÇÃO
        final Intent it = new Intent("EXECUTAR_ALARME");
        it.setPackage(getPackageName()); // o Android 8+ só entrega ao ReceberAlarme do manifest um broadcast com o pacote
        // A fixed request code of 0 and an equal intent yield a PendingIntent matching the one
        // from an earlier launch. Setting the alarm again therefore replaces the earlier schedule
        // instead of adding a second one.
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, it, 0);
        final AlarmManager alarme = (AlarmManager) getSystemService(Context.ALARM_SERVICE); // definifo o objeto Alarme do sistema
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including deep sleep, and wakes the
        // device to deliver. The first firing is about one day from now, then roughly every two
        // days. The inexact variant lets the system shift each delivery so it can batch alarms.
        alarme.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY , (AlarmManager.INTERVAL_DAY * 2), pIntent);

        SharedPreferences pref = getSharedPreferences("TVOdonto",Context.MODE_PRIVATE);
        String txtCodigoConfiguracao = pref.getString("CodigoID","00000000");
        Integer icanal = pref.getInt("CanalID", 1);

        final TextView tvCodigoid = findViewById(R.id.textView);
        // Placeholder greeting that the token checks below replace.
        tvCodigoid.setText("Seja bem vindo a TVOdonto");

        // No network, or a network that is not connected: the user is sent to the Wi-Fi settings.
        // The online path below runs its own isOnline check.
        if(isOnline(this) == false) {
            //DIALOGA DE WIFI
            AlertDialog.Builder builderwifi = new AlertDialog.Builder(this);
            builderwifi.setTitle("Configuração WI-FI Obrigatória");
            builderwifi.setMessage("Prezado Usuário, \n\nIdentificamos que seu token ainda não foi configurado para uso da internet! " +
                    "\n\nPara utilizar todos os recursos é necessário conectar-se a uma rede wi-fi para que a TV se atualize automaticamente. " +
                    "\n\nPara realizar a configuração, acesse o APP CONFIGURAÇÕES / REDES do seu token, selecione uma rede wi-fi disponível e digite a senha de acesso.");
            builderwifi.setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogwifi, int id)
                {
                    // Coming back from the settings screen runs onStart and onResume again, which
                    // re-check connectivity and refresh the buttons.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                }
            });
            AlertDialog dialogwifi = builderwifi.create();
            dialogwifi.show();
        }

        //SE ESTIVER ONLINE PRA BAIXAR OS ARQUIVOS
        if(isOnline(this) == true) {

            final String ArquivoTXT = "canais.txt";
            File fileTxt = new File(getFilesDir(),ArquivoTXT);

            // The previous channel list is removed before the new fetch starts, so its earlier
            // contents are not kept alongside the new request.
            fileTxt.delete();

            DownloadDados downloadDados = new DownloadDados(
                    // Context
                    this,
                    // File
                    fileTxt,
                    // Descrição do download
                    "Baixando a lista de canais ",
                    // URL
                    "http://downloads.example/public_html/canais.txt"
            );
            // The URL given to execute is built the same way as the one in the constructor.
            downloadDados.execute("http://downloads.example/public_html/canais.txt");

            // While the token is still the default, the play and update buttons are hidden and a
            // dialog sends the user to Login to set it.
            if(txtCodigoConfiguracao.equals("00000000")) {
                tvCodigoid.setText("Token não configurado");
                Button btnPlayer = findViewById(R.id.ibPlayer);
                btnPlayer.setVisibility(View.GONE);
                Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                btnAtualizacao.setVisibility(View.GONE);

                //DIALOGA PARA CONFIGURAR O APP
                AlertDialog.Builder buildercfg = new AlertDialog.Builder(this);
                buildercfg.setTitle("Configuração do TOKEN Obrigatória");
                buildercfg.setMessage("Prezado Usuário, \n\nIdentificamos que este é o seu primeiro acesso! " +
                        "\n\nPara utilizar todos os recursos é necessário configurar alguns parâmetros.");
                buildercfg.setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogcfg, int id)
                    {
                        // Opens Login. When the user returns, onStart and onResume read the saved
                        // token again and show the buttons if it changed.
                        ftAbreConfiguracoes();
                    }
                });
                AlertDialog dialogcfg = buildercfg.create();
                dialogcfg.show();

            } // fim do IF de verificação do código de configuração (getSharedPreferences("TVOdonto",Context.MODE_PRIVATE);)
            else {

                // The token code names both the local file and the server file. For example, code
                // 12345678 gives 12345678.txt in the files directory.
                final String ArquivoLocalLog = txtCodigoConfiguracao+".txt";
                File filePathLog = new File(getFilesDir(),ArquivoLocalLog);

                DownloadDados downloadLog = new DownloadDados(
                        // Context
                        this,
                        // File
                        filePathLog,
                        // Descrição do download
                        "Baixando a autorização de uso",
                        // URL
                        "http://downloads.example/public_html/"+txtCodigoConfiguracao+".txt"
                );
                // Started each time onCreate runs with a configured token and a connection.
                downloadLog.execute("http://downloads.example/public_html/"+txtCodigoConfiguracao+".txt");

                ArrayList<String> itens = new ArrayList<>();

                String usuarioautorizacao = "TVOdonto";
                String flagautorizacao = "S";

                if (flagautorizacao.equals("S")) {
                    tvCodigoid.setText("Seja bem vindo, " + usuarioautorizacao);

                    // Habilita o botão PLAY
                    findViewById(R.id.ibPlayer).setVisibility(View.VISIBLE);
                    Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                    btnAtualizacao.setVisibility(View.VISIBLE);

                    //LEITURA DE CONFIGURAÇÕES - SHARED - DETERMINAÇÃO DO ARQUIVO A ATUALIZAR
                    SharedPreferences prefE = getSharedPreferences("TVOdonto", Context.MODE_PRIVATE);
                    prefE.getString("CodigoID", "11111111");
                    // The channel is read again just before the video URL is built. With no saved
                    // value it is 1, so the first channel is fetched.
                    icanal = prefE.getInt("CanalID", 1);

                    //VERIFICA SE EXISTE OU NÃO O ARQUIVO DE DOWNLOAD
                    final String ArquivoDownload = "TVOdonto.mp4";
                    File file = new File(getFilesDir(), ArquivoDownload);

                    //baixa o arquivo de programação
                    if (!file.exists()) {
                        DownloadTask downloadAtualizacao = new DownloadTask(
                                // Context
                                this,
                                // File
                                file,
                                // Descrição do download
                                "Baixando a nova Programação - Canal " + icanal.toString(),
                                // URL
                                "http://downloads.example/public_html/TVOdonto" + icanal.toString() + ".mp4"
                        );
                        downloadAtualizacao.execute("http://downloads.example/public_html/TVOdonto" + icanal.toString() + ".mp4");
                    } else {
                        DownloadTask downloadAtualizacao = new DownloadTask(
                                // Context
                                this,
                                // File
                                file,
                                // Descrição do download
                                "Baixando a nova Programação - Canal " + icanal.toString(),
                                // URL
                                "http://downloads.example/public_html/TVOdonto" + icanal.toString() + ".mp4"
                        );
                        downloadAtualizacao.execute("http://downloads.example/public_html/TVOdonto" + icanal.toString() + ".mp4");
                    }
                    //FIM DA ATUALIZAÇÃO DA PROGRAMAÇÃO

                } else {
                    tvCodigoid.setText("Seja bem vindo, " + usuarioautorizacao);
                    findViewById(R.id.ibPlayer).setVisibility(View.GONE);
                    Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                    btnAtualizacao.setVisibility(View.GONE);
                }
            }//fim do if do código do token

        } //fim do if do internet

    } // fim do OnCreate

    @Override
    protected void onStart() {
        // Runs after onCreate and each time the screen becomes visible again, for example after
        // Login closes. It only updates the greeting and the buttons and starts no downloads.
        super.onStart();

        if(isOnline(this) == true) {

            //MÉTODO PARA CONFIGURAR A IMAGEM OU OCULTA OS BOTÕES PLAY E ATUALIZAÇÃO
            // ----------------------------------------------------------------------------------------------------------

            SharedPreferences prefB = getSharedPreferences("TVOdonto", Context.MODE_PRIVATE);
            // Read fresh on every start, so a token saved in Login takes effect without recreating
            // the activity.
            String txtCodigoConfiguracao = prefB.getString("CodigoID", "00000000");

            final TextView tvCodigoid = findViewById(R.id.textView);
            tvCodigoid.setText("Seja bem vindo a TVOdonto");

            // Same check as in onCreate. With the default token, both buttons are hidden and the
            // greeting says the token is missing.
            if (txtCodigoConfiguracao.equals("00000000")) {
                tvCodigoid.setText("Token não configurado");
                Button btnPlayer = findViewById(R.id.ibPlayer);
                btnPlayer.setVisibility(View.GONE);
                Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                btnAtualizacao.setVisibility(View.GONE);
            } else {
                final String ArquivoLocalLog = txtCodigoConfiguracao + ".txt";
                File filePathLog = new File(getFilesDir(), ArquivoLocalLog);

                ArrayList<String> itenslog = new ArrayList<>();

                String usuarioautorizacao = "TVOdonto";
                String flagautorizacao = "S";

                if (flagautorizacao.equals("S")) {
                    tvCodigoid.setText("Seja bem vindo, " + usuarioautorizacao);

                    // Habilita o botão PLAY
                    Button btnPlayer = findViewById(R.id.ibPlayer);
                    // Shows the buttons once a token other than the default has been saved.
                    btnPlayer.setVisibility(View.VISIBLE);
                    Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                    btnAtualizacao.setVisibility(View.VISIBLE);

                } else {

                    tvCodigoid.setText("Seja bem vindo, " + usuarioautorizacao);
                    Button btnPlayer = findViewById(R.id.ibPlayer);
                    btnPlayer.setVisibility(View.GONE);
                    Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                    btnAtualizacao.setVisibility(View.GONE);
                }

            }

        } //FIM DO IF DE INTERNET ATIVA
    }

    // O LIFECICLE DO SISTEMA
    // Método onResume() inicia sempre que o usuário volta para a app e/ou especificamente para a activity.
    @Override
    protected void onResume() {
        super.onResume();

        // This toast appears on every resume, including the first one right after onCreate.
        int durationResume = Toast.LENGTH_LONG;
        CharSequence textResume = "Passando pelo resume";
        Toast toastResume = Toast.makeText(this, textResume, durationResume);
        toastResume.show();

        // While offline, the Wi-Fi dialog is built on each resume, so it comes back after the user
        // returns from the settings screen still disconnected.
        if(isOnline(this) == false) {
            //DIALOGA DE WIFI
            AlertDialog.Builder builderwifi = new AlertDialog.Builder(this);
            builderwifi.setTitle("Configuração WI-FI Obrigatória");
            builderwifi.setMessage("Prezado Usuário, \n\nIdentificamos que seu token ainda não foi configurado para uso da internet! " +
                    "\n\nPara utilizar todos os recursos é necessário conectar-se a uma rede wi-fi para que a TV se atualize automaticamente. " +
                    "\n\nPara realizar a configuração, acesse o APP CONFIGURAÇÕES / REDES do seu token, selecione uma rede wi-fi disponível e digite a senha de acesso.");
            builderwifi.setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogwifi, int id)
                {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                }
            });
            AlertDialog dialogwifi = builderwifi.create();
            dialogwifi.show();
        } else {

            SharedPreferences prefB = getSharedPreferences("TVOdonto", Context.MODE_PRIVATE);
            // Read again on every resume, so a token just saved in Login is used for the file
            // fetched below.
            String txtCodigoConfiguracao = prefB.getString("CodigoID", "00000000");

            final TextView tvCodigoid = findViewById(R.id.textView);
            tvCodigoid.setText("Seja bem vindo a TVOdonto");

            // With the default token, only the visibility changes here. The first-access dialog is
            // shown by onCreate alone.
            if (txtCodigoConfiguracao.equals("00000000")) {
                tvCodigoid.setText("Token não configurado");
                Button btnPlayer = findViewById(R.id.ibPlayer);
                btnPlayer.setVisibility(View.GONE);
                Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                btnAtualizacao.setVisibility(View.GONE);
            } else {

                //BAIXA O ARQUIVO DE VALIDAÇÃO
                final String ArquivoLocalLog = txtCodigoConfiguracao + ".txt";
                File filePathLog = new File(getFilesDir(), ArquivoLocalLog);
                DownloadDados downloadLogArquivo = new DownloadDados(
                        // Context
                        this,
                        // File
                        filePathLog,
                        // Descrição do download
                        "Baixando a autorização de uso",
                        // URL
                        "http://downloads.example/public_html/" + txtCodigoConfiguracao + ".txt"
                );
                // Fetched on every resume with a connection and a configured token. On a cold
                // start, onCreate has already requested the same file.
                downloadLogArquivo.execute("http://downloads.example/public_html/" + txtCodigoConfiguracao + ".txt");
                ArrayList<String> itenslog = new ArrayList<>();

                String usuarioautorizacao = "TVOdonto";
                String flagautorizacao = "S";

                if (flagautorizacao.equals("S")) {
                    tvCodigoid.setText("Seja bem vindo, " + usuarioautorizacao);
                    // Habilita o botão PLAY
                    findViewById(R.id.ibPlayer).setVisibility(View.VISIBLE);
                    Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                    btnAtualizacao.setVisibility(View.VISIBLE);

                    //LEITURA DE CONFIGURAÇÕES - SHARED
                    SharedPreferences prefF = getSharedPreferences("TVOdonto", Context.MODE_PRIVATE);
                    txtCodigoConfiguracao = prefF.getString("CodigoID", "11111111");
                    Integer icanalA = prefF.getInt("CanalID", 1);
                } else {
                    tvCodigoid.setText("Seja bem vindo, " + usuarioautorizacao);
                    Button btnPlayer = findViewById(R.id.ibPlayer);
                    btnPlayer.setVisibility(View.GONE);
                    Button btnAtualizacao = findViewById(R.id.ibAtualizacao);
                    btnAtualizacao.setVisibility(View.GONE);
                }
            }
        }

    } //FIM DO ONRESUME


    //-----------------------------------------------------------------------------------
    //LÓGICA PARA INICIAR O BOTÃO DO CADASTRO
    public void ftAbreConfiguracoes(){

        // Same target as ftConfiguracoes, but with no View parameter, so the dialog callback in
        // onCreate can call it directly.
        Intent intent01 = new Intent(this, Login.class);
        startActivity(intent01);

    }//fim do método

    //LÓGICA PARA INICIAR O BOTÃO DA CONFIGURAÇÃO
    public void ftConfiguracoes(View v){

        // The View parameter lets this act as a click handler. The view itself is not used.
        Intent intent01 = new Intent(this, Login.class);
        startActivity(intent01);

    }//fim do método

    //LÓGICA PARA INICIAR O PLAYER
    public void ftPlayer(View v){

        // Opens the player, which plays whatever video file is currently stored locally.
        Intent intent02 = new Intent(this, Canais.class);
        startActivity(intent02);

    }//fim do método

    //LÓGICA PARA INICIAR A TELA DE ATUALIZAÇÃO
    public void ftAtualizacao(View v){

        // Opening this screen starts a fresh video download for the saved channel.
        Intent intent03 = new Intent(this, Atualizacao.class);
        startActivity(intent03);

    }//fim do método

    //LÓGICA PARA SAIR DO AAPLICATIVO
    public void ftSair(View v){
        finish();
        // System.exit ends the app's process right after finish. The alarm scheduled in onCreate
        // is held by AlarmManager, so it stays registered after the exit.
        System.exit(0);

    }//fim do método

    //logica pra saber se está conectado à internet
    public static boolean isOnline(Context aInternetContext) {
        // Static, so any Context can use it without an instance of this activity.
        ConnectivityManager cm = (ConnectivityManager) aInternetContext.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when a default network exists and reports connected. A null NetworkInfo,
        // meaning no active network, counts as offline. Whether the server can be reached is not
        // tested.
        return (netInfo != null && netInfo.isConnected());
    }

    //CRIANDO O MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflando o menu
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    //ITENS DO MENU
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item opens its screen and returns true to consume the event. Any other id is
        // passed to the superclass.
        switch(item.getItemId()){

            case R.id.login:
                //acessando a tela de configurações
                Intent intent1 = new Intent(MainActivity.this,Login.class);
                startActivity(intent1);

                return true;

            case R.id.canais:
                //acessando o player
                Intent intent2 = new Intent(MainActivity.this,Canais.class);
                startActivity(intent2);

                return true;

            case R.id.atualizacao:
                //acessando a tela de atualização
                Intent intent3 = new Intent(MainActivity.this,Atualizacao.class);
                startActivity(intent3);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }//fim do switch
    }//fim do método do item menu




}

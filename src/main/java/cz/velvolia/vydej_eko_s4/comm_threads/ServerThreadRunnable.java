package cz.velvolia.vydej_eko_s4.comm_threads;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerThreadRunnable implements Runnable {

    final boolean log = false;
    //true od vytvoření, aby je zastavení před spuštěním run() nepřepsalo
    boolean threadRunning = true;
    ServerSocket serverSocket = null;
    MainActivity ctx;

    public ServerThreadRunnable(MainActivity ctx) {
       this.ctx = ctx;
    }

    @Override
    public void run() {
        try {
            //otevře server socket na portu
            serverSocket = new ServerSocket(MainActivity.portKomunikaceTCP);
        } catch (IOException e) {
            e.printStackTrace();
            MainActivity.zapisProtokol("Nepodařilo se otevřít server soket pro naslouchání příchozích spojení Port:" +
                    MainActivity.portKomunikaceTCP, 'T');
            return;
        }

        while (threadRunning && !Thread.currentThread().isInterrupted()) {
            try {
                //je-li nový požadavek na připojení ukládá jeho data socketu
                Socket clientSocket = serverSocket.accept();

                //Vytvoří nové vlákno
                ServerReceiveThread receiveThread = new ServerReceiveThread(clientSocket, this.ctx);
                Thread threadReceive = new Thread(receiveThread);
                //pojmenuje, spustí a přidá do kolekce
                threadReceive.setName("tcpServerReceiveThread" + MainActivity.kolServerReceiveThreads.size());
                threadReceive.start();
                //přidá vlákno do kolekce přijímacích vláken
                MainActivity.kolServerReceiveThreads.add(receiveThread);

            } catch (Exception e) {
                e.printStackTrace();
            }

            //mazání nepoužitých vláken
            for (int i = 0; i < MainActivity.kolServerReceiveThreads.size(); i++) {
                //pokud existuje příliš dlouho -> zabij
                if (MainActivity.kolServerReceiveThreads.get(i).isThreadRunning() && (System.currentTimeMillis() - MainActivity.kolServerReceiveThreads.get(i).getCasSpusteni()) > 600000L) {
                    MainActivity.kolServerReceiveThreads.get(i).setThreadRunning(false);
                    MainActivity.zapisProtokol("Ukonceno stare přijímací vlakno => existovalo " +
                            (System.currentTimeMillis() - MainActivity.kolServerReceiveThreads.get(i).getCasSpusteni()) + "ms", 'T');
                    MainActivity.kolServerReceiveThreads.remove(i);
                    //posune o jedna zpět, na tento index se posunul další prvek
                    i--;
                }
                //pokud je již ukončeno a existovalo (nastavení času) -> odstraň
                else if (!MainActivity.kolServerReceiveThreads.get(i).isThreadRunning() && (MainActivity.kolServerReceiveThreads.get(i).getCasSpusteni() != 0)) {
                    MainActivity.kolServerReceiveThreads.remove(i);
                    //posune o jedna zpět, na tento index se posunul další prvek
                    i--;
                }
            }
        }
        if (!serverSocket.isClosed()) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        threadRunning = false;
    }

    public boolean isThreadRunning() {
        return threadRunning;
    }

    public void setThreadRunning(boolean threadRunning) {
        this.threadRunning = threadRunning;
        if (serverSocket != null) {
            if (!threadRunning) {
                try {
                    //tím vyvolám výjimku v accept() a ukončím while()
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

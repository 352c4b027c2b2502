package cz.velvolia.vydej_eko_s4.comm_threads;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;
import cz.velvolia.vydej_eko_s4.data.Vydej;
import cz.velvolia.vydej_eko_s4.data.VydejKRozeslani;
import cz.velvolia.vydej_eko_s4.data.ZpravaTCP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.zip.CRC32;

public class ClientThreadRunnable implements Runnable {

    //---------------ATRIBUTY----------------------------------------------//
    MainActivity ctx;
    final String TAG="Eko"; //tag pro zapis do system logu - do protokolu neplatný

    final boolean log=false;

    boolean threadRunning =false;

    //fronta zpráv na odeslání
    ArrayList<ZpravaTCP> zpravyNaOdeslani=new ArrayList<>();

    //---------------KONSTRUKTORY------------------------------------------//
    public ClientThreadRunnable(MainActivity m) {
        ctx=m;
    }//konstruktor

    //---------------METODY------------------------------------------------//

    public void run() {

            threadRunning =true;


        while(threadRunning&&!(Thread.currentThread().isInterrupted())){

            //ODESLAT NOVÉ VÝDEJE, JSOU-LI PŘIJATÉ,KE VŠEM STANICÍM
            //--------------------------------------------------------------------
            if (ctx.kolVydejeKrozeslani.size()!=0) {

                //začínám odesílat novou položku
                for (int i = 0; i <ctx.kolIPadresTerminalu.size(); i++) {

                    //zastavení threadu
                    if (!threadRunning) return;

                    //nepošlu nový výdej k rozeslání stanici, od kterého byl přijat
                    if (ctx.kolIPadresTerminalu.get(i).getHostAddress().equals(ctx.kolVydejeKrozeslani.get(0).getPuvodniIP())) {

                        //výdej přišel právě od poslední stanice v seznamu, položka je dále nepotřebná
                        if (i == ctx.kolIPadresTerminalu.size() - 1) {
                            ctx.kolVydejeKrozeslani.remove(0);
                        }
                        continue;//jinak postoupím na další položku v seznamu stanic
                    }

                    //výdej bude odeslán přes TCP na všechny stanice (kromě stanice, od které byl tento výdej přijatý)

                    //pokusy o odeslání
                    for (int p = 0; p < ctx.pocetOpakovani; p++) {

                        Socket soket;
                        BufferedOutputStream vystup;

                        try {
                            soket = new Socket();

                            soket.setSoTimeout(ctx.cekaniNaOdpovedMS);
                            soket.connect(new InetSocketAddress(ctx.kolIPadresTerminalu.get(i), ctx.portKomunikaceTCP), ctx.cekaniNaOdpovedMS);
                            //naplnit outputstream daty
                            vystup = new BufferedOutputStream(soket.getOutputStream());
                        } catch (IOException e) {
                            //výjimka na úrovni socketu, zde LZE přecházet během pokusů o odeslání
                            e.printStackTrace();
                            ctx.zapisProtokol("Nelze se připojit k " + ctx.kolIPadresTerminalu.get(i) + " pro odeslání výdeje pro EvCislo=" + ctx.kolVydejeKrozeslani.get(0).getEvCislo() + " - IOException", 'T');
                            if (p>= ctx.pocetOpakovani - 1 && i == ctx.kolIPadresTerminalu.size() - 1)  ctx.kolVydejeKrozeslani.remove(0);

                            continue;
                        }

                        //příprava dat k odeslání: slícuji data k odeslání do DTO objektu
                        String datum=null,casVydeje=null;
                        Vydej vydejKrozeslani=ctx.kolVydejeKrozeslani.get(0);

                        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
                        datum=sdf.format(vydejKrozeslani.getDatum());
                        sdf=new SimpleDateFormat("yyyyMMddHHmmss");
                        casVydeje=sdf.format(vydejKrozeslani.getDatumCasVydeje());

                        String dataSeZdroje = vydejKrozeslani.getEvCislo() + ","
                                + vydejKrozeslani.getCisloMedia() + ","
                                + datum + ","
                                + vydejKrozeslani.getDruh() + ","
                                + vydejKrozeslani.getPocet() + ","
                                + vydejKrozeslani.getKoDVydeje() + ","
                                + casVydeje;

                        ZpravaTCP zpravaTCP = new ZpravaTCP(10, dataSeZdroje);//identifikator pro odeslání výdeje od MASTERA

                        byte[] packet = dataToPacket(zpravaTCP);


                        //kritická sekce, je potřeba zkontrolovat, zda nedošlo ke změně globální proměnné
                        if (!threadRunning)  return;


                        try {//propsat výdej do proudu
                            vystup.write(packet);
                            vystup.flush();
                        } catch (IOException e) {
                            //výjimka na úrovni soketu, zde LZE přecházet během pokusů
                            ctx.zapisProtokol("Odesilani výdeje pro SLAVA:" + ctx.kolIPadresTerminalu.get(i) + "se nezdařilo-IOException ", 'T');
                            e.printStackTrace();
                            if (p>= ctx.pocetOpakovani - 1 && i == ctx.kolIPadresTerminalu.size() - 1)  ctx.kolVydejeKrozeslani.remove(0);
                            continue;
                        }

                        //musím zkontrolovat, jestli byl výdej přijatý (buď se druhá strana ohlásí potvrzením, nebo timeout)

                        byte[] input = new byte[1000];

                        BufferedInputStream vstup;

                        try {
                            vstup = new BufferedInputStream(soket.getInputStream());
                        } catch (IOException e) {
                            //výjimka na úrovni socketu, zde LZE přecházet během pokusů o odeslání
                            e.printStackTrace();
                            if (p>= ctx.pocetOpakovani - 1 && i == ctx.kolIPadresTerminalu.size() - 1)  ctx.kolVydejeKrozeslani.remove(0);
                            continue;
                        }

                        //kritická sekce, je potřeba zkontrolovat, zda nedošlo ke změně globální proměnné
                       if(!threadRunning)  return;

                        int pocetpr;

                        try {
                            pocetpr = ctiPaket(vstup, input);

                            if (pocetpr > 0) {//něco jsem dočetl
                                ZpravaTCP zprTCP =packetToTCPMessage(input);

                                if (zprTCP != null && zprTCP.getIdentifikator() == 0) { //slave to accepted

                                    //výdej rozeslán všem, je tedy dále nepotřebný
                                    if (i == ctx.kolIPadresTerminalu.size() - 1)  ctx.kolVydejeKrozeslani.remove(0);

                                }

                                try {
                                    vystup.close();
                                    soket.close();
                                } catch (IOException x) {
                                    x.printStackTrace();
                                }
                                break;//odpověď přijata, další pokusy se neprovádí

                            } else if (pocetpr == -1) {//konec streamu

                                try {
                                    vstup.close();
                                } catch (IOException x) {
                                    x.printStackTrace();
                                }

                                if (p>= ctx.pocetOpakovani - 1 && i == ctx.kolIPadresTerminalu.size() - 1)  ctx.kolVydejeKrozeslani.remove(0);
                                continue;

                            }//nastal konec dat

                        } catch (IOException e) {
                            //výjimka na úrovni soketu, zde LZE přecházet během pokusů o odeslání
                            if (p>= ctx.pocetOpakovani - 1 && i == ctx.kolIPadresTerminalu.size() - 1) {
                                ctx.kolVydejeKrozeslani.remove(0);
                                try {
                                    vystup.close();
                                    soket.close();
                                } catch (IOException x) {
                                    x.printStackTrace();
                                }
                                break;
                            }
                            e.printStackTrace();
                        }

                        if (p >= ctx.pocetOpakovani - 1)
                            ctx.zapisProtokol("Odeslaný výdej MASTER->SLAVE nebyl SLAVEM potvrzen ani po " + (p + 1) + " pokusech. Požadavek vynechán.", 'T');

                        //vyčištění prostředků pro tento pokus
                        try {
                            vystup.close();
                            soket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            //jen vyhozená výjimka, jinak nic
                        }

                    }
                }

            }
             else {

                //pokud počet výdejů k přeposlání rovný nule, dotazuji se stanic na nové výdeje
                //--------------------------------------------------------------------------
                for (int i = 0; i < ctx.kolIPadresTerminalu.size(); i++) {//stanice (seznam i klienti)


                    //----------------------------------------------------------------------------------------------------------
                        //stanici nejprve posílám dotaz na nové výdeje a zároveň čekám na jejich přijetí
                        //---------------------------------------------------------------------------------------------------------------

                    for (int p = 0; p < ctx.pocetOpakovani; p++) {

                        //zastavení threadu
                        if(!threadRunning)   return;

                        Socket soket =null;

                        BufferedOutputStream pomo = null; //předání ze soketu  a zahájení spojení, vystřelení dotazu na nové výdeje

                        try {



                            soket = new Socket();

                            soket.setSoTimeout(ctx.cekaniNaOdpovedMS);
                            soket.connect(new InetSocketAddress(ctx.kolIPadresTerminalu.get(i), ctx.portKomunikaceTCP), ctx.cekaniNaOdpovedMS);

                            //naplnit outputstream daty
                            pomo = new BufferedOutputStream(soket.getOutputStream());

                            //posílám dotaz na nové výdeje - prerekvizitou je navázané spojení

                            ZpravaTCP zpravaTCP = new ZpravaTCP(1, "-");  //identifikator 1 je pro žádost o nové výdeje


                            byte[] zpravaJakoByty = dataToPacket(zpravaTCP);


                            pomo.write(zpravaJakoByty);

                            pomo.flush(); //pro případ naplnění vyrovnávací paměti


                            //načítám odpověď (nové výdeje), případně čekám na timeout

                            byte[] input = new byte[1000];

                            BufferedInputStream vstup = new BufferedInputStream(soket.getInputStream());

                            //kritická sekce, je potřeba zkontrolovat, zda nedošlo ke změně globální proměnné
                            if(!threadRunning) return;

                            int pocetpr;

                            try {
                                pocetpr = ctiPaket(vstup, input); //při vypršení timeoutu vyhodí výjimku

                                if (pocetpr > 0) {//něco jsem dočetl

                                    //rozebrat, co bylo přijato
                                    ZpravaTCP zprTCP = packetToTCPMessage(input);

                                    if (zprTCP == null || zprTCP.getIdentifikator() == 0) { //nic nového nebo poškozená zpráva

                                    } else if ((zprTCP.getIdentifikator()) == 20) {  //výdej


                                        // v případě přijetí výdeje přidám do fronty
                                        //--------------------------------------------
                                        //položka vydej pro rozesílání (puvodni IP - stanice, od které byl přijat)
                                        //------------------------------------------------------------------------




                                        Vydej vydej = dataStringToVydej(zprTCP.getData());

                                        if (vydej == null) {

                                            ctx.zapisProtokol("Přijatý výdej od SLAVA byl v chybném formátu ", 'T');
                                            pomo.close();
                                            soket.close();
                                            break;

                                        } else {

                                            //přidání položky do fronty

                                            if(ctx.kolVydejeKrozeslani.size()<300)
                                                ctx.kolVydejeKrozeslani.add(new VydejKRozeslani(vydej,ctx.kolIPadresTerminalu.get(i).getHostAddress()));
                                            else {
                                                ctx.zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !",'T');
                                            }

                                            String prijmuty = zprTCP.getData();//příchozí data, které chci propsat do Vydej

                                            String[] pomoHodnot = prijmuty.trim().split(","); //vzniklá pole pro zakazdý typ hodnoty

                                            //checknout správnost konverze a dokončit potvrzení o přijetí

                                            if (pomoHodnot.length == 7) {//data mají správný formát

                                                ctx.pridejVydejTCP(pomoHodnot[0], pomoHodnot[1], pomoHodnot[2], pomoHodnot[3], pomoHodnot[5], pomoHodnot[4], pomoHodnot[6]);

                                                //potvrzenit přijetí slavovi
                                                byte[] potvrZpravaJakoByte;
                                                //vydej přijat - potvrzuji

                                                zpravaTCP = new ZpravaTCP(0, "-");
                                                potvrZpravaJakoByte = dataToPacket(zpravaTCP);

                                                //propsat potvrzení do proudu

                                                pomo.write(potvrZpravaJakoByte, 0, 1000);
                                                pomo.flush(); //zápis do soketu

                                            }

                                        }

                                    } else if ((zprTCP.getIdentifikator()) == 21) {  //výdej, po kterém mohou následovat další


                                        //v případě přijetí výdeje přidám do fronty
                                        //--------------------------------------------
                                        //položka vydej pro rozesílání (puvodni IP - stanice, od které byl přijat)
                                        //------------------------------------------------------------------------



                                        //slave předává soketu přijatý výdej

                                        Vydej vydej = dataStringToVydej(zprTCP.getData());

                                        if (vydej == null) {

                                            ctx.zapisProtokol("Přijatý výdej od SLAVA byl v chybném formátu ", 'T');

                                        } else {

                                            //přidání položky do fronty

                                            if(ctx.kolVydejeKrozeslani.size()<300)
                                                ctx.kolVydejeKrozeslani.add(new VydejKRozeslani(vydej,ctx.kolIPadresTerminalu.get(i).getHostAddress()));
                                            else {
                                                ctx.zapisProtokol("Fronta výdejů k rozeslání je přeplněna ! Přidání zablokováno !",'T');
                                            }

                                            String prijmuty = zprTCP.getData();//příchozí data, které chci propsat do Vydej

                                            String[] pomoHodnot = prijmuty.trim().split(","); //vzniklá pole pro zakazdý typ hodnoty

                                            //checknout správnost konverze a dokončit potvrzení o přijetí

                                            if (pomoHodnot.length == 7) {//data mají správný formát

                                                ctx.pridejVydejTCP(pomoHodnot[0], pomoHodnot[1], pomoHodnot[2], pomoHodnot[3], pomoHodnot[5], pomoHodnot[4], pomoHodnot[6]);

                                                //potvrzenit přijetí slavovi
                                                byte[] potvrZpravaJakoByte;
                                                //vydej přijat - potvrzuji

                                                zpravaTCP = new ZpravaTCP(0, "-");
                                                potvrZpravaJakoByte=dataToPacket(zpravaTCP);

                                                //propsat potvrzení do proudu

                                                pomo.write(potvrZpravaJakoByte, 0, 1000);
                                                pomo.flush(); //zápis do soketu
                                            }

                                        }
                                        pomo.close();
                                        soket.close();
                                        p = -1; //je potřeba se opakovat i pro případ, že by přišel další výdej.
                                        continue;

                                    }
                                    pomo.close();
                                    soket.close();
                                    break;
                                }
                            } catch (IOException e) {

                                e.printStackTrace();

                                pomo.close();
                                soket.close();
                                continue;

                            }

                            if (pocetpr == -1) {//konec streamu

                                try {
                                    vstup.close();
                                } catch (IOException x) {
                                    x.printStackTrace();
                                }

                                continue;

                            }

                            if (p >= ctx.pocetOpakovani - 1)
                                ctx.zapisProtokol("Dotaz MASTER->SLAVE na nové výdeje nebyl SLAVEM potvrzen. Požadavek vynechán.", 'T');

                            //vyčištění objektů
                            pomo.close();
                            soket.close();


                        } catch (IOException e) {

                            if(ctx.detProt)  ctx.zapisProtokol("Odesílání dotazu pro " + ctx.kolIPadresTerminalu.get(i) + " na data k předání se nezdařilo - IOException",'T');

                            if (soket != null) {
                                try {
                                    soket.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            if (pomo != null) {
                                try {
                                    pomo.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            e.printStackTrace();

                        }

                        if (p >= ctx.pocetOpakovani - 1)
                            ctx.zapisProtokol("Odesílání dotazu pro " + ctx.kolIPadresTerminalu.get(i) + " na data k předání se nezdařilo ani po " + (p + 1) + " pokusech", 'T');

                    }
                } //for
            }




            //krátké odpočinutí vlákna
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } //while

    }//run


    //načte celý paket (1000 B), který může přijít po částech; -1 při konci streamu (i pro ServerReceiveThread)
    static int ctiPaket(BufferedInputStream vstup, byte[] paket) throws IOException {
        int n = 0;
        while (n < paket.length) {
            int r = vstup.read(paket, n, paket.length - n);
            if (r == -1) return -1;
            n += r;
        }
        return n;
    }

    public boolean isThreadRunning() {
        return threadRunning;
    }

    public void setThreadRunning(boolean threadRunning) {
        this.threadRunning = threadRunning;
    }


    byte[] dataToPacket(ZpravaTCP zpravaTCP){

        int identifikator = zpravaTCP.getIdentifikator();
        String data = zpravaTCP.getData();

        //konverze paketu do byte
        byte[] zpravaJakoByte = new byte[1000];

        byte[] identByte = ByteBuffer.allocate(4).putInt(identifikator).array();

        //přidávám hlavičku ZPRÁVA
        for (int i = 0; i < 4; i++) {
            zpravaJakoByte[i] = identByte[i];
        }

        byte[] dataByte = data.getBytes();

        for (int i = 4; i < 984 && i < dataByte.length + 4; i++) {
            zpravaJakoByte[i] = dataByte[i - 4];
        }

        //výpočet CRC32 IDENT+DATA

        CRC32 crc = new CRC32();
        crc.update((identifikator + data).getBytes()); //pro kontrolu chyb - vrátí long

        long crc32 = crc.getValue();

        byte[] crc32byte = ByteBuffer.allocate(Long.SIZE / 8).putLong(crc32).array();


        for (int i = 984; i < 992; i++) {
            zpravaJakoByte[i] = crc32byte[i - 984];
        }

        //výpočet druhého CRC32 DATA

        CRC32 crc2 = new CRC32();
        crc2.update(data.getBytes()); //pro kontrolu chyb - vrátí long

        long crc32_2 = crc2.getValue();

        byte[] crc32byte_2 = ByteBuffer.allocate(Long.SIZE / 8).putLong(crc32_2).array();

        for (int i = 992; i < 1000; i++) {
            zpravaJakoByte[i] = crc32byte_2[i - 992];
        }

        return zpravaJakoByte;
    }

    ZpravaTCP packetToTCPMessage(byte[] input) {

        if (input.length != 1000) {//výstupní socket mi poslal odpověď, tato ale není správná
            return null;
        }

        //načteno 1000B, ne vše ale platné
        byte[] identDT = new byte[4];

        for (int i = 0; i < 4; i++) {
            identDT[i] = input[i];
        }

        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / 8);

        bb.put(identDT);//4B

        int identifikator = bb.getInt(0);

        byte[] dataDT = new byte[980];

        for (int i = 4; i < 984; i++) {
            dataDT[i - 4] = input[i];
        }

        String data = new String(dataDT).trim();

        //kontrola CRC32 IDENT+DATA(identifikator+data)

        byte[] crc1Byte = new byte[8];

        for (int i = 984; i <992; i++) {
            crc1Byte[i - 984] = input[i];
        }

        //převod crc1 na long
        bb = ByteBuffer.allocate(Long.SIZE / 8);
        bb.put(crc1Byte);

        long crc1 = bb.getLong(0);

        CRC32 crc2 = new CRC32();
        crc2.update((identifikator + data).getBytes());//očekávané crc


        //kontrola CRC32 DATA

        byte[] crc11Byte = new byte[8];

        for (int i = 992; i <1000; i++) {
            crc11Byte[i - 992] = input[i];
        }

        //převod crc11 na long
        bb = ByteBuffer.allocate(Long.SIZE / 8);
        bb.put(crc11Byte);

        long crc11 = bb.getLong(0);

        CRC32 crc22 = new CRC32();
        crc22.update(data.getBytes());//očekávané crc

        if (crc1 == crc2.getValue()&&crc11==crc22.getValue()) { //data jsou správná

            return new ZpravaTCP(identifikator,data);

        }
        return null;
    }


    /**
     * @param dataString : data výdeje oddělená čárkami
     * @return objekt pro uložení přijatého výdeje stanicí
     */
    public Vydej dataStringToVydej(String dataString) {

        String[] pomoHodnot = dataString.trim().split(","); //vzniklá pole pro zakazdý typ hodnoty

        if (pomoHodnot.length == 7) {//data mají správný formát

            long evCislo;
            long cisloKarty;
            int pocet;
            try {
                evCislo = Long.parseLong(pomoHodnot[0].trim());
                cisloKarty = Long.parseLong(pomoHodnot[1].trim());
                pocet = Integer.parseInt(pomoHodnot[4].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            String druh = pomoHodnot[3];
            Vydej vydej = new Vydej();
            vydej.setEvCislo(evCislo);
            vydej.setCisloMedia(cisloKarty);
            vydej.setDatum(pomoHodnot[2]);//převod v setteru
            vydej.setDruh(druh);
            vydej.setPocet(pocet);
            vydej.setKoDVydeje(pomoHodnot[5]);//converze v setteru
            vydej.setDatumCasVydeje(pomoHodnot[6]);//converze v setteru
            return vydej;
        } else return null;

    }




}//třída

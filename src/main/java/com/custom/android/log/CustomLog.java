/*
 * Writes timestamped lines to one log file per instance and, at the highest level, also to Android
 * logcat. The enabled flag gates every public operation, and the chosen level decides, through
 * switch fall-through, how much each call writes. Size-based rotation runs on construction and on
 * checkFile, renaming an oversized file aside so later writes start a fresh one. Each write opens,
 * appends to and closes the file, so no stream is held between calls.
 */
package com.custom.android.log;

import android.util.Log;

import com.custom.android.utils.Costanti;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomLog {
    /**
     * Shared folder under the external path; the two constants below name files inside it, and
     * rotation creates this folder whatever filePath is.
     */
    public static String LOG_DIR = Costanti.external_path + "/kuo_log";
    public static String POS_EXCHANGE = LOG_DIR+"/POSexchangeKUO.log";
    public static String FIDELITY_LOG = LOG_DIR+"/FidelityComunication.log";
    public String filePath;
    public boolean enabled;
    public LogLevel level;

    public enum LogLevel {LOW,MEDIUM,HIGH}

    /**
     * The int maps by ordinal: 0 is LOW, 1 MEDIUM, 2 HIGH; any other value throws
     * ArrayIndexOutOfBoundsException before rotation runs.
     */
    public CustomLog(String filePath, boolean enabled, int level) {
        this.filePath = filePath;
        this.enabled = enabled;
        this.level = LogLevel.values()[level];
        rotateLog();
    }

    public CustomLog(String filePath, boolean enabled, LogLevel level) {
        this.filePath = filePath;
        this.enabled = enabled;
        this.level = level;
        rotateLog();
    }

    public final void rotateLog() {
        if(!enabled)return;
        // A failed folder creation is only reported to logcat; writes to a file inside it then hit
        // FileNotFoundException, which the writers catch and print.
        File h = new File(LOG_DIR);
        if (!h.exists()) {
            if(!h.mkdirs()) {
                Log.d("LOGFILE","Impossibile creare la cartella del backup");
            }
        }
        File f = new File(filePath);
        // A missing file has length 0, so nothing is renamed. Above 5,000,000 bytes, "a/x.log"
        // becomes "a/x" plus the eight yyyyMMdd digits plus ".log"; every ".log" in the path is
        // replaced, not only the suffix.
        if(f.length()> 5000000) {//5MB
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String strDate = sdf.format(new Date(System.currentTimeMillis()));
            f.renameTo(new File(filePath.replace(".log", strDate + ".log")));
        }
    }

    public void checkFile(){
        rotateLog();
    }

    public void writeErrorLog(String tag, Exception e){
        if(!enabled)return;
        if(e==null)return;
        File f = new File(filePath);
        try {
            // Opening and closing an append stream creates the file if absent, so the exists check
            // below then takes the append branch.
            new FileOutputStream(f, true).close();

            java.io.FileOutputStream o = null;
            if (f.exists()) {
                o = new java.io.FileOutputStream(f, true);
            } else {
                o = new java.io.FileOutputStream(f);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String strDate = sdf.format(new Date(System.currentTimeMillis()));

            try {
                // higher levels fall through and also produce the output of the lower ones
                switch (level){
                    case HIGH:{
                        if (e.getMessage() != null)
                            Log.e(tag, e.getMessage());
                        Log.e(tag, "-------------------------------------------");
                        for(int i = 0 ; i<e.getStackTrace().length ; i++)
                            Log.e(tag, e.getStackTrace()[i].toString());
                        Log.e(tag, "-------------------------------------------");
                    }
                    // MEDIUM and HIGH write the message and the full stack trace framed by dashed
                    // lines, then fall into LOW; a null message is written as the text "null".
                    case MEDIUM:{
                        o.write((strDate + ": " + tag + " | E  -  " + e.getMessage() + "\n").getBytes());
                        o.write((strDate + ": " + tag + " | E ------------------------------------------- " + "\n").getBytes());
                        for(int i = 0 ; i<e.getStackTrace().length ; i++)
                            o.write((strDate + ": " + tag + " | E  -  " + e.getStackTrace()[i].toString() + "\n").getBytes());
                        o.write((strDate + ": " + tag + " | E ------------------------------------------- " + "\n").getBytes());
                    }
                    case LOW:{
                        // LOW writes just one line marked L, so MEDIUM and HIGH calls end with the
                        // message in the file twice.
                        o.write((strDate + ": " + tag + " | L  -  " + e.getMessage() + "\n").getBytes());
                        break;
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // A failure on close escapes this block and is printed by the outer catch.
                o.close();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void writeLog(String tag, String log, String extra){
        writeLog(tag,log,extra,null);
    }

    public void writeLog(String tag,String log,String extra,String message) {
        if(!enabled)return;
        File f = new File(filePath);
        try {

            java.io.FileOutputStream o = null;
            if (f.exists()) {
                o = new java.io.FileOutputStream(f, true);
            } else {
                o = new java.io.FileOutputStream(f);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String strDate = sdf.format(new Date(System.currentTimeMillis()));

            try {
                // higher levels fall through and also produce the output of the lower ones
                switch (level){
                    case HIGH:{

                        // At HIGH, logcat gets message alone when it is given, otherwise log
                        // followed by extra when not null; the file output below ignores message.
                        if(message!=null)
                            Log.d(tag,message);
                        else{
                            Log.d(tag, log);
                            if(extra!=null)
                                Log.d(tag, extra);
                        }
                    }
                    case MEDIUM:{

                        // A null or empty extra adds no M line, so a MEDIUM call may write only
                        // the L line.
                        if (extra!=null && !extra.isEmpty()) {
                            o.write((strDate + ": " + tag + " | M  -  " + extra + "\n").getBytes());
                        }
                    }
                    case LOW:{
                        o.write((strDate + ": " + tag + " | L  -  " + log + "\n").getBytes());
                        break;
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                o.close();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}

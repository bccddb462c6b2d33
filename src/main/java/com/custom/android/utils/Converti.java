/*
 * Converts between strings, numbers, dates and bytes, parsing leniently and falling back to 0 or
 * null instead of throwing. Money values move as doubles rounded to two decimals or as scaled
 * integers such as cents. The formatting methods build three shared DecimalFormat fields on first
 * use, so the locale in effect at that moment fixes their separators.
 */
package com.custom.android.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Converti {

    public static long stringToLong(String stringa){
        long risultato = 0;
        if(stringa == null || stringa.isEmpty()) return risultato;
        try {
            // Commas and dots are both stripped, so "1.500" gives 1500 and "12.50" gives 1250;
            // unparsable text leaves 0.
            risultato = Long.parseLong(stringa.replaceAll("[,.]", ""));
        } catch(NumberFormatException ex) {}
        return risultato;
    }

    public static double stringToDouble(String stringa){
        double risultato = 0;
        if(stringa == null || stringa.trim().equals("")) return risultato;
        try {
            // Only commas become dots, so "12,34" parses to 12.34, while "1.234,56" becomes
            // "1.234.56", fails and returns 0.
            risultato = Double.parseDouble(stringa.replaceAll(",", "."));
            risultato = Converti.arrotonda(risultato);
        }
        catch(Exception ignored) {}
        return risultato;

    }
    public static double parseDouble(String stringa){
        double risultato = 0;
        if(stringa==null || stringa.isEmpty()){
            return risultato;
        }
        try {
            // Every character except digits, '.', '?' and '!' is removed, so "EUR 12.50" parses as
            // 12.5; minus signs and commas are dropped too, and failures are logged and give 0.
            risultato = Double.parseDouble(stringa.replaceAll("[^0-9?!\\.]",""));
        } catch (NumberFormatException ex){
            Log.e(Costanti.TAG,"ParseDouble value: "+ stringa +" Message: "+ex.getMessage());
        }
        return risultato;
    }
    @SuppressLint("DefaultLocale")
    public static boolean stringToBool(String stringa){
        // Null and empty count as true, as do "TRUE", "1" and "S" in any case; anything else is
        // false.
        return stringa==null||stringa.equals("")|| stringa.toUpperCase().equals("TRUE") ||stringa.toUpperCase().equals("1")||stringa.toUpperCase().equals("S");
    }

    public static Date getDeliveraToDate(String dateDelivery){
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // The first 19 characters cover the pattern up to seconds, so trailing fractions or
            // offsets are ignored; null or shorter input throws, since only ParseException is
            // caught.
            String date = dateDelivery.substring(0, 19);
            return ft.parse(date);
        } catch (ParseException ignored) {
        }
        return null;
    }

    public static double arrotonda(double numero){
        if(numero == 0) return numero;
        else return (Math.round(numero * 100)) / 100.0;
    }

    public static byte IntegerToByte(int value){
        // Values from 128 up wrap into the signed range, e.g. 200 becomes -56.
        if(value<128)
            return (byte)value;
        else
            return (byte)(value-256);
    }
    public static double longToRelativeDouble(long valoreP, int numeroDecimaliP){
        int d=10;
        // The divisor is 10 to the power numeroDecimaliP but never below 10: 12345 with 2 gives
        // 123.45, and 0 or 1 both divide by 10.
        for(int i=1;i<numeroDecimaliP;i++)
            d*=10;
        return (double)valoreP/d;
    }

    public static String doubleToString(double value){
        long k = (long)value;
        double i = value - k;
        String ret = "0";
        try {
            // Whole values print without a fraction: 3.0 gives "3", 3.5 gives "3.5".
            ret = (i != 0.0) ? String.valueOf(value) : String.valueOf(k);
        } catch (Exception ignored){}
        return ret;
    }

    /*
     *   converte un prezzo dal formato integer scalato a double
     */
    public static double integerToRelativeDouble(int valoreP, int numeroDecimaliP){
        int d=10;
        for(int i=1;i<numeroDecimaliP;i++)
            d*=10;
        return (double)valoreP/d;
    }

    public static String ArrotondaDifetto(double prezzo){
        if (Converti.decimalFormatHalfDown==null) {
            // The default locale picks the separator, and HALF_DOWN rounds an exact tie downward.
            decimalFormatHalfDown = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
            decimalFormatHalfDown.setRoundingMode(RoundingMode.HALF_DOWN);
            decimalFormatHalfDown.applyPattern("0.00");
        }
        return Converti.decimalFormatHalfDown.format(prezzo);
    }

    public static String ArrotondaEccessoCustomSep(double prezzo){
        if (df2cust==null) {
            // The English locale forces a dot, which is then swapped for the Costanti separator,
            // so 1.5 gives "1.50" or "1,50".
            df2cust = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            df2cust.setRoundingMode(RoundingMode.HALF_UP);
            df2cust.applyPattern("0.00");
        }
        String temp = Converti.df2cust.format(prezzo);
        return temp.replace(".",Costanti.separatore_decimale);
    }
    public static String ArrotondaEccesso(final double prezzo){
        if (decimalFormatHalfUp==null) {
            decimalFormatHalfUp = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
            decimalFormatHalfUp.setRoundingMode(RoundingMode.HALF_UP);
            decimalFormatHalfUp.applyPattern("0.00");
        }
        return Converti.decimalFormatHalfUp.format(prezzo);
    }
    public static double ArrotondaEccessoDouble(double prezzo){
        if (Converti.decimalFormatHalfUp==null) {
            Converti.decimalFormatHalfUp = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
            Converti.decimalFormatHalfUp.setRoundingMode(RoundingMode.HALF_UP);
            Converti.decimalFormatHalfUp.applyPattern("0.00");
        }
        // Shares the half-up formatter with ArrotondaEccesso; the comma is turned back into a dot
        // so output from comma locales parses, e.g. 3.14159 gives "3,14", then 3.14.
        return Double.valueOf(Converti.decimalFormatHalfUp.format(prezzo).replace(",","."));
    }

    public static long stringToLongCPay(String stringa){
        long risultato = 0;
        if(stringa == null || stringa.isEmpty()) return risultato;
        try {
            // The amount is rounded to two decimals, then scaled by 100, so "12,34" yields 1234.
            double db= Converti.stringToDouble(stringa);
            risultato = Converti.doubleToAbsoluteInteger(db,2);
        } catch(NumberFormatException ignored) {}
        return risultato;
    }
    public static long doubleToAbsoluteInteger(double value, int decimali){
        int d=10;
        for(int i=1;i<decimali;i++)
            d*=10;
        // Same divisor rule as longToRelativeDouble, used as a multiplier: 12.34 with 2 gives
        // 1234.
        return Math.round(value * d);
    }

    public static SimpleDateFormat iso8601Format (){
        // A new instance per call means callers never share one mutable SimpleDateFormat.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }
    public static Date dbDateToDate(String dbDate){
        try {
            return iso8601Format().parse(dbDate);
        } catch (Exception ignored){
            return null;
        }
    }

    public static String doubleToStringDoubleDecimal(double value){
        // Uses the default locale, so the result may read "3,50".
        return String.format("%.2f", value);
    }

    /**
     * Created lazily by the rounding methods above and kept for the life of the process.
     */
    public static DecimalFormat decimalFormatHalfUp, decimalFormatHalfDown, df2cust;
}

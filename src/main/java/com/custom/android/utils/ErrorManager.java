/*
 * Turns numeric result codes from device communication into readable text and defines those codes
 * alongside byte command identifiers. decodeError returns the constant's own name for
 * protocol-level codes, and a localised resource string for the invalid MAC, connection, version
 * and impossible-operation codes, so only those four branches use the Context.
 */
package com.custom.android.utils;

import android.content.Context;

import com.custom.android.ordermanager.R;

public class ErrorManager {

    public static String decodeError(Context context, int err){

        String errorDesc;

        // Case labels must be the compile-time constants below; the codes are not contiguous, and
        // any value without a case, SUCCESS included, falls to the default.
        switch(err){
            case ERROR_INVALID_DATA:	errorDesc = "ERROR_INVALID_DATA";														break;
            case ERROR_INVALID_HEADER:	errorDesc = "ERROR_INVALID_HEADER";														break;
            case ERROR_PACKET_NOT_RECEIVED:	errorDesc = "ERROR_PACKET_NOT_RECEIVED";												break;
            case ERROR_INVALID_COMMAND:	errorDesc = "ERROR_INVALID_COMMAND";													break;
            case ERROR_INVALID_PACKET:	errorDesc = "ERROR_INVALID_PACKET";														break;
            case ERROR_CRC:			    errorDesc = "ERROR_CRC";																break;
            case ERROR_NOT_NACK:	    errorDesc = "ERROR_NOT_NACK";															break;
            case ERROR_TIMEOUT:			errorDesc = "ERROR_TIMEOUT";															break;
            case ERROR_SENDING:			errorDesc = "ERROR_SENDING";															break;
            case ERROR_OPINPROGRESS:	errorDesc = "ERROR_OPINPROGRESS";														break;
            case ERROR_GENERIC:			errorDesc = "ERROR_GENERIC";															break;
            case ERROR_ACK_EXPECTED:	errorDesc = "ERROR_ACK_EXPECTED";														break;
            case ERROR_ACK_NACK_EXPECTED:	errorDesc = "ERROR_ACK_NACK_EXPECTED";												break;
            case ERROR_GLOBAL_TIMEOUT:	errorDesc = "ERROR_GLOBAL_TIMEOUT";														break;
            case ERROR_INVALID_MAC:		errorDesc = context.getString(R.string.error_invalid_mac);														break;
            case ERROR_CONNECT:			errorDesc = context.getString(R.string.error_connect);																break;
            case ERROR_KUO_VER_NOT_VALID: errorDesc = context.getString(R.string.kuo_version_not_valid);												break;
            case ERROR_OP_IMPOSSIBLE: 	errorDesc = context.getString(R.string.error_op_impossible);														break;
            case ERROR_UNKNOWN:			errorDesc = "ERROR_UNKNOWN";															break;
            default:
                // Differs from ERROR_UNKNOWN (-1), which returns "ERROR_UNKNOWN"; an unassigned
                // code such as 9 lands here.
                errorDesc = "Unknown Error";
        }

        return errorDesc;
    }

    /**
     * The only code defined here that decodeError has no case for.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_DATA = 1;
    public static final int ERROR_INVALID_HEADER = 2;
    public static final int ERROR_PACKET_NOT_RECEIVED = 3;
    public static final int ERROR_INVALID_COMMAND = 4;
    public static final int ERROR_INVALID_PACKET = 5;
    public static final int ERROR_CRC = 6;
    public static final int ERROR_NOT_NACK = 7;
    public static final int ERROR_TIMEOUT = 8;
    /**
     * Codes 9 to 20 are unassigned; 21 is ERROR_CONNECT, declared further down.
     */
    public static final int ERROR_SENDING = 22;
    public static final int ERROR_OPINPROGRESS= 23;
    public static final int ERROR_GENERIC = 24;
    public static final int ERROR_ACK_EXPECTED = 25;
    public static final int ERROR_ACK_NACK_EXPECTED= 26;
    public static final int ERROR_GLOBAL_TIMEOUT= 27;
    public static final int ERROR_INVALID_MAC= 28;
    public static final int ERROR_CONNECT= 21;
    public static final int ERROR_UNKNOWN= -1;
    public static final int ERROR_KUO_VER_NOT_VALID=29;
    public static final int ERROR_OP_IMPOSSIBLE=41;

    /**
     * Command bytes: ACK and NACK sit at 0x10 and 0x11, apart from the file and hash commands
     * numbered 0 to 5.
     */
    public final static byte CMD_INVALID = 0;
    public final static byte CMD_READ_FILE = 1;
    public final static byte CMD_WRITE_FILE = 2;
    public final static byte CMD_SEND_FILE = 3;
    public final static byte CMD_GET_HASH = 4;
    public final static byte CMD_SET_HASH = 5;
    public final static byte CMD_ACK = 0x10;
    public final static byte CMD_NACK = 0x11;
}

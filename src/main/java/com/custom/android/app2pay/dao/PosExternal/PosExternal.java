/*
 * Keeps connection settings for an external POS terminal: address, port and timeout, plus the
 * chosen connection type and protocol. For Ethernet the constructor creates a CommPortEthernet
 * port object. The callback interface pairs progress messages with the final parsed
 * PosExchangeResponse.
 */
package com.custom.android.app2pay.dao.PosExternal;

import com.custom.android.ordermanager.NonFiscalConnection.CommPortEthernet;

public class PosExternal {

    public enum PosConnection{
        ETHERNET;
    }
    public enum PosProtocol{
        P17 ;
    }
    private String ip;
    private String port;
    private final int MINUTE = 1000*60;
    /**
     * The default is half of MINUTE, i.e. 30000, and setTimeout replaces it.
     */
    private int timeout = MINUTE/2;
    public interface PosExternalCallback{
        void PosExternalUpdate(String pMessage);
        void PosExternalResult(PosExchangeResponse pResult);

    }
    private PosConnection posConn;
    private PosProtocol posProtocol;
    private CommPortEthernet posEth;

    public PosExternal(PosConnection pPosConn, PosProtocol pPosProtocol){
        posConn=pPosConn;
        posProtocol=pPosProtocol;
        switch(pPosConn){
            case ETHERNET:{posEth  = new CommPortEthernet();
            break;
            }
        }
    }

    public void setIp(String pIp){
        this.ip = pIp;
    }
    public void setPort(String pPort){
        this.port = pPort;
    }
    public void setTimeout(int pTimeout){
        this.timeout = pTimeout;
    }

}

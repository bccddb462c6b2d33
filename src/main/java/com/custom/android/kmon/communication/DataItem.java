package com.custom.android.kmon.communication;

/**
 * One request with its response bytes, device serial, checksum and sequence counter. Id always
 * starts at 0.
 */
public class DataItem {
	public int      Id;
	public String   Request;
	public byte[]   Response;
	public byte[]   serial;
    public int      seqCounter;
    public long     checksum;


	public DataItem(String request, byte[] response_array, int offset, int length, byte[] serial, long checksum, int seqCounter) {
		Request = request;
        this.serial = null;
        // The serial is copied, so later changes to the caller's array do not reach this item. A
        // null serial stays null.
        if (serial != null) {
            this.serial = new byte[serial.length];
            System.arraycopy(serial, 0, this.serial, 0, serial.length);
        }
        this.checksum = checksum;
        this.seqCounter = seqCounter;
        // Copies response_array[offset, offset + length), e.g. offset 4 and length 10 copy bytes 4
        // to 13. A range past the array end throws.
        Response = new byte[length];
		System.arraycopy(response_array, offset, Response, 0, length);
		Id = 0;
	}

	/**
	 * Trasforma l'array di byte di Response in una stringa (UTF-8)
	 * @return La stringa di risposta in chiaro.
	 */
	public String GetResponse() {
		String response = "";
		// A null Response also ends in the catch, so the result is "" instead of an exception.
		try {
			response = new String(this.Response, "UTF-8");
        } catch (Exception e) {}
		return response;
	}

	/**
	 * Questo costruttore serve per poter creare una risposta
	 * stringa da introdurre nell'item.
	 *
	 * @param request La stringa di richiesta servita
	 * @param response_string La stringa di risposta in chiaro
	 * @param serial I numeri di serie del device
	 * @param checksum Il checksum di richiesta
	 * @param seqCounter Il contatore sequenziale di richiesta
	 */
	public DataItem(String request, String response_string, byte[] serial, long checksum, int seqCounter) {
		Request = request;
		this.serial = null;
		if (serial != null) {
			this.serial = new byte[serial.length];
			System.arraycopy(serial, 0, this.serial, 0, serial.length);
		}
		this.checksum = checksum;
		this.seqCounter = seqCounter;
		// A null response_string ends in the catch and leaves Response null.
		try {
			Response = response_string.getBytes("UTF-8");
		} catch (Exception e) {
			Response = null;
		}
		Id = 0;
	}

}

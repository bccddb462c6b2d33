package com.custom.android.terminal.dao;

/**
* Classe che mappa i Plu con le informazioni su varianti e istruzioni
*
*/
public class TerminalPluExtended extends TerminalPlu
{
	/**
	 * Hides the parent constant with the same value; code inside TerminalPlu still uses its own.
	 */
	protected static final int GENERIC_DESCRIPTION_SIZE = 40;

	
	
	/**
	 * Indica se il plu è una variante
	 */
	public boolean IsVariant = false;
	
	/**
	 * Indica se il plu è un'istruzione
	 */
	public boolean IsInstruction = false;
	


	
	
}

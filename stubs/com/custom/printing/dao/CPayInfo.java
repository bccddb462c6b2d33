// Stand-in for the maker's printing library (com.custom.printing), which can't be had: only the
// members this project calls, written from its callers.
package com.custom.printing.dao;

/**
 * Request body of the central station's payment-info call (sent as Gson JSON); the project sets
 * no field of it.
 */
public class CPayInfo {
}

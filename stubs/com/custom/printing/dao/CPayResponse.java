// Stand-in for the maker's printing library (com.custom.printing), which can't be had: only the
// members this project calls, written from its callers.
package com.custom.printing.dao;

/**
 * Answer of the central station's payment-info call (read with Gson); the project reads no field
 * of it.
 */
public class CPayResponse {
}

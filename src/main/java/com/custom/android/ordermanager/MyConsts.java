package com.custom.android.ordermanager;

import com.custom.android.utils.Costanti;

/**
 * Fixed values of the order-taking app.
 */
public class MyConsts {

	/**
	 * Folder of the app on the external storage, ending with "/". It holds Licence.txt, which
	 * outlives a database reset or a reinstall.
	 */
	public static final String EXTERNAL_PATH = Costanti.external_path + "OrderManager/";
}

package com.journeyapps.ui.zxing;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Scanner screen for the fidelity card: PaymentActivity starts it through IntentIntegrator and
 * reads the code in onActivityResult.
 */
public class CustomFidelityCaptureActivity extends CaptureActivity {
}

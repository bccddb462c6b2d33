/*
 * Shows a read-only summary of the order passed as SELECTED_ORDER: a title made of the PLU id and
 * the description, then quantity, note and changes. Without that extra, both texts stay empty; the
 * exit button just finishes.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.custom.android.database.Order;

public class OrderDetailActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        String title = "";
        String details = "";
        Order order = (Order)getIntent().getSerializableExtra("SELECTED_ORDER");
        if (order != null) {
            String note = order.getNote();
            // With a null change list the count is 0, so the changes section is skipped.
            int changes = (order.ChangesList != null) ? order.ChangesList.size() : 0;
            // Example: PLU 12 with the description Pizza gives "[12]  Pizza".
            title = "[" + order.getPluId() + "]  " + order.getDescription();

            // The body starts with two line breaks, then the quantity line, then two more line
            // breaks before the optional sections.
            details = details + System.getProperty("line.separator");

            details = details + System.getProperty("line.separator") + getString(R.string.quantityLabel) + " " + Order.arrotonda(order.getMultiplier());
            details = details + System.getProperty("line.separator");

            details = details + System.getProperty("line.separator");

            // The note section, with its label and a trailing blank line, appears only for a
            // non-empty note.
            if ((note != null) && !note.isEmpty()) {
                details = details + getString(R.string.noteLabel) + System.getProperty("line.separator") + order.getNote() + System.getProperty("line.separator");
                details = details + System.getProperty("line.separator");
            }
            if (changes > 0) {
                details = details + getString(R.string.changesLabel) + System.getProperty("line.separator");
                for (int i = 0; i < changes; i++) {
                    // A negative change is prefixed with "(-) ", for example "(-) Onions" on its
                    // own line.
                    if (order.ChangesList.get(i).getNegative()) {
                        details = details + "(-) ";
                    }
                    details = details + order.ChangesList.get(i).getDescription() + System.getProperty("line.separator");
                }
            }
        }

       ((TextView)findViewById(R.id.orderTitle)).setText(title);
        ((TextView)findViewById(R.id.orderDetails)).setText(details);
        Button confirmButton = (Button)findViewById(R.id.buttonExit);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


}

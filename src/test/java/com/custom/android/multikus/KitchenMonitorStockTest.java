/*
 * Sends a PLU_COUNTERS message as if from the kitchen monitor and checks that its stock reaches
 * the local database and the article's tile on the register. First the station's catalogue is
 * synced, with stock display on and the first article at stock 10 and minimum 2. The test then
 * logs in through the keypad and reads the tile. It pushes the update once the register has
 * registered its stock callback and reads the tile again. tileOf finds a tile by name in the
 * static CassaActivity.pluGrid.
 */
package com.custom.android.multikus;

import static com.custom.android.terminal.TerminalServiceRule.fromKitchenMonitor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.custom.android.AppTestBase;
import com.custom.android.kmon.dao.GiacenzaUpdateData;
import com.custom.android.kmon.dao.Message;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;
import com.custom.android.standin.Catalogue;
import com.custom.android.terminal.TerminalClientManager;
import com.custom.android.terminal.TerminalServiceRule;
import com.custom.android.terminal.dao.TerminalOptions;
import com.custom.android.terminal.dao.TerminalPlu;

import org.junit.Rule;
import org.junit.Test;

/** A stock update from the kitchen monitor (TCP 1792) changes the article's stock shown on the register's tiles. */
public class KitchenMonitorStockTest extends AppTestBase {
    @Rule
    public TerminalServiceRule service = new TerminalServiceRule();

    @Test
    public void stockUpdateReachesTheArticleAndItsTile() throws Exception {
        startStation();
        Catalogue c = station.station.catalogue;
        c.configurations.get(0).Value = "1";
        // VisualizzaGiacenza TRUE makes the tiles show the stock figure read below.
        TerminalOptions showStock = new TerminalOptions();
        showStock.Description = "VisualizzaGiacenza";
        showStock.Value = "TRUE";
        c.options.add(showStock);
        TerminalPlu first = c.plus.get(0);
        first.Giacenza = 10;
        first.QuantitaMinima = 2;
        // The first login screen syncs the station's catalogue and options into the local database
        // before the register is opened.
        syncAll(open(com.custom.android.ordermanager.LoginActivity.class, launch()));

        Intent toLogin = launch();
        // The terminal service is started as the system would start it, before the register's
        // login.
        service.startAsTheSystemDoes();
        // the first operator is the one offered
        open(CassaActivity.class, keypadLogin(open(LoginActivity.class, toLogin), c.clerks.get(0).Password));
        View tile = tileOf(first.Description);
        assertEquals("10", ((TextView) tile.findViewById(R.id.flat_plu_giacenza)).getText().toString());
        // 10 is above the minimum of 2, so the under-stock marker is hidden.
        assertEquals(View.GONE, tile.findViewById(R.id.plu_sottoscorta).getVisibility());

        GiacenzaUpdateData update = new GiacenzaUpdateData();
        // The update sets stock 1 and an open quantity on tables of 3 for the first article.
        update.addGiacenza(first.Id, 1);
        update.addOnTable(first.Id, 3);
        Message m = new Message();
        m.setTypeMessage(Message.PLU_COUNTERS);
        m.setDataToUpdate(update);
        // CassaActivity hands its refresh to the listener from a thread of its own.
        for (int i = 0; i < 100 && TerminalClientManager.instance.serverCallback.getCallbackGiacenza() == null; i++) Thread.sleep(50);
        // The loop above waits at most 100 × 50 ms, 5 seconds, for the callback, and the message
        // is sent even if it never appears.
        fromKitchenMonitor(m);
        idle();

        // Stock 1 is now below the minimum of 2, so the marker shows, and the open quantity 3
        // appears on the tile.
        assertEquals(1, DAL.getPlUByID(first.Id).getGiacenza(), 0);
        tile = tileOf(first.Description);
        assertEquals("1", ((TextView) tile.findViewById(R.id.flat_plu_giacenza)).getText().toString());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.plu_sottoscorta).getVisibility());
        assertEquals("3", ((TextView) tile.findViewById(R.id.flat_plu_quantita_aperta)).getText().toString());
    }

    /**
     * populateItems builds the grid's children so they can be read. Returns null when no tile has
     * that name.
     */
    private static View tileOf(String article) {
        GridView grid = CassaActivity.pluGrid;
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.flat_plu_nome)).getText().toString().equals(article))
                return tile;
        }
        return null;
    }
}

/*
 * Walks through the table screen's room handling for a waiter. The room starts as Sala. The room
 * dialog switches it to Terrazza with two tables. The options menu then opens the room list, whose
 * first entry brings back Sala with three tables. Finally the legend screen shows eight entries,
 * with the occupied and first-round backgrounds at positions 1 and 3.
 */
package com.custom.android.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class RoomChoiceTest extends WaiterTestBase {

    @Test
    public void roomIsChosenFromTheDialogOrTheRoomScreenAndTheLegendShowsTheTableColours() throws Exception {
        MainActivity home = waiterHome();
        click(home.findViewById(R.id.buttonNewOrder));
        SelectTableActivity tables = open(SelectTableActivity.class, started(home));
        TextView roomName = tables.findViewById(R.id.textViewRoomName);
        assertEquals("Sala", roomName.getText().toString());

        click(tables.findViewById(R.id.linearLayoutRoomName));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Terrazza", roomName.getText().toString());
        // SelectTableActivity.tables is static, so the test reads the loaded tables without going
        // through the activity instance.
        assertEquals(2, SelectTableActivity.tables.size());
        assertEquals("Terrazza 1", SelectTableActivity.tables.get(0).getDescription());

        Menu menu = new RoboMenu(tables);
        // The test builds the menu by hand on a RoboMenu, and clickMenuItem then dispatches the
        // select-room item.
        tables.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.actionSelectRoom));
        shadowOf(tables).clickMenuItem(R.id.actionSelectRoom);
        SelectRoomActivity rooms = open(SelectRoomActivity.class, started(tables));
        // The room list has no id, so it is found as the content view's first child.
        ListView roomList = (ListView) ((ViewGroup) rooms.findViewById(android.R.id.content)).getChildAt(0);
        // Position 0, the first room, returns the choice and finishes the room screen.
        roomList.performItemClick(null, 0, 0);
        assertTrue(rooms.isFinishing());
        assertEquals("Sala", roomName.getText().toString());
        assertEquals(3, SelectTableActivity.tables.size());

        click(tables.findViewById(R.id.buttonShowLegend));
        RoundLegendActivity legend = open(RoundLegendActivity.class, started(tables));
        // Three levels down: the content frame, then the layout's root, then the group that holds
        // the legend entries.
        ViewGroup entries = (ViewGroup) ((ViewGroup) ((ViewGroup) legend.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(8, entries.getChildCount());
        assertEquals(R.drawable.rounded_corner_occupied, shadowOf(entries.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rounded_corner_rnd_1, shadowOf(entries.getChildAt(3).getBackground()).getCreatedFromResId());
    }
}

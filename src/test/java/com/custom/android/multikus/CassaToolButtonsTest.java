/*
 * Checks that the register's editors change its tool buttons. A long press on a floating slot or
 * on the subtotal button opens CassaEditorActivityEdit in mode 1 or 2, and a long press on a page
 * button opens EditorLayoutActivity. What is confirmed there is read back from the DAL options and
 * preferences. Robolectric does not return from a started activity, so back hands the register a
 * cancelled result for the editor's intent, and the register is then checked for the new layout.
 */
package com.custom.android.multikus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.multikus.dao.KeepUpTools;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.OptionActivity;
import com.custom.android.ordermanager.R;

import org.junit.Test;

/** The register's tool buttons: the four floating slots, the preferred payment button, the PLU grid columns. */
public class CassaToolButtonsTest extends CassaTestBase {

    /**
     * Delivers RESULT_CANCELED with no data for the given request, as closing the editor would. It
     * then idles so the register's handling runs before the checks.
     */
    private static void back(CassaActivity c, Intent editor) {
        shadowOf(c).receiveResult(editor, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void aFloatingSlotGetsAnotherTool() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        // Slot 4's long press starts the editor with MODE 1, the floating-slot editor.
        c.findViewById(R.id.rl_floating4).performLongClick();
        Intent toEditor = started(c);
        assertEquals(1, toEditor.getIntExtra("MODE", 0));
        CassaEditorActivityEdit editor = open(CassaEditorActivityEdit.class, toEditor);
        // Slot 2 is chosen and the PARK tool is looked up by its id in the adapter. Scrolling to
        // it first makes its holder exist before its label is clicked.
        editor.findViewById(R.id.rl_floating2).performClick();
        RecyclerView tools = editor.findViewById(R.id.rv_kp_tools);
        for (int i = 0; i < editor.toolsAdapter.getItemCount(); i++)
            if (editor.toolsAdapter.getItems().get(i).getIndex() == KeepUpTools.TOOLSID.PARK) {
                tools.scrollToPosition(i);
                idle();
                tools.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_kp_tools_item).performClick();
            }
        editor.findViewById(R.id.ButtonConfermaKeyEdit).performClick();
        // The TOOLS option lists the four slots in order, so PARK now sits second.
        assertEquals("CLI,PARK,HOME,IMPOST", DAL.getOptionsList("TOOLS").get(0).Value);
        back(c, toEditor);

        tap(c, "Bruschetta");
        // Back on the register, slot 2 now parks the bill and asks for its name.
        c.findViewById(R.id.rl_floating2).performClick();
        assertEquals(c.getString(R.string.inserisci_nome_conto_parcheggiato), shadowOf(lastAlert()).getTitle());
    }

    @Test
    public void preferredPaymentButtonAndGridColumns() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        c.findViewById(R.id.button_sub_tot).performLongClick();
        Intent toEditor = started(c);
        assertEquals(2, toEditor.getIntExtra("MODE", 0));
        CassaEditorActivityEdit editor = open(CassaEditorActivityEdit.class, toEditor);
        // Choosing the debit card as preferred payment shows fn_bancomat in place of fn_subtot,
        // stored as PayPref 1.
        editor.findViewById(R.id.bancomatBtn).performClick();
        editor.findViewById(R.id.ButtonConfermaPayEdit).performClick();
        back(c, toEditor);
        assertEquals(View.VISIBLE, c.findViewById(R.id.fn_bancomat).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.fn_subtot).getVisibility());
        // Confirming again without a choice keeps the preference.
        open(CassaEditorActivityEdit.class, toEditor).findViewById(R.id.ButtonConfermaPayEdit).performClick();
        assertEquals(1, DAL.getOptionValueI("PayPref"));

        ((ViewGroup) c.findViewById(R.id.scrollPagine)).getChildAt(0).findViewById(R.id.flat_pag_button).performLongClick();
        Intent toLayout = started(c);
        EditorLayoutActivity layout = open(EditorLayoutActivity.class, toLayout);
        // The column count is picked by the view tagged "4" in the layout editor and saved at
        // once.
        layout.findViewById(android.R.id.content).findViewWithTag("4").performClick();
        assertEquals(4, DAL.getPreferenceValueI("CASSA_PLU_GRID_COLUMNS"));
        back(c, toLayout);
        assertEquals(3, CassaActivity.pluGrid.getNumColumns());
    }

    @Test
    public void settingsAndOperatorChangeFromTheTicket() throws Exception {
        CassaActivity c = cassa(RESPONSABILE);
        // Slot 4 asks for a password. With 0000 typed, the negative button opens OptionActivity
        // marked as coming from activity 30.
        c.findViewById(R.id.rl_floating4).performClick();
        ((EditText) lastAlert().findViewById(R.id.editTextDialogUserInput)).setText("0000");
        press(lastAlert(), DialogInterface.BUTTON_NEGATIVE);
        Intent settings = started(c);
        assertEquals(OptionActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(30, settings.getIntExtra("PREVIOUS_ACTIVITY_ID", 0));

        // Changing operator, once confirmed, starts LoginActivity and finishes the register.
        c.findViewById(R.id.buttonChangeOperator).performClick();
        yes(lastAlert());
        assertEquals(LoginActivity.class.getName(), started(c).getComponent().getClassName());
        assertTrue(c.isFinishing());
    }
}

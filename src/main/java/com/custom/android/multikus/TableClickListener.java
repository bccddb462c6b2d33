package com.custom.android.multikus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.custom.android.database.Order;
import com.custom.android.database.TableDesk;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.ErrorManager;

import java.util.Iterator;

/**
 * Gestore del click su un tavolo.
 */
public class TableClickListener extends onOneClick{
    /**
     * Handles a tap on a table in the grid. position indexes the adapter's _tavoli. isFree and
     * requiresCovers are taken when the view was built and are not read again.
     */
    public final TavoliActivity.TablesAdapter adapter;
    public final int position;
    public final boolean isFree;
    public final boolean requiresCovers;

    public TableClickListener(final TavoliActivity.TablesAdapter _adapter, final int _position, final boolean _isFree, final boolean _requiresCovers) {
        adapter = _adapter;
        position = _position;
        isFree = _isFree;
        requiresCovers = _requiresCovers;
    }

    @Override
    public void onOneClick(View view) {
        // modalità sposta tavolo
        if (adapter.activity.fullTableMode) {
            // recupero il tavolo cliccato
            TableDesk clickedTd = adapter._tavoli.get(position);

            // controllo se il tavolo è diverso da quello di partenza altrimenti avviso l'errore
            if (adapter.activity.sourceTableId != clickedTd.getId()) {
                // tavolo libero con richiesta del nome: chiedo il nome del tavolo
                if (isFree && adapter.activity.askTableName && !adapter.activity.sendFullTable) {
                    // A free destination with table names asked, when only orders are moved, gets
                    // the name prompt first. Otherwise the user confirms a move to a free table or
                    // a merge into an occupied one.
                    CustomDialogs.createDialog2BtInput(adapter.activity.context,
                            R.string.nome_tavolo_apertura_title,
                            R.string.Assegna,
                            R.string.back,
                            "",
                            new MoveNameInputListener(this, clickedTd),
                            new CancelNameInputListener(this));
                } else {
                    // chiedo se l'utente ha intenzione spostare o unire i tavoli
                    CustomDialogs.createDialog2Bt(adapter.activity,
                            R.string.Attenzione,
                            isFree ? R.string.avvertenza_sposta_tavolo : R.string.avvertenza_unione_tavolo,
                            R.string.SI,
                            R.string.NO,
                            new ConfirmTableMoveListener(this, clickedTd),
                            new CancelTableMoveListener(this));
                }
            } else {
                // tavolo di destinazione uguale al corrente, avviso la destinazione errata
                Toast.makeText(adapter.activity, adapter.activity.getString(R.string.tableDestinationError), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // recupero il tavolo cliccato
                TableDesk clickedTd = adapter._tavoli.get(position);

                // controllo se è occupato o meno
                if (clickedTd.getStatus() == 2) {
                    // Status 2 is busy, and nothing else happens.
                    Toast.makeText(adapter.activity, adapter.activity.getString(R.string.tableStatusBusy), Toast.LENGTH_SHORT).show();
                } else {
                    int ret;

                    // nessun ordine da inviare: apro il tavolo
                    if (TavoliActivity.ordersToSend.isEmpty()) {
                        // cerco di bloccare il tavolo a cui voglio inserire l'ordine
                        ret = NETCommunication.syncLockTable((int) clickedTd.getId(), 1);

                        // in caso di errore mostro un messaggio
                        if (ret != 0) {
                            // A failed lock shows the decoded error and reloads the grid, so the
                            // table's current state is shown.
                            String rit = ErrorManager.decodeError(adapter.activity.context, ret);
                            String messString = String.format(adapter.activity.getString(R.string.sync_error), adapter.activity.getString(R.string.tableLockPhase), ret, rit);

                            // stampo il messaggio
                            Toast.makeText(adapter.activity, messString, Toast.LENGTH_LONG).show();

                            // aggiorno la visuale dei tavoli
                            adapter.activity.refreshTables();
                            return;
                        }

                        // apro il popup
                        Intent intent = new Intent(adapter.activity.getBaseContext(), PopupMenuTable.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tavolo", clickedTd);
                        // The popup gets the time offset and, for tables with a customer, the
                        // customer id and name.
                        bundle.putLong("diffDataDiBase", adapter.activity.timeOffset);
                        if(clickedTd.getIdCliente() > 0){
                            bundle.putInt("CUSTOMER_TABLE_ID", clickedTd.getIdCliente());
                            bundle.putString("CUSTOMER_TABLE_NAME", clickedTd.getSubDescr());
                        }
                        intent.putExtras(bundle);
                        adapter.activity.startActivityForResult(intent, adapter.activity.tableRequestCode);
                    } else {
                        // controllo di impostare il CustomerName
                        String customTableName = !adapter.activity.customerName.equals("") ? adapter.activity.customerName : null;

                        // se i coperti sono obbligatori conto gli articoli coperto
                        // Cover items are removed from the pending orders and replaced by their
                        // count, passed as pax; three cover items give pax 3. Without cover items
                        // it falls through to a plain assignment.
                        if (adapter.activity.requireCovers || requiresCovers) {
                            int nCoperti = 0;
                            Iterator<Order> iterator = TavoliActivity.ordersToSend.iterator();

                            while (iterator.hasNext()) {
                                Order order = iterator.next();

                                if (order.isCoperto == 1) {
                                    nCoperti++;

                                    // remove the current element from the iterator and the list
                                    iterator.remove();
                                }
                            }

                            // chiedo il numero dei coperti
                            if (nCoperti > 0) {
                                // isFree is passed as verifyDialogs, so only free tables get the
                                // dialogs. goToAdd true closes the screen with an empty receipt
                                // once assigned.
                                adapter.activity.showCoversDialog((int) clickedTd.getId(), customTableName, nCoperti, isFree, view, true);
                                return;
                            }
                        }

                        // invio il richiamo al metodo
                        adapter.activity.assignTable((int) clickedTd.getId(), customTableName, -1, isFree, view, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

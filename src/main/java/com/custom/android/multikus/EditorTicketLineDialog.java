/*
 * Edits the note and description of a ticket line, or of the articles inside a menu. The
 * constructor chooses the mode: an order list with an index edits that Order, while a Plu with
 * menu selections and a current selection edits the chosen articles of that Plu's menu. When a
 * menu is involved, buildMenuItems flattens its sections into ArticleRow entries for a spinner.
 * Choosing a row loads it into the fields, and typing a note writes back into the selected row. On
 * save, applyAllChanges copies every row to its Plu. Plain orders take the field text directly.
 * Save then notifies the listener and closes.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.custom.android.database.Order;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.ordermanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditorTicketLineDialog extends Dialog {
    public interface DialogResult { void onDialogResult(); }

    /**
     * One article of a menu section, kept with its section and article indices and holding the
     * note and description being edited until applyAllChanges copies them to the Plu.
     */
    public class ArticleRow {
        public Plu plu;
        public int menuSectionIndex;
        public int articleIndex;
        public String note = "";
        public String description;

        public ArticleRow(Plu plu,
                   int menuSectionIndex,
                   int articleIndex,
                   String description,
                   String note) {

            this.plu = plu;
            this.menuSectionIndex = menuSectionIndex;
            this.articleIndex = articleIndex;
            // Description and note must be non-null, because new String throws on null; the row
            // holds its own String objects.
            this.description = new String(description);
            this.note = new String(note);
        }

        // Usato dallo SPINNER per mostrare la descrizione degli ITEMS
        @Override
        public String toString(){
            // ArrayAdapter shows each row through toString, so the spinner lists descriptions.
            return description;
        }
    }

    public Spinner menuSpinner;
    public ImageButton removeButton;
    public EditText noteEdit;
    public TextView descriptionView;
    public TextView articleNameView;
    public Button signButton;
    public ImageView signImage;
    public Plu plu;

    public List<Order> orders = new ArrayList<>();
    /**
     * Index into orders used in order mode; stays -1 in plu mode.
     */
    public int selectedIndex = -1;
    public boolean pluMode = false;
    public EditorTicketLineDialog.DialogResult resultListener;
    /**
     * Maps a section index to the indices of its selected articles; only plu mode passes it, to
     * filter the spinner rows.
     */
    public Map<Integer, Set<Integer>> menuSelections;
    public MenuComponibiliDialogMulticassa.Selection selection;

    public List<ArticleRow> menuItems = new ArrayList<>();
    public ArrayAdapter<ArticleRow> adapter;

    /**
     * Estraggo la lista di articoli del menu in modo da avere un SPINNER con la quale interagire.
     * Importante costruire la lista in modo da tenere traccia di tutti gli indici che regolano la DESCR+NOTA.
     */
    public final List<ArticleRow> buildMenuItems(List<MenuSection> menuSections, Map<Integer, Set<Integer>> menuSelections, boolean considerSelected) {
        List<ArticleRow> rows = new ArrayList<>();
        for (int si = 0; si < menuSections.size(); si++) {
            for (int ai = 0; ai < menuSections.get(si).getListArts().size(); ai++) {
                Plu art = menuSections.get(si).getListArts().get(ai);
                if(considerSelected) {
                    // Passo gli indici di menu e articolo per preservare la correlazione
                    if (menuSelections != null && menuSelections.containsKey(si) && menuSelections.get(si).contains(ai))
                        rows.add(new ArticleRow(art , si, ai, art.getDescription(), art.getNote()));
                } else
                    rows.add(new ArticleRow(art, si, ai, art.getDescription(), art.getNote()));
            }
        }
        return rows;
    }

    public final void setupWindow() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.editor_cointainer_main).getBackground().setLevel(5000);

        // The height is adjusted only when the context is an Activity; otherwise an error is
        // logged and the layout's own height stays.
        if (getContext() instanceof Activity) {
            Activity act = (Activity) getContext();
            Display display = act.getWindowManager().getDefaultDisplay();
            Point sizeDisplay = new Point();
            display.getSize(sizeDisplay);
            float heightDialog = getContext().getResources().getDimension(R.dimen.kp_fullscreen_dialog_h);
            if (sizeDisplay.y < heightDialog) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.main_layout).getLayoutParams();
                params.height = sizeDisplay.y - 50;
                findViewById(R.id.main_layout).setLayoutParams(params);
            }
        } else {
            Log.e("EditorTicketLineDialog", "Context non \u00e8 una Activity");
        }
    }

    /**
     * True only for a non-null, non-empty menu list; onCreate and onSaveClick both use it to
     * choose between the spinner path and the plain-order path.
     */
    public final boolean hasMenu(Order order) {
        return order.getListMenu() != null && !order.getListMenu().isEmpty();
    }

    /**
     * Removal is refused in plu mode and for orders with a non-zero table id; otherwise a yes/no
     * popup opens, where RemoveRowConfirmListener performs the removal and
     * RemoveRowDismissListener only closes the popup.
     */
    public final void onRemoveClick(View v) {
        if (pluMode || this.orders.get(selectedIndex).getTableId() != 0)
            return;

        CustomDialogs.createDialog2Bt(
                getContext(),
                getContext().getResources().getString(R.string.Attenzione),
                getContext().getResources().getString(R.string.Sei_sicuro_annullare_riga),
                getContext().getResources().getString(R.string.SI),
                getContext().getResources().getString(R.string.NO),
                new RemoveRowConfirmListener(this),
                new RemoveRowDismissListener(this));
    }

    /**
     * For menus, the edits already sit in the ArticleRows through the spinner listener and note
     * watcher, so applyAllChanges pushes them; a plain order takes the current text of both
     * fields.
     */
    public final void onSaveClick(View v) {
        if(pluMode) {
            applyAllChanges();
        } else {
            if (hasMenu(this.orders.get(selectedIndex)))
                applyAllChanges();
            else {
                this.orders.get(selectedIndex).setNote(noteEdit.getText().toString());
                this.orders.get(selectedIndex).setDescription(descriptionView.getText().toString());
            }
        }
        resultListener.onDialogResult();
        this.dismiss();
    }

    public final void onCancelClick(View v) {
        this.dismiss();
    }

    /**
     * In plu mode, moves the spinner to the row whose section and article indices match the
     * current selection; in order mode it does nothing.
     */
    public final void selectCurrentItem() {
        if(pluMode) {
            for (ArticleRow row: this.menuItems) {
                if ((this.selection.sectionIndex == row.menuSectionIndex) && (this.selection.artIndex == row.articleIndex)) {
                    int position = menuItems.indexOf(row);
                    if (position >= 0)
                        this.menuSpinner.setSelection(position);
                }
            }
        }
    }

    /**
     * The adapter wraps the menuItems list, so it must be built after menuItems is assigned;
     * onCreate always calls buildMenuItems first.
     */
    public final void setupAdapter(Spinner menuSpinner) {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, menuItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        menuSpinner.setAdapter(adapter);
    }

    public final void setupSpinnerListener() {
        menuSpinner.setOnItemSelectedListener(null);
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the chosen row's description and note and hides the signature views;
                // setting the note text also fires the note watcher, which writes into the row at
                // the spinner's selected position.
                ArticleRow selectedArticle = (ArticleRow) parent.getItemAtPosition(position);
                descriptionView.setText(selectedArticle.description);
                noteEdit.setText(selectedArticle.note);
                noteEdit.setVisibility(View.VISIBLE);
                signImage.setVisibility(View.GONE);
                signButton.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Copies every row to its Plu, not only the rows that were edited.
     */
    public final void applyAllChanges() {
        for (ArticleRow row: this.menuItems) {
            row.plu.setNote(new String(row.note));
            row.plu.setDescription(new String(row.description));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.keepup_dialog_update_plu);

        setupWindow();
        // Touching outside closes the dialog without saving and without calling the listener.
        this.setCanceledOnTouchOutside(true);

        articleNameView = (TextView) findViewById(R.id.articleName);
        noteEdit = (EditText) findViewById(R.id.ed_ticket_line_note);
        descriptionView = (TextView) findViewById(R.id.ed_ticket_line_desc);
        removeButton = (ImageButton) findViewById(R.id.buttonRemoveOrderChange);
        signImage = (ImageView) findViewById(R.id.signChange);
        signButton = (Button) findViewById(R.id.buttonSignOrderChange);
        menuSpinner = (Spinner) findViewById(R.id.spinner_menu_selected_articles);
        signImage.setVisibility(View.GONE);
        signButton.setVisibility(View.GONE);

        // Dati di partenza
        if(pluMode) {
            articleNameView.setText(this.plu.getDescription());
            menuSpinner.setVisibility(View.VISIBLE);

            // Plu mode lists only the articles present in menuSelections.
            this.menuItems = buildMenuItems(this.plu.getMenuSections(), this.menuSelections, true);
            setupAdapter(menuSpinner);
            setupSpinnerListener();
            setupNoteWatcher();

            // Posiziono lo spinner nell'item selezionato
            selectCurrentItem();
        } else {
            // Prendo l'ordine selezionato
            Order order = this.orders.get(selectedIndex);

            if(hasMenu(order)) {
                // Ordine con menu --> attivo lo spinner
                this.articleNameView.setText(order.getDescription());
                menuSpinner.setVisibility(View.VISIBLE);

                // An order's menu lists every article, with no selection filter.
                menuItems = buildMenuItems(order.listMenu, null, false);
                setupAdapter(menuSpinner);
                setupSpinnerListener();
                setupNoteWatcher();

            } else {
                // Ordine senza menu --> setup standard
                articleNameView.setText(this.orders.get(selectedIndex).getDescription());

                // se la riga è bis o tris si toglie l'icona di rimuovi
                if (this.orders.get(selectedIndex).isTris || this.orders.get(selectedIndex).isBis) {
                    // Hides the remove button for bis and tris lines.
                    ImageButton removeButton = (ImageButton) findViewById(R.id.buttonRemoveOrderChange);
                    removeButton.setVisibility(View.GONE);
                }

                noteEdit.setText(this.orders.get(selectedIndex).getNote());
                descriptionView.setText(this.orders.get(selectedIndex).getDescription());
            }
        }

        // setup button listeners
        findViewById(R.id.buttonRemoveOrderChange).setOnClickListener(v -> this.onRemoveClick(v));
        findViewById(R.id.save_update_plu).setOnClickListener(v -> this.onSaveClick(v));
        findViewById(R.id.cancel_update_plu).setOnClickListener(v -> this.dismiss());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Order-mode constructor; selectedIndex must address an existing entry, since onCreate and the
     * button handlers read orders.get(selectedIndex).
     */
    public EditorTicketLineDialog(@NonNull Context context, List<Order> orders, int selectedIndex, DialogResult resultListener) {
        super(context);

        this.orders = orders;
        this.selectedIndex = selectedIndex;
        this.resultListener = resultListener;
        pluMode = false;
    }

    /**
     * Each change to the note text is stored in the ArticleRow currently selected in the spinner;
     * with no selection, meaning a negative position, the text is not stored.
     */
    public final void setupNoteWatcher() {
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cerco l'indice dell'elemento selezionato dallo SPINNER
                int newPosition = menuSpinner.getSelectedItemPosition();
                if(newPosition >= 0) {
                    ArticleRow selectedArticle = (ArticleRow) menuSpinner.getItemAtPosition(newPosition);
                    // Manteniamo la nota sincronizzata con l'item nella lista
                    selectedArticle.note = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    // Costruttore Plu
    public EditorTicketLineDialog(@NonNull Context context,
                           Plu plu,
                           Map<Integer, Set<Integer>> menuSelections,
                           MenuComponibiliDialogMulticassa.Selection selection,
                           DialogResult resultListener
    ) {
        super(context);

        // Plu-mode setup; selection must be non-null because selectCurrentItem reads its indices,
        // and a null menuSelections leaves the spinner empty.
        this.plu = plu;
        this.menuSelections = menuSelections;
        this.selection = selection;
        this.resultListener = resultListener;
        pluMode = true;
    }
}

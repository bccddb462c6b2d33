/*
 * Lets the user edit free-text notes, either for each article in a menu or for a whole order. The
 * plu constructor lists only the menu-section articles of a Plu that the compatibility map allows.
 * The order constructor lists every article of the order's menu or, when the order has no menu,
 * edits the order's own note. Edits go into ArticleNote copies: the spinner listener loads the
 * chosen copy's note into the text field, and the text watcher writes typing back into that copy.
 * Confirm copies every note back to its Plu, notifies the listener and closes; back or an outside
 * touch closes without writing anything.
 */
package com.custom.android.ordermanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.custom.android.database.Order;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;

import java.util.ArrayList;
import java.util.List;

public class NoteDialogKom extends Dialog {
    /**
     * Called only from onConfirmClick, after notes are stored and before dismiss, so the caller
     * sees the saved notes.
     */
    public DialogResult resultListener;
    public Plu plu=null;

    public EditText noteText;
    public Button clearButton;
    public Button confirmButton;
    public Spinner menuSpinner;
    public java.util.Map<Integer, java.util.Set<Integer>> compatibleMap;
    /**
     * Section and article indices of the article to preselect; read only in plu mode, by
     * selectCurrentItem.
     */
    public MenuComponibiliDialog.Position selection;
    public Order order;
    /**
     * Plu mode: nothing is built here, because onCreate builds the list from plu's menu sections
     * filtered by compatibleMap.
     */
    public NoteDialogKom(@NonNull Context context, Plu plu, java.util.Map<Integer, java.util.Set<Integer>> compatibleMap, MenuComponibiliDialog.Position selection, DialogResult result) {
        super(context);
        this.plu = plu;
        this.compatibleMap = compatibleMap;
        this.selection = selection;
        this.resultListener = result;
        this.pluMode = true;
    }

    /**
     * Order mode: onCreate decides between the article spinner and the single order note,
     * depending on hasMenu.
     */
    public NoteDialogKom(@NonNull Context context, Order order, DialogResult result) {
        super(context);
        this.order = order;
        this.compatibleMap = compatibleMap;
        this.resultListener = result;
        this.pluMode = false;
    }

    public boolean pluMode;
    /**
     * Working copies shown in the spinner; onCreate replaces this list before setupSpinner wraps
     * it, so the adapter and saveItemNotes use the same list.
     */
    public List<ArticleNote> items = new ArrayList<>();
    public ArrayAdapter<ArticleNote> spinnerAdapter;

    /**
     * One article's note together with its section and article indices in the menu, so a spinner
     * entry can be matched to a position.
     */
    public class ArticleNote {
        public Plu plu;
        public int sectionIndex;
        public int articleIndex;
        public String note = "";
        public ArticleNote(Plu p, int s, int a, String note) {
            this.plu = p;
            this.sectionIndex = s;
            this.articleIndex = a;
            // The note passed in must not be null, because new String throws on null.
            this.note = new String(note);
        }
        @Override
        public String toString() {
            // ArrayAdapter shows each entry by calling toString, so the spinner lists article
            // descriptions.
            return plu.getDescription();
        }
    }

    public interface DialogResult {
        void onDialogResult();
    }


    /**
     * Walks every article of every section, keeping the loop indices as the article's position;
     * compatibleMap maps a section index to the allowed article indices. Example: with {1:{0,2}}
     * and onlyCompatible set, only articles 0 and 2 of section 1 are kept, and a null map keeps
     * nothing.
     */
    public final List<ArticleNote> buildItems(List<MenuSection> menu, java.util.Map<Integer, java.util.Set<Integer>> compatibleMap, boolean onlyCompatible) {
        ArrayList<ArticleNote> items = new ArrayList<>();
        for (int s = 0; s < menu.size(); s++) {
            for (int a = 0; a < menu.get(s).getListArts().size(); a++) {
                Plu p = menu.get(s).getListArts().get(a);
                if (!onlyCompatible) items.add(new ArticleNote(p, s, a, p.getNote()));
                else if (compatibleMap != null && compatibleMap.containsKey(s) && compatibleMap.get(s).contains(a)) items.add(new ArticleNote(p, s, a, p.getNote()));
            }
        }
        return items;
    }

    /**
     * A null menu list and an empty one both count as no menu, so the order's own note is edited
     * instead.
     */
    public final boolean hasMenu(Order order) {
        return order.getListMenu() != null && !order.getListMenu().isEmpty();
    }

    /**
     * A plu-mode dialog without a Plu has an empty list, so confirming writes nothing but still
     * notifies and closes.
     */
    public final void onConfirmClick(View v) {
        if (pluMode) {
            saveItemNotes();
        }
        else {
            if (hasMenu(order)) saveItemNotes();
            else order.setNote(String.valueOf(noteText.getText()));
        }
        resultListener.onDialogResult();
        dismiss();
    }

    public final void onClearClick(View v) {
        noteText.setText("");
    }

    public final void onTitleClick(View v) {
        System.out.println();
    }

    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Because the list was built from unique section and article pairs, at most one entry matches;
     * when none matches, the spinner keeps its default first entry.
     */
    public final void selectCurrentItem() {
        if (pluMode) {
            for (ArticleNote item : items) {
                if (selection.section == item.sectionIndex && selection.article == item.articleIndex) {
                    int position = items.indexOf(item);
                    if (position >= 0) menuSpinner.setSelection(position);
                }
            }
        }
    }

    public final void setupSpinner(Spinner spinner) {
        spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    public final void setupSpinnerListener() {
        // The old listener is removed first, so repeated setup never leaves two listeners on the
        // spinner.
        menuSpinner.setOnItemSelectedListener(null);
        menuSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                ArticleNote selected = (ArticleNote) parent.getItemAtPosition(position);
                // This setText also fires the text watcher, which writes the same text back into
                // the entry that is now selected, so nothing changes.
                noteText.setText(selected.note);
                noteText.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });
    }

    /**
     * Writes back every entry, including ones that were never edited, each as its current working
     * note.
     */
    public final void saveItemNotes() {
        for (ArticleNote item : items) item.plu.setNote(new String(item.note));
    }

    public final void setupTextWatcher() {
        noteText.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getSelectedItemPosition returns -1 when nothing is selected, and the edit is
                // then dropped.
                int selected = menuSpinner.getSelectedItemPosition();
                if (selected >= 0) {
                    ArticleNote item = (ArticleNote) menuSpinner.getItemAtPosition(selected);
                    item.note = s.toString();
                }
            }
            @Override public void afterTextChanged(android.text.Editable s) {}
        });
    }
    @Override
    public void onBackPressed() {
        dismiss();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kom_dialog_note);
        // A touch outside closes the dialog like back does, so no notes are saved.
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        if (window != null) {
            // Full-size window with a transparent background, so only the layout's own views are
            // drawn.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        noteText = findViewById(R.id.noteText);
        clearButton = findViewById(R.id.buttonClear);
        confirmButton = findViewById(R.id.buttonConfirm);
        menuSpinner = findViewById(R.id.spinner_menu_selected_articles);
        if (pluMode) {
            if (plu != null) {
                menuSpinner.setVisibility(View.VISIBLE);
                items = buildItems(plu.getMenuSections(), compatibleMap, true);
                setupSpinner(menuSpinner);
                setupSpinnerListener();
                // The watcher is added after the spinner listener, and selectCurrentItem runs last
                // so that the preselected note is loaded.
                setupTextWatcher();
                selectCurrentItem();
            }
        } else {
            if (order != null) {
                if (hasMenu(order)) {
                    menuSpinner.setVisibility(View.VISIBLE);
                    items = buildItems(order.getListMenu(), null, false);
                    setupSpinner(menuSpinner);
                    setupSpinnerListener();
                    setupTextWatcher();
                } else {
                    // Without a menu there is no watcher, so onConfirmClick reads the text field
                    // directly.
                    menuSpinner.setVisibility(View.GONE);
                    noteText.setText(order.getNote());
                }
            }
        }
        confirmButton.setOnClickListener(this::onConfirmClick);
        clearButton.setOnClickListener(this::onClearClick);
        View titleText = findViewById(R.id.titleText);
        titleText.setOnClickListener(this::onTitleClick);
    }
    @Override
    public void onStart() {
        super.onStart();
        noteText.requestFocus();
        // The keyboard request is posted 100 ms later on the main thread instead of being made at
        // once, after focus has been requested.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(this::showKeyboard, 100);
    }
}

package com.custom.android.ordermanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.RecycleViewAdapter.RecycleAdapterMenuComposable;
import com.custom.android.RecycleViewAdapter.RecycleAdapterPluListMenu;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.utils.Converti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Dialog of the order-taking app for composing a menu: the articles are picked per section (one,
 * or up to the section's maximum), notes and variants of the picked ones are edited through
 * NoteDialogKom and VariantiCottureDialogKom. selectedArts maps a section position to the
 * positions of the articles picked in it. Confirming hands the caller the menu cut down to the
 * picked articles; leaving hands it null.
 */
public class MenuComponibiliDialog extends Dialog {

    public Context context;
    public Plu menu;
    public DialogResult resultListener;
    public RecyclerView recyclerView;

    public HashMap<Integer, Set<Integer>> selectedArts = new HashMap<>();
    public Map<Integer, Integer> lastSelectedArt = new HashMap<>();
    public Position currentSelection = new Position(-1, -1);
    /**
     * Sum of the extra prices of the picked articles, in cents.
     */
    public long extraTotal = 0;

    public boolean noteDialogOpen = false;
    public boolean variantiDialogOpen = false;

    public MenuComponibiliDialog(@NonNull Context context, Plu menu, DialogResult resultListener) {
        super(context, R.style.DialogTheme);
        this.getWindow().getAttributes().windowAnimations = R.style.PopUpAnimationComplete;
        this.context = context;
        this.menu = menu;
        this.resultListener = resultListener;

        for (MenuSection section : menu.getMenuSections()) {
            for (Plu articolo : section.getListArts()) {
                articolo.setMenuSelected(false);
                articolo.setSelected(false);
            }
        }
    }

    /**
     * Position of an article in the menu: its section's index and its index in that section.
     */
    public static class Position {
        public int section;
        public int article;

        public Position(int section, int article) {
            this.section = section;
            this.article = article;
        }
    }

    public interface DialogResult {
        void onDialogResult(Context context, boolean cancelled, String result, Plu selected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_menu_comp_multikus);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.dialog_title)).setText(menu.getDescription());
        // No cash register is open here, so the menu is priced by the price list of the order.
        menu.Listino = NewOrderActivity.getListino(NewOrderActivity.getMainInstance());
        ((TextView) findViewById(R.id.text_prezzo_menu_comp)).setText(
                String.format("%.2f €", Converti.ArrotondaEccessoDouble(menu.getPrezzoDaUsare())));
        showExtraTotal();

        recyclerView = findViewById(R.id.recycleChoice);
        recyclerView.setAdapter(new RecycleAdapterMenuComposable(context, recyclerView, menu.getMenuSections(),
                new RecycleAdapterPluListMenu.OnClickSelectArt() {
                    @Override
                    public void onClickSelectedArt(Plu art, int sectionId, int articoloPos, int sectionPos) {
                        onArticleClick(art, sectionId, articoloPos, sectionPos);
                    }
                }, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        findViewById(R.id.dialog_bottone_conferma).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.dialog_bottone_esci).setOnClickListener(this::onExitClick);
        findViewById(R.id.button_note).setOnClickListener(this::onNoteClick);
        findViewById(R.id.button_varianti).setOnClickListener(this::onVariantiClick);
        // VariantiCottureDialogKom edits variants and cooking together.
        findViewById(R.id.button_cotture).setVisibility(View.GONE);
    }

    public final void showExtraTotal() {
        ((TextView) findViewById(R.id.text_extra_menu_comp)).setText(
                String.format("%.2f €", Converti.longToRelativeDouble(extraTotal, 2)));
    }

    /**
     * Keeps selectedArts in step with the article the adapter just toggled. In a single-choice
     * section a new pick replaces the old one; in the others an article is added while the section
     * is below its maximum and removed when picked again.
     */
    public final void onArticleClick(Plu art, int sectionId, int articoloPos, int sectionPos) {
        ArrayList<MenuSection> sections = menu.getMenuSections();

        // A click in a section flagged as missing its mandatory pick clears the flag.
        if (art.isErroMandatory()) {
            for (MenuSection sezione : sections) {
                if (sezione.getId() == sectionId) {
                    for (Plu articolo : sezione.getListArts())
                        articolo.setErroMandatory(false);
                }
            }
        }

        if (!selectedArts.containsKey(sectionPos))
            selectedArts.put(sectionPos, new HashSet<Integer>());
        Set<Integer> picked = selectedArts.get(sectionPos);
        MenuSection section = sections.get(sectionPos);

        if (section.getMaxArtSelection() <= 1) {
            if (picked.contains(articoloPos)) {
                unpick(section, picked, articoloPos);
            } else {
                Integer previous = lastSelectedArt.get(sectionPos);
                if (previous != null && picked.contains(previous))
                    unpick(section, picked, previous);
                pick(section, picked, articoloPos);
            }
            lastSelectedArt.put(sectionPos, articoloPos);
        } else {
            if (picked.contains(articoloPos))
                unpick(section, picked, articoloPos);
            else if (picked.size() < section.getMaxArtSelection())
                pick(section, picked, articoloPos);
        }

        if (picked.isEmpty())
            selectedArts.remove(sectionPos);

        showExtraTotal();
        refreshAdapter();
        updateCurrentSelection(sectionPos, articoloPos);
    }

    public final void pick(MenuSection section, Set<Integer> picked, int articoloPos) {
        Plu articolo = section.getListArts().get(articoloPos);
        picked.add(articoloPos);
        articolo.setMenuSelected(true);
        extraTotal += articolo.getPriceExtraMenu();
    }

    public final void unpick(MenuSection section, Set<Integer> picked, int articoloPos) {
        Plu articolo = section.getListArts().get(articoloPos);
        picked.remove(articoloPos);
        articolo.setMenuSelected(false);
        articolo.setSelected(false);
        extraTotal -= articolo.getPriceExtraMenu();
    }

    /**
     * The note and variant dialogs open on the clicked article when it is picked, else on the
     * first picked article (lowest section, then lowest article); (-1, -1) when nothing is picked.
     */
    public final void updateCurrentSelection(int sectionIndex, int artIndex) {
        Set<Integer> picked = selectedArts.get(sectionIndex);
        if (picked != null && picked.contains(artIndex)) {
            currentSelection = new Position(sectionIndex, artIndex);
            return;
        }
        if (selectedArts.isEmpty()) {
            currentSelection = new Position(-1, -1);
        } else {
            int firstSection = new TreeSet<>(selectedArts.keySet()).first();
            currentSelection = new Position(firstSection, new TreeSet<>(selectedArts.get(firstSection)).first());
        }
    }

    /**
     * Replaces the menu's sections with copies holding only the picked articles and hands the
     * menu to the caller. When a mandatory section has no pick its articles are flagged, the list
     * scrolls to it and the dialog stays open.
     */
    public final void onConfirmClick(View v) {
        ArrayList<MenuSection> sections = menu.getMenuSections();
        ArrayList<MenuSection> result = new ArrayList<>();
        int firstMissing = -1;

        for (int i = 0; i < sections.size(); i++) {
            MenuSection sezione = sections.get(i);
            MenuSection picked = new MenuSection(sezione.getId(), sezione.isMandatory(), sezione.getMaxArtSelection(), i);
            Set<Integer> indices = selectedArts.get(i);
            if (indices != null) {
                for (Integer artIndex : new TreeSet<>(indices))
                    picked.getListArts().add(sezione.getListArts().get(artIndex));
            }

            if (picked.getListArts().isEmpty()) {
                if (sezione.isMandatory()) {
                    for (Plu art : sezione.getListArts())
                        art.setErroMandatory(true);
                    if (firstMissing < 0)
                        firstMissing = i;
                }
            } else {
                result.add(picked);
            }
        }

        if (firstMissing >= 0) {
            refreshAdapter();
            recyclerView.smoothScrollToPosition(firstMissing);
            return;
        }

        menu.setMenuSections(result);
        resultListener.onDialogResult(context, false, "", menu);
        dismiss();
    }

    public final void onExitClick(View v) {
        resultListener.onDialogResult(context, false, "", null);
        dismiss();
    }

    public final void refreshAdapter() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public final void onNoteClick(View v) {
        if (noteDialogOpen)
            return;
        if (selectedArts.isEmpty()) {
            Toast.makeText(getContext(), " Nessun articolo selezionato", Toast.LENGTH_SHORT).show();
            return;
        }
        noteDialogOpen = true;
        NoteDialogKom noteDialog = new NoteDialogKom(context, menu, selectedArts, currentSelection, this::refreshAdapter);
        noteDialog.setOnDismissListener(this::onNoteDialogDismissed);
        noteDialog.show();
    }

    public final void onNoteDialogDismissed(DialogInterface dialog) {
        noteDialogOpen = false;
    }

    public final void onVariantiClick(View v) {
        if (variantiDialogOpen)
            return;
        if (selectedArts.isEmpty()) {
            Toast.makeText(getContext(), " Nessun articolo selezionato", Toast.LENGTH_SHORT).show();
            return;
        }
        variantiDialogOpen = true;
        VariantiCottureDialogKom variantiDialog = new VariantiCottureDialogKom(context, menu, selectedArts, currentSelection, this::refreshAdapter);
        variantiDialog.setOnDismissListener(this::onVariantiDialogDismissed);
        variantiDialog.show();
    }

    public final void onVariantiDialogDismissed(DialogInterface dialog) {
        variantiDialogOpen = false;
    }
}

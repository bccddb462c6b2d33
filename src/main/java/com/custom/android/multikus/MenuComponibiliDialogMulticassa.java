/*
 * Dialog for building a composed menu item: it shows the menu's sections in a RecyclerView and
 * lets the user pick articles in each section, up to that section's maximum, while keeping a
 * running extra-price total. Adapter clicks update selectedArts (section position to a set of
 * article positions within it), lastSelectedArt and currentSelection. Those same objects are
 * handed to the note, variant and cooking sub-dialogs. Call onCreate before any method that uses
 * recyclerView or the extra-total TextView. The confirm button delivers the menu through
 * DialogResult only after addMenCompInScontrinoCorrente finds every mandatory section filled.
 */
package com.custom.android.multikus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.RecycleViewAdapter.RecycleAdapterMenuComposable;
import com.custom.android.RecycleViewAdapter.RecycleAdapterPluListMenu;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MenuComponibiliDialogMulticassa extends Dialog {

    public Context context;
    public Plu menu;

    public DialogResult resultListener;
    public RecyclerView recyclerView;

    //HASHMAP
    public HashMap<Integer, Set<Integer>> selectedArts = new HashMap<>();
    /**
     * Only single-choice sections (max selection 1) use this map: section position to the article
     * position clicked last. It is read when another article replaces the current one. It is
     * written even when the click deselects, which is harmless: the section's set is then removed,
     * so the next click takes the empty-set branch and never reads the stale value.
     */
    public Map<Integer, Integer> lastSelectedArt = new HashMap<>();
    /**
     * The pair (-1, -1) means no article is selected. This value is passed to the sub-dialogs as
     * the article they should start on.
     */
    public Selection currentSelection = new Selection(-1, -1);

    /**
     * These flags stop a second note, variant or cooking dialog from opening while one is showing.
     * Each is cleared by that dialog's dismiss listener, or straight away when nothing is
     * selected.
     */
    public boolean noteDialogOpen = false;
    public boolean variantiDialogOpen = false;
    public boolean coturaDialogOpen = false;

    public MenuComponibiliDialogMulticassa(@NonNull Context context, Plu menu, DialogResult resultListener) {
        super(context, R.style.DialogTheme);
        this.getWindow().getAttributes().windowAnimations = R.style.PopUpAnimationComplete;
        this.menu=menu;

        //reset selection flags
        for(MenuSection section:menu.getMenuSections()){
           for(Plu articolo:section.getListArts()){
                 articolo.setMenuSelected(false);
                 articolo.setSelected(false);
            }
        }

        this.resultListener = resultListener;
        this.context=context;
    }

    /**
     * positionStart is a section position; that section's row is rebound, which rebuilds its inner
     * list. Any exception is printed and ignored.
     */
    public final void refreshItemRange(int positionStart, int range) {
        try {
            // The range argument is not used. Only the single row at positionStart is notified.
            recyclerView.getAdapter().notifyItemChanged(positionStart);
        }catch (Exception e){e.printStackTrace();}
    }

    public final void addExtraTotal(long ePluAdd){

        // The running extra total is stored only in this TextView's text. Each call strips " €",
        // converts the text back to a long with Converti, adds the delta and reformats it. For
        // example, selecting an article and then deselecting it adds and removes the same
        // getPriceExtraMenu amount.
        TextView extraMenu=(TextView)findViewById(R.id.text_extra_menu_comp);
        long ePluPrec=Converti.stringToLong(extraMenu.getText().toString().replace(" €",""))+ePluAdd;
        extraMenu.setText(String.format("%.2f €",Converti.longToRelativeDouble(ePluPrec,2)));
    }

    /**
     * Keeps the requested (section, article) pair if that article is in selectedArts. Otherwise it
     * falls back to the lowest section key with a non-empty set, paired with that set's smallest
     * article index. For example, with {3:{5,2}, 1:{4}}, a call with (3,7) gives (1,4) and a call
     * with (3,2) gives (3,2).
     */
    public final void updateCurrentSelection(int sectionIndex, int artIndex) {
        if (!selectedArts.isEmpty()) {
            int firstSectionIndex = -1;
            int firstArtIndex = -1;

            // Crea un TreeSet dalle chiavi per mantenere l'ordine
            TreeSet<Integer> sortedKeys = new TreeSet<>(selectedArts.keySet());

            // Itera sulle chiavi ordinate
            for (Integer key : sortedKeys) {
                Set<Integer> artsIndices = selectedArts.get(key);
                if (artsIndices != null && !artsIndices.isEmpty()) {
                    firstSectionIndex = key;

                    // Trova il firstArtIndex come valore minimo tra gli elementi della lista associata alla chiave
                    firstArtIndex = Collections.min(artsIndices);

                    break; // Exit the loop if a non-empty list is found
                }
            }

            Selection firstSelection = new Selection(firstSectionIndex, firstArtIndex);
            Set<Integer> indicesForSection = selectedArts.get(sectionIndex);

            if (indicesForSection != null && !indicesForSection.isEmpty() && indicesForSection.contains(artIndex)) {
                currentSelection = new Selection(sectionIndex, artIndex);
            } else {
                currentSelection = firstSelection;
            }
        } else {
            // Nothing is selected anywhere, so the sentinel (-1, -1) is stored.
            currentSelection = new Selection(-1, -1);
        }
    }

    /**
     * This inner class holds a section position and an article position within that section.
     */
    public class Selection{
        public int artIndex;
        public int sectionIndex;
        public Selection(int sectionIndex,int artIndex){
            this.sectionIndex=sectionIndex;
            this.artIndex=artIndex;
        }

    }

    /**
     * Returns menuDaAggiungere with its sections replaced by new MenuSection objects. Each new
     * section holds only the articles marked menuSelected, and sections with no chosen article are
     * dropped. If any mandatory section is empty, it returns null, sets the error flag on that
     * section's articles and brings the first failing section into view. The confirm button passes
     * the dialog's own menu, so on success that same object is changed.
     */
    public Plu addMenCompInScontrinoCorrente(Plu menuDaAggiungere){

        // Mark every selected article of each section as selected in the menu
        for (Map.Entry<Integer, Set<Integer>> entry : selectedArts.entrySet()) {
            int sectionIndex = entry.getKey();
            Set<Integer> artIndices = entry.getValue();

            // The click handler does not mark articles in single-choice sections as menuSelected,
            // so every index stored in selectedArts is marked here before filtering.
            for (int artIndex : artIndices) {
                menu.getMenuSections().get(sectionIndex).getListArts().get(artIndex).setMenuSelected(true);
            }
        }

        boolean isOkMandatori=true;

        int firstSection=-1;
        boolean isMandatori=false;

        ArrayList<MenuSection> menuSections=new ArrayList<MenuSection>();

        int indexSection=0;
        for(MenuSection sezione:menuDaAggiungere.getMenuSections()){
            // The level is the section's position in this dialog's menu. indexOf returns -1 if the
            // section is not found there.
            sezione.setCurrentLevel(menu.getMenuSections().indexOf(sezione));
            MenuSection menuSection=new MenuSection(sezione.getId(),sezione.isMandatory(),sezione.getMaxArtSelection(),sezione.getCurrentLevel());
            for(Plu art:sezione.getListArts()) {
                if(art.isMenuSelected()){
                    menuSection.getListArts().add(art);
                }
            }

            // Example: with sections [optional A with a choice, mandatory B empty, mandatory C
            // empty], B and C both get error flags. isMandatori stays true from B onwards, so
            // firstSection is set once, to 1.
            if(menuSection.isMandatory() && menuSection.getListArts().size()==0){
                isOkMandatori=false;
                isMandatori=true;
                for(Plu art:sezione.getListArts()) {
                    art.setErroMandatory(true);
                }
            }

            if(isMandatori && firstSection==-1){
                firstSection=indexSection;
            }

            if(menuSection.getListArts().size()>0) {
                menuSections.add(menuSection);
            }

            indexSection++;
        }


        if(isOkMandatori){
            menuDaAggiungere.setMenuSections(menuSections);
            return menuDaAggiungere;
        }else{

            // The section positions used as RecyclerView positions match indexSection only when
            // menuDaAggiungere is the menu whose sections feed the adapter, as it is from the
            // confirm button.
            int fv=((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            int lv=((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

            Log.d("LASTVISIBLEITEMPOS","fv: "+fv+" - lv: "+lv);

            // The RecyclerView scrolls if no row is fully visible or the failing section lies
            // outside the fully visible range. Otherwise the row is refreshed in place.
            if(fv<0 || lv<0 || !(fv<=firstSection && firstSection<=lv)) {
                recyclerView.smoothScrollToPosition(firstSection);
                int i=firstSection;
                RecyclerView.OnScrollListener onScrollListener=new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // After the first scroll callback, the failing row is redrawn with its
                        // error state. Then every scroll listener on the RecyclerView is removed,
                        // so this listener runs once.
                        refreshItemRange(i,menuDaAggiungere.getMenuSections().get(i).getListArts().size());
                        recyclerView.clearOnScrollListeners();
                    }
                };
                recyclerView.addOnScrollListener(onScrollListener);
            }else{
                refreshItemRange(firstSection,menuDaAggiungere.getMenuSections().get(firstSection).getListArts().size());
            }

            return null;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView adds content, or the
        // framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_menu_comp_multikus);

        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        // The dialog closes only through the confirm or exit buttons.
        setCanceledOnTouchOutside(false);

        //TITLE
        TextView nomeMenu = findViewById(R.id.dialog_title);
        nomeMenu.setText(menu.getDescription());

        //PRICE MENU
        TextView textPrezzoMenu=findViewById(R.id.text_prezzo_menu_comp);
        textPrezzoMenu.setText(String.format("%.2f",Converti.ArrotondaEccessoDouble(menu.getPrezzoDaUsare())).concat(" €"));

        //RECYCLE SECTION
        recyclerView=findViewById(R.id.recycleChoice);
        RecycleAdapterMenuComposable adapter=new RecycleAdapterMenuComposable(context, recyclerView, menu.getMenuSections(), new RecycleAdapterPluListMenu.OnClickSelectArt() {

            @Override
            public void onClickSelectedArt(Plu art,int genealogicID,int articoloPos,int sectionPos) {

                //rimuovi l'error mandatory in tutte le section con il tal genalogicID
                if(art.isErroMandatory()) {

                    for (MenuSection sezione : menu.getMenuSections()) {
                        if (sezione.getId() == genealogicID) {
                            for (Plu articolo : sezione.getListArts()) {
                                articolo.setErroMandatory(false);
                            }
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                // Retrieve or create the set of selected arts for the current section
                if (!selectedArts.containsKey(sectionPos)) {
                    // A section gets a set on its first click. The set is removed again further
                    // down once it is empty, so selectedArts.isEmpty() means nothing is selected
                    // in any section.
                    selectedArts.put(sectionPos, new HashSet<>());
                }
                Set<Integer> selectedArtsForSection = selectedArts.get(sectionPos);

                // In a single-choice section, a new pick replaces the old one. For example,
                // picking article 2 (extra 50) and then article 4 (extra 100) changes the total by
                // +50, then by -50 and +100. Picking the same article again deselects it.
                if(menu.getMenuSections().get(sectionPos).getMaxArtSelection()==1) {

                    if (selectedArtsForSection.size() == 0) {
                        selectedArtsForSection.add(articoloPos);
                        addExtraTotal(art.getPriceExtraMenu());
                    }else{
                        if(selectedArtsForSection.contains(articoloPos)){
                            selectedArtsForSection.remove(articoloPos);
                            menu.getMenuSections().get(sectionPos).getListArts().get(articoloPos).setMenuSelected(false);
                            addExtraTotal(-art.getPriceExtraMenu());
                        }else {
                            selectedArtsForSection.clear();
                            menu.getMenuSections().get(sectionPos).getListArts().get(lastSelectedArt.get(sectionPos)).setMenuSelected(false);
                            addExtraTotal(-menu.getMenuSections().get(sectionPos).getListArts().get(lastSelectedArt.get(sectionPos)).getPriceExtraMenu());
                            selectedArtsForSection.add(articoloPos);
                            addExtraTotal(art.getPriceExtraMenu());
                        }
                    }
                    lastSelectedArt.put(sectionPos, articoloPos);
                }else {

                    // In a multi-choice section, a click adds the article while fewer than the
                    // maximum are chosen and removes it if it is already chosen. For example, with
                    // max 2 and {0,3} already chosen, a click on article 5 does nothing.
                    boolean isOk=(selectedArtsForSection.size() < menu.getMenuSections().get(sectionPos).getMaxArtSelection()) ? true : false;
                    if (!selectedArtsForSection.contains(articoloPos) &&  isOk) {
                        selectedArtsForSection.add(articoloPos);
                        menu.getMenuSections().get(sectionPos).getListArts().get(articoloPos).setMenuSelected(true);
                        addExtraTotal(art.getPriceExtraMenu());
                    } else if (selectedArtsForSection.contains(articoloPos)) {
                        selectedArtsForSection.remove(articoloPos);
                        menu.getMenuSections().get(sectionPos).getListArts().get(articoloPos).setMenuSelected(false);
                        addExtraTotal(-art.getPriceExtraMenu());
                    }
                }

                if (selectedArtsForSection.isEmpty()) {
                    selectedArts.remove(sectionPos);
                }

                recyclerView.getAdapter().notifyDataSetChanged();
                // This runs after the set may have been removed. In that case the fallback in
                // updateCurrentSelection picks another selected article, or (-1, -1).
                updateCurrentSelection(sectionPos,articoloPos);
            }
        },true,true);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        //OK BUTTON LISTENER
        Button buttonConferma=(Button)findViewById(R.id.dialog_bottone_conferma);
        buttonConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means a mandatory section is still empty, so the dialog stays open
                // for the user to fix it.
                Plu art=addMenCompInScontrinoCorrente(menu);
                if(art!=null) {
                    resultListener.onDialogResult(context,false, "", art);
                    dismiss();
                }
            }
        });

        //DIALOG BUTTON
        Button buttonExit=(Button)findViewById(R.id.dialog_bottone_esci);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exiting reports a null article to the caller and discards the choices.
                resultListener.onDialogResult(context,false, "", null);
                dismiss();
            }
        });

        // Method references route each button to its guarded handler below.
        findViewById(R.id.button_note).setOnClickListener(this::onNoteClick);
        findViewById(R.id.button_varianti).setOnClickListener(this::onVariantiClick);
        findViewById(R.id.button_cotture).setOnClickListener(this::onCotturaClick);

    }

    public final void refreshAdapter() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public final void onNoteDialogDismissed(DialogInterface dialog) {
        noteDialogOpen = false;
    }

    public final void onNoteClick(View view) {
        if (noteDialogOpen) {
            return;
        }

        noteDialogOpen = true;
        // The flag was set before this check, so it is cleared again here. Without that, the note
        // button would stay locked after the toast.
        if (selectedArts.isEmpty()) {
            Toast.makeText(this.getContext(), " Nessun articolo selezionato", Toast.LENGTH_SHORT).show();
            noteDialogOpen = false;
            return;
        }

        // The sub-dialog gets the live selectedArts map and currentSelection, not copies made
        // here. Its callback redraws the list after it changes an article.
        Dialog editorTicketLineDialog = new EditorTicketLineDialog(
                context, menu, selectedArts,
                currentSelection,
                () -> refreshAdapter()
        );
        editorTicketLineDialog.setOnDismissListener(this::onNoteDialogDismissed);
        editorTicketLineDialog.show();
    }

    public final void refreshAfterVariants() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public final void onVariantiDialogDismissed(DialogInterface dialog) {
        variantiDialogOpen = false;
    }

    public final void onVariantiClick(View v) {
        if (variantiDialogOpen) {
            return;
        }

        variantiDialogOpen = true;

        if (selectedArts.isEmpty()) {
            Toast.makeText(this.getContext(), " Nessun articolo selezionato", Toast.LENGTH_SHORT).show();
            variantiDialogOpen = false;
            return;
        }

        // The same dialog class serves variants and cooking. This button passes true, and the
        // cooking button passes false.
        Dialog variantiCottureDialog = new VariantiCottureDialog(context, menu, selectedArts, true, currentSelection,() ->refreshAfterVariants());
        variantiCottureDialog.setOnDismissListener(this::onVariantiDialogDismissed);
        variantiCottureDialog.show();
    }

    public final void refreshAfterCotture() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public final void onCotturaDialogDismissed(DialogInterface dialog) {
        coturaDialogOpen = false;
    }

    public final void onCotturaClick(View v) {
        if (coturaDialogOpen) {
            return;
        }

        coturaDialogOpen = true;

        if (selectedArts.isEmpty()) {
            Toast.makeText(this.getContext(), " Nessun articolo selezionato", Toast.LENGTH_SHORT).show();
            coturaDialogOpen = false;
            return;
        }

        Dialog variantiCottureDialog = new VariantiCottureDialog(context, menu, selectedArts, false,currentSelection,()->refreshAfterCotture());
        variantiCottureDialog.setOnDismissListener(this::onCotturaDialogDismissed);
        variantiCottureDialog.show();
    }

    /**
     * Within this dialog, callers always pass needRepeat false and an empty result. The article is
     * the composed menu on confirm and null on exit.
     */
    public interface DialogResult{

        void onDialogResult(Context contextCaller,
                            boolean needRepeat,
                            String result,
                            Plu articolo);
    }

    public static class ItemViewHolder {

        public TextView nameView, priceView, quantityView;
        public boolean selected;
        public View itemView;

    }

}

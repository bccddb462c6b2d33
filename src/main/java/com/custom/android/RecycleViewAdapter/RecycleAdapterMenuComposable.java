/*
 * Shows a menu's sections as rows, each with a header giving the choice string, the section's
 * 1-based position and its maximum picks, above a nested grid bound to a new
 * RecycleAdapterPluListMenu for that section's articles. Both adapters share one sections list and
 * flip the selected flags on its MenuSection and Plu objects. A click in either adapter clears the
 * other's selection and asks this adapter to redraw the rows it touched. Tapping a header clears
 * section and article selections, marks that section selected and refreshes the affected rows. In
 * read-only mode headers are inert labels, and isMulticassa picks the row layout and a three-
 * instead of two-column grid.
 */
package com.custom.android.RecycleViewAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.ordermanager.R;

import java.util.ArrayList;

public class RecycleAdapterMenuComposable  extends RecyclerView.Adapter<RecycleAdapterMenuComposable.ViewHolder>{
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RecyclerView recycleChoice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.choiceMenu);
            recycleChoice = itemView.findViewById(R.id.recycleChoice);
        }

        public TextView getTextView() {
            return textView;
        }

        public RecyclerView getRecycleChoice() {
            return recycleChoice;
        }
    }

    public final Context context;
    public RecyclerView recyclerView;
    public RecycleAdapterPluListMenu.OnClickSelectArt clickListener;
    public ArrayList<MenuSection> sections;
    public boolean readOnly;

    /**
     * Picks the row layout, the grid width and the nested adapter's flat layout; the five-argument
     * constructor leaves it false.
     */
    public boolean isMulticassa=false;

    public  RecycleAdapterMenuComposable(Context context, RecyclerView recyclerView, ArrayList<MenuSection> sections,
                                        RecycleAdapterPluListMenu.OnClickSelectArt clickListener, boolean readOnly){
        this.context = context;
        this.recyclerView = recyclerView;
        this.sections = sections;
        this.clickListener = clickListener;
        this.readOnly = readOnly;
    }

    public  RecycleAdapterMenuComposable(Context context, RecyclerView recyclerView, ArrayList<MenuSection> sections,
                                         RecycleAdapterPluListMenu.OnClickSelectArt clickListener, boolean readOnly,boolean isMulticassa){
        this.context = context;
        this.recyclerView = recyclerView;
        this.sections = sections;
        this.clickListener = clickListener;
        this.readOnly = readOnly;
        this.isMulticassa=isMulticassa;
    }

    /**
     * Returns the 1-based position of the first section with the given id, or -1 when none
     * matches; with section ids 7, 9 and 12, id 9 gives 2, the number printed in the header.
     */
    public final int findSectionPosition( int id){
        for (int i=0;i<sections.size();i++){
            if (sections.get(i).getId() == id) {
                return i+1;
            }
        }
        return -1;
    }

    /**
     * Clears only the first selected section it meets and returns its index so the caller can
     * redraw that row, or -1 when none is selected; any later selected section keeps its flag.
     */
    public   int cleanSelection(){
        for (int i=0;i<sections.size();i++){
            if (sections.get(i).getSelected()) {
                sections.get(i).setSelected(false);
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int id=sections.get(position).getId();
        MenuSection section=sections.get(position);

        // With a maximum of 3 the suffix is " (max 3) ", so the second section reads as the choice
        // string, a space, then "2 (max 3) ".
        String max= " (max "+section.getMaxArtSelection()+") ";
        holder.getTextView().setText(context.getResources().getString(R.string.scelta)+ " "+findSectionPosition(id)+max);
        // Mandatory sections turn orange and bold when any article reports a mandatory error,
        // otherwise grey and normal; every branch sets colour and typeface because a recycled
        // holder keeps the style of the row it showed before.
        if (sections.get(position).isMandatory()==true){
            //controlla se qualche piatto segnala l'errore di obbligatorietà
            boolean noMandatoryError=true;
            for (Plu p : sections.get(position).getListArts()){
                if(p.isErroMandatory())
                    noMandatoryError=false;
            }

            if (noMandatoryError) {
                holder.getTextView().setText(context.getResources().getString(R.string.scelta) + " " + findSectionPosition(id)+max);
                holder.getTextView().setTextColor(context.getResources().getColor(R.color.kp_sdgrey));
                holder.getTextView().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            else {
                holder.getTextView().setText(context.getResources().getString(R.string.scelta) + " " + findSectionPosition(id)+max);
                holder.getTextView().setTextColor(context.getResources().getColor(R.color.kp_orange));
                //font enfatizzato
                holder.getTextView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
        else {
            holder.getTextView().setTextColor(context.getResources().getColor(R.color.kp_sdgrey));
            holder.getTextView().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        RecycleAdapterPluListMenu pluAdapter;

        if (position >= 0 && position <= sections.size()) {
            // A new nested adapter is built on every bind, finding its section by id and taking
            // isMulticassa as its flat-layout flag; the click listener below uses it to clear
            // article selections.
            pluAdapter = new RecycleAdapterPluListMenu(this,context, sections, clickListener, section.getId(),readOnly,isMulticassa);

            if (!readOnly) {
                holder.getTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //pulisci selezione menu
                        int res = cleanSelection();
                        // The nested adapter holds the full sections list, so this clears selected
                        // articles in every section, not only this row's, and reports the last one
                        // cleared as section and article index.
                        int[] indexSelected = pluAdapter.cleanSelection();
                        // The section is marked only after the clears, so it ends selected even if
                        // it was the one just cleared.
                        sections.get(position).setSelected(true);
                        // Redraws the previously selected header row, if any, so it loses its
                        // highlight.
                        if (res >= 0)
                            notifyItemChanged(res);
                        // Refreshes the section row holding the last cleared article, which
                        // rebuilds its nested list.
                        if (indexSelected[0] >= 0 && indexSelected[1] >= 0)
                            notifyItemChanged(indexSelected[0]);

                        // Redraws this row, which also rebuilds its nested grid with the cleared
                        // article flags.
                        notifyItemChanged(position);

                    }
                });
                holder.getTextView().setSelected(section.getSelected());
            }
            else {
                //Margine
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Read-only headers drop their margins, use 21 sp all-caps text and are disabled
                // and not clickable, so they act as plain labels.
                layoutParams.setMargins(0,0,0,0);
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(0);

                holder.textView.setLayoutParams(layoutParams);
                holder.textView.setTextSize(21);
                holder.textView.setAllCaps(true);
                holder.textView.setEnabled(false);
                holder.textView.setClickable(false);
            }

            RecyclerView recycleChoice = (RecyclerView) holder.itemView.findViewById(R.id.recycleChoice);

            recycleChoice.setLayoutManager(new GridLayoutManager(context, isMulticassa?3:2));
            recycleChoice.setAdapter(pluAdapter);
            // Without an item animator, notifyItemChanged on the grid redraws items at once
            // instead of running the default change animation.
            recycleChoice.setItemAnimator(null);
        }
    }

    @NonNull
    @Override
    public RecycleAdapterMenuComposable.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts need the choiceMenu and recycleChoice views, which onBindViewHolder uses
        // without null checks.
        int layout = isMulticassa ? R.layout.element_menu_comp_multicassa : R.layout.element_menu_comp_mobile;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RecycleAdapterMenuComposable.ViewHolder holder = new RecycleAdapterMenuComposable.ViewHolder(view);
        return holder;
    }
}
